/*
 * Holds one finding record as strings, filled through the constructor and read back through
 * getters; every field is public, so callers can also read or overwrite them directly.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemTemuanK2 {

    public String mNo;
    public String mIdTemuan;
    public String mTanggal;
    public String mJamInput;
    public String mJudulTemuan;
    public String mPenjelasan;
    public String mNamaFotoTemuan;

    /**
     * mNIP, mIDLokasi and mStatusTindakLanjut are not set by the constructor, so they and their
     * getters return null until assigned through the public fields.
     */
    public String mNIP;
    public String mIDLokasi;

    public String mStatusTindakLanjut;

    /**
     * Title and explanation come before date and time here, unlike the field order, so positional
     * callers must follow this signature.
     */
    public itemTemuanK2(String mNo, String mIdTemuan, String mJudulTemuan, String mPenjelasan, String mTanggal, String mJamInput, String mNamaFotoTemuan) {
        this.mNo = mNo;
        this.mIdTemuan = mIdTemuan;
        this.mJudulTemuan = mJudulTemuan;
        this.mPenjelasan = mPenjelasan;
        this.mTanggal = mTanggal;
        this.mJamInput = mJamInput;
        this.mNamaFotoTemuan = mNamaFotoTemuan;
    }

    public String getmNO() { return mNo;}

    public String getmNIP() { return mNIP;}

    public String getmIDLokasi() { return mIDLokasi; }

    public String getmIdTemuan() {
        return mIdTemuan;
    }

    public String getmTanggal() { return mTanggal; }

    public String getmJamInput() {
        return mJamInput;
    }

    public String getmJudulTemuan() { return mJudulTemuan; }

    public String getmPenjelasan() { return mPenjelasan; }

    public String getmNamaFotoTemuan() { return mNamaFotoTemuan; }

    public String getmStatusTindakLanjut() {
        return mStatusTindakLanjut;
    }
}
