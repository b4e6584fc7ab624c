/*
 * Drives the screen for one work-order ticket. It reads the ticket's wagon, areas and team from a
 * webservice into two spinners, and shows who is assigned to the chosen area in a list. From there
 * the user can assign the chosen team member to that area, swipe an assignment away, or Save to
 * change the ticket's status and return to MenuCukerActivity. Every network step is a form POST
 * queued through MySingleton; before it, a default HTTPS socket factory that trusts one asset
 * certificate is installed, and the shared progress bar stays up until the callback hides it or
 * hands off to another read. Spinner positions index parallel lists filled together, so a name on
 * screen maps back to its id by position. Selecting an area starts the per-area read, and a
 * successful assign or remove starts that read again, so the list is rebuilt from the server
 * rather than edited locally.
 */
package id.gallarix.reskacleancrewapp.CUKER;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import id.gallarix.reskacleancrewapp.adapter.AdaptPengerjaanArea;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemPengerjaanArea;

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

public class CKR_ProsesWOActivity extends AppCompatActivity {
    //
    String urlWebservice, urlInfoDetailTiketWO, urlReadWhoWorkThisArea;
    String urlAddTimCukerWO, urlRubahStatusWO, urlRemoveTimCukerWO;
    //
    String[] mOSRelease;
    /**
     * Id of the area currently selected in spNamaArea. It is set by the spinner listener and sent
     * when a team member is assigned, so it stays null until an area has been selected.
     */
    String IDArea;
    /**
     * Values from the launching Intent. mNIP is sent as the acting user in the assign, remove and
     * status requests and is passed back to the menu with mNAMA. mTIKETWO is the ticket sent to
     * the detail, assign and status requests, and mPROSES picks the title.
     */
    String mNIP,mNAMA, mTIKETWO, mPROSES, mTGLWO,mJENISWO,mNAMAMODUL;
    //
    TextView mSlogan;
    Button btnKembali, btnTambahkan, btnSimpan;
    TextView tTIKETWO, tNOKERETA, tTGLWO,tJENISWO;
    /**
     * spNamaArea shows area names and spTimCuker team member names; a position in each indexes
     * mIDArea and mNIPTim respectively.
     */
    Spinner spNamaArea, spTimCuker;
    //
    private RecyclerView mRecylerView;
    /**
     * Shared progress bar. Each request method shows it, and its callbacks hide it or start a
     * follow-up read that hides it; the one exception is a successful status change, which leaves
     * the screen instead.
     */
    ProgressBar mProgressBarCuker;
    /**
     * Made visible when the ticket detail read fails or returns a status other than 1, and hidden
     * again by a successful detail or area read.
     */
    ImageButton mBtnRefresh;
    //
    private ArrayList<String> mIDArea;
    private ArrayList<String> mNamaArea;
    private ArrayList<String> mKategoriArea;
    private ArrayList<String> mNIPTim;
    private ArrayList<String> mNamaTim;
    /**
     * Rows for the selected area. The RecyclerView adapter and the swipe handler both read this
     * same list, which each area read clears and refills.
     */
    private ArrayList<itemPengerjaanArea> mItemPengerjaanArea;
    private AdaptPengerjaanArea mAdaptPengerjaan;

    /**
     * Reads the extras, builds the endpoint URLs, wires the buttons and the area spinner, and then
     * starts the first ticket detail read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty VmPolicy detects nothing, so this replaces any VM policy set earlier in the
        // process with one that reports no violations.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckr__proses_wo);

        //TEXt
        Typeface tPenna = Typeface.createFromAsset(getAssets(),"fonts/penna.otf");
        Typeface tAcme = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");
        //
        mSlogan = (TextView) findViewById(R.id.txtTitle);
        // Only the title uses the penna font.
        mSlogan.setTypeface(tPenna);
        //
        urlWebservice = getString(R.string.urlwebservice);
        // For a base URL B this gives B?q=listdetail_tiketwo, and the area read below uses
        // B?q=read_whowork.
        urlInfoDetailTiketWO = urlWebservice+"?q=listdetail_tiketwo";
        urlAddTimCukerWO = urlWebservice+"?q=assign_tim_towork";
        urlRemoveTimCukerWO = urlWebservice+"?q=remove_tim_fromarea";
        urlRubahStatusWO = urlWebservice+"?q=proses_wo";
        urlReadWhoWorkThisArea = urlWebservice+"?q=read_whowork";

        mProgressBarCuker = (ProgressBar) findViewById(R.id.ProcessingBar);
        // Keeps the bar drawn above sibling views whenever it is shown; each request method calls
        // bringToFront again for the same reason.
        mProgressBarCuker.bringToFront();
        mProgressBarCuker.setVisibility(View.INVISIBLE);
        //
        mBtnRefresh = (ImageButton) findViewById(R.id.btnrefresh);
        //
        btnKembali = (Button) findViewById(R.id.btnKembaliKeMenuCuker);
        btnTambahkan = (Button) findViewById(R.id.tambahkan);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        //
        tTIKETWO = (TextView) findViewById(R.id.edNoWO);
        tTGLWO = (TextView) findViewById(R.id.edTglWO);
        tNOKERETA = (TextView) findViewById(R.id.edNoKereta);
        //
        spNamaArea = (Spinner) findViewById(R.id.namaarea);
        spTimCuker = (Spinner) findViewById(R.id.namatimcuker);
        //
        mItemPengerjaanArea = new ArrayList<>();
        //
        RequestQueue mRequestQueque = MySingleton.getInstance(this).getRequestQueque();
        Bundle bundle = getIntent().getExtras();
        // Only NIP is checked here; the other extras are read as given.
        if(bundle.getString("NIP") != null){

            mNIP = bundle.getString("NIP");
            mNAMA = bundle.getString("NAMA");
            mTIKETWO = bundle.getString("TIKETWO");
            tTIKETWO.setText(mTIKETWO);
            mPROSES = bundle.getString("PROSES");
            // Sets the title for the four known process kinds; any other PROSES value leaves the
            // title text from the layout.
            switch (mPROSES){
                case "TERIMA":
                    mSlogan.setText("DELEGASI PEKERJAAN");
                    break;
                case "BEFORE":
                    mSlogan.setText("DOK. WORKORDER SEBELUM");
                    break;
                case "AFTER":
                    mSlogan.setText("DOK. WORKORDER SESUDAH");
                    break;
                case "CLOSING":
                    mSlogan.setText("CLOSING WORKORDER");
                    break;
            }
            //
            mTGLWO = bundle.getString("TGLWO");
            mJENISWO = bundle.getString("JENISWO");
            // The date and the work-order type share one field, so a date text D and a type T show
            // as "D / T".
            tTGLWO.setText(mTGLWO+" / "+mJENISWO);

            //ArrayList
            mIDArea = new ArrayList<>();
            mNamaArea = new ArrayList<>();
            mKategoriArea = new ArrayList<>();
            mNIPTim = new ArrayList<>();
            mNamaTim = new ArrayList<>();

        }else{
            // With no NIP the user is told so and, on confirming, is sent back to
            // MenuCukerActivity while this screen finishes. The dialog does not block, so the rest
            // of onCreate still runs.
            new android.app.AlertDialog.Builder(CKR_ProsesWOActivity.this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(CKR_ProsesWOActivity.this,MenuCukerActivity.class).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK));
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            finish();
                        }
                    }).show();
        }

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CKR_ProsesWOActivity.this,MenuCukerActivity.class);
                // NEW_TASK with CLEAR_TASK clears the task that holds this screen, so no finish()
                // call is needed. NIP and NAMA are passed on so the menu knows the user again.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("NIP",mNIP);
                i.putExtra("NAMA",mNAMA);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the whole ticket detail read, which refills both spinners.
                BacaDataTiketWorkOrder();
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first. No does nothing, and only Yes sends the status
                // change for this ticket.
                new android.app.AlertDialog.Builder(CKR_ProsesWOActivity.this)
                        .setTitle("PROSES WORKORDER?")
                        .setMessage("Apakah tiket "+mTIKETWO+" akan diproses?")
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RubahStatusWorkOrder(mTIKETWO);
                            }
                        }).show();
            }
        });

        mRecylerView = (RecyclerView) findViewById(R.id.recycleYgMengerjakan);
        // The adapter's content does not change the RecyclerView's own size, so swapping adapters
        // after each area read does not force a relayout of the parent.
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setNestedScrollingEnabled(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        //Baca data tiket WO
        BacaDataTiketWorkOrder();
        spNamaArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches mIDArea because the spinner's adapter is built from
                // mNamaArea, which was filled in the same loop as mIDArea. Storing the id here
                // lets the assign button send it later.
                IDArea = mIDArea.get(i).toString();
                BacaTimCukerYgBekerjaDiArea(mTIKETWO, IDArea);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btnTambahkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(spNamaArea.getAdapter() != null && spNamaArea.getAdapter().getCount()>0 && spTimCuker.getSelectedItemPosition()>=0){
                    // mNIPTim and mNamaTim are filled together, so the team spinner's position
                    // picks the NIP of the name shown. The guard above stops the request while no
                    // area or no team member is loaded.
                    String mNIPYgDitambahkan = mNIPTim.get(spTimCuker.getSelectedItemPosition());
                    // The area sent is whichever was last selected, held in IDArea, not read again
                    // from the spinner.
                    TugaskanTimCukerBekerjaDiArea(mTIKETWO,mNIPYgDitambahkan, IDArea);
                }
            }
        });
        //ExceptionCrash
        CrashHandler.getInstance().init(this);
    }
    //
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        //use CertificateFactory for generating X.509 Certificate
        CertificateFactory x509CF = CertificateFactory.getInstance("X.509");
        //the certificate is read from the assets dir
        InputStream iS = new BufferedInputStream(getAssets().open("load-der.crt"));
        // Builds an SSLSocketFactory whose only trust anchor is the certificate stored in the
        // asset load-der.crt.
        Certificate cert;
        //create a certificate object after reading certificate
        try{
            // Parses one X.509 certificate from the stream; the finally block closes the stream
            // even when parsing throws.
            cert = x509CF.generateCertificate(iS);
            System.out.println("ca="+((X509Certificate) cert).getSubjectDN());
        }finally{
            iS.close();
        }
        //create a keyStore which we will store our certificate
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A keystore must be loaded before entries can be set; loading from null creates an empty
        // one, which then holds the single certificate under the alias ca.
        keyStore.load(null,null);
        keyStore.setCertificateEntry("ca",cert);

        //TrustManagerFactory with the default algorithm, trusting the keyStore
        TrustManagerFactory tMF = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A TrustManagerFactory initialised with this keystore accepts only server chains that
        // lead to the certificate stored in it.
        tMF.init(keyStore);
        //TLS context using the trust managers above
        SSLContext sSL = SSLContext.getInstance("TLS");
        // Null key managers means no client certificate is offered; the null random source makes
        // the context use its default.
        sSL.init(null,tMF.getTrustManagers(),null);
        // The factory is handed to HttpsURLConnection as the default by each request method.
        return sSL.getSocketFactory();
    }
    /**
     * Posts the ticket number to the detail endpoint. On status 1 it refills the area and team
     * lists and gives both spinners new adapters; any other outcome shows an error and the refresh
     * button.
     */
    private void BacaDataTiketWorkOrder() {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();
        //HTTPS SECURITY
        try {
            // Sets the process-wide default for HttpsURLConnection connections opened afterwards.
            // Failures are only printed, and the request below is queued either way.
            HttpsURLConnection.setDefaultSSLSocketFactory(this.getSocketFactory(getApplicationContext()));
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (KeyManagementException e) {
            e.printStackTrace();
        }
        StringRequest mBacaData =  new StringRequest(Request.Method.POST, urlInfoDetailTiketWO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //
                    JSONObject jdata = new JSONObject(response);
                    // Android's org.json getString converts a number to its text, so both
                    // {"status":1} and {"status":"1"} match "1".
                    String stat = String.valueOf(jdata.getString("status"));
                    if(stat.equals("1")){
                        // Both lists in each group are cleared together so their indices stay
                        // aligned with the new data.
                        if(mIDArea.size() > 0){
                            mIDArea.clear();
                            mNamaArea.clear();
                            mKategoriArea.clear();
                        }
                        if(mNIPTim.size() > 0){
                            mNIPTim.clear();
                            mNamaTim.clear();
                        }
                        mProgressBarCuker.setVisibility(View.INVISIBLE);

                        //Menampung Data
                        String NoKereta = jdata.getString("wagon");
                        tNOKERETA.setText(NoKereta);
                        JSONArray jAreaWO = jdata.getJSONArray("datapengerjaan");
                        for(int i = 0; i<jAreaWO.length(); i++){
                            JSONObject DataAreaWO = jAreaWO.getJSONObject(i);
                            mIDArea.add(DataAreaWO.getString("idarea"));
                            mNamaArea.add(DataAreaWO.getString("namaarea"));
                            mKategoriArea.add(DataAreaWO.getString("kategoriarea"));
                        }
                        // ArrayAdapter shows mNamaArea itself, so spinner position i is the area
                        // at mIDArea.get(i).
                        ArrayAdapter<String> mAdaptNamaArea = new ArrayAdapter<String>(CKR_ProsesWOActivity.this,android.R.layout.simple_spinner_item, mNamaArea);
                        spNamaArea.setAdapter(mAdaptNamaArea);

                        // The team array is read after the area spinner already has its adapter.
                        // If this part fails, the areas stay shown while the team lists are left
                        // empty.
                        JSONArray jTimCuker = jdata.getJSONArray("datatim");
                        for(int i = 0; i<jTimCuker.length(); i++){
                            JSONObject Datajson = jTimCuker.getJSONObject(i);
                            mNIPTim.add(Datajson.getString("nip"));
                            mNamaTim.add(Datajson.getString("nama"));
                        }

                        ArrayAdapter<String> mAdaptNamaCuker = new ArrayAdapter<String>(CKR_ProsesWOActivity.this,android.R.layout.simple_spinner_item, mNamaTim);
                        spTimCuker.setAdapter(mAdaptNamaCuker);

                        //Sembunyikan tombol refresh
                        mBtnRefresh.setVisibility(View.INVISIBLE);
                    }
                    else{
                        // Any status other than 1 leaves the lists as they were and shows the
                        // refresh button so the user can retry.
                        Toasty.error(CKR_ProsesWOActivity.this,"Belum ada data. Terima Kasih", Toast.LENGTH_SHORT,true).show();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key gets the same recovery as an empty result:
                    // hide the progress bar and offer refresh.
                    Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT,true).show();
                    mProgressBarCuker.setVisibility(View.INVISIBLE);
                    mBtnRefresh.bringToFront();
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error also offers the refresh button.
                Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
                mBtnRefresh.bringToFront();
                mBtnRefresh.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tiketwo",String.valueOf(mTIKETWO));
                return params;
            }
        };
        // All requests go through the shared queue from MySingleton.
        MySingleton.getInstance(this).addToRequestque(mBacaData);
    }
    /**
     * Posts an assignment of one team member to one area of the ticket. On status 1 it rereads
     * that area's list, and otherwise it shows an error.
     */
    private void TugaskanTimCukerBekerjaDiArea(final String tiketwo, final String nip, final String idarea) {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();
        //HTTPS SECURITY
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(this.getSocketFactory(getApplicationContext()));
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (KeyManagementException e) {
            e.printStackTrace();
        }
        StringRequest mBacaData =  new StringRequest(Request.Method.POST, urlAddTimCukerWO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //
                    JSONObject jdata = new JSONObject(response);
                    String stat = String.valueOf(jdata.getString("status"));
                    if(stat.equals("1")){
                        // The progress bar is not hidden on this path; the area read started here
                        // shows it again and hides it when its own response arrives.
                        BacaTimCukerYgBekerjaDiArea(tiketwo, idarea);
                        Toasty.info(CKR_ProsesWOActivity.this,"Tim cuker sukses diberikan penugasan!", Toast.LENGTH_SHORT,true).show();
                    }
                    else{
                        Toasty.error(CKR_ProsesWOActivity.this,"Data response kosong, mohon ulangi!", Toast.LENGTH_SHORT,true).show();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.json_error), Toast.LENGTH_SHORT,true).show();
                    mProgressBarCuker.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tiketwo",mTIKETWO);
                params.put("nip",nip);
                // nip is the member being assigned, while nip_buat carries the logged-in user's
                // NIP from the extras.
                params.put("nip_buat",mNIP);
                params.put("idarea", String.valueOf(idarea));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(mBacaData);
    }

    /**
     * Posts the ticket and area to the read endpoint and rebuilds the assignment list from the
     * response. It also attaches a swipe handler that removes an assignment.
     */
    private void BacaTimCukerYgBekerjaDiArea(final String tiketwo, final String idarea) {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();
        //HTTPS SECURITY
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(this.getSocketFactory(getApplicationContext()));
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (KeyManagementException e) {
            e.printStackTrace();
        }
        StringRequest mBacaData =  new StringRequest(Request.Method.POST, urlReadWhoWorkThisArea, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //
                    JSONObject jdata = new JSONObject(response);
                    String stat = String.valueOf(jdata.getString("status"));
                    if(stat.equals("1")){
                        if(mItemPengerjaanArea.size() > 0){
                            mItemPengerjaanArea.clear();
                        }
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                        //Menampung Data
                        JSONArray jTimCukerArea = jdata.getJSONArray("datatimcukerpadaarea");
                        String idpenilaian, nip,status, idarea, nama, namaarea, nilai;
                        for(int i = 0; i<jTimCukerArea.length(); i++){
                            JSONObject DataTimCukerPadaArea = jTimCukerArea.getJSONObject(i);
                            idpenilaian = DataTimCukerPadaArea.getString("idpenilaian");
                            nip = DataTimCukerPadaArea.getString("nip");
                            status = DataTimCukerPadaArea.getString("status");
                            idarea = DataTimCukerPadaArea.getString("idarea");
                            nama = DataTimCukerPadaArea.getString("nama");
                            namaarea = DataTimCukerPadaArea.getString("namaarea");
                            nilai = DataTimCukerPadaArea.getString("nilai");
                            //
                            mItemPengerjaanArea.add(new itemPengerjaanArea(String.valueOf(i+1),idpenilaian,tiketwo,nip,nama,idarea,namaarea,nilai));
                        }
                        // A new adapter over the same refilled list replaces the old one, so the
                        // RecyclerView shows the fresh rows.
                        mAdaptPengerjaan = new AdaptPengerjaanArea(CKR_ProsesWOActivity.this, mItemPengerjaanArea);
                        mRecylerView.setAdapter(mAdaptPengerjaan);

                        //Sembunyikan tombol refresh
                        mBtnRefresh.setVisibility(View.INVISIBLE);

                        // Swipe-only callback: the drag flags are 0 and onMove refuses moves, so
                        // rows can be swiped left or right but never reordered.
                        ItemTouchHelper mItemTouchHelperAll = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                            @Override
                            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                                return false;
                            }

                            @Override
                            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                                // The adapter position indexes mItemPengerjaanArea directly,
                                // because the adapter is built over that list.
                                String mIdPenilaian = mItemPengerjaanArea.get(viewHolder.getAdapterPosition()).getmIdPenilaian();
                                String mIdWO = mItemPengerjaanArea.get(viewHolder.getAdapterPosition()).getmIdWO();
                                String mIDArea = mItemPengerjaanArea.get(viewHolder.getAdapterPosition()).getmIDArea();
                                // The swiped row is not removed locally. The list is rebuilt from
                                // the server by the read queued once the removal succeeds, using
                                // the ticket and area stored on the row.
                                RemoveTimCukerPadaArea(mIdPenilaian, mIdWO, mIDArea);
                            }
                        });
                        // Only the first read attaches its helper; it keeps reading
                        // mItemPengerjaanArea, which each later read refills.
                        if(mRecylerView.getItemDecorationCount() == 0){
                            mItemTouchHelperAll.attachToRecyclerView(mRecylerView);
                        }

                    }
                    else{
                        // With no assignments the list is emptied only if it had rows; an already
                        // empty list is left as it is.
                        Toasty.error(CKR_ProsesWOActivity.this,"Belum ada rekan cuker yang ditugaskan pada area yg dipilih!", Toast.LENGTH_SHORT,true).show();
                        if(mItemPengerjaanArea.size() > 0){
                            mItemPengerjaanArea.clear();
                            mAdaptPengerjaan = new AdaptPengerjaanArea(CKR_ProsesWOActivity.this, mItemPengerjaanArea);
                            mRecylerView.setAdapter(mAdaptPengerjaan);
                        }
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    // A malformed response here shows no message and keeps whatever rows were
                    // shown before.
                    mProgressBarCuker.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tiketwo",tiketwo);
                params.put("idarea", idarea);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(mBacaData);
    }

    /**
     * Posts the removal of one assignment by its idpenilaian. The ticket and area are not sent;
     * they are kept only to reread the list after success.
     */
    private void RemoveTimCukerPadaArea(final String idpenilaian, final String tiketwo, final String idarea) {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();
        //HTTPS SECURITY
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(this.getSocketFactory(getApplicationContext()));
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (KeyManagementException e) {
            e.printStackTrace();
        }
        StringRequest mBacaData =  new StringRequest(Request.Method.POST, urlRemoveTimCukerWO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //
                    JSONObject jdata = new JSONObject(response);
                    String stat = String.valueOf(jdata.getString("status"));
                    if(stat.equals("1")){
                        // On success the list is reread from the server, which also hides the
                        // progress bar.
                        BacaTimCukerYgBekerjaDiArea(tiketwo, idarea);
                        Toasty.info(CKR_ProsesWOActivity.this,"Tim Cuker sukses diremove dari penugasan!", Toast.LENGTH_SHORT,true).show();
                    }
                    else{
                        Toasty.error(CKR_ProsesWOActivity.this,"Tidak mendapatkan response dari server!", Toast.LENGTH_SHORT,true).show();
                        // On failure the shown rows are cleared rather than reread; selecting the
                        // area again reloads them.
                        if(mItemPengerjaanArea.size()>0){
                            mItemPengerjaanArea.clear();
                            mAdaptPengerjaan = new AdaptPengerjaanArea(CKR_ProsesWOActivity.this, mItemPengerjaanArea);
                            mRecylerView.setAdapter(mAdaptPengerjaan);
                        }
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    // A malformed response only hides the progress bar, so the shown rows stay as
                    // they were.
                    mProgressBarCuker.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // nip_update records the logged-in user as the one making the change.
                params.put("idpenilaian",idpenilaian);
                params.put("nip_update", mNIP);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(mBacaData);
    }

    /**
     * Posts the ticket with the acting user's NIP to the status endpoint. Success returns to the
     * menu; status 0 shows the server's reason in a dialog, and any other outcome shows an error
     * toast.
     */
    private void RubahStatusWorkOrder(final String tiketwo) {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();
        //HTTPS SECURITY
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(this.getSocketFactory(getApplicationContext()));
        }catch (CertificateException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (KeyStoreException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (KeyManagementException e) {
            e.printStackTrace();
        }
        StringRequest mBacaData =  new StringRequest(Request.Method.POST, urlRubahStatusWO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //
                    JSONObject jdata = new JSONObject(response);
                    String stat = String.valueOf(jdata.getString("status"));
                    //Ini dari status
                    // status 1 ==> status WO berhasil dirubah
                    // status 0 ==> WO tidak bisa diproses, alasan ada di "pesan"

                    if(stat.equals("1")){
                        Toasty.info(CKR_ProsesWOActivity.this,"Workorder sudah sukses dirubah statusnya menjadi Proses!", Toast.LENGTH_SHORT,true).show();
                        // On success the task is cleared and the menu started fresh, so the back
                        // button cannot return to this ticket; it is given NIP and NAMA again.
                        Intent i = new Intent(CKR_ProsesWOActivity.this,MenuCukerActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("NIP",mNIP);
                        i.putExtra("NAMA",mNAMA);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                    else if(stat.equals("0")){
                        // On status 0 the response must carry pesan. If it is missing, the
                        // JSONException handler below shows its own message instead.
                        String pesan = jdata.getString("pesan");
                        new android.app.AlertDialog.Builder(CKR_ProsesWOActivity.this)
                                .setTitle("ERROR TDK BS DIPROSES")
                                .setMessage(pesan)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }
                    else{
                        // Any status other than 0 or 1 is treated as no usable response.
                        Toasty.error(CKR_ProsesWOActivity.this,"Tidak mendapatkan response dari server!", Toast.LENGTH_SHORT,true).show();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    // Unparseable JSON or a missing status key ends here, and the screen stays
                    // open.
                    Toasty.error(CKR_ProsesWOActivity.this,"Maaf, tidak mendapatkan data response dari server", Toast.LENGTH_SHORT,true).show();
                    mProgressBarCuker.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CKR_ProsesWOActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The ticket comes from the argument, which the Save button fills from mTIKETWO.
                params.put("tiketwo",tiketwo);
                params.put("nip_update", mNIP);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(mBacaData);
    }
}
