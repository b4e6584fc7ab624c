/*
 * Shows the task list for one place, lets a crew member tick the tasks done and write a
 * description, and posts that report to the server. onCreate reads the identity and place from the
 * launching intent, starts the server clock through JamBerapa, and loads the task list through
 * parseJSON. Each network method first installs an SSL socket factory from getSocketFactory, then
 * queues a Volley POST through MySingleton, and updates views from its listeners. The save button
 * reads the checked task ids from the adapter that parseJSON installed, so saving needs a
 * successful list load first. A Timer-driven MyTimerTask advances the displayed server time every
 * second until onDestroy cancels it.
 */
package id.gallarix.reskacleancrewapp.CUKER;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.inforoeste.mocklocationdetector.MockLocationDetector;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.MainMenuActivity;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptTugas;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemTugas;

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
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputHasilKerja extends AppCompatActivity {

    TextView mTxtNamaRuangan, mJamRIMS, mKetJamRIMS, mtxtNama;
    private RecyclerView mRecylerView;
    ProgressBar mProgressBar;
    ImageButton mImgRefresh;
    String[] mOSRelease;

    /**
     * Server time as hours, minutes and seconds separated by colons. MyTimerTask parses it when
     * the task object is built, which only happens after the clock response has overwritten this
     * initial value.
     */
    String WaktuRIMS = "11:59:59", urlWebservice,
            vStrURLJamBerapa,
            vStrURLSimpanLaporan,
            vStrDaftarPekerjaan,
            vStrDaftarQRCode;

    /**
     * Filled from the launching intent's extras. mIDTEMPAT is sent when loading tasks, while mNIP
     * and mIDQRCODE are sent with the saved report.
     */
    String
            mIDKODE,
            mIDBORONGAN,
            mIDAOP,
            mJUDUL,
            mID_OPS,
            mIDQRCODE,
            mIDTEMPAT,
            mNIP, mNAMA, mNAMATEMPAT, mMODUL, mID_MODUL, mNAMAMODUL;
    /**
     * The latest timer and its task; onDestroy cancels the timer held here.
     */
    MyTimerTask myTimerTask;
    Timer timer;

    private ListView mListView_Tugas;
    Button mBack, mSimpan;
    EditText mEdUraian;
    Spinner mSpinnerLaporan, mSpinnerQRCode;

    private ArrayList<String> listTUGAS;
    private ArrayList<String> listQRcode;
    /**
     * Stays null until the first task list loads successfully, which is why the save handler
     * checks it before asking for ids.
     */
    private AdaptTugas AdaptCheckbox;
    /**
     * Backing rows for the adapter; cleared and refilled on every successful load.
     */
    private ArrayList<itemTugas> mListTugas;


    int preSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A builder with no detections enabled, so this VM policy turns on no StrictMode checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_hasil_kerja);

        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        urlWebservice = getString(R.string.urlwebservice);
        // All three actions share one endpoint and are told apart by the q query parameter.
        vStrURLJamBerapa = urlWebservice + "?q=jamberapa";
        vStrDaftarPekerjaan = urlWebservice + "?q=daftartugas";
        vStrURLSimpanLaporan = urlWebservice + "?q=simpanlaporan";

        mTxtNamaRuangan = (TextView) findViewById(R.id.txtNamaRuang);
        mKetJamRIMS = (TextView) findViewById(R.id.xKetJam);
        mJamRIMS = (TextView) findViewById(R.id.xJamRIMS);
        mBack = (Button) findViewById(R.id.btnGoback);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBarIHK);
        mImgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
        mEdUraian = (EditText) findViewById(R.id.edUraian);
        mSimpan = (Button) findViewById(R.id.btnSimpan);

        mKetJamRIMS.setText("Jam RIMS");
        mJamRIMS.setText("  :  :  ");
        // The clock stays hidden until the server time arrives, and refresh stays hidden until a
        // load fails.
        mKetJamRIMS.setVisibility(View.INVISIBLE);
        mJamRIMS.setVisibility(View.INVISIBLE);
        mImgRefresh.setVisibility(View.INVISIBLE);

        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);

        // Started before the extras are read because it needs only the URL built above.
        JamBerapa();

        Bundle b = getIntent().getExtras();
        // Only NIP decides the branch; the other extras are copied as they come, even if some are
        // absent.
        if (b.getString("NIP") != null) {
            mNIP = b.getString("NIP");
            mNAMA = b.getString("NAMA");
            mID_MODUL = b.getString("ID_MODUL");
            mNAMAMODUL = b.getString("NAMAMODUL");
            mIDQRCODE = b.getString("IDQRCODE");
            mIDAOP = b.getString("IDAOP");
            mIDKODE = b.getString("IDKODE");
            mIDTEMPAT = b.getString("IDTEMPAT");
            mIDBORONGAN = b.getString("IDBORONGAN");
            mJUDUL = b.getString("JUDUL");
            mNAMATEMPAT = b.getString("NAMATEMPAT");

            // The room label reads as name, a dash, then id, for example a name A with id 12 gives
            // "A-12".
            mTxtNamaRuangan.setText(mNAMATEMPAT + "-" + mIDTEMPAT);
        } else {
            Toasty.error(InputHasilKerja.this, "NIP dan Nama Kosong", Toast.LENGTH_SHORT, true).show();
            // Ends the whole process instead of finishing the activity, so setup below does not
            // matter on this path.
            KeluarApp();
        }


        mRecylerView = (RecyclerView) findViewById(R.id.ListYgHarusDinilai);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRecylerView.addItemDecoration(new DividerItemDecoration(mRecylerView.getContext(), DividerItemDecoration.VERTICAL));

        mListTugas = new ArrayList<>();

        // All requests go through the shared queue of MySingleton.
        MySingleton.getInstance(this).getRequestQueque();
        // Initial task-list load; refresh repeats it after a failure.
        parseJSON();

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent o = new Intent(InputHasilKerja.this, MainMenuActivity.class);
                // These flags clear the back stack, so the main menu becomes the only screen and
                // this one cannot be returned to with Back.
                o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(o);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        mSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task list may not be loaded yet
                String colIDTUGAS = AdaptCheckbox == null ? "" : AdaptCheckbox.getKumpulanIdTugas();
                String mUraian;
                // An empty id string, whether from no adapter yet or nothing collected, blocks
                // saving with a dialog.
                if (colIDTUGAS.equals("")) {
                    new AlertDialog.Builder(InputHasilKerja.this)
                            .setTitle("ERROR!")
                            .setMessage("Maaf, Mohon pilih item pekerjaan yang anda lakukan")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // Trims and removes single quotes before the empty check, so " it's ok "
                    // becomes "its ok" and an input of only quotes is rejected as empty.
                    mUraian = mEdUraian.getText().toString().trim().replace("'", "");
                    if (mUraian.equals("")) {
                        new AlertDialog.Builder(InputHasilKerja.this)
                                .setTitle("ERROR!")
                                .setMessage("Mohon Uraian pekerjaan anda isi.")
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        simpanLAPORAN(colIDTUGAS, mUraian);
                    }
                }
            }
        });

        mImgRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays hidden while the reload runs; only a failed load shows it
                // again.
                mImgRefresh.setVisibility(View.GONE);
                parseJSON();

            }
        });

        CrashHandler.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        // The clock's timer thread would otherwise keep ticking for the finished screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns true and shows a warning toast when the library reports that mock locations are
     * allowed in device settings; it does not itself stop any action.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;
        if (MockLocationDetector.isAllowMockLocationsOn(InputHasilKerja.this)) {
            Toasty.error(InputHasilKerja.this, "Setting GPS Palsu terdeteksi disetting handphone!", Toast.LENGTH_SHORT, true).show();
            isMockLocation = true;
        }
        return isMockLocation;
    }

    /**
     * Asks the server for its date and time and, on success, shows the clock and starts the
     * one-second ticker.
     */
    private void JamBerapa() {
        try {
            // The same trust setup runs before every request here; if it throws, the error is only
            // printed and the request is still queued.
            SSLSocketFactory sf = getSocketFactory(getApplicationContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        }

        // A POST with no form fields; the reply must be a JSON object holding tglrims and jamrims.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrURLJamBerapa,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String TANGGALRIMS, JAMRIMS;
                        try {
                            JSONObject jo = new JSONObject(response);

                            mKetJamRIMS.setVisibility(View.VISIBLE);
                            mJamRIMS.setVisibility(View.VISIBLE);

                            JSONObject thisJSON = jo;
                            TANGGALRIMS = thisJSON.getString("tglrims");
                            JAMRIMS = thisJSON.getString("jamrims");

                            // Must be set before the task is created, because MyTimerTask's field
                            // initializers read WaktuRIMS right away.
                            WaktuRIMS = jo.getString("jamrims");

                            timer = new Timer();
                            myTimerTask = new MyTimerTask();
                            // First tick after one second, then one per second; each successful
                            // reply makes a new Timer and replaces the field.
                            timer.schedule(myTimerTask, 1000, 1000);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the clock simply stays hidden.
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        MySingleton.getInstance(InputHasilKerja.this).addToRequestque(stringRequest);
    }

    /**
     * Loads the tasks for the current place and installs a new adapter over them.
     */
    private void parseJSON() {
        // The progress bar stays up until one of the listeners below hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        try {
            SSLSocketFactory sf = getSocketFactory(getApplicationContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrDaftarPekerjaan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String IDTEMPAT, IDTUGAS, NAMATUGAS, TOTDIKERJAKAN, TOTDINILAI;
                        try {
                            // The reply must be a JSON array of objects with all five keys; a
                            // missing key or bad JSON lands in the catch, which shows the refresh
                            // button.
                            JSONArray JA = new JSONArray(response);
                            // Rows left by an earlier load that failed partway are dropped first.
                            mListTugas.clear();
                            for (int i = 0; i < JA.length(); i++) {
                                JSONObject jo = JA.getJSONObject(i);

                                IDTUGAS = jo.getString("idtugas");
                                IDTEMPAT = jo.getString("idtempat");
                                NAMATUGAS = jo.getString("namatugas");
                                TOTDIKERJAKAN = jo.getString("totdikerjakan");
                                TOTDINILAI = jo.getString("totdinilai");

                                // Every row starts unchecked.
                                mListTugas.add(new itemTugas(false, IDTUGAS, NAMATUGAS, TOTDIKERJAKAN, TOTDINILAI));
                            }
                            // A fresh adapter on every load, so any boxes ticked before a reload
                            // are lost.
                            AdaptTugas adapter = new AdaptTugas(InputHasilKerja.this, mListTugas);
                            AdaptCheckbox = adapter;
                            mRecylerView.setAdapter(adapter);
                            mImgRefresh.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            Toasty.error(InputHasilKerja.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mImgRefresh.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failure: the refresh button becomes the way to retry.
                        Toasty.error(InputHasilKerja.this, "Server RIMS tidak bisa diraih, Klik tombol Refresh!", Toast.LENGTH_SHORT, true).show();
                        mImgRefresh.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idtempat", mIDTEMPAT);
                return params;
            }
        };
        MySingleton.getInstance(InputHasilKerja.this).addToRequestque(stringRequest);
    }

    /**
     * Posts the chosen task ids and the description, then shows the server's verdict.
     */
    private void simpanLAPORAN(String mIDTUGAS, String mUraian) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        try {
            SSLSocketFactory sf = getSocketFactory(getApplicationContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
        } catch (CertificateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (KeyStoreException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        }

        // Status 0 shows the server message, status 1 shows success, and any other status only
        // hides the progress bar without a dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrURLSimpanLaporan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String mKet;
                        int mhasilStatus;
                        try {
                            JSONObject jo = new JSONObject(response);

                            mhasilStatus = jo.getInt("status");
                            mKet = jo.getString("pesan");

                            if (mhasilStatus == 0) {
                                new AlertDialog.Builder(InputHasilKerja.this)
                                        .setTitle("ERROR SIMPAN LAPORAN")
                                        .setMessage(mKet)
                                        .setPositiveButton("OK", null)
                                        .show();
                            } else if (mhasilStatus == 1) {
                                new AlertDialog.Builder(InputHasilKerja.this)
                                        .setTitle("SUKSES")
                                        .setMessage("Laporan kegiatan anda sudah disimpan, silahkan melanjutkan kegiatan yang lain.")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            // Confirming success goes to the main menu with the
                                            // back stack cleared, like the Back button.
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent o = new Intent(InputHasilKerja.this, MainMenuActivity.class);
                                                o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(o);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            }
                                        })
                                        .show();
                            }
                            mProgressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            Toasty.error(InputHasilKerja.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(InputHasilKerja.this, "Server RIMS tidak bisa diraih, Klik tombol Simpan Kembali!", Toast.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The combined id string from the adapter, sent exactly as the adapter built it.
                params.put("collectionid", mIDTUGAS);
                params.put("nip_petugas", mNIP);
                params.put("id_qrcode", mIDQRCODE);
                params.put("ket", mUraian);
                return params;
            }
        };
        MySingleton.getInstance(InputHasilKerja.this).addToRequestque(stringRequest);
    }

    /**
     * Kills the current process; called when the intent carries no NIP.
     */
    private void KeluarApp() {
        // SIGNAL_KILL normally ends the process here, so System.exit is a fallback.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }

    // Shows the server time, advanced by one second on every tick
    class MyTimerTask extends TimerTask {

        /**
         * Splits the server time into three numbers, so "08:15:30" gives 8, 15 and 30; the string
         * needs three colon-separated numeric parts.
         */
        String[] pisah = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);
        /**
         * Seconds elapsed since the task started, counted one per run.
         */
        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        /**
         * The pattern uses hh, the 12-hour clock field, matching the HOUR field set in run.
         */
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            // Each run rebuilds the time from the fixed base plus the counter instead of adding to
            // the previous value, so with base 08:15:58 the third run gives 08:16:01, with
            // Calendar carrying into the minute.
            counterDetik++;
            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);

            final String strCounterJAMRIMS = tglSimpel.format(kalender.getTime());
            // run executes on the Timer's own thread, and views may only be changed on the UI
            // thread, so the text update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJamRIMS.setText(strCounterJAMRIMS);
                }
            });
        }

    }

    /**
     * Builds a TLS socket factory whose trust manager accepts server chains anchored at the single
     * certificate stored in the app's assets.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // The certificate file must exist in assets; if it doesn't, open throws an IOException
        // that the callers only print.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));

        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // Prints the certificate's subject to standard output; the cast assumes an X.509
            // certificate, which this factory type produces.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The stream is closed even if parsing the certificate fails.
            caInput.close();
        }


        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty in-memory keystore, so the asset certificate becomes
        // its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source lets
        // the provider pick its default.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
