/*
 * Runs the post-work documentation screen for one work ticket. It takes the NIP, name, module and
 * ticket from the launching intent and loads the photos already uploaded for that ticket into a
 * RecyclerView. Tapping the image opens the camera, and AmbilPhoto turns the returned bitmap into
 * a JPEG Base64 string kept in StrImgBase64. The save button needs a non-empty note and that
 * string before kirimkanLaporan posts them with process type "AFTER"; on success the form is reset
 * and TampilkanFotoCuker reloads the list. Before each request, both network methods install a
 * process-wide HTTPS socket factory from getSocketFactory, then queue a Volley request on the
 * shared singleton queue.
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

public class CKR_PascaPekerjaanActivity extends AppCompatActivity {

    /**
     * List that shows the photos already uploaded for the ticket; it gets a new adapter after each
     * successful load.
     */
    private RecyclerView mRecylerView;
    private AdaptPhotoCuker mAdaptPhotoCuker;
    /**
     * Backing list for the adapter; TampilkanFotoCuker clears and refills it, numbering the rows
     * from 1.
     */
    private ArrayList<itemPhotocuker> mItemPhotoCuker;
    private RequestQueue mRequestQueue;

    /**
     * Base URL from the string resource; the two endpoint URLs below are built from it in onCreate
     * by adding a query string.
     */
    String urlWebservice;
    String vURLReadDokumentasi;
    String vURLCatatDokumentasi;
    TextView mSlogan;
    ProgressBar mProgressBarCuker;
    ImageView mPhoto;
    Button btnKembali;
    Button btnSimpan;
    String WaktuRIMS = "11:59:59";
    EditText edCatatan;
    String StrCatatan;
    /**
     * Null means no photo has been taken yet; the save handler checks this, AmbilPhoto sets it,
     * and a successful upload resets it to null.
     */
    String StrImgBase64;
    String mNAMAMODUL;
    String mNAMA;
    String mNIP;
    String mPROSES;
    String mTIKETWO;

    String[] mOSRelease;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public final int REQUEST_CAMERA = 0;
    Bitmap bmp;
    Bitmap decoded;
    /**
     * JPEG quality (0–100) that AmbilPhoto passes to Bitmap.compress.
     */
    int bitmap_size = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installs a VM policy built with no checks enabled, so VM-level StrictMode violations are
        // not detected while it is in force.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckr__pasca_pekerjaan);

        //set font
        Typeface mFontSlogan = Typeface.createFromAsset(getAssets(),"fonts/penna.otf");
        Typeface mFontJudul = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");

        urlWebservice = getString(R.string.urlwebservice);
        vURLCatatDokumentasi = urlWebservice + "?q=simpan_dokumentasi_cuker";
        vURLReadDokumentasi = urlWebservice + "?q=read_dokumentasi";

        //inisiasi tampilan
        mSlogan = (TextView)findViewById(R.id.txtSLOGAN);
        mSlogan.setTypeface(mFontSlogan);

        mProgressBarCuker = (ProgressBar)findViewById(R.id.ProgressBarPasca);
        // Keeps the progress bar drawn above the list while a request runs.
        mProgressBarCuker.bringToFront();
        mProgressBarCuker.setVisibility(View.INVISIBLE);
        mPhoto = (ImageView)findViewById(R.id.imgFotoPasca);
        mPhoto.setClickable(true);
        btnKembali = (Button)findViewById(R.id.btn_kemenuUtama);
        btnSimpan = (Button)findViewById(R.id.btn_simpan);
        edCatatan = (EditText)findViewById(R.id.edCatatan);

        //gunakan recyclerview untuk menampilkan data di list
        mRecylerView = (RecyclerView)findViewById(R.id.recListPhotoSesudah);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mItemPhotoCuker = new ArrayList<>();
        // The same queue instance that kirimkanLaporan and TampilkanFotoCuker add their requests
        // to through MySingleton.
        mRequestQueue = MySingleton.getInstance(this).getRequestQueque();

        //ambil nip dari activity pemanggil
        Bundle mdapatkadata = getIntent().getExtras();
        // The ticket number read here is used both to load the list and as "notiket" when saving,
        // so it must be present alongside the NIP.
        if (mdapatkadata.getString("NIP")!=null) {
            mNIP = mdapatkadata.getString("NIP");
            mNAMA = mdapatkadata.getString("NAMA");
            mNAMAMODUL = mdapatkadata.getString("NAMAMODUL");
            mTIKETWO = mdapatkadata.getString("TIKETWO");
            // Loads the ticket's existing photos as soon as the screen opens.
            TampilkanFotoCuker(mTIKETWO);
        } else {
            // Without a NIP the screen cannot save anything, so the only choice the dialog offers
            // is to return to the cuker menu and close this screen.
            new AlertDialog.Builder(CKR_PascaPekerjaanActivity.this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Intent logout = new Intent(CKR_PascaPekerjaanActivity.this, MenuCukerActivity.class);
                                    logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(logout);
                                    //menunu utama, animasi
                                    overridePendingTransition(R.anim.slide_in_left,
                                            R.anim.slide_out_right);

                                    finish();
                                }
                            }).show();
        }

        //aksi tombol kembali ke menu utama
        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mKembali = new Intent(CKR_PascaPekerjaanActivity.this, MenuCukerActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task before the menu starts,
                // so Back cannot return here; NIP and NAMA are forwarded so the menu keeps the
                // user's identity.
                mKembali.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mKembali.putExtra("NIP",mNIP);
                mKembali.putExtra("NAMA",mNAMA);
                startActivity(mKembali);
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a note of only spaces count as empty.
                StrCatatan = edCatatan.getText().toString().trim();

                //cek isian catatan
                if (StrCatatan.equals("")) {
                    Toasty.info(CKR_PascaPekerjaanActivity.this,"Mohon catatan harus diisikan terlebih dahulu",
                            Toasty.LENGTH_SHORT, true).show();
                } else {
                    //cek status foto (apakah sudah diambil atau tidak)
                    if (StrImgBase64 == null) {
                        Toasty.info(CKR_PascaPekerjaanActivity.this,"Silahkan anda ambil photo terlebih dulu!",
                                Toasty.LENGTH_SHORT, true).show();
                    } else {
                        // Runs only after both the note and the photo checks have passed.
                        kirimkanLaporan(mTIKETWO,mNIP);
                    }
                }
            }
        });

        //camera
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //cek permission
                if (cekBolehKamera()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(CKR_PascaPekerjaanActivity.this)
                            .setTitle("Permission Kamera")
                            .setMessage("Mohon berikan permission untuk menggunakan kamera")
                            .setPositiveButton("OK", null).show();
                }
            }
        });

        CrashHandler.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String model = Build.MODEL;

        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // ambil hasil foto dari kamera
            bmp = (Bitmap) data.getExtras().get("data");
            AmbilPhoto(bmp);
        }
    }

    /**
     * Shows the captured bitmap, compresses it to JPEG at bitmap_size quality, decodes the JPEG
     * back for the preview so it matches what will be sent, and stores the Base64 of the JPEG
     * bytes; any exception is shown as an error toast.
     */
    private void AmbilPhoto(Bitmap bmp) {
        ByteArrayOutputStream outputStream;
        try {
            // compress and convert bitmap to baos; then encode baos to base_64 string
            mPhoto.setImageBitmap(bmp);
            outputStream = new ByteArrayOutputStream();

        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(CKR_PascaPekerjaanActivity.this, e.getMessage(),
                    Toasty.LENGTH_SHORT, true).show();
            return;
        }
        try {
            // compress returns false if encoding fails; StrImgBase64 and the preview then keep
            // their previous state.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, bitmap_size, outputStream)) {
                decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(outputStream
                        .toByteArray()));

                // 2. mengubah gambar menjadi string base64 untuk dikirimkan ke web service
                StrImgBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

                mPhoto.setImageBitmap(decoded);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(CKR_PascaPekerjaanActivity.this, e.getMessage(),
                    Toasty.LENGTH_SHORT, true).show();
        }

    }

    /**
     * The parameters shadow the fields of the same names, so getParams and the refresh after
     * success use the values passed in here, while the photo and note come from the fields as they
     * are when the request is sent.
     */
    private void kirimkanLaporan(String mTIKETWO, final String mNIP) {
        Toasty.info(CKR_PascaPekerjaanActivity.this,"Mohon tunggu, proses mencatat dan upload foto..",
                Toasty.LENGTH_SHORT, true).show();
        mProgressBarCuker.setVisibility(View.VISIBLE);

        try {
            // The default factory applies to HttpsURLConnection instances opened after this call,
            // across the process; if building it throws, the exception is only printed and the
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

        StringRequest strRequest = new StringRequest(Request.Method.POST, vURLCatatDokumentasi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;

                        try {
                            // A reply is expected as JSON with an int "status" and a "pesan"
                            // message; status 1 means saved, any other value shows pesan as an
                            // error.
                            jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            String pesan = jsonObject.getString("pesan");

                            if (status == 1) {
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                new androidx.appcompat.app.AlertDialog.Builder(CKR_PascaPekerjaanActivity.this)
                                        .setTitle("Catatan sudah disimpan")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK", null).show();
                                // Resets the form so the next save needs a new note and a new
                                // photo.
                                edCatatan.setText("");
                                StrImgBase64 = null;
                                // The Resources.getDrawable overload that takes a theme exists
                                // from API 21 (LOLLIPOP).
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mPhoto.setImageDrawable(getResources().getDrawable
                                            (R.drawable.ic_photo,getApplicationContext().getTheme()));
                                } else {
                                    mPhoto.setImageDrawable(getResources().getDrawable
                                            (R.drawable.ic_photo));
                                }
                                //refresh data yang sudah diupload
                                TampilkanFotoCuker(mTIKETWO);
                            } else {
                                //gagal menyimpan, silahkan coba kembali
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                new androidx.appcompat.app.AlertDialog.Builder(CKR_PascaPekerjaanActivity.this)
                                        .setTitle("Maaf, ada Error!")
                                        .setMessage(pesan)
                                        .setPositiveButton("OK", null).show();
                                btnSimpan.setText("UNGGAH");
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only hides the progress bar and
                            // prints the error.
                            mProgressBarCuker.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs for connection failures and HTTP error statuses.
                        btnSimpan.setText("UNGGAH");
                        Toasty.error(CKR_PascaPekerjaanActivity.this, getString(R.string.unggah_kembali),
                                Toasty.LENGTH_SHORT, true).show();
                        error.printStackTrace();
                        mProgressBarCuker.setVisibility(View.INVISIBLE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("image", StrImgBase64);
                params.put("catatan", StrCatatan);
                params.put("nip", mNIP);
                params.put("notiket", mTIKETWO);
                params.put("tipeproses", "AFTER");

                return params;
            }
        };

        MySingleton.getInstance(CKR_PascaPekerjaanActivity.this).addToRequestque(strRequest);
    }

    /**
     * Returns true only if CAMERA is already granted; otherwise it starts the asynchronous
     * permission request with request code 1 and returns false straight away, without waiting for
     * the user's answer.
     */
    public boolean cekBolehKamera() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)) {
            return true;

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
    }

    /**
     * Builds a TLS socket factory whose trust managers accept only server chains that lead to the
     * certificate in the asset load-der.crt, because that certificate is the only entry in a new
     * empty keystore.
     */
    public SSLSocketFactory getSocketFactory(Context mContext) throws CertificateException, IOException, KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;

        try {
            ca = cf.generateCertificate(caInput);
            // Prints the certificate's subject DN to standard output.
            System.out.println("ca="+((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream even when parsing the certificate throws.
            caInput.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty keystore; it must be initialised before
        // setCertificateEntry, which otherwise throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; null SecureRandom uses the
        // default source.
        context.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory sf = context.getSocketFactory();

        return sf;
    }

    /**
     * Posts the ticket to the read endpoint and, on status "1", rebuilds the list from the
     * "datadokumen" array; otherwise, or on a JSON or network error, it shows a toast and hides
     * the progress bar.
     */
    private void TampilkanFotoCuker(final String mTIKETWO) {
        mProgressBarCuker.setVisibility(View.VISIBLE);
        mProgressBarCuker.bringToFront();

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

        StringRequest strRequest = new StringRequest(Request.Method.POST, vURLReadDokumentasi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject response1 = null;

                        try {
                            response1 = new JSONObject(response);
                            // Reading status with getString accepts both a JSON number and a
                            // string, since org.json converts a number 1 to "1".
                            if (String.valueOf(response1.getString("status")).equals("1")){
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                                JSONArray jsonArray = response1.getJSONArray("datadokumen");

                                // Clearing before refilling keeps repeated loads from duplicating
                                // rows.
                                if (mItemPhotoCuker.size() > 0) {
                                    mItemPhotoCuker.clear();
                                }

                                // Each element must have all six keys, or a JSONException aborts
                                // the whole load with the json_error toast; each item gets a
                                // 1-based row number, for example the third element gets "3".
                                for (int i=0; i < jsonArray.length(); i++) {
                                    //mengambil json objek dari array json
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String fFotoId = jsonObject.getString("idfoto");
                                    String fNoTiket = jsonObject.getString("idwo");
                                    String fFotoketerangan = jsonObject.getString("keterangan");
                                    String fFotoPath = jsonObject.getString("namafile");
                                    String fFotoTgl = jsonObject.getString("tglbuat");
                                    String fNipPengupload = jsonObject.getString("nip");

                                    mItemPhotoCuker.add(new itemPhotocuker(String.valueOf(i + 1), fFotoId, fNoTiket,
                                            fFotoketerangan, fFotoPath));
                                }

                                // A new adapter is attached on each successful load instead of
                                // notifying the old one.
                                mAdaptPhotoCuker = new AdaptPhotoCuker(CKR_PascaPekerjaanActivity.this, mItemPhotoCuker);
                                mRecylerView.setAdapter(mAdaptPhotoCuker);

                            } else {
                                //gagal load data dokumentasi
                                Toasty.error(CKR_PascaPekerjaanActivity.this, getString(R.string.jsonkegiatan_kosong),
                                        Toasty.LENGTH_SHORT, true).show();
                                mProgressBarCuker.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            Toasty.error(CKR_PascaPekerjaanActivity.this, getString(R.string.json_error),
                                    Toasty.LENGTH_SHORT, true).show();
                            mProgressBarCuker.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(CKR_PascaPekerjaanActivity.this, getString(R.string.error_koneksi),
                        Toasty.LENGTH_SHORT, true).show();
                mProgressBarCuker.setVisibility(View.INVISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // String.valueOf turns a null ticket into the text "null" rather than failing.
                params.put("notiket", String.valueOf(mTIKETWO));
                params.put("jenis", String.valueOf(1));

                return params;
            }
        };

        MySingleton.getInstance(CKR_PascaPekerjaanActivity.this).addToRequestque(strRequest);
    }
}
