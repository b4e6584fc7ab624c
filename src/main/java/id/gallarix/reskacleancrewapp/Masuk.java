/*
 * Screen where a worker types an identification number (NIP) and a web service decides what
 * happens next. On a button press it first makes sure location, camera and phone-state permissions
 * are granted. It then installs an HTTPS socket factory built from a bundled CA certificate and
 * posts the NIP, a device id and the app version to the validation URL through the shared Volley
 * queue. The JSON reply chooses the next screen: password check, registration, or an alert for an
 * unknown account or an outdated app. The progress bar shows on press and hides again once the
 * attempt ends, whether it succeeds, fails or is rejected.
 */
package id.gallarix.reskacleancrewapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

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
 * Activity holding the views, the values posted to the server and the endpoint URLs, all wired up
 * in onCreate before any button press can use them.
 */
public class Masuk extends AppCompatActivity {
    ImageView imageViewLogoGallarix;
    ProgressBar progressBar;
    SharedPrefManager sharedPrefManager;
    String[] osRelease;
    /**
     * Posted as the imei parameter of every validation request, and no code in this class gives it
     * another value.
     */
    String IMEI ="0000000000000000000";
    /**
     * Posted as versionName; the server answers versi other than "sama" when it rejects this
     * value. The version label set in onCreate repeats the same text separately, so both need
     * changing together.
     */
    String versionName = "1.7";
    String versionRelease = Build.VERSION.RELEASE;

    TelephonyManager telephonyManager;

    String urlWebservice;
    String urlValidasiNip;
    TextView txtVersi;
    Button btnBerikutnya;
    EditText edNip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masuk);

        osRelease    = getResources().getStringArray(R.array.OSRelease);

        urlWebservice    = getString(R.string.urlwebservice);                //Link RIMS Webservice
        // Validation endpoint built by appending the query string to the base URL read from string
        // resources, so changing the resource moves both URLs together.
        urlValidasiNip   = urlWebservice + "?q=validasinip";

        txtVersi = (TextView) findViewById(R.id.txtVersi);
        btnBerikutnya = (Button) findViewById(R.id.btnberikutnya);
        edNip         = (EditText) findViewById(R.id.edNIP);
        imageViewLogoGallarix = (ImageView) findViewById(R.id.imgViewLogoGallarix);
        progressBar        = (ProgressBar) findViewById(R.id.oProgressBar);

        // Start idle: spinner hidden and button shown, since the spinner is only meant to be
        // visible while a request is pending.
        progressBar.setVisibility(View.GONE);
        btnBerikutnya.setVisibility(View.VISIBLE);

        // When the launching intent carries a NIP extra, the field is prefilled; the inner null
        // check covers an extra that is present but holds null.
        if(getIntent().hasExtra("NIP")){
            Bundle bundle = getIntent().getExtras();
            if(bundle.getString("NIP")!=null){
                edNip.setText(bundle.getString("NIP"));
            }
        }

        txtVersi.setText("ResClean Mobile Apps ver:1.7");//membaca versi Apps Android ini

        btnBerikutnya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                // Normalised before any check; for example " 12 345 " is trimmed to "12 345", then
                // its spaces are removed to give "12345", whose length of 5 just passes the
                // minimum.
                final String nipSent = edNip.getText().toString().trim().replace(" ", "");
/**Cek dan aktifkan Permision**/
                    if (ActivityCompat.checkSelfPermission(Masuk.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Each branch asks for all three permissions together with request code
                        // 101 and only fires for the first one still missing. The request is
                        // asynchronous, so the click ends here without contacting the server and
                        // the user presses the button again once access is granted.
                        ActivityCompat.requestPermissions(Masuk.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 101);
                        progressBar.setVisibility(View.GONE);
                    } else if (ActivityCompat.checkSelfPermission(Masuk.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                          ActivityCompat.requestPermissions(Masuk.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 101);
                          progressBar.setVisibility(View.GONE);
                    } else if (ActivityCompat.checkSelfPermission(Masuk.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Masuk.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 101);
                        progressBar.setVisibility(View.GONE);
                    } else { //PERMISION : "android.permission.ACCESS_FINE_LOCATION, android.permission.CAMERA, android.permission.READ_PHONE_STATE" grand
                        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                // Only a NIP of at least five characters after space removal is sent; shorter
                // input, including an empty field, falls through to the fill-in alert.
                if(nipSent!="" && nipSent.length()>=5) {

                    //handle SLL filed in HTTPS when using POST method
                    try {
                        // Sets the process-wide default for every later HttpsURLConnection, not
                        // just this request, and rebuilds it on each press. Any failure is only
                        // printed, the previous default stays in place and the request below is
                        // still sent. Whether Volley uses this default depends on the network
                        // stack MySingleton sets up.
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

                    // Volley delivers both listeners on the main thread, which is why they can
                    // touch views and show dialogs directly.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, urlValidasiNip,new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //atas berhasil
                            try {
                                // A reply that passes every check looks like
                                // {"versi":"sama","lanjut":"ya","hasilcek":1,"nama":"...","fullmodul":"..."}.
                                // Any missing key or non-JSON body throws JSONException and ends
                                // in the catch below.
                                JSONObject jsonObject = new JSONObject(response);
                                String versi = jsonObject.getString("versi");//sama

                                // Only the exact text "sama" lets the flow continue; any other
                                // value shows the update alert.
                                if (versi.equals("sama")) {
                                    String lanjut     = jsonObject.getString("lanjut");
                                    // Only "ya" reaches the hasilcek switch; anything else is
                                    // treated as an unknown account.
                                    if (lanjut.equals("ya")) {
                                        // A hasilcek outside 1, 2 and 4 matches no case, so the
                                        // only visible result is the progress bar hiding.
                                        int    hasilcek   = jsonObject.getInt("hasilcek");
                                        String nama    = jsonObject.getString("nama");

                                        /*
                                         * 1. lanjut ke cek password
                                         * 2. NIP belum terdaftar, silahkan daftar
                                         * 4. device baru belum terdaftar, silahkan daftar device
                                         * */

                                        switch (hasilcek){
                                            case  1 : //LANJUT SAJA PASSWORD
                                                // Read only in this case, so a reply for the other
                                                // cases need not include fullmodul.
                                                final String fullModul = jsonObject.getString("fullmodul");
                                                // Permissions are checked again because they could
                                                // have been revoked while the request was in flight.
                                                // On devices below API 23 the helper always reports
                                                // them as granted.
                                                boolean IS_ACCESS_FINE_LOCATION_GRANTED = isPermissionGranted(Masuk.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                                boolean IS_CAMERA_GRANTED = isPermissionGranted(Masuk.this, Manifest.permission.CAMERA);
                                                boolean IS_READ_PHONE_STATEL_GRANTED = isPermissionGranted(Masuk.this, Manifest.permission.READ_PHONE_STATE);

                                                if (IS_ACCESS_FINE_LOCATION_GRANTED && IS_CAMERA_GRANTED && IS_READ_PHONE_STATEL_GRANTED) {
                                                    Intent intent = new Intent(Masuk.this, CekPassword.class);
                                                    // Clearing the task together with finish() means
                                                    // Back from the password screen cannot return here.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.putExtra("NIP", nipSent);
                                                    intent.putExtra("NAMA", nama);
                                                    intent.putExtra("MODUL", fullModul);
                                                    intent.putExtra("EXIT", true);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                    finish();
                                                }
                                                else{//jika Permiion belum dibolehkan device tetap Tanya lagi
                                                    ActivityCompat.requestPermissions(Masuk.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 101);
                                                }
                                                break;

                                            case  2 : //silahkan daftar ulang
                                                // The listeners capture nipSent and nama, which is
                                                // why both must stay effectively final. OK hands
                                                // both to the registration screen, and Cancel only
                                                // finishes this activity.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(Masuk.this);
                                                builder.setTitle("CONTOSO CLEANING APPS");
                                                builder.setMessage("Anda belum terdaftar pada Database Contoso, Klik OK untuk daftar, dan klik Batal/Cancel untuk menutup aplikasi.");
                                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent6 = new Intent(Masuk.this, Pendaftaran.class);
                                                        intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intent6.putExtra("NIP", nipSent);
                                                        intent6.putExtra("NAMA", nama);
                                                        intent6.putExtra("EXIT", true);
                                                        startActivity(intent6);
                                                        Masuk.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                        Masuk.this.finish();

                                                    }
                                                });
                                                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // Finishing this activity is what the message calls
                                                        // closing the application.
                                                        Masuk.this.finish();
                                                    }
                                                });
                                                builder.show();
                                                break;//daftar ulang

                                            case  4 : //daftar ulang device lain untuk Mobile Apps
                                                jsonObject.getString("imei");
                                                jsonObject.getString("imeinya");

                                                // Same choice as case 2, shown for a NIP whose
                                                // current device is not registered; OK opens the
                                                // same registration screen with the same extras.
                                                new AlertDialog.Builder(Masuk.this)
                                                        .setTitle("CONTOSO CLEANING APPS")
                                                        .setMessage("Anda terdeteksi menggunakan device baru dan belum terdaftar, Mohon agar anda mendaftarkan terlebih dahulu (maks 2 device). Klik OK untuk proses pendaftaran, dan klik NO untuk menutup aplikasi.")
                                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                                Intent intent6 = new Intent(Masuk.this, Pendaftaran.class);
                                                                intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                intent6.putExtra("NIP", nipSent);
                                                                intent6.putExtra("NAMA", nama);
                                                                intent6.putExtra("EXIT", true);
                                                                startActivity(intent6);
                                                                Masuk.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                                Masuk.this.finish();
                                                            }
                                                        })
                                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                Masuk.this.finish();
                                                            }
                                                        })
                                                        .show();
                                                break;//daftar ulang device Mobile
                                        }
                                    } else {
                                        //NIP tidak dikenali
                                        new AlertDialog.Builder(Masuk.this)
                                                .setTitle("AKUN TIDAK DIKENAL")
                                                .setMessage("Maaf, NIP tidak dikenal.")
                                                .setPositiveButton("OK", null)
                                                .show();
                                    }

                                } else {//jika versi bukan "sama"
                                    new AlertDialog.Builder(Masuk.this)
                                            .setTitle("MOHON APLIKASI DIUPDATE")
                                            .setMessage("Maaf, Aplikasi anda harus diupdate terlebih dahulu melalui PlayStore, Terima Kasih.")
                                            .setPositiveButton("OK", null)
                                            .show();
                                }
                                // Reached after every reply that parses, including case 1 where
                                // the activity is already finishing, so the spinner never stays on
                                // over an alert.
                                progressBar.setVisibility(View.GONE);

                            } catch (JSONException e) {
                                // A parse failure shows both the exception text in a dialog and a
                                // short server-unreachable toast.
                                new AlertDialog.Builder(Masuk.this)
                                        .setTitle("JSON Error")
                                        .setMessage(e.getMessage())
                                        .setPositiveButton("OK", null)
                                        .show();
                                Toasty.error(Masuk.this, "Maaf, Server RIMS tidak bisa dikontak!", Toast.LENGTH_SHORT,true).show();
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Covers transport and HTTP errors such as a timeout or a non-2xx
                            // status, so the spinner is hidden here as well.
                            progressBar.setVisibility(View.GONE);
                            Toasty.error(Masuk.this, "Server RIMS tidak bisa diraih!", Toast.LENGTH_SHORT,true).show();
                        }
                    })
                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Volley calls this when the request is sent and form-encodes the map
                            // as the POST body, so the server receives nip, imei and versionName
                            // fields.
                            Map<String,String> params = new HashMap<>();
                            //menyiapkan POST data...SendParam
                                params.put("nip",nipSent);
                                params.put("imei", IMEI);
                                params.put("versionName", versionName);
                            return params;
                        }
                    };
                    // Queued on the app-wide queue from MySingleton; the click handler returns at
                    // once and the listeners above run later.
                    MySingleton.getInstance(Masuk.this).addToRequestque(stringRequest);

                }
                else{
                    progressBar.setVisibility(View.GONE);
                    // The button callback is empty, so OK only dismisses the alert and leaves the
                    // typed text in place for correction.
                    new AlertDialog.Builder(Masuk.this)
                            .setTitle("CONTOSO APPS")
                            .setMessage("Mohon NIP diisi terlebih dahulu!" )
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
                                }
                            })
                            .show();
                }

            }
            }
      });
        CrashHandler.getInstance().init(this);
    }
    /**
     * Used by the hasilcek 1 path to confirm all three permissions before moving to the password
     * screen.
     */
    public boolean isPermissionGranted(Context context, String namePermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, namePermission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true; // runtime permissions only exist from API 23
        }
    }
    /**
     * Builds an SSL socket factory whose trust managers hold only the CA read from the asset
     * load-der.crt. Connections made with it accept only server chains anchored at that
     * certificate, not the system trust store. Any failure while reading, parsing or initialising
     * is thrown to the caller instead of being handled here.
     */
    public SSLSocketFactory getSocketFactory(final Context context) throws CertificateException,IOException,
            KeyStoreException,NoSuchAlgorithmException,KeyManagementException{
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        //CA certificate from assets
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            // Parses a single X.509 certificate; an asset holding more than one yields only the
            // first.
            ca = cf.generateCertificate(caInput);
            // Prints the certificate subject to standard output, which on Android appears in
            // logcat.
            System.out.println("ca=" + ((X509Certificate)ca).getSubjectDN());
        } finally {
            // Closing in finally releases the asset stream even when parsing throws.
            caInput.close();
        }

        //Create a keyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty keystore; it must be initialised this way before
        // setCertificateEntry, or that call throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        //Creat a tustManager
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Initialising from this keystore makes the single entry stored under the alias "ca" the
        // only trust anchor.
        tmf.init(keyStore);

        //Create a SSLContext with the certificates that our trustManager trusts;
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented, and a null random source lets
        // the provider choose its default.
        sslContext.init(null, tmf.getTrustManagers(), null);

        // The caller installs this factory as the HttpsURLConnection default each time the button
        // is pressed.
        return sslContext.getSocketFactory();
    }


}
