/*
 * Shows a circular menu of work modules; picking one records a module id and name, opens a
 * portrait QR scanner and posts the scanned text to the web service whose base URL comes from the
 * urlwebservice string resource. Control runs from a menu listener to PersiapanQRCODE, comes back
 * through onActivityResult, and then goes to one of two lookups: module "5" goes to
 * CekHasilPekerjaanLapangan and every other module goes to CekQRCodeHasilScan. Both lookups share
 * the progress bar and the QR code fields, fill them from the JSON reply, and start
 * InputHasilKerja or InputPenilaian with those values as extras. ID_Modul must already be set when
 * the scan result arrives, so it is kept in the saved instance state. Before each request the
 * default HTTPS socket factory is replaced by one built from a certificate in the app assets.
 */
package id.gallarix.reskacleancrewapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.CUKER.InputHasilKerja;
import id.gallarix.reskacleancrewapp.CUKER.InputPenilaian;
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

/**
 * The fields carry state between callbacks: the session values are read once in onCreate, the
 * module is set by a menu listener, and the QR fields are overwritten by each successful lookup
 * reply.
 */
public class MainMenuActivity extends AppCompatActivity {

    /**
     * Passed to IntentIntegrator as the calling activity, so the scan result comes back to this
     * class's onActivityResult.
     */
    final Activity activity = this;
    ProgressBar mProgressBar;

    /**
     * Filled from SharedPrefManager only when the login flag is set; otherwise they stay null.
     */
    String mNIP, mNAMA, mMODUL;
    SharedPrefManager SPM;

    // ====================== DATA QR CODE =========================
    String kode_qrcode, ID_Qrcode, ID_daop, ID_kode, IDBorongan, IDTempat, mNAMATEMPAT,KETERANGAN, NAMA_BORONGAN;

    //=== MODUL DAN NAMA MODUL
    String ID_Modul,mNAMAMODUL;

    /**
     * Built in onCreate by adding a q query parameter to the base URL, for example base +
     * "?q=bacaqrcode_ruangan_supervisi" for the supervision lookup.
     */
    String  urlWebservice,
            vUrlBacaQRCODE,
            vUrlQrCodeRuanganDiSuperVisi;

    BoomMenuButton bmb;
    /**
     * One builder variable is reused: each loop pass assigns a new builder and hands it to the
     * menu before the next pass.
     */
    TextOutsideCircleButton.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        SPM = new SharedPrefManager(this);
        // The base URL is read from resources, so both endpoints change together when the resource
        // changes.
        urlWebservice = getString(R.string.urlwebservice);
        vUrlBacaQRCODE = urlWebservice + "?q=bacalokasi_qrcode_borongan";
        vUrlQrCodeRuanganDiSuperVisi = urlWebservice + "?q=bacaqrcode_ruangan_supervisi";

        mProgressBar = findViewById(R.id.ProgressBarMenu);
        // Stays hidden until a lookup starts, and every reply path hides it again.
        mProgressBar.setVisibility(View.GONE);

        // The module picked before the scanner opened comes back when the menu is recreated.
        if (savedInstanceState != null) {
            ID_Modul = savedInstanceState.getString("ID_MODUL");
            mNAMAMODUL = savedInstanceState.getString("NAMAMODUL");
        }

        // Without a stored login the user is sent to Masuk. NEW_TASK together with CLEAR_TOP
        // starts it fresh, and finish() removes this menu from the back stack.
        if (SPM.getSPSudahLogin()) {
            mNIP = SPM.getSPNip();
            mNAMA = SPM.getSPNama();
            mMODUL = SPM.getSPModul();
        } else {
            Intent i = new Intent(MainMenuActivity.this, Masuk.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }

        bmb = findViewById(R.id.xml_bmb);

        // The number of buttons comes from the piece-place setting given to the menu view in the
        // layout. Indices 0 to 5 each get their own builder, icon and listener.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            switch (i) {
                case 0 :
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_appk2)
                            .normalText("KEBERSIHAN KEINDAHAN")
                            .normalColor(Color.YELLOW)
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // The module ids do not follow button order. The second button
                                    // sets "3" and the third sets "2". CekQRCodeHasilScan compares
                                    // this string with the server's idbor value, so each id must
                                    // match the server's numbering.
                                    ID_Modul = "1";
                                    mNAMAMODUL = "KEBERSIHAN-KEINDAHAN";
                                    PersiapanQRCODE();
                                }
                            });
                    break;
                case 1 :
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_otc)
                            .normalText("ONTRIP CREW")
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    ID_Modul = "3";
                                    mNAMAMODUL = "ONTRIP CLEANING";
                                    PersiapanQRCODE();
                                }
                            });
                    break;
                case 2 :
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_train)
                            .normalText("CUCI KERETA")
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    ID_Modul = "2";
                                    mNAMAMODUL = "CUCI KERETA";
                                    PersiapanQRCODE();
                                }
                            });
                    break;
                case 3 :
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_bunga)
                            .normalText("GORDYN-ACCECORIS")
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    ID_Modul = "4";
                                    mNAMAMODUL = "CUCI COVER/GORDYN/ROLLER BLIND";
                                    PersiapanQRCODE();
                                }
                            });
                    break;
                case 4 :
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_rating)
                            .normalText("PENILAIAN")
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // "5" is the value that onActivityResult checks to send the
                                    // scan to the supervision lookup instead of the contract
                                    // lookup.
                                    ID_Modul = "5";
                                    mNAMAMODUL = "SUPERVISI/PENILAIAN";
                                    PersiapanQRCODE();
                                }
                            });
                    break;
                case 5 :
                    builder = new TextOutsideCircleButton.Builder()
                            .normalImageRes(R.drawable.ic_keluar)
                            .normalText("KELUAR")
                            .listener(new OnBMClickListener() {
                                @Override
                                public void onBoomButtonClick(int index) {
                                    // The exit button sets no module and opens no scanner; it only
                                    // ends the app.
                                    KeluarApp();
                                }
                            });
                    break;
                default:break;
            }
            bmb.addBuilder(builder);
        }

        // Pasang penangan crash aplikasi
        CrashHandler.getInstance().init(this);

    }

    /**
     * Keeps the chosen module while the scanner activity covers this one, because the system may
     * destroy and recreate the menu before the result is delivered. The keys must match the ones
     * read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ID_MODUL", ID_Modul);
        outState.putString("NAMAMODUL", mNAMAMODUL);
    }

    /**
     * Configures the ZXing integrator to read QR codes only, with the first camera, a locked
     * portrait capture screen, no beep and no saved barcode image. initiateScan starts the scanner
     * for a result, and the result is handled in onActivityResult.
     */
    private void PersiapanQRCODE(){
        Toasty.info(this,"Persiapan Scan QRCode",Toast.LENGTH_SHORT,true).show();

        IntentIntegrator integrator = new IntentIntegrator(activity)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setCameraId(0)
                .setPrompt("Scan QRCode...")
                .setOrientationLocked(true)
                .setBeepEnabled(false)
                .setBarcodeImageEnabled(false)
                .setCaptureActivity(CaptureActivityPortrait.class);

        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String MODEL = Build.MODEL;
        // parseActivityResult returns null for request codes the integrator did not start, and
        // those go to super. A non-null result with null contents means the user left the scanner
        // without a code.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            if (scanningResult.getContents() == null) {
                Toasty.error(MainMenuActivity.this,"Scanning dicancel.",Toast.LENGTH_SHORT,true).show();
            } else {
                kode_qrcode = scanningResult.getContents();
                // Uses the module saved before scanning. For example, after PENILAIAN the text
                // goes to the supervision lookup; after CUCI KERETA ("2") it goes to the contract
                // lookup.
                if (ID_Modul.equals("5")){
                    CekHasilPekerjaanLapangan(kode_qrcode);
                } else {
                    CekQRCodeHasilScan(kode_qrcode);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears the login flag first, because nothing after the kill signal runs. The next launch
     * then finds no login and opens Masuk from onCreate.
     */
    private void KeluarApp(){
        SPM.saveSPBoolean("spSudahLogin", false);
        android.os.Process.sendSignal(
                android.os.Process.myPid(),
                android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }

    /**
     * Posts the scanned text as idborongan. A reply whose hasil is "ada" fills the QR fields and
     * checks the contract. Any other hasil value shows the unknown-code dialog. A reply that is
     * not JSON, or lacks status or hasil, throws JSONException and ends in the connection-error
     * toast.
     */
    private void CekQRCodeHasilScan(final String vKodeQRCODE){
        Toasty.info(this,"Mohon tunggu, sedang kontak RIMS...",Toast.LENGTH_SHORT,true).show();
        mProgressBar.setVisibility(View.VISIBLE);

        try {
            // The factory is rebuilt from the asset on every lookup. A failure here is only
            // printed, and the request is still sent with whatever factory was the default before.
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

        StringRequest request = new StringRequest(Request.Method.POST, vUrlBacaQRCODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley delivers the reply on the main thread, so the listener can update the
                    // progress bar, dialogs and activities directly.
                    JSONObject jsonObject = new JSONObject(response);
                    int vStatus = jsonObject.getInt("status");
                    String vHasil = jsonObject.getString("hasil");

                    switch (vHasil){
                        case "ada" :
                                ID_Qrcode = jsonObject.getString("id");
                                ID_daop = jsonObject.getString("id_daop");
                                ID_kode = jsonObject.getString("id_kode");
                                IDBorongan = jsonObject.getString("idbor");
                                IDTempat = jsonObject.getString("idtempat");
                                mNAMATEMPAT = jsonObject.getString("namatempat");
                                KETERANGAN = jsonObject.getString("keterangan");
                                NAMA_BORONGAN = jsonObject.getString("nama_borongan");
                                mProgressBar.setVisibility(View.GONE);
                                // The scanned location must belong to the chosen module. For
                                // example, module "2" with idbor "2" opens InputHasilKerja, while
                                // idbor "1" shows a dialog naming that code's contract in
                                // NAMA_BORONGAN.
                                if (ID_Modul.equals(IDBorongan)){
                                    Intent i = new Intent(MainMenuActivity.this, InputHasilKerja.class);
                                    // NEW_TASK together with CLEAR_TASK starts the input screen in
                                    // a cleared task, so this menu does not stay behind it.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.putExtra("NIP", mNIP);
                                    i.putExtra("NAMA", mNAMA);
                                    i.putExtra("ID_MODUL", ID_Modul);
                                    i.putExtra("NAMAMODUL", mNAMAMODUL);
                                    // These extra keys are the names the receiving activity must
                                    // read. JUDUL carries the module name a second time as the
                                    // screen title.
                                    i.putExtra("IDQRCODE",ID_Qrcode);
                                    i.putExtra("IDAOP",ID_daop);
                                    i.putExtra("IDKODE",ID_kode);
                                    i.putExtra("IDTEMPAT",IDTempat);
                                    i.putExtra("IDBORONGAN",IDBorongan);
                                    i.putExtra("NAMATEMPAT",mNAMATEMPAT);
                                    i.putExtra("JUDUL",mNAMAMODUL);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                } else {
                                    new AlertDialog.Builder(MainMenuActivity.this)
                                            .setTitle("QRCode Salah")
                                            .setMessage("Maaf, QRCode Salah, milik "+NAMA_BORONGAN+"!, Mohon Scan QRCode yang benar")
                                            .setPositiveButton("OK", null)
                                            .show();
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            break;
                        default:
                            new AlertDialog.Builder(MainMenuActivity.this)
                                    .setTitle("ERROR QRCODE")
                                    .setMessage("Maaf, QRCode yang anda scan tidak dikenal!, Mohon Scan Kembali")
                                    .setPositiveButton("OK", null)
                                    .show();
                            mProgressBar.setVisibility(View.GONE);
                            break;
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed gets the same toast as a network failure, so
                    // the user sees one message for both cases.
                    mProgressBar.setVisibility(View.GONE);
                    Toasty.error(MainMenuActivity.this,"Error koneksi dengan Server RIMS",Toast.LENGTH_SHORT,true).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error hides the progress bar and shows a toast.
                mProgressBar.setVisibility(View.GONE);
                Toasty.error(MainMenuActivity.this,"Error koneksi dengan Server RIMS",Toast.LENGTH_SHORT,true).show();
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("idborongan", vKodeQRCODE);
                return map;
            }
        };
        MySingleton.getInstance(MainMenuActivity.this).addToRequestque(request);
    }

    /**
     * The supervision lookup posts the scanned text as kode_qrcode. It tells apart three replies:
     * "ada" opens InputPenilaian, "tidakada" means the location exists but has no work to rate,
     * and anything else means an unknown code. The contract lookup has no "tidakada" branch.
     */
    private void CekHasilPekerjaanLapangan(final String vKodeQRCODE){
        Toasty.info(this,"Mohon tunggu, sedang kontak RIMS...", Toast.LENGTH_SHORT, true).show();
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

        StringRequest request = new StringRequest(Request.Method.POST, vUrlQrCodeRuanganDiSuperVisi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int vStatus = jsonObject.getInt("status");
                    String vHasil = jsonObject.getString("hasil");
                    // Logs the scanned text under the tag QRSCAN before the reply is handled.
                    Log.d("QRSCAN",vKodeQRCODE);
                    switch (vHasil){
                        case "ada" :
                                // id_qrcode from the reply is stored in ID_Qrcode, but the extra
                                // sent on is the scanned text, not this value.
                                ID_Qrcode = jsonObject.getString("id_qrcode");
                                mNAMATEMPAT = jsonObject.getString("namatempat");
                                KETERANGAN = jsonObject.getString("keterangan");
                                NAMA_BORONGAN = jsonObject.getString("nama_borongan");
                                mProgressBar.setVisibility(View.GONE);

                                Intent i = new Intent(MainMenuActivity.this, InputPenilaian.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("NIP", mNIP);
                                i.putExtra("NAMA", mNAMA);
                                // InputPenilaian receives the raw scanned text under ID_QRCODE,
                                // together with the place, note and contract name from the reply.
                                i.putExtra("ID_QRCODE", vKodeQRCODE);
                                i.putExtra("NAMATEMPAT", mNAMATEMPAT);
                                i.putExtra("KETERANGAN", KETERANGAN);
                                i.putExtra("NAMABORONGAN", NAMA_BORONGAN);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            break;
                        case "tidakada" :
                            new AlertDialog.Builder(MainMenuActivity.this)
                                    .setTitle("TIDAK ADA")
                                    .setMessage("Data Pekerjaan tidak ditemukan pada lokasi QRCode yang anda scan.")
                                    .setPositiveButton("OK", null)
                                    .show();
                            // With no work found nothing is opened, and the user stays on the menu
                            // to scan again.
                            mProgressBar.setVisibility(View.GONE);
                            break;
                        default:
                            new AlertDialog.Builder(MainMenuActivity.this)
                                    .setTitle("ERROR QRCODE")
                                    .setMessage("Maaf, QRCode yang anda scan tidak dikenal!, Mohon Scan Kembali")
                                    .setPositiveButton("OK", null)
                                    .show();
                            mProgressBar.setVisibility(View.GONE);
                            break;
                    }

                } catch (JSONException e) {
                    mProgressBar.setVisibility(View.GONE);
                    Toasty.error(MainMenuActivity.this,"Error koneksi dengan Server RIMS",Toast.LENGTH_SHORT,true).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same handling as the contract lookup: every error hides the progress bar and
                // shows a toast.
                mProgressBar.setVisibility(View.GONE);
                Toasty.error(MainMenuActivity.this,"Error koneksi dengan Server RIMS",Toast.LENGTH_SHORT,true).show();
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The supervision endpoint expects the scanned text under kode_qrcode, while the
                // contract endpoint uses idborongan.
                map.put("kode_qrcode", vKodeQRCODE);
                return map;
            }
        };
        MySingleton.getInstance(MainMenuActivity.this).addToRequestque(request);
    }

    // SSLSocketFactory yang mempercayai CA dari aset load-der.crt
    public SSLSocketFactory getSocketFactory(Context context)throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Reads exactly one X.509 certificate from the load-der.crt asset. The finally block
        // closes the asset stream even when parsing throws.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // Prints the certificate subject to standard output, which on Android goes to the log.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        // load(null, null) starts the default-type keystore empty. A keystore has to be loaded
        // before setCertificateEntry will accept entries.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        // The store holds only this one entry, so the trust managers built from it accept only
        // server chains that end at the asset certificate.
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and the null random source lets
        // the default be used.
        sslContext.init(null, tmf.getTrustManagers(), null);
        // A new SSLContext is created on every call, so the returned factory is never shared with
        // an earlier call.
        return  sslContext.getSocketFactory();

    }
}
