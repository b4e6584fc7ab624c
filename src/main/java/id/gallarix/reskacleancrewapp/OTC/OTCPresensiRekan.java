/*
 * Records check-in or check-out attendance for colleagues the user picks. It loads a colleague
 * list from the web service for the logged-in user's NIP, scans a QR code and asks the server for
 * that code's coordinates. It then waits for GPS readings until one lies within BATAS_MAKSIMUM
 * metres of that point, and posts the attendance. Control runs through callbacks: a button click
 * leads to PersiapanQRCODE, onActivityResult, CekQRCodeDiTempatPPK, startLocationUpdates,
 * onLocationChanged and finally KirimPresensiOTC_REKAN, with fields carrying tipe_cekdinas,
 * colNIPRekan, kode_qrcode, the coordinates and kode_stasiun between steps. Each of the three
 * HTTPS requests first installs a default socket factory built from a certificate bundled in the
 * app's assets.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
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

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptRekanDinas;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.CaptureActivityPortrait;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;
import id.gallarix.reskacleancrewapp.item.itemRekanDinas;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the Google API client's connection callback, its failure listener and the
 * fused location listener. So requestLocationUpdates in startLocationUpdates and
 * removeLocationUpdates in stopLocationUpdates both pass this same object, and a removal cancels
 * exactly the updates this screen asked for.
 */
public class OTCPresensiRekan extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Adapter shown in mRecylerView. Each successful list load replaces it with a new instance
     * over mListRekanDinas, and both attendance buttons read the selected NIPs from it through
     * getKumpulanNIPREKAN.
     */
    private AdaptRekanDinas AdaptCheckbox;
    private RecyclerView mRecylerView;
    /**
     * Rows parsed from the list reply are appended here. The adapter is built over this same list,
     * so it shows whatever the list holds when the adapter is created.
     */
    private ArrayList<itemRekanDinas> mListRekanDinas;
    private AdaptRekanDinas mAdaptorRekanDinas;
    /**
     * Stored login state: whether the user is logged in, plus NIP, name, module and relation read
     * in onCreate.
     */
    SharedPrefManager  SPM;
    /**
     * Limit in metres for the rounded distance between a reading and the QR code's point.
     * onLocationChanged sends the attendance when the distance is at most this, so 50 passes and
     * 51 counts as too far.
     */
    private static final int BATAS_MAKSIMUM = 50;
    private static final int BATAS_MAKSIMUM_TOWER = 10000;
    ProgressBar mProgressBar;
    MyTimerTask myTimerTask;
    private int mCountKlik = 1;
    /**
     * Far-reading counter used by onLocationChanged, starting at 1. It is raised on each far
     * reading and set back to 1 when the too-far dialog appears.
     */
    private int COBAKEMBALI = 1;
    /**
     * Kept as the text "true" or "false" and compared with equals, so any other spelling matches
     * neither value. The QR reply sets it.
     */
    String mLagiDinas = "false";
    /**
     * Start time for MyTimerTask. It must be three colon-separated integers, because each new task
     * splits and parses every part when its fields are initialised, and a bad value throws there.
     */
    String WaktuRIMS = "11:59:59";
    Button btnKembali, btnMulaiDinas, btnSelesaiDinas;
    ImageButton btnRefresh;
    String[] mOSRelease;
    /**
     * Boxed Boolean that onResume and onConnected unbox. onCreate assigns false before the client
     * is built and before either callback can run; left null, it would throw on the first resume.
     */
    private Boolean mRequestingLocationUpdates;
    private static final String TAG = "PRESENSIOTC";
    /**
     * Request code given to startResolutionForResult; onActivityResult recognises the settings
     * dialog's answer by it.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10;
    /**
     * Updates are asked for every 5000 ms, but may arrive as often as every 2500 ms when other
     * apps request location, which shortens the time the far-reading retries take.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2500;
    /**
     * Built once by createLocationRequest and used for both the settings check and the update
     * request, so both use the same interval and priority.
     */
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest location. onConnected fills it from the last known location only while it is still
     * null, and each onLocationChanged call replaces it.
     */
    private Location mCurrentLocation;
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * mNIP, mNAMA, mMODUL and mRelasi come from the stored session. colNIPRekan is the selection
     * read when a button is pressed, kode_qrcode is the scanned text and kode_stasiun comes from
     * the QR reply. KirimPresensiOTC_REKAN sends these values as they stand when its request body
     * is built.
     */
    String mNIP, mNAMA, colNIPRekan, kode_qrcode, mMODUL, mRelasi, jenisCekIn, kode_stasiun;
    /**
     * Null until a QR reply with hasil "ada" fills all four. LatServer and LongServer give the
     * point the distance limit is measured from.
     */
    Double LatServer, LatTower, LongServer, LongTower;
    /**
     * Endpoint URLs, each built in onCreate from the urlwebservice string resource with a
     * different q query value appended.
     */
    String urlWebservice, vStrOTCBacaQRCodePPK, vStrSimpanDinasREKANOTC, vStrDataRekanDinas;
    /**
     * 1 for check-in and 2 for check-out, set by the button pressed. onLocationChanged passes the
     * current value when a reading is accepted. KirimPresensiOTC_REKAN uses it to pick the dialog
     * title and to decide whether the back button hides.
     */
    int tipe_cekdinas;
    /**
     * Coordinates of the latest reading, sent as text in the attendance request.
     */
    double lat,lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty builder gives a VM policy with no checks and no penalties, and setVmPolicy
        // replaces any earlier VM policy for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_otcpresensi_rekan);
        SPM = new SharedPrefManager(this);
        //####Untuk menunjukkan progressnya###//
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar_dinasanrekan);
        // Brought to front so it draws above the list, and hidden until a request or location
        // check begins.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);
        //########################################//
        //###Resource ID###//
        btnKembali                      = (Button) findViewById(R.id.btnBackToMenuAwal);
        btnMulaiDinas                   = (Button) findViewById(R.id.btnmulaidinas);
        btnSelesaiDinas                 = (Button) findViewById(R.id.btnselesaidinas);
        mRecylerView                    = (RecyclerView)findViewById(R.id.ListRekanDinas);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change. The
        // decoration draws a divider between rows.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRecylerView.addItemDecoration(new DividerItemDecoration(mRecylerView.getContext(), DividerItemDecoration.VERTICAL));
        mListRekanDinas                 = new ArrayList<>();
        MySingleton.getInstance(this).getRequestQueque();
        btnRefresh                      = (ImageButton) findViewById(R.id.btnrefreshrekan);
        btnRefresh.bringToFront();
        // The refresh button appears only after a failed list load. It hides again when pressed or
        // when a load succeeds.
        btnRefresh.setVisibility(View.INVISIBLE);
        mOSRelease                      = getResources().getStringArray(R.array.OSRelease);
        SharedPrefManager SPM           = new SharedPrefManager(this);
        urlWebservice                   = getString(R.string.urlwebservice);

        // The three endpoints share one URL and differ only in the q parameter: QR lookup,
        // attendance save and colleague list.
        vStrOTCBacaQRCodePPK            = urlWebservice+"?q=bacaqrcode_ppk";
        vStrSimpanDinasREKANOTC         = urlWebservice+"?q=simpanpresensi_dinasrekan";
        vStrDataRekanDinas              = urlWebservice+"?q=listrekan_dinas";
        /*################ CEK SESSION ##############*/
            if (SPM.getSPSudahLogin()) {
                mNIP            = SPM.getSPNip();
                mNAMA           = SPM.getSPNama();
                mMODUL          = SPM.getSPModul();
                mRelasi         = SPM.getSpRelasi();
            }
            else {
                Intent cinta = new Intent(OTCPresensiRekan.this, Masuk.class);
                // The flags start the login screen in a new task and clear any activities above an
                // existing instance of it.
                cinta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(cinta);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        /*######################################### END CEK SESSION #############################*/
            if (mLagiDinas.equals("false")){
                btnMulaiDinas.setEnabled(true);
                btnSelesaiDinas.setEnabled(true);
            }

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the OTC menu with NIP and NAMA only. NEW_TASK with CLEAR_TASK clears
                // the current task first, so this screen is not kept behind the menu.
                Intent cinta = new Intent(OTCPresensiRekan.this, MenuOTCActivity.class);
                cinta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                cinta.putExtra("NIP",mNIP);
                cinta.putExtra("NAMA",mNAMA);
                startActivity (cinta);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btnMulaiDinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AdaptCheckbox is set only when the colleague list has loaded successfully in
                // refreshDATA; before that no colleague can be selected. The empty string checked
                // next means no colleague is selected.
                colNIPRekan = AdaptCheckbox == null ? "" : AdaptCheckbox.getKumpulanNIPREKAN();
                // The type is stored before scanning and read only when a reading is accepted. A
                // later press of the other button therefore changes which type is sent.
                tipe_cekdinas = 1;
                if (colNIPRekan.equals("")) {
                        new AlertDialog.Builder(OTCPresensiRekan.this)
                                .setTitle("ERROR!")
                                .setMessage("Maaf, Mohon pilih rekan anda terlebih dahulu, kemudian tekan tombol CHECK IN")
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        // Starts the scan; every later step happens in callbacks.
                        PersiapanQRCODE();
                    }
            }
        });

        btnSelesaiDinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as check-in, with type 2. Setting the type before or after reading the
                // selection makes no difference here.
                tipe_cekdinas = 2;
                colNIPRekan = AdaptCheckbox == null ? "" : AdaptCheckbox.getKumpulanNIPREKAN();
                if (colNIPRekan.equals("")) {
                        new AlertDialog.Builder(OTCPresensiRekan.this)
                                .setTitle("ERROR!")
                                .setMessage("Maaf, Pilih terlebih dahulu nip rekan-rekan anda, kemudian tekan tombol CHECK-OUT")
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        PersiapanQRCODE();
                    }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Hiding the button first keeps it from being pressed again while the load runs;
            // refreshDATA shows it again on any failure.
            btnRefresh.setVisibility(View.INVISIBLE);
            refreshDATA();
            }
        });

    /*############ BAGIAN GPS ##################*/
        mRequestingLocationUpdates = false;
        // The client and its location request must exist before onStart calls connect. Updates
        // stay off here because the flag was just set to false, and they start only after an
        // accepted QR code.
        buildGoogleApiClient();
    /*#################### END GPS #####################*/
        refreshDATA();

        CrashHandler.getInstance().init(this);
    }
    ////////////////////////////// QR CODE BAGIAN ///////////////////////////////////////////////////////
    final Activity activity = this;
    /**
     * Shows a toast and launches the ZXing scanner for QR codes only, in portrait through
     * CaptureActivityPortrait. It uses camera index 0, with no beep and no saved barcode image.
     * The scanned text or a cancel comes back through onActivityResult.
     */
    private void PersiapanQRCODE(){
        Toasty.info(OTCPresensiRekan.this,"Persiapan Scan QRCode",Toast.LENGTH_SHORT,true).show();
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCameraId(0);
        integrator.setPrompt("Scan QRCode...");
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    /**
     * Kills the app's own process at once with SIGNAL_KILL. No lifecycle callbacks run, and any
     * queued requests are lost.
     */
    private void KeluarApp(){
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String mIMEI = Build.MODEL;
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner. The
        // REQUEST_CHECK_SETTINGS result of the location settings dialog is handled below, the
        // others go to super.
        if (result != null) {
            // Contents are null when the user leaves the scanner without reading a code.
            if (result.getContents() == null) {
                Toasty.error(OTCPresensiRekan.this,"Scanning dicancel.",Toast.LENGTH_SHORT,true).show();
            } else {
                // Kept in a field because KirimPresensiOTC_REKAN sends it later as kode_qrcode.
                kode_qrcode = result.getContents();
                CekQRCodeDiTempatPPK(kode_qrcode);
            }
        }
        else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Accepting the settings dialog starts the updates as the SUCCESS branch does.
            // Refusing it ends this location check, so a resume does not ask again.
            mRequestingLocationUpdates = resultCode == RESULT_OK;
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Posts the scanned text as kode_lokasi. When the server knows it, this stores the QR point,
     * the tower point and kode_stasiun, then starts location updates. Any other reply shows an
     * error and leaves the buttons enabled, so the user can scan again.
     */
    private void CekQRCodeDiTempatPPK(final String vKodeQRCODE){
        Toasty.info(OTCPresensiRekan.this,"Mohon tunggu, sedang kontak RIMS...",Toast.LENGTH_SHORT,true).show();
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            // If the factory cannot be built, the exception is only printed, and the request goes
            // out with whatever default factory was already set.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        }catch (CertificateException e){e.printStackTrace();}
        catch (IOException e){e.printStackTrace();}
        catch (KeyStoreException e){e.printStackTrace();}
        catch (NoSuchAlgorithmException e){e.printStackTrace();}
        catch (KeyManagementException e){e.printStackTrace();}
        StringRequest cekQRCODEDiTEMPATPPK = new StringRequest(Request.Method.POST, vStrOTCBacaQRCodePPK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // status must exist as an int or getInt throws. The branch itself
                            // depends only on the hasil text, matched exactly, so only "ada" leads
                            // to location updates.
                            final int rcode = jobj.getInt("status");
                            String rkode = jobj.getString("hasil");
                            switch (rkode){
                                case "ada" :
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    mLagiDinas = "true";
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    // All four numbers and kode_stasiun must be present, and the
                                    // numbers must be numeric. A missing one throws JSONException,
                                    // the catch only hides the progress bar, and updates never
                                    // start.
                                    LatServer = jobj.getDouble("slat");
                                    LongServer = jobj.getDouble("slng");
                                    LatTower = jobj.getDouble("btslat");
                                    LongTower = jobj.getDouble("btslng");
                                    kode_stasiun = jobj.getString("kode_stasiun");
                                    Toasty.info(OTCPresensiRekan.this, "Tunggu, membaca koordinat anda...", Toast.LENGTH_SHORT, true).show();
                                    // Location updates start only here, once the QR code is known
                                    // and its coordinates are stored. The flag stays true until the
                                    // check ends, so a resume starts them again.
                                    mRequestingLocationUpdates = true;
                                    startLocationUpdates();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                default :
                                    // Any hasil other than "ada" lands here, including the same
                                    // word in different case.
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("ERROR QRCODE")
                                            .setMessage("Maaf, QRCode yang anda scan tidak dikenal!, Mohon Scan Kembali")
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mLagiDinas = "false";
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and lost connections hide the progress bar and show a toast; other
                // Volley errors are only printed to the log.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toasty.error(OTCPresensiRekan.this,"Error koneksi dengan Server RIMS",Toast.LENGTH_SHORT,true).show();
                }
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The value comes from the captured final parameter, so it stays the scan passed
                // in even if kode_qrcode changes before Volley builds the body.
                params.put("kode_lokasi"    , vKodeQRCODE);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(cekQRCODEDiTEMPATPPK);
    }
    ////////////////////////////////////// END QR CODE BAGIAN ///////////////////////////////////////
    ////////////////////////////// LOKASI GPS ///////////////////////////////////////////////////////
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // High accuracy priority with a 5000 ms interval and a 2500 ms fastest interval. The
        // settings check in startLocationUpdates tests the device against this request.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    /**
     * Returns true when Play services report SUCCESS. Otherwise it shows the platform's error
     * dialog with request code 2 and returns false. The context is cast to Activity, so it must be
     * one.
     */
    public static boolean isPlayServicesAvailable(Context context){
        int servicesavailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (servicesavailable != ConnectionResult.SUCCESS)
        {
            GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, servicesavailable, 2).show();
            return false;
        }
        return true;
    }
    protected void stopLocationUpdates()
    {
        Log.i(TAG, "stopLocationUpdates");
        // Needs a connected client; onPause and onStop check isConnected before calling this.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
    /**
     * Updates are requested only after an asynchronous settings check for mLocationRequest. Its
     * result arrives in the callback below, so updates begin some time after this method returns.
     */
    private void startLocationUpdates() {
        Log.i(TAG, "startLocationUpdates");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // SUCCESS requests updates, RESOLUTION_REQUIRED shows the system dialog with
                // REQUEST_CHECK_SETTINGS (its result goes to onActivityResult), and
                // SETTINGS_CHANGE_UNAVAILABLE does nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Without fine location permission nothing is requested and no message is
                        // shown, so the check waits with no readings.
                        if (ContextCompat.checkSelfPermission(OTCPresensiRekan.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, OTCPresensiRekan.this);
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // If the resolution intent cannot be sent, the exception is swallowed
                            // and no updates start.
                            status.startResolutionForResult(OTCPresensiRekan.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connection is asynchronous, and onConnected runs when it completes. onStop disconnects,
        // so each start and stop cycle connects again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows Play services' error dialog when they are missing; the screen carries on either
        // way.
        isPlayServicesAvailable(this);
        // mRequestingLocationUpdates is true only while a location check runs, from an accepted QR
        // code until the check ends, so onResume and onConnected restart the updates onPause and
        // onStop removed.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed on pause but the flag is kept, so onResume can restart them.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        // Updates are removed before disconnect, because removeLocationUpdates needs the client
        // still connected. A client that has not connected yet has none to remove.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        // Disconnect runs even if the client never connected.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Nothing is released here; the client is already disconnected in onStop.
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "onConnected");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mCurrentLocation == null) {
            // getLastLocation can return null. The stored value takes no part in the distance
            // check, which uses only readings passed to onLocationChanged.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");
        // The bar is shown on every reading. It is hidden again when a reading is accepted or when
        // the fifth far reading ends the check, and stays visible during the first four far
        // readings.
        mProgressBar.setVisibility(View.VISIBLE);
        mCurrentLocation = location;
        if (mCurrentLocation != null ) {
            lat = mCurrentLocation.getLatitude();
            lng = mCurrentLocation.getLongitude();
            Location pusatTitik = new Location("");
            pusatTitik.setLatitude(lat);
            pusatTitik.setLongitude(lng);
            Location titikPPK = new Location("");
            // LatServer and the other three Doubles are unboxed here, so they must be set first.
            // A location check only starts from the "ada" branch of the QR check, after all four
            // are read from the server reply; the other callers only resume it.
            titikPPK.setLatitude(LatServer);
            titikPPK.setLongitude(LongServer);
            Location Tower = new Location("");
            Tower.setLatitude(LatTower);
            Tower.setLongitude(LongTower);
            // distanceTo gives metres as a float, rounded to an int here. For example, 50.4 m
            // becomes 50 and is accepted, while 50.5 m becomes 51 and counts as far.
            int jarak = Math.round(pusatTitik.distanceTo(titikPPK));
            int jarakTOWER = Math.round(pusatTitik.distanceTo(Tower));
            if (jarak > BATAS_MAKSIMUM) {
                // Each fix beyond BATAS_MAKSIMUM counts as one retry. With COBAKEMBALI at 1 to 4 a
                // toast is shown and the count goes up, so the fifth far fix stops updates for good,
                // resets the count to 1 and asks the user. At the 5000 ms interval that is roughly 25 s
                // of far fixes before the dialog.
                if (COBAKEMBALI < 5){
                    Toasty.error(OTCPresensiRekan.this,"Mengkalkulasi Koordinat GPS kembali. "+COBAKEMBALI+" Request.",Toast.LENGTH_SHORT,true).show();
                    COBAKEMBALI+= 1;
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // Stopping updates and clearing the flag keeps onResume and onConnected from
                    // starting this check again.
                    stopLocationUpdates();
                    mRequestingLocationUpdates = false;
                    COBAKEMBALI = 1;
                    new AlertDialog.Builder(OTCPresensiRekan.this)
                            .setTitle("ERROR JARAK")
                            .setMessage("Maaf, Jarak anda dengan QRCode PPK terdeteksi terlalu jauh. Akan mencoba scan ulang kembali?, Klik Cancel untuk keluar aplikasi.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // only closes the dialog
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Ends the process right away through KeluarApp.
                                    stopLocationUpdates();
                                    KeluarApp();
                                }
                            })
                            .show();
                }
            }  else {
                mProgressBar.setVisibility(View.INVISIBLE);
                // The attendance is sent with the rounded distance in metres. Updates are then
                // stopped for good, so later fixes, or a resume, do not send it again.
                KirimPresensiOTC_REKAN(String.valueOf(lat), String.valueOf(lng), String.valueOf(jarak), tipe_cekdinas);
                stopLocationUpdates();
                mRequestingLocationUpdates = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Asks the client to connect again. onConnected then restarts updates if a check is
        // running.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code and attempts no resolution, so location updates stay
        // unavailable until the next onStart connects again.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }
    /////////////////////////////// END LOKASI GPS //////////////////////////////////////////////////

    private void refreshDATA(){
        // Posts the user's nip to the list endpoint and expects a JSON array of colleagues. On
        // success it appends one row per element, sets a new adapter and hides the refresh button.
        // On a parse failure or a Volley error it shows a message and the refresh button.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        }catch (CertificateException e){e.printStackTrace();}
        catch (IOException e){e.printStackTrace();}
        catch (KeyStoreException e){e.printStackTrace();}
        catch (NoSuchAlgorithmException e){e.printStackTrace();}
        catch (KeyManagementException e){e.printStackTrace();}
        StringRequest refreshListRekan = new StringRequest(Request.Method.POST, vStrDataRekanDinas,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not a JSON array, such as an object or plain text,
                            // throws here and goes to the catch. An empty array gives an adapter
                            // with no rows.
                            JSONArray indx = new JSONArray(response);
                            // 1-based row number shown with each colleague, passed as text: the
                            // first element gets "1", the second "2".
                            int percobaan = 1;
                            for (int a = 0; a < indx.length(); a++) {
                                JSONObject item = indx.getJSONObject(a);
                                // Every element needs all eight string keys, and getString throws
                                // on a missing one. Rows appended before that element stay in
                                // mListRekanDinas.
                                final String vNip = item.getString("nip");
                                final String vNama = item.getString("nama");
                                final String vStsHadir = item.getString("sts_hadir");
                                final String vStsPulang = item.getString("sts_pulang");
                                final String vKodeJabatan = item.getString("kd_jab");
                                final String vNamaJabatan = item.getString("jab");
                                final String vAsal = item.getString("asal");
                                final String vTujuan = item.getString("tujuan");
                                // Route text joined with a hyphen, so asal "A" and tujuan "B" give
                                // "A-B".
                                String JalurPP = vAsal+"-"+vTujuan;
                                // The first argument, false, makes each row start unselected.
                                mListRekanDinas.add(new itemRekanDinas(false,String.valueOf(percobaan),vNip,vNama,vStsHadir,vStsPulang,vKodeJabatan,vNamaJabatan,JalurPP));
                                ++percobaan;
                            }
                            // A new adapter is built over the same list on each load. This also
                            // makes AdaptCheckbox non-null, so the buttons can read a selection.
                            AdaptCheckbox = new AdaptRekanDinas(OTCPresensiRekan.this, mListRekanDinas);
                            mRecylerView.setAdapter(AdaptCheckbox);
                            btnRefresh.setVisibility(View.INVISIBLE);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e1) {
                            new AlertDialog.Builder(OTCPresensiRekan.this)
                                    .setTitle("ERROR")
                                    .setMessage("Data Rekan anda tidak ada, mohon klik tombol refresh lagi.")
                                    .setPositiveButton("OK", null)
                                    .show();
                            btnRefresh.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.INVISIBLE);
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, not only timeouts, shows this toast and makes the refresh
                // button available.
                Toasty.error(OTCPresensiRekan.this,"Koneksi Internet buruk, Klik tombol Refresh!",Toast.LENGTH_SHORT,true).show();
                btnRefresh.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // mNIP comes from the session and is read when Volley builds the body.
                params.put("nip",mNIP);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(refreshListRekan);
    }

    /**
     * Posts the attendance with the user's NIP, the selected colleagues, QR code, station code,
     * type, position and distance, then acts on the numeric status in the reply. Status 1 disables
     * both buttons and offers a way back to the menu. Every other outcome re-enables them, so the
     * user can try again.
     */
    private void KirimPresensiOTC_REKAN(final String vLat, final String vlng, final String vJarak, final int vTipePresensi){
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        }catch (CertificateException e){e.printStackTrace();}
        catch (IOException e){e.printStackTrace();}
        catch (KeyStoreException e){e.printStackTrace();}
        catch (NoSuchAlgorithmException e){e.printStackTrace();}
        catch (KeyManagementException e){e.printStackTrace();}
        StringRequest kirimPresensiOTCREKAN = new StringRequest(Request.Method.POST, vStrSimpanDinasREKANOTC,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            Log.d("OTCPresensi", response);
                            // Both status and pesan must be present. A missing pesan throws
                            // JSONException even when status is 1, and the catch then shows the
                            // json_error string.
                            int rcode = jobj.getInt("status");
                            String pesannya = jobj.getString("pesan");
                            switch (rcode) {
                                case 1 :
                                    btnMulaiDinas.setEnabled(false);
                                    btnSelesaiDinas.setEnabled(false);
                                    // For a check-in (type 1) the back button is hidden, so the
                                    // dialog's button is the only way to the menu; a check-out
                                    // keeps the back button.
                                    if (vTipePresensi == 1){
                                        btnKembali.setVisibility(View.INVISIBLE);
                                        new AlertDialog.Builder(OTCPresensiRekan.this)
                                                .setTitle("CHECK IN REKAN")
                                                .setMessage(pesannya)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Unlike the back button, this passes MODUL too.
                                                        // NEW_TASK with CLEAR_TASK replaces the current task
                                                        // with the menu.
                                                        Intent cinta = new Intent(OTCPresensiRekan.this, MenuOTCActivity.class);
                                                        cinta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        cinta.putExtra("NIP",mNIP);
                                                        cinta.putExtra("NAMA",mNAMA);
                                                        cinta.putExtra("MODUL",mMODUL);
                                                        startActivity (cinta);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new AlertDialog.Builder(OTCPresensiRekan.this)
                                                .setTitle("CHECK OUT REKAN")
                                                .setMessage(pesannya)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent cinta = new Intent(OTCPresensiRekan.this, MenuOTCActivity.class);
                                                        cinta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        cinta.putExtra("NIP",mNIP);
                                                        cinta.putExtra("NAMA",mNAMA);
                                                        cinta.putExtra("MODUL",mMODUL);
                                                        startActivity (cinta);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    }
                                                })
                                                .show();
                                    }
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                // Codes 2 to 5 and 99 show the server's pesan under their own
                                // title and re-enable both buttons; only 99 also logs pesan.
                                case 2 :
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("ERROR JARAK QRCODE")
                                            .setMessage(pesannya)
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                case 3 :
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("BELUM DINAS CEKOUT")
                                            .setMessage(pesannya)
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                case 4 :
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("PRESENSI DINAS LENGKAP")
                                            .setMessage(pesannya)
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                case 5 :
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("BELUM PRESENSI CEKIN")
                                            .setMessage(pesannya)
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                case 99 :
                                    Log.d("Error SQL", "SQL-nya: "+pesannya);
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("ERROR")
                                            .setMessage(pesannya)
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                                // Any other status shows a fixed server error text instead of
                                // pesan.
                                default:
                                    btnMulaiDinas.setEnabled(true);
                                    btnSelesaiDinas.setEnabled(true);
                                    new AlertDialog.Builder(OTCPresensiRekan.this)
                                            .setTitle("ERROR SERVER")
                                            .setMessage("Data Gagal disimpan dalam database!, Server Error")
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            Toasty.error(OTCPresensiRekan.this,getString(R.string.json_error),Toast.LENGTH_SHORT,true).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.INVISIBLE);
                // Here the progress bar is hidden for every error. Timeouts and lost connections
                // get a retry message, and anything else gets the save-failed message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toasty.error(OTCPresensiRekan.this,"Internet error!, mohon ulangi kembali.",Toast.LENGTH_SHORT,true).show();
                } else {
                        Toasty.error(OTCPresensiRekan.this,"Data Gagal disimpan dalam database!, Server Error",Toast.LENGTH_SHORT,true).show();
                }
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so colNIPRekan, kode_qrcode,
                // kode_stasiun and mNIP are read at that moment. The three method arguments were
                // fixed when this method was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("nip"              , mNIP);
                params.put("col_niprekan"     , colNIPRekan);
                params.put("kode_qrcode"      , kode_qrcode);
                params.put("kode_stasiun"     , kode_stasiun);
                params.put("tipecekindinasan" , String.valueOf(vTipePresensi));
                params.put("lat"              , String.valueOf(vLat));
                params.put("lng"              , String.valueOf(vlng));
                params.put("jarak"            , String.valueOf(vJarak));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(kirimPresensiOTCREKAN);
    }

    /**
     * Counts ticks from the WaktuRIMS time. Its fields are built when the task is created, and
     * each run adds one to counterDetik and formats the start time plus that many seconds.
     */
    class MyTimerTask extends TimerTask {
        /**
         * Split into hour, minute and second; for "11:59:59" this gives 11, 59 and 59.
         */
        String pisah[] = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]), counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        /**
         * "hh" is the 12-hour clock, matching the Calendar.HOUR field set in run.
         */
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            counterDetik += 1;
            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);
            String waktunyaSEKARANG = tglSimpel.format(kalender.getTime());
        }
    }
/////////////////////////////// SERTIFIKAT HTTPS SUPPORT /////////////////////////////////////////////
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Builds a TLS socket factory whose trust manager accepts only chains that end at the
        // X.509 certificate read from the load-der.crt asset. It reads the asset and builds a new
        // key store and context on every call, and throws any failure to the caller.
        CertificateFactory cF = CertificateFactory.getInstance("X.509");

        // A missing asset throws IOException here, before the try, so the finally block only runs
        // once the stream is open.
        InputStream inputShh = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate cert_mycert = null;

        try {
            // The finally block closes the stream whether parsing succeeds or throws
            // CertificateException.
            cert_mycert = cF.generateCertificate(inputShh);
            // Prints the certificate's subject to standard output. The cast holds because the
            // X.509 factory only produces X.509 certificates.
            System.out.println("ca=" + ((X509Certificate) cert_mycert).getSubjectDN());
        } finally {
            inputShh.close();
        }

        String keyStoreType = KeyStore.getDefaultType();

        KeyStore keyStore = KeyStore.getInstance(keyStoreType);

        // Loading with a null stream creates an empty store, which must happen before any entry
        // can be set.
        keyStore.load(null, null);

        // The store holds this one certificate under alias "ca", so it is the only trust anchor.
        keyStore.setCertificateEntry("ca", cert_mycert);

        //Creating a trustmanager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust manager checks server chains against the store built above rather than the
        // system's certificates.
        trustManagerFactory.init(keyStore);

        //create SSL Context with our trusted CAs
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered. The null random source
        // lets the provider choose its default.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        //Return the socketFactory to use in HttpsURLConnection
        SSLSocketFactory sf = sslContext.getSocketFactory();
        // Callers pass this to HttpsURLConnection.setDefaultSSLSocketFactory, which applies to
        // HttpsURLConnection instances created afterwards across the process.
        return sf;
    }
}
