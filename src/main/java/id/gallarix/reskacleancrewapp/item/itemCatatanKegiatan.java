/*
 * Holds one category row with its record number, category id and name, activity count and photo
 * flag, all as strings.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemCatatanKegiatan {

    /**
     * The fields are public and not final, so they can be read through the getters or reassigned
     * directly.
     */
    public String mRecNo;
    public String mIDKategori;
    public String mNamaKategori;
    public String mJmlKegiatan;
    public String mAdaPhoto;

    public itemCatatanKegiatan(String recNo, String IDKategori, String namaKategori,
                               String jmlKegiatan, String adaPhoto) {
        mRecNo = recNo;
        mIDKategori = IDKategori;
        mNamaKategori = namaKategori;
        mJmlKegiatan = jmlKegiatan;
        mAdaPhoto = adaPhoto;
    }

    public String getmRecNo() {
        return mRecNo;
    }

    public String getmIDKategori() {
        return mIDKategori;
    }

    public String getmNamaKategori() {
        return mNamaKategori;
    }

    public String getmJmlKegiatan() {
        return mJmlKegiatan;
    }

    public String getmAdaPhoto() {
        return mAdaPhoto;
    }


}
