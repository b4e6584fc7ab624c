/*
 * Holds a task row: its id, name and done count, set by the constructor, along with further public
 * fields for scoring and task details that callers set directly.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemPenilaian {

    public String id_tugas;
    public String nama_tugas;
    public String jumlah_dikerjakan;

    public String id_qrcode;
    public String nilai;
    public String ket;
    public String idPenilaian;
    public String sts_nilai;
    public String tgl_tugas;
    public String jam_tugas;
    public String nip_tugas;




    /**
     * Only the first three fields are set here; the other eight public fields stay null until a
     * caller assigns them.
     */
    public itemPenilaian(String id_tugas, String nama_tugas, String jumlah_dikerjakan) {
        this.id_tugas = id_tugas;
        this.nama_tugas = nama_tugas;
        this.jumlah_dikerjakan = jumlah_dikerjakan;
    }

    public String getId_tugas() {
        return id_tugas;
    }

    /**
     * The getter and setter pairs cover only the three constructor fields; the other fields are
     * read and written directly.
     */
    public void setId_tugas(String id_tugas) {
        this.id_tugas = id_tugas;
    }

    public String getNama_tugas() {
        return nama_tugas;
    }

    public void setNama_tugas(String nama_tugas) {
        this.nama_tugas = nama_tugas;
    }

    public String getJumlah_dikerjakan() {
        return jumlah_dikerjakan;
    }

    public void setJumlah_dikerjakan(String jumlah_dikerjakan) {
        this.jumlah_dikerjakan = jumlah_dikerjakan;
    }
}
