/*
 * Immutable holder for one area score row linking a score id, work order id, NIP, worker name,
 * area id and name, and the score, all as strings.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemPengerjaanArea {


    String mNo;
    String mIdPenilaian;
    String mIdWO;
    String mNIP;
    String mNamaCuker;
    String mIDArea;
    String mNamaArea;
    String mNilai;

    /**
     * Eight String arguments are stored by position; a value given in the wrong slot is not caught
     * when compiling.
     */
    public itemPengerjaanArea(String no, String idPenilaian, String idWO, String NIP, String namaCuker, String IDArea, String namaArea, String nilai) {
        mNo = no;
        mIdPenilaian = idPenilaian;
        mIdWO = idWO;
        mNIP = NIP;
        mNamaCuker = namaCuker;
        mIDArea = IDArea;
        mNamaArea = namaArea;
        mNilai = nilai;
    }

    public String getmIdPenilaian() {
        return mIdPenilaian;
    }

    public String getmIdWO() {
        return mIdWO;
    }

    public String getmNIP() {
        return mNIP;
    }

    public String getmNamaCuker() {
        return mNamaCuker;
    }

    public String getmIDArea() {
        return mIDArea;
    }

    public String getmNamaArea() {
        return mNamaArea;
    }

    public String getmNilai() {
        return mNilai;
    }

    public String getmNo() {
        return mNo;
    }


}
