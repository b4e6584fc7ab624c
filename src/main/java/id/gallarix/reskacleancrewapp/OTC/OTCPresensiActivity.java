/*
 * Submits a location-checked record of type 1 or 2 by chaining a QR scan, a server lookup, a GPS
 * distance check and a second POST, all inside one activity. A button sets tipe_cekdinas to 1 or 2
 * and opens the ZXing scanner, and the result reaches onActivityResult, which posts the scanned
 * text to the bacaqrcode_ppk endpoint. A reply with hasil "ada" stores reference coordinates and a
 * station code in fields and starts fused location updates, and onLocationChanged measures each
 * fix against those coordinates. A fix within 50 metres is posted to the simpanpresensi_dinas
 * endpoint with the stored code, station and type, and the reply's status picks a dialog and the
 * next screen. The GoogleApiClient connects in onStart and disconnects in onStop, and
 * mRequestingLocationUpdates tells onResume and onConnected whether a check is still running.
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
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Play Services connection callback and fused location listener, so the client
 * built in onCreate reports connect, suspend, failure and each fix back to methods of this class.
 */
public class OTCPresensiActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private int COBAKEMBALI    = 1;
    /**
     * Request code for the location settings dialog. onActivityResult tries the scanner result
     * first, so this value must differ from the code IntentIntegrator uses, or a settings result
     * would be read as a scan.
     */
    private static final int REQUEST_CHECK_SETTINGS = 10;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;
    ProgressBar mProgressBar;
    private static final String TAG = "PRESENSIOTC";
    /**
     * Boxed Boolean, so onCreate sets it to false before the client is built, because onResume and
     * onConnected unbox it and would throw on null. True means a location check is running and
     * should be restarted after a pause or reconnect.
     */
    private Boolean mRequestingLocationUpdates;

    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Half the normal interval: with 5000 ms requested, the fused provider may deliver fixes as
     * often as every 2500 ms when other apps get them faster.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    EditText mtxtNIP, mtxtNama;
    /**
     * kode_qrcode comes from the scan and kode_stasiun from the lookup reply. Both are read later
     * by the submit request's getParams, so a new scan changes what the next submit sends.
     */
    String mNIP, mNAMA, mMODUL, kode_qrcode, kode_stasiun, jenisCekIn;

    Button btnKembali, btnMulaiDinas, btnSelesaiDinas;
    SharedPrefManager SPM;
    /**
     * Both endpoints are the same base URL with different q query values, built once in onCreate.
     */
    String urlWebservice, vStrOTCBacaQRCodePPK, vStrSimpanDinasOTC;

    /**
     * Set to 1 by the start button and 2 by the finish button before scanning. It outlives the
     * scan, lookup and location steps, then is posted as tipecekindinasan and selects the success
     * dialog branch.
     */
    int tipe_cekdinas;
    String mLagiDinas = "false";
    private int mCountKlik = 1;
    String[] mOSRelease;

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * The same object as this, kept in a field so the click path can hand it to IntentIntegrator.
     */
    final Activity activity = this;

//    Batas zona
    private static final int BATAS_MAKSIMUM = 50;
    private static final int BATAS_MAKSIMUM_TOWER = 10000; //10KM

    String WaktuRIMS = "11:59:59";

    MyTimerTask myTimerTask;


    /**
     * Sets up the layout, preferences and endpoints before the buttons are wired. The location
     * client is only built here, and onStart connects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installs a VM policy from a builder with nothing enabled, which replaces any VM policy
        // set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcpresensi);

        SPM = new SharedPrefManager(this);

        mProgressBar = findViewById(R.id.ProgressBar_otcpresensi);
        // Brought to the front so it draws over the form, and hidden until a request or a fix
        // shows it.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);

        mtxtNIP = findViewById(R.id.edNIP);
        mtxtNama = findViewById(R.id.edNAMA);
        btnKembali = findViewById(R.id.btnBackToMenuAwal);
        btnMulaiDinas = findViewById(R.id.btnmulaidinas);
        btnSelesaiDinas = findViewById(R.id.btnselesaidinas);

        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        new SharedPrefManager(this);
        urlWebservice = getString(R.string.urlwebservice);
        vStrOTCBacaQRCodePPK = urlWebservice + "?q=bacaqrcode_ppk";
        vStrSimpanDinasOTC = urlWebservice + "?q=simpanpresensi_dinas";

        // A logged-in user's id and name come from SharedPrefManager and are shown read-only. mNIP
        // is later posted as nip and passed on to the next screens.
        if (SPM.getSPSudahLogin()) {
            mNIP = SPM.getSPNip();
            mNAMA = SPM.getSPNama();
            mMODUL = SPM.getSPModul();

            mtxtNIP.setText(mNIP);
            mtxtNama.setText(mNAMA);

            mtxtNIP.setEnabled(false);
            mtxtNama.setEnabled(false);
        } else {
            // finish() does not return from onCreate, so the listeners and location client below
            // are still set up for this finishing instance.
            startActivity(new Intent(this, Masuk.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }

        // mLagiDinas still holds its initial "false" here, so both buttons start enabled.
        if (mLagiDinas.equals("false")) {
            btnMulaiDinas.setEnabled(true);
            btnSelesaiDinas.setEnabled(true);
        }

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the menu as the root of a new, cleared task, carrying the id and name
                // as extras.
                Intent otc = new Intent(OTCPresensiActivity.this, MenuOTCActivity.class);
                otc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                otc.putExtra("NIP", mNIP);
                otc.putExtra("NAMA", mNAMA);
                startActivity(otc);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        btnMulaiDinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type must be set before the scan, because every later step reads this field
                // rather than a value passed along with the scan.
                tipe_cekdinas = 1;
                PersiapanQRCODE();
            }
        });

        btnSelesaiDinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipe_cekdinas = 2;
                PersiapanQRCODE();
            }
        });

        // Set before buildGoogleApiClient so onConnected, which follows the connect in onStart,
        // sees no check running until a lookup answers "ada".
        mRequestingLocationUpdates = false;
        buildGoogleApiClient();
        CrashHandler.getInstance().init(this);

    }


    /**
     * Configures the scanner for QR codes only, camera id 0, locked orientation, no beep and no
     * saved image, using the portrait capture activity. initiateScan starts it for a result that
     * comes back to onActivityResult.
     */
    private void PersiapanQRCODE() {
        Toasty.info(this, "Persiapan Scan QRCode", Toast.LENGTH_SHORT, true).show();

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
     * Sends SIGKILL to this process, with System.exit(1) after it. The only caller is the negative
     * button of the too-far dialog in onLocationChanged.
     */
    private void KeluarApp() {
        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL);
        System.exit(1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String version = Build.MODEL;
        // parseActivityResult returns null for request codes that IntentIntegrator did not start.
        // REQUEST_CHECK_SETTINGS is handled below, the others go to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents mean the scanner closed without a code, so only a toast is shown and
            // the fields and buttons stay as they were.
            if (result.getContents() == null) {
                Toasty.error(this, "Scanning dicancel.", Toast.LENGTH_SHORT, true).show();
            } else {
                // Stored in the field because the submit's getParams reads kode_qrcode much later,
                // after the location step.
                kode_qrcode = result.getContents();
                CekQRCodeDiTempatPPK(kode_qrcode);
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Accepting the settings dialog starts the updates as the SUCCESS branch does.
            // Refusing it ends this location check, so a resume does not ask again.
            mRequestingLocationUpdates = resultCode == RESULT_OK;
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Posts the scanned text as kode_lokasi and reads hasil from the JSON reply. Only "ada" starts
     * the location step, and any other value shows an unknown-code dialog, after which the user
     * scans again from one of the buttons.
     */
    private void CekQRCodeDiTempatPPK(final String vKodeQRCODE) {
        Toasty.info(this, "Mohon tunggu, sedang kontak RIMS...", Toast.LENGTH_SHORT, true).show();
        mProgressBar.setVisibility(View.VISIBLE);


        try {
            // Each of the five checked exceptions from building the factory is only printed, and
            // the request below is queued either way.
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

        StringRequest request = new StringRequest(Request.Method.POST, vStrOTCBacaQRCodePPK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // getInt and getString throw JSONException when status or hasil is missing,
                    // which skips straight to the catch.
                    JSONObject root = new JSONObject(response);
                    int status = root.getInt("status");
                    String hasil = root.getString("hasil");

                    // A String switch compares with equals, so only an exact, case-sensitive "ada"
                    // takes the first branch.
                    switch (hasil) {
                        case "ada":
                            {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mLagiDinas = "true";

                                btnMulaiDinas.setEnabled(true);
                                btnSelesaiDinas.setEnabled(true);

                                // getDouble throws if a key is absent or not numeric, which jumps
                                // to the catch before startLocationUpdates, so no location check
                                // begins on a partial reply.
                                LatServer = root.getDouble("slat");
                                LongServer = root.getDouble("slng");

                                LatTower = root.getDouble("btslat");
                                LongTower = root.getDouble("btslng");

                                kode_stasiun = root.getString("kode_stasiun");

                                Toasty.info(OTCPresensiActivity.this, "Tunggu, membaca koordinat anda...", Toast.LENGTH_SHORT, true).show();
                                // Kept true until the check ends, so a resume starts the updates again.
                                mRequestingLocationUpdates = true;
                                startLocationUpdates();
                                // Hidden here, and shown again by onLocationChanged as each fix
                                // arrives.
                                mProgressBar.setVisibility(View.INVISIBLE);
                                break;
                            }
                        default:
                            {
                                // Any other hasil leaves the coordinates and station from an
                                // earlier reply untouched and starts no location updates.
                                new AlertDialog.Builder(OTCPresensiActivity.this)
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
                    }

                } catch (JSONException e) {
                    // A malformed reply only hides the progress bar: no message is shown and no
                    // location check starts.
                    e.printStackTrace();
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeouts and missing connections hide the progress bar and show a toast.
                // Other errors are printed and leave the bar as it is.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toasty.error(OTCPresensiActivity.this, "Error koneksi dengan Server RIMS", Toast.LENGTH_SHORT, true).show();

                }
                error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The form body carries just the scanned text under kode_lokasi.
                params.put("kode_lokasi", vKodeQRCODE);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(request);
    }


    /**
     * Registers this activity for connection callbacks and the location API, then prepares
     * mLocationRequest so it exists before startLocationUpdates can run.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        createLocationRequest();
    }

    /**
     * Requests high-accuracy updates every 5000 ms, or every 2500 ms at the fastest.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Method that checks if the device has Google Play Services enabled
     *
     * @param context
     * @return true if Google Play Services are enabled
     */
    public static boolean isPlayServicesAvailable(Context context) {
        // The context is cast to Activity to show Google's error dialog, so a non-activity context
        // throws ClassCastException when services are missing. The dialog's request code 2 is
        // neither the scanner's code nor REQUEST_CHECK_SETTINGS, so its result goes to
        // super.onActivityResult.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            googleAPI.getErrorDialog((Activity) context, result, 2).show();
            return false;
        }
        return true;
    }


    /**
     * Only removes this listener and leaves mRequestingLocationUpdates alone. onPause and onStop
     * therefore keep a running check alive for onResume or onConnected, while onLocationChanged
     * clears the flag itself when the check ends.
     */
    protected void stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates");
        LocationServices.FusedLocationApi.removeLocationUpdates
                (mGoogleApiClient, this);
    }

    /**
     * Asks Play Services whether the device settings allow mLocationRequest before subscribing.
     * The answer arrives in a callback, so updates begin after this method returns, if they begin
     * at all.
     */
    private void startLocationUpdates() {
        Log.i(TAG, "startLocationUpdates");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Without fine location permission it returns quietly, and nothing here
                        // asks for the permission. The flag stays true, so the next resume or
                        // connect tries again.
                        if (ContextCompat.checkSelfPermission(
                                OTCPresensiActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, mLocationRequest, OTCPresensiActivity.this
                        );
                        break;
                    // Shows the system dialog to change settings, and its result comes back with
                    // REQUEST_CHECK_SETTINGS to onActivityResult. If sending the intent fails,
                    // nothing else happens. Other status codes are not handled either.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(
                                    OTCPresensiActivity.this, REQUEST_CHECK_SETTINGS
                            );
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                }
            }
        });
    }





    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous: onConnected runs once it succeeds, and onConnectionFailed
        // runs otherwise.
        mGoogleApiClient.connect();
    }


    @Override
    public void onResume() {
        // The Play Services check below only shows a dialog on failure; its result is ignored and
        // resume carries on.
        super.onResume();
        //Ensure that device has Google Play Services available
        isPlayServicesAvailable(this);

        // When the client is not connected yet, onConnected restarts the updates instead, so both
        // paths are needed.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //To avoid battery drain while not using the location services, we stop location updates
        //while the Activity is not active
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        // make sure we stop the google Api Client. removeLocationUpdates throws on a client that
        // has not connected yet, so it runs only on a connected one.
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

    /**
     * Runs after each successful connect from onStart or onConnectionSuspended. The last known fix
     * is cached only when none is stored, and no distance check runs on it, because checks run
     * only in onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "onConnected");

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
            ) {

            //Location permission not granted yet
            return;
        }
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        }
        // Resumes a check started by an "ada" reply that was cut off when onStop disconnected the
        // client.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Measures each fix against the lookup's slat/slng point. A pass submits once and ends the
     * check, and a failure either counts up or, on the fifth, ends the check with a dialog.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");
        mProgressBar.setVisibility(View.VISIBLE);

        mCurrentLocation = location;
        int distanceTower, distanceServer;
        if (mCurrentLocation != null) {

            // Kept in fields, and also passed to KirimPresensiOTC as text when the fix passes.
            lat = mCurrentLocation.getLatitude();
            lng = mCurrentLocation.getLongitude();

            Location location1 = new Location("");
            location1.setLatitude(lat);
            location1.setLongitude(lng);

            Location location2 = new Location("");
            // LatServer and LongServer are boxed Doubles, and unboxing a null one here throws
            // NullPointerException. They are set only in the "ada" branch, which is also where
            // a location check starts (the other callers only resume it), so this order has to
            // hold.
            location2.setLatitude(LatServer);
            location2.setLongitude(LongServer);

            Location location3 = new Location("");
            location3.setLatitude(LatTower);
            location3.setLongitude(LongTower);

            // distanceTo gives metres as a float, rounded to int. For example, a fix 37.6 m from
            // the server point gives distanceServer 38, which is under the limit, so it is
            // submitted with jarak "38".
            distanceServer = Math.round(location1.distanceTo(location2));
            distanceTower = Math.round(location1.distanceTo(location3));

            if(distanceServer > BATAS_MAKSIMUM){



                // COBAKEMBALI starts at 1, so fixes 1 to 4 that are too far each show a toast and
                // count up. The fifth one stops updates for good, resets the counter to 1 and shows
                // the dialog. A passing fix does not reset the counter, so the next scan carries over
                // whatever count is left.
                if(COBAKEMBALI < 5){
                    Toasty.error(this, "Mengkalkulasi Koordinat GPS kembali. " + COBAKEMBALI + " Request.", Toast.LENGTH_SHORT, true).show();
                    COBAKEMBALI++;
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    stopLocationUpdates();
                    mRequestingLocationUpdates = false;
                    COBAKEMBALI = 1;


                    new AlertDialog.Builder(this)
                            .setTitle("ERROR JARAK")
                            .setMessage("Maaf, Jarak anda dengan QRCode PPK terdeteksi terlalu jauh. Akan mencoba scan ulang kembali?, Klik Cancel untuk keluar aplikasi.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Only closes the dialog. The buttons stay enabled from the "ada"
                                // reply, so a new scan starts from one of them.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })

                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // STOP REQUEST COORDINATES
                                    stopLocationUpdates();
                                    KeluarApp();
                                }
                            })
                            .show();
                }
            } else {
                // Updates stop for good right after the submit is queued, so later fixes from the
                // same session, or a resume, cannot queue a second submission.
                mProgressBar.setVisibility(View.INVISIBLE);
                // Passes the field tipe_cekdinas chosen at the button press, and turns the lat and
                // lng doubles into decimal strings.
                KirimPresensiOTC(String.valueOf(lat), String.valueOf(lng), String.valueOf(distanceServer), tipe_cekdinas);
                stopLocationUpdates();
                mRequestingLocationUpdates = false;
            }

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once, and onConnected then restarts updates if a check was running.
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code. Nothing resolves the failure, so no location updates start
        // until the next onStart connects again.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

    }


    /**
     * Coordinates of the latest fix handled in onLocationChanged.
     */
    double lat, lng ;

    /**
     * Filled from slat, slng, btslat and btslng of an "ada" reply, and kept until the next one.
     */
    Double LatTower, LongTower, LatServer, LongServer;



    /**
     * Posts the checked fix with the stored user, code, station and type, then acts on the reply's
     * status. Its parameters lat, lng and tipe_cekdinas shadow the fields of the same names, so
     * getParams sends the values captured at call time.
     */
    private void KirimPresensiOTC(final String lat, final String lng, final String jarak, final int tipe_cekdinas) {
        mProgressBar.setVisibility(View.VISIBLE);


        try {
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

        StringRequest request = new StringRequest(Request.Method.POST, vStrSimpanDinasOTC, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responConvel = new JSONObject(response);
                    Log.d("OTCPresensi", response);

                    // status and pesan are required. A missing one throws into the catch, which
                    // re-enables the buttons and shows a JSON error toast.
                    int status = responConvel.getInt("status");
                    final String pesan = responConvel.getString("pesan");

                    Log.d(TAG, "QUERY: " + pesan);

                    // Status 1 means success and disables both buttons. Statuses 2, 3, 4, 5 and 99
                    // show pesan under their own titles and re-enable the buttons, and any other
                    // status shows a fixed server error message.
                    switch (status) {

                        case 1 : {
                            btnMulaiDinas.setEnabled(false);
                            btnSelesaiDinas.setEnabled(false);

                            // Type 1 reads ten more fields and hides the back button. It stores
                            // five values in preferences only when the dialog's positive button is
                            // pressed.
                            if(tipe_cekdinas == 1){
                                // Each getString throws if its key is absent. In that case no
                                // dialog is shown, and the catch below turns the buttons back on.
                                final String nama, no_ka, nama_ka, customer, tanggalka, asal, tujuan, relasi, kd_jab, tglmasuk, jammasuk;

                                nama = responConvel.getString("nama");
                                no_ka = responConvel.getString("no_ka");
                                nama_ka = responConvel.getString("nama_ka");
                                customer = responConvel.getString("customer");
                                tanggalka = responConvel.getString("tanggalka");
                                asal = responConvel.getString("asal");
                                tujuan = responConvel.getString("tujuan");
                                // Joined with a hyphen: asal "X" and tujuan "Y" give relasi "X-Y",
                                // which is saved as spRelasi.
                                relasi = asal + "-" + tujuan;
                                kd_jab = responConvel.getString("kd_jab");
                                tglmasuk = responConvel.getString("tglmasuk");
                                jammasuk = responConvel.getString("jammasuk");

                                // Nothing in this class shows the back button again after this.
                                btnKembali.setVisibility(View.INVISIBLE);

                                new AlertDialog.Builder(OTCPresensiActivity.this)
                                        .setTitle("CEK IN KEBERANGKATAN")
                                        .setMessage(pesan)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                SPM.saveSPString("spNoka", no_ka);
                                                SPM.saveSPString("spNamaka", nama_ka);
                                                SPM.saveSPString("spTglka", tanggalka);
                                                SPM.saveSPString("spTingkat", kd_jab);
                                                SPM.saveSPString("spRelasi", relasi);

                                                // kd_jab "8" opens OTCPraListTiket with the name
                                                // from the reply, and any other value returns to the
                                                // menu with the stored name. Both start a new,
                                                // cleared task, so this activity is not returned to.
                                                if(kd_jab.equals("8")){
                                                    Intent listPerjalan = new Intent(OTCPresensiActivity.this, OTCPraListTiket.class);
                                                    listPerjalan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    listPerjalan.putExtra("NIP", mNIP);
                                                    listPerjalan.putExtra("NAMA", nama);
                                                    startActivity(listPerjalan);
                                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                } else {
                                                    Intent otc = new Intent(OTCPresensiActivity.this, MenuOTCActivity.class);
                                                    otc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    otc.putExtra("NIP", mNIP);
                                                    otc.putExtra("NAMA", mNAMA);
                                                    startActivity(otc);
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                }
                                            }
                                        })
                                        .show();

                            } else {
                                // Any type other than 1 takes this branch. Its positive button
                                // blanks the five keys that type 1 saved and returns to the menu
                                // with only the id extra.
                                new AlertDialog.Builder(OTCPresensiActivity.this)
                                        .setTitle("TERIMA KASIH")
                                        .setMessage(pesan)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                SPM.saveSPString("spNoka", "");
                                                SPM.saveSPString("spNamaka", "");
                                                SPM.saveSPString("spTglka", "");
                                                SPM.saveSPString("spTingkat", "");
                                                SPM.saveSPString("spRelasi", "");

                                                Intent otc = new Intent(OTCPresensiActivity.this, MenuOTCActivity.class);
                                                otc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                otc.putExtra("NIP", mNIP);
                                                startActivity(otc);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            }
                                        })
                                        .show();
                            }

                            // Hidden right after the dialog is shown, before the user answers it.
                            mProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        }

                        case 2 : {
                            // The location check already ended when this submit was queued, so a
                            // retry needs a new scan from one of the re-enabled buttons.
                            btnMulaiDinas.setEnabled(true);
                            btnSelesaiDinas.setEnabled(true);

                            new AlertDialog.Builder(OTCPresensiActivity.this)
                                    .setTitle("ERROR JARAK QRCODE")
                                    .setMessage(pesan)
                                    .setPositiveButton("OK", null)
                                    .show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        }

                        case 3: {
                            btnMulaiDinas.setEnabled(true);
                            btnSelesaiDinas.setEnabled(true);

                            new AlertDialog.Builder(OTCPresensiActivity.this)
                                    .setTitle("BELUM DINAS CEKOUT")
                                    .setMessage(pesan)
                                    .setPositiveButton("OK", null)
                                    .show();

                            mProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        }

                        case 4: {
                            btnMulaiDinas.setEnabled(true);
                            btnSelesaiDinas.setEnabled(true);

                            new AlertDialog.Builder(OTCPresensiActivity.this)
                                    .setTitle("PRESENSI DINAS LENGKAP")
                                    .setMessage(pesan)
                                    .setPositiveButton("OK", null)
                                    .show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        }

                        case 5: {
                            btnMulaiDinas.setEnabled(true);
                            btnSelesaiDinas.setEnabled(true);

                            new AlertDialog.Builder(OTCPresensiActivity.this)
                                    .setTitle("BELUM PRESENSI CEKIN")
                                    .setMessage(pesan)
                                    .setPositiveButton("OK", null)
                                    .show();

                            mProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        }

                        case 99: {
                            btnMulaiDinas.setEnabled(true);
                            btnSelesaiDinas.setEnabled(true);

                            Log.d("Error SQL", "SQL-nya: " + pesan);
                            new AlertDialog.Builder(OTCPresensiActivity.this)
                                    .setTitle("ERROR")
                                    .setMessage(pesan)
                                    .setPositiveButton("OK", null)
                                    .show();

                            mProgressBar.setVisibility(View.INVISIBLE);
                            break;
                        }


                        default: {
                            btnMulaiDinas.setEnabled(true);
                            btnSelesaiDinas.setEnabled(true);

                            new AlertDialog.Builder(OTCPresensiActivity.this)
                                    .setTitle("ERROR SERVER")
                                    .setMessage("Data Gagal disimpan dalam database!, Server Error")
                                    .setPositiveButton("OK", null)
                                    .show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    // Reached on a malformed reply or any missing key, including the type 1
                    // fields, which may come after the buttons were already disabled.
                    e.printStackTrace();
                    btnMulaiDinas.setEnabled(true);
                    btnSelesaiDinas.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Toasty.error(OTCPresensiActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The buttons keep the enabled state the "ada" reply gave them, so the user can
                // scan again. The ended location check is not restarted here.
                mProgressBar.setVisibility(View.INVISIBLE);
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toasty.error(OTCPresensiActivity.this, "Internet error!, mohon ulangi kembali.", Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(OTCPresensiActivity.this, "Data Gagal disimpan dalam database!, Server Error", Toast.LENGTH_SHORT, true).show();
                }

                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // kode_qrcode and kode_stasiun are read from the fields when Volley builds the
                // body, and jarak is the rounded distance in metres.
                Map<String, String> params = new HashMap<>();
                params.put("nip", mNIP);
                params.put("kode_qrcode", kode_qrcode);
                params.put("kode_stasiun", kode_stasiun);
                params.put("tipecekindinasan", String.valueOf(tipe_cekdinas));
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
                params.put("jarak", String.valueOf(jarak));
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(request);
    }


    /**
     * Builds a socket factory whose trust managers know only the certificate in the asset
     * load-der.crt, so server chains are checked against that one certificate instead of the
     * system store. It runs on every lookup and submit, and reads the asset again each time.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        //Creating certificate
        CertificateFactory cr = CertificateFactory.getInstance("X.509");
        Certificate caCertificate;

        //Reading certificate
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));

        // The finally block closes the asset stream even when parsing the certificate throws.
        try {
            caCertificate = cr.generateCertificate(caInput);
            // Prints the certificate's subject to standard output on every call.
            System.out.println("ca=" + ((X509Certificate) caCertificate).getSubjectDN());
        } finally {
            caInput.close();
        }

        //Creating a key store containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with nulls creates an empty store. setCertificateEntry throws KeyStoreException
        // on a store that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", caCertificate);

        //Creating a trust manager that trust the CAs in our key store
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        //Creating SSLSocketFactory.
        SSLContext context1 = SSLContext.getInstance("TLS");
        // Passes no key managers and the default random source, so only server certificates are
        // checked and no client certificate is offered.
        context1.init(null, tmf.getTrustManagers(), null);
        return context1.getSocketFactory();
    }




    class MyTimerTask extends TimerTask {
        String[] pisah = WaktuRIMS.split(":");

        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);

        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();

        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");


        @Override
        public void run() {

            counterDetik++;

            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);

            String lagiJamBunti = tglSimpel.format(kalender.getTime());


        }
    }


}
