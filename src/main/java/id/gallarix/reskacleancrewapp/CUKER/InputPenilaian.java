/*
 * Loads the tasks of one room and saves a supervisor's rating of one of them. onCreate reads the
 * supervisor and room from the intent extras, wires the three buttons and calls parseJSON.
 * parseJSON posts the room's QR code to the daftartugas_penilaian query and fills mListPenilaian
 * through AdapterPenilaian; a tap on a row stores the task id in mIDTUGAS. The Simpan button
 * checks mIDTUGAS and the score before simpanPenilaian posts the rating to the simpanpenilaian
 * query. Before each request, pasangSocketFactory sets HttpsURLConnection's default socket factory
 * from getSocketFactory; both requests then go through the MySingleton queue.
 */
package id.gallarix.reskacleancrewapp.CUKER;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.MainMenuActivity;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdapterPenilaian;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemPenilaian;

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

/**
 * Supervisor rating screen: lists the tasks of the scanned room, lets the supervisor tap one, give
 * it a score and a note, and saves the rating.
 */
public class InputPenilaian extends AppCompatActivity {

    TextView mTxtNamaRuangan, mTxtTugasDipilih;
    private RecyclerView mRecylerView;
    ProgressBar mProgressBar;
    ImageButton mImgRefresh;
    Button mBack, mSimpan;
    EditText mEdNilai, mEdKet;

    /**
     * Both endpoints are the webservice URL from the string resource plus a query selector, so
     * changing R.string.urlwebservice moves both.
     */
    String urlWebservice, vStrDaftarTugas, vStrSimpanPenilaian;
    /**
     * mNIP and mIDQRCODE go into the POST parameters; NAMATEMPAT, KETERANGAN and NAMABORONGAN only
     * build the room title, and mNAMA is only stored.
     */
    String mNIP, mNAMA, mIDQRCODE, mNAMATEMPAT, mKETERANGAN, mNAMABORONGAN;

    /**
     * Cleared and refilled on each successful load; the click listener indexes into it by adapter
     * position, so it must stay the list the current adapter was built with.
     */
    private ArrayList<itemPenilaian> mListPenilaian;

    /**
     * Stays null until a row is tapped.
     */
    String mIDTUGAS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry extras: getExtras returns null without them, and the getString
        // calls below would then fail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_penilaian);

        urlWebservice = getString(R.string.urlwebservice);
        vStrDaftarTugas = urlWebservice + "?q=daftartugas_penilaian";
        vStrSimpanPenilaian = urlWebservice + "?q=simpanpenilaian";

        mTxtNamaRuangan = (TextView) findViewById(R.id.txtNamaRuangPenilaian);
        mTxtTugasDipilih = (TextView) findViewById(R.id.txtTugasDipilih);
        mBack = (Button) findViewById(R.id.btnKembaliPenilaian);
        mSimpan = (Button) findViewById(R.id.btnSimpanPenilaian);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBarPenilaian);
        mImgRefresh = (ImageButton) findViewById(R.id.imgRefreshPenilaian);
        mEdNilai = (EditText) findViewById(R.id.edNilai);
        mEdKet = (EditText) findViewById(R.id.edKetPenilaian);

        // The refresh button stays hidden until a load fails, and the progress bar stays hidden
        // until a request starts.
        mImgRefresh.setVisibility(View.INVISIBLE);
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);

        Bundle b = getIntent().getExtras();
        mNIP = b.getString("NIP");
        mNAMA = b.getString("NAMA");
        mIDQRCODE = b.getString("ID_QRCODE");
        mNAMATEMPAT = b.getString("NAMATEMPAT");
        mKETERANGAN = b.getString("KETERANGAN");
        mNAMABORONGAN = b.getString("NAMABORONGAN");
        // With the extras "X", "Y" and "Z" the title reads "X - Y (Z)".
        mTxtNamaRuangan.setText(mNAMATEMPAT + " - " + mKETERANGAN + " (" + mNAMABORONGAN + ")");

        mRecylerView = (RecyclerView) findViewById(R.id.ListPenilaian);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mRecylerView.addItemDecoration(new DividerItemDecoration(mRecylerView.getContext(), DividerItemDecoration.VERTICAL));

        mListPenilaian = new ArrayList<>();
        // The load is asynchronous, so until the reply arrives the list is empty and no task can
        // be picked.
        parseJSON();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kembaliKeMenu();
            }
        });

        mSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a score of only spaces counts as empty; the score is
                // sent as typed, with no number check here.
                String mNilai = mEdNilai.getText().toString().trim();
                String mKet = mEdKet.getText().toString().trim();
                // A task must be picked before the score is checked; the note may be empty.
                if (mIDTUGAS == null) {
                    new AlertDialog.Builder(InputPenilaian.this)
                            .setTitle("ERROR!")
                            .setMessage("Maaf, Mohon pilih pekerjaan yang anda nilai")
                            .setPositiveButton("OK", null)
                            .show();
                } else if (mNilai.equals("")) {
                    new AlertDialog.Builder(InputPenilaian.this)
                            .setTitle("ERROR!")
                            .setMessage("Mohon nilai pekerjaan anda isi.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    // The picked id, score and note are passed as final parameters, so getParams
                    // sends the values from the moment of the tap.
                    simpanPenilaian(mIDTUGAS, mNilai, mKet);
                }
            }
        });

        mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before reloading so it cannot be tapped again; it comes
                // back only if this load fails.
                mImgRefresh.setVisibility(View.GONE);
                parseJSON();
            }
        });

        // Only the first init in the process installs the handler, so calling it from every
        // screen's onCreate adds no second wrapper.
        CrashHandler.getInstance().init(this);
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole task with a fresh MainMenuActivity, so Back from
     * the menu does not come back here; no extras are passed.
     */
    private void kembaliKeMenu() {
        Intent o = new Intent(InputPenilaian.this, MainMenuActivity.class);
        o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(o);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The factory is rebuilt from the asset before every request; a failure is only printed, and
     * the request still goes out with whatever default was set before.
     */
    private void pasangSocketFactory() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Loads the tasks of the scanned room; a tap on a row picks that task.
     */
    private void parseJSON() {
        // bringToFront keeps the progress bar drawn above the list while the request runs.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        pasangSocketFactory();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrDaftarTugas,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // status is compared as text, so both "1" and the number 1 match; on
                            // any other value the else branch reads "pesan", and a missing "pesan"
                            // throws into the catch below.
                            if (String.valueOf(jo.getString("status")).equals("1")) {
                                JSONArray JA = jo.getJSONArray("data");
                                // Clearing first keeps a refresh from appending duplicate rows.
                                mListPenilaian.clear();
                                for (int i = 0; i < JA.length(); i++) {
                                    JSONObject row = JA.getJSONObject(i);
                                    // Each element needs idtugas, namatugas and totdikerjakan; a
                                    // missing key throws JSONException, and the catch shows the
                                    // refresh button.
                                    mListPenilaian.add(new itemPenilaian(row.getString("idtugas"), row.getString("namatugas"), row.getString("totdikerjakan")));
                                }
                                AdapterPenilaian adapter = new AdapterPenilaian(InputPenilaian.this, mListPenilaian);
                                // Set before setAdapter: the holders take the listener when built.
                                adapter.setOnItemClickListener(new AdapterPenilaian.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // mIDTUGAS is not reset by a later reload, so a task
                                        // picked earlier stays picked after a refresh.
                                        mIDTUGAS = mListPenilaian.get(position).getId_tugas();
                                        mTxtTugasDipilih.setText(mListPenilaian.get(position).getNama_tugas());
                                    }
                                });
                                mRecylerView.setAdapter(adapter);
                                mImgRefresh.setVisibility(View.GONE);
                            } else {
                                Toasty.error(InputPenilaian.this, jo.getString("pesan"), Toast.LENGTH_SHORT, true).show();
                                mImgRefresh.setVisibility(View.VISIBLE);
                            }
                            // This line covers both status branches; the catch and the error
                            // listener hide the progress bar on their own.
                            mProgressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            Toasty.error(InputPenilaian.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mImgRefresh.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error ends here, and the refresh button reruns
                        // parseJSON.
                        Toasty.error(InputPenilaian.this, "Server RIMS tidak bisa diraih, Klik tombol Refresh!", Toast.LENGTH_SHORT, true).show();
                        mImgRefresh.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the room's QR code is sent, and the reply's task list is built from it
                // alone.
                params.put("kode_qrcode", mIDQRCODE);
                return params;
            }
        };
        MySingleton.getInstance(InputPenilaian.this).addToRequestque(stringRequest);
    }

    /**
     * Posts the supervisor's NIP, the room QR code, the picked task, the score and the note.
     */
    private void simpanPenilaian(final String idTugas, final String nilai, final String ket) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        pasangSocketFactory();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrSimpanPenilaian,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // getInt also accepts a numeric string such as "1"; a status that is
                            // not a number throws into the catch, where the exception message is
                            // shown.
                            int mhasilStatus = jo.getInt("status");
                            String mPesan = jo.getString("pesan");

                            // On success, the dialog's button leaves for the main menu; on failure
                            // the dialog only closes, so the picked task and the inputs stay for
                            // another try.
                            if (mhasilStatus == 1) {
                                new AlertDialog.Builder(InputPenilaian.this)
                                        .setTitle("SUKSES")
                                        .setMessage(mPesan)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                kembaliKeMenu();
                                            }
                                        })
                                        .show();
                            } else {
                                new AlertDialog.Builder(InputPenilaian.this)
                                        .setTitle("ERROR SIMPAN PENILAIAN")
                                        .setMessage(mPesan)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                            // The progress bar is hidden right after the dialog is built, on both
                            // branches.
                            mProgressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            Toasty.error(InputPenilaian.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // There is no retry here; tapping Simpan again posts the same values
                        // again.
                        Toasty.error(InputPenilaian.this, "Server RIMS tidak bisa diraih, Klik tombol Simpan Kembali!", Toast.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The rater is identified by the NIP from the intent, not by the stored login.
                params.put("nip", mNIP);
                params.put("kode_qrcode", mIDQRCODE);
                params.put("idtugas", idTugas);
                params.put("nilai", nilai);
                params.put("ket", ket);
                return params;
            }
        };
        MySingleton.getInstance(InputPenilaian.this).addToRequestque(stringRequest);
    }

    /**
     * Builds a socket factory that trusts only the single CA in assets/load-der.crt.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // The steps are: parse the certificate, put it as the single entry "ca" in an empty key
        // store, build trust managers from that store, and initialise a TLS context with them.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // A missing asset throws IOException from open before the try; once opened, the stream is
        // closed in finally even if parsing fails.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // The certificate's subject is printed to standard output, which shows which
            // certificate was loaded.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store; without it, setCertificateEntry would throw
        // because the store is not initialised.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null key managers the client presents no certificate of its own; the null random
        // source selects the default one.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
