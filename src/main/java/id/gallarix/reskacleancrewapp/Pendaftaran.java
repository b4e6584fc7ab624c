/*
 * Runs an account-registration screen. It takes an employee number and name from the launching
 * intent's extras and asks the user to type a password twice. It reads a device identifier from
 * the telephony service and posts these, with the device model and brand, to the web service's
 * registration endpoint. The click handler submits only when the password is long enough, both
 * entries match and IMEI is set. IMEI is filled by jalanKanAksesPhoneInfo once READ_PHONE_STATE is
 * granted; until then the permission is requested through mintaPermissionAksesInfoPhone and
 * onRequestPermissionsResult. SubmitPendaftaran installs a socket factory built from a bundled
 * certificate as the HttpsURLConnection default, then queues a Volley request whose JSON reply
 * either opens Masuk or shows the server's message.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.util.ArrayUtils;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;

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
 * Activity holding the form state; the click handler reads the IMEI field to choose between asking
 * for the phone permission and submitting.
 */
public class Pendaftaran extends AppCompatActivity {
    Button vbtnKirim;
    TextView mtxtNIP,mtxtNama;
    EditText vedPassword, vedRPassword;

    /**
     * Both come from the "NIP" and "NAMA" intent extras in onCreate; mNIP is later sent as the nip
     * parameter and passed on to Masuk after a successful registration.
     */
    String mNIP, mNAMA;

    public String IntIDAbsen, kode_qrcode;

    public String StrImgBase64;
    /**
     * Built in onCreate by appending a q query to the base URL; for a base value B the results are
     * B?q=pendaftaranakun and B?q=validasiakun, so a base that already carries a query would end
     * up with a second question mark.
     */
    String urlWebservice, vStrURLPendaftaranAkun, vStrUrlValidasiAkun;

    ProgressBar mProgressBar;
    /**
     * Release strings from R.array.OSRelease; versionRelease is matched against them to choose
     * which TelephonyManager call reads the ID.
     */
    String[] mOSRelease;
    TelephonyManager tm;
    /**
     * One request code is used for every READ_PHONE_STATE request here, so
     * onRequestPermissionsResult can recognise the answer to any of them.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    /**
     * Both stay null until jalanKanAksesPhoneInfo runs with the permission granted; it then sets
     * NOHP to an empty string.
     */
    String IMEI,NOHP;

    String versionRelease = Build.VERSION.RELEASE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendaftaran);

        // Must be loaded before jalanKanAksesPhoneInfo runs below, since that method compares
        // versionRelease against this array.
        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        urlWebservice = getString(R.string.urlwebservice);
        vStrURLPendaftaranAkun = urlWebservice + "?q=pendaftaranakun";
        vStrUrlValidasiAkun = urlWebservice + "?q=validasiakun";

        mtxtNIP           = findViewById(R.id.txtNIP);
        mtxtNama           = findViewById(R.id.txtNamaTugas);
        vedPassword     = findViewById(R.id.edPassword);
        vedRPassword     = findViewById(R.id.edRPassword);
        vbtnKirim       = findViewById(R.id.btnKirim);
        mProgressBar    = findViewById(R.id.theProgressBar);

        // Hidden until a submission starts; bringToFront keeps it drawn above the form views once
        // it becomes visible.
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBar.bringToFront();

        // Tries to read the ID at once; without the permission it returns early and IMEI stays
        // null, so the click handler asks for the permission later.
        jalanKanAksesPhoneInfo();


        Bundle bundle = getIntent().getExtras();
        // When the NIP extra is absent, an error toast is shown and the activity finishes instead
        // of filling the labels.
        if (bundle.getString("NIP")!=null){
            mNIP = bundle.getString("NIP");
            mNAMA = bundle.getString("NAMA");

            mtxtNIP.setText("Nip: "+mNIP);
            mtxtNama.setText("Nama: "+mNAMA);
        } else{
            Toasty.error(this, "NIP dan Nama Kosong!", Toast.LENGTH_SHORT, true).show();
            finish();
        }

        // Both trimmed passwords must be longer than five characters and equal, and IMEI must be
        // set. For example, "abc12" fails the length check, while "abc123" typed twice passes on
        // to the IMEI check.
        vbtnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PasswordAwal = vedPassword.getText().toString().trim();
                String PasswordRAwal = vedRPassword.getText().toString().trim();

                if (PasswordAwal.length() > 5 && PasswordRAwal.length() > 5) {
                    if (PasswordAwal.equals(PasswordRAwal)) {

                        // A null IMEI means the earlier read was skipped. If the permission is
                        // still missing, the user is prompted; otherwise the ID is read now, and
                        // the button must be pressed again to submit.
                        if (IMEI == null) {
                            //if --> Proses cari apakah permission sudah ada atau belum
                            if (ActivityCompat.checkSelfPermission(Pendaftaran.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                Toasty.error(Pendaftaran.this, "IMEI handphone anda tidak terdeteksi!", Toast.LENGTH_SHORT, true).show();
                                mintaPermissionAksesInfoPhone();
                            } else {
                                jalanKanAksesPhoneInfo();
                            }
                        } else {
                            // The bar stays visible until one of the response or error handlers
                            // hides it.
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.bringToFront();
                            // The trimmed password is sent, so leading or trailing spaces the user
                            // typed are not part of it.
                            SubmitPendaftaran(mNIP, PasswordAwal, IMEI, NOHP);
                        }

                    } else {
                        Toasty.error(Pendaftaran.this, "Password dan Confirm Password harus sama.", Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    Toasty.error(Pendaftaran.this, "Mohon panjang password dan confirm isi dengan benar.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        CrashHandler.getInstance().init(this);
    }

    /**
     * Fills IMEI from the telephony service and sets NOHP to an empty string. It does nothing when
     * READ_PHONE_STATE is not granted, leaving both fields unchanged.
     */
    private void jalanKanAksesPhoneInfo() {
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Both reads need READ_PHONE_STATE, so the permission is checked first. Release strings
        // listed in R.array.OSRelease read the ID through getDeviceId; every other release uses
        // getImei.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if(ArrayUtils.contains(mOSRelease, versionRelease)){
            IMEI = tm.getDeviceId();
        }else{
            IMEI = tm.getImei();
        }





        NOHP = "";
    }

    /**
     * When Android says a rationale should be shown, a non-cancelable dialog explains first and
     * its button sends the request; otherwise the system prompt appears directly.
     */
    private void mintaPermissionAksesInfoPhone() {
        //if --> minta permission kepada pengguna
        if (ActivityCompat.shouldShowRequestPermissionRationale(Pendaftaran.this, Manifest.permission.READ_PHONE_STATE)) {

            new AlertDialog.Builder(Pendaftaran.this)
                    .setTitle("Izin Akses")
                    .setMessage("Mohon berikan izin untuk mengakses informasi tentang handphone anda.")
                    .setCancelable(Boolean.FALSE)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Pendaftaran.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(Pendaftaran.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * An empty result array from a cancelled request, or a denial, reopens the non-cancelable
     * explanation dialog, whose button asks again. A grant does nothing here; the ID is read on
     * the next button press through jalanKanAksesPhoneInfo.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //if --> minta permission kepada pengguna
                    new AlertDialog.Builder(Pendaftaran.this)
                            .setTitle("Izin Akses")
                            .setMessage("Mohon berikan izin untuk mengakses informasi tentang handphone anda.")
                            .setCancelable(Boolean.FALSE)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(Pendaftaran.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                                }
                            })
                            .show();
                }

                return;
            }
        }
    }

    private void SubmitPendaftaran(final String nip, final String password, final String imei, final String nohp) {
        String manufacturer = Build.MANUFACTURER;
        String vSystemName= Build.PRODUCT;
        String brand= Build.BRAND;
        String vTipeHP=Build.MODEL;

        //Memulai HTTPS.
        try {
            // Replaces the process-wide default factory for HttpsURLConnection on every
            // submission. If loading the certificate throws, the exception is only printed and the
            // request below still goes out.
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

        // Build the registration POST request.
        StringRequest postRequest = new StringRequest(Request.Method.POST, vStrURLPendaftaranAkun,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with string fields hasil, pesan and
                            // judulpesan. For example,
                            // {"hasil":"gagal","pesan":"P","judulpesan":"T"} shows a dialog titled
                            // T with message P.
                            JSONObject responArr = new JSONObject(response);
                            String hasil = responArr.getString("hasil");
                            String pesan = responArr.getString("pesan");
                            String judulpesan = responArr.getString("judulpesan");

                            // Only "sukses" and "gagal" hide the progress bar here. Any other
                            // value leaves it showing; a missing key (JSONException) and a network
                            // error hide it below.
                            switch (hasil) {
                                case "sukses":
                                    mProgressBar.setVisibility(View.GONE);

                                    new AlertDialog.Builder(Pendaftaran.this)
                                            .setTitle(judulpesan)
                                            .setMessage(pesan)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The flags clear the back stack so Masuk starts as
                                                    // the root of a new task. It receives the NIP and an
                                                    // EXIT extra set to true, and finish closes this
                                                    // screen.
                                                    Intent intent = new Intent(Pendaftaran.this, Masuk.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.putExtra("NIP", nip);
                                                    intent.putExtra("EXIT", true);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .show();
                                    break;
                                case "gagal":
                                    mProgressBar.setVisibility(View.GONE);

                                    // On failure the form stays open, so the user can change the
                                    // passwords and submit again.
                                    new AlertDialog.Builder(Pendaftaran.this)
                                            .setTitle(judulpesan)
                                            .setMessage(pesan)
                                            .setPositiveButton("OK", null)
                                            .show();
                                    break;
                            }

                        } catch (JSONException e) {
                            // Also reached when the body is not JSON at all, for example an HTML
                            // error page.
                            mProgressBar.setVisibility(View.GONE);
                            Toasty.error(Pendaftaran.this, "Server RIMS tidak bisa diraih.", Toast.LENGTH_SHORT, true).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure hides the progress bar and is shown to the user.
                        mProgressBar.setVisibility(View.GONE);
                        Toasty.error(Pendaftaran.this, "Server RIMS tidak bisa diraih.", Toast.LENGTH_SHORT, true).show();

                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nip", nip);
                params.put("password", password);
                params.put("imei", imei);
                params.put("tipe_hp", vTipeHP);
                params.put("merk_hp", brand);
                return params;
            }
        };

        // Hands the request to the shared queue from MySingleton, so SubmitPendaftaran returns
        // before any reply. Volley delivers both callbacks on the main thread, which lets them
        // touch the views directly.
        MySingleton.getInstance(Pendaftaran.this).addToRequestque(postRequest);
    }

    /**
     * Builds a TLS socket factory whose trust manager accepts only server chains that end at the
     * certificate read from the asset load-der.crt. The in-memory KeyStore starts empty from
     * load(null, null) and receives that one entry under the alias ca.
     */
    public SSLSocketFactory getSocketFactory(Context ctx) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        //Memuat sertikat asli.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // Prints the certificate subject to standard output; the cast holds because a factory
            // obtained for X.509 produces X509Certificate objects.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // Closed in finally, so the asset stream is released even when parsing throws.
            caInput.close();
        }

        // Membuat KeyStore yang berisi CA kami.
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        //Membuat TrustManager yang melacak semua CA di OurKeyStore kami.
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        //Membuat SSLSocketFactory yang menggunakan TrustManager kami.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source lets the
        // provider use its default.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
