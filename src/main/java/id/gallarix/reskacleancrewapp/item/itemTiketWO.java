/*
 * Holds one work-order ticket row as eight strings, set once by the constructor and read through
 * getters; with package-private fields and no setters, only code in this package can change them
 * after creation.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemTiketWO {

    String mNo;
    String mIDWo;
    String mTglWO;
    String mStatus;
    String mIDJenis;
    String mNamaJenis;
    String mSingkatan;
    String mIDTim;

    /**
     * Parameters map one-to-one onto the fields in declaration order, so a field is null only if
     * null is passed.
     */
    public itemTiketWO(String mNo, String mIDWo, String mTglWO, String mStatus, String mIDJenis, String mNamaJenis, String mSingkatan, String mIDTim) {
        this.mNo = mNo;
        this.mIDWo = mIDWo;
        this.mTglWO = mTglWO;
        this.mStatus = mStatus;
        this.mIDJenis = mIDJenis;
        this.mNamaJenis = mNamaJenis;
        this.mSingkatan = mSingkatan;
        this.mIDTim = mIDTim;
    }

    public String getmNo() {return mNo;}

    public String getmIDWo() {
        return mIDWo;
    }

    public String getmTglWO() { return mTglWO; }

    public String getmStatus() { return mStatus; }

    public String getmIDJenis() { return mIDJenis; }

    public String getmNamaJenis() { return mNamaJenis; }

    public String getmIDTim() {
        return mIDTim;
    }

    public String getmSingkatan() {
        return mSingkatan;
    }
}
