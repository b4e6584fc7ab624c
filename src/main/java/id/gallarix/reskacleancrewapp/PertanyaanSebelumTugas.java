/*
 * Runs a pre-task assessment screen: it loads the question list and the user's earlier answers
 * from the webservice and shows them in two RecyclerViews, then on Simpan posts the chosen ids,
 * values and total and opens a menu chosen by PETUGAS. onCreate reads NIP, NAMA and PETUGAS from
 * the intent extras and starts the first load. The save path reads from mAdaptPertanyaan, which
 * stays null until a load succeeds. Before queuing, each request sets the default HTTPS socket
 * factory from getSocketFactory. Every request failure hides the progress bar and shows
 * btnRefresh, which re-runs the load.
 */
package id.gallarix.reskacleancrewapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.CUKER.MenuCukerActivity;
import id.gallarix.reskacleancrewapp.K2.MenuK2Activity;
import id.gallarix.reskacleancrewapp.OTC.MenuOTCActivity;
import id.gallarix.reskacleancrewapp.adapter.AdaptJawabanAssesment;
import id.gallarix.reskacleancrewapp.adapter.AdaptPertanyaan;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemAssesmentJawaban;
import id.gallarix.reskacleancrewapp.item.itemAssesmentPertanyaan;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PertanyaanSebelumTugas extends AppCompatActivity {
    private RecyclerView mRecylerViewPertanyaan, mRecylerViewJawaban;
    private AdaptPertanyaan mAdaptPertanyaan;
    private AdaptJawabanAssesment mAdaptJawabanAssesment;
    /**
     * Backing list shared with AdaptPertanyaan; each successful load clears and refills it in
     * place, then a fresh adapter wraps it.
     */
    private ArrayList<itemAssesmentPertanyaan> mItemPertanyaan;
    /**
     * Past answers for this NIP as the server returns them, shown read-only in the second list and
     * rebuilt on every load.
     */
    private ArrayList<itemAssesmentJawaban> mItemJawaban;
    TextView mSlogan;
    ProgressBar mProgressBar;
    Button btnSimpan;
    ImageButton btnRefresh;
    String WaktuRIMS = "11:59:59";
    /**
     * Built once in onCreate from the urlwebservice string; the q value selects the server action,
     * daftar_pertanyaan for loading and simpan_jawaban for saving.
     */
    String urlWebservice, urlPertanyaan, urlSimpanJawaban;
    /**
     * Copied from the launching intent; mNIP goes with both requests and mPETUGAS picks the next
     * screen after a save, so a null mPETUGAS there would throw on toString().
     */
    String mNIP,mNAMA,mPETUGAS;
    String[] mOSRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A VmPolicy built with no detect or penalty options replaces any VM policy set earlier,
        // so no VM-level StrictMode checks run in this process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pertanyaan_sebelum_tugas);

        Typeface PennaExtended = Typeface.createFromAsset(getAssets(),"fonts/penna.otf");
        Typeface AcmeRegular = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");
        urlWebservice = getString(R.string.urlwebservice);
        urlPertanyaan = urlWebservice+"?q=daftar_pertanyaan";
        urlSimpanJawaban = urlWebservice+"?q=simpan_jawaban";

        mProgressBar = (ProgressBar) findViewById(R.id.assementProgressBar);
        // Raised above the lists so it stays visible over them; it starts invisible and each
        // request shows it until its callback hides it.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);

        //Recycle View
        mRecylerViewPertanyaan = findViewById(R.id.recyclePertanyaan);
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        mRecylerViewPertanyaan.setHasFixedSize(true);
        mRecylerViewPertanyaan.setLayoutManager(new LinearLayoutManager(this));

        mRecylerViewJawaban = findViewById(R.id.recycleCatatanJawaban);
        mRecylerViewJawaban.setHasFixedSize(true);
        mRecylerViewJawaban.setLayoutManager(new LinearLayoutManager(this));

        mItemPertanyaan = new ArrayList<>();
        mItemJawaban = new ArrayList<>();
        RequestQueue memintaantrian = MySingleton.getInstance(this).getRequestQueque();

        btnSimpan = (Button) findViewById(R.id.btnsimpanjawaban);
        btnRefresh = (ImageButton) findViewById(R.id.btnrefresh);

        // Only NIP decides the branch: when it is present, NAMA and PETUGAS are copied even if
        // they are missing and may be null.
        Bundle paket = getIntent().getExtras();
        if (paket.getString("NIP") != null){
            mNIP = paket.getString("NIP");
            mNAMA = paket.getString("NAMA");
            mPETUGAS = paket.getString("PETUGAS");
        }else {
            // The dialog does not stop onCreate, so the load below still runs with mNIP null,
            // which String.valueOf sends as the text "null".
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // CLEAR_TOP pops any activities above an existing MainMenuActivity
                            // instead of stacking a new one; finish() then removes this screen.
                            startActivity(new Intent (PertanyaanSebelumTugas.this, MainMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            finish();
                        }
                    }).show();
        }

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids, values and total are read when Simpan is tapped, before the
                // confirmation dialog. Anything changed while the dialog is open is not sent.
                // Before the questions have loaded there is nothing to send.
                if (mAdaptPertanyaan == null) {
                    Toasty.error(PertanyaanSebelumTugas.this, "Tidak ada data", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // A snapshot of the adapter's checklist state; the two strings are passed
                // unchanged as kodeassesment and nilaiassesment, and their format comes from
                // AdaptPertanyaan.
                String kumpIDPertanyaan = mAdaptPertanyaan.getKumpulanIdCeklist();
                String kumpNilaiCeklist = mAdaptPertanyaan.getKumpulanNilaiCeklist();
                int NilaiAssesment = mAdaptPertanyaan.getTotalNilaiAssesment();

                new androidx.appcompat.app.AlertDialog.Builder(PertanyaanSebelumTugas.this)
                        .setTitle("YAKIN?")
                        .setMessage("Apakah anda yakin dengan jawaban anda? Data jawaban anda akan dikirim ke server pusat.")
                        .setPositiveButton("Ok, Confirm!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button sends; choosing Tidak just closes the
                                // dialog and keeps the answers on screen.
                                SimpanJawabanAssesment(kumpIDPertanyaan,kumpNilaiCeklist,NilaiAssesment);
                            }
                        })
                        .setNegativeButton("Tidak", null)
                        .show();

            }
        });


        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloading builds a new AdaptPertanyaan on the refilled list, and later saves
                // read from that new instance.
                BacaPertanyaanDanCatatanJawabanSaya();
            }
        });


        // The first load runs on every creation, including recreation after a configuration
        // change, because nothing here restores the lists.
        BacaPertanyaanDanCatatanJawabanSaya();
        CrashHandler.getInstance().init(this);
    }

    /**
     * Posts one assessment for mNIP. On success it routes by mPETUGAS; on a false status, bad JSON
     * or a network error it hides the progress bar and shows btnRefresh.
     */
    private void SimpanJawabanAssesment(final String kumpIDPertanyaan, final String kumpNilaiCeklist, final int nilaiAssesment) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        try {
            // This replaces the process-wide default for HttpsURLConnection with a factory that
            // trusts only the bundled certificate. If building it throws, the error is printed,
            // and the request is queued anyway under whatever default was already set.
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

        // Volley sends the map from getParams as a form-encoded POST body and delivers both
        // callbacks on the main thread, which is why they can touch views directly.
        StringRequest stringrequest = new StringRequest(Request.Method.POST, urlSimpanJawaban, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                JSONObject responjsonObject = new JSONObject(response);
                // getBoolean and getString throw JSONException when a key is missing or has the
                // wrong type. A reply without pesan therefore lands in the JSON error branch even
                // when status is false.
                Boolean statusResponse = responjsonObject.getBoolean("status");
                String pesanResponse = responjsonObject.getString("pesan");

                    if (statusResponse){
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // After a successful save, refresh stays hidden because the next step is
                        // the dialog below.
                        btnRefresh.setVisibility(View.INVISIBLE);

                        new AlertDialog.Builder(PertanyaanSebelumTugas.this)
                                .setTitle("TERIMA KASIH")
                                .setMessage(pesanResponse)
                                .setPositiveButton("OK, Lanjut", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent;
                                        // Matching is case-insensitive because the value is
                                        // lowercased, so "OTC" and "otc" both open
                                        // MenuOTCActivity. Any value not listed falls to the
                                        // default and goes to MainMenuActivity.
                                        switch (mPETUGAS.toString().toLowerCase()){
                                            case "otc":
                                                intent = new Intent(PertanyaanSebelumTugas.this, MenuOTCActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                finish();
                                                break;
                                            case "k2":
                                                intent = new Intent(PertanyaanSebelumTugas.this, MenuK2Activity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                finish();
                                                break;
                                            case "cuker":
                                                intent = new Intent(PertanyaanSebelumTugas.this, MenuCukerActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                finish();
                                                break;
                                            // For pengolian nothing runs: the dialog closes and
                                            // this screen stays open.
                                            case "pengolian":
                                                break;
                                            case "non_ops":
                                                // non_ops users get a final dialog whose only button
                                                // kills the process through KeluarApp.
                                                new androidx.appcompat.app.AlertDialog.Builder(PertanyaanSebelumTugas.this)
                                                        .setTitle("Error Pengguna")
                                                        .setMessage("Maaf, Anda tidak terdaftar pada unit yang diperbolehkan untuk menggunakan aplikasi ini. Aplikasi akan keluar!")
                                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                KeluarApp();
                                                            }})
                                                        .show();
                                                break;
                                            default:
                                                // Every PETUGAS value not matched above, including
                                                // an empty string, opens MainMenuActivity with the
                                                // task cleared.
                                                intent = new Intent(PertanyaanSebelumTugas.this, MainMenuActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                                finish();
                                                break;
                                        }
                                    }
                                })
                                .show();
                    }else{
                        // The server answered but with status false; the user can retry with
                        // refresh.
                        Toasty.error(PertanyaanSebelumTugas.this, "Tidak ada data", Toast.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        btnRefresh.bringToFront();
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Covers unparsable bodies and missing or mistyped keys alike; the parser
                    // message is shown to the user.
                    Toasty.error(PertanyaanSebelumTugas.this, "Error JSON: "+e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    btnRefresh.bringToFront();
                    btnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, connection failures and non-2xx replies that Volley reports,
                // after which the user can retry with refresh.
                Toasty.error(PertanyaanSebelumTugas.this, error.getMessage(), Toast.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                btnRefresh.bringToFront();
                btnRefresh.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> parameter = new HashMap<>();
                // String.valueOf turns a null mNIP into "null" instead of throwing, so the request
                // is still sent.
                parameter.put("nip", String.valueOf(mNIP));
                parameter.put("kodeassesment", String.valueOf(kumpIDPertanyaan));
                parameter.put("nilaiassesment", String.valueOf(kumpNilaiCeklist));
                // The int total is sent as decimal text; for example, a total of 7 is sent as "7".
                parameter.put("totalnilai", String.valueOf(nilaiAssesment));
                return parameter;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringrequest);
    }

    /**
     * Fetches the questions and this NIP's saved answers in one POST and rebuilds both lists and
     * adapters. On failure it leaves the old adapters in place and shows refresh.
     */
    private void BacaPertanyaanDanCatatanJawabanSaya() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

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

        StringRequest stringrequest = new StringRequest(Request.Method.POST, urlPertanyaan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                JSONObject responjsonObject = new JSONObject(response);
                Boolean statusResponse = responjsonObject.getBoolean("status");

                    if (statusResponse){
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // Both arrays are required; if either is missing, getJSONArray throws, and
                        // the JSON error branch runs with the lists untouched.
                        JSONArray QuestionArray = responjsonObject.getJSONArray("datapertanyaan");
                        JSONArray AnswerArray = responjsonObject.getJSONArray("datajawaban");

                        // The check uses only the question list; when it has items, the answer
                        // list is cleared with it so neither list keeps rows from the previous
                        // load.
                        if (mItemPertanyaan.size() > 0){
                            mItemPertanyaan.clear();
                            mItemJawaban.clear();
                        }

                        for (int i=0;i<QuestionArray.length();i++){
                            JSONObject objPertanyaan = QuestionArray.getJSONObject(i);
                            String questionId = objPertanyaan.getString("id");
                            String pertanyaan = objPertanyaan.getString("pertanyaan");
                            // getInt also accepts numeric strings, for example "5", but throws on
                            // non-numeric values, which aborts the whole load partway through.
                            int nilai_ya = objPertanyaan.getInt("nilai_ya");
                            int nilai_tdk = objPertanyaan.getInt("nilai_tdk");
                            // A one-based display number, so the item at index 2 is shown as "3";
                            // questionId keeps the server id used when saving.
                            int no = i +1;
                            mItemPertanyaan.add(new itemAssesmentPertanyaan(String.valueOf(no), questionId, pertanyaan, nilai_ya, nilai_tdk));
                        }

                        for (int i=0;i<AnswerArray.length();i++){
                            JSONObject objJawaban = AnswerArray.getJSONObject(i);
                            String id = objJawaban.getString("id");
                            String tglassesment = objJawaban.getString("tglassesment");
                            String nip = objJawaban.getString("nip");
                            String kodeassesment = objJawaban.getString("kodeassesment");
                            String nilaiassesment = objJawaban.getString("nilaiassesment");
                            String totalnilai = objJawaban.getString("totalnilai");
                            int no = i +1;
                            mItemJawaban.add(new itemAssesmentJawaban(String.valueOf(no), id, tglassesment, nip, kodeassesment, nilaiassesment, totalnilai));
                        }

                        // New adapters are created on every load instead of notifying the old
                        // ones, so any per-item state in the old adapter is dropped.
                        mAdaptPertanyaan = new AdaptPertanyaan(PertanyaanSebelumTugas.this, mItemPertanyaan);
                        mAdaptJawabanAssesment = new AdaptJawabanAssesment(PertanyaanSebelumTugas.this, mItemJawaban);
                        mRecylerViewPertanyaan.setAdapter(mAdaptPertanyaan);
                        mRecylerViewJawaban.setAdapter(mAdaptJawabanAssesment);
                        // Refresh is hidden only after both adapters are attached, so it stays
                        // available whenever a load did not finish.
                        btnRefresh.setVisibility(View.INVISIBLE);

                    }else{
                        Toasty.error(PertanyaanSebelumTugas.this, "Tidak ada data", Toast.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        btnRefresh.bringToFront();
                        btnRefresh.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    Toasty.error(PertanyaanSebelumTugas.this, "Error JSON: "+e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    btnRefresh.bringToFront();
                    btnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(PertanyaanSebelumTugas.this, error.getMessage(), Toast.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                btnRefresh.bringToFront();
                btnRefresh.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> parameter = new HashMap<>();
                // Only the NIP is sent; the server chooses which questions and past answers to
                // return for it.
                parameter.put("nip", String.valueOf(mNIP));
                return parameter;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringrequest);
    }

    /**
     * Builds a TLS socket factory whose trust store holds a single certificate read from the
     * assets file load-der.crt. Any parse, keystore or TLS setup error is thrown to the caller.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // Logs the certificate subject to standard output; the cast assumes the asset is
            // X.509, which the factory type already requires.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream whether or not parsing succeeds.
            caInput.close();
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty in-memory keystore; setCertificateEntry
        // would throw KeyStoreException on a keystore that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust managers accept server chains that lead to the single "ca" entry and reject
        // other chains, including ones signed by the system CAs.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // provider use its default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
    private void KeluarApp(){
        // SIGKILL to its own pid ends the process at once, so System.exit is reached only if the
        // signal is not delivered.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }
}
