/*
 * Runs the main menu for a logged-in user as a ring of boom-menu buttons. It also runs a
 * scan-then-locate check before opening the activity-input or findings screens. A scan button
 * records the kind of activity and the target screen, then opens a portrait QR scanner. The
 * scanned text is posted to the web service, which answers with that location's details and
 * coordinates. Location updates then start through a Play services client that connects in onStart
 * and disconnects in onStop, and each fix is compared with the server coordinates. A fix within 30
 * meters opens the next screen with the stored details; repeated distant fixes end in an error
 * dialog.
 */
package id.gallarix.reskacleancrewapp.K2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Juknis;
import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.CaptureActivityPortrait;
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

public class MenuK2Activity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
                                                                 GoogleApiClient.OnConnectionFailedListener,
                                                                        LocationListener {
    /**
     * Counts distant fixes in onLocationChanged. It starts at 1, rises by one for each distant fix
     * while below 5, and goes back to 1 only when the error dialog is shown, so after a successful
     * scan it keeps its value for the next scan.
     */
    private int COBAKEMBALI = 1;
    TextOutsideCircleButton.Builder builder;
    BoomMenuButton bmb_k2;
    SharedPrefManager SPM;
    /**
     * mNIP and mNAMA are read from the stored login in onCreate and go as extras to every screen
     * this menu opens; mMODUL is passed only to Juknis.
     */
    String mNIP,mNAMA,mMODUL;
    String mTingkat;
    /**
     * mNAMAMODUL and ID_Modul are set by button clicks, not by onCreate, so the check-list button
     * passes whatever values an earlier click left, or null if no such click happened yet.
     */
    String mNAMAMODUL;

    /************************************************************************************
     SCANBARCODEQRCODE
     * *********************************************************************************/
    private static final String TAG = "PRESENSIOTC";
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    String vUrlQrCodeRuanganDiSuperVisi;
    /**
     * Sent on as the JENISKEGIATAN extra. Each scan button overwrites it with DAILY, PERIODIK or
     * FINISHTEMUAN before scanning, so this default is only seen if no scan button has set it.
     */
    private String jeniskegiatan = "DAILY";
    String kode_qrcode;
    ProgressBar mProgressBar;
    /**
     * The activity reference handed to the scanner integrator, so the scan result comes back to
     * this activity's onActivityResult.
     */
    final Activity activity = this;
    /**
     * SCANMODUL picks the screen opened after a passed distance check: the value INPUTKEGIATAN
     * opens K2InputKegiatan, and any other value, including null, opens K2ListTemuan.
     */
    String NAMA_BORONGAN, ID_kode, IDBorongan, IDTempat, ID_Modul, ID_Tempat, SCANMODUL, ID_daop, KETERANGAN;
    String vUrlBacaQRCODE;
    /**
     * Largest allowed distance in meters between the device and the scanned location. The test is
     * greater-than on a rounded value, so a distance that rounds to exactly 30 still passes.
     */
    private static final int BATAS_MAKSIMUM = 30;
    private static final int BATAS_MAKSIMUM_TOWER = 10000;
    String urlWebservice, mNAMA_K2,mIDKATEGORI,mNAMAKATEGORI,mKET;
    /**
     * LatServer and LongServer hold the scanned location's coordinates from the lookup response
     * and are the target of every distance check.
     */
    Double LatTower, LongTower, LatServer, LongServer;
    String IDLOKASI_K2;
    TextView mSloganK2;
    private Location mCurrentLocation;

/* ---------------------- LOKASI PRESISI ----------------------------------------------*/
private GoogleApiClient mGoogleApiClient;
    /**
     * Latitude and longitude of the latest fix, copied from each update before it is compared.
     */
    Double myLat, myLng;

    /**
     * Read by onResume and onConnected to decide whether to restart updates; onCreate sets it to
     * false before the client is built.
     */
    private Boolean mRequestingLocationUpdates;

    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Updates are asked for every 5000 ms, and may arrive as often as every 2500 ms when fixes are
     * available sooner.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code of the location settings dialog; onActivityResult matches it together with
     * RESULT_OK to start updates again.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10;
    private LocationRequest mLocationRequest;
/* --------------------- PENUTUP LOKASI PRESISI -----------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_k2);

        SPM = new SharedPrefManager(this);

        urlWebservice = getString(R.string.urlwebservice);
        // Both lookup addresses share the service base from resources and differ only in the q
        // query parameter.
        vUrlBacaQRCODE = urlWebservice + "?q=bacalokasi_qrcodek2";
        vUrlQrCodeRuanganDiSuperVisi = urlWebservice + "?q=bacaqrcode_ruangan_supervisi";
        /*******************************************************************************************************
        * FONT
        * *****************************************************************************************************/
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");
        /*******************************************************************************************************
        * PENUTUP FONT
        * *****************************************************************************************************/

        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBarMenu);
        // The bar stays hidden until a lookup starts, and it is shown again on every location fix.
        mProgressBar.setVisibility(View.INVISIBLE);

        mSloganK2 = (TextView) findViewById(R.id.txtSLOGAN);
        mSloganK2.setTypeface(typeface);

        //------------------------------------ DECLARE SP--------------------------------------------------
        if(SPM.getSPSudahLogin()) {
            // These values come from shared preferences and feed the extras of the screens opened
            // from the menu below.
            mNIP = SPM.getSPNip();
            mNAMA = SPM.getSPNama();
            mMODUL = SPM.getSPModul();
            mTingkat = SPM.getSpTingkat();
        } else {
            // Without a stored login the user is sent to Masuk. finish() does not leave onCreate,
            // so the menu and the location client below are still built before the activity
            // closes.
            Intent z = new Intent(MenuK2Activity.this, Masuk.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(z);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }


        bmb_k2 = (BoomMenuButton) findViewById(R.id.xml_bmbk2);
        // One button is built per piece of the menu's place layout. Each of cases 0 to 7 assigns
        // builder, and addBuilder takes whatever the switch assigned on that pass.
        for (int i = 0; i < bmb_k2.getPiecePlaceEnum().pieceNumber(); i++) {
            switch (i) {
                case 0:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_presensi)
                            .normalText("CEK-LIST ALBAH")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b"))
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    Intent z = new Intent(MenuK2Activity.this, K2CeklistAlbah.class);
                                    // NEW_TASK together with CLEAR_TASK empties the current task
                                    // before the new screen starts, so this menu is not kept on
                                    // the back stack. Every screen this class opens uses the same
                                    // flags.
                                    z.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    z.putExtra("NIP", mNIP);
                                    z.putExtra("NAMA", mNAMA);
                                    z.putExtra("ID_MODUL", ID_Modul);
                                    z.putExtra("NAMAMODUL", mNAMAMODUL);
                                    startActivity(z);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            });

                    break;
                case 1:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_laporkendala)
                            .normalText("TEMUAN")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.RED)
                            .normalTextColorRes(R.color.warnaRED)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // Sets the module to 1 and its name before opening K2Temuan; a
                                    // later check-list click then passes these same values.
                                    ID_Modul = "1";
                                    mNAMAMODUL = "KEBERSIHAN-KEINDAHAN";
                                    Intent z = new Intent(MenuK2Activity.this, K2Temuan.class);
                                    z.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    z.putExtra("NIP", mNIP);
                                    z.putExtra("NAMA", mNAMA);
                                    z.putExtra("ID_MODUL", ID_Modul);
                                    z.putExtra("NAMAMODUL", mNAMAMODUL);
                                    startActivity(z);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            });


                    break;
                case 2:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_bunga)
                            .normalText("FINISH TEMUAN")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b"))
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // Finish-findings flow: after the scan and distance check,
                                    // K2ListTemuan opens because SCANMODUL is not INPUTKEGIATAN.
                                    // The JENISKEGIATAN extra carries FINISHTEMUAN.
                                    ID_Modul = "1";
                                    mNAMAMODUL = "KEBERSIHAN-KEINDAHAN";
                                    jeniskegiatan = "FINISHTEMUAN";
                                    SCANMODUL = "LISTTEMUAN";
                                    PersiapanQRCODE();
                                }
                            });

                    break;
                case 3:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_jamweker)
                            .normalText("KEGIATAN DAILY")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b"))
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // The daily and periodic buttons differ only in jeniskegiatan;
                                    // both lead to K2InputKegiatan once the scan and distance
                                    // check pass.
                                    ID_Modul = "1";
                                    mNAMAMODUL = "KEBERSIHAN-KEINDAHAN";
                                    jeniskegiatan = "DAILY";
                                    SCANMODUL = "INPUTKEGIATAN";
                                    PersiapanQRCODE();
                                }
                            });

                    break;
                case 4:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_daily)
                            .normalText("KEGIATAN PERIODIK")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b"))
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    ID_Modul = "1";
                                    mNAMAMODUL = "KEBERSIHAN-KEINDAHAN";
                                    jeniskegiatan = "PERIODIK";
                                    SCANMODUL = "INPUTKEGIATAN";
                                    PersiapanQRCODE();
                                }
                            });

                    break;
                case 5:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_listing)
                            .normalText("DAFTAR KEGIATAN")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b"))
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    ID_Modul = "1";
                                    mNAMAMODUL = "KEBERSIHAN-KEINDAHAN";
                                    Intent z = new Intent(MenuK2Activity.this, K2ListKegiatan.class);
                                    z.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    z.putExtra("NIP", mNIP);
                                    z.putExtra("NAMA", mNAMA);
                                    z.putExtra("ID_MODUL", ID_Modul);
                                    z.putExtra("NAMAMODUL", mNAMAMODUL);
                                    startActivity(z);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            });

                    break;
                case 6:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_infojuknis)
                            .normalText("JUKNIS")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN)
                            .normalTextColorRes(R.color.common_google_signin_btn_text_dark)
                            .highlightedTextColor(Color.BLUE)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // The guide screen receives mMODUL from the login data instead
                                    // of the module fields that the other buttons pass.
                                    Intent z = new Intent(MenuK2Activity.this, Juknis.class);
                                    z.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    z.putExtra("NIP", mNIP);
                                    z.putExtra("NAMA", mNAMA);
                                    z.putExtra("MODUL", mMODUL);
                                    startActivity(z);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            });

                    break;
                case 7:
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_keluar)
                            .normalText("KELUAR")
                            .normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b"))
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // Opens a confirmation dialog first; nothing is cleared unless
                                    // the user confirms.
                                    KeluarApp();
                                }
                            });

                    break;
            }

            bmb_k2.addBuilder(builder);
        }

        // No updates are wanted at start; they begin only after a scanned code has been looked up.
        mRequestingLocationUpdates = false;
        // Builds the client and its location request here; the connection itself is made in
        // onStart.
        buildGoogleApiClient();

        /*******************************************************************************************
        * CRASH-HANDLER
         *
        * *****************************************************************************************/
         CrashHandler.getInstance().init(this);
        /*******************************************************************************************
        * PENUTUP
        * *****************************************************************************************/
    }

    /*

     * ------------------------------------- BUATKAN PERSIAPAN SCAN BARCODE RESMI -----------------------------
     */
    private void PersiapanQRCODE() {
        // Opens the scanner for QR codes only, on camera 0, locked to portrait, with no beep and
        // no saved image. The result arrives in onActivityResult through the integrator's request
        // code.
        Toasty.info(MenuK2Activity.this, "Persiapan Scan QRCode", Toast.LENGTH_SHORT , true).show();
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCameraId(0); //ini adalah cameranya
        integrator.setPrompt("Scan QRCode...");
        integrator.setOrientationLocked(true); //biar portrait , hanya portrait
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String Source = Build.MODEL;
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode,
                        intent);
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are handed to super. The location settings dialog answers here too.
        if (result != null) {
            // Null contents mean the scanner closed without reading a code, for example when the
            // user backed out, so no lookup is made.
            if (result.getContents() == null) {
                Toasty.error(MenuK2Activity.this, "Scanning dicancel.", Toast.LENGTH_SHORT , true).show();
            } else {
                // The raw scanned text is kept in kode_qrcode and posted unchanged as the idqrcode
                // field.
                kode_qrcode = result.getContents();
                CekQRCodeHasilScan(kode_qrcode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            // Once the user switched location on, the settings are checked again and, on
            // SUCCESS, updates start for the scan that asked for them.
            if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Posts the scanned code to the lookup endpoint. An "ada" answer stores the location's name,
     * category, note and coordinates, then starts location updates. Any other hasil value shows an
     * unknown-code dialog, and parse or network failures show a toast. The progress bar appears
     * here and is hidden on each outcome.
     */
    private void CekQRCodeHasilScan(final String vKodeQRCODE){
        Toasty.info(MenuK2Activity.this, "Mohon tunggu, sedang kontak RIMS...", Toast.LENGTH_SHORT , true).show();
        mProgressBar.setVisibility(View.VISIBLE);

        // fokus nya adalah untuk pinning only https bukan http://
        try {
            // Replaces the process-wide default socket factory of HttpsURLConnection with one that
            // trusts only the certificate bundled in assets. If building it throws, the trace is
            // printed and the request below still goes out with the previous default.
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

        StringRequest postRequest1 = new StringRequest(Request.Method.POST, vUrlBacaQRCODE,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // A missing key throws JSONException and the rest of the branch is
                        // skipped. In that case no location updates start, the bar is hidden and
                        // the error toast shows.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // hasil alone picks the branch, but status must still be present,
                            // because getInt throws JSONException when the key is missing or not a
                            // number.
                            int status = jsonObject.getInt("status");
                            String hasil = jsonObject.getString("hasil");

                            switch (hasil) {
                                case "ada":
                                    // All seven keys are required. getString or getDouble throws
                                    // if one is missing, or if slat or slng is not numeric, and
                                    // the catch below then handles it.
                                    IDLOKASI_K2 = jsonObject.getString("idlokasi_k2");
                                    mNAMA_K2 = jsonObject.getString("nama_k2");
                                    mIDKATEGORI = jsonObject.getString("id_kategori");
                                    mNAMAKATEGORI = jsonObject.getString("nama_kategori");
                                    mKET = jsonObject.getString("ket");
                                    LatServer = jsonObject.getDouble("slat");
                                    LongServer = jsonObject.getDouble("slng");

                                    // Hidden while the settings check runs; the first fix in
                                    // onLocationChanged shows the bar again.
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    //-------------------------------------------------------------------------------
                                    //tunggu koordinat
                                    Toasty.info(MenuK2Activity.this, "Tunggu, membaca koordinat anda...", Toast.LENGTH_SHORT , true).show();
                                    // Begins with a settings check. The fixes that follow drive
                                    // the distance test in onLocationChanged, which uses the
                                    // coordinates stored just above.
                                    startLocationUpdates();
                                    break;


                                default:
                                    // The OK button has no listener, so the dialog only closes and
                                    // the user scans again from the menu.
                                    new AlertDialog.Builder(MenuK2Activity.this)
                                            .setTitle("ERROR QRCODE")
                                            .setMessage("Maaf, QRCode yang anda scan tidak dikenal!, Mohon Scan Kembali")
                                            .setPositiveButton("OK", null)
                                            .show();

                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                            }

                        } catch (JSONException e) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            Toasty.error(MenuK2Activity.this, "Error koneksi dengan Server RIMS", Toast.LENGTH_SHORT , true).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Every Volley error (timeout, no connection, server error) hides the bar
                        // and shows a toast.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Toasty.error(MenuK2Activity.this, "Error koneksi dengan Server RIMS", Toast.LENGTH_SHORT , true).show();
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                // idqrcode is the only form field sent with the POST.
                params.put("idqrcode", vKodeQRCODE);
                return params;
            }
        };
        // Queued on the shared request queue held by MySingleton. The listeners above run when the
        // request finishes.
        MySingleton.getInstance(MenuK2Activity.this).addToRequestque(postRequest1);
    }

    /**
     * On confirm, blanks the stored NIP, name, module and JENPEG values and sets the spSudahLogin
     * flag to false. It then kills its own process, so nothing after the preference writes runs in
     * this process.
     */
    private void KeluarApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("CLOSE APLIKASI?")
                .setMessage(getString(R.string.tanya_anda_mau_keluar))
                .setNegativeButton("Tidak",null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SPM.saveSPString("spNip", "");
                        SPM.saveSPString("spNama", "");
                        SPM.saveSPString("spModul", "");
                        SPM.saveSPString("spJENPEG", "");
                        SPM.saveSPBoolean("spSudahLogin", false);

                        android.os.Process.sendSignal(
                                android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
                        System.exit(1);
                    }
                });
        builder.show();
    }
    /**
     * The client routes both connection callbacks to this activity and adds only the location API.
     * It is built once per onCreate, and synchronized holds the instance lock while
     * mGoogleApiClient is set.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // mLocationRequest must exist before startLocationUpdates, which hands it to both the
        // settings check and the update request.
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High-accuracy priority asks for the most precise fixes the device can give, which
        // matters for a limit as small as 30 meters.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns true when Play services is usable. Otherwise it shows the library's error dialog
     * when one exists and returns false. The context is cast to Activity, so callers must pass an
     * activity; onResume calls it without using the result.
     */
    public static boolean isPlayServicesAvailable(Context context)
    {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Show dialog if possible for err; an error the user cannot resolve has no dialog.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog((Activity)context, resultCode, 2);
            if (errorDialog != null) {
                errorDialog.show();
            }
            return false;
        }
        return true;
    }

    protected void stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates");
        // Removes the updates sent to this listener. It needs a connected client, so onPause and
        // onStop check isConnected first; the two dialog paths in onLocationChanged run while
        // updates are active.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Checks the device's location settings against mLocationRequest before asking for fixes. On
     * SUCCESS with fine location permission granted, fixes go to onLocationChanged; without that
     * permission nothing is requested and no message is shown. RESOLUTION_REQUIRED opens the
     * system dialog instead, and its answer returns through onActivityResult.
     */
    private void startLocationUpdates() {
        Log.i(TAG, "startLocationUpdates");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        if (ContextCompat.checkSelfPermission(MenuK2Activity.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                    mLocationRequest, MenuK2Activity.this);
                        }
                        break;
                    // The settings dialog answers with request code 10 in onActivityResult. Any
                    // status other than SUCCESS or RESOLUTION_REQUIRED is ignored.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Ask the user turn on setting dialog
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(MenuK2Activity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected  void onStart() {
        super.onStart();
        // Connecting is asynchronous: onConnected or onConnectionFailed reports the outcome later,
        // so updates cannot be requested in this method.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the Play services error dialog again on each resume for as long as services stay
        // unusable.
        isPlayServicesAvailable(this);
        // Restarts updates only when the client is already connected and updates are wanted.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the activity leaves the foreground. onResume restarts them only if
        // mRequestingLocationUpdates is true.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        // Updates are removed before disconnecting, while the client can still take the removal.
        // A client that has not connected yet (or failed to) has none to remove.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
        // Without fine location permission, connecting caches no location and starts no updates.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mCurrentLocation == null) {
            // The last known location is fetched once, only while none is cached. It can be null
            // if the device has no recent fix.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");

        // The bar is shown for each fix and is hidden again on success or on giving up; during
        // retries it stays visible.
        mProgressBar.setVisibility(View.VISIBLE);
        mCurrentLocation = location;
        if(mCurrentLocation != null){
            myLat = location.getLatitude();
            myLng = location.getLongitude();

            //lokasimu
            Location sourceLocation = new Location("");
            // Both points are plain Location objects, so distanceTo can return the distance
            // between them in meters.
            sourceLocation.setLatitude(myLat);
            sourceLocation.setLongitude(myLng);

            //lokasitarget
            Location targetLocation = new Location("");
            // LatServer and LongServer are unboxed here, so a lookup must have stored them before
            // the first fix arrives. In the scan flow, updates start only after that lookup.
            targetLocation.setLatitude(LatServer);
            targetLocation.setLongitude(LongServer);

            //selisih jarak mu dng target lokasi
            int hasiljarak = Math.round(sourceLocation.distanceTo(targetLocation));

            // The float distance is rounded first: 30.4 m becomes 30 and passes, and 30.6 m
            // becomes 31 and counts as too far. For example, a 42 m fix with COBAKEMBALI at 2
            // shows the "2 Request" toast and moves the counter to 3.
            if (hasiljarak > BATAS_MAKSIMUM ) {
                // A distant fix with the counter at 1 to 4 shows a retry toast and waits for the
                // next update. One at 5 stops updates, resets the counter to 1 and shows the
                // dialog.
                if(COBAKEMBALI < 5){
                    Toasty.error(MenuK2Activity.this, "Mengkalkulasi Koordinat GPS kembali. "+ COBAKEMBALI +" Request." , Toast.LENGTH_SHORT , true).show();
                    COBAKEMBALI++;

                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    stopLocationUpdates();
                    COBAKEMBALI = 1;

                    new AlertDialog.Builder(this)
                            .setTitle("ERROR JARAK")
                            .setMessage("Maaf, Jarak anda dengan QRCode PPK terdeteksi terlalu jauh. Akan mencoba scan ulang kembali?, Klik Cancel untuk keluar aplikasi.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Yes only closes the dialog. Updates are already stopped, so a
                                // new attempt starts with a new scan from the menu.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // No stops updates again and opens the exit confirmation of
                                    // KeluarApp, which the user can still decline.
                                    stopLocationUpdates();
                                    KeluarApp();
                                }
                            })
                            .show();
                }
            } else {
                //Berhasil

                    mProgressBar.setVisibility(View.INVISIBLE);
                    /* --------------------------------------------------- KIRIM DATA KE LISTTEMUAN / INPUTKEGIATAN ---*/

                    Intent z = new Intent(MenuK2Activity.this, "INPUTKEGIATAN".equals(SCANMODUL) ? K2InputKegiatan.class : K2ListTemuan.class);
                    // Every field stored by the lookup goes along as an extra, together with the
                    // user's NIP, name and jeniskegiatan.
                    z.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    z.putExtra("NIP", mNIP);
                    z.putExtra("NAMA", mNAMA);
                    z.putExtra("IDLOKASI_K2", IDLOKASI_K2);
                    z.putExtra("JENISKEGIATAN", jeniskegiatan);
                    z.putExtra("NAMA_K2", mNAMA_K2);
                    z.putExtra("IDKATEGORI", mIDKATEGORI);
                    z.putExtra("NAMAKATEGORI", mNAMAKATEGORI);
                    z.putExtra("KETERANGAN", mKET);
                    startActivity(z);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    // Stopped after the launch so that later fixes cannot open the screen a second
                    // time.
                    stopLocationUpdates();
                }
            }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnects right away; onConnected runs again once the client is back, but it restarts
        // updates only when they are wanted.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged. No resolution is attempted, so location stays unavailable
        // until the next onStart connects again.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Builds a TLS socket factory whose trust store holds only the certificate read from the
     * load-der.crt asset. Servers whose chain does not lead to that certificate then fail the
     * handshake. Parsing, store or context errors are thrown to the caller rather than handled
     * here.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = null;
        cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));

        try {
            ca = cf.generateCertificate(caInput);
            // Prints the certificate's subject to standard output; the cast assumes the asset
            // holds an X.509 certificate, which the factory type requires.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The asset stream is closed even when parsing throws.
            caInput.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store; setCertificateEntry would throw
        // KeyStoreException on a store that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness makes the
        // context use its default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        return sslSocketFactory;
    }
}
