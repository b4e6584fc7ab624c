/*
 * Holds one location read from a code: its code, name, latitude, longitude and a description.
 */
package id.gallarix.reskacleancrewapp.item;

public class itemQrcode  {

    private String mKode_lokasi;
    private String mNamalokasi;
    private Integer mStatus;
    /**
     * The coordinates are boxed Doubles, so they may be null; unboxing a null into a double throws
     * NullPointerException.
     */
    private Double mLat;
    private Double mLng;
    private String mKeterangan;

    /**
     * Five arguments are taken here, and a null can be passed for either coordinate.
     */
    public itemQrcode(String kode_lokasi, String namalokasi, Double lat, Double lng, String Keterangan) {
        this.mKode_lokasi = kode_lokasi;
        this.mNamalokasi = namalokasi;
        this.mLat = lat;
        this.mLng = lng;
        this.mKeterangan = Keterangan;
    }

    public String getmKode_lokasi() {
        return mKode_lokasi;
    }

    public String getmNamalokasi(){
        return mNamalokasi;
    }

    public Double getmLat(){
        return mLat;
    }

    public Double getmLng(){
        return mLng;
    }

    public String getmKeterangan(){
        return mKeterangan;
    }

    public Integer getmStatus(){
        return mStatus;
    }

}
