/*
 * Immutable question row holding the question text and two int scores, one for each possible
 * answer.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemAssesmentPertanyaan {
    String id;
    String no;
    String pertanyaan;
    int nilai_ya;
    int nilai_tdk;

    /**
     * As in the answer class, the row number is passed before the id, and a swap between the two
     * String arguments is not caught when compiling.
     */
    public itemAssesmentPertanyaan(String no, String id,String pertanyaan,int nilai_ya,int nilai_tdk) {
        this.id = id;
        this.no = no;
        this.pertanyaan = pertanyaan;
        this.nilai_ya = nilai_ya;
        this.nilai_tdk = nilai_tdk;
    }

    public String getPertanyaan(){
        return pertanyaan;
    }

    public int getNilai_ya(){
        return nilai_ya;
    }

    public int getNilai_tdk(){
        return nilai_tdk;
    }


    public String getNo() {
        return no;
    }

    public String getId() {
        return id;
    }
}
