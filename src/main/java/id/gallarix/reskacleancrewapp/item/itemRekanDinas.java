/*
 * Holds one coworker row for selection: a flag together with the coworker's number, NIP, name,
 * arrival and leave statuses, job code and title, and a station code.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemRekanDinas {


    /**
     * Public and not final, so code can flip the selection directly; ismDiPilih reads the current
     * value.
     */
    public boolean mDiPilih;
    public String mNo;
    public String mNipRekan;
    public String mNamaRekan;
    public String mStsHadir;
    public String mStsPulang;
    public String mKd_jab;
    public String mJab;
    public String mKodeStasiun;

    /**
     * The selection flag comes first, then eight Strings stored by position, so their order is
     * checked only by position.
     */
    public itemRekanDinas(boolean diPilih, String no, String nipRekan,
                          String namaRekan, String stsHadir, String stsPulang,
                          String kd_jab, String jab, String kodeStasiun) {
        mDiPilih = diPilih;
        mNo = no;
        mNipRekan = nipRekan;
        mNamaRekan = namaRekan;
        mStsHadir = stsHadir;
        mStsPulang = stsPulang;
        mKd_jab = kd_jab;
        mJab = jab;
        mKodeStasiun = kodeStasiun;
    }

    /**
     * The getter keeps the field's m prefix in its name.
     */
    public boolean ismDiPilih() {
        return mDiPilih;
    }

    public String getmNipRekan() {
        return mNipRekan;
    }

    public String getmNamaRekan() {
        return mNamaRekan;
    }

    public String getmStsHadir() {
        return mStsHadir;
    }

    public String getmStsPulang() {
        return mStsPulang;
    }

    public String getmKd_jab() {
        return mKd_jab;
    }

    public String getmJab() {
        return mJab;
    }

    public String getmNo() {
        return mNo;
    }

    public String getmKodeStasiun() {
        return mKodeStasiun;
    }


}
