/*
 * Checks a worker's password against a web service and, on success, stores the login in
 * SharedPrefManager and opens the screen that matches the worker's type. onCreate reads NIP, NAMA
 * and MODUL from the launching intent and shows them. A tap on the button labelled LOGIN sends the
 * password through CekNIPdanPassword, which first installs an HTTPS socket factory from
 * getSocketFactory and then queues a Volley POST. The response callback parses the JSON reply,
 * writes preference keys and picks the next activity from "jenispegawai", clearing the task so
 * Back cannot return here. MyTimerTask formats a clock that starts from WaktuRIMS and writes it
 * into mJamRIMS.
 */
package id.gallarix.reskacleancrewapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.inforoeste.mocklocationdetector.MockLocationDetector;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.CUKER.MenuCukerActivity;
import id.gallarix.reskacleancrewapp.K2.MenuK2Activity;
import id.gallarix.reskacleancrewapp.OTC.MenuOTCActivity;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the extras NIP, NAMA and MODUL. A successful login replaces the whole task with the next
 * screen, so this activity does not stay on the back stack.
 */
public class CekPassword extends AppCompatActivity {

    private static final String TAG = "CekPasswordActivity";

    //TextView
    TextView mtxtNIP;
    TextView mtxtNama;
    TextView mJamRIMS;

    //EditText
    EditText vedPassword;

    //ImageView
    ImageView mImgViewLogo;

    //Buton
    Button vbtnEksekusi;

    //premission
    TelephonyManager tm;
    /**
     * Filled from the R.array.OSRelease string array in onCreate.
     */
    String[] mOSRelease;
    /**
     * Set once from Build.VERSION.RELEASE when the activity object is built, before onCreate runs.
     */
    String versionRelease = Build.VERSION.RELEASE;


    /**
     * Created in onCreate and used to write every login key, such as spNip, spSudahLogin and
     * spJENPEG.
     */
    SharedPrefManager SPM;
    /**
     * mNIP, mNAMA and mMODUL are copied from the intent extras only when the NIP extra is present.
     * If mNIP is still null, the LOGIN handler refuses to send a request.
     */
    String mNIP, mNAMA, mMODUL, mTugasLuar;
    Timer timer;
    /**
     * MyTimerTask splits this "H:M:S" string into numbers when each task object is built, so a
     * later change reaches only tasks created after it.
     */
    String WaktuRIMS = "11:59:59";

    //Modul Admin
    Boolean modulAdmin = false, modulIT = false;

    //progres bar
    ProgressBar mProgressBar;

    //URL Webservice
    String urlWebservice;
    /**
     * Built in onCreate by adding the query "?q=validasiakun_baru" to R.string.urlwebservice; a
     * base of X gives "X?q=validasiakun_baru". CekNIPdanPassword posts to this URL.
     */
    String vStrUrlValidasiAkun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cek_password);

        // Resources are read here, after setContentView, once the activity has its context.
        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        SPM = new SharedPrefManager(this);

        //init URL Webservice
        urlWebservice = getString(R.string.urlwebservice);
        // Must be set before any click can reach CekNIPdanPassword, which reads this field.
        vStrUrlValidasiAkun = urlWebservice + "?q=validasiakun_baru";

        //init
        mtxtNIP = findViewById(R.id.txtNIP);
        mtxtNama = findViewById(R.id.txtNamaTugas);
        vedPassword = findViewById(R.id.edPASSWORD);
        mImgViewLogo = findViewById(R.id.imgViewLogoGallarix);
        vbtnEksekusi = findViewById(R.id.btnEksekusi);
        // The progress bar is shown only while a login request is in flight. Every callback path
        // hides it again, except the ones that start another activity.
        mProgressBar = findViewById(R.id.ProgressBarCekPassword);

        //progres Bar
        mProgressBar.bringToFront();
        // bringToFront draws the bar above its sibling views. It starts hidden so it appears only
        // after LOGIN is pressed.
        mProgressBar.setVisibility(View.INVISIBLE);


        // The name and module are copied only inside the NIP check. When NIP is missing, the error
        // toast is shown and mNIP, mNAMA and mMODUL all stay null.
        Bundle extras = getIntent().getExtras();
        if (extras.getString("NIP") != null) {
            mNIP = extras.getString("NIP");
            mNAMA = extras.getString("NAMA");
            mMODUL = extras.getString("MODUL");

            mtxtNIP.setText(mNIP);
            mtxtNama.setText(mNAMA);

            // Puts the cursor in the password field so the user can type at once.
            vedPassword.requestFocus();
        } else {
            Toasty.error(this, "NIP dan Nama Kosong", Toast.LENGTH_SHORT, true).show();
        }

        // The action depends on the button's current label, not on a fixed mode. Any label other
        // than LOGIN or SELESAI matches no case and does nothing.
        vbtnEksekusi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper-casing the label means "Login" and "login" both match the "LOGIN" case.
                String keteranganBtn = vbtnEksekusi.getText().toString().toUpperCase();
                switch (keteranganBtn) {
                    case "LOGIN":
                        // Without the NIP extra there is no account to check, so nothing is sent.
                        if (mNIP == null) {
                            Toasty.error(CekPassword.this, "NIP dan Nama Kosong", Toast.LENGTH_SHORT, true).show();
                            break;
                        }
                        //aktifkan progress bar
                        mProgressBar.setVisibility(View.VISIBLE);

                        // The input is trimmed and every space is removed before the check. For
                        // example, " ab cd e " becomes "abcde", which is 5 characters and passes.
                        String strPassword = vedPassword.getText().toString().trim().replace(" ", "");

                        // The length check needs at least 5 characters once spaces are removed. A
                        // shorter value shows the error and hides the progress bar that was just
                        // shown.
                        if (strPassword != "" && strPassword.length() >= 5) {
                            // The bar stays visible here; the Volley callbacks hide it when the
                            // request ends.
                            CekNIPdanPassword(mNIP, strPassword);
                        } else {
                            Toasty.error(CekPassword.this, "Mohon Password isi dengan benar", Toast.LENGTH_SHORT, true).show();
                            //matikan progress bar
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                        break;

                    // KeluarApp kills the process right after the toast is queued.
                    case "SELESAI":
                        Toasty.info(CekPassword.this, "Silahkan Klik tombol Selesai", Toast.LENGTH_SHORT, true).show();
                        //kluar aplikasi
                        KeluarApp();
                        break;

                }

            }
        });

        CrashHandler.getInstance().init(this);
    }

    /**
     * Returns true, and shows an error toast, only when MockLocationDetector reports that mock
     * locations are allowed in device settings. Otherwise it returns false without any toast.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;

        if (MockLocationDetector.isAllowMockLocationsOn(this)) {
            //gps palsu terdeteksi
            Toasty.error(this, "Setting GPS Palsu terdeteksi disetting handphone!", Toast.LENGTH_SHORT, true).show();

            isMockLocation = true;
        }
        return isMockLocation;

    }

    /**
     * Sends SIGNAL_KILL to its own process id. System.exit(1) runs only if the process is still
     * alive after the signal.
     */
    private void KeluarApp() {
        //keluar aplikasi
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }

    /**
     * Installs the pinned socket factory, then queues one POST with the form fields nip and
     * password. The result arrives later on the Volley listener or error listener, never as a
     * return value.
     */
    private void CekNIPdanPassword(final String NIP, final String Pass) {
        //pasang sertifikat server untuk koneksi HTTPS
        try {
            // This sets the process-wide default for HttpsURLConnection. If building the factory
            // throws, the exception is only printed and the request below is still queued.
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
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


        StringRequest sRQValidasiNIP = new StringRequest(Request.Method.POST, vStrUrlValidasiAkun, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON object. A parse failure, or any missing key read
                    // with getString, jumps to the JSONException handler, which shows the
                    // connection toast and hides the bar.
                    JSONObject data = new JSONObject(response);

                    // Only the exact value "ada" counts as a found account. Any other value shows
                    // the account dialog and saves nothing.
                    if (data.getString("data").equals("ada")) {

                        // The root view of the content layout gets the gradient_presensi_tim
                        // background as soon as the account is found.
                        ViewGroup contentView = findViewById(android.R.id.content);

                        View view = contentView.getChildAt(0);

                        view.setBackgroundResource(R.drawable.gradient_presensi_tim);

                        // All five keys are read before any preference is written, so a reply
                        // missing one of them saves nothing and goes to the JSONException handler.
                        String tglRIMS = data.getString("tglrims");
                        String jamRIMS = data.getString("jamrims");
                        String namaPetugas = data.getString("nama");
                        String strJenPeg = data.getString("jenispegawai");
                        String sudahIsiFormHRIni = data.getString("sudah_isi_form_hr_ini");


                        //simpan sp
                        SPM.saveSPString("spNip", mNIP);
                        SPM.saveSPString("spNama", mNAMA);
                        SPM.saveSPString("spModul", mMODUL);
                        // The login is saved before the type switch, so every branch starts with
                        // spSudahLogin true. Only the otc status "99" path and the non_ops path
                        // set it back to false.
                        SPM.saveSPBoolean("spSudahLogin", true);

                        //simpan SP jenis pegawai
                        SPM.saveSPString("spJENPEG", strJenPeg);

                        //Switch apakah keOTC kah atau ke K2 kah
                        switch (strJenPeg) {
                            // The type is matched exactly, so "OTC" or "K2" in capitals falls
                            // through to default.
                            case "otc":
                                // For otc, status "99" means the server refused the login. The
                                // login flag is cleared at once, its message is shown, and on OK
                                // the other login keys are cleared and the user is sent back to
                                // Masuk.
                                if (data.getString("status").equals("99")) {
                                    String strPesan = data.getString("pesan");
                                    SPM.saveSPBoolean("spSudahLogin", false);

                                    new AlertDialog.Builder(CekPassword.this)
                                            .setTitle("ERROR")
                                            .setMessage(strPesan)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //hapus data login
                                                    SPM.saveSPString("spNip", "");
                                                    SPM.saveSPString("spNama", "");
                                                    SPM.saveSPString("spModul", "");
                                                    SPM.saveSPBoolean("spSudahLogin", false);
                                                    SPM.saveSPString("spJENPEG", "");

                                                    Intent mMasuk = new Intent(CekPassword.this, Masuk.class);
                                                    mMasuk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(mMasuk);
                                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                    finish();
                                                }
                                            })
                                            .show();
                                } else {
                                    // On the otc path, spTingkat comes from "kd_jab", while k2 and
                                    // cuker take it from "tingkatuser". These train fields are
                                    // also read with getString, so a missing key throws after the
                                    // login keys are already saved.
                                    String strNoKa = data.getString("no_ka");
                                    String strNamaKa = data.getString("nama_ka");
                                    String strTglKa = data.getString("tanggalka");
                                    // The relation joins origin and destination with a hyphen; "A"
                                    // and "B" give "A-B".
                                    String strRelasi = data.getString("asal") + "-" + data.getString("tujuan");
                                    String strKdJab = data.getString("kd_jab");

                                    //simpan data kereta
                                    SPM.saveSPString("spNoka", strNoKa);
                                    SPM.saveSPString("spNamaka", strNamaKa);
                                    SPM.saveSPString("spTglka", strTglKa);
                                    SPM.saveSPString("spTingkat", strKdJab);
                                    SPM.saveSPString("spRelasi", strRelasi);

                                    // "ya" means today's form is already filled, so the type's
                                    // menu opens. Any other value opens PertanyaanSebelumTugas
                                    // with NIP, NAMA and a PETUGAS tag that names the type.
                                    if (sudahIsiFormHRIni.equals("ya")) {
                                        Intent mOTCMenu = new Intent(CekPassword.this, MenuOTCActivity.class);
                                        // NEW_TASK together with CLEAR_TASK clears the existing
                                        // back stack, and finish removes this screen.
                                        // overridePendingTransition must follow startActivity to
                                        // apply the slide animation.
                                        mOTCMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(mOTCMenu);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                        finish();
                                    } else {
                                        //buka pertanyaan sebelum tugas
                                        Intent mPertanyaanHR = new Intent(CekPassword.this, PertanyaanSebelumTugas.class);
                                        mPertanyaanHR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mPertanyaanHR.putExtra("NIP", mNIP);
                                        mPertanyaanHR.putExtra("NAMA", mNAMA);
                                        mPertanyaanHR.putExtra("PETUGAS", "OTC");
                                        startActivity(mPertanyaanHR);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                        finish();
                                    }
                                }

                                break;

                            // Same flow as cuker: "tingkatuser" is read and saved only when the
                            // form is done, and the PETUGAS tag is "K2".
                            case "k2":
                                //masuk ke K2
                                //cek apakah sudah isi form
                                if (sudahIsiFormHRIni.equals("ya")) {
                                    // On the form path, spTingkat is not written here and keeps
                                    // whatever value was stored before.
                                    String strTingkat = data.getString("tingkatuser");

                                    //simpan tingkat
                                    SPM.saveSPString("spTingkat", strTingkat);

                                    Intent mK2Menu = new Intent(CekPassword.this, MenuK2Activity.class);
                                    mK2Menu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mK2Menu);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    finish();
                                } else {
                                    //buka pertanyaan sebelum tugas
                                    Intent mPertanyaanHR = new Intent(CekPassword.this, PertanyaanSebelumTugas.class);
                                    mPertanyaanHR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mPertanyaanHR.putExtra("NIP", mNIP);
                                    mPertanyaanHR.putExtra("NAMA", mNAMA);
                                    mPertanyaanHR.putExtra("PETUGAS", "K2");
                                    startActivity(mPertanyaanHR);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    finish();
                                }

                                break;

                            case "cuker":
                                //masuk ke CUKER
                                //cek dulu apakah petugas sudah isi HR
                                if (sudahIsiFormHRIni.equals("ya")) {
                                    // For cuker the tag sent to the form screen is "CUKER", and
                                    // MenuCukerActivity opens once the form is done.
                                    String strTingkat = data.getString("tingkatuser");

                                    //simpan tingkat
                                    SPM.saveSPString("spTingkat", strTingkat);

                                    Intent mCUKERMenu = new Intent(CekPassword.this, MenuCukerActivity.class);
                                    mCUKERMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mCUKERMenu);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    finish();
                                } else {
                                    //buka pertanyaan sebelum tugas
                                    Intent mPertanyaanHR = new Intent(CekPassword.this, PertanyaanSebelumTugas.class);
                                    mPertanyaanHR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mPertanyaanHR.putExtra("NIP", mNIP);
                                    mPertanyaanHR.putExtra("NAMA", mNAMA);
                                    mPertanyaanHR.putExtra("PETUGAS", "CUKER");
                                    startActivity(mPertanyaanHR);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    finish();
                                }
                                break;

                            // This case starts no activity. The user stays on this screen with
                            // spSudahLogin true and the bar hidden by the line after the switch.
                            case "pengolian":
                                //masuk ke Pengolian
                                break;

                            // Only spSudahLogin is cleared here; spNip, spNama, spModul and
                            // spJENPEG keep the values just saved, and pressing OK kills the
                            // process.
                            case "non_ops":
                                //user non operasional
                                SPM.saveSPBoolean("spSudahLogin", false);
                                new AlertDialog.Builder(CekPassword.this)
                                        .setTitle("Error Pengguna")
                                        .setMessage("Maaf, Anda tidak terdaftar pada unit yang diperbolehkan untuk menggunakan aplikasi ini. Aplikasi akan keluar!")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                KeluarApp();
                                            }
                                        })
                                        .show();
                                break;

                            // Any other type, including an empty string, opens MainMenuActivity
                            // when the form is done, or the form screen with PETUGAS "BIASA".
                            default:
                                //jika bukan OTC, K2, CUKER, Pengolian atau non_ops
                                if (sudahIsiFormHRIni.equals("ya")) {
                                    //masuk ke Presensi
                                    //ke menu utama dan langsung presensi

                                    Intent mPresensi = new Intent(CekPassword.this, MainMenuActivity.class);
                                    mPresensi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mPresensi);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    finish();
                                } else {
                                    //buka pertanyaan sebelum tugas
                                    Intent mPertanyaanHR = new Intent(CekPassword.this, PertanyaanSebelumTugas.class);
                                    mPertanyaanHR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mPertanyaanHR.putExtra("NIP", mNIP);
                                    mPertanyaanHR.putExtra("NAMA", mNAMA);
                                    mPertanyaanHR.putExtra("PETUGAS", "BIASA");
                                    startActivity(mPertanyaanHR);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    finish();
                                }

                        }

                        // Runs after every branch, even after startActivity, so the bar is hidden
                        // before this activity finishes.
                        mProgressBar.setVisibility(View.INVISIBLE);

                    } else {
                        //akun tidak ditemukan
                        new AlertDialog.Builder(CekPassword.this)
                                .setTitle("GALLARIX OPS MOBILE")
                                .setMessage("Mohon isikan dengan akun dari RIMS, jika anda lupa password anda, mohon kontak teknikal support IT Pusat Terima Kasih.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    // OK only closes the dialog; the user stays here and can try
                                    // again.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                        //matikan progres Bar
                        mProgressBar.setVisibility(View.INVISIBLE);

                    }
                } catch (JSONException e) {
                    // A malformed reply shows the same message as a network failure, so the two
                    // cannot be told apart on screen.
                    Toasty.error(CekPassword.this, "Cek Koneksi anda, Server RIMS tidak bisa diraih.", Toast.LENGTH_SHORT, true).show();
                    e.printStackTrace();

                    //matikan progres Bar
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network errors, timeouts and HTTP error statuses. It shows the toast
                // and hides the bar; no preference is touched.
                Toasty.error(CekPassword.this, "Cek Koneksi anda, Server RIMS tidak bisa diraih.", Toast.LENGTH_SHORT, true).show();
                error.printStackTrace();

                //matikan progres Bar
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }) {
            // Volley sends these as the POST body, using the NIP and password captured when
            // CekNIPdanPassword was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nip", NIP);
                params.put("password", Pass);
                return params;
            }
        };

        MySingleton.getInstance(CekPassword.this).addToRequestque(sRQValidasiNIP);
    }

    /**
     * Builds a TLS socket factory that trusts only chains ending in the one X.509 certificate read
     * from the asset load-der.crt. The certificate goes into an empty keystore of the default
     * type, which feeds a TrustManagerFactory and then a TLS SSLContext.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The asset is read through this activity's AssetManager. A missing file throws
        // IOException out of this method.
        InputStream caInput = new BufferedInputStream(this.getAssets().open("load-der.crt"));

        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);

            // Prints the certificate subject to standard output, which on Android goes to logcat.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the stream even when generateCertificate throws.
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty keystore. Without it, setCertificateEntry throws
        // KeyStoreException on an uninitialised store.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The factory takes its trust anchors from the keystore, so the single entry under alias
        // "ca" is the only one.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context2 = SSLContext.getInstance("TLS");
        // A null key manager array means no client certificate is offered. A null SecureRandom
        // makes the context use its default source.
        context2.init(null, tmf.getTrustManagers(), null);
        return context2.getSocketFactory();
    }

    /**
     * Each run shows WaktuRIMS plus the number of runs so far, in seconds, in mJamRIMS. The time
     * is rebuilt from the base every run, not carried over from the last one.
     */
    class MyTimerTask extends TimerTask {

        /**
         * A value without three numeric parts separated by colons throws when the task is built,
         * not when it runs.
         */
        String[] pisah = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);
        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        /**
         * "hh" is a 12-hour format with no AM/PM marker, which matches the 12-hour Calendar.HOUR
         * field set in run.
         */
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override

        public void run() {
            // The counter rises before the time is built, so the first run already shows base plus
            // one second.
            counterDetik++;

            // Worked example with "11:59:59": on the first run the time is set to 11:59:59, one
            // second is added, and it shows "12:00:00". The second run shows "12:00:01".
            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);

            final String strCounterJAMRIMS = tglSimpel.format(kalender.getTime());
            // Timer runs tasks on its own background thread, so the text change is posted to the
            // UI thread, where view updates must happen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJamRIMS.setText(strCounterJAMRIMS);

                }
            });

        }
    }

}
