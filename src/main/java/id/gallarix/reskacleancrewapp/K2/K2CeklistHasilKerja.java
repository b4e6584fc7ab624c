/*
 * Shows the cleaning tasks for one place, lets a crew member tick the tasks they did and describe
 * the work, then posts that report to the web service. When the screen opens, onCreate reads the
 * worker and place details from the Intent extras and starts two requests: JamBerapa fetches the
 * server time, and parseJSON loads the task list into the RecyclerView through AdaptTugas. The
 * save button reads the ticked task ids from that adapter before simpanLAPORAN sends the report.
 * WaktuRIMS must hold the server time before MyTimerTask is built, because the task parses it when
 * it is constructed and then ticks it forward each second on a Timer thread.
 */
package id.gallarix.reskacleancrewapp.K2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.android.volley.RequestQueue;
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
import java.util.Date;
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

/**
 * Activity state is shared between the UI listeners and the Volley callbacks, which Volley
 * delivers on the main thread. mListTugas and AdaptCheckbox are replaced by each task load, and
 * timer is cancelled in onDestroy.
 */
public class K2CeklistHasilKerja extends AppCompatActivity {
    TextView
            mtxtNama,
            mTxtNamaRuangan,
            mJamRIMS,
            mKetJamRIMS;
    ImageButton
            mImgRefresh;
    Button
            mSimpan,
            mBack;
    EditText
            mEdUraian;
    ProgressBar
            mProgressBar;
    Spinner
            mSpinnerLaporan,
            mSpinnerQRCode;

    String[]
            mOSRelease;

    String
            vStrURLJamBerapa,
            vStrDaftarPekerjaan,
            vStrURLSimpanLaporan,
            urlWebservice;

    private RecyclerView
            mRecylerView;
    private AdaptTugas
            AdaptCheckbox;
    private ArrayList<itemTugas>
            mListTugas;
    private ListView mListView_Tugas;
    private ArrayList<String> listTUGAS,listQRcode;

    String
            mNIP,
            mNAMA,
            mNAMAMODUL,
            mMODUL,
            mID_OPS,
            mID_MODUL,
            mIDQRCODE,
            mIDAOP,
            mIDKODE,
            mIDTEMPAT,
            mNAMATEMPAT,
            mJUDUL,
            mIDBORONGAN,
            vStrDaftarQRCode;
    /**
     * Placeholder base time, overwritten by the server's jamrims before any MyTimerTask is
     * created. Any value here must be three colon-separated integers, because MyTimerTask parses
     * it with split(":") and parseInt.
     */
    String WaktuRIMS = "11:59:59";
    Timer timer;
    MyTimerTask myTimerTask;

    int preSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A VmPolicy built with nothing enabled replaces the process-wide VM policy, so no
        // VM-level StrictMode checks stay active from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_ceklist_hasil_kerja);
        Typeface vfontpenna = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        Typeface vfontother = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");
        mOSRelease=getResources().getStringArray(R.array.OSRelease);

        // All three endpoints share one base URL and differ only in the q query parameter, which
        // selects the server action.
        urlWebservice = getString(R.string.urlwebservice);
        vStrURLJamBerapa  = urlWebservice+"?q=jamberapa";
        vStrDaftarPekerjaan = urlWebservice+"?q=daftartugas";
        vStrURLSimpanLaporan =  urlWebservice+"?q=simpanlaporan";

        mTxtNamaRuangan     = (TextView)findViewById(R.id.txtNamaRuang);
        mTxtNamaRuangan.setTypeface(vfontpenna);
        mKetJamRIMS         = (TextView)findViewById(R.id.xKetJam);
        mJamRIMS            = (TextView)findViewById(R.id.xJamRIMS);
        mBack               = (Button)findViewById(R.id.btnGoback);
        mProgressBar        = (ProgressBar)findViewById(R.id.ProgressBarIHK);
        mImgRefresh         = (ImageButton)findViewById(R.id.imgRefresh);
        mEdUraian           = (EditText)findViewById(R.id.edUraian);
        mSimpan             = (Button)findViewById(R.id.btnSimpan);
        mSimpan.setTypeface(vfontother);

        mKetJamRIMS.setText("Jam RIMS");
        mJamRIMS.setText("  :  :  ");

        // The clock views stay hidden until JamBerapa gets a reply. The refresh button stays
        // hidden until a task load fails, and the failure handlers in parseJSON show it again.
        mKetJamRIMS.setVisibility(View.INVISIBLE);
        mJamRIMS.setVisibility(View.INVISIBLE);
        mImgRefresh.setVisibility(View.INVISIBLE);
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);

        // The time request needs none of the Intent extras, so it is sent before they are read.
        JamBerapa();

        Bundle vdata = getIntent().getExtras();
        // Only NIP is checked. Every other extra is read as it is and may be null, and these
        // values later go into the request parameters. When NIP is missing, KeluarApp kills the
        // process, so the setup below does not run.
        if (vdata.getString("NIP") != null) {

            mNIP = vdata.getString("NIP");
            mNAMA = vdata.getString("NAMA");
            mID_MODUL = vdata.getString("ID_MODUL");
            mNAMAMODUL = vdata.getString("NAMAMODUL");
            mIDQRCODE = vdata.getString("IDQRCODE");
            mIDAOP = vdata.getString("IDAOP");
            mIDKODE = vdata.getString("IDKODE");
            mIDTEMPAT = vdata.getString("IDTEMPAT");
            mIDBORONGAN = vdata.getString("IDBORONGAN");
            mJUDUL = vdata.getString("JUDUL");
            mNAMATEMPAT = vdata.getString("NAMATEMPAT");

            // The heading joins the place name and id with a dash, for example "Lobby-12".
            mTxtNamaRuangan.setText(mNAMATEMPAT+"-"+mIDTEMPAT);
        } else {
            Toasty.error(K2CeklistHasilKerja.this, "NIP dan Nama Kosong", Toast.LENGTH_SHORT, true).show();
            KeluarApp();
        }

        mRecylerView        = (RecyclerView)findViewById(R.id.ListYgHarusDinilai);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRecylerView.addItemDecoration(new DividerItemDecoration(mRecylerView.getContext(), DividerItemDecoration.VERTICAL));
        // The list is created empty before the first load, so the response handler can always
        // clear it and refill it.
        mListTugas = new ArrayList<>();

        // The request queue comes from the shared MySingleton. The requests below add themselves
        // to that same queue through addToRequestque.
        RequestQueue vQueue = MySingleton.getInstance(this).getRequestQueque();
        parseJSON();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button opens MenuK2Activity with CLEAR_TASK, which removes this screen
                // from the back stack.
                Intent vActGoBack = new Intent(K2CeklistHasilKerja.this,MenuK2Activity.class);
                vActGoBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(vActGoBack);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        mSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task list may not be loaded yet (or failed to load)
                String vTugas = AdaptCheckbox == null ? "" : AdaptCheckbox.getKumpulanIdTugas();
                // An empty id string means no task is ticked, and it is also the result when the
                // list has not loaded yet.
                if(vTugas.equals("")){
                    new AlertDialog.Builder(K2CeklistHasilKerja.this)
                            .setTitle("ERROR!")
                            .setMessage("Maaf, Mohon pilih item pekerjaan yang anda lakukan")
                            .setPositiveButton("OK", null)
                            .show();
                    return;
                }else{
                    // The text is trimmed and all single quotes are removed before the check, so "
                    // it's done " becomes "its done". Text made only of spaces counts as empty.
                    String s = mEdUraian.getText().toString().trim().replace("'","");
                    if(s.equals("")){

                        new AlertDialog.Builder(K2CeklistHasilKerja.this)
                                .setTitle("ERROR!")
                                .setMessage("Mohon Uraian pekerjaan anda isi.")
                                .setPositiveButton("OK", null)
                                .show();
                        return;
                    }
                    // Disabled until the reply arrives, so a second tap sends no second report.
                    mSimpan.setEnabled(false);
                    simpanLAPORAN(vTugas,s);
                }

            }
        });

        mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden while the reload runs. The error paths in parseJSON make it
                // visible again.
                mImgRefresh.setVisibility(View.GONE);
                parseJSON();
            }
        });

        CrashHandler crashHandler = CrashHandler.getInstance();
        // Enable catching Exception | Aktif mendeteksi force close
        crashHandler.init(this);
    }
    /**
     * Returns the detector's result for this context. When mock locations are allowed, it also
     * shows an error toast. It makes no change to any screen state.
     */
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;
        isMockLocation = MockLocationDetector.isAllowMockLocationsOn(this);
        if (isMockLocation){
            Toasty.error(K2CeklistHasilKerja.this, "Setting GPS Palsu terdeteksi disetting handphone!", Toast.LENGTH_SHORT, true).show();
            isMockLocation = true;
        }
        return isMockLocation;
    }

    /**
     * Fetches the server time and starts the on-screen clock. The request is a POST with no
     * parameters. A reply must be a JSON object with tglrims and jamrims. On a network error the
     * failure is only logged, so the clock views stay hidden.
     */
    private void JamBerapa() {
        try{
            // This sets the process-wide default socket factory for HttpsURLConnection. If
            // building it fails, the error is only logged and the request still goes out with
            // whatever default was already in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        }catch (java.security.cert.CertificateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (KeyStoreException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (KeyManagementException e){
            e.printStackTrace();
        }

        StringRequest vStrRequest = new StringRequest(Request.Method.POST, vStrURLJamBerapa,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                            try{
                                JSONObject tJsonObj = new JSONObject(response);
                                // The views are made visible before the keys are read. If jamrims
                                // is missing, the JSONException leaves the "  :  :  " placeholder
                                // on screen and no timer is started.
                                mKetJamRIMS.setVisibility(View.VISIBLE);
                                mJamRIMS.setVisibility(View.VISIBLE);

                                String tglrims = tJsonObj.getString("tglrims");
                                String jamrims = tJsonObj.getString("jamrims");

                                    WaktuRIMS=tJsonObj.getString("jamrims");

                                    // The first tick comes after one second and later ticks every
                                    // second. The task is constructed only after WaktuRIMS is
                                    // assigned on the line above, so it parses the server's time
                                    // and not the placeholder.
                                    timer = new Timer();
                                    myTimerTask = new MyTimerTask();
                                    timer.schedule(myTimerTask, 1000, 1000);

                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }

                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(vStrRequest);
    }
    /**
     * Loads the tasks for mIDTEMPAT into the RecyclerView. The progress bar shows during the
     * request and is hidden on every outcome. The refresh button is shown again on any failure, so
     * the user can retry.
     */
    private void parseJSON() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        try{
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        }catch (java.security.cert.CertificateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (KeyStoreException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (KeyManagementException e){
            e.printStackTrace();
        }

        StringRequest vStrRequest = new StringRequest(Request.Method.POST, vStrDaftarPekerjaan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{
                            // The reply must be a top-level JSON array. A JSON object or plain
                            // text goes to the JSONException branch, which shows the parser's
                            // message in a toast.
                            JSONArray array = new JSONArray(response);

                            // Cleared first, so entries added before a JSON error in a later element
                            // are not shown twice after a refresh.
                            mListTugas.clear();
                            for (int i  = 0; i < array.length(); i++) {
                                // Each element must have idtugas, idtempat, namatugas,
                                // totdikerjakan and totdinilai. If any key is missing, the loop
                                // stops at that element with a JSONException, and the adapter is
                                // not replaced.
                                JSONObject tJsonObj = array.getJSONObject(i);
                                String vKodeTugas = tJsonObj.getString("idtugas");
                                String vKodeItem = tJsonObj.getString("idtempat");
                                String vNamaItem = tJsonObj.getString("namatugas");
                                String vHasil = tJsonObj.getString("totdikerjakan");
                                String vNilai = tJsonObj.getString("totdinilai");

                                // Each item starts unticked, with the task id, name, done count
                                // and rated count.
                                mListTugas.add(new itemTugas(false,vKodeTugas, vNamaItem, vHasil,vNilai));
                            }
                            // A new adapter is made on each successful load, so ticks made before
                            // a refresh are lost. The save handler reads whichever adapter is
                            // current.
                            AdaptTugas adapter = new AdaptTugas(K2CeklistHasilKerja.this,mListTugas);
                            AdaptCheckbox = adapter;
                            mRecylerView.setAdapter(AdaptCheckbox);
                            mImgRefresh.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                        }catch (JSONException e){
                            Toasty.error(K2CeklistHasilKerja.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mImgRefresh.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(K2CeklistHasilKerja.this,
                                "Server RIMS tidak bisa diraih, Klik tombol Refresh!",
                                Toast.LENGTH_SHORT,true).show();
                        mImgRefresh.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }

                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // The only parameter is the place id from the Intent extras.
                params.put("idtempat",mIDTEMPAT);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(vStrRequest);
    }
    /**
     * Posts the report and handles the reply, which must be a JSON object with an integer status
     * and a pesan string. Status 0 shows pesan in an error dialog, and status 1 shows a success
     * dialog. Any other status shows nothing and only resets the progress bar and button. The save
     * button is enabled again on every path.
     */
    private void simpanLAPORAN(String colIDTUGAS, String mUraian) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        try{
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        }catch (java.security.cert.CertificateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (KeyStoreException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (KeyManagementException e){
            e.printStackTrace();
        }

        StringRequest vStrRequest = new StringRequest(Request.Method.POST, vStrURLSimpanLaporan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{
                            JSONObject tJsonObj = new JSONObject(response);

                            int iStatus = tJsonObj.getInt("status");
                            // pesan is read before status is checked, so a reply without it fails
                            // as a JSON error even when status is 1.
                            String vMsg = tJsonObj.getString("pesan");
                            if(iStatus==0){
                                new AlertDialog.Builder(K2CeklistHasilKerja.this)
                                        .setTitle("ERROR SIMPAN LAPORAN")
                                        .setMessage(vMsg)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }else if(iStatus==1){
                                new AlertDialog.Builder(K2CeklistHasilKerja.this)
                                        .setTitle("SUKSES")
                                        .setMessage("Laporan kegiatan anda sudah disimpan, silahkan melanjutkan kegiatan yang lain.")
                                            .setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Confirming success opens MainMenuActivity with
                                                            // CLEAR_TASK, so the finished report screen cannot
                                                            // be reached with back.
                                                            Intent vActGoBack = new Intent(K2CeklistHasilKerja.this,MainMenuActivity.class);
                                                            vActGoBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(vActGoBack);
                                                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                                        }
                                                    })
                                            .show();
                            }

                            mProgressBar.setVisibility(View.GONE);
                            mSimpan.setEnabled(true);
                        }catch (JSONException e){
                            Toasty.error(K2CeklistHasilKerja.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mProgressBar.setVisibility(View.GONE);
                            mSimpan.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(K2CeklistHasilKerja.this,
                                "Server RIMS tidak bisa diraih, Klik tombol Simpan Kembali!",
                                Toast.LENGTH_SHORT,true).show();
                        mProgressBar.setVisibility(View.GONE);
                        mSimpan.setEnabled(true);
                    }

                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // collectionid holds the id string from the adapter exactly as returned. ket holds
                // the trimmed text with its quotes removed.
                params.put("collectionid",colIDTUGAS);
                params.put("nip_petugas",mNIP);
                params.put("id_qrcode",mIDQRCODE);
                params.put("ket",mUraian);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(vStrRequest);
    }

    @Override
    protected void onDestroy() {
        // The clock's timer thread would otherwise tick on for the finished screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // Kills the process immediately
    private void KeluarApp(){
        // SIGNAL_KILL kills the process at once, so System.exit is reached only if the signal is
        // not delivered.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }
    /**
     * Builds a TLS socket factory whose only trusted certificate is the one in the asset
     * load-der.crt. Connections that use it accept only servers whose chain ends at that
     * certificate. It throws if the asset is missing or is not a valid X.509 certificate.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;

        try{
            ca = cf.generateCertificate(caInput);
            System.out.println("ca="+((X509Certificate)ca).getSubjectDN());
        }finally {
            // The stream is closed even when parsing fails, and the parse error is then passed to
            // the caller.
            caInput.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) sets up an empty keystore in memory, so the only entry is the
        // certificate added next.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        SSLContext context1 = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered. Passing null for the
        // random source uses the default one.
        context1.init(null, tmf.getTrustManagers(), null);

        return context1.getSocketFactory();
    }

    // Advances the server clock by one second on every tick and shows it
    class MyTimerTask extends TimerTask {
        /**
         * These fields are set once, when the task is constructed, from the WaktuRIMS value at
         * that moment. If WaktuRIMS changes later, this task keeps its own copy.
         */
        String[] pisah = WaktuRIMS.split(":");
        int oJam= Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);


        /**
         * Counts the seconds that have passed since the base time. Each tick adds this count to
         * the base again instead of adding one second to the previous display, so the calendar's
         * state carries nothing over between ticks.
         */
        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            counterDetik++;
            // Calendar.HOUR is the 12-hour field, and the calendar is lenient, so values of 12 and
            // above roll over into the AM/PM part. The hh pattern then prints 01–12 with no AM/PM
            // marker, so a server time of 14:00:00 displays as 02:00:01 after the first tick.
            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND, oDetik);
            // Worked example: with a base of 10:15:58, the first tick gives 10:15:59 and the
            // second gives 10:16:00, because the added seconds carry into the minutes.
            kalender.add(Calendar.SECOND, counterDetik);
            Date date_ = kalender.getTime();
            final String strCounterJAMRIMS = tglSimpel.format(date_);

            // run() executes on the Timer's background thread, so the TextView is updated by
            // posting the new text to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mJamRIMS.setText(strCounterJAMRIMS);
                }});
        }

    }
}
