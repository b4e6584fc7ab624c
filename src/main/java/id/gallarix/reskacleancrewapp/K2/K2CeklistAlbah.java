/*
 * Loads a list of items from a web service for the staff member whose NIP arrives in the launching
 * intent, shows it in a RecyclerView, and posts the list back when the save button is pressed.
 * onCreate wires the views, reads the extras, builds the two endpoint URLs and then calls
 * BacaAlbahSebelumTugas. That method fills mItemAlbah and attaches a fresh AdaptAlbahK2. The save
 * click joins ids and quantities into the fields colIDAlbah and colJMLAlbah before
 * KonfirmasiDataAlbahYangDiterima queues the save request, whose getParams reads those fields.
 * Both requests first install, as the HttpsURLConnection default, a socket factory from
 * getSocketFactory that trusts one certificate bundled in the assets.
 */
package id.gallarix.reskacleancrewapp.K2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptAlbahK2;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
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

public class K2CeklistAlbah extends AppCompatActivity {
    /**
     * mNIP is sent as nip_petugas in both requests and is forwarded with mNAMA whenever the
     * activity returns to MenuK2Activity.
     */
    String mNIP, mNAMA, mNAMAMODUL, mMODUL;
    String urlWebservice;
    /**
     * Both URLs are the base web service address plus a q query parameter. onCreate assigns them
     * before it first calls BacaAlbahSebelumTugas.
     */
    String vStrK2DataAlbah, vStrK2SimpanAlbah;
    Button btnKembali, btnSimpan;
    ImageButton btnRefresh;
    ProgressBar mProgressBarK2;
    TextView mEdNama, mTempatTugas, mTitle;
    String mOSRelease[];
    private RecyclerView mRecylerView;
    private AdaptAlbahK2 mAdapterAlbahK2;
    /**
     * This list is shared by the adapter and the save handler. A reload clears and refills this
     * same instance and then replaces the adapter.
     */
    private ArrayList<itemAlbah> mItemAlbah;
    /**
     * colIDAlbah and colJMLAlbah are written by the save click and read later by the save
     * request's getParams, when Volley builds the request body.
     */
    String  kumpulanID, kumpulanJML, colIDAlbah, colJMLAlbah;

    //SCHEDULER
    String WaktuRIMS = "11:59:59";
    MyTimerTask myTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the VM policy with a builder default that has no detections enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_ceklist_albah);
        Typeface.createFromAsset(getAssets(),"fonts/penna.otf");
        Typeface AcmeItalic = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");

        mProgressBarK2 = findViewById(R.id.ProBarK2);

        btnSimpan = findViewById(R.id.btnSimpan);
        btnKembali = findViewById(R.id.btnKembaliKeMenuCuker);
        btnSimpan.setTypeface(AcmeItalic);
        btnKembali.setTypeface(AcmeItalic);

        mOSRelease = getResources().getStringArray(R.array.OSRelease);
        mEdNama = findViewById(R.id.txtNama);
        mTempatTugas = findViewById(R.id.txtTempatTugas);

        // The refresh button stays hidden while a load is running and is shown only after a load
        // or save fails, so the user has a way to retry.
        btnRefresh = findViewById(R.id.btnrefreshK2);
        btnRefresh.setVisibility(View.INVISIBLE);
        mProgressBarK2.bringToFront();
        mProgressBarK2.setVisibility(View.VISIBLE);

        mRecylerView = findViewById(R.id.recycleyALBAH_K2);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));

        mItemAlbah = new ArrayList<>();
        MySingleton.getInstance(this).getRequestQueque();

        // Only NIP decides which branch runs. NAMA and NAMAMODUL are read only when NIP is
        // present.
        Bundle extras = getIntent().getExtras();
        if (extras.getString("NIP") != null) {
            mNIP = extras.getString("NIP");
            mNAMA = extras.getString("NAMA");
            mNAMAMODUL = extras.getString("NAMAMODUL");
            mEdNama.setText(mNAMA);
        } else {
            // The dialog does not stop onCreate, so the rest of setup, including the first load,
            // still runs with mNIP unset.
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // NEW_TASK with CLEAR_TOP reuses an existing MenuK2Activity and drops
                            // the activities above it. No extras are passed on this path.
                            startActivity(new Intent(K2CeklistAlbah.this, MenuK2Activity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                    }).show();
        }

        urlWebservice = getString(R.string.urlwebservice);
        vStrK2DataAlbah = urlWebservice + "?q=daftaralbah_k2";
        vStrK2SimpanAlbah = urlWebservice + "?q=simpanalbah_k2";

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //KE MENU UTAMA
                Intent intent = new Intent(K2CeklistAlbah.this,MenuK2Activity.class);
                // Adding CLEAR_TASK clears the whole task, so the menu becomes its root and this
                // activity is removed without an explicit finish.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NIP",mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the adapter exists only after the list has been loaded
                if (mAdapterAlbahK2 != null) {
                    kumpulanID = mAdapterAlbahK2.getKumpulanIDAlbah();
                }
                // Both strings are reset on every click, so pressing save twice does not append
                // the list a second time.
                colIDAlbah = "";
                colJMLAlbah = "";
                // Each id and quantity gets a "+" in front, so the two strings stay aligned by
                // position. For example, ids A1 and B2 with quantities 3 and 0 give "+A1+B2" and
                // "+3+0".
                for (int i = 0; i < mItemAlbah.size(); i++) {
                    if (!mItemAlbah.get(i).getmIdAlbah().equals(null)) {
                            colIDAlbah = colIDAlbah + "+" + mItemAlbah.get(i).getmIdAlbah();
                            colJMLAlbah = colJMLAlbah + "+" + mItemAlbah.get(i).getNilaiJmlTerima();
                    }
                }
                // The strings stay empty when mItemAlbah has no entries, for example before any
                // load has succeeded. In that case the save request is never sent.
                if (colIDAlbah.equals("")) {
                    new androidx.appcompat.app.AlertDialog.Builder(K2CeklistAlbah.this)
                            .setTitle("ERROR DATA")
                            .setMessage("Tidak ada data ALBAH!")
                            .setPositiveButton("OK", null).show();
                }else {
                    KonfirmasiDataAlbahYangDiterima();
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BacaAlbahSebelumTugas();
            }
        });

        // The first load is queued here. The crash handler is initialised only after that.
        BacaAlbahSebelumTugas();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * Shows the progress bar, installs the socket factory and then posts nip_petugas to the list
     * endpoint. The result replaces mItemAlbah and the adapter. If the load fails, the refresh
     * button is shown.
     */
    private void BacaAlbahSebelumTugas() {
        mProgressBarK2.bringToFront();
        mProgressBarK2.setVisibility(View.VISIBLE);
        try {
            // Any failure while building the factory is only printed, and the request is still
            // queued with whatever default socket factory was already set.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ez) {
            ez.printStackTrace();
        } catch (NoSuchAlgorithmException err) {
            err.printStackTrace();
        } catch (KeyManagementException erx) {
            erx.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, vStrK2DataAlbah, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString also turns a numeric status into text, so both 1 and "1" in the
                    // JSON count as success.
                    String stat = String.valueOf(jsonObject.getString("status"));
                    if(stat.equals("1")){
                        mProgressBarK2.setVisibility(View.INVISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is cleared first so that a reload replaces the rows instead of
                        // adding to them.
                        if(mItemAlbah.size() > 0) {
                            mItemAlbah.clear();
                        }
                        for (int x=0;x<jsonArray.length();x++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(x);
                            String xidAlbah = jsonObject1.getString("id_albah");
                            String xNamaAlbah = jsonObject1.getString("nama_albah");
                            String xSatuan = jsonObject1.getString("satuan");
                            int xJmlTerima = jsonObject1.getInt("qty_penerima");
                            // Rows are numbered from x+1, so the first row is 1. qty_penerima is
                            // passed as both of the last two constructor arguments.
                            mItemAlbah.add(new itemAlbah(x+1, xidAlbah, xNamaAlbah, xSatuan, xJmlTerima, xJmlTerima));
                        }
                        // A new adapter is built on every successful load, and it wraps the same
                        // mItemAlbah instance that the save handler reads.
                        mAdapterAlbahK2 = new AdaptAlbahK2(K2CeklistAlbah.this, mItemAlbah);
                        mRecylerView.setAdapter(mAdapterAlbahK2);
                        mProgressBarK2.setVisibility(View.INVISIBLE);
                        btnRefresh.setVisibility(View.INVISIBLE);
                    } else {
                        // Any status other than "1" leads here. The progress bar is hidden only
                        // when the user confirms the dialog, and the refresh button stays hidden.
                        new androidx.appcompat.app.AlertDialog.Builder(K2CeklistAlbah.this)
                                .setTitle("TIDAK ADA DATA")
                                .setMessage("Maaf, Data albah untuk K2 tidak ada.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mProgressBarK2.setVisibility(View.INVISIBLE);
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    // This path is reached when the body is not JSON, a key is missing, or
                    // qty_penerima is not numeric. The refresh button is offered so the user can
                    // retry.
                    mProgressBarK2.setVisibility(View.INVISIBLE);
                    Toasty.error(K2CeklistAlbah.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                    btnRefresh.bringToFront();
                    btnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers Volley network and HTTP errors. The list keeps whatever it held before.
                Toasty.error(K2CeklistAlbah.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                mProgressBarK2.setVisibility(View.INVISIBLE);
                btnRefresh.bringToFront();
                btnRefresh.setVisibility(View.VISIBLE);
            }
        }) {//Bagian ini mengirim data ke Webservice
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // String.valueOf returns the text "null" for a null mNIP instead of throwing.
                params.put("nip_petugas", String.valueOf(mNIP));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Posts the strings built by the save click and reports the server's message in a dialog.
     * After status 1, confirming the dialog leads to MenuK2Activity.
     */
    private void KonfirmasiDataAlbahYangDiterima() {
        mProgressBarK2.bringToFront();
        mProgressBarK2.setVisibility(View.VISIBLE);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ez) {
            ez.printStackTrace();
        } catch (NoSuchAlgorithmException err) {
            err.printStackTrace();
        } catch (KeyManagementException erx) {
            erx.printStackTrace();
        }
        StringRequest str = new StringRequest(Request.Method.POST, vStrK2SimpanAlbah,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("HASIL RESPONSE", "RESPONSE:" + response);
                            // Here the status is read as an int, unlike the load. pesan and query
                            // are also required, so if either is missing a JSONException is thrown
                            // and no dialog is shown.
                            int flag = jsonObject.getInt("status");
                            String pesan = jsonObject.getString("pesan");
                            String mQuery = jsonObject.getString("query");
                            Log.d("HASIL", "Query:" + mQuery);
                            // Only statuses 0 and 1 show a dialog. Any other value just hides the
                            // progress bar below.
                            switch (flag) {
                                case 0:
                                    new androidx.appcompat.app.AlertDialog.Builder(K2CeklistAlbah.this)
                                            .setTitle("ERROR SIMPAN ALBAH")
                                            .setMessage(pesan)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                    break;
                                case 1:
                                    new androidx.appcompat.app.AlertDialog.Builder(K2CeklistAlbah.this)
                                            .setTitle("SUKSES")
                                            .setMessage(pesan)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //lanjut ke menu utama
                                                    Intent intent = new Intent(K2CeklistAlbah.this,MenuK2Activity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.putExtra("NIP",mNIP);
                                                    intent.putExtra("NAMA", mNAMA);
                                                    intent.putExtra("MODUL",mMODUL);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                }
                                            }).show();
                                    break;
                            }
                            // This runs right after the dialog is shown, not when the user
                            // confirms it, so the progress bar disappears behind the dialog.
                            mProgressBarK2.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            Toasty.error(K2CeklistAlbah.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                            mProgressBarK2.setVisibility(View.INVISIBLE);
                            // The refresh button shown after a save failure reloads the list. It
                            // does not resend the save.
                            btnRefresh.bringToFront();
                            btnRefresh.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(K2CeklistAlbah.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                        mProgressBarK2.setVisibility(View.INVISIBLE);
                        btnRefresh.bringToFront();
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // colIDAlbah and colJMLAlbah are read when the request body is built, so they hold
                // the values set by the click that started this save.
                params.put("nip_petugas", mNIP);
                params.put("col_idalbah", colIDAlbah);
                params.put("col_jmlalbah", colJMLAlbah);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(str);
    }

    /**
     * The parts of WaktuRIMS are parsed once, when the task is constructed. Each run adds one to
     * counterDetik, sets the hour, minute and second back from those parts, and then adds
     * counterDetik seconds. With "11:59:59", the first run rolls the time over to 12:00:00.
     */
    class MyTimerTask extends TimerTask {
        String[] parts = WaktuRIMS.split(":");
        int jam = Integer.parseInt(parts[0]);
        int menit = Integer.parseInt(parts[1]);
        int detik = Integer.parseInt(parts[2]);
        int counterDetik = 0;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
        @Override
        public void run() {
            counterDetik++;
            // Calendar.HOUR is the 12-hour field, so the AM or PM value already held by the
            // calendar is kept.
            calendar.set(Calendar.HOUR,jam);
            calendar.set(Calendar.MINUTE,menit);
            calendar.set(Calendar.SECOND,detik);
            calendar.add(Calendar.SECOND,counterDetik);
            dateFormat.format(calendar.getTime());
        }
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the certificate in the load-der.crt
     * asset. Server chains that do not lead to that certificate fail the handshake. A missing
     * asset or a bad certificate throws to the caller.
     */
    public SSLSocketFactory getSocketFactory(Context cxt) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

// Load the CA certificate from the assets
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // The stream is closed in the finally block, so it is released even when parsing the
        // certificate throws.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // The subject DN is printed to standard output. The cast assumes an X.509 certificate,
            // which the factory type already guarantees.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

// Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty keystore. setCertificateEntry throws KeyStoreException
        // on a keystore that has not been loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered, and a null
        // SecureRandom makes the context use the default source.
        context.init(null, tmf.getTrustManagers(), null);


        return context.getSocketFactory();
    }
}
