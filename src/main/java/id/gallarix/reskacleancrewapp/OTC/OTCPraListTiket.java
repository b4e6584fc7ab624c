/*
 * Shows the logged-in user's OTC tickets for one train, fetched from the webservice, and lets the
 * user swipe a ticket to process it. onCreate reads the login session and redirects to Masuk if
 * there is none. It then fills the train header, wires the back and refresh buttons and calls
 * BacaTiketAlbahKeretaIni. That loader installs a certificate-based socket factory, POSTs the NIP,
 * train number and date, and on status "1" rebuilds mItemTiketAlbah, the adapter and a swipe
 * handler that reads rows from that same list by adapter position. MyTimerTask builds a clock
 * string from the fixed base time in WaktuRIMS.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import id.gallarix.reskacleancrewapp.adapter.AdaptTiketAlbah;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;
import id.gallarix.reskacleancrewapp.item.itemTiketAlbah;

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
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTCPraListTiket extends AppCompatActivity {
    //KEBUTUHAN CLASS
    private RecyclerView mRecylerView;
    /**
     * Recreated on every successful load and handed mItemTiketAlbah, so adapter positions and list
     * indexes stay the same.
     */
    private AdaptTiketAlbah mAdaptTiketAlbah;
    /**
     * The swipe callback indexes this list with getAdapterPosition, so it must hold exactly the
     * rows the adapter shows, in the same order.
     */
    private ArrayList<itemTiketAlbah> mItemTiketAlbah;

    //KEBUTUHAN DATA
    String mNIP, mPembuatTiket;
    String mNAMA;
    String mMODUL;
    String mNamaKA;
    String mNoKA;
    String mTglKA;
    String intID_Order;
    String[] mOSRelease;
    //KEBUTUHAN WEBSERVICE
    String urlWebservice;

    //+++ KEBUTUHAN TIMER
    MyTimerTask myTimerTask;
    /**
     * Base time for MyTimerTask, split on ':' into hour, minute and second. It must hold three
     * integer parts, or building the task throws.
     */
    String WaktuRIMS = "11:59:59";



    //KEBUTUHAN UI
    ProgressBar mProgressBar;
    ImageButton mBtnRefresh, mBtnRefreshKategori;
    TextView txtNamaKA,txtKeberangkatan;
    String vStrOTCDaftarTiket;
    Button btnKembali;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The VM policy is replaced with one built from an empty Builder, so no VM checks are
        // enabled; this runs before super.onCreate.
        StrictMode. setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcpra_list_tiket);
        //definisikan alamat webservice
        urlWebservice = getString(R.string.urlwebservice);
        //definisikan webservice daftar tiket
        vStrOTCDaftarTiket = urlWebservice + "?q=listtiket_otc" ;
        //inisialisasi ProgressBar
        mProgressBar = findViewById(R.id.ProgressBar_listtiket);
        mBtnRefresh = (ImageButton) findViewById(R.id.btnrefresh_listtiket);
        txtNamaKA = findViewById(R.id.edKereta);
        txtKeberangkatan = findViewById(R.id.edKeberangkatan);
        btnKembali = findViewById(R.id.btnKembaliListTiket);
        // Puts the spinner above the RecyclerView; both the spinner and the refresh button start
        // hidden, and the refresh button only appears after a failed load.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE); // Hide Progress
        mBtnRefresh.setVisibility(View.INVISIBLE);




        mRecylerView = findViewById(R.id.recycleTiketAlbah);

        //Menggunakan Layout Manager dan Untuk Memposisikan Item Di dalam RecyclerView

        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));

        mItemTiketAlbah  = new ArrayList<>();
        MySingleton.getInstance(OTCPraListTiket.this).getRequestQueque();

        //SESSION MASUK SHARED PREF
        SharedPrefManager sharedPrefManager = new SharedPrefManager(this);
        // Without a session the activity starts Masuk and finishes, but onCreate still goes on to
        // the load below, so mNIP, mNoKA and mTglKA are null for that request.
        if (sharedPrefManager.getSPSudahLogin()) {
            mNIP = sharedPrefManager.getSPNip();
            mNAMA = sharedPrefManager.getSPNama();
            mMODUL = sharedPrefManager.getSPModul();
            // The header is filled only when a train number is stored. For example, number "10"
            // and name "X" show "10/X"; otherwise mNoKA and mTglKA stay null.
            if(!sharedPrefManager.getSPNoka().equals("")){
                mNoKA = sharedPrefManager.getSPNoka();
                mNamaKA = sharedPrefManager.getSPNamaka();
                mTglKA = sharedPrefManager.getSpTglka();
                txtNamaKA.setText(mNoKA+"/"+mNamaKA);
                txtKeberangkatan.setText(mTglKA);
            }
        } else {
            startActivity(new Intent(OTCPraListTiket.this, Masuk.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i1 = new Intent(OTCPraListTiket.this, MenuOTCActivity.class);
                // CLEAR_TASK with NEW_TASK starts the menu in a fresh task, which removes this
                // activity without calling finish. NIP and NAMA are forwarded as extras.
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i1.putExtra("NIP",mNIP);
                i1.putExtra("NAMA",mNAMA);
                startActivity(i1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        //EVENT CLASS
        //jika tombol di klik

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //tampilkan progress bar dan baca ulang daftar tiket
                BacaTiketAlbahKeretaIni();
            }
        });

        //tampung daftar tiket alergi albah
        BacaTiketAlbahKeretaIni();
        CrashHandler.getInstance().init(OTCPraListTiket.this);

    }



    /**
     * Shows the spinner, then sends the list request. Every outcome hides the spinner: success
     * rebuilds the list, while a non-"1" status, bad JSON or a Volley error shows a toast and the
     * refresh button.
     */
    private void BacaTiketAlbahKeretaIni() {
        mProgressBar.setVisibility(View.VISIBLE); // Show Progress
        mProgressBar.bringToFront();
        try {
            // Any exception while building the factory is only printed, and the request below is
            // still sent with whatever default factory was already set.
            SSLSocketFactory sslSocketFactory = getSocketFactory(getApplicationContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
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

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrOTCDaftarTiket,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "status" key throws JSONException and ends in the
                            // JSON-error branch. Any value other than "1", such as "0", goes to
                            // the empty-ticket branch.
                            String Status = String.valueOf(jsonObject.getString("status"));
                            if(Status.equals("1")){
                                mProgressBar.setVisibility(View.INVISIBLE); // Hide Progress
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Clearing before refilling keeps a refresh from appending a
                                // second copy of the rows.
                                if (mItemTiketAlbah.size() > 0) {
                                    mItemTiketAlbah.clear();
                                }
                                // A missing field in any row throws JSONException, which skips the
                                // adapter update and shows the JSON-error toast, even if earlier
                                // rows were already added.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject JsonObjectdetail = jsonArray.getJSONObject(i);
                                    String IdOrder = JsonObjectdetail.getString("id_order");
                                    String Stasiun = JsonObjectdetail.getString("stasiun");
                                    String Jenis = JsonObjectdetail.getString("jenis");
                                    String Penyelia = JsonObjectdetail.getString("penyelia");
                                    String Penerima = JsonObjectdetail.getString("penerima");
                                    // Overwritten on each row, so after the loop it holds the last
                                    // row's penyelia.
                                    mPembuatTiket = JsonObjectdetail.getString("penyelia");
                                    // Rows are numbered from "1". The Java literal "\\\\" is two
                                    // backslash characters, so each adjacent pair is removed from
                                    // the id (a\\b becomes ab) and a single backslash is kept.
                                    mItemTiketAlbah.add(new itemTiketAlbah(String.valueOf(i + 1), IdOrder.replace("\\\\",""),
                                            Stasiun, Jenis, Penyelia, Penerima));
                                }

                                mAdaptTiketAlbah = new AdaptTiketAlbah(OTCPraListTiket.this, mItemTiketAlbah);
                                mRecylerView.setAdapter(mAdaptTiketAlbah);
                                mBtnRefresh.setVisibility(View.INVISIBLE);

                                //TOUCH HELPER
                                //Geser item untuk memproses tiket
                                ItemTouchHelper itemTouchHelper = new
                                        ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                                                ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                                            @Override
                                            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                                // Drag directions are 0 and this returns false, so
                                                // rows cannot be reordered; only left and right
                                                // swipes do anything.
                                                return false;
                                            }

                                            @Override
                                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                                                // Compares the logged-in NIP against the swiped
                                                // row's penyelia, the maker of that ticket.
                                                if(mItemTiketAlbah.get(viewHolder.getAdapterPosition()).getmPenyelia().equals(mNIP)){
                                                    //alert dengan 1 button
                                                    new AlertDialog.Builder(OTCPraListTiket.this)
                                                            .setTitle("ERROR PROSESING TIKET")
                                                            .setMessage("Tiket '" + mItemTiketAlbah.get(viewHolder.getAdapterPosition()).getmIdOrder() +"' dibuat oleh anda, dan harus divalidasi oleh Leader OTC lain.")
                                                            // Specifying a listener allows you to take an action before dismissing the dialog.
                                                            // The dialog is automatically dismissed when a dialog button is clicked.
                                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent i1 = new Intent(OTCPraListTiket.this, MenuOTCActivity.class);
                                                                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    i1.putExtra("NIP",mNIP);
                                                                    i1.putExtra("NAMA",mNAMA);
                                                                    startActivity(i1);
                                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                                }
                                                            })
                                                            .show();

                                                }else{
                                                    // The swiped row is not removed from the list. The
                                                    // ticket's id, station and type go to
                                                    // OTCPraPerjalananActivity as NOTIKET, STASIUN and
                                                    // JENIS, and the clear-task flags remove this
                                                    // screen.
                                                    String IdOrder = mItemTiketAlbah.get(viewHolder.getAdapterPosition()).getmIdOrder();
                                                    String Stasiun = mItemTiketAlbah.get(viewHolder.getAdapterPosition()).getmStasiun();
                                                    String Jenis = mItemTiketAlbah.get(viewHolder.getAdapterPosition()).getmJenis();

                                                    Intent i1 = new Intent(OTCPraListTiket.this, OTCPraPerjalananActivity.class);
                                                    i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    i1.putExtra("NOTIKET",IdOrder);
                                                    i1.putExtra("STASIUN",Stasiun);
                                                    i1.putExtra("JENIS",Jenis);
                                                    startActivity(i1);
                                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                }

                                            }
                                        });
                                // Attached only after the adapter is set, because the callback
                                // reads positions from the list that backs the adapter.
                                itemTouchHelper.attachToRecyclerView(mRecylerView);
                            } else {
                                // Reached for any status other than "1"; the refresh button
                                // becomes the way to retry.
                                Toasty.error(OTCPraListTiket.this, getString(R.string.jsontiket_kosong), Toast.LENGTH_SHORT, true).show();
                                mProgressBar.setVisibility(View.INVISIBLE); // Hide Progress
                                mBtnRefresh.bringToFront();
                                mBtnRefresh.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            Toasty.error(OTCPraListTiket.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                            mProgressBar.setVisibility(View.INVISIBLE); // Hide Progress
                            mBtnRefresh.bringToFront();
                            mBtnRefresh.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(OTCPraListTiket.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.INVISIBLE); // Hide Progress
                mBtnRefresh.bringToFront();
                mBtnRefresh.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nippenerima", String.valueOf(mNIP));
                params.put("no_ka", String.valueOf(mNoKA));
                params.put("tanggal_ka", String.valueOf(mTglKA));
                return params;
            }
        };
        // The request is queued on the shared queue. Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        MySingleton.getInstance(OTCPraListTiket.this).addToRequestque(stringRequest);
    }

    /**
     * Builds a TLS socket factory whose trust manager trusts only the certificate in the asset
     * load-der.crt. The X.509 parse, the keystore setup and the context setup are each needed, and
     * any failure is thrown to the caller.
     */
    public SSLSocketFactory getSocketFactory (Context mainContext) throws
            CertificateException,IOException,
            KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException {

        // Buat objek CertificateFactory
        CertificateFactory cf = CertificateFactory.getInstance("X.509");


        // Buat InputStream sertifikat
        InputStream caInput = new BufferedInputStream(this.getAssets().open("load-der.crt"));
        Certificate ca;
        // The finally block closes the asset stream even if parsing the certificate throws.
        try {
            // Generate sertifikat dari InputStream
            ca = cf.generateCertificate(caInput);
            // The cast holds because the factory was created for X.509; the subject name is
            // printed to standard output.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }


        // Buat KeyStore yang mengandung certificate
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty keystore, and this must happen before
        // setCertificateEntry, which would otherwise throw KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);


        // Membuat TrustManager yang men-trust CAs di keyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust manager is initialised from a keystore that holds only the "ca" entry, so
        // server chains are checked against that single certificate.
        tmf.init(keyStore);


        // membuat SSLContext yang menggunakan TrustManager diatas
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom uses
        // the default source.
        context.init(null, tmf.getTrustManagers(), null);

        // mengembalikan socketfactory dari SSLContext
        return context.getSocketFactory();
    }

    /**
     * The fields below are set once, when the task is created. From "11:59:59" they give hour 11,
     * minute 59 and second 59, and counterDetik starts at 0.
     */
    class MyTimerTask extends TimerTask{
        String[] pisah = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);
        int counterDetik = 0; //waktu start

        Calendar kalender = Calendar.getInstance();
        /**
         * "hh" is a 12-hour field and the pattern has no AM/PM marker, so the hour text is always
         * between 01 and 12.
         */
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            // Each run resets hour, minute and second to the base and then adds the running count.
            // The first run gives 11:59:59 plus 1 second, formatted as "12:00:00", and the second
            // run gives "12:00:01". The date and AM/PM fields are not reset between runs.
            counterDetik++;
            //CURRENT JAM:MENIT:DETIK

            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND , oDetik);
            kalender.add(Calendar.SECOND , counterDetik);
            Date tglCurrent = kalender.getTime();

            String waktuCurrent = tglSimpel.format(tglCurrent);
        }
    }



}
