/*
 * Shows the K2 activity records of one worker. onCreate reads NIP and NAMA from the extras, sets
 * up the list and calls TampilkanListKegiatan. That method sets HttpsURLConnection's default
 * socket factory from getSocketFactory, posts the NIP to the list_kegiatank2 query through the
 * MySingleton queue, and rebuilds mItemKegiatanK2 from the reply. The refresh button appears after
 * a failed load and reruns the same method. The back button reopens MenuK2Activity with the same
 * NIP and NAMA.
 */
package id.gallarix.reskacleancrewapp.K2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import id.gallarix.reskacleancrewapp.adapter.AdaptKegiatanK2;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemKegiatanK2;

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
 * Lists the K2 activities the user has recorded, with a photo mark per row.
 */
public class K2ListKegiatan extends AppCompatActivity {

    private RecyclerView mRecylerView;
    /**
     * Cleared and refilled on each successful load, then handed to a new AdaptKegiatanK2.
     */
    private ArrayList<itemKegiatanK2> mItemKegiatanK2;
    TextView mTxtNama;
    Button mBtnBack;
    ProgressBar mProgressBarListKegiatanK2;
    ImageButton mBtnRefresh;
    /**
     * mNIP is the only value posted; mNAMA is only shown and passed back to the menu.
     */
    String vStrListKegiatan, urlWebservice, mNIP, mNAMA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_list_kegiatan);
        mTxtNama = (TextView) findViewById(R.id.txtNamaListKegiatan);
        mBtnBack = (Button) findViewById(R.id.btnKembaliListKegiatan);
        // The refresh button is hidden until a load fails.
        mBtnRefresh = (ImageButton) findViewById(R.id.btnrefresh_listkegiatan);mBtnRefresh.setVisibility(View.INVISIBLE);
        // The progress bar is kept in front of the list and hidden until a request starts.
        mProgressBarListKegiatanK2 = (ProgressBar) findViewById(R.id.ProgressBar_listkegiatan);mProgressBarListKegiatanK2.bringToFront();mProgressBarListKegiatanK2.setVisibility(View.INVISIBLE);

        urlWebservice = getString(R.string.urlwebservice);
        // The endpoint is the webservice URL from the string resource plus the list_kegiatank2
        // selector.
        vStrListKegiatan = urlWebservice +"?q=list_kegiatank2";

        mRecylerView = (RecyclerView) findViewById(R.id.recycleListKEGIATAN_K2);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mItemKegiatanK2 = new ArrayList<>();

        //MENERIMA DATA DARI ACTIVITY SEBELUMNYA
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with NIP and NAMA; getExtras returns null without them, and
        // these calls would then fail.
        mNIP = bundle.getString("NIP");
        mNAMA = bundle.getString("NAMA");
        // The header reads "NIP - NAMA", for example "123 - ANI" for NIP "123" and NAMA "ANI".
        mTxtNama.setText(mNIP + " - " + mNAMA);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mBacktoMain = new Intent(K2ListKegiatan.this, MenuK2Activity.class);
                mBacktoMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // NIP and NAMA are handed back so the K2 menu gets the same worker without reading
                // them again.
                mBacktoMain.putExtra("NIP", mNIP);
                mBacktoMain.putExtra("NAMA", mNAMA);
                startActivity(mBacktoMain);
                K2ListKegiatan.this.overridePendingTransition ( R.anim.slide_in_right, R.anim.slide_out_left );
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is not hidden before this reload; a success hides it, and a failure
                // leaves it shown.
                TampilkanListKegiatan();
            }
        });

        // The first load runs asynchronously, so the list stays empty until the reply arrives.
        TampilkanListKegiatan();

        //CRASH HANDLER
        CrashHandler.getInstance().init(this);
    }

    /**
     * Posts the NIP to list_kegiatank2 and rebuilds the list from "data". On a failed status, bad
     * JSON or a network error, it shows the refresh button.
     */
    private void TampilkanListKegiatan() {
        mProgressBarListKegiatanK2.setVisibility(View.VISIBLE);
        mProgressBarListKegiatanK2.bringToFront();

        try {
            // The factory is rebuilt from the asset before every load; a failure is only printed,
            // and the request still goes out with whatever default was set before.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrListKegiatan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    // status is compared as text; any value other than "1", such as "0", is
                    // reported with a fixed "no records yet" message rather than a text from the
                    // server.
                    String status = String.valueOf(mJsonObject.getString("status"));

                    if (status.equals("1")) {
                        mProgressBarListKegiatanK2.setVisibility(View.INVISIBLE);
                        JSONArray mJsonArray = mJsonObject.getJSONArray("data");
                        mItemKegiatanK2.clear();

                        // numberRows is a 1-based display counter, separate from idcatatan: three
                        // elements become rows "1", "2" and "3" in the server's order.
                        int numberRows = 1;
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mJsonArrayData = mJsonArray.getJSONObject(i);
                            // All nine keys must be present in every element; a missing one throws
                            // into the catch, which shows the "data unreadable" toast and the
                            // refresh button. adaphoto is passed on as text for the adapter's
                            // photo mark.
                            mItemKegiatanK2.add(new itemKegiatanK2(mJsonArrayData.getString("idcatatan"), String.valueOf(numberRows++),
                                    mJsonArrayData.getString("nama_k2"), mJsonArrayData.getString("nama_kategori"),
                                    mJsonArrayData.getString("judulkegiatan"), mJsonArrayData.getString("kegiatan"),
                                    mJsonArrayData.getString("adaphoto"), mJsonArrayData.getString("tanggal"),
                                    mJsonArrayData.getString("jam_input")));
                        }

                        // A new adapter is made on every success, so the list shows only the
                        // latest reply.
                        mRecylerView.setAdapter(new AdaptKegiatanK2(K2ListKegiatan.this, mItemKegiatanK2));
                        mBtnRefresh.setVisibility(View.INVISIBLE);
                    } else {
                        Toasty.error(K2ListKegiatan.this, "Anda belum mempunyai catatan kegiatan", Toast.LENGTH_SHORT, true).show();
                        mProgressBarListKegiatanK2.setVisibility(View.INVISIBLE);
                        // bringToFront keeps the refresh button above the list so it can be
                        // tapped.
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e){
                    Toasty.error(K2ListKegiatan.this, "Data dari server tidak terbaca", Toast.LENGTH_SHORT, true).show();
                    mProgressBarListKegiatanK2.setVisibility(View.INVISIBLE);
                    mBtnRefresh.bringToFront();
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error ends here and shows the refresh button for
                        // another try.
                        Toasty.error(K2ListKegiatan.this, "Error koneksi dengan Server RIMS", Toast.LENGTH_SHORT, true).show();
                        mProgressBarListKegiatanK2.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // String.valueOf turns a null NIP into the text "null" rather than a null
                // parameter value.
                params.put("nip",String.valueOf(mNIP));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Builds a socket factory that trusts only the single certificate in assets/load-der.crt.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // A missing asset throws IOException from open before the try; once opened, the stream is
        // closed in finally even if parsing fails.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store, which must exist before the certificate entry
        // is set; "ca" is then its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With null key managers the client presents no certificate; trust comes only from the
        // factory built on the one-entry store.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
