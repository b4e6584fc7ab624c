/*
 * Shows the albah items for the train the logged-in crew member has checked in to, and sends the
 * received quantities back to a web service. onCreate reads login and train data from
 * SharedPrefManager and then at once requests a handover ticket. The ticket response fills
 * mItemAlbah and binds it to the RecyclerView through AdaptAlbah. The save button joins ids and
 * received quantities from that same list into plus-joined strings and posts them with the ticket
 * number returned earlier, so saving depends on a successful ticket request. Both requests first
 * install a TLS socket factory that trusts a certificate bundled in the app assets.
 */
package id.gallarix.reskacleancrewapp.OTC;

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

import androidx.appcompat.app.AlertDialog;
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

/**
 * Its fields hold the logged-in user (mNIP, mNAMA, mMODUL), the checked-in train (mNoKA, mNamaKA,
 * mTglKA) and the ticket number, shared between the click listeners and the two Volley callbacks.
 * Volley delivers those callbacks on the main thread, so they touch the views directly.
 */
public class OTCSerahTerimaAlbah extends AppCompatActivity {

    ProgressBar mProgressBar;
    ImageButton mBtnRefresh;
    TextView txtNamaOTC, txtNamaKA, txtKeberangkatan;
    Button btnKembali, btnSimpan;
    String mNIP, mNAMA, mMODUL, mNoKA, mNamaKA, mTglKA;
    /**
     * Set only by a successful ticket response, and sent as id_order when saving.
     */
    String mNoTiketSerahTerima;
    TextView mTxtNoTiket;
    /**
     * Start time split into hour, minute and second when a MyTimerTask is created; it needs three
     * numeric parts separated by colons, or the task's field initializers throw.
     */
    String WaktuRIMS = "11:59:59";

    /**
     * Both endpoints share the base URL from the urlwebservice string resource and differ only in
     * the q query value.
     */
    String urlWebservice, vStrOTCCreateTiketSerahTerima, vStrOTCSimpanAlbahSerahTerima;

    private ArrayList<itemAlbah> mItemAlbah;
    private RecyclerView mRecylerView;
    private AdaptAlbah mAdapterAlbah;
    String kumpulanID, kumpulanJML;
    /**
     * Rebuilt from mItemAlbah on each save tap and read by the save request's getParams, so they
     * must be filled before SimpanDataAlbahYangDiSerahTerimaKan queues its request.
     */
    String colIDAlbah, colJMLAlbah, intID_Order;
    String mOSRelease[];

    MyTimerTask myTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A VM policy built with no detections enabled, so it replaces any earlier VM policy with
        // one that checks nothing; it is set before super.onCreate.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcserah_terima_albah);

        urlWebservice = getString(R.string.urlwebservice);
        vStrOTCCreateTiketSerahTerima = urlWebservice + "?q=tiket_serahterima";
        vStrOTCSimpanAlbahSerahTerima = urlWebservice + "?q=simpanalbah_serahterima";

        mProgressBar = findViewById(R.id.ProBarSerahTerima);
        mBtnRefresh = findViewById(R.id.btnrefreshSerahTerima);

        txtNamaOTC = findViewById(R.id.edNamaOTC);
        txtNamaKA = findViewById(R.id.edKeretaST);
        txtKeberangkatan = findViewById(R.id.edKeberangkatanST);

        btnKembali = findViewById(R.id.btnKembaliSerahTerima);
        btnSimpan = findViewById(R.id.btnSimpanSerahTerima);

        mTxtNoTiket = findViewById(R.id.txtNoTiket);

        mProgressBar.bringToFront();
        // The progress bar starts hidden, and the refresh button only appears after a failure in
        // one of the two requests.
        mProgressBar.setVisibility(View.INVISIBLE);
        mBtnRefresh.setVisibility(View.INVISIBLE);

        //Inisialisasi Recycler View
        mRecylerView = findViewById(R.id.recycleyST);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        // The same list object is filled by the ticket response, handed to the adapter and read by
        // the save button.
        mItemAlbah = new ArrayList<>();

        MySingleton.getInstance(this).getRequestQueque();
        SharedPrefManager mSharedPrefManager = new SharedPrefManager(this);

        // finish() does not leave onCreate, so even without a stored login the listeners below are
        // still set and the ticket request is still queued, with null user and train fields.
        if (!mSharedPrefManager.getSPSudahLogin()) {
            startActivity(new Intent(this, Masuk.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else {
            mNIP = mSharedPrefManager.getSPNip();
            mNAMA = mSharedPrefManager.getSPNama();
            mMODUL = mSharedPrefManager.getSPModul();

            // Train fields are read only when a train number is stored; otherwise mNoKA stays
            // null, which the save button treats as not checked in.
            if (!mSharedPrefManager.getSPNoka().equals("")) {
                mNoKA = mSharedPrefManager.getSPNoka();
                mNamaKA = mSharedPrefManager.getSPNamaka();
                mTglKA = mSharedPrefManager.getSpTglka();

                txtNamaOTC.setText(mNAMA);
                txtNamaKA.setText(mNoKA + "/" + mNamaKA);
                txtKeberangkatan.setText(mTglKA);
            }
        }

        // Returns to MenuOTCActivity on a cleared task, passing NIP and NAMA but not MODUL, unlike
        // the success path after saving.
        btnKembali.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OTCSerahTerimaAlbah.this, MenuOTCActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NIP", mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Reissues the whole ticket request, which clears and reloads the list; it does not retry
        // a failed save.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreateTiketSerahTerimaKeretaIni();
            }
        });

        // Runs on each onCreate, so every new instance of this activity requests its own ticket.
        CreateTiketSerahTerimaKeretaIni();

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There is no adapter until a ticket's albah list has loaded.
                kumpulanID = mAdapterAlbah != null ? mAdapterAlbah.getKumpulanIDAlbah() : null;
                colIDAlbah = "";
                colJMLAlbah = "";
                // Joins every item in list order, each prefixed with a plus sign: ids 5 and 9 with
                // received quantities 2 and 0 give colIDAlbah "+5+9" and colJMLAlbah "+2+0", so
                // the two strings match up position by position.
                for (int positionnn = 0; positionnn < mItemAlbah.size(); positionnn++) {
                    if (!mItemAlbah.get(positionnn).getmIdAlbah().equals(null)) {
                        colIDAlbah += "+" + mItemAlbah.get(positionnn).getmIdAlbah();
                        colJMLAlbah += "+" + mItemAlbah.get(positionnn).getNilaiJmlTerima();

                    }
                }

                // This is the case only when the list has no items, for example before any ticket
                // response has filled it. Without a stored train (not checked in) nothing is sent
                // either.
                if (colIDAlbah.equals("")) {
                    new AlertDialog.Builder(OTCSerahTerimaAlbah.this).
                            setTitle("ERROR DATA")
                            .setMessage("Tidak ada data ALBAH!")
                            .setPositiveButton("OK", null).show();
                } else if (mNoKA == null) {
                    Toasty.error(OTCSerahTerimaAlbah.this, "Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!", Toast.LENGTH_SHORT, true).show();
                } else {
                    SimpanDataAlbahYangDiSerahTerimaKan();
                }
            }
        });

        CrashHandler.getInstance().init(this);

    }

    /**
     * Posts the receiver NIP, train number and train date to the tiket_serahterima endpoint. On
     * status "1" it stores the returned ticket, rebuilds mItemAlbah from the data array and
     * attaches a new adapter. On any other status or malformed JSON it shows a dialog whose OK
     * button returns to the menu.
     */
    private void CreateTiketSerahTerimaKeretaIni() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        try {
            // Replaces the process-wide default socket factory of HttpsURLConnection with one that
            // trusts the bundled certificate; if building it fails, the exception is only printed
            // and the request is still sent with whatever default was in place.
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

        final StringRequest mRequest = new StringRequest(Request.Method.POST,
                vStrOTCCreateTiketSerahTerima,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String status = jsonObject.getString("status");
                            final String pesan = jsonObject.getString("pesan");

                            // status is compared as text; getString converts a numeric 1 in the
                            // JSON to "1", so either form matches.
                            if (String.valueOf(status).equals("1")) {
                                mNoTiketSerahTerima = jsonObject.getString("tiket");
                                mTxtNoTiket.setText(mNoTiketSerahTerima);

                                // Clearing first keeps a refresh from appending a second copy of
                                // the items to the list the previous adapter still holds.
                                if (mItemAlbah.size() > 0) {
                                    mItemAlbah.clear();
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                // Each row gets a 1-based sequence number from its array index, so
                                // the third entry is numbered 3; getInt fails on a missing or
                                // non-numeric quantity, which leads to the JSONException branch.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject albahObject = jsonArray.getJSONObject(i);

                                    String idAlbah = albahObject.getString("id_albah");
                                    String namaAlbah = albahObject.getString("nama_albah");
                                    String satuanAlbah = albahObject.getString("satuan");
                                    int jmlAlbahkpd = albahObject.getInt("qty_penyelia");
                                    int jmlMaxSerahAlbah = albahObject.getInt("qty_penerima");
                                    mItemAlbah.add(new itemAlbah(i + 1, idAlbah, namaAlbah, satuanAlbah, jmlAlbahkpd, jmlMaxSerahAlbah));
                                }

                                // A new adapter is created on each successful response; the save
                                // button reads the list itself, not the adapter.
                                mAdapterAlbah = new AdaptAlbah(OTCSerahTerimaAlbah.this, mItemAlbah);
                                mRecylerView.setAdapter(mAdapterAlbah);

                                mProgressBar.setVisibility(View.INVISIBLE);
                            } else {
                                // Any status other than "1" shows the server's message, and OK
                                // goes back to the menu, so the screen is not used without a
                                // ticket.
                                new AlertDialog.Builder(OTCSerahTerimaAlbah.this).
                                        setTitle("ERROR")
                                        .setMessage(pesan)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(OTCSerahTerimaAlbah.this, MenuOTCActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("NIP", mNIP);
                                                intent.putExtra("NAMA", mNAMA);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                            }
                                        }).show();
                            }

                        } catch (JSONException e) {
                            // Reached when the response is not JSON or lacks status, pesan, tiket,
                            // data or a row field; OK leaves for the menu just as on a refused
                            // ticket.
                            new AlertDialog.Builder(OTCSerahTerimaAlbah.this).
                                    setTitle("ERROR")
                                    .setMessage("Data tiket tidak bisa dicreate karena data albah masih kosong!.")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(OTCSerahTerimaAlbah.this, MenuOTCActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("NIP", mNIP);
                                            intent.putExtra("NAMA", mNAMA);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }).show();

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A connection error keeps the user on this screen and reveals the refresh
                        // button so the ticket can be requested again.
                        Toasty.error(OTCSerahTerimaAlbah.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // String.valueOf turns a null field into the text "null", so this request is still
                // built when no train was stored.
                hashMap.put("nippenerima", String.valueOf(mNIP));
                hashMap.put("no_ka", String.valueOf(mNoKA));
                hashMap.put("tanggal_ka", String.valueOf(mTglKA));
                return hashMap;
            }
        };
        // Both requests go through the shared MySingleton queue that onCreate touched before any
        // request was made.
        MySingleton.getInstance(this).addToRequestque(mRequest);
    }

    /**
     * Posts the joined id and quantity strings, with user, train and ticket, to the
     * simpanalbah_serahterima endpoint; it is reached only from the save button after its
     * empty-list and train checks pass.
     */
    private void SimpanDataAlbahYangDiSerahTerimaKan() {
        mProgressBar.bringToFront();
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

        StringRequest mRequest = new StringRequest(Request.Method.POST,
                vStrOTCSimpanAlbahSerahTerima,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("HASIL RESPONSE", "RESPONSE:" + response);

                            // The response must carry status, pesan and query; a missing query
                            // still fails the parse even though it is only logged.
                            int respon = jsonObject.getInt("status");
                            final String pesan = jsonObject.getString("pesan");
                            final String ParseQuery = jsonObject.getString("query");
                            Log.d("HASIL", "Query:" + ParseQuery);

                            // Status 0 shows the server's message and stays on this screen so the
                            // user can save again; 1 shows it and OK returns to the menu; any
                            // other value shows nothing and only hides the progress bar.
                            switch (respon) {
                                case 0:
                                    new AlertDialog.Builder(OTCSerahTerimaAlbah.this).
                                            setTitle("ERROR SIMPAN ALBAH")
                                            .setMessage(pesan)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                    break;
                                case 1:
                                    new AlertDialog.Builder(OTCSerahTerimaAlbah.this).
                                            setTitle("SUKSES")
                                            .setMessage(pesan)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(OTCSerahTerimaAlbah.this, MenuOTCActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.putExtra("NIP", mNIP);
                                                    intent.putExtra("NAMA", mNAMA);
                                                    intent.putExtra("MODUL", mMODUL);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                }
                                            }).show();
                                    break;
                            }
                            mProgressBar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            // On a malformed response the refresh button is shown, but it requests
                            // the ticket again rather than repeating the save.
                            Toasty.error(OTCSerahTerimaAlbah.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mBtnRefresh.bringToFront();
                            mBtnRefresh.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(OTCSerahTerimaAlbah.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // Values go in unchanged here; the save button has already required mNoKA to be
                // set and colIDAlbah to be non-empty.
                hashMap.put("nip", mNIP);
                hashMap.put("no_ka", mNoKA);
                hashMap.put("tanggal_ka", mTglKA);
                hashMap.put("col_idalbah", colIDAlbah);
                hashMap.put("col_jmlalbah", colJMLAlbah);
                hashMap.put("id_order", mNoTiketSerahTerima);
                return hashMap;
            }
        };
        MySingleton.getInstance(this).addToRequestque(mRequest);
    }

    /**
     * Reads one X.509 certificate from the asset load-der.crt and stores it under alias ca in an
     * in-memory key store of the default type. It then builds a TLS context whose trust managers
     * use that certificate as their only trust anchor. No key managers are given, so no client
     * certificate is offered.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // A missing asset throws IOException here, before the try; once opened, the stream is
        // closed in finally whether or not parsing succeeds.
        InputStream inputStream = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate certificate;
        try {
            certificate = certificateFactory.generateCertificate(inputStream);
            System.out.println("ca=" + ((X509Certificate) certificate).getSubjectDN());
        } finally {
            inputStream.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates a new empty key store, which has to happen before an entry can
        // be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", certificate);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        javax.net.ssl.SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        return sslContext.getSocketFactory();

    }

    /**
     * Counts seconds from the WaktuRIMS time. Each run adds one to counterDetik, resets the
     * calendar's hour, minute and second to the parsed start and adds the count. After the third
     * run, 11:59:59 becomes 12:00:02.
     */
    class MyTimerTask extends TimerTask {

        /**
         * These are field initializers, so WaktuRIMS is read once when the task is constructed;
         * changing it later does not affect an existing task.
         */
        String[] pisah = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);
        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            counterDetik = counterDetik + 1;
            // Calendar.HOUR is the 12-hour field, so the hour from WaktuRIMS is set within the
            // calendar's current AM or PM half.
            kalender.set(Calendar.HOUR, oJam);
            kalender.set(Calendar.MINUTE, oMenit);
            kalender.set(Calendar.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);
            // The hh pattern prints hours 01 to 12, matching the 12-hour field set above.
            tglSimpel.format(kalender.getTime());
        }
    }
}
