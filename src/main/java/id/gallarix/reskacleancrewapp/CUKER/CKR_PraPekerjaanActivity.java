/*
 * Runs the screen where a crew member records a note and a camera photo for one work ticket, and
 * lists the photos already stored for that ticket. onCreate reads NIP, NAMA, NAMAMODUL and TIKETWO
 * from the launching intent and loads the list with TampilkanFotoCuker. Tapping the photo checks
 * the camera permission and starts the camera. onActivityResult passes the thumbnail to
 * AmbilPhoto, which compresses it and keeps it as Base64 in StrImgBase64. Saving needs both a note
 * and that Base64 string; kirimkanLaporan then posts them and reloads the list on success. Both
 * network calls first install a socket factory built by getSocketFactory and show the progress bar
 * until their callback runs.
 */
package id.gallarix.reskacleancrewapp.CUKER;

import android.Manifest;
import android.app.AlertDialog;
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
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.adapter.AdaptPhotoCuker;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.item.itemPhotocuker;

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
 * Each network callback hides mProgressBarCuker in every branch, so a request always ends with the
 * bar hidden.
 */
public class CKR_PraPekerjaanActivity extends AppCompatActivity {
   TextView mSlogan;
   ProgressBar mProgressBarCuker;
   Button btnKembali,btnSimpan;
   ImageView mPhoto;


    EditText edCatatan;
    /**
     * StrImgBase64 stays null until AmbilPhoto compresses a photo, and is set back to null after a
     * successful save, so the Simpan check forces a new photo for each report.
     */
    String StrCatatan,StrImgBase64;

    String[] mOSRelease;
    /**
     * vURLReadDokumentasi and vURLCatatDokumentasi are built in onCreate from urlWebservice, and
     * mTIKETWO is the ticket passed to both requests.
     */
    String urlWebservice,vURLReadDokumentasi,vURLCatatDokumentasi,
            mNIP,mNAMA,mNAMAMODUL,mPROSES,mTIKETWO,WaktuRIMS="11:59:59";

    private RecyclerView mRecylerView;

    private AdaptPhotoCuker mAdaptPhotoCuker;
    /**
     * Filled from the server reply and cleared before each load, so repeated loads replace the
     * list instead of appending to it.
     */
    private ArrayList<itemPhotocuker> mItemPhotoCuker;
    private RequestQueue mRequestQueue;
    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    public final int REQUEST_CAMERA=0;
    Bitmap decoded;
    /**
     * JPEG quality passed to Bitmap.compress on its 0 to 100 scale, so photos are sent at quality
     * 70.
     */
    int bitmap_size=70;
    Bitmap bmp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A VmPolicy built with no detect calls turns off every VM check, replacing any policy
        // that was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckr__pra_pekerjaan);
        Typeface fonttext = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");

        // Both endpoints share this base URL and differ only in the q query value, for example
        // base?q=read_dokumentasi.
        urlWebservice=getString(R.string.urlwebservice);

        vURLCatatDokumentasi=urlWebservice+"?q=simpan_dokumentasi_cuker";
        vURLReadDokumentasi=urlWebservice+"?q=read_dokumentasi";


        mSlogan=(TextView)findViewById(R.id.txtSLOGAN);
        mSlogan.setTypeface(fonttext);
        mProgressBarCuker=(ProgressBar)findViewById(R.id.ProgressBarPraPekerjaan);
        // Brought to the front so it draws above the list and the photo while a request runs, then
        // hidden until one starts.
        mProgressBarCuker.bringToFront();
        mProgressBarCuker.setVisibility(View.INVISIBLE);

        mPhoto=(ImageView)findViewById(R.id.imgFoto);
        mPhoto.setClickable(true);



        btnKembali=(Button)findViewById(R.id.btn_kemenuUtama);
        btnSimpan=(Button)findViewById(R.id.btn_simpan);
        edCatatan=(EditText)findViewById(R.id.edCatatan);



        mRecylerView=(RecyclerView)findViewById(R.id.recListPhotoSebelum);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        // The list must exist before TampilkanFotoCuker runs below, because its response handler
        // clears and fills it.
        mItemPhotoCuker = new ArrayList<>();
        mRequestQueue= MySingleton.getInstance(this).getRequestQueque();

        Bundle extras = getIntent().getExtras();
        // Only NIP is checked; NAMA, NAMAMODUL and TIKETWO are read without a check when NIP is
        // present.
        if (extras.getString("NIP")!=null) {

            mNIP=extras.getString("NIP");
            mNAMA=extras.getString("NAMA");
            mNAMAMODUL=extras.getString("NAMAMODUL");
            mTIKETWO=extras.getString("TIKETWO");
            TampilkanFotoCuker(mTIKETWO);
        }else{
            // Without a NIP no list is loaded and the only way on is the OK button, which returns
            // to MenuCukerActivity.
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // CLEAR_TOP with NEW_TASK reuses an existing menu instance below this
                            // screen, and finish removes this one.
                            CKR_PraPekerjaanActivity.this.startActivity(new Intent(CKR_PraPekerjaanActivity.this, MenuCukerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            CKR_PraPekerjaanActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            CKR_PraPekerjaanActivity.this.finish();
                        }

                    })
                    .show();
        }



        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TASK together with NEW_TASK empties the whole task before the menu starts,
                // so this screen goes away without a finish call.
                Intent i = new Intent(CKR_PraPekerjaanActivity.this, MenuCukerActivity.class);
                // set the new task and clear flags
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Only NIP and NAMA go back to the menu; the module name and ticket are not passed
                // on.
                i.putExtra("NIP",mNIP);
                i.putExtra("NAMA",mNAMA);
                CKR_PraPekerjaanActivity.this.startActivity(i);
                CKR_PraPekerjaanActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //Tombol Simpan
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note is trimmed first, so a note of only spaces counts as empty.
                StrCatatan=(edCatatan.getText().toString().trim());

                // Checks run in order: the note first, then the photo, and only when both pass is
                // the report sent.
                if (StrCatatan.equals("")) {
                    Toasty.info(CKR_PraPekerjaanActivity.this, "Mohon catatan harus diisikan terlebih dahulu", Toasty.LENGTH_SHORT, true).show();

                }else if (StrImgBase64==null){
                    Toasty.info(CKR_PraPekerjaanActivity.this, "Silahkan anda ambil photo terlebih dulu!", Toasty.LENGTH_SHORT, true).show();

                }else{
                    // The ticket and NIP are passed as arguments, while the note and image are
                    // read from the fields StrCatatan and StrImgBase64.
                    kirimkanLaporan(mTIKETWO,mNIP);
                }


            }
        });

        //Buka Kamera !
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cekBolehKamera asks for the permission when it is missing but returns false at
                // once, so the user must tap the photo again after granting it.
                boolean result= cekBolehKamera();
                if (result==true) {
                    // With no output file given, the camera app returns only a small thumbnail in
                    // the result's data extra, which onActivityResult reads.
                    Intent a = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(a,REQUEST_CAMERA);
                }else {

                    //Kalau Belum Perijinan kamera
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CKR_PraPekerjaanActivity.this);
                    // Shown on top of the system permission prompt that cekBolehKamera has just
                    // started.
                    builder.setTitle("Permission Kamera")
                            .setMessage("Mohon berikan permission untuk menggunakan kamera")
                            .setPositiveButton("OK",null  )
                            .show();
                }
            }
        });


        // Runs after the views and listeners are set up, including on the path where the NIP
        // dialog is shown.
        CrashHandler.getInstance().init(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String model = Build.MODEL;

        // Every activity result passes through the barcode parser before the camera check below.
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled camera or any other request code leaves the current photo and StrImgBase64
        // unchanged.
        if (requestCode==REQUEST_CAMERA && resultCode== RESULT_OK)
        {
            // The thumbnail Bitmap sits under the "data" key of the result extras.
            bmp = (Bitmap) data.getExtras().get("data");
            AmbilPhoto(bmp);
        }

    }

    /**
     * Shows the raw thumbnail at once, then replaces it with the image decoded back from the JPEG
     * bytes, so the preview matches what will be uploaded.
     */
    private void AmbilPhoto(Bitmap bmp){
        try {
            mPhoto.setImageBitmap(bmp);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                // If compress returns false, neither the preview nor StrImgBase64 changes, so a
                // photo taken earlier stays selected.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, bitmap_size, stream)) {
                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
                    // The same JPEG bytes are Base64 encoded with DEFAULT flags, which insert line
                    // breaks into the text that goes into the image parameter.
                    StrImgBase64 =  Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    mPhoto.setImageBitmap(decoded);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Toasty.error(this, ex.getMessage(), Toasty.LENGTH_SHORT, true).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toasty.error(this, e.getMessage(), Toasty.LENGTH_SHORT, true).show();

        }
    }

    /**
     * Posts the Base64 image, the note, the NIP and the ticket number with process type BEFORE,
     * then on status 1 resets the form and reloads the photo list for the same ticket.
     */
    private void kirimkanLaporan( final String tiketwo,final String nippengirim){
        Toasty.info(this, "Mohon tunggu, proses mencatat dan upload foto..", Toasty.LENGTH_SHORT, true).show();
        mProgressBarCuker.setVisibility(View.VISIBLE);

        //SSL CERTIFICATE
        try {
            // A failure to build the factory is only printed, and the request is still sent with
            // whatever default factory was set before.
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

        // VOLLEY POST

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vURLCatatDokumentasi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The reply must be a JSON object with an integer status and a string
                            // pesan; a missing key or text that is not JSON goes to the
                            // JSONException branch, which only hides the bar.
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("status");
                            String pesan =jsonObject.getString("pesan");
                            // Only status 1 counts as saved; any other value shows pesan as an
                            // error message.
                            if (success == 1) {
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CKR_PraPekerjaanActivity.this);
                                builder.setTitle("Catatan sudah disimpan")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK",null  )
                                        .show();
                                // Clearing the note and StrImgBase64 means the next Simpan is
                                // refused until a new note and photo are given.
                                edCatatan.setText("");
                                StrImgBase64=null;
                                // The overload that takes a Theme needs API 21, so older devices
                                // use the single-argument getDrawable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo, getApplicationContext().getTheme()));
                                } else {
                                    mPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo));
                                }
                                // Reloads the list so the photo just saved appears, using the same
                                // ticket this report was sent for.
                                TampilkanFotoCuker(tiketwo);

                            }else{
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CKR_PraPekerjaanActivity.this);
                                builder.setTitle("Maaf, ada Error!")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK",null  )
                                        .show();
                                // On a rejected save the form keeps the note and photo and
                                // relabels the button, so the user can send the same report again.
                                btnSimpan.setText("UNGGAH");
                            }

                        } catch (JSONException e) {
                            mProgressBarCuker.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors also keep the form as it is and relabel the
                        // button for another try.
                        btnSimpan.setText("UNGGAH");
                        Toasty.error(CKR_PraPekerjaanActivity.this,getString(R.string.unggah_kembali) , Toasty.LENGTH_SHORT, true).show();
                        error.printStackTrace();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the form body, and the map is sent
                // form-encoded.
                Map<String, String> params = new HashMap<>();

                params.put("image", StrImgBase64);
                params.put("catatan",StrCatatan);
                params.put("nip",nippengirim);
                params.put("notiket",tiketwo);
                // The process type is fixed to BEFORE for every report sent from this screen.
                params.put("tipeproses","BEFORE");

                return params;
            }

        };


        // The request goes to the queue held by MySingleton, and the callbacks above run when it
        // completes.
        MySingleton.getInstance(this).addToRequestque(stringRequest);


    }

    //Cek Apakah person sudah memberikan permission untuk menggunakan kamera
    public boolean cekBolehKamera() {
        // Returns true only when CAMERA is already granted; otherwise it starts the system request
        // with request code 1 and returns false.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            //FUNCTION UNTUK MEMINTA PERMISSION DARI USER
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},1
                    );
            return false;
        }
    }

    //Buat SSLSocketFactory yang mempercayai sertifikat CA dari assets
    public SSLSocketFactory getSocketFactory(Context application)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Loads one X.509 certificate from the asset load-der.crt into an empty keystore and
        // builds a TLS context whose trust managers accept only chains that lead to that
        // certificate.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        //Ganti Datang Yang di Load Certificatenya
        InputStream caInPut = new BufferedInputStream(getAssets().open("load-der.crt"));

        // The stream is closed in finally, so it is released even when the certificate fails to
        // parse.
        Certificate ca;
        try {
            // The certificate's subject name is printed to standard output each time the factory
            // is built.
            ca = certificateFactory.generateCertificate(caInPut);
            System.out.println(
                    "ca=" + ((X509Certificate) ca).getSubjectDN()
            );
        } finally {
            caInPut.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);

        // Loading with a null stream creates an empty keystore, so "ca" is its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // The trust manager factory uses the platform's default algorithm and takes its trusted
        // roots from that keystore.
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(tmfAlgorithm);
        trustManagerFactory.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom uses
        // the default source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }


    /**
     * Posts the ticket number with jenis 0 and, on status 1, rebuilds the RecyclerView from the
     * datadokumen array; other statuses leave the current list on screen.
     */
    private void TampilkanFotoCuker(final String notiket) {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();

        //SSL CERTIFICATE
        try {
            // Called before each list load as well, so the certificate file is read again on every
            // request.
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

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vURLReadDokumentasi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jobjstatus = new JSONObject(response);
                            // getString turns a numeric 1 into the text "1", so a status sent as a
                            // number or as a string both pass this check.
                            String success = String.valueOf(jobjstatus.getString("status"));
                            if (success.equals("1")) {

                                mProgressBarCuker.setVisibility(View.INVISIBLE);

                                // A missing datadokumen array throws and ends in the json_error
                                // toast with the old list still on screen.
                                JSONArray jsonArray=jobjstatus.getJSONArray("datadokumen");
                                //Bersihkan dulu sebelum load
                                if (mItemPhotoCuker.size()>0){mItemPhotoCuker.clear();}


                                // Every entry must hold idfoto, idwo, keterangan and namafile, and
                                // one bad entry stops the whole load.
                                for (int e=0;e<jsonArray.length();e++)
                                {
                                    JSONObject item= jsonArray.getJSONObject(e);
                                    String idfoto = item.getString("idfoto");
                                    String idwo =  item.getString("idwo");
                                    String keterangan=  item.getString("keterangan");
                                    String namafile= item.getString("namafile");
                                    // tglbuat and nip are not stored, but getString throws when
                                    // either key is absent, so entries must still carry them.
                                    item.getString("tglbuat");
                                    item.getString("nip");

                                    // The first argument is the 1-based position, so the third
                                    // entry in the array becomes "3".
                                    mItemPhotoCuker.add(new itemPhotocuker(String.valueOf(e+1),idfoto,idwo,keterangan,namafile));
                                }


                                // A new adapter is set on every load instead of notifying the old
                                // one, which rebinds the whole list.
                                mAdaptPhotoCuker=new AdaptPhotoCuker(CKR_PraPekerjaanActivity.this,mItemPhotoCuker);
                                mRecylerView.setAdapter(mAdaptPhotoCuker);


                            }else{



                                      // A status other than 1 shows the empty-activity message and
                                      // leaves the previous list on screen.
                                      Toasty.error(CKR_PraPekerjaanActivity.this, getString(R.string.jsonkegiatan_kosong), Toasty.LENGTH_SHORT, true).show();
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                            }

                        } catch (JSONException e) {
                           // Text that is not JSON, or any missing key, ends here and leaves the
                           // list as it was.
                           Toasty.error(CKR_PraPekerjaanActivity.this, getString(R.string.json_error), Toasty.LENGTH_SHORT, true).show();
                            mProgressBarCuker.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Connection and HTTP failures show a single connection error message;
                        // nothing is retried here.
                        Toasty.error(CKR_PraPekerjaanActivity.this, getString(R.string.error_koneksi), Toasty.LENGTH_SHORT, true).show();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // String.valueOf turns a null ticket into the text "null" instead of leaving the
                // value null.
                params.put("notiket", String.valueOf(notiket));
                // jenis is always sent as the text "0".
                params.put("jenis", String.valueOf(0));
                return params;
            }

        };


        // Uses the same shared queue as kirimkanLaporan, so this reload can run while other
        // requests on that queue are still pending.
        MySingleton.getInstance(this).addToRequestque(stringRequest);

    }

}
