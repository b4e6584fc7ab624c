/*
 * Shows a radial button menu for the OTC module and sends the signed-in user to one of its
 * activities, passing NIP, NAMA and MODUL as extras. onCreate copies the login and trip data from
 * SharedPrefManager into fields. With no stored login it sends the user to the Masuk screen;
 * otherwise it builds one menu button per layout piece. Most buttons read the trip fields when
 * clicked, so they show a dialog instead of navigating until a trip number is loaded and, for
 * leader-only entries, until the level equals "8". When no trip number is stored, the user is
 * asked to reload it: RequestDataPPD installs a TLS socket factory from getSocketFactory, posts
 * the NIP, saves the returned trip data and copies it back into the fields.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Juknis;
import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance holds the session fields below. The click listeners read them when a
 * button is pressed, not when it is built, so a later RequestDataPPD success changes what the same
 * buttons do without rebuilding the menu.
 */
public class MenuOTCActivity extends AppCompatActivity {

    TextView mSloganOTC;

    /**
     * The fields below are copies of this store's values. It is read in onCreate and written by
     * KeluarApp and RequestDataPPD.
     */
    SharedPrefManager SPM;
    BoomMenuButton bmb_otc;
    /**
     * Each loop iteration overwrites this builder. The default branch adds whichever builder was
     * assigned last.
     */
    TextOutsideCircleButton.Builder builder;

    /**
     * Holds the base service URL from resources and the trip-data endpoint that onCreate derives
     * from it.
     */
    String urlWebservice, vUrlMyPPD;

    /**
     * Hidden in onCreate and shown only while RequestDataPPD is waiting for a reply. Every
     * response path hides it again.
     */
    ProgressBar mProgressBar;

    /**
     * The trip fields start at the sentinel "belumada", which every gated button tests to decide
     * whether the user has checked in. mTingkat starts empty, so leader checks fail until a level
     * is loaded.
     */
    String mNIP="", mNAMA="", mMODUL="", mTingkat="", mNoKA="belumada", mTglKA="belumada",
            mNamaKA="belumada", mRelasi="", ID_Qrcode, ID_daop, ID_Modul, ID_kode, NAMA_BORONGAN,
            mNAMATEMPAT, mNAMAMODUL,IDTempat,IDBorongan,KETERANGAN,kode_qrcode;

    /**
     * Endpoint URLs built in onCreate with the same query-parameter pattern as vUrlMyPPD.
     */
    String vUrlBacaQRCODE, vUrlQrCodeRuanganDiSuperVisi;

    final Activity activity=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_otc);

        // Loads a font from the app assets and applies it to the slogan text only.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");
        mSloganOTC = findViewById(R.id.txtSLOGANOTC); mSloganOTC.setTypeface(tf);

        SPM = new SharedPrefManager(this);

        // Each endpoint is the base URL plus a q query parameter naming the operation. For the
        // trip data this gives base + "?q=loadmy_ppd".
        urlWebservice = getString(R.string.urlwebservice);
        vUrlBacaQRCODE = urlWebservice+"?q=bacalokasi_qrcode_borongan";
        vUrlQrCodeRuanganDiSuperVisi = urlWebservice+"?q=bacaqrcode_ruangan_supervisi";
        vUrlMyPPD = urlWebservice+"?q=loadmy_ppd";

        mProgressBar = findViewById(R.id.ProgressBarMenu);
        // The bar stays hidden until the user confirms a trip reload.
        mProgressBar.setVisibility(View.GONE);

        // With a stored login, the NIP, name and module are copied for later use as extras. The
        // trip fields are filled from preferences only when a trip number is stored.
        if (SPM.getSPSudahLogin()) {

            mNIP = SPM.getSPNip();
            mNAMA = SPM.getSPNama();
            mMODUL = SPM.getSPModul();

            // Any non-empty stored number passes this test, including the "belumada" value that
            // KeluarApp writes. After a logout this branch therefore copies the sentinel, and the
            // gated buttons still report that check-in is needed.
            if(!SPM.getSPNoka().equals("")){

                mNoKA = SPM.getSPNoka();
                mNamaKA = SPM.getSPNamaka();
                mTglKA = SPM.getSpTglka();
                mTingkat = SPM.getSpTingkat();

            }
            else{

                // An empty stored number means no trip data was loaded or the last reload failed.
                // The user is offered a reload here rather than one starting automatically.
                RefreshDataSPPDSaya();

            }

        }
        else{

            // Without a login the user goes to Masuk and this activity finishes. finish() does not
            // end onCreate, so the menu below is still built before the activity closes.
            startActivity(new Intent(MenuOTCActivity.this, Masuk.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();

        }

        bmb_otc = findViewById(R.id.xml_tmblotc);
        // The menu takes one builder per piece, and the piece count comes from the layout. Cases 0
        // to 8 give nine distinct buttons, and any higher piece count falls through to the
        // default branch.
        for (int i = 0; i < bmb_otc.getPiecePlaceEnum().pieceNumber(); i++){

            // When the layout has fewer than nine pieces, the later cases never run. With six
            // pieces, for instance, i stops at 5 and the KELUAR, PRESENSI DINAS and PRESENSI REKAN
            // buttons are not added.
            switch (i){

                case 0 :

                    // TIKET ALBAH is gated twice: a trip must be loaded, and the stored level must
                    // be "8".
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_listing)
                            .normalText( "TIKET ALBAH" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {

                            // The sentinel check comes first, so a user who has not checked in
                            // sees the check-in dialog even if they are also not a leader.
                            if(mNoKA.equals("belumada")){

                                new AlertDialog.Builder(MenuOTCActivity.this)
                                        .setTitle("CHECK IN DINAS DULU")
                                        .setMessage("Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            // The empty handler only lets the button dismiss the
                                            // dialog; nothing else happens on confirm.
                                            public void onClick(DialogInterface dialog, int which) {


                                            }
                                        }).show();

                            }
                            else {

                                // The level is compared as an exact string, so a stored value such
                                // as "08" or " 8" fails and shows the leader dialog.
                                if(mTingkat.equals("8")){

                                    Intent i = new Intent(MenuOTCActivity.this, OTCPraListTiket.class);
                                    // NEW_TASK together with CLEAR_TASK makes the target the root
                                    // of a freshly cleared task. This menu is removed from the
                                    // back stack, so Back from the target does not return here.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.putExtra("NIP", mNIP);
                                    i.putExtra("NAMA", mNAMA);
                                    i.putExtra("MODUL", mMODUL);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                }
                                else{

                                    new AlertDialog.Builder(MenuOTCActivity.this)
                                            .setTitle("MODUL LEADER")
                                            .setMessage("Modul ini untuk leader OTC!")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {


                                                }
                                            }).show();

                                }

                            }


                        }
                    });

                    // Builders are added in loop order, so the button at position i is the one
                    // configured in case i.
                    bmb_otc.addBuilder(builder);

                    break;

                case 1 :

                    // Uses the same two-step gate as case 0 and leads to the co-worker placement
                    // list.
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_otc)
                            .normalText( "PENEMPATAN OTC" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    // Same sentinel test as case 0: it runs before the level is
                                    // looked at.
                                    if(mNoKA.equals("belumada")){

                                        new AlertDialog.Builder(MenuOTCActivity.this)
                                                .setTitle("CHECK IN DINAS DULU")
                                                .setMessage("Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {


                                                    }
                                                }).show();

                                    }
                                    else {

                                        if(mTingkat.equals("8")){

                                            Intent i = new Intent(MenuOTCActivity.this, OTCPraListRekanDinas.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("NIP", mNIP);
                                            i.putExtra("NAMA", mNAMA);
                                            i.putExtra("MODUL", mMODUL);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                        }
                                        else{

                                            new AlertDialog.Builder(MenuOTCActivity.this)
                                                    .setTitle("MODUL LEADER")
                                                    .setMessage("Modul ini untuk leader OTC!")
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {


                                                        }
                                                    }).show();

                                        }

                                    }

                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 2 :

                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_train)
                            .normalText("KEGIATAN PERJALANAN" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {


                                    // This button requires only a loaded trip. Any level,
                                    // including an empty one, may open the journey activity.
                                    if(mNoKA.equals("belumada")){

                                        new AlertDialog.Builder(MenuOTCActivity.this)
                                                .setTitle("CHECK IN DINAS DULU")
                                                .setMessage("Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {



                                                    }
                                                }).show();

                                    }
                                    else {

                                            // Uses the same extras and task flags as the other
                                            // entries, so the menu is cleared from the back stack
                                            // here too.
                                            Intent i = new Intent(MenuOTCActivity.this, OTCOnPerjalananActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("NIP", mNIP);
                                            i.putExtra("NAMA", mNAMA);
                                            i.putExtra("MODUL", mMODUL);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


                                    }

                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 3 :

                    // Shown in red, with the same trip and level gate as case 0.
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_laporkendala)
                            .normalText("LAPOR KENDALA" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.RED)
                            .normalTextColorRes(R.color.warnaRED)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    if(mNoKA.equals("belumada")){

                                        new AlertDialog.Builder(MenuOTCActivity.this)
                                                .setTitle("CHECK IN DINAS DULU")
                                                .setMessage("Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {



                                                    }
                                                }).show();

                                    }
                                    else {
                                        if(mTingkat.equals("8")){

                                            Intent i = new Intent(MenuOTCActivity.this, OTCKendalaDiPerjalanan.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("NIP", mNIP);
                                            i.putExtra("NAMA", mNAMA);
                                            i.putExtra("MODUL", mMODUL);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                        }
                                        else{

                                            new AlertDialog.Builder(MenuOTCActivity.this)
                                                    .setTitle("MODUL LEADER")
                                                    .setMessage("Modul ini untuk leader OTC!")
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {



                                                        }
                                                    }).show();

                                        }

                                    }

                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 4 :

                    // Shown in grey with no black text color set, and with the same trip and level
                    // gate as case 0.
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_serahterima)
                            .normalText("SERAH TERIMA" )
                            .normalColor(Color.GRAY)
                            .normalTextColorRes(R.color.colorPrimaryDark)
                            .normalTextColorRes(R.color.colorPrimaryDark)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    if(mNoKA.equals("belumada")){

                                        new AlertDialog.Builder(MenuOTCActivity.this)
                                                .setTitle("CHECK IN DINAS DULU")
                                                .setMessage("Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {


                                                    }
                                                }).show();

                                    }
                                    else {
                                        if(mTingkat.equals("8")){

                                            Intent i = new Intent(MenuOTCActivity.this, OTCSerahTerimaAlbah.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("NIP", mNIP);
                                            i.putExtra("NAMA", mNAMA);
                                            i.putExtra("MODUL", mMODUL);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                        }
                                        else{

                                            new AlertDialog.Builder(MenuOTCActivity.this)
                                                    .setTitle("MODUL LEADER")
                                                    .setMessage("Modul ini untuk leader OTC!")
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {


                                                        }
                                                    }).show();

                                        }

                                    }

                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 5 :

                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_infojuknis)
                            .normalText( "JUKNIS" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .highlightedTextColor(Color.BLUE)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    // JUKNIS has no gate: it opens before any trip is loaded and
                                    // at any level.
                                    Intent i = new Intent(MenuOTCActivity.this, Juknis.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.putExtra("NIP", mNIP);
                                    i.putExtra("NAMA", mNAMA);
                                    i.putExtra("MODUL", mMODUL);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 6 :

                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_keluar)
                            .normalText("KELUAR" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.colorPrimaryDark)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    // Exit goes through a confirmation dialog in KeluarApp rather
                                    // than closing directly.
                                    KeluarApp();


                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 7 :

                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_presensi)
                            .normalText("PRESENSI DINAS" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    // Attendance for the user's own duty is open at every level
                                    // and needs no loaded trip.
                                    Intent i = new Intent(MenuOTCActivity.this, OTCPresensiActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.putExtra("NIP", mNIP);
                                    i.putExtra("NAMA", mNAMA);
                                    i.putExtra("MODUL", mMODUL);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                case 8 :

                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_otc)
                            .normalText("PRESENSI REKAN" )
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {

                                    if(mNoKA.equals("belumada")){

                                        new AlertDialog.Builder(MenuOTCActivity.this)
                                                .setTitle("CHECK IN DINAS DULU")
                                                .setMessage("Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!")
                                                .setPositiveButton(android.R.string.yes, null).show();

                                    }
                                    else if(mTingkat.equals("8")){

                                        Intent i = new Intent(MenuOTCActivity.this, OTCPresensiRekan.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        i.putExtra("NIP", mNIP);
                                        i.putExtra("NAMA", mNAMA);
                                        i.putExtra("MODUL", mMODUL);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                    }
                                    else{

                                        new AlertDialog.Builder(MenuOTCActivity.this)
                                                .setTitle("MODUL LEADER")
                                                .setMessage("Modul ini untuk leader OTC!")
                                                .setPositiveButton(android.R.string.yes, null).show();

                                    }

                                }
                            });

                    bmb_otc.addBuilder(builder);

                    break;

                default :

                    // extra pieces reuse the last configured button
                    bmb_otc.addBuilder(builder);

                    break;

            }

        }

        // Registered at the end of onCreate, after the menu is built, on both the logged-in and
        // the logged-out path.
        CrashHandler.getInstance().init(this);

    }

    /**
     * Asks for confirmation first; "Tidak" just closes the dialog. On yes, it logs the user out by
     * resetting the stored login and trip values and then ends the process.
     */
    private void KeluarApp(){

        new AlertDialog.Builder(MenuOTCActivity.this)
                .setTitle("CLOSE APLIKASI?")
                .setMessage(getString(R.string.tanya_anda_mau_keluar))
                .setNegativeButton("Tidak", null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Clearing this flag makes the next onCreate take the not-logged-in path
                        // and open Masuk.
                        SPM.saveSPBoolean("spSudahLogin", false);

                        // Trip values go back to the sentinel rather than to empty, so the next
                        // login does not trigger the reload prompt. The gated buttons then show
                        // the check-in dialog until data is loaded again.
                        SPM.saveSPString("spNoka", "belumada");
                        SPM.saveSPString("spNamaka", "belumada");
                        SPM.saveSPString("spTglka", "belumada");
                        SPM.saveSPString("spTingkat", "");
                        SPM.saveSPString("spRelasi", "");

                        // The preference writes come before this call because the kill signal ends
                        // the app's process.
                        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);

                        System.exit(1);

                    }
                }).show();

    }

    /**
     * Only asks for confirmation; the network call happens in RequestDataPPD when the user presses
     * yes. Declining leaves the trip fields at whatever onCreate set.
     */
    private void RefreshDataSPPDSaya(){

        new AlertDialog.Builder(MenuOTCActivity.this)
                .setTitle("REQUEST ULANG NO KA?")
                .setMessage(getString(R.string.tanya_mau_reload_sppd))
                .setNegativeButton("Tidak", null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        RequestDataPPD();

                    }
                }).show();

    }

    /**
     * Shows the progress bar, installs the TLS socket factory, then queues a POST carrying the
     * NIP. The method returns as soon as the request is queued, and the listeners later update
     * preferences, fields and the bar.
     */
    private void RequestDataPPD(){

        // bringToFront keeps the bar drawn above the menu button while the request runs.
        mProgressBar.setVisibility(View.VISIBLE); mProgressBar.bringToFront();

        try {
            // Installs the factory as the process-wide default for HttpsURLConnection. If building
            // it throws, the exception is only printed and the request below is still sent.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The callbacks run after this method has returned, so the fields change only when a
        // response arrives.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, vUrlMyPPD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);

                    // Success requires status to read as "1". Any other status takes the else
                    // branch, and a missing status key throws into the catch.
                    if(String.valueOf(obj.getString("status")).equals("1")){

                        mProgressBar.setVisibility(View.INVISIBLE);

                        // All data keys are read before the first save. A missing key throws
                        // JSONException and leaves preferences untouched; the bar is already
                        // hidden, and the catch shows the JSON error toast.
                        JSONObject mData = obj.getJSONObject("data");

                        String DATA_NOKA = mData.getString("no_ka");
                        String DATA_NAMAKA = mData.getString("nama_ka");
                        String DATA_TANGGAL = mData.getString("tanggal");
                        String DATA_TINGKAT = mData.getString("kd_jab");
                        // The route is stored as origin and destination joined by a hyphen. For
                        // asal "A" and tujuan "B" the stored value is "A-B".
                        String DATA_RELASI = mData.getString("asal")+"-"+mData.getString("tujuan");

                        SPM.saveSPString("spNoka", DATA_NOKA);
                        SPM.saveSPString("spNamaka", DATA_NAMAKA);
                        SPM.saveSPString("spTglka", DATA_TANGGAL);
                        SPM.saveSPString("spTingkat", DATA_TINGKAT);
                        SPM.saveSPString("spRelasi", DATA_RELASI);

                        // The fields are read back from preferences rather than taken from the
                        // local strings, so they match what SharedPrefManager stored.
                        mNoKA = SPM.getSPNoka();
                        mNamaKA = SPM.getSPNamaka();
                        mTglKA = SPM.getSpTglka();
                        mTingkat = SPM.getSpTingkat();

                        Toasty.info(MenuOTCActivity.this, "Informasi SPPD anda telah diload kembali, Terima Kasih", Toast.LENGTH_SHORT, true).show();

                    }
                    else{

                        // A missing pesan key throws before the bar is hidden, and the catch hides
                        // it instead.
                        String pesan = obj.getString("pesan");

                        mProgressBar.setVisibility(View.INVISIBLE);

                        Toasty.error(MenuOTCActivity.this, pesan, Toast.LENGTH_SHORT, true).show();

                        // The stored trip values become empty, so the next onCreate finds no trip
                        // number and offers the reload again. The in-memory fields keep their
                        // earlier values.
                        SPM.saveSPString("spNoka", "");
                        SPM.saveSPString("spNamaka", "");
                        SPM.saveSPString("spTglka", "");
                        SPM.saveSPString("spTingkat", "");
                        SPM.saveSPString("spRelasi", "");


                    }

                } catch (JSONException e) {

                    // Covers unparseable bodies and missing keys. No preference has changed by
                    // this point, since both branches read every key before their first save.
                    Toasty.error(MenuOTCActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Network failures and error HTTP responses land here. Preferences and fields are
                // left as they were.
                Toasty.error(MenuOTCActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.INVISIBLE);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("nip", String.valueOf(mNIP));

                return params;

            }

        };

        // Queues the request through MySingleton, where it runs asynchronously.
        MySingleton.getInstance(this).addToRequestque(stringRequest);

    }

    /**
     * Builds a TLS socket factory whose trust manager accepts only server chains that lead to the
     * certificate in the load-der.crt asset. The certificate is parsed, placed in an empty
     * in-memory key store, turned into trust managers and used to initialise a TLS context. Any
     * failure propagates as one of the declared checked exceptions.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // An X.509 factory accepts DER or PEM encoding through this buffered stream. If the asset
        // is absent, open throws IOException.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));

        Certificate ca;
        try {
            // Reads one certificate from the stream. The cast on the next line holds because an
            // X.509 factory yields X509Certificate objects.
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream whether or not parsing succeeds.
            caInput.close();
        }

// Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Passing null for both stream and password creates an empty store. A key store must be
        // loaded this way before setCertificateEntry, which otherwise throws KeyStoreException.
        keyStore.load(null, null);
        // The single entry, under alias "ca", is the only anchor the trust manager will use.
        keyStore.setCertificateEntry("ca", ca);

// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Initialising from this key store replaces the system CA set for sockets built from the
        // resulting factory.
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager

        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslcontext.init(null, tmf.getTrustManagers(), null);

        return sslcontext.getSocketFactory();

    }

}
