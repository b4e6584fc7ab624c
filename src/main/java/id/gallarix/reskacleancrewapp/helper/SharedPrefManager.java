/*
 * Saves and reads login and profile values in one private preferences file. Callers write through
 * the typed saveSP methods, passing one of the public key constants, and read back through the
 * per-key getters. Every instance opens the same file by name, so a value saved through one
 * instance can be read through another.
 */
package id.gallarix.reskacleancrewapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "spGallarixApp" preferences file, opened in private mode.
 */
public class SharedPrefManager {

    /**
     * Opened once in the constructor; each getter reads from it directly.
     */
    SharedPreferences sp;
    /**
     * One editor is kept per instance and reused by every save method, so each save adds to it and
     * then commits.
     */
    SharedPreferences.Editor spEditor;

    public static final String SP_GALLARIX_APP = "spGallarixApp";

    public static final String SP_NIP = "spNip";
    public static final String SP_NAMA = "spNama";
    public static final String SP_POSISI = "spPosisi";
    public static final String SP_PLANT_ID = "spPlantId";
    public static final String SP_ID_UNIT = "spIdUnit";
    public static final String SP_RELASI = "spRelasi";

    public static final String SP_MODUL = "spModul";

    public static final String SP_JENPEG = "spJENPEG";
    public static final String SP_NOKA = "spNoka";
    public static final String SP_NAMAKA = "spNamaka";
    public static final String SP_TGLKA = "spTglka";
    public static final String SP_TINGKAT = "spTingkat";

    public static final String SP_SUDAH_LOGIN = "spSudahLogin";



    /**
     * The context is used only to open the file here and is not stored.
     */
    public SharedPrefManager (Context context){
        sp = context.getSharedPreferences(SP_GALLARIX_APP, Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    /**
     * commit writes to disk before returning, so a getter called right after sees the new value.
     */
    public void saveSPString(String keySP, String value){
        spEditor.putString(keySP, value);
        spEditor.commit();
    }

    public void saveSPInt(String keySP, int value) {
        spEditor.putInt(keySP, value);
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP,boolean value){
        spEditor.putBoolean(keySP,value);
        spEditor.commit();
    }

    /**
     * This getter and the ones below fall back to an empty string when the key was never saved.
     */
    public String getSPNip(){
        return sp.getString(SP_NIP,"");
    }

    public String getSPPosisi(){
        return sp.getString(SP_POSISI,"");
    }

    public String getSPNama(){
        return sp.getString(SP_NAMA,"");
    }

    public String spPlantId(){
        return sp.getString(SP_PLANT_ID,"");
    }

    public String spIdUnit(){
        return sp.getString(SP_ID_UNIT,"");
    }

    public String getSPModul(){
        return sp.getString(SP_MODUL,"");
    }

    public String getSPJenpeg(){
        return sp.getString(SP_JENPEG,"");
    }

    public String getSPNoka(){
        return sp.getString(SP_NOKA,"");
    }

    public String getSPNamaka(){
        return sp.getString(SP_NAMAKA,"");
    }

    public String getSpTglka(){
        return sp.getString(SP_TGLKA, "");
    }

    public String getSpTingkat(){
        return sp.getString(SP_TINGKAT,"");
    }

    public String getSpRelasi(){
        return sp.getString(SP_RELASI,"");
    }


    /**
     * Returns false until saveSPBoolean has stored a value under SP_SUDAH_LOGIN.
     */
    public Boolean getSPSudahLogin(){
        return sp.getBoolean(SP_SUDAH_LOGIN,false);
    }


}
