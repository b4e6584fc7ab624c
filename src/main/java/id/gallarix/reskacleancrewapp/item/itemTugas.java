/*
 * Models a selectable task row: an id, its text and two counts kept as strings, plus selection and
 * position state that can be changed through getters and setters.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemTugas {
    /**
     * diPilih is public and set by the constructor, while isChecked is a separate private flag
     * that starts false; setting one never changes the other.
     */
    public boolean diPilih;
    public String idTugas;
    public String dataTugas;
    /**
     * The worked and rated totals are stored as text, so callers must parse them before doing any
     * arithmetic.
     */
    public String tot_dikerjakan;
    public String tot_dinilai;
    private boolean isChecked;
    /**
     * position is not a constructor parameter and reads 0 until setPosition is called.
     */
    private int position;

    public itemTugas(boolean diPilih, String idTugas, String dataTugas, String tot_dikerjakan, String tot_dinilai) {
        this.diPilih = diPilih;
        this.idTugas = idTugas;
        this.dataTugas = dataTugas;
        this.tot_dikerjakan = tot_dikerjakan;
        this.tot_dinilai = tot_dinilai;
    }

    public boolean isDiPilih() {
        return diPilih;
    }

    public void setDiPilih(boolean diPilih) {
        this.diPilih = diPilih;
    }

    public void setIdTugas(String idTugas) {
        this.idTugas = idTugas;
    }

    public void setDataTugas(String dataTugas) {
        this.dataTugas = dataTugas;
    }

    public String getIdTugas() {
        return idTugas;
    }

    public String getDataTugas() {
        return dataTugas;
    }

    public String getTot_dikerjakan() {return tot_dikerjakan; }

    public void setTot_dikerjakan(String tot_dikerjakan) {this.tot_dikerjakan = tot_dikerjakan; }

    public String getTot_dinilai() {return tot_dinilai; }

    public void setTot_dinilai(String tot_dinilai) {this.tot_dinilai = tot_dinilai; }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
