/*
 * Lets a crew member record a K2 work activity and then attach a photo to it, using two POST
 * requests sent through Volley. onCreate reads the login and location extras into fields, fills
 * the two spinners and wires the save button. The button's label picks the step: "CATAT" checks
 * the title and detail, then posts the record. A successful post stores the returned idcatatan in
 * intIDCatatan and offers the camera. The camera result goes through AmbilPhoto, which turns the
 * thumbnail into Base64 JPEG text in StrImgBase64 and calls uploadImage to post it under that id.
 * Before each post, the default HTTPS socket factory is replaced with one built by
 * getSocketFactory from a certificate asset.
 */
package id.gallarix.reskacleancrewapp.K2;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;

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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole flow's state lives in these fields, and each step reads what the step before it left:
 * the record id and the encoded photo. The order must therefore be record, then camera, then
 * upload.
 */
public class K2InputKegiatan extends AppCompatActivity {
    ProgressBar mProgressBarK2;
    Button btnSimpan, btnKembali;
    TextView mTitle, mTxtWilayah, mTxtTempatK2;
    /**
     * Filled from the launching intent's extras. mNIP, mIDLOKASI_K2 and mIDKATEGORI are sent with
     * each new record, and mNIP with mNAMA are passed back whenever the screen returns to
     * MenuK2Activity.
     */
    String mNIP, mNAMA, mIDLOKASI_K2,mID_TEMPAT, mNAMA_K2,mNAMAKATEGORI,mKETERANGAN,mJUDUL,
            mNomorKegiatan,mStatusKegiatan,mKEGIATAN, mMODUL, mIDKATEGORI;

    BetterSpinner mSpinner, mSpinnerKategori;
    EditText mJudulKegiatan, mPenjelasan;

    Button mBtnSimpan,mBtnBack;

    ImageView mImgPhoto;

    /**
     * The photo as it reads back after JPEG compression, shown in mImgPhoto as the preview.
     */
    Bitmap decoded;
    /**
     * Base64 text of the compressed JPEG. AmbilPhoto sets it and uploadImage sends it as the image
     * parameter, so a retry through UNGGAH resends the same photo.
     */
    String StrImgBase64;
    /**
     * Record id returned by the server after a successful save. uploadImage sends it as the file
     * name, file id and record id. It stays null until a save succeeds.
     */
    String intIDCatatan;
    /**
     * Endpoints built in onCreate from the urlwebservice string resource; they differ only in the
     * q query value.
     */
    String urlWebservice, vStrK2SimpanKegiatan, vStrK2UploadBase64;

    /**
     * 1-based position of the item chosen in the kegiatan spinner, or 0 while nothing is chosen;
     * sent as nokegiatan.
     */
    int nomorkegiatan =0;
    /**
     * 1-based position of the chosen category item, or 0 while nothing is chosen; sent as kapan.
     */
    int statuskegiatan =0;
    /**
     * Activity type from the JENISKEGIATAN extra. PERIODIK selects the Periodik list and any other
     * value the Daily list; the value is also sent as jeniskegiatan.
     */
    String mJENISKEGIATAN="";

    /**
     * Request code for the camera intent, matched in onActivityResult; the permission request uses
     * 1 instead.
     */
    public final int REQUEST_CAMERA = 0;
    /**
     * Builds the form and binds the extras; no request is sent until the save button is tapped.
     * When the NIP extra is absent, mSpinner gets no list and neither spinner gets a listener, and
     * a dialog sends the user back to MenuK2Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_input_kegiatan);
        final Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        final Typeface mFontAcme = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");
        mTitle = findViewById(R.id.txtTitle);
        mTitle.setTypeface(myTypeface);
        // Three option lists from array resources; only one of the first two ends up on mSpinner,
        // depending on JENISKEGIATAN.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Daily, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterP = ArrayAdapter.createFromResource(this, R.array.Periodik, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterKategori = ArrayAdapter.createFromResource(this, R.array.Kategori, android.R.layout.simple_spinner_item);

        mTxtWilayah = findViewById(R.id.txtWilayahK2);
        mTxtTempatK2 = findViewById(R.id.txtTempatK2);
        mSpinner = (BetterSpinner) findViewById(R.id.jeniskegiatan);
        mSpinnerKategori = (BetterSpinner) findViewById(R.id.kategori);
        mSpinnerKategori.setAdapter(adapterKategori);
        mJudulKegiatan = findViewById(R.id.edJudulKegiatan);
        mPenjelasan = findViewById(R.id.edPenjelasan);
        mImgPhoto = findViewById(R.id.imgPhoto);
        mBtnSimpan = findViewById(R.id.btnLaporkan);
        mBtnBack = findViewById(R.id.btnKembaliKeMenuCuker);
        mBtnSimpan.setTypeface(mFontAcme);
        mBtnBack.setTypeface(mFontAcme);

        mProgressBarK2 = findViewById(R.id.ProgressBar_k2kegiatan);
        // Brought to the front so it stays visible over the form during requests, and hidden until
        // a request starts.
        mProgressBarK2.bringToFront();
        mProgressBarK2.setVisibility(View.INVISIBLE);
        // The photo view stays hidden until the user chooses to take a photo.
        mImgPhoto.setVisibility(View.INVISIBLE);

        urlWebservice=getString(R.string.urlwebservice);
        // Both requests post to the same service, which picks the action from the q parameter.
        vStrK2SimpanKegiatan=urlWebservice+"?q=simpan_kegiatank2";
        vStrK2UploadBase64=urlWebservice+"?q=save_photokegiatan_k2";

        /* ambil data login dari intent */

        Bundle bundle = getIntent().getExtras();
        if (bundle.getString("NIP")!=null)
        {
            mNIP = bundle.getString("NIP");
            mNAMA = bundle.getString("NAMA");
            mIDLOKASI_K2 = bundle.getString("IDLOKASI_K2");
            mID_TEMPAT = bundle.getString("ID_TEMPAT");
            mJENISKEGIATAN = bundle.getString("JENISKEGIATAN");
            mTitle.setText("KEGIATAN "+mJENISKEGIATAN);
            mNAMA_K2 = bundle.getString("NAMA_K2");
            mIDKATEGORI = bundle.getString("IDKATEGORI");
            mNAMAKATEGORI = bundle.getString("NAMAKATEGORI");
            mKETERANGAN = bundle.getString("KETERANGAN");
            // Example: "PERIODIK" fills the list from R.array.Periodik, while "DAILY" or any other
            // value uses R.array.Daily. The comparison is case-sensitive.
            if (mJENISKEGIATAN.equals("PERIODIK")){
                mSpinner.setAdapter(adapterP);
            }else {
                mSpinner.setAdapter(adapter);
            }
            mSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    mNomorKegiatan = parent.getItemAtPosition(position).toString();
                    // Stored 1-based: the first item (position 0) gives 1, so that 0 can mean no
                    // choice was made.
                    nomorkegiatan = position + 1;
                }
            });
            mSpinnerKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    mStatusKegiatan = parent.getItemAtPosition(position).toString();
                    statuskegiatan = position + 1;
                }
            });
            // The wilayah label shows the NAMAKATEGORI extra, and the place label shows NAMA_K2.
            mTxtWilayah.setText(mNAMAKATEGORI);
            mTxtTempatK2.setText(mNAMA_K2);

        }else {
            // Without a NIP there is nothing to send, so the dialog's only button opens the menu
            // and finishes this screen.
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(K2InputKegiatan.this,MenuK2Activity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            finish();
                        }
                    }).show();
        }
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(K2InputKegiatan.this,MenuK2Activity.class);
                // CLEAR_TASK together with NEW_TASK clears the task before the menu starts, so
                // this screen goes away without finish(). NIP and NAMA are passed on to the menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NIP",mNIP);
                intent.putExtra("NAMA",mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        // One button serves both steps. Its label, set by the request callbacks, decides what a
        // tap does.
        mBtnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper-casing makes the match ignore the label's case; a label other than CATAT
                // or UNGGAH does nothing.
                String mytext = mBtnSimpan.getText().toString().toUpperCase();
                switch (mytext){
                    case "CATAT":
                        // A blank or whitespace-only title stops the save and puts focus back on
                        // the title field. The detail field is checked the same way next.
                        if (mJudulKegiatan.getText().toString().trim().equals("")) {
                            new AlertDialog.Builder(K2InputKegiatan.this)
                                    .setTitle("ISI DULU")
                                    .setMessage("Mohon Judul kegiatan diisikan terlebih dahulu!")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mJudulKegiatan.requestFocus();
                                        }
                                    }).show();

                        } else if (mPenjelasan.getText().toString().trim().equals("")) {
                            new AlertDialog.Builder(K2InputKegiatan.this)
                                    .setTitle("ISI DETAIL KEGIATAN")
                                    .setMessage("Mohon Detail kegiatan diisikan terlebih dahulu!")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mPenjelasan.requestFocus();
                                        }
                                    }).show();

                        } else {
                            // Title and detail are sent in upper case.
                            mJUDUL = mJudulKegiatan.getText().toString().toUpperCase();
                            mKEGIATAN = mPenjelasan.getText().toString().toUpperCase();
                            // The spinner values stay 0 when the user made no choice; a choice is
                            // not required to save.
                            CatatKegiatanPekerjaanAnda(mJUDUL, mKEGIATAN, mJENISKEGIATAN.toString(), nomorkegiatan, statuskegiatan);
                        }
                        break;
                    // Retry path after a failed upload: it resends the photo already held in
                    // StrImgBase64 without taking a new one.
                    case "UNGGAH":
                        mProgressBarK2.setVisibility(View.VISIBLE);
                        uploadImage();
                        break;
                }

            }
        });

        final CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);


    }
    /**
     * Called from onActivityResult with the camera thumbnail. Compresses it to JPEG at quality
     * bitmap_size, decodes those bytes back for the preview, encodes the same bytes as Base64 for
     * uploadImage, then calls uploadImage at once. If compress returns false, nothing is uploaded
     * and no message is shown.
     */
    private void AmbilPhoto(Bitmap bitmap) {
        try {
            mImgPhoto.setImageBitmap(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                if(bitmap.compress(Bitmap.CompressFormat.JPEG,bitmap_size,baos))
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    // Decoding the compressed bytes shows the photo as it will be sent, with the
                    // JPEG loss, rather than the raw thumbnail.
                    decoded = BitmapFactory.decodeStream(bais);
                    // The DEFAULT flag inserts line breaks into the Base64 text; the string is
                    // sent as is.
                    StrImgBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    mImgPhoto.setImageBitmap(decoded);
                    mProgressBarK2.setVisibility(View.VISIBLE);
                    Toasty.info(K2InputKegiatan.this,"Prepare Unggah Foto",Toast.LENGTH_SHORT,true).show();
                    uploadImage();
                }

            }catch (Exception ex){
                // A processing failure only shows this dialog. Its button just dismisses it, so
                // the record stays without a photo.
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("ERROR Photo")
                        .setMessage("Maaf, Error prosesing foto, Error: "+ex.getMessage()+", Aplikasi akan ditutup.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toasty.error(this,ex.getMessage(),Toast.LENGTH_SHORT,true).show();
        }

    }

    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    int bitmap_size = 70;
    /**
     * Posts StrImgBase64 for the record in intIDCatatan, which is set only after
     * CatatKegiatanPekerjaanAnda succeeds. Status 1 resets the button to CATAT. Any other status,
     * an unreadable reply or a network error sets the label to UNGGAH, so the next tap resends the
     * photo.
     */
    private void uploadImage(){
        Toasty.info(K2InputKegiatan.this,"Mohon tunggu, sedang proses mengunggah foto..",Toast.LENGTH_SHORT,true).show();
        mProgressBarK2.setVisibility(View.VISIBLE);
        try {
            // Replaces the process-wide default HTTPS socket factory before the request. If
            // building it throws, the exception is printed and the request is still sent.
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
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrK2UploadBase64,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be JSON with an int status and a string pesan; a
                            // missing key goes to the JSONException branch.
                            int status = jsonObject.getInt("status");
                            String pesan = jsonObject.getString("pesan");
                            if(status==1) {
                                // Only the detail field and photo are cleared here. The Ya button
                                // also clears the title and refocuses it for another entry, while
                                // Tidak returns to the menu.
                                mPenjelasan.setText("");
                                mImgPhoto.setVisibility(View.INVISIBLE);
                                new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this)
                                        .setTitle("Catatan Kegiatan Lengkap")
                                        .setMessage(pesan)
                                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                final Intent intent = new Intent(K2InputKegiatan.this,MenuK2Activity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("NIP",mNIP);
                                                intent.putExtra("NAMA",mNAMA);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                            }
                                        })
                                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                mBtnSimpan.setText("CATAT");
                                                mJudulKegiatan.setText("");mPenjelasan.setText("");
                                                mJudulKegiatan.requestFocus();mImgPhoto.setVisibility(View.INVISIBLE);
                                            }
                                        }).show();
                                // Set right after show() without waiting for the dialog, so the
                                // button is back to saving a new record whichever choice is made.
                                mBtnSimpan.setText("CATAT");
                                mProgressBarK2.setVisibility(View.INVISIBLE);

                            }else{
                                // The server refused the upload: its pesan is shown, and the label
                                // moves to UNGGAH for a retry with the same photo.
                                new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this).setTitle("Error Pelaporan!")
                                        .setMessage(pesan).setPositiveButton("OK",null).show();
                                mProgressBarK2.setVisibility(View.INVISIBLE);
                                mBtnSimpan.setText("UNGGAH");
                            }

                        }catch (JSONException e){
                            // An unreadable reply is treated like a failed upload: "UNGGAH" sends
                            // the same photo again.
                            mBtnSimpan.setText("UNGGAH");
                            Toasty.error(K2InputKegiatan.this, getString(R.string.unggah_kembali), Toast.LENGTH_SHORT, true)
                                    .show();
                            mProgressBarK2.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure leaves the same retry state as a refused upload.
                mBtnSimpan.setText("UNGGAH");
                Toasty.error(K2InputKegiatan.this, getString(R.string.unggah_kembali), Toast.LENGTH_SHORT, true)
                        .show();
                error.printStackTrace();
                mProgressBarK2.setVisibility(View.INVISIBLE);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // namafilephoto, id_file and id_catatan all carry the same record id; nama_modul
                // is fixed to k2.
                Map<String, String> params = new HashMap<String, String>();
                params.put("image",StrImgBase64);
                params.put("namafilephoto",intIDCatatan);
                params.put("id_file",intIDCatatan);
                params.put("id_catatan",intIDCatatan);
                params.put("nama_modul","k2");
                return params;
            }
        };
        // Queued on the shared request queue from MySingleton; Volley runs the callbacks above on
        // the main thread when the reply arrives.
        MySingleton.getInstance(K2InputKegiatan.this).addToRequestque(stringRequest);
    }
    /**
     * Returns true only when camera permission is already granted.
     */
    public boolean cekBolehKamera(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            // Permission is requested with request code 1 and false is returned at once, so the
            // camera does not open on this tap; onRequestPermissionsResult opens it once the user
            // grants access.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
            return false;
        }
    }

    /**
     * If the permission request is interrupted, grantResults is empty, the length check fails and
     * the camera does not open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Camera access asked by cekBolehKamera: once granted, the camera opens for the record
            // already saved. A refusal leaves the record without a photo.
            case 1:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }
                break;
        }
    }
    /**
     * Posts a new activity record; NOKEGIATAN and KAPANKEGIATAN are the 1-based spinner choices.
     * Status 0 shows the server's message. Status 1 stores idcatatan and offers the photo step.
     * Any other status shows a generic error. The progress bar is hidden on each reply,
     * parse-error and network-error path.
     */
    private void CatatKegiatanPekerjaanAnda(final String JUDUL, final String KEGIATAN, final String JENISKEGIATAN, final int NOKEGIATAN, final int KAPANKEGIATAN) {
        mProgressBarK2.setVisibility(View.VISIBLE);
        mProgressBarK2.bringToFront();
        try {
            // The same socket factory setup as in uploadImage, repeated before this request.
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
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrK2SimpanKegiatan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            String pesan = jsonObject.getString("pesan");
                                if(status==0) {
                                    new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this).setTitle("ERROR CATAT")
                                            .setMessage(pesan).setPositiveButton("OK",null).show();
                                }else if(status==1){
                                    // idcatatan is read only on success. If it is missing, control
                                    // drops into the JSONException toast and no dialog opens.
                                    int idcatatan = jsonObject.getInt("idcatatan");
                                    // Kept as text because every request parameter is a string;
                                    // uploadImage depends on this value.
                                    intIDCatatan = String.valueOf(idcatatan);
                                    new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this)
                                            .setTitle("SUKSES")
                                            .setMessage("Catatan kegiatan anda sudah disimpan, Apakah anda ingin mengambil foto dari kegiatan pekerjaan anda?.")
                                            .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    final Intent intent = new Intent(K2InputKegiatan.this,MenuK2Activity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.putExtra("NIP",mNIP);
                                                    intent.putExtra("NAMA",mNAMA);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                                }
                                            })
                                            .setPositiveButton("AMBIL PHOTO", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The photo view is shown first so that AmbilPhoto's
                                                    // preview is visible. When permission is missing,
                                                    // cekBolehKamera asks for it and this dialog
                                                    // appears; a later grant opens the camera from
                                                    // onRequestPermissionsResult.
                                                    mImgPhoto.setVisibility(View.VISIBLE);
                                                    boolean statuskamera = cekBolehKamera();
                                                    if (statuskamera) {
                                                        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        startActivityForResult(cameraintent,REQUEST_CAMERA);
                                                    }else{
                                                        new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this).setTitle("Permission Kamera")
                                                                .setMessage("Mohon berikan permission untuk menggunakan kamera").setPositiveButton("OK",null).show();
                                                    }
                                                }
                                            }).show();

                                }else{
                                    // Any status other than 0 or 1 ends here, and no record id is
                                    // stored.
                                    new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this).setTitle("BUGS PENCATATAN")
                                            .setMessage("Ada bugs aplikasi, data tidak bisa disimpan!").setPositiveButton("OK",null).show();
                                }

                            mProgressBarK2.setVisibility(View.GONE);
                        }catch (JSONException e){
                            Toasty.error(K2InputKegiatan.this, e.getMessage(), Toast.LENGTH_SHORT, true)
                                    .show();
                            mProgressBarK2.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(K2InputKegiatan.this, "Server Pusat tidak bisa diraih, Cek Koneksi Internet Anda!", Toast.LENGTH_SHORT, true)
                        .show();
                mProgressBarK2.setVisibility(View.GONE);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // id_kategori comes from the IDKATEGORI extra, while kapan carries the category
                // spinner choice.
                params.put("nip",mNIP);
                params.put("idlokasi_k2",mIDLOKASI_K2);
                params.put("id_kategori",String.valueOf(mIDKATEGORI));
                params.put("kapan",String.valueOf(KAPANKEGIATAN));
                params.put("jeniskegiatan",JENISKEGIATAN);
                params.put("nokegiatan",String.valueOf(NOKEGIATAN));
                params.put("judulkegiatan",JUDUL);
                params.put("kegiatan",KEGIATAN);
                return params;
            }
        };
        MySingleton.getInstance(K2InputKegiatan.this).addToRequestque(stringRequest);
    }
    /**
     * Handles the camera's return; only REQUEST_CAMERA is acted on.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String manufacturer = Build.MODEL;
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // With no output URI given, the camera app returns a small thumbnail Bitmap in
                    // the data extra, which goes to AmbilPhoto for encoding and upload.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    AmbilPhoto(photo);
                }else {
                    // Cancelling the camera still counts as finished: the record saved earlier
                    // stands without a photo, and the dialog offers a new entry or the menu.
                    new androidx.appcompat.app.AlertDialog.Builder(K2InputKegiatan.this)
                            .setTitle("Catatan Kegiatan Lengkap")
                            .setMessage("Terima Kasih, catatan kegiatan sudah disimpan dan lengkap, Apakah anda mau Input Kegiatan lagi?.")
                            .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent intent = new Intent(K2InputKegiatan.this,MenuK2Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("NIP",mNIP);
                                    intent.putExtra("NAMA",mNAMA);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                }
                            })
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resetting the label to CATAT means the next tap creates a
                                    // new record instead of uploading.
                                    mBtnSimpan.setText("CATAT");
                                    mJudulKegiatan.setText("");mPenjelasan.setText("");
                                    mJudulKegiatan.requestFocus();mImgPhoto.setVisibility(View.INVISIBLE);
                                }
                            }).show();
                }
                break;
        }
    }
    /* socket factory yang hanya mempercayai sertifikat CA dari assets */
    public SSLSocketFactory getSocketFactory(Context mContext) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Parses the X.509 certificate in the load-der.crt asset, stores it as the one entry of an
        // empty keystore of the default type, and feeds that keystore to a trust manager factory
        // for a TLS context. The asset stream is closed in finally even if parsing fails.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = certificateFactory.generateCertificate(caInput);
            System.out.println("ca="+((X509Certificate) ca).getSubjectDN());

        } finally {
            caInput.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream and null password creates an empty keystore. This must happen
        // before setCertificateEntry, or the keystore reports it is not initialised.
        keyStore.load(null,null);
        keyStore.setCertificateEntry("ca",ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        SSLContext sslContext=SSLContext.getInstance("TLS");
        // Null key managers mean the client presents no certificate, and a null random source lets
        // the context pick its default.
        sslContext.init(null,tmf.getTrustManagers(),null);
        return sslContext.getSocketFactory();
    }
}
