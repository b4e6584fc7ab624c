/*
 * Shows the cleaning items (albah) ordered for a ticket before the train departs, lets the crew
 * confirm the received quantities, and posts them back to the webservice. onCreate reads the
 * ticket, station and type from the starting intent, and the login, train number, name and date
 * from SharedPrefManager. It then calls BacaAlbahPraPerjalanan, whose response refills mItemAlbah
 * and binds a fresh AdaptAlbah. Tapping save joins the ids and received quantities of mItemAlbah
 * into two plus-separated strings and, when a train is stored, sends them through
 * KonfirmasiDataAlbahYangDikirim. Both requests first install a socket factory built from an asset
 * certificate, and both reveal btnRefresh when they fail.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptAlbah;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;
import id.gallarix.reskacleancrewapp.item.itemAlbah;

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

public class OTCPraPerjalananActivity extends AppCompatActivity {

    // Komponen // ProgressBar
    ProgressBar mProgressBarOTC;
    String[]    mOSRelease;
    TextView    mEdNama, mEdKereta, mEdKeberangkatan;
    Button      btnSimpan, btnKembali;
    ImageButton btnRefresh;

    // String untuk terima dari Extra //
    String  mID_TIKET;
    /**
     * Station and type arrive with the ticket in the intent extras and are sent through
     * String.valueOf when the list is loaded.
     */
    String  mSTASIUN;
    String  mJENIS;
    /**
     * Train date, number and name are copied from SharedPrefManager only when a train number is
     * stored; otherwise mNoKA stays null, and that blocks saving.
     */
    String  mTglKA, mNoKA, mNamaKA;
    String  mNIP;
    String  mNAMA;
    String  mMODUL;
    String  colIDAlbah;   // Col ID Albah
    String  colJMLAlbah;  // Col Jumlah Albah
    String  urlWebservice;
    /**
     * Full endpoints: the base URL from the urlwebservice string plus a q query naming the action.
     * They are set in onCreate before the first request is queued.
     */
    String  vStrOTCDataAlbah;
    String  vStrOTCSimpanAlbah;
    /**
     * Base clock time that MyTimerTask splits into hour, minute and second; it must keep three
     * colon-separated integer parts, or the task's field initialisers throw when a task is
     * created.
     */
    String  WaktuRIMS ="11:59:59";
    /**
     * Set from the adapter on each save tap, or null when no list has been loaded yet.
     */
    String  kumpulanID;
    String  kumpulanJML;

    // ARRAY LIST ALBAH
    private ArrayList<itemAlbah> mItemAlbah;
    private RecyclerView        mRecylerView;
    /**
     * Replaced by a new instance after each successful load; it stays null until the first load
     * succeeds.
     */
    private AdaptAlbah          mAdapterAlbah;
    MyTimerTask                 myTimerTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An empty VmPolicy.Builder enables no detections, so this replaces any VM-wide StrictMode
        // checks with none before the layout is built.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcpra_perjalanan);


        mProgressBarOTC = (ProgressBar) findViewById(R.id.ProBarSebelumBerangkat);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        btnKembali = (Button) findViewById(R.id.btnKembaliKeMenuCuker);

        // variabel os array
        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        mEdNama = (TextView) findViewById(R.id.edNama);
        mEdKereta = (TextView) findViewById(R.id.edKereta);
        mEdKeberangkatan = (TextView) findViewById(R.id.edKeberangkatan);
        btnRefresh = (ImageButton) findViewById(R.id.btnrefresh);

        // Hidden until a load or a save fails; the error and JSON-failure paths below make it
        // visible.
        btnRefresh.setVisibility(View.INVISIBLE);

        // Shown while the first load runs; bringToFront keeps it drawn above the list.
        mProgressBarOTC.bringToFront();
        mProgressBarOTC.setVisibility(View.VISIBLE);

        mRecylerView = (RecyclerView) findViewById(R.id.recycleyALBAH);
        // The list's own size does not depend on its items, so RecyclerView can skip re-measuring
        // itself when the adapter changes.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));

        // Created once and reused: each load clears and refills this same list, and the save loop
        // reads it.
        mItemAlbah = new ArrayList<>();
        MySingleton.getInstance(this).getRequestQueque();

        // -------------------------------------------------------------- //
        // ---------------------TERIMA VALUE DARI EXTRA----------------------- //
        // -------------------------------------------------------------- //

        Bundle datanya = getIntent().getExtras();
        // Without NOTIKET the dialog only offers a way back to the ticket list. onCreate carries
        // on, and the first load is still sent, with String.valueOf turning the null ticket into
        // the text null.
        if (datanya.getString("NOTIKET") != null) {
            mID_TIKET = datanya.getString("NOTIKET");
            mSTASIUN  = datanya.getString("STASIUN");
            mJENIS    = datanya.getString("JENIS");

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("TIKET TIDAK ADA")
                    .setMessage("Mohon pilih nomor tiket yang hendak diproses!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With NEW_TASK, CLEAR_TOP drops any activities above an existing
                            // ticket-list instance before this screen finishes.
                            OTCPraPerjalananActivity.this.startActivity(new Intent(OTCPraPerjalananActivity.this, OTCPraListTiket.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            finish();
                        }
                    }).show();
        }

        // -------------------------------------------------- //
        // --------------------SESSION------------------------- //
        // -------------------------------------------------- //
        SharedPrefManager pengaturan = new SharedPrefManager(this);

        // When the user is not logged in, the screen opens Masuk and calls finish. finish only
        // takes effect after onCreate returns, so the listeners and the first load below are still
        // set up and sent.
        if (pengaturan.getSPSudahLogin()) {

            mNIP        = pengaturan.getSPNip();
            mNAMA       = pengaturan.getSPNama();
            mEdNama.setText(mNAMA);             // SET NAMA
            mMODUL      = pengaturan.getSPModul();

            // AMBIL DATA KERETA //
            if (!pengaturan.getSPNoka().equals("")) {
                mNoKA   = pengaturan.getSPNoka() ;
                mNamaKA = pengaturan.getSPNamaka();
                // Shown as number/name, so number 10 and name X display as 10/X.
                mEdKereta.setText( mNoKA  +  "/" + mNamaKA);   // SET NAMA KERETA

                mTglKA  = pengaturan.getSpTglka();
                mEdKeberangkatan.setText(mTglKA);  // SET TGL. KERETA

            }

        } else {

            Intent intent = new Intent(OTCPraPerjalananActivity.this, Masuk.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();

        }

        // ---------------------------------------------------- //
        // ------------------- URL WEBSERVICE ------------------ //
        // ---------------------------------------------------- //

        urlWebservice       = getString(R.string.urlwebservice);
        vStrOTCDataAlbah    = urlWebservice + "?q=daftaralbah";
        vStrOTCSimpanAlbah  = urlWebservice + "?q=simpanalbah";

        // btnKembaliCuker ----------------------------------------
        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // Ke Menu OTC //
                intent = new Intent(OTCPraPerjalananActivity.this, MenuOTCActivity.class);
                // CLEAR_TASK with NEW_TASK ends the current task, so this screen is not left
                // behind the menu. Unlike the save-success path, MODUL is not passed here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NIP", mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        // btnSimpan
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adapter belum ada jika data albah gagal dimuat
                kumpulanID = mAdapterAlbah != null ? mAdapterAlbah.getKumpulanIDAlbah() : null;

                // Reset on each tap so a second tap does not append to the strings built by the
                // first.
                colIDAlbah = "";
                colJMLAlbah = "";

                // Each row adds a leading plus, so ids A and B with received quantities 3 and 0
                // give +A+B and +3+0. Both strings are appended under the same condition, so they
                // keep the same order and count.
                for (int i = 0; i < mItemAlbah.size(); i++){
                    if(!mItemAlbah.get(i).getmIdAlbah().equals(null)) {
                        colIDAlbah  = colIDAlbah + "+" + mItemAlbah.get(i).getmIdAlbah();
                        colJMLAlbah = colJMLAlbah + "+" +  mItemAlbah.get(i).getNilaiJmlTerima();
                    }
                }

                // An empty id list means no rows are loaded, and no request is sent; nor is one
                // sent without a stored train (not checked in).
                if (colIDAlbah.equals("")) {

                    new androidx.appcompat.app.AlertDialog.Builder(OTCPraPerjalananActivity.this)
                            .setTitle("ERROR DATA")
                            .setMessage("Tidak ada data ALBAH!")
                            .setPositiveButton("OK", null).show();

                }else if (mNoKA == null) {

                    // mNoKA is only read in onCreate. Checking in after this screen opened has no
                    // effect here until the screen is opened again.
                    Toasty.error(OTCPraPerjalananActivity.this, "Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!", Toast.LENGTH_SHORT , true).show();

                }else{
                    // Reached only with a non-empty id string and a stored train number.
                    KonfirmasiDataAlbahYangDikirim();
                }


            }
        });

        // Reloads through the same method that onCreate uses. The list is cleared and the adapter
        // replaced only when the new response has status 1.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Untuk Fitur Refresh Data //
                BacaAlbahPraPerjalanan();

            }
        });

        // Ambil data ALBAH dari Webservice //
        BacaAlbahPraPerjalanan();

        // ------------------------------------------- //
        // --------------CRASH HANDLER----------------- //
        // ------------------------------------------- //
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * Kills its own process with SIGNAL_KILL; System.exit(1) follows in case the process is still
     * running.
     */
    private void KeluarApp(){

        // Keluar App
        int pid = android.os.Process.myPid();
        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
        System.exit(1);

    }

    /**
     * Posts ticket, station, type, train number and date to the daftaralbah endpoint. Status 1
     * rebuilds mItemAlbah from the data array and binds a new AdaptAlbah. Any other status shows a
     * no-data dialog, a malformed body a JSON error toast, and a network failure a connection
     * toast. The last two reveal btnRefresh for another try.
     */
    private void BacaAlbahPraPerjalanan(){

        mProgressBarOTC.bringToFront();
        mProgressBarOTC.setVisibility(View.VISIBLE);

        // Konfigurasi SSLReques
        try {
            // Sets the process-wide default for HttpsURLConnection to trust the asset certificate.
            // Each failure is only printed, and the request below is still queued with whatever
            // default was already in place.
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

        // DATA GET ALBAH ORDER BARANG-------//
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrOTCDataAlbah
                , new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString returns numbers as text, so both 1 and "1" in the status field
                    // count as success.
                    if (String.valueOf(jsonObject.getString("status")).equals("1")) {

                        mProgressBarOTC.setVisibility(View.INVISIBLE);
                        // Baca // Jika Sukses
                        JSONArray JSONArrayItemAlbah = jsonObject.getJSONArray("data");

                        // MENAMPUNG KE ITEM ARRAY //
                        // Hapus data ALBAH Lama //
                        if( mItemAlbah.size() > 0){
                            // Emptied before refilling so repeated loads do not stack duplicate
                            // rows. A success with an empty data array leaves the list empty, and
                            // a save tap then shows the no-data dialog.
                            mItemAlbah.clear();
                        }
                        // Row numbers start at 1: the prefix increment gives the first item 1 and
                        // the second 2.
                        int  nom = 0;
                        for (int i=0; i < JSONArrayItemAlbah.length();i++){

                            JSONObject Barang   = JSONArrayItemAlbah.getJSONObject(i);
                            String str_id         = Barang.getString("id_albah");
                            String str_nama       = Barang.getString("nama_albah");
                            String str_satuan     = Barang.getString("satuan");
                            // Both quantities must be integers or numeric strings; otherwise
                            // getInt throws, and the whole load goes to the JSON error branch with
                            // the old rows already cleared.
                            int  str_qty_penyelia = Barang.getInt("qty_penyelia");
                            int  str_qty_penerima = Barang.getInt("qty_penerima");

                            mItemAlbah.add(new itemAlbah(++nom,str_id,str_nama,str_satuan,str_qty_penyelia,str_qty_penerima));
                        }

                        // BARU TAMPILKAN //
                        mAdapterAlbah = new AdaptAlbah(OTCPraPerjalananActivity.this,mItemAlbah);
                        // Built after the loop so the adapter receives the complete list at once.
                        mRecylerView.setAdapter(mAdapterAlbah);
                        mProgressBarOTC.setVisibility(View.INVISIBLE);

                    } else{

                        // The progress bar stays visible behind this dialog until it is confirmed.
                        new androidx.appcompat.app.AlertDialog.Builder(OTCPraPerjalananActivity.this)
                                .setTitle("TIDAK ADA DATA")
                                .setMessage("Maaf, Data albah untuk nomor tiket " + mID_TIKET + ", tidak ada.")

                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Hilangkan Progress
                                        mProgressBarOTC.setVisibility(View.INVISIBLE);

                                    }
                                }).show();

                    }

                } catch (JSONException e) {

                    // Hilangkan Progress
                    mProgressBarOTC.setVisibility(View.INVISIBLE);

                    // Error alarm
                    Toasty.error(OTCPraPerjalananActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT , true).show();

                    // Animasi Refresh
                    btnRefresh.bringToFront();
                    // Only failure paths show the refresh button; a later successful load does not
                    // hide it again.
                    btnRefresh.setVisibility(View.VISIBLE);

                    e.printStackTrace();

                }

            }

            //-----------------------------------------------------------------------------------------------------
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Error alarm
                Toasty.error(OTCPraPerjalananActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT , true).show();
                // Hilangkan Progress
                mProgressBarOTC.setVisibility(View.INVISIBLE);

                // Animasi Refresh
                btnRefresh.bringToFront();
                btnRefresh.setVisibility(View.VISIBLE);

            }
            //------------------------------------------------------------------------------------------------------
        }) {

            // Volley calls this when it builds the POST body. String.valueOf turns each null field
            // into the text null, so the map never holds a null value.
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("id_order",  String.valueOf(mID_TIKET));
                params.put("stasiun",   String.valueOf(mSTASIUN));
                params.put("jenis",     String.valueOf(mJENIS));
                params.put("no_ka",     String.valueOf(mNoKA));
                params.put("tanggal_ka", String.valueOf(mTglKA));

                return params;
            }
        };

        // The request runs asynchronously; this method returns before any listener above is
        // called.
        MySingleton.getInstance(OTCPraPerjalananActivity.this).addToRequestque(stringRequest);

    } // Akhir dari albah pra berangkat //

    // -------------------------------------------------------------------------------------------------------- //
    // ----------------------------------- SUBMIT KONFIRMASI ALBAH YANG ADA -------------------------------------- //
    // -------------------------------------------------------------------------------------------------------- //

    private void KonfirmasiDataAlbahYangDikirim(){

        // Posts NIP, train number and date, ticket id and the two plus-joined strings to
        // simpanalbah. Status 0 shows the server's pesan as an error. Status 1 shows it as success
        // and returns to the OTC menu on confirm. The progress bar is hidden after either case.
        mProgressBarOTC.bringToFront();
        mProgressBarOTC.setVisibility(View.VISIBLE);

        // Konfigurasi SSLReques
        try {
            // Same certificate setup as the load request; it is rebuilt for every save.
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

        // SIMPAN ALBAH -------//
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrOTCSimpanAlbah
                , new Response.Listener<String>() {

            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    Log.d("HASIL RESPONSE","RESPONSE:" + response);

                    // status must be an integer, and pesan and query must both be present. A
                    // missing key throws JSONException, and the catch branch shows the JSON error
                    // toast whatever the status was.
                    int    loAksi = jsonObject.getInt("status");
                    String loPesan      = jsonObject.getString("pesan");

                    Log.d("HASIL","Query:"+jsonObject.getString("query"));

                    // Any status other than 0 or 1 shows no dialog; only the progress bar is
                    // hidden.
                    switch (loAksi) {

                        case 0:

                            // INSERT GAGAL //
                            new androidx.appcompat.app.AlertDialog.Builder(OTCPraPerjalananActivity.this)
                                    .setTitle("ERROR SIMPAN ALBAH")
                                    .setMessage(loPesan)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        // Confirming only closes the dialog, so the screen and its
                                        // quantities stay for another try.
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            break;

                        case 1:

                            // INSERT Sukses //
                            new androidx.appcompat.app.AlertDialog.Builder(OTCPraPerjalananActivity.this)
                                    .setTitle("SUKSES")
                                    .setMessage(loPesan)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // OK BACK KE MENU //

                                            Intent intent = new Intent(OTCPraPerjalananActivity.this, MenuOTCActivity.class);
                                            // MODUL is passed here together with NIP and NAMA,
                                            // unlike the back button.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("NIP", mNIP);
                                            intent.putExtra("NAMA", mNAMA);
                                            intent.putExtra("MODUL", mMODUL);

                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                        }
                                    }).show();
                            break;

                    } // Akhir dari Switch //

                    // Hilangkan Progress
                    mProgressBarOTC.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    // Error alarm
                    Toasty.error(OTCPraPerjalananActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT , true).show();

                    // Hilangkan Progress
                    mProgressBarOTC.setVisibility(View.INVISIBLE);

                    // Animasi Refresh
                    btnRefresh.bringToFront();
                    btnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();

                }

            }

            //-----------------------------------------------------------------------------------------------------
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Error alarm
                Toasty.error(OTCPraPerjalananActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT , true).show();
                // Hilangkan Progress
                mProgressBarOTC.setVisibility(View.INVISIBLE);

                // Animasi Refresh
                btnRefresh.bringToFront();
                btnRefresh.setVisibility(View.VISIBLE);

            }
            //------------------------------------------------------------------------------------------------------
        }) {

            // Values go in as they are, without String.valueOf. mNoKA is non-null here because the
            // save tap checks it, and the id and quantity strings are non-empty.
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("nip", mNIP);
                params.put("no_ka", mNoKA);
                params.put("tanggal_ka", mTglKA);
                params.put("col_idalbah", colIDAlbah);
                params.put("col_jmlalbah", colJMLAlbah);
                params.put("id_order", mID_TIKET);
                return params;
            }

        };

        MySingleton.getInstance(OTCPraPerjalananActivity.this).addToRequestque(stringRequest);

    } // Akhir dari Submit Konfirmasi Albah Yang Ada

    // --------------KONFIGURASI SSL ---------------- //

    //Method to get the SSL socket factory
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        //Creating certificate factory instance passing the certificate type
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        //Getting the certificate from the assets folder
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        // Builds a TLS context whose only trusted root is the certificate in the load-der.crt
        // asset. The asset is parsed as X.509 and stored under alias ca in an empty KeyStore of
        // the default type, and a TrustManagerFactory is initialised from that store. A missing
        // asset or a bad certificate throws, and both callers catch and print it.
        Certificate ca;
        try {
            //generating the certificate
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            //closing the stream
            caInput.close();
        }

        //Creating the KeyStore instance
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initialises an empty store, which is required before any entry can be
        // set.
        keyStore.load(null, null);
        //Putting the details from the loaded ca certificate to the key store
        keyStore.setCertificateEntry("ca", ca);

        //initializing trust manager using the key store instance
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        //initializing ssl context with the added trust manager
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers and the default random source are given, so the client presents no
        // certificate of its own.
        sslContext.init(null, tmf.getTrustManagers(), null);

        //returning the socket factory
        return sslContext.getSocketFactory();

    }// AKHIR DARI FUNCTION SOCKET

    // INISIALISASI CLASS TIMER
    class MyTimerTask extends TimerTask{

        // WAKTU RIMS
        String[] pisah = WaktuRIMS.split(":");
        /**
         * These initialisers run when a task is created and read WaktuRIMS at that moment:
         * 11:59:59 gives hour 11, minute 59 and second 59.
         */
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);

        /**
         * Counts runs; each run adds one before computing the time.
         */
        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {

            counterDetik ++ ;

            // The fields are reset to the base on each run and counterDetik seconds are added, so
            // from 11:59:59 run one gives 12:00:00 and run two gives 12:00:01. HOUR is the 12-hour
            // field, and hh also formats in 12-hour form.
            kalender.set(kalender.HOUR, oJam);
            kalender.set(kalender.MINUTE, oMenit);
            kalender.set(kalender.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);

            tglSimpel.format(kalender.getTime());
        }
    }
}//* AKHIR DARI CLASS Sebelum Berangkat Tampil Data Albah */
