/*
 * Immutable holder for a place's id, its name and its task count, all kept as strings.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemAreaKerja {
    private String mIdTempat;
    private String mNamaTempat;
    /**
     * The count is stored as text, so a caller that needs a number must parse it.
     */
    private String mJumlahTugas;

    public itemAreaKerja(String idTempat, String namaTempat, String jumlahTugas) {
        this.mIdTempat = idTempat;
        this.mNamaTempat = namaTempat;
        this.mJumlahTugas = jumlahTugas;
    }

    public String getmIdTempat() {
        return mIdTempat;
    }

    public String getmNamaTempat(){
        return mNamaTempat;
    }

    public String getJumlahTugas(){
        return mJumlahTugas;
    }
}
