/*
 * Activity screen where a logged-in crew member records on-board work notes against a train held
 * in shared preferences, then optionally attaches a camera photo to each note. onCreate reads the
 * session, builds every endpoint from one base webservice URL plus a q query value, and starts
 * loading the category list and the user's existing notes. Picking a spinner category loads that
 * category's checklist. The Catat button posts the ticked items with an explanation, and a status
 * 1 reply stores the returned note id. uploadImage later posts that id with a Base64 JPEG from the
 * camera. Every call is a Volley POST StringRequest whose JSON reply is routed on a status field,
 * with progress bars and refresh buttons toggled on each outcome.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptCatatanKegiatan;
import id.gallarix.reskacleancrewapp.adapter.AdaptCeklistKegiatan;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;
import id.gallarix.reskacleancrewapp.item.itemCatatanKegiatan;
import id.gallarix.reskacleancrewapp.item.itemKegiatanOTC;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

public class OTCOnPerjalananActivity extends AppCompatActivity {
    /**
     * Base clock time for MyTimerTask. It must keep the hh:mm:ss shape, or the Integer.parseInt
     * calls in the task's field initialisers throw when a task is constructed.
     */
    String WaktuRIMS = "11:59:59";
    /**
     * Each run adds one to counterDetik, resets the calendar to the base time and adds that many
     * seconds. After the third run the base 11:59:59 plus 3 s rolls over to 12:00:02.
     */
    class MyTimerTask extends TimerTask {
        /**
         * Split once, when the task object is built. A later change to WaktuRIMS only affects
         * tasks created after that change.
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
            counterDetik  = counterDetik + 1;
            kalender.set(Calendar.HOUR,oJam);
            kalender.set(Calendar.MINUTE,oMenit);
            kalender.set(Calendar.SECOND,oDetik);
            kalender.add(Calendar.SECOND,counterDetik);
            tglSimpel.format(kalender.getTime());
        }
    }

    Button btnKembali;
    Button btnCatat;
    MyTimerTask myTimerTask;
    /**
     * Number of ticked checklist rows, refreshed from the checklist adapter on every Catat press.
     * It must be above zero before a note is sent.
     */
    int jmlKegiatan = 0;
    /**
     * Ticked checklist ids in the form the adapter joins them, posted unchanged as the id_kegiatan
     * field.
     */
    String kumpIDKegiatan;

    ProgressBar mProgressBar;
    ProgressBar mProgressBarCekList;
    ProgressBar mProgressBarCatatanKegiatan;
    ImageButton mBtnRefreshKategori;
    ImageButton mBtnRefreshCeklist;
    ImageButton mBtnRefreshCatatan;
    AdaptCeklistKegiatan mAdaptCekListKegiatan;
    AdaptCatatanKegiatan mAdaptCatatanKegiatan;

    String mNIP;
    String mNAMA;
    Spinner mKategoriOTC;
    /**
     * Id of the category currently selected in the spinner, copied from mArrIDKatOTC at the same
     * position. It stays null until the first selection callback runs.
     */
    String mIDKategoriKegiatan;
    EditText mPenjelasan;
    String mMODUL;

    /**
     * Endpoint URLs, each the base webservice URL with a different q query value assigned in
     * onCreate. Every request in this screen posts form fields to one of them.
     */
    String vStrListKategoriOTC, vStrCekListKegiatanOTC;
    String vStrOTCListCatatan;
    String vStrOTCSimpanCatatan;
    String vStrOTCUploadBase64;
    /**
     * Train number, name and date from preferences. They are filled only when a non-empty train
     * number is stored, so a null mNoKA means the user has not checked in.
     */
    String mNoKA;
    String mNamaKA;
    String mTglKA;

    /**
     * Backing lists for the checklist and notes RecyclerViews. Each successful reload clears and
     * refills the same list, then builds a new adapter over it.
     */
    private ArrayList<itemKegiatanOTC> mItemKegiatanOTC;
    private ArrayList<itemCatatanKegiatan> mItemCatatanKegiatanOTC;

    private RecyclerView mRecylerViewCekList;
    private RecyclerView mRecylerViewCatatan;
    String[] mOSRelease;
    String urlWebservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The layout must be set before the findViewById lookups below, otherwise each lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcon_perjalanan);

        mProgressBar = (ProgressBar)findViewById(R.id.ProgressBar_LayoutGlobal);
        mProgressBarCekList = (ProgressBar)findViewById(R.id.ProgressBar_CekListKegiatan);
        mProgressBarCatatanKegiatan = (ProgressBar)findViewById(R.id.ProgressBar_CatatanKegiatan);
        mBtnRefreshKategori = (ImageButton)findViewById(R.id.btnrefreshkategori);
        mBtnRefreshCeklist = (ImageButton)findViewById(R.id.btnrefreshceklist);
        mBtnRefreshCatatan = (ImageButton)findViewById(R.id.btnrefreshlistcatatan);
        mKategoriOTC = (Spinner)findViewById(R.id.kategoriotc);
        mPenjelasan = (EditText)findViewById(R.id.edPenjelasan);
        mImgPhoto = (ImageView)findViewById(R.id.imgPhoto);

        // Progress bars and refresh buttons start hidden. Each loader shows its own bar while its
        // request runs and shows its refresh button only after a failure.
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);

        mProgressBarCekList.bringToFront();
        mProgressBarCekList.setVisibility(View.INVISIBLE);

        mProgressBarCatatanKegiatan.bringToFront();
        mProgressBarCatatanKegiatan.setVisibility(View.INVISIBLE);

        mBtnRefreshKategori.setVisibility(View.INVISIBLE);
        mBtnRefreshCeklist.setVisibility(View.INVISIBLE);
        mBtnRefreshCatatan.setVisibility(View.INVISIBLE);
        // The photo preview stays hidden until the user chooses to take a photo after a note is
        // saved.
        mImgPhoto.setVisibility(View.INVISIBLE);

        mRecylerViewCekList = findViewById(R.id.recycleCeklist);
        mRecylerViewCekList.setHasFixedSize(true);
        mRecylerViewCekList.setLayoutManager(new LinearLayoutManager(this));

        mRecylerViewCatatan = findViewById(R.id.recycleCatatan);
        mRecylerViewCatatan.setHasFixedSize(true);
        mRecylerViewCatatan.setLayoutManager(new LinearLayoutManager(this));

        mItemCatatanKegiatanOTC = new ArrayList<>();
        mItemKegiatanOTC = new ArrayList<>();

        MySingleton.getInstance(this).getRequestQueque();

        btnKembali = (Button)findViewById(R.id.btnKembaliKeMenu);
        btnCatat = (Button)findViewById(R.id.btnCatat);
        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        SharedPrefManager mSharedPrefManager = new SharedPrefManager(this);

        // All five endpoints share this base URL, so changing the string resource moves every
        // request in this screen at once.
        urlWebservice = getString(R.string.urlwebservice);
        vStrListKategoriOTC = urlWebservice + "?q=listkategori";
        vStrCekListKegiatanOTC = urlWebservice + "?q=listkegiatan_otc";
        vStrOTCListCatatan = urlWebservice + "?q=listcatatan_kegiatan";
        vStrOTCSimpanCatatan = urlWebservice + "?q=simpancatatan_kegiatan";
        vStrOTCUploadBase64 = urlWebservice + "?q=save_photokegiatan";

        SharedPrefManager mPref1 = new SharedPrefManager(this);
        // Without a login the user is sent to Masuk and this activity finishes. onCreate still
        // continues past this branch, wiring the listeners and starting both loads below.
        if (mPref1.getSPSudahLogin()) {
            mNIP = mPref1.getSPNip();
            mNAMA = mPref1.getSPNama();
            mMODUL = mPref1.getSPModul();
            // The train fields are read only when a train number is stored. Otherwise they stay
            // null, and the read requests post them through String.valueOf as the text "null".
            if(!mPref1.getSPNoka().equals("")){
                mNoKA = mPref1.getSPNoka();
                mNamaKA = mPref1.getSPNamaka();
                mTglKA = mPref1.getSpTglka();
            }
        } else {
            Intent rInt = new Intent(OTCOnPerjalananActivity.this, Masuk.class);
            rInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rInt);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }

        // Returns to MenuOTCActivity carrying NIP and NAMA. NEW_TASK with CLEAR_TASK empties the
        // current task, which removes this screen without an explicit finish call.
        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent yInt = new Intent(OTCOnPerjalananActivity.this, MenuOTCActivity.class);
                yInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                yInt.putExtra("NIP",mNIP);
                yInt.putExtra("NAMA",mNAMA);
                startActivity(yInt);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Retries the category load after a network or parse failure made this button visible.
        mBtnRefreshKategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BacaKategoriOTC();
            }
        });

        // Reloads the checklist for the category already selected. Nothing is sent while the
        // stored id is empty.
        mBtnRefreshCeklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mIDKategoriKegiatan.equals("")){
                    BacaCekListOTC(mIDKategoriKegiatan);
                }
            }
        });

        // Hidden before the reload so that it reappears only if this reload fails too.
        mBtnRefreshCatatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnRefreshCatatan.setVisibility(View.INVISIBLE);
                BacaCatatanKegiatan();
            }
        });

        // The button label picks the action. CATAT saves a new note. UNGGAH is set after a failed
        // upload and resends only the photo, using the Base64 text and note id already held.
        btnCatat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdaptCekListKegiatan exists only after a checklist response with status 1 has
                // been handled. Before that nothing can be ticked, so jmlKegiatan stays 0.
                if(mAdaptCekListKegiatan != null){
                    kumpIDKegiatan = mAdaptCekListKegiatan.getKumpulanIdCeklist();
                    jmlKegiatan = mAdaptCekListKegiatan.getJumlahCeklist();
                }
                String mPlsJelaskan = mPenjelasan.getText().toString().trim();
                // Upper-cased so the switch matches whatever case the label was given. A label
                // other than CATAT or UNGGAH makes the press do nothing.
                String mBtnFungsi = btnCatat.getText().toString().toUpperCase();

                switch (mBtnFungsi){
                    case "CATAT":
                        // Without a stored train (not checked in) or with no checklist row ticked,
                        // nothing is sent.
                        if(mNoKA == null){
                            Toasty.error(OTCOnPerjalananActivity.this, "Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!", Toasty.LENGTH_SHORT, true).show();
                        }else if(jmlKegiatan > 0) {
                            CatatKegiatanPekerjaanAnda(kumpIDKegiatan, jmlKegiatan, mIDKategoriKegiatan, mPlsJelaskan);
                        }else{
                            new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                                    .setTitle("CEKLIST DULU")
                                    .setMessage("Mohon agar ceklist dipilih dulu.")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        break;
                    case "UNGGAH":
                        // UNGGAH reuses StrImgBase64 and intIDCatatan from the earlier attempt, so
                        // no new photo is taken and no new note is created.
                        mProgressBar.setVisibility(View.VISIBLE);
                        Toasty.info(OTCOnPerjalananActivity.this, "Prepare Unggah Foto", Toasty.LENGTH_SHORT, true).show();
                        uploadImage();
                        break;
                }
            }
        });

        // Both loads start in parallel. The checklist load is triggered later by the spinner's
        // selection callback once the categories have arrived.
        BacaKategoriOTC();
        BacaCatatanKegiatan();

        CrashHandler.getInstance().init(this);
    }

    /**
     * Ends the whole process with SIGNAL_KILL. System.exit is reached only if the signal has not
     * yet stopped the process. It is called only from the photo error dialog in AmbilPhoto.
     */
    private void KeluarApp(){
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }

    /**
     * Request code passed to startActivityForResult for the camera. onActivityResult compares
     * against it to recognise the capture result.
     */
    public final int REQUEST_CAMERA = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String deviceModel = Build.MODEL;
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // Camera result: upload the photo, or close the note when the capture was cancelled
        if (requestCode == REQUEST_CAMERA) {
            // RESULT_OK carries the capture thumbnail as the data extra. Any other result means no
            // photo. The note itself is already saved, so the dialog only leads back to the menu.
            if (resultCode == RESULT_OK) {
                AmbilPhoto((Bitmap) data.getExtras().get("data"));
            } else {
                new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                        .setTitle("Catatan Kegiatan Lengkap")
                        .setMessage("Terima Kasih, catatan kegiatan sudah disimpan dan lengkap.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent yInt = new Intent(OTCOnPerjalananActivity.this, MenuOTCActivity.class);
                                yInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                yInt.putExtra("NIP",mNIP);
                                yInt.putExtra("NAMA",mNAMA);
                                startActivity(yInt);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Shows the captured bitmap, re-encodes it as JPEG and keeps the Base64 text of those bytes in
     * StrImgBase64 before starting the upload. If compress returns false, nothing is uploaded and
     * no message is shown.
     */
    private void AmbilPhoto(Bitmap bitmap){
        try {
            mImgPhoto.setImageBitmap(bitmap);
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            try{
                // bitmap_size is the JPEG quality from 0 to 100, here 70. The same byte array
                // feeds both the preview and the upload, so what is shown is what gets sent.
                if(bitmap.compress(Bitmap.CompressFormat.JPEG, bitmap_size, ba)){
                    byte[] byteArray = ba.toByteArray();
                    InputStream inputStream = new ByteArrayInputStream(byteArray);
                    decoded = BitmapFactory.decodeStream(inputStream);
                    // Base64.DEFAULT wraps the output with line breaks, and this wrapped text is
                    // posted as the image field.
                    StrImgBase64 = Base64.encodeToString(ba.toByteArray(), Base64.DEFAULT);
                    mImgPhoto.setImageBitmap(decoded);

                    mProgressBar.setVisibility(View.VISIBLE);
                    Toasty.info(this, "Prepare Unggah Foto", Toasty.LENGTH_SHORT, true).show();
                    uploadImage();
                }
            }catch(Exception e){
                new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                        .setTitle("ERROR Photo")
                        .setMessage("Maaf, Error prosesing foto, Error: " + e.getMessage() +", Aplikasi akan ditutup.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeluarApp();
                            }
                        })
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toasty.error(this, ex.getMessage(), Toasty.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Parallel lists where index i holds the id and the display name of the same category, so a
     * spinner position maps straight to its id.
     */
    private ArrayList<String> mArrIDKatOTC = new ArrayList<>();
    private ArrayList<String> mArrKategoriOTC = new ArrayList<>();
    /**
     * Posts the train number and date to the category endpoint. On status 1 it refills the
     * parallel lists, binds the names to the spinner and installs the selection listener that
     * drives the checklist load.
     */
    private void BacaKategoriOTC(){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        try {
            // Replaces the process-wide default socket factory for HttpsURLConnection with one
            // built from the bundled certificate. Any exception is only printed, and the request
            // below is still queued.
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

        StringRequest request = new StringRequest(Request.Method.POST, vStrListKategoriOTC, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonFor = new JSONObject(response);
                    // Android's org.json getString also returns a numeric status as text, so a
                    // status of 1 or "1" both compare equal to "1" here.
                    final String msgStatus = String.valueOf(mJsonFor.getString("status"));

                    if(msgStatus.equals("1")) {
                        JSONArray jDatasKtg = mJsonFor.getJSONArray("data");

                        // Both lists are cleared together so their indices stay aligned. Clearing
                        // happens only when the name list already holds items.
                        if (mArrKategoriOTC.size() > 0) {
                            mArrIDKatOTC.clear();
                            mArrKategoriOTC.clear();
                        }
                        for (int i = 0; i < jDatasKtg.length(); i++) {
                            JSONObject vJDataKtg = jDatasKtg.getJSONObject(i);
                            String vIDKategoriOTC = vJDataKtg.getString("id_kategori");
                            String vNamaKategoriOTC = vJDataKtg.getString("nama_kategori");

                            mArrKategoriOTC.add(vNamaKategoriOTC);
                            mArrIDKatOTC.add(vIDKategoriOTC);
                        }

                        // A new adapter is built over the refilled name list on every successful
                        // load, replacing the spinner's previous adapter.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(OTCOnPerjalananActivity.this, android.R.layout.simple_spinner_item, mArrKategoriOTC);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mKategoriOTC.setAdapter(adapter);
                        mBtnRefreshKategori.setVisibility(View.INVISIBLE);

                        // The spinner reports its initial selection after the adapter is set, so
                        // the first category's checklist loads without a tap. The global bar shown
                        // at the start of this load is hidden in that callback.
                        if(mArrKategoriOTC.size() > 0){
                            int dppN = mKategoriOTC.getSelectedItemPosition();
                            mKategoriOTC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    String item = (String) mKategoriOTC.getItemAtPosition(position);
                                    // The position indexes the id list, which was built in the
                                    // same order as the names the spinner shows.
                                    mIDKategoriKegiatan = String.valueOf(mArrIDKatOTC.get(position));

                                    if(!mIDKategoriKegiatan.equals("")){
                                        BacaCekListOTC(mIDKategoriKegiatan);
                                    }
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }
                            });
                        }else{
                            Toasty.error(OTCOnPerjalananActivity.this, "Kategori OTC masih kosong!", Toasty.LENGTH_SHORT, true).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        Toasty.error(OTCOnPerjalananActivity.this, "Kategori OTC masih kosong", Toasty.LENGTH_SHORT, true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mBtnRefreshKategori.setVisibility(View.VISIBLE);

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(OTCOnPerjalananActivity.this, "Koneksi internet buruk, klik tombol refresh", Toasty.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                mBtnRefreshKategori.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParam = new HashMap<>();
                // String.valueOf turns a missing train number or date into the text "null" rather
                // than leaving the field out.
                postParam.put("no_ka", String.valueOf(mNoKA));
                postParam.put("tanggal_ka", String.valueOf(mTglKA));
                return postParam;
            }
        };
        MySingleton.getInstance(this).addToRequestque(request);
    }

    /**
     * The parameter shadows the field of the same name, and getParams posts the parameter's value.
     * On status 1 it rebuilds the checklist that btnCatat later reads its ticks from.
     */
    private void BacaCekListOTC(final String mIDKategoriKegiatan){
        mProgressBarCekList.setVisibility(View.VISIBLE);
        mProgressBarCekList.bringToFront();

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

        StringRequest request = new StringRequest(Request.Method.POST, vStrCekListKegiatanOTC, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonFor = new JSONObject(response);
                    final String msgStatus = String.valueOf(mJsonFor.getString("status"));

                    if(msgStatus.equals("1")) {
                        JSONArray jDatasCekList = mJsonFor.getJSONArray("data");

                        // The old rows are dropped only on status 1. Any other status keeps the
                        // previous checklist and its adapter on screen.
                        if (mItemKegiatanOTC.size() > 0) {
                            mItemKegiatanOTC.clear();
                        }
                        for (int i = 0; i < jDatasCekList.length(); i++) {
                            JSONObject vJDataCekList = jDatasCekList.getJSONObject(i);

                            String vID_KEGIATAN = vJDataCekList.getString("id_kegiatan");
                            String vNAMA_KEGIATAN = vJDataCekList.getString("nama_kegiatan");
                            String vQTY_KEGIATAN = vJDataCekList.getString("qty");

                            // Every row starts unticked and is numbered from 1 as text, so the
                            // third object in data becomes row "3".
                            mItemKegiatanOTC.add(new itemKegiatanOTC(false,String.valueOf((i+1)),vID_KEGIATAN,vNAMA_KEGIATAN));
                        }
                        // A fresh adapter replaces the previous one, so any ticks made before a
                        // reload are lost.
                        mAdaptCekListKegiatan = new AdaptCeklistKegiatan(OTCOnPerjalananActivity.this,mItemKegiatanOTC);
                        mRecylerViewCekList.setAdapter(mAdaptCekListKegiatan);
                        mProgressBarCekList.setVisibility(View.INVISIBLE);
                    }else{
                        Toasty.error(OTCOnPerjalananActivity.this, "Data master kegiatan kategori yang dipilih masih kosong", Toasty.LENGTH_SHORT, true).show();
                        mProgressBarCekList.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    mProgressBarCekList.setVisibility(View.INVISIBLE);
                    mBtnRefreshCeklist.bringToFront();
                    mBtnRefreshCeklist.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBarCekList.setVisibility(View.INVISIBLE);
                mBtnRefreshCeklist.bringToFront();
                mBtnRefreshCeklist.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParam = new HashMap<>();
                postParam.put("no_ka", String.valueOf(mNoKA));
                postParam.put("tanggal_ka", String.valueOf(mTglKA));
                postParam.put("id_kategori",String.valueOf(mIDKategoriKegiatan));
                return postParam;
            }
        };

        MySingleton.getInstance(this).addToRequestque(request);
    }

    /**
     * Posts the user's NIP with the train number and date. On status 1 it lists one row per note
     * with its category, activity count and photo value.
     */
    private void BacaCatatanKegiatan(){
        mProgressBarCatatanKegiatan.setVisibility(View.VISIBLE);
        mProgressBarCatatanKegiatan.bringToFront();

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

        StringRequest request = new StringRequest(Request.Method.POST, vStrOTCListCatatan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonFor = new JSONObject(response);
                    final String msgStatus = String.valueOf(mJsonFor.getString("status"));

                    if(msgStatus.equals("1")) {
                        JSONArray jDatasCatatan = mJsonFor.getJSONArray("data");

                        if (mItemCatatanKegiatanOTC.size() > 0) {
                            mItemCatatanKegiatanOTC.clear();
                        }
                        for (int i = 0; i < jDatasCatatan.length(); i++) {
                            JSONObject vJDataCatatan = jDatasCatatan.getJSONObject(i);

                            String vID_KATEGORI = vJDataCatatan.getString("id_kategori");
                            String vKETERANGAN = vJDataCatatan.getString("nama_kategori");
                            String vJSLKEGIATAN = vJDataCatatan.getString("jml_kegiatan");
                            String vFOTO = vJDataCatatan.getString("foto");

                            // Rows are numbered from 1 in reply order, and the server's field
                            // values are passed through unchanged.
                            mItemCatatanKegiatanOTC.add(new itemCatatanKegiatan(String.valueOf((i+1)),vID_KATEGORI,vKETERANGAN,vJSLKEGIATAN,vFOTO));
                        }
                        mAdaptCatatanKegiatan = new AdaptCatatanKegiatan(OTCOnPerjalananActivity.this,mItemCatatanKegiatanOTC);
                        mRecylerViewCatatan.setAdapter(mAdaptCatatanKegiatan);
                        mProgressBarCatatanKegiatan.setVisibility(View.INVISIBLE);
                    }else{
                        Toasty.error(OTCOnPerjalananActivity.this, "Anda belum mempunyai catatan Kegiatan", Toasty.LENGTH_SHORT, true).show();
                        mProgressBarCatatanKegiatan.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    Toasty.error(OTCOnPerjalananActivity.this, "Catatan kegiatan anda pada KA " + mNoKA + ", masih kosong." , Toasty.LENGTH_SHORT, true).show();
                    mProgressBarCatatanKegiatan.setVisibility(View.INVISIBLE);
                    mBtnRefreshCatatan.bringToFront();
                    mBtnRefreshCatatan.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(OTCOnPerjalananActivity.this, getString(R.string.error_koneksi), Toasty.LENGTH_SHORT, true).show();
                mProgressBarCatatanKegiatan.setVisibility(View.INVISIBLE);
                mBtnRefreshCatatan.bringToFront();
                mBtnRefreshCatatan.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParam = new HashMap<>();
                postParam.put("nip", String.valueOf(mNIP));
                postParam.put("no_ka", String.valueOf(mNoKA));
                postParam.put("tanggal_ka", String.valueOf(mTglKA));
                return postParam;
            }
        };
        MySingleton.getInstance(this).addToRequestque(request);
    }

    /**
     * Preview of the captured photo. It is shown when the user chooses AMBIL PHOTO and hidden
     * again after a successful upload.
     */
    ImageView mImgPhoto;
    Bitmap decoded;
    /**
     * JPEG quality from 0 to 100 used by AmbilPhoto when compressing the captured bitmap.
     */
    int bitmap_size = 70;
    /**
     * Uploads the photo for the note saved last. Status 1 clears the form, reloads the notes list
     * and offers the way back to the menu. Any other status, an unreadable reply or a network
     * error sets the label to "UNGGAH" so the next press retries only the upload.
     */
    private void uploadImage(){
        Toasty.info(OTCOnPerjalananActivity.this, "Mohon tunggu, sedang proses mengunggah foto..", Toasty.LENGTH_SHORT, true).show();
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

        StringRequest request = new StringRequest(Request.Method.POST, vStrOTCUploadBase64, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonFor = new JSONObject(response);
                    // getInt throws if status is absent or not numeric, which falls into the catch
                    // and sets the label to UNGGAH.
                    int status = mJsonFor.getInt("status");
                    String pesan = mJsonFor.getString("pesan");

                    if(status == 1) {
                        // Clears the explanation and hides the preview so the next note starts
                        // from an empty form.
                        mPenjelasan.setText("");
                        mImgPhoto.setVisibility(View.INVISIBLE);
                        mBtnRefreshCatatan.setVisibility(View.INVISIBLE);

                        // Reloads the notes so the newly attached photo shows in the list before
                        // the user leaves.
                        BacaCatatanKegiatan();

                        new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                                .setTitle("Catatan Kegiatan Lengkap")
                                .setMessage(pesan)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent yInt = new Intent(OTCOnPerjalananActivity.this, MenuOTCActivity.class);
                                        yInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        yInt.putExtra("NIP",mNIP);
                                        yInt.putExtra("NAMA",mNAMA);
                                        startActivity(yInt);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                })
                                .show();
                        // Resets the label so the next press saves a new note instead of retrying
                        // the upload.
                        btnCatat.setText("CATAT");
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }else{
                        new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                                .setTitle("Error Pelaporan!")
                                .setMessage(pesan)
                                .setPositiveButton("OK", null)
                                .show();

                        mProgressBar.setVisibility(View.INVISIBLE);
                        // The note is already stored, so the retry label makes the next press
                        // resend only the photo.
                        btnCatat.setText("UNGGAH");
                    }
                } catch (JSONException e) {
                    btnCatat.setText("UNGGAH");
                    Toasty.error(OTCOnPerjalananActivity.this, getString(R.string.unggah_kembali), Toasty.LENGTH_SHORT, true).show();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnCatat.setText("UNGGAH");
                Toasty.error(OTCOnPerjalananActivity.this, getString(R.string.unggah_kembali), Toasty.LENGTH_SHORT, true).show();
                error.printStackTrace();
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }){
            // Both namafilephoto and id_catatan carry the note id stored by
            // CatatKegiatanPekerjaanAnda. The upload therefore depends on a saved note and on
            // AmbilPhoto having filled StrImgBase64.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("image", StrImgBase64);
                params.put("namafilephoto", intIDCatatan);
                params.put("id_catatan", intIDCatatan);
                params.put("nama_modul", "otc");
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestque(request);
    }

    /**
     * Base64 text of the last JPEG produced by AmbilPhoto. It is kept so that an UNGGAH press can
     * resend it.
     */
    String StrImgBase64;

    /**
     * Returns true only if the camera permission is already granted. Otherwise it asks for it with
     * request code 1 and returns false, and the caller does not start the capture on that press.
     */
    public boolean cekBolehKamera() {
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA},1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts a new note for the current train. Status 0 shows the server's message. Status 1 stores
     * the returned note id and offers to go back or take a photo. Any other status only hides the
     * progress bar.
     */
    private void CatatKegiatanPekerjaanAnda(final String kumpIDKegiatan, final int jmlKegiatan, final String mIDKategoriKegiatan, final String mPlsJelaskan) {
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

        StringRequest request = new StringRequest(Request.Method.POST, vStrOTCSimpanCatatan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonFor = new JSONObject(response);
                    int status = mJsonFor.getInt("status");
                    String pesan = mJsonFor.getString("pesan");

                    // The reply's pesan field is read before branching, so a reply without it
                    // throws and shows the parse error toast even when status is 1.
                    if (status == 0) {
                        new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                                .setTitle("ERROR CATAT")
                                .setMessage(pesan)
                                .setPositiveButton("OK", null)
                                .show();
                    }else if (status == 1) {
                        // The server's note id is required on success. Without it getInt throws,
                        // and the user sees the exception message as a toast.
                        int idCatatan = mJsonFor.getInt("id_catatan");

                        // Kept as text because uploadImage posts it as both the photo file name
                        // and the note id.
                        intIDCatatan = String.valueOf(idCatatan);
                        new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                                .setTitle("SUKSES")
                                .setMessage("Catatan kegiatan anda di KA " + mNoKA +" sudah disimpan, Apakah anda ingin mengambil foto dari kegiatan pekerjaan anda?.")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent yInt = new Intent(OTCOnPerjalananActivity.this, MenuOTCActivity.class);
                                        yInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        yInt.putExtra("NIP",mNIP);
                                        yInt.putExtra("NAMA",mNAMA);
                                        startActivity(yInt);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                })
                                .setPositiveButton("AMBIL PHOTO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The preview is made visible before the permission check,
                                        // so it also shows when the capture does not start.
                                        mImgPhoto.setVisibility(View.VISIBLE);
                                        // On success the camera result returns through
                                        // onActivityResult with REQUEST_CAMERA, which hands the
                                        // bitmap to AmbilPhoto.
                                        if (cekBolehKamera()) {
                                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                            startActivityForResult(cameraIntent, REQUEST_CAMERA);
                                        } else {
                                            new AlertDialog.Builder(OTCOnPerjalananActivity.this)
                                                    .setTitle("Permission Kamera")
                                                    .setMessage("Mohon berikan permission untuk menggunakan kamera")
                                                    .setPositiveButton("OK", null)
                                                    .show();
                                        }
                                    }
                                })
                                .show();
                    }
                    // Hidden after every parsed reply, whatever the status value.
                    mProgressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Toasty.error(OTCOnPerjalananActivity.this, e.getMessage(), Toasty.LENGTH_SHORT, true).show();
                    mProgressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(OTCOnPerjalananActivity.this, "Server Pusat tidak bisa diraih, Cek Koneksi Internet Anda!", Toasty.LENGTH_SHORT, true).show();
                mProgressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParam = new HashMap<>();
                // Posted without String.valueOf. The Catat handler only calls this method when
                // mNoKA is not null.
                postParam.put("no_ka",mNoKA);
                postParam.put("tanggal_ka",mTglKA);
                postParam.put("nip_pencatat",mNIP);
                postParam.put("id_kategori",mIDKategoriKegiatan);
                postParam.put("id_kegiatan",kumpIDKegiatan);
                // The ticked row count is sent as decimal text, for example 3 ticked rows become
                // "3".
                postParam.put("jml_kegiatan",String.valueOf(jmlKegiatan));
                postParam.put("penjelasan",mPlsJelaskan);
                return postParam;
            }
        };
        MySingleton.getInstance(this).addToRequestque(request);
    }

    /**
     * Note id returned by the last successful save, as text. The next photo upload uses it to link
     * the photo to that note.
     */
    String intIDCatatan;

    /**
     * Builds a TLS socket factory whose trust store holds only the one X.509 certificate read from
     * the load-der.crt asset, stored under the alias ca. Server chains are checked against that
     * certificate alone. Each call re-reads the asset and builds a new context.
     */
    public javax.net.ssl.SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;

        try {
            ca = cf.generateCertificate(caInput);
            // Prints the certificate's subject name to standard output each time a factory is
            // built.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream even when certificate parsing throws.
            caInput.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore ks = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream creates an empty key store. It has to be initialised this way
        // before setCertificateEntry, or that call throws KeyStoreException.
        ks.load(null, null);
        ks.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(ks);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. Null randomness selects the
        // platform's default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
