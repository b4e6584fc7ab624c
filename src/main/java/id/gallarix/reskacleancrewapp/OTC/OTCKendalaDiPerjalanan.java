/*
 * Runs the screen where a logged-in crew member reports a problem on the train stored in
 * preferences. On start it loads the category list and the train's earlier reports from the web
 * service. It then checks the form and posts a new report. After that it can take a camera photo
 * and upload it as Base64, tagged with the report id the server returned. Callbacks share state:
 * mNoKA and mTglKA from preferences, parallel category id and name lists, intIDKendala from the
 * report response and StrImgBase64 from the photo. The report button's text switches between
 * sending a report ("LAPORKAN") and retrying the upload ("UNGGAH").
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptKendala;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;
import id.gallarix.reskacleancrewapp.item.itemKendala;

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

/**
 * Every server call follows one order. It shows the progress bar, sets the HttpsURLConnection
 * default socket factory from getSocketFactory, queues a Volley POST on the MySingleton queue, and
 * hides the bar again in each response or error path.
 */
public class OTCKendalaDiPerjalanan extends AppCompatActivity {
    ProgressBar mProgressBar;
    ImageButton mBtnRefresh,mBtnRefreshKategori;
    Spinner mJenisKendala, mKategori;
    EditText mJudulKendala, mPenjelasan;
    ImageView mImgPhoto;
    Button btnKembali, btnLaporkan;

    private AdaptKendala mAdaptKendala;
    private RecyclerView mRecylerView;
    private ArrayList<itemKendala> mItemKendala;

    /**
     * Kept in step with mKatKendala: the id at index i belongs to the category name at index i. A
     * spinner position can therefore be used as an index into both lists.
     */
    private ArrayList<String> mIDKatKendala = new ArrayList<>();
    private ArrayList<String> mKatKendala = new ArrayList<>();

    String [] mOSRelease;

    //Global Var
    String mNIP,mNAMA,mMODUL,mNoKA,mNamaKA,mTglKA;
    /**Akhir Global*/

    /**Untuk Camera*/
    Bitmap decoded;
    /**
     * JPEG quality from 0 to 100 passed to Bitmap.compress in AmbilPhoto; lower values give
     * smaller Base64 payloads.
     */
    int bitmap_size = 70;
    String StrImgBase64;
    /**
     * Passed to startActivityForResult for the camera and matched again in onActivityResult.
     */
    public final int REQUEST_CAMERA = 0;
    /**Akhir untuk camera*/
    String WaktuRIMS = "11:59:59";
    /**
     * Set only by a status 1 report response, as the decimal string of the returned id.
     * uploadImage sends it both as the photo file name and as the report id, so a photo can only
     * be linked after a report has succeeded.
     */
    String intIDKendala;
    MyTimerTask myTimerTask;

    //Url Request
    String urlWebservice,vStrOTCDaftarKendala,vStrOTCDaftarKategoriKendala,vStrOTCKirimLaporan,vStrOTCUploadBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A builder with nothing enabled installs a VM policy that detects and penalizes nothing,
        // replacing any VM policy set before this activity was created.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otckendala_di_perjalanan);

        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/Adelina Camarie.otf");
        Typeface tes = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        Typeface acme = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");

        mProgressBar = (ProgressBar)findViewById(R.id.ProgressBar_otconjourney);
        mBtnRefresh = (ImageButton)findViewById(R.id.btnrefresh);
        mBtnRefreshKategori = (ImageButton)findViewById(R.id.btnrefreshkategori);
        mJenisKendala = (Spinner) findViewById(R.id.jeniskendala);
        mKategori = (Spinner) findViewById(R.id.kategorikendala);
        mJudulKendala = (EditText) findViewById(R.id.edJudulKendala);
        mPenjelasan = (EditText) findViewById(R.id.edPenjelasan);
        mImgPhoto = (ImageView)findViewById(R.id.imgPhoto);

        // Start state: no photo preview, no busy indicator, and both refresh buttons hidden; the
        // refresh buttons only appear when a load fails with a JSON or network error.
        mImgPhoto.setVisibility(View.INVISIBLE);
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.INVISIBLE);
        mBtnRefresh.setVisibility(View.INVISIBLE);
        mBtnRefreshKategori.setVisibility(View.INVISIBLE);

        mRecylerView = (RecyclerView) findViewById(R.id.recycleKendala);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mItemKendala =new ArrayList<itemKendala>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueque();

        btnKembali = (Button)findViewById(R.id.btnKembaliKeMenuCuker);
        btnLaporkan = (Button)findViewById(R.id.btnLaporkan);

        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        /**Ambil data dari Shared Prefrenc*/
        SharedPrefManager sharedPrefManager = new SharedPrefManager(this);

        // Each endpoint is the same base URL with a different q selector, so all four calls go to
        // one service and differ only in the query string.
        this.urlWebservice = getString(R.string.urlwebservice);
        this.vStrOTCDaftarKendala = this.urlWebservice + "?q=listkendala_dikereta";
        this.vStrOTCDaftarKategoriKendala = this.urlWebservice + "?q=listkategori";
        this.vStrOTCKirimLaporan = this.urlWebservice + "?q=laporkendala_dikereta";
        this.vStrOTCUploadBase64 = this.urlWebservice + "?q=save_photokendala";

        // Train number, name and date are copied only when a train is stored; otherwise they stay
        // null, the lists are asked for train "null" and no report is sent.
        if (sharedPrefManager.getSPSudahLogin()){
            this.mNIP =  sharedPrefManager.getSPNip();
            this.mNAMA = sharedPrefManager.getSPNama();
            this.mMODUL = sharedPrefManager.getSPModul();

            // An empty stored train number means the crew member has not checked in. The train
            // fields then stay null, and the report button stops at the train check.
            if(!sharedPrefManager.getSPNoka().equals("")) {
                this.mNoKA = sharedPrefManager.getSPNoka();
                this.mNamaKA = sharedPrefManager.getSPNamaka();
                this.mTglKA = sharedPrefManager.getSpTglka();
            }
        }else{
            // Sends the user to the login screen, clearing activities above it. finish() does not
            // return from onCreate, so the listeners below are still set and both list requests
            // are still queued.
            startActivity(new Intent(this,Masuk.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            finish();
        }

        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ahYuk = new Intent(OTCKendalaDiPerjalanan.this, MenuOTCActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task before the menu starts.
                // The menu becomes the only activity, and this one is removed without an explicit
                // finish().
                ahYuk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ahYuk.putExtra("NIP",mNIP);
                ahYuk.putExtra("NAMA",mNAMA);
                startActivity(ahYuk);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        // Hidden on success and shown only after a JSON or network failure in BacaKendala, so it
        // acts as a retry button for the report list.
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BacaKendala();
            }
        });

        // Retry button for the category spinner, shown only when BacaKategoriKendala fails to
        // parse or cannot reach the server.
        mBtnRefreshKategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BacaKategoriKendala();
            }
        });

        btnLaporkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure: title, explanation, then
                // train. Only one message is shown per press.
                if(mJudulKendala.getText().toString().trim().equals("")){
                    Toasty.error(OTCKendalaDiPerjalanan.this, "Mohon judul kendala diisi", Toast.LENGTH_SHORT,true).show();
                }else if(mPenjelasan.getText().toString().trim().equals("")){
                    Toasty.error(OTCKendalaDiPerjalanan.this, "Mohon berikan penjelasan mengenai kendala", Toast.LENGTH_SHORT,true).show();
                }else if(mNoKA == null){
                    Toasty.error(OTCKendalaDiPerjalanan.this, "Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!", Toast.LENGTH_SHORT,true).show();
                }else{
                    // The button's own text selects the action. It is upper-cased so the layout's
                    // letter case does not matter; any text other than the two cases does nothing.
                    switch (btnLaporkan.getText().toString().toUpperCase()){
                        case "LAPORKAN" :{
                            // Guards the index lookup below; with no categories loaded, there is
                            // no id to send.
                            if(mKatKendala.size() > 0) {
                                // The problem type is sent as a 1-based spinner position. For
                                // example, selecting the first entry (position 0) sends "1".
                                String strJenisKendala = String.valueOf(mJenisKendala.getSelectedItemPosition() + 1);
                                int intIDKat = mKategori.getSelectedItemPosition();
                                // The chosen category position is mapped to the server id kept at
                                // the same index. For example, position 2 sends the third id
                                // received in the last category load.
                                String strKategoriKendala = String.valueOf(mIDKatKendala.get(intIDKat));

                                KirimLaporanKePusat(mJudulKendala.getText().toString().trim(),
                                        mPenjelasan.getText().toString().trim(),
                                        strJenisKendala, strKategoriKendala);
                            }else{
                                Toasty.error(OTCKendalaDiPerjalanan.this, "Kategori kendala tidak ada!", Toast.LENGTH_SHORT,true).show();
                            }
                            break;
                        }
                        case "UNGGAH" :{
                            // Retry path set by a failed upload. It resends the StrImgBase64 and
                            // intIDKendala values kept from the last photo and report.
                            mProgressBar.setVisibility(View.VISIBLE);
                            Toasty.info(OTCKendalaDiPerjalanan.this, "Prepare Unggah Foto", Toast.LENGTH_SHORT,true).show();
                            uploadImage();
                            break;
                        }
                    }
                }

            }
        });

        /**Ambil Kategori Kendala*/
        BacaKategoriKendala();

        /**Untuk Baca Kendala*/
        BacaKendala();

        CrashHandler.getInstance().init(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String softwareVersion = Build.MODEL;
        //get the scan result to scanresult variable
        IntentResult scanresult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // The same code is used when the camera is started after a saved report, so a result
            // here always belongs to intIDKendala.
            case REQUEST_CAMERA: //request code 0 is the result from the camera
                if (resultCode == RESULT_OK) {
                    // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail
                    // bitmap in the "data" extra, and that thumbnail is what gets uploaded.
                    AmbilPhoto((Bitmap) data.getExtras().get("data"));
                }else
                {
                    // Cancelling the camera leaves the saved report without a photo. The form is
                    // reset and the list reloaded, the same as choosing not to take a photo.
                    mJudulKendala.setText("");
                    mPenjelasan.setText("");
                    mBtnRefresh.setVisibility(View.INVISIBLE);
                    BacaKendala();
                }
                break;

        }

    }

    /**
     * Shows the photo, compresses it to JPEG at bitmap_size quality and stores the Base64 text in
     * StrImgBase64, then starts the upload. If compress returns false, nothing is stored or
     * uploaded and no message is shown.
     */
    private void AmbilPhoto(Bitmap data){
        try {
            mImgPhoto.setImageBitmap(data);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                if (data.compress(Bitmap.CompressFormat.JPEG, bitmap_size, stream)) {
                    // Decodes the compressed bytes back into a bitmap, so the preview shows the
                    // image as it will be uploaded, with JPEG loss included.
                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
                    // Base64.DEFAULT wraps output lines every 76 characters.
                    StrImgBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    mImgPhoto.setImageBitmap(decoded);
                    mProgressBar.setVisibility(View.VISIBLE);
                    Toasty.info(OTCKendalaDiPerjalanan.this, "Prepare Unggah Foto", Toast.LENGTH_SHORT,true).show();
                    uploadImage();
                }
            } catch (Exception e) {
                // A failure while compressing or encoding ends the whole app once the user
                // confirms the dialog.
                new AlertDialog.Builder(OTCKendalaDiPerjalanan.this)
                        .setTitle("ERROR Photo")
                        .setMessage("Maaf, Error prosesing foto, Error: "+e.getMessage()+", Aplikasi akan ditutup.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                KeluarApp();
                            }
                        }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(OTCKendalaDiPerjalanan.this, e.getMessage(), Toast.LENGTH_SHORT,true).show();
        }
    }

    /**
     * Sends SIGKILL to this app's own process. The process normally ends at the signal, so the
     * exit call only runs if the signal did not end it.
     */
    private void KeluarApp(){
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        System.exit(1);
    }


    /**
     * Posts the report fields together with the train number, train date and sender. The server's
     * status decides what follows: 0 shows the server message, 1 stores the new id and offers a
     * photo, and any other value only hides the progress bar.
     */
    private void KirimLaporanKePusat(final String judulkendala,final String penjelasan,final String jeniskendala,final String kategori){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();

        try {
            // Sets the default for every HttpsURLConnection in the process. Failures are only
            // printed, so the earlier default stays and the request is still queued.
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

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                this.vStrOTCKirimLaporan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jSon = new JSONObject(response);
                            // A missing or non-numeric status throws JSONException and falls to
                            // the catch below, which shows the exception message.
                            int status = jSon.getInt("status");
                            String pesan = jSon.getString("pesan");

                            if (status == 0){
                                new AlertDialog.Builder(OTCKendalaDiPerjalanan.this)
                                        .setTitle("ERROR SIMPAN LAPORAN")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK", null).show();
                            }else if(status == 1){
                                int id_kendala = jSon.getInt("id_kendala");
                                // Stored before the dialog is shown, because uploadImage reads
                                // this field later, after the camera returns.
                                intIDKendala = String.valueOf(id_kendala);


                                // The value comes from String.valueOf of an int, so it is never
                                // empty here, and the success dialog appears for every status 1
                                // response.
                                if(!intIDKendala.equals("")){
                                    new AlertDialog.Builder(OTCKendalaDiPerjalanan.this)
                                            .setTitle("SUKSES")
                                            .setMessage("Laporan kendala pada ka "+mNoKA+" sudah disimpan, Apakah mau ditambahkan dengan mengambil photo kendala?")
                                            .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining a photo finishes the report: the form is
                                                    // cleared and the list reloaded so the new report
                                                    // shows.
                                                    mJudulKendala.setText("");
                                                    mPenjelasan.setText("");
                                                    mBtnRefresh.setVisibility(View.INVISIBLE);

                                                    BacaKendala();
                                                }
                                            })
                                            .setPositiveButton("AMBIL PHOTO", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The preview is made visible before the permission
                                                    // check, so it appears even when the camera does not
                                                    // start.
                                                    mImgPhoto.setVisibility(View.VISIBLE);
                                                    // When permission is missing, cekBolehKamera starts
                                                    // the system request and returns false at once. The
                                                    // user must press the photo choice again after
                                                    // granting.
                                                    boolean akanKeKamera = cekBolehKamera();
                                                    if(akanKeKamera){
                                                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                                        // The result comes back in onActivityResult under
                                                        // REQUEST_CAMERA, which leads to AmbilPhoto and then
                                                        // uploadImage.
                                                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                                                    }else{
                                                        new AlertDialog.Builder(OTCKendalaDiPerjalanan.this)
                                                                .setTitle("Permission Kamera")
                                                                .setMessage("Mohon berikan permission untuk menggunakan kamera")
                                                                .setPositiveButton("OK", null).show();
                                                    }
                                                }
                                            }).show();
                                }
                            }
                            // Runs after either status branch; the dialogs stay open independently
                            // of the progress bar.
                            mProgressBar.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            Toasty.error(OTCKendalaDiPerjalanan.this, e.getMessage(), Toast.LENGTH_SHORT,true).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(OTCKendalaDiPerjalanan.this, "Server Pusat tidak bisa diraih, Cek Koneksi Internet Anda!", Toast.LENGTH_SHORT,true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // mNoKA is non-null here because the click handler refuses to send a report
                // without a train.
                params.put("no_ka",mNoKA);
                params.put("tanggal_ka",mTglKA);
                params.put("nip_pengirim",mNIP);
                params.put("jeniskendala",jeniskendala);
                params.put("kategori",kategori);
                params.put("judulkendala",judulkendala);
                params.put("penjelasan",penjelasan);

                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestque(stringRequest);

    }

   /**
    * Fetches all reports for the stored train and rebuilds the list from the response's "data"
    * array. Each entry is numbered from 1, and a new adapter is attached to the RecyclerView on
    * every successful load.
    */
   private void BacaKendala(){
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

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                this.vStrOTCDaftarKendala,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);

                            // getString turns a numeric status into text, so both 1 and "1" match.
                            if (String.valueOf(jsonObject.getString("status")).equals("1"))
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Clearing before refilling keeps repeated refreshes from adding
                                // the same reports twice.
                                if(mItemKendala.size() > 0){
                                    mItemKendala.clear();
                                }


                                for (int i = 0; i < jsonArray.length() ; i++) {
                                    JSONObject jSonOBJKendala = jsonArray.getJSONObject(i);

                                    // Every listed key is required. A missing one throws
                                    // JSONException, which sends the whole response to the JSON
                                    // error branch and shows the refresh button.
                                    String iddinaskendala = jSonOBJKendala.getString("iddinaskendala");
                                    String judulkendala = jSonOBJKendala.getString("judulkendala");
                                    String kategori  = jSonOBJKendala.getString("kategori");
                                    String jeniskendala  = jSonOBJKendala.getString("jeniskendala");
                                    String penjelasan  = jSonOBJKendala.getString("penjelasan");
                                    String sts  = jSonOBJKendala.getString("sts");
                                    String adaphoto  = jSonOBJKendala.getString("adaphoto");
                                    String kendalake;

                                    // Display number, 1-based. For example, the first array
                                    // element (i = 0) is shown as report "1".
                                    kendalake = String.valueOf(i+1);

                                    mItemKendala.add(new itemKendala(kendalake,iddinaskendala,judulkendala,jeniskendala,sts,adaphoto,kategori));
                                }
                                // A new adapter over the refilled list is set on each load rather
                                // than notifying the old one.
                                mAdaptKendala = new AdaptKendala(OTCKendalaDiPerjalanan.this,mItemKendala);
                                mRecylerView.setAdapter(mAdaptKendala);

                                mProgressBar.setVisibility(View.INVISIBLE);
                                mBtnRefresh.setVisibility(View.INVISIBLE);
                            }else{
                                // A status other than "1" is treated as an empty list. Unlike the
                                // error branches, the refresh button stays hidden here.
                                Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.jsonkendala_kosong), Toast.LENGTH_SHORT,true).show();
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mBtnRefresh.bringToFront();
                                mBtnRefresh.setVisibility(View.INVISIBLE);
                            }

                        }catch (JSONException e){
                            // Malformed JSON shows the refresh button so the user can try the same
                            // request again.
                            Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.json_error), Toast.LENGTH_SHORT,true).show();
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
                        Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();

                param.put("no_ka", String.valueOf(mNoKA));
                param.put("tanggal_ka", String.valueOf(mTglKA));

                return param;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Loads categories for the stored train and fills the two parallel lists. It then binds the
     * names to the category spinner, whose selected position later picks the id in the report
     * button handler.
     */
    private void BacaKategoriKendala(){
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

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                this.vStrOTCDaftarKategoriKendala,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            if (String.valueOf(jsonObject.getString("status")).equals("1"))
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Both lists are always appended together, so their sizes are
                                // equal and checking one of them is enough to know both need
                                // clearing.
                                if(mKatKendala.size() > 0){
                                    mIDKatKendala.clear();
                                    mKatKendala.clear();
                                }

                                for (int i = 0; i < jsonArray.length() ; i++) {
                                    JSONObject jSonOBJKategori = jsonArray.getJSONObject(i);

                                    String id_kategori = jSonOBJKategori.getString("id_kategori");
                                    String nama_kategori = jSonOBJKategori.getString("nama_kategori");


                                    // Names and ids are added in the same order, which keeps index
                                    // i of one list matched to index i of the other.
                                    mKatKendala.add(nama_kategori);
                                    mIDKatKendala.add(id_kategori);
                                }

                                ArrayAdapter<String>
                                        spinnerArrayAdapter = new ArrayAdapter<String>(OTCKendalaDiPerjalanan.this, android.R.layout.simple_spinner_item, mKatKendala);
                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww

                                //akhir adapter
                                mKategori.setAdapter(spinnerArrayAdapter);

                                mProgressBar.setVisibility(View.INVISIBLE);
                                mBtnRefreshKategori.setVisibility(View.INVISIBLE);
                            }else{
                                // A status other than "1" leaves the previous categories in place
                                // and keeps the refresh button hidden.
                                Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.jsonkendala_kosong), Toast.LENGTH_SHORT,true).show();
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mBtnRefreshKategori.bringToFront();
                                mBtnRefreshKategori.setVisibility(View.INVISIBLE);
                            }

                        }catch (JSONException e){
                            Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.json_error), Toast.LENGTH_SHORT,true).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mBtnRefreshKategori.bringToFront();
                            mBtnRefreshKategori.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT,true).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnRefreshKategori.bringToFront();
                        mBtnRefreshKategori.setVisibility(View.VISIBLE);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();

                param.put("no_ka", String.valueOf(mNoKA));
                param.put("tanggal_ka", String.valueOf(mTglKA));

                return param;
            }
        };
        MySingleton.getInstance(this).addToRequestque(stringRequest);

    }


    /**
     * Its fields are set once, at construction, from WaktuRIMS as it is at that moment. Later
     * changes to WaktuRIMS do not reach a task that already exists.
     */
    class MyTimerTask extends TimerTask {
        /**
         * Expects exactly three colon-separated numbers. A missing part throws
         * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException,
         * both during construction.
         */
        String[] pisah = WaktuRIMS.split(":");
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);

        int counterDetik = 0;
        Calendar myCalendarku = Calendar.getInstance();
        /**
         * "hh" is the 12-hour clock field, matching the Calendar.HOUR field set in run().
         */
        SimpleDateFormat dateFormatku = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {
            /**Untuk mengetahui status jam*/
            counterDetik++;
            // Calendar.HOUR is the 12-hour field, so the AM/PM half and the date come from when
            // the task was constructed.
            myCalendarku.set(Calendar.HOUR,oJam);
            myCalendarku.set(Calendar.MINUTE,oMenit);
            myCalendarku.set(Calendar.SECOND,oDetik);
            myCalendarku.add(Calendar.SECOND,counterDetik);

            dateFormatku.format(myCalendarku.getTime());

        }
    }


    /**
     * Posts the Base64 photo with the report id. On status 1 it clears the form, hides the
     * preview, reloads the list and sets the button back to "LAPORKAN". On any other status, a
     * JSON error or a network error, it sets the button to "UNGGAH", so the next press retries the
     * upload with the same stored data.
     */
    private void uploadImage(){
        Toasty.info(OTCKendalaDiPerjalanan.this, "Mohon tunggu, sedang proses mengunggah foto..", Toast.LENGTH_SHORT,true).show();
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

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                this.vStrOTCUploadBase64,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonresponse = new JSONObject(response);

                            int status =  jsonresponse.getInt("status");
                            String pesan = jsonresponse.getString("pesan");


                            if (status == 1){
                                mJudulKendala.setText("");
                                mPenjelasan.setText("");
                                mImgPhoto.setVisibility(View.INVISIBLE);
                                mBtnRefresh.setVisibility(View.INVISIBLE);

                                // Reloaded here so the report list can reflect the attached photo;
                                // the load runs while the dialog is open.
                                BacaKendala();

                                new AlertDialog.Builder(OTCKendalaDiPerjalanan.this)
                                        .setTitle("Laporan Kendala Lengkap")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK", null).show();

                                btnLaporkan.setText("LAPORKAN");
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }else{
                                new AlertDialog.Builder(OTCKendalaDiPerjalanan.this)
                                        .setTitle("Error Pelaporan!")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK", null).show();
                                mProgressBar.setVisibility(View.INVISIBLE);
                                // Switching the button text is what routes the next report button
                                // press to the UNGGAH case instead of sending a new report.
                                btnLaporkan.setText("UNGGAH");
                            }

                        } catch (JSONException e) {
                            btnLaporkan.setText("UNGGAH");
                            Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.unggah_kembali), Toast.LENGTH_SHORT,true).show();
                            mProgressBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnLaporkan.setText("UNGGAH");
                        Toasty.error(OTCKendalaDiPerjalanan.this, getString(R.string.unggah_kembali), Toast.LENGTH_SHORT,true).show();
                        error.printStackTrace();
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String,String> params = new HashMap<>();

                //Adding parameters
                params.put("image", StrImgBase64);
                // The report id is also sent as the file name, so each report has at most one
                // photo name.
                params.put("namafilephoto", intIDKendala);
                params.put("id_kendala", intIDKendala);
                // Fixed module tag sent with every photo from this screen.
                params.put("nama_modul", "kendala_otc");


                //returning parameters
                return params;
            }
        };


        MySingleton.getInstance(OTCKendalaDiPerjalanan.this).addToRequestque(stringRequest);

    }

    /**untuk camera*/
    public boolean cekBolehKamera(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            return true;
        }
        // Permission is not granted; request it
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                1);
        return false;
    }

    /**
     * Builds a TLS socket factory whose trust manager accepts only server chains leading to the
     * single X.509 certificate read from the load-der.crt asset. A missing asset throws
     * IOException and an unreadable certificate throws CertificateException, and the calling
     * methods catch both.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // From assets directory.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            // The cast holds because the factory was created for the X.509 type; the subject is
            // only printed to standard output.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        }
        finally {
            // Closes the asset stream even when parsing fails, before the exception leaves the
            // method.
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null starts an empty keystore. A keystore must be loaded before
        // setCertificateEntry, or that call throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore.
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. Null randomness lets the
        // provider choose its default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();

    }

}
