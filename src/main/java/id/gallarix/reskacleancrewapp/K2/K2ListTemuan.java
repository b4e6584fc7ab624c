/*
 * Shows the findings recorded for one K2 location, fetched from a web service, and opens K2Selesai
 * for a finding the user swipes. onCreate reads the worker and location extras, wires the views
 * and buttons, then calls TampilkanListTemuan. That method installs the socket factory built by
 * getSocketFactory from a bundled certificate as the HttpsURLConnection default, then posts nip
 * and idlokasi_k2 to the list_temuank2 query. A status of "1" refills mItemTemuanK2, sets a new
 * AdaptTemuanK2 and attaches a swipe handler. Any other status, a JSON error or a network error
 * hides the progress bar and shows the refresh button, which repeats the same call with the stored
 * location id.
 */
package id.gallarix.reskacleancrewapp.K2;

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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptTemuanK2;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemTemuanK2;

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

public class K2ListTemuan extends AppCompatActivity {

    private RecyclerView mRecylerView;
    private AdaptTemuanK2 mAdaptTemuanK2;
    private RequestQueue mRequestQueue;
    /**
     * Backing list shared by the adapter and the swipe callback; it is cleared and refilled on
     * every successful load, so a swiped adapter position indexes the current contents.
     */
    private ArrayList<itemTemuanK2> mItemTemuanK2;
    TextView mTitle,mTxtWilayah,mTxtTempatK2;
    Button mBtnBack,mBtnSimpan;
    ProgressBar mProgressBarListKendalaK2;
    /**
     * vStrListTemuan is built in onCreate; the m-prefixed strings come from intent extras and stay
     * null unless the NIP extra is present.
     */
    String vStrListTemuan,urlWebservice,kode_qrcode,mNIP,mNAMA,mIDLOKASI_K2,mID_TEMPAT,mNAMAKATEGORI,mNAMA_K2,mKETERANGAN;
    ImageButton mBtnRefresh,mBtnRefreshKategori;
    String mIDQRCODE,mMODUL;
    Button btnSimpan,btnKembali;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A builder with no checks enabled yields an empty VM policy, which replaces any VM policy
        // already installed before super.onCreate runs.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_list_temuan);
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        Typeface mCustomFont = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");
        mTitle = (TextView) findViewById(R.id.txtTitle);mTitle.setTypeface(myCustomFont);
        mBtnBack = (Button) findViewById(R.id.btnKembaliListTemuan);mBtnBack.setTypeface(mCustomFont);
        mTxtWilayah = (TextView) findViewById(R.id.txtWilayahK2);
        mTxtTempatK2 = (TextView) findViewById(R.id.txtTempatK2);

        // The refresh button stays hidden until a load fails; the progress bar is brought to the
        // front so it draws above the list.
        mBtnRefresh = (ImageButton) findViewById(R.id.btnrefresh_listtemuan);mBtnRefresh.setVisibility(View.INVISIBLE);
        mProgressBarListKendalaK2 = (ProgressBar) findViewById(R.id.ProgressBar_listkendala);mProgressBarListKendalaK2.bringToFront();mProgressBarListKendalaK2.setVisibility(View.INVISIBLE);

        urlWebservice = getString(R.string.urlwebservice);
        // The query string is appended directly, so the urlwebservice resource must be a base
        // address with no query of its own.
        vStrListTemuan = urlWebservice +"?q=list_temuank2";

        mRecylerView = (RecyclerView) findViewById(R.id.recycleListTEMUAN_K2);
        mRecylerView.setHasFixedSize(true); //fixedsize
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mItemTemuanK2 = new ArrayList<>();
        mRequestQueue = MySingleton.getInstance(this).getRequestQueque();

        //MENERIMA DATA DARI ACTIVITY SEBELUMNYA
        Bundle bundle = getIntent().getExtras();
        // Only the NIP extra decides the branch; the other extras are read as they are and may
        // still be null.
        if (bundle.getString("NIP")!=null){
            //MENERIMA DATA DARI ACTIVITY SEBELUMNYA
            mNIP = bundle.getString("NIP");
            mNAMA = bundle.getString("NAMA");
            mIDLOKASI_K2 = bundle.getString("IDLOKASI_K2");
            mID_TEMPAT = bundle.getString("ID_TEMPAT");

            mNAMA_K2 = bundle.getString("NAMA_K2");
            mNAMAKATEGORI = bundle.getString("NAMAKATEGORI");
            mKETERANGAN = bundle.getString("KETERANGAN");
            mTxtWilayah.setText(mNAMAKATEGORI);
            mTxtTempatK2.setText(mNAMA_K2);

            // First load for the location received from the previous screen.
            TampilkanListTemuan(mIDLOKASI_K2);

        }else{
            // Without a NIP there is nothing to fetch, so the only way out is the button, which
            // returns to MenuK2Activity without any extras and finishes this activity.
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(K2ListTemuan.this,MenuK2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overridePendingTransition ( R.anim.slide_in_right, R.anim.slide_out_left );
                            finish();
                        }
                    })
                    .show();
        }

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mBacktoMain = new Intent(K2ListTemuan.this, MenuK2Activity.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so MenuK2Activity
                // becomes its root and this activity goes with the cleared task; NIP and NAMA are
                // passed back so the menu still knows the worker.
                mBacktoMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mBacktoMain.putExtra("NIP", mNIP);
                mBacktoMain.putExtra("NAMA", mNAMA);
                startActivity(mBacktoMain);
                K2ListTemuan.this.overridePendingTransition ( R.anim.slide_in_right, R.anim.slide_out_left );
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry uses the location id stored in onCreate, not a value read from the
                // screen.
                TampilkanListTemuan(mIDLOKASI_K2);
            }
        });

        //CRASH HANDLER
        CrashHandler.getInstance().init(this);



    }

    /**
     * Shows the progress bar, sends the list request for idlokasi_kendala and handles the reply on
     * the callbacks; the list and adapter change only when the response has status "1".
     */
    private void TampilkanListTemuan(String idlokasi_kendala) {
        mProgressBarListKendalaK2.setVisibility(View.VISIBLE);
        mProgressBarListKendalaK2.bringToFront();

        try {
            // This must run before the request is built. If the certificate cannot be loaded, the
            // exception is only printed, the previous default factory stays in place and the
            // request is still sent.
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
        // The anonymous getParams override can only read a final local, so the argument is copied
        // here.
        final String kat_id = idlokasi_kendala;//passing through final
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrListTemuan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //START TRY STATEMENT
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    // org.json getString coerces a number to text, so both 1 and "1" pass the
                    // check below; a missing status key throws and lands in the JSONException
                    // branch.
                    String status = String.valueOf(mJsonObject.getString("status"));

                    if (status.equals("1")) { //jika true
                        mProgressBarListKendalaK2.setVisibility(View.INVISIBLE);

                        JSONArray mJsonArray = mJsonObject.getJSONArray("data");

                        //JIKA JSON TSB > 0, CLEAR DULU
                        if (mItemTemuanK2.size() > 0) {
                            mItemTemuanK2.clear();
                        }

                        // Row labels are a running count, not server ids: a three-element data
                        // array yields rows labelled "1", "2" and "3".
                        int numberRows = 1;
                        //looping data from JSONArray
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mJsonArrayData = mJsonArray.getJSONObject(i);
                            String idtemuan_List         = mJsonArrayData.getString("idtemuan");
                            // The value is discarded, but getString still throws when the key is
                            // missing, so every row must carry idlokasi_k2 and sts_tindaklanjut or
                            // the whole load fails into the JSON error branch.
                            mJsonArrayData.getString("idlokasi_k2");
                                String tanggal_List     = mJsonArrayData.getString("tanggal");
                                String jam_input_List     = mJsonArrayData.getString("jam_input");
                                String judultemuan_List       = mJsonArrayData.getString("judultemuan");
                            String penjelasan_List    = mJsonArrayData.getString("penjelasan");
                            String namafototemuan_List    = mJsonArrayData.getString("namafototemuan");
                            mJsonArrayData.getString("sts_tindaklanjut");


                            //masukan data list to mItemTemuanK2

                            mItemTemuanK2.add(new itemTemuanK2(String.valueOf(numberRows++), idtemuan_List, judultemuan_List, penjelasan_List, tanggal_List, jam_input_List, namafototemuan_List));
                        }

                        //KLO DATA DARI ITEMLISTKENDALAK2 SUDAH DIMASUKKAN KE ADAPTERLISTKENDALA KEMUDIAN MASUK KE RECYCLERVIEW UNTUK DITAMPILKAN
                        mAdaptTemuanK2 = new AdaptTemuanK2(K2ListTemuan.this,mItemTemuanK2);
                        // A fresh adapter over the same list is set on each successful load.
                        mRecylerView.setAdapter(mAdaptTemuanK2);



                        mBtnRefresh.setVisibility(View.INVISIBLE);

                        // A dragDirs value of 0 together with onMove returning false disables
                        // dragging; only left and right swipes are handled.
                        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                            @Override
                            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                return false;
                            }

                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                                //idtemuan_k2
                                String mIDTEMUAN = mItemTemuanK2.get(viewHolder.getAdapterPosition()).getmIdTemuan();
                                String mTgl = mItemTemuanK2.get(viewHolder.getAdapterPosition()).getmTanggal();
                                String mJDL = mItemTemuanK2.get(viewHolder.getAdapterPosition()).getmJudulTemuan();
                                String mPenjelasan = mItemTemuanK2.get(viewHolder.getAdapterPosition()).getmPenjelasan();

                                // The finding's id, date, title and explanation go with the
                                // location and worker extras, so K2Selesai receives both the
                                // finding and the context needed to come back.
                                Intent mintent = new Intent(K2ListTemuan.this, K2Selesai.class);
                                mintent.putExtra("IDTEMUAN", mIDTEMUAN);
                                mintent.putExtra("TANGGAL", mTgl);
                                mintent.putExtra("JUDUL", mJDL);


                                mintent.putExtra("IDLOKASI_K2", mIDLOKASI_K2);
                                mintent.putExtra("NAMA_K2", mNAMA_K2);
                                mintent.putExtra("NAMAKATEGORI", mNAMAKATEGORI);
                                mintent.putExtra("KETERANGAN", mKETERANGAN);
                                mintent.putExtra("PENJELASAN", mPenjelasan);


                                //SEND TO ACTIVITY SELANJUTNYA
                                mintent.putExtra("NIP", mNIP);
                                mintent.putExtra("NAMA", mNAMA);
                                mintent.putExtra("ID_TEMPAT", mID_TEMPAT);
                                mintent.putExtra("KETERANGAN", mKETERANGAN);
                                startActivity(mintent);
                                K2ListTemuan.this.overridePendingTransition ( R.anim.slide_in_right, R.anim.slide_out_left );
                                // The swiped row is drawn back in place for when the user returns.
                                mAdaptTemuanK2.notifyItemChanged(viewHolder.getAdapterPosition());


                            }

                        };

                        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
                        itemTouchHelper.attachToRecyclerView(mRecylerView);

                    } else {

                        // Reached for any status other than "1"; the list and adapter keep
                        // whatever they showed before.
                        Toasty.error(K2ListTemuan.this, getString(R.string.jsonkegiatan_kosong), Toast.LENGTH_SHORT, true).show();
                        mProgressBarListKendalaK2.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);

                    }

                }catch (JSONException e){
                    // Malformed JSON or a missing key in any row ends here, after the list may
                    // already have been cleared and partly refilled.
                    Toasty.error(K2ListTemuan.this, getString(R.string.json_error), Toast.LENGTH_SHORT, true).show();
                    mProgressBarListKendalaK2.setVisibility(View.INVISIBLE);
                    mBtnRefresh.bringToFront();
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures from Volley take this path and show the same
                        // retry button as an empty reply.
                        Toasty.error(K2ListTemuan.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                        mProgressBarListKendalaK2.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                }) {
            // Volley sends these as the POST form body. String.valueOf turns a null field into the
            // text "null", so a missing NIP reaches the server as that word rather than as an
            // empty value.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("nip",String.valueOf(mNIP));
                params.put("idlokasi_k2",String.valueOf(kat_id));
                return params;
            }
        };
        // The request goes to the shared queue from MySingleton, the one mRequestQueue holds.
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }



    /**
     * Builds a TLS socket factory whose trust manager accepts only server chains that validate
     * against the single certificate in the load-der.crt asset. Parsing, keystore and TLS setup
     * errors are not caught here but propagate to the caller.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // I. Load the certificate from assets/load-der.crt
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // The cast assumes an X.509 certificate, which is what the X.509 factory produces; the
            // subject is printed to standard output.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream even when parsing the certificate throws.
            caInput.close();
        }

        // II. Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream creates an empty keystore; without this load,
        // setCertificateEntry would throw KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // III. Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // IV. Create an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the context use the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
