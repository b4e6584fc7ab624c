/*
 * Immutable record of one assessment answer: its id, row number, date, NIP, assessment code, the
 * value given and a total, all held as strings.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemAssesmentJawaban {
String id;
String no;
String tglassesment;
String nip;
String kodeassesment;
String nilaiassesment;
String totalnilai;

    /**
     * The row number comes before the id here, the reverse of the field order; since every
     * argument is a String, swapping them compiles without error.
     */
    public itemAssesmentJawaban( String no,String id,String tglassesment,String nip,String kodeassesment,String nilaiassesment,String totalnilai) {
        this.id = id;
        this.no = no;
        this.tglassesment = tglassesment;
        this.nip = nip;
        this.kodeassesment = kodeassesment;
        this.nilaiassesment = nilaiassesment;
        this.totalnilai = totalnilai;
    }

    public String getTglassesment(){
        return tglassesment;
    }

    public String getNip(){
        return nip;
    }

    public String getKodeassesment(){
        return kodeassesment;
    }

    public String getNilaiassesment(){
        return nilaiassesment;
    }

    public String getTotalnilai(){
        return totalnilai;
    }

    public String getNo() {
        return no;
    }

    public String getId() {
        return id;
    }
}
