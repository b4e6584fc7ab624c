/*
 * Shows the logged-in user's list of colleagues, fetched as JSON from the configured webservice,
 * and lets a swipe on a row open OTCPenempatanAreaKerja for that person. onCreate checks the saved
 * login first and sends anyone not logged in to Masuk before any listener or request is set up.
 * Each fetch installs a process-wide HTTPS socket factory that trusts only a bundled certificate,
 * then posts the saved nip through the shared Volley queue. The response handler and the swipe
 * callback share mItemRekanDinas, and the progress bar and refresh button are toggled to show
 * whether a load is running or has failed. MyTimerTask builds a clock time that starts at
 * WaktuRIMS and moves forward one second per run.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptRekanDinas;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;
import id.gallarix.reskacleancrewapp.item.itemRekanDinas;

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

public class OTCPraListRekanDinas extends AppCompatActivity {

    /**
     * Backs the adapter. It is cleared and refilled on each successful response, and the swipe
     * callback indexes it by adapter position, so it must stay in step with the adapter built from
     * it.
     */
    private ArrayList<itemRekanDinas> mItemRekanDinas;
    private AdaptRekanDinas mAdapterRekanDinas;
    private RecyclerView mRecylerView;
    /**
     * vStrOTCDaftarRekanOTC is set once in onCreate to the webservice URL plus the list query, and
     * every fetch posts to it.
     */
    String mNIP, mNAMA, mMODUL, vStrOTCDaftarRekanOTC, urlWebservice;
    String[] mOSRelease;
    ProgressBar mProgressBar;
    ImageButton mBtnRefresh, mBtnRefreshKategori;
    TextView txtNamaKA, txtKeberangkatan;
    Button btnKembali;
    /**
     * mRelasi comes from saved preferences and is the relation shown for any row whose kd_jab is
     * not "9".
     */
    String mNamaKA, mNoKA, mTglKA, mRelasi;
    MyTimerTask myTimerTask;
    String intID_Order;
    /**
     * MyTimerTask splits this as hours, minutes, seconds, e.g. "11:59:59" gives 11, 59 and 59.
     */
    String WaktuRIMS = "11:59:59";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The builder has no detect calls, so the VM policy set here enables no checks and
        // replaces any earlier VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcpra_list_rekan_dinas);

        //KONSTAN
        urlWebservice = getString(R.string.urlwebservice);
        vStrOTCDaftarRekanOTC = urlWebservice + "?q=listotc_dinas";

        mProgressBar = findViewById(R.id.ProgressBar_listrekandinas);
        mBtnRefresh = findViewById(R.id.btnrefresh_listrekandinas);
        txtNamaKA =findViewById(R.id.edKereta);
        txtKeberangkatan =findViewById(R.id.edKeberangkatan);
        btnKembali = findViewById(R.id.btnKembaliKeMenuUtama);

        // Both start hidden; a fetch shows the progress bar, and the refresh button appears only
        // after a failed load.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);
        mBtnRefresh.setVisibility(View.INVISIBLE);

        mRecylerView = (RecyclerView) findViewById(R.id.recycleRekanOTC);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));

        //ItemRekanDinas
        mItemRekanDinas = new ArrayList<>();
        MySingleton.getInstance(this).getRequestQueque();
        SharedPrefManager sharedPrefManager = new SharedPrefManager(this);

        if (sharedPrefManager.getSPSudahLogin()) {
            mNIP = sharedPrefManager.getSPNip();
            mNAMA = sharedPrefManager.getSPNama();
            mMODUL = sharedPrefManager.getSPModul();
            //CEK TRANSAKSI OTC
            if (!sharedPrefManager.getSPNoka().equals("")) {
                mNoKA = sharedPrefManager.getSPNoka();
                mNamaKA = sharedPrefManager.getSPNamaka();
                mTglKA = sharedPrefManager.getSpTglka();
                mRelasi = sharedPrefManager.getSpRelasi();

                // For example, number "12" and name "X" show as "12/X".
                txtNamaKA.setText(mNoKA + "/" + mNamaKA);
                txtKeberangkatan.setText(mTglKA);
            }
        } else {
            // finish() does not return from onCreate, so it returns here before the listeners and
            // the first fetch below.
            startActivity(new Intent(this, Masuk.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            this.finish();
            return;
        }

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(OTCPraListRekanDinas.this, MenuOTCActivity.class);
                // With NEW_TASK, CLEAR_TASK empties the current task, so the menu starts a fresh
                // task and this screen does not stay behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NIP", mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh reruns the whole fetch, which rebuilds the list and adapter from the new
                // response.
                BacaRekanDinasOTCKeretaIni();
            }
        });

        // Reached only for a logged-in user, so mNIP is set before getParams reads it.
        BacaRekanDinasOTCKeretaIni();

        //tangkap kesalahanCrashLog
        CrashHandler.getInstance().init(this);
    }

    //region : Baca Rekan Dinas OTC Kereta Ini
    private void BacaRekanDinasOTCKeretaIni() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        try {
            // Sets the default for every later HttpsURLConnection in the process. A failure is
            // only printed, and the request below is still queued.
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

        /*CEK KONEKSI SERVER*/
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrOTCDaftarRekanOTC, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String oNIP_REKAN, oNAMA, oSTSHADIR, oSTSPLG, oKDJAB, oRELASI;
                    JSONObject jsonObjectCekStatus = new JSONObject(response);
                    // Only status "1" fills the list; any other value shows the empty-data toast
                    // and the refresh button. A missing key throws and takes the JSON-error path.
                    if (String.valueOf(jsonObjectCekStatus.getString("status")).equals("1")) {
                        JSONArray jsonArrayMember = jsonObjectCekStatus.getJSONArray("data");
                        // Clearing first keeps a refresh from appending the new rows after the old
                        // ones.
                        if (mItemRekanDinas.size() > 0) {
                            mItemRekanDinas.clear();
                        }
                        // urutan is the 1-based row number shown to the user: i = 0 gives "1", i =
                        // 1 gives "2".
                        for (int i = 0, urutan = 1; i < jsonArrayMember.length(); i++, urutan++) {
                            JSONObject jsonObjectMember = jsonArrayMember.getJSONObject(i);
                            oNIP_REKAN = jsonObjectMember.getString("nip");
                            oNAMA = jsonObjectMember.getString("nama");
                            oSTSHADIR = jsonObjectMember.getString("sts_hadir");
                            oSTSPLG = jsonObjectMember.getString("sts_pulang");
                            oKDJAB = jsonObjectMember.getString("kd_jab");
                            // The value is discarded, but a row without "jab" still throws and
                            // sends the whole response to the JSON-error toast.
                            jsonObjectMember.getString("jab");

                            // For kd_jab "9" the relation is the row's own asal-tujuan, e.g. asal
                            // "A" and tujuan "B" give "A-B". Every other code uses the saved
                            // relation.
                            if (oKDJAB.equals("9")) {
                                oRELASI = jsonObjectMember.getString("asal") + "-" + jsonObjectMember.getString("tujuan");
                            } else {
                                oRELASI = mRelasi;
                            }

                            // Every row starts with false as its first argument and the fixed text
                            // "sembunyikan".
                            mItemRekanDinas.add(new itemRekanDinas(false, String.valueOf(urutan), oNIP_REKAN, oNAMA, oSTSHADIR, oSTSPLG, oKDJAB, "sembunyikan", oRELASI));
                        }

                        //ADAPTER
                        mAdapterRekanDinas = new AdaptRekanDinas(OTCPraListRekanDinas.this, mItemRekanDinas);
                        mRecylerView.setAdapter(mAdapterRekanDinas);

                        mBtnRefresh.setVisibility(View.INVISIBLE);

                        //ItemTouch
                        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                            @Override
                            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                                return false;
                            }

                            @Override
                            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                                // The adapter was built from mItemRekanDinas, so its position
                                // indexes the same row in this list.
                                String nipRekan = mItemRekanDinas.get(viewHolder.getAdapterPosition()).getmNipRekan();
                                String namaRekan = mItemRekanDinas.get(viewHolder.getAdapterPosition()).getmNamaRekan();

                                // Swiping does not remove the row from the list. It only opens the
                                // placement screen with that row's nip and name.
                                Intent intent=new Intent(OTCPraListRekanDinas.this, OTCPenempatanAreaKerja.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("NIPREKAN", nipRekan);
                                intent.putExtra("NAMAREKAN", namaRekan);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            }
                        }).attachToRecyclerView(mRecylerView);

                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        // After a successful load the refresh button stays hidden; only the
                        // failure paths show it.
                        mBtnRefresh.setVisibility(View.INVISIBLE);
                    } else {
                        Toasty.error(OTCPraListRekanDinas.this, getString(R.string.jsonppd_kosong),
                                Toasty.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Toasty.error(OTCPraListRekanDinas.this, getString(R.string.json_error),
                            Toasty.LENGTH_SHORT, true).show();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mBtnRefresh.bringToFront();
                    mBtnRefresh.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(OTCPraListRekanDinas.this, getString(R.string.error_koneksi),
                        Toasty.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                mBtnRefresh.bringToFront();
                mBtnRefresh.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The nip is the only parameter sent, and the server picks the rows from it.
                params.put("nip", String.valueOf(mNIP));
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }
    //endregion

    //region : Validasi Certificate
    public SSLSocketFactory getSocketFactory(Context applicationContext) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Reads one X.509 certificate from the asset load-der.crt, puts it alone in an empty key
        // store and builds a TLS context from it. Connections using the returned factory accept
        // only chains that lead to that certificate. Any failure is thrown to the caller.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The stream is closed in finally, so it is released even if parsing the certificate
            // fails.
            caInput.close();
        }

        //
        // Create a KeyStore containing our trusted CAs
        //
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null sets up an empty in-memory key store; without it setCertificateEntry
        // would throw.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        //
        // Create a TrustManager that trusts the CAs in our KeyStore
        //
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        //
        // Create an SSLContext that uses our TrustManager
        //
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered, and a null random source lets
        // the provider choose its default.
        context.init(null, tmf.getTrustManagers(), null);

        return context.getSocketFactory();
    }
    //endregion

    class MyTimerTask extends TimerTask {
        /**
         * Field initialisers run when the task is created, so a later change to WaktuRIMS has no
         * effect on a task that already exists.
         */
        String pisahWaktu[] = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisahWaktu[0]);
        int oMenit = Integer.parseInt(pisahWaktu[1]);
        int oDetik = Integer.parseInt(pisahWaktu[2]);
        int count = 00;
        /**
         * Calendar.HOUR is the 12-hour field and "hh" prints 12-hour time, so an hour of 11 stays
         * within the current AM or PM half.
         */
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dtf = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            // Hour, minute and second are reset each run before count is added, so results do not
            // pile up: on the third run 11:59:59 plus 3 seconds gives 12:00:02.
            count++;

            calendar.set(Calendar.HOUR, oJam);
            calendar.set(Calendar.MINUTE, oMenit);
            calendar.set(Calendar.SECOND, oDetik);
            calendar.add(Calendar.SECOND, count);
            dtf.format(calendar.getTime());
        }
    }
}
