/*
 * Holds one item row: a number, an id, a name, a unit, two counts given at construction, and a
 * received value that is filled in later through its setter.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemAlbah {

    private int mNoAlbah;
    private String mIdAlbah;
    private String mNamaAlbah;
    private String mSatuan;
    private int mJmlAwal;
    private int mJmlKonfirm;
    /**
     * Not set by the constructor, so it is null until setNilaiJmlTerima is called; it is kept as
     * text, unlike the two int counts.
     */
    private String nilaiJmlTerima;

    public itemAlbah(int noAlbah,String idAlbah, String namaAlbah, String satuan, int jmlAwal, int jmlKonfirm) {
        this.mNoAlbah = noAlbah;
        this.mIdAlbah = idAlbah;
        this.mNamaAlbah = namaAlbah;
        this.mSatuan = satuan;
        this.mJmlAwal = jmlAwal;
        this.mJmlKonfirm = jmlKonfirm;
    }


    public String getNilaiJmlTerima() {
        return nilaiJmlTerima;
    }

    public void setNilaiJmlTerima(String nilaiJmlTerima) {
        this.nilaiJmlTerima = nilaiJmlTerima;
    }

    /**
     * Besides nilaiJmlTerima, the id is the only field that can change after construction.
     */
    public void setmIdAlbah(String mIdAlbah){
        this.mIdAlbah = mIdAlbah;
    }
    public int getmNoAlbah() {
        return mNoAlbah;
    }

    public String getmIdAlbah(){
        return mIdAlbah;
    }

    public String getmNamaAlbah(){
        return mNamaAlbah;
    }

    public String getmSatuan(){
        return mSatuan;
    }

    public int getmJmlAwal(){
        return mJmlAwal;
    }

    public int getmJmlKonfirm(){
        return mJmlKonfirm;
    }




}
