/*
 * Immutable holder for one photo row: its number, photo id, work order id, description and file
 * name.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemPhotocuker {


    String mNo;
    String mIdFoto;
    String mIdWO;
    String mKeterangan;
    String mNamaFile;

    /**
     * All five arguments are Strings and are matched by position only.
     */
    public itemPhotocuker(String no, String idFoto, String idWO, String keterangan, String namaFile) {
        mNo = no;
        mIdFoto = idFoto;
        mIdWO = idWO;
        mKeterangan = keterangan;
        mNamaFile = namaFile;
    }

    public String getmNo() {
        return mNo;
    }

    public String getmIdFoto() {
        return mIdFoto;
    }

    public String getmIdWO() {
        return mIdWO;
    }

    public String getmKeterangan() {
        return mKeterangan;
    }

    public String getmNamaFile() {
        return mNamaFile;
    }


}
