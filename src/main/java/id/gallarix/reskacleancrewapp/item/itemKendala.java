/*
 * Immutable holder for one issue row: number, id, title, type, status, photo flag and category,
 * all kept as strings.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemKendala {

    String mNo;
    String mIdKendala;
    String mJudulKendala;
    String mJenisKendala;
    String mStatusKendala;
    String mAdaPhoto;
    String mKategoriKendala;

    /**
     * The title arrives as namaJudulKendala and is stored in mJudulKendala. All seven arguments
     * are Strings, so their order is checked only by position.
     */
    public itemKendala(String no, String idKendala, String namaJudulKendala, String jenisKendala, String statusKendala, String adaPhoto, String kategoriKendala) {
        mNo = no;
        mIdKendala = idKendala;
        mJudulKendala = namaJudulKendala;
        mJenisKendala = jenisKendala;
        mStatusKendala = statusKendala;
        mAdaPhoto = adaPhoto;
        mKategoriKendala = kategoriKendala;
    }

    public String getmNo() {
        return mNo;
    }

    public String getmIdKendala() {
        return mIdKendala;
    }

    public String getmJudulKendala() {
        return mJudulKendala;
    }

    public String getmJenisKendala() {
        return mJenisKendala;
    }

    public String getmStatusKendala() {
        return mStatusKendala;
    }

    public String getmAdaPhoto() {
        return mAdaPhoto;
    }

    public String getmKategoriKendala() {
        return mKategoriKendala;
    }


}
