/*
 * Holds one selectable activity row: a selection flag together with its record number, id and
 * name.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemKegiatanOTC {



    public String mIDKegiatan;
    public String mNoRec;
    public String mNamaKegiatan;
    /**
     * Public and not final, so it can be changed directly to track selection; isDiPilih reads it
     * back.
     */
    public boolean diPilih;

    /**
     * The selection flag is the first argument, before the three strings.
     */
    public itemKegiatanOTC(boolean diPilih, String noRec, String IDKegiatan, String namaKegiatan) {
        this.diPilih = diPilih;
        mNoRec = noRec;
        mIDKegiatan = IDKegiatan;
        mNamaKegiatan = namaKegiatan;
    }

    public boolean isDiPilih() {
        return diPilih;
    }

    public String getmIDKegiatan() {
        return mIDKegiatan;
    }

    public String getmNoRec() {
        return mNoRec;
    }

    public String getmNamaKegiatan() {
        return mNamaKegiatan;
    }

}
