/*
 * Shows the logged-in user a list of work-order tickets fetched from the web service, and opens
 * the next work screen when a row is swiped. On start, and on each refresh tap,
 * BacaTiketWO_UntukSaya installs a process-wide HTTPS socket factory built from a bundled
 * certificate. It then POSTs the launch extras nip and status with Volley and parses the JSON
 * reply into mItemTiketWO. That list backs both the AdaptWO adapter and the swipe handler, so a
 * swiped row's position indexes the same ticket. The PROSES extra decides which activity a swipe
 * opens and which extras it forwards.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptWO;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemTiketWO;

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

public class CKR_ListWorkOrderActivity extends AppCompatActivity {

    /**
     * mPROSES comes from the launch extras and picks the swipe destination: TERIMA, BEFORE, AFTER
     * or CLOSING.
     */
    String mNIP, mNAMA, mPROSES;
    TextView mSlogan;
    ImageButton mBtnRefresh;
    Button btnKembali, btnSimpan;

    /**
     * Sent unchanged as the "status" POST parameter, so the server filters the returned tickets by
     * it.
     */
    String mSTATUS;
    private RecyclerView mRecylerView;
    private AdaptWO mAdaptWO;
    /**
     * Rebuilt on each successful load and read by onSwiped; a row's adapter position must stay
     * equal to its index here.
     */
    private ArrayList<itemTiketWO> mItemTiketWO;
    ProgressBar mProgressBarCuker;
    String urlWebservice;
    String urlListTiketWO;
    String[] mOSRelease;
    String WaktuRIMS = "11:59:59";
    String mNAMAMODUL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty VM policy replaces any VM-level StrictMode checks that were set earlier in the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckr__list_work_order);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");
        // Only the slogan view gets the penna font loaded above.
        mSlogan = findViewById(R.id.txtSLOGAN); mSlogan.setTypeface(face);

        urlWebservice = getString(R.string.urlwebservice);
        // The endpoint is the base URL from the string resource with the query selecting the
        // ticket-list action appended, e.g. base + "?q=listtiket_cuker".
        urlListTiketWO = urlWebservice+"?q=listtiket_cuker";

        mProgressBarCuker = findViewById(R.id.ProgressBarListWorkOrders);
        // The bar is hidden until a load starts; bringToFront keeps it drawn above the list when
        // it becomes visible.
        mProgressBarCuker.bringToFront(); mProgressBarCuker.setVisibility(View.INVISIBLE);

        // setHasFixedSize is allowed because a new adapter replaces the old one instead of items
        // resizing the view.
        mRecylerView = findViewById(R.id.recycleWorkOrder); mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));

        mItemTiketWO = new ArrayList<>();
        MySingleton.getInstance(this).getRequestQueque();

        mBtnRefresh = findViewById(R.id.btnrefresh);
        btnKembali = findViewById(R.id.btn_kemenuUtama);
        // Only NIP is tested for null; NAMA, NAMAMODUL, PROSES and STATUS are read only when NIP
        // is present.
        Bundle extras = getIntent().getExtras();
        if(extras.getString("NIP")!=null){
            // UNTUK OUTPUT NIP dan NAMA
            mNIP = extras.getString("NIP");
            mNAMA = extras.getString("NAMA");
            mNAMAMODUL = extras.getString("NAMAMODUL");
            mPROSES = extras.getString("PROSES");
            mSTATUS = extras.getString("STATUS");
        }else{
            // Without NIP the screen cannot request tickets for anyone, so the user can only
            // confirm and return to MenuCukerActivity. Note that the load at the end of onCreate
            // still runs, with the NIP field unset.
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(CKR_ListWorkOrderActivity.this, MenuCukerActivity.class);
                            // CLEAR_TOP reuses an existing MenuCukerActivity in the task instead
                            // of stacking a new copy on top.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right);
                            finish();

                        }
                    })
                    .show();
        }

        // Back returns to the menu with only NIP and NAMA; the menu receives none of the other
        // extras from here.
        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CKR_ListWorkOrderActivity.this, MenuCukerActivity.class);
                // Adding CLEAR_TASK to NEW_TASK empties the current task first, so the menu
                // becomes its only activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("NIP", mNIP);
                i.putExtra("NAMA", mNAMA);
                startActivity(i);
                overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual retry; the refresh button is visible only after a failed or empty load.
                BacaTiketWO_UntukSaya();
            }
        });

        // The first load starts as soon as the views and extras are ready.
        BacaTiketWO_UntukSaya();
        CrashHandler.getInstance().init(this);
    }

    /**
     * Loads the tickets for mNIP and mSTATUS. The progress bar shows until one of three outcomes.
     * On status "1" the list is filled and the refresh button is hidden. On any other status, bad
     * JSON or a network error, a toast appears and the refresh button is shown again.
     */
    private void BacaTiketWO_UntukSaya(){
        // PROGRESS BAR
        mProgressBarCuker.setVisibility(View.VISIBLE);
        // SHOW PROGRESS BAR
        mProgressBarCuker.bringToFront();

        // If building the factory throws, the stack trace is printed and the request below is
        // still sent using whatever default factory was already set.
        try {
            // setDefaultSSLSocketFactory is static, so it affects every HttpsURLConnection opened
            // afterwards in the process, not only this request.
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

        // Volley delivers both listeners on the main thread, so they may touch views directly.
        StringRequest stringRequest = new StringRequest( Request.Method.POST, urlListTiketWO,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when "status" is missing; that case
                            // ends in the catch below, like malformed JSON.
                            if (String.valueOf(jsonObject.getString("status")).equals("1")) {
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Clearing before refilling stops a second refresh from appending
                                // duplicates to the previous rows.
                                if(mItemTiketWO.size()>0) { mItemTiketWO.clear(); }
                                // Each element of "data" needs all seven keys, or getString throws
                                // and the whole load is treated as a parse error.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject hasil = jsonArray.getJSONObject(i);
                                    String mIDWo = hasil.getString("idwo");
                                    String mTglWO = hasil.getString("tglwo");
                                    String mStatusWO = hasil.getString("statuswo");
                                    String mIDJenis = hasil.getString("idjenis");
                                    String mNAMAJENIS = hasil.getString("namajenis");
                                    String mSINGKATAN = hasil.getString("singkatan");
                                    String mIDTIM = hasil.getString("id_tim");
                                    // The first argument is a 1-based row number: with two tickets
                                    // in "data", i runs 0 and 1, giving "1" and "2".
                                    mItemTiketWO.add(new itemTiketWO(String.valueOf(i+1), mIDWo, mTglWO, mStatusWO, mIDJenis, mNAMAJENIS, mSINGKATAN, mIDTIM));
                                }

                                // A new adapter is built over the refilled list each time rather
                                // than notifying the old one.
                                mAdaptWO = new AdaptWO(CKR_ListWorkOrderActivity.this, mItemTiketWO);
                                mRecylerView.setAdapter(mAdaptWO);
                                // On success the refresh button is hidden; the other outcomes show
                                // it again.
                                mBtnRefresh.setVisibility(View.INVISIBLE);
                                //
                                // UNTUK ITEM SWIPE: BUKA PROSES SESUAI TIKET WO
                                //
                                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new
                                        ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                                    // Drag directions are 0 and onMove returns false, so rows can
                                    // only be swiped left or right, never reordered.
                                    @Override
                                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                                          @NonNull RecyclerView.ViewHolder target) {
                                        return false;
                                    }
                                    @Override
                                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                                        // getAdapterPosition maps the swiped view back to its
                                        // ticket in mItemTiketWO, which the adapter also displays.
                                        String IDWO = mItemTiketWO.get(viewHolder.getAdapterPosition()).getmIDWo(); // AMBIL IDWO
                                        String TGLWO = mItemTiketWO.get(viewHolder.getAdapterPosition()).getmTglWO(); // AMBIL TGLWO
                                        // The value forwarded as JENISWO is the ticket's singkatan
                                        // field, not namajenis.
                                        String NAMAJENIS = mItemTiketWO.get(viewHolder.getAdapterPosition()).getmSingkatan(); // AMBIL NAMAJENIS

                                        // Any PROSES value other than the four cases matches
                                        // nothing, so the swipe opens no screen.
                                        switch ( mPROSES ){
                                            // TERIMA is the only branch that forwards NAMAMODUL,
                                            // and it also passes the ticket date and the singkatan
                                            // value.
                                            case "TERIMA":
                                                // to CKR_PROSESWO
                                                Intent vIPraPekerjaan = new Intent(CKR_ListWorkOrderActivity.this, CKR_ProsesWOActivity.class);
                                                vIPraPekerjaan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                vIPraPekerjaan.putExtra("NIP", mNIP);
                                                vIPraPekerjaan.putExtra("NAMA", mNAMA);
                                                vIPraPekerjaan.putExtra("PROSES", mPROSES);
                                                vIPraPekerjaan.putExtra("NAMAMODUL", mNAMAMODUL);
                                                vIPraPekerjaan.putExtra("TIKETWO", IDWO);
                                                vIPraPekerjaan.putExtra("TGLWO", TGLWO);
                                                vIPraPekerjaan.putExtra("JENISWO", NAMAJENIS);
                                                startActivity(vIPraPekerjaan);
                                                overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
                                                break;
                                            // BEFORE forwards only the user, the ticket id and
                                            // PROSES to CKR_PraPekerjaanActivity.
                                            case "BEFORE":
                                                // to CKR_PRAPEKERJAAN
                                                Intent vIPraPekerjaan2 = new Intent(CKR_ListWorkOrderActivity.this, CKR_PraPekerjaanActivity.class);
                                                vIPraPekerjaan2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                vIPraPekerjaan2.putExtra("NIP", mNIP);
                                                vIPraPekerjaan2.putExtra("NAMA", mNAMA);
                                                vIPraPekerjaan2.putExtra("TIKETWO", IDWO);
                                                vIPraPekerjaan2.putExtra("PROSES", mPROSES);
                                                startActivity(vIPraPekerjaan2);
                                                overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
                                                break;
                                            // AFTER sends the same four extras as BEFORE, but to
                                            // CKR_PascaPekerjaanActivity.
                                            case "AFTER":
                                                // to PASCA PEKERJAAN
                                                Intent vIPaskaPekerjaan = new Intent(CKR_ListWorkOrderActivity.this, CKR_PascaPekerjaanActivity.class);
                                                vIPaskaPekerjaan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                vIPaskaPekerjaan.putExtra("NIP", mNIP);
                                                vIPaskaPekerjaan.putExtra("NAMA", mNAMA);
                                                vIPaskaPekerjaan.putExtra("TIKETWO", IDWO);
                                                vIPaskaPekerjaan.putExtra("PROSES", mPROSES);
                                                startActivity(vIPaskaPekerjaan);
                                                overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
                                                break;
                                            // CLOSING asks for confirmation before leaving; both
                                            // answers replace the task.
                                            case "CLOSING":
                                                // PILIHAN YA, TDK
                                                new AlertDialog.Builder(CKR_ListWorkOrderActivity.this)
                                                        .setTitle("CLOSE TIKET WO: "+IDWO+" ???")
                                                        .setMessage("Apakah Tiket WO :"+IDWO+" telah selesai dikerjakan? Data akan dikirim ke KUPT.")
                                                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Declining returns to the menu with only NIP and
                                                                // NAMA rather than staying on this list.
                                                                dialog.dismiss();

                                                                Intent gotoListMWA = new Intent(CKR_ListWorkOrderActivity.this, MenuCukerActivity.class);
                                                                gotoListMWA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                gotoListMWA.putExtra("NIP", mNIP);
                                                                gotoListMWA.putExtra("NAMA", mNAMA);
                                                                startActivity(gotoListMWA);
                                                                overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
                                                            }
                                                        })
                                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                // Confirming opens the same CKR_ProsesWOActivity as
                                                                // TERIMA, with PROSES set to CLOSING and without
                                                                // NAMAMODUL.
                                                                Intent vICloseWO = new Intent(CKR_ListWorkOrderActivity.this, CKR_ProsesWOActivity.class);
                                                                vICloseWO.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                vICloseWO.putExtra("NIP", mNIP);
                                                                vICloseWO.putExtra("NAMA", mNAMA);
                                                                vICloseWO.putExtra("TIKETWO", IDWO);
                                                                vICloseWO.putExtra("TGLWO", TGLWO);
                                                                vICloseWO.putExtra("JENISWO", NAMAJENIS);
                                                                vICloseWO.putExtra("PROSES", mPROSES);
                                                                startActivity(vICloseWO);
                                                                overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
                                                            }
                                                        })
                                                        .show();

                                                break;
                                        }

                                    }
                                });
                                itemTouchHelper.attachToRecyclerView(mRecylerView);

                            }else{
                                // A non-"1" status is treated as "no tickets with this status",
                                // not as an error from the server.
                                Toasty.error(CKR_ListWorkOrderActivity.this, "Tiket WorkOrder dgn status tertentu belum ada", Toast.LENGTH_SHORT, true).show();
                                // HIDE PROGRESS BAR
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                mBtnRefresh.bringToFront(); mBtnRefresh.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // The toast shows the raw JSONException message, for example a missing
                            // key name.
                            Toasty.error(CKR_ListWorkOrderActivity.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mProgressBarCuker.setVisibility(View.INVISIBLE);
                            mBtnRefresh.bringToFront(); mBtnRefresh.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, TLS failure or HTTP error code, gets the
                // same generic connection message.
                Toasty.error(CKR_ListWorkOrderActivity.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
                mBtnRefresh.bringToFront(); mBtnRefresh.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // String.valueOf turns a null NIP or STATUS into the literal text "null" instead
                // of omitting the parameter.
                Map<String, String> params = new HashMap<>();
                params.put("nip", String.valueOf(mNIP));
                params.put("status", String.valueOf(mSTATUS));
                return params;
            }
        };

        // The request is queued on the shared queue from MySingleton; the response arrives later
        // through the listeners above.
        MySingleton.getInstance(this).addToRequestque(stringRequest);

    }

    /**
     * Builds an {@link SSLSocketFactory} that trusts the CA certificate stored in the asset "load-der.crt".
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // LOAD SSL CERTIFICATE FROM ASSETS
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The certificate is read from the app's assets each time a load runs, not cached between
        // refreshes.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // The subject of the loaded certificate is printed to standard output; the finally
            // block closes the stream even if parsing throws.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null, null creates an empty keystore in memory, so the bundled certificate
        // ends up as its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust manager is built from that keystore, so only server chains that lead to this
        // one certificate are accepted.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sLContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // provider use its default.
        sLContext.init(null, tmf.getTrustManagers(), null);

        // Create a ssl socket factory with our TrustManager
        SSLSocketFactory sSLSocketFactory = sLContext.getSocketFactory();

        // The caller installs this factory globally; each call builds a new context rather than
        // reusing one.
        return sSLSocketFactory;

    }
}
