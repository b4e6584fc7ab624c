/*
 * Carries one ticket order as strings set once through the constructor and read through getters;
 * the fields are package-private and have no setters.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemTiketAlbah {

    String mNo;
    String mIdOrder;
    /**
     * mNoOrder, mNoKa and mTanggal are not filled by the constructor, so they stay null unless
     * code in this package assigns them.
     */
    String mNoOrder;
    String mStasiun;
    String mNoKa;
    String mTanggal;
    String mJenis;
    String mPenyelia;
    String mPenerima;

    public itemTiketAlbah(String mNo, String mIdOrder, String mStasiun, String mJenis, String mPenyelia, String mPenerima) {
        this.mNo = mNo;
        this.mIdOrder = mIdOrder;
        this.mStasiun = mStasiun;
        this.mJenis = mJenis;
        this.mPenyelia = mPenyelia;
        this.mPenerima = mPenerima;
    }

    public String getmNo() {return mNo;}

    public String getmIdOrder() {
        return mIdOrder;
    }

    public String getmNoOrder() { return mNoOrder; }

    public String getmStasiun() { return mStasiun; }

    public String getmNoKa() { return mNoKa; }

    public String getmTanggal() { return mTanggal; }

    public String getmJenis() { return mJenis; }

    public String getmPenyelia() { return mPenyelia; }

    public String getmPenerima() { return mPenerima; }
}
