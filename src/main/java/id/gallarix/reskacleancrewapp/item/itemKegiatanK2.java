/*
 * Holds one activity entry with its id, row number, place name, category, title, body text, photo
 * flag, date and input time. All values are strings, set once by the constructor and read back
 * through getters.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemKegiatanK2 {

    String mIDKegiatan;
    String mIdLokasiK2;
    String mNo;
    String mNamaK2;
    String mNamaKategori;
    String mJudulKegiatan;
    String mKegiatan;
    String mAdaPhoto;
    String mTanggal;
    String mJamInput;

    /**
     * The nine String parameters are stored by position into fields with different names, so
     * arguments passed in the wrong order compile without error and show up as misplaced text.
     */
    public itemKegiatanK2(String IDKegiatan, String no, String namaK2, String namaKategori,
                          String judulKegiatan, String kegiatan, String adaPhoto, String tanggal, String jamInput) {
        mIDKegiatan = IDKegiatan;
        mNo = no;
        mNamaK2 = namaK2;
        mNamaKategori = namaKategori;
        mJudulKegiatan = judulKegiatan;
        mKegiatan = kegiatan;
        mAdaPhoto = adaPhoto;
        mTanggal = tanggal;

        // The input time is kept apart from the date, so callers that need both read the two
        // getters.
        mJamInput = jamInput;
    }


    public String getmNo() {
        return mNo;
    }

    public String getmNamaK2() {
        return mNamaK2;
    }

    public String getmNamaKategori() {
        return mNamaKategori;
    }

    public String getmJudulKegiatan() {
        return mJudulKegiatan;
    }

    public String getmKegiatan() {
        return mKegiatan;
    }

    public String getmAdaPhoto() {
        return mAdaPhoto;
    }

    public String getmIDKegiatan() {
        return mIDKegiatan;
    }

    public String getmIdLokasiK2() {
        return mIdLokasiK2;
    }

    public String getmTanggal() {
        return mTanggal;
    }

    public String getmJamInput() {
        return mJamInput;
    }
}
