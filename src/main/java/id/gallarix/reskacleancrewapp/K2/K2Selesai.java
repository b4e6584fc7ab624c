/*
 * Records how a finding was completed and attaches an optional proof photo. Details of the finding
 * arrive as intent extras. After both text fields are checked, CatatPenyelesaianTemuan posts the
 * record, and a reply with status 1 stores the new record id in intIDCatatan and offers to take a
 * photo. The camera result goes through AmbilPhoto, which stores a Base64 JPEG in StrImgBase64 and
 * calls uploadImage, and that sends the photo together with intIDCatatan. So a record must be
 * saved before any photo upload. The label on mBtnSimpan, "SIMPAN" or "UNGGAH", decides which of
 * the two requests the button sends.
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

public class K2Selesai extends AppCompatActivity {
    TextView         mTitle,mTxtWilayah,mTxtTempatK2,mJudulTemuan;
    EditText         mJudulKegiatan, mPenjelasan;
    ProgressBar      mProgressBarK2;
    /**
     * Bitmap decoded back from the compressed JPEG bytes, so the preview shows the image as it is
     * uploaded, compression loss included.
     */
    Bitmap           decoded;
    Button           mBtnBack;
    Button           mBtnSimpan;
    ImageView        mImgPhoto;
    String           mJUDUL,mKEGIATAN;
    Button btnSimpan,btnKembali;
    /**
     * intIDCatatan holds the record id from the last successful save, as a string, and
     * StrImgBase64 holds the last encoded photo; uploadImage reads both when it builds its
     * parameters.
     */
    String           urlWebservice,StrImgBase64,vStrK2SimpanPenyelesaian,intIDCatatan,vStrK2UploadBase64;
    /**
     * Request code for the camera intent, matched in onActivityResult; it is separate from the
     * permission request code 1.
     */
    public final int REQUEST_CAMERA=0;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale; 70 gives up some quality for
     * a smaller upload.
     */
    int bitmap_size = 70;
    //Data Getter dari Activity Sebelumnya
    String mIDTEMUAN,mNIP,mNAMA,mTANGGAL,mJUDULTEMUAN,mIDLOKASI_K2,mNAMA_K2,mNAMAKATEGORI,mKETERANGAN,mJENISKEGIATAN;
    String mMODUL,mID_TEMPAT,mIDKATEGORI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a VM policy built from a fresh builder that has no checks enabled, which
        // replaces the VM policy the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_k2_selesai);
        //Merubah Font Style
        Typeface fontTitle   = Typeface.createFromAsset(getAssets(), "fonts/penna.otf");
        Typeface fontType    = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");
        mTitle        =(TextView)findViewById(R.id.txtTitle);
        mTitle.setTypeface(fontTitle);
        mTxtWilayah   = (TextView)findViewById(R.id.txtWilayahK2_SLSI);
        mTxtTempatK2  =(TextView)findViewById(R.id.txtTempatK2_SLSI);
        mJudulTemuan  = (TextView)findViewById(R.id.txtJudulTemuannya);
        mJudulKegiatan=(EditText)findViewById(R.id.edJudulPenyelesaian);
        mPenjelasan   =(EditText)findViewById(R.id.edPenjelasanPenyelesaian);
        mImgPhoto     =(ImageView)findViewById(R.id.imgPhotoBuktiSelesai);
        mBtnSimpan   = (Button)findViewById(R.id.btnSimpanPenyelesaian);
        mBtnBack     = (Button)findViewById(R.id.btnKeMenuListTemuan);
        mBtnSimpan.setTypeface(fontType);
        mBtnBack.setTypeface(fontType);
        mProgressBarK2=(ProgressBar)findViewById(R.id.ProgressBar_k2Penyelesaian);
        // The bar is brought in front of sibling views so that it shows over the form, and it
        // stays hidden until a request starts.
        mProgressBarK2.bringToFront();
        mProgressBarK2.setVisibility(View.INVISIBLE);
        // The photo preview stays hidden until the user chooses to take a proof photo.
        mImgPhoto.setVisibility(View.INVISIBLE);
        urlWebservice= getString(R.string.urlwebservice);
        // Both endpoints are the same base URL with a different q query value, so the base string
        // must not already carry a query part.
        vStrK2SimpanPenyelesaian  =urlWebservice+"?q=simpan_penyelesaiank2";
        vStrK2UploadBase64        =urlWebservice+"?q=save_penyelesaiank2";
        // getExtras returns null when the launching intent has no extras, so this screen must
        // always be started with at least the IDTEMUAN extra.
        Bundle extras=getIntent().getExtras();
        // Only IDTEMUAN is checked. The other extras are read as they are, and a missing one
        // leaves its field null and its label empty.
        if(extras.getString("IDTEMUAN")!=null)
        {
            mIDTEMUAN   =extras.getString("IDTEMUAN");
            mNIP        =extras.getString("NIP");
            mNAMA       =extras.getString("NAMA");
            mTANGGAL    =extras.getString("TANGGAL");
            mJUDULTEMUAN=extras.getString("JUDUL");
            mIDLOKASI_K2=extras.getString("IDLOKASI_K2");
            mNAMA_K2    =extras.getString("NAMA_K2");
            mNAMAKATEGORI=extras.getString("NAMAKATEGORI");
            mKETERANGAN  =extras.getString("KETERANGAN");
            mJENISKEGIATAN=extras.getString("JENISKEGIATAN");
            mID_TEMPAT    =extras.getString("ID_TEMPAT");
            mKETERANGAN   =extras.getString("KETERANGAN");
            mTxtWilayah.setText(mNAMAKATEGORI);
            mTxtTempatK2.setText(mNAMA_K2);
            mJudulTemuan.setText(mJUDULTEMUAN);
        }else
        {
            // Without a finding id nothing can be saved, so the only way out is back to the menu,
            // with CLEAR_TOP removing the activities above it.
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA TEMUAN")
                    .setMessage("Data temuan tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent main = new Intent(K2Selesai.this, MenuK2Activity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(main);
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            finish();
                        }
                    })

                    .show();
        }
        // Going back rebuilds the finding list from the same user and location extras this screen
        // received. CLEAR_TASK starts it in a fresh task.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnK2 = new Intent(K2Selesai.this, K2ListTemuan.class);
                returnK2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                returnK2.putExtra("NIP", mNIP);
                returnK2.putExtra("NAMA", mNAMA);
                returnK2.putExtra("IDLOKASI_K2",mIDLOKASI_K2);
                returnK2.putExtra("ID_TEMPAT",mID_TEMPAT);
                returnK2.putExtra("NAMA_K2",mNAMA_K2);
                returnK2.putExtra("NAMAKATEGORI",mNAMAKATEGORI);
                returnK2.putExtra("KETERANGAN",mKETERANGAN);
                returnK2.putExtra("ID_TEMPAT",mID_TEMPAT);
                returnK2.putExtra("KETERANGAN",mKETERANGAN);
                startActivity(returnK2);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
        mBtnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upper-casing makes the match independent of the label's case in the layout.
                // "SIMPAN" saves the text record, "UNGGAH" resends the last encoded photo, and any
                // other label does nothing.
                switch (mBtnSimpan.getText().toString().toUpperCase())
                {
                    case "UNGGAH":
                        mProgressBarK2.setVisibility(View.VISIBLE);
                        uploadImage();
                        break;
                    case "SIMPAN":
                        // Trimming makes a field of spaces count as empty. The detail field is
                        // checked only after the title passes, so only one dialog shows at a time.
                        if(mJudulKegiatan.getText().toString().trim().equals(""))
                        {
                            new AlertDialog.Builder(K2Selesai.this)
                                    .setTitle("MAAF, LENGKAPI")
                                    .setMessage("Mohon lengkapi keterangan kegiatan penyelesaian temuan terlebih dahulu!")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mJudulKegiatan.requestFocus();
                                        }
                                    })

                                    .show();
                        }else
                        {
                            if(mPenjelasan.getText().toString().trim().equals(""))
                            {
                                new AlertDialog.Builder(K2Selesai.this)
                                        .setTitle("DETAIL KEGIATAN")
                                        .setMessage("Mohon Detail kegiatan diisikan terlebih dahulu!")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                mPenjelasan.requestFocus();
                                            }
                                        })
                                        .show();
                            }else
                            {
                                // Both texts are upper-cased before sending, so the server always
                                // gets them in capitals.
                                mJUDUL=mJudulKegiatan.getText().toString().toUpperCase();
                                mKEGIATAN=mPenjelasan.getText().toString().toUpperCase();
                                CatatPenyelesaianTemuan(mJUDUL,mKEGIATAN,mIDTEMUAN);
                            }
                        }
                         break;
                        default:break;
                }
            }
        });
        CrashHandler.getInstance().init(K2Selesai.this);
    }

    /**
     * Shows the captured bitmap, compresses it to JPEG at quality bitmap_size, decodes the bytes
     * back for the preview, Base64-encodes them into StrImgBase64 and starts the upload at once.
     * If compress returns false, nothing is stored or uploaded and the progress bar stays as it
     * was.
     */
    private void AmbilPhoto(Bitmap valBitmap)
    {
        try
        {
            // The raw bitmap is shown first, so the preview appears even if compression fails.
            mImgPhoto.setImageBitmap(valBitmap);
            final Bitmap bitmap=valBitmap;
            ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
            try
            {
                // compress writes the JPEG into the in-memory stream, and only on success are the
                // bytes used below.
                if(bitmap.compress(Bitmap.CompressFormat.JPEG,bitmap_size,byteArrayOutputStream))
                {
                    byte[] array=byteArrayOutputStream.toByteArray();
                    decoded= BitmapFactory.decodeStream(new ByteArrayInputStream(array));
                    // Base64.DEFAULT adds a line break every 76 characters. A 30,000-byte JPEG
                    // becomes 40,000 characters plus about 526 line breaks.
                    StrImgBase64= Base64.encodeToString(array,Base64.DEFAULT);
                    mImgPhoto.setImageBitmap(decoded);
                    mProgressBarK2.setVisibility(View.VISIBLE);
                    Toasty.info(K2Selesai.this, "Prepare Unggah Foto", Toast.LENGTH_SHORT, true).show();
                    uploadImage();

                }
            }catch(Exception err)
            {
                // The dialog button only dismisses it; the activity stays open, and StrImgBase64
                // still holds any earlier photo.
                new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                        .setTitle("ERROR Photo")
                        .setMessage("Maaf, Error prosesing foto, Error: "+err.getMessage()+", Aplikasi akan ditutup.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Toasty.error(K2Selesai.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Posts the encoded photo for the record saved last. The button label is left at "UNGGAH" on
     * any failure, an unreadable reply included, so the next press retries with the same data.
     */
    private void uploadImage()
    {
        Toasty.info(K2Selesai.this, "Mohon tunggu, sedang proses mengunggah foto..", Toast.LENGTH_SHORT, true).show();
        mProgressBarK2.setVisibility(View.VISIBLE);
        // POST with form parameters from getParams. The reply must be JSON with an integer status
        // and a string pesan, and a missing key raises a JSONException.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, vStrK2UploadBase64, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    int PesanNya =jsonObject.getInt("status");
                    String PesanHasil= jsonObject.getString("pesan");
                    // Only status 1 counts as success; any other value shows the server's message
                    // and keeps the label at UNGGAH.
                    if(PesanNya==1)
                    {
                        mPenjelasan.setText("");
                        mImgPhoto.setVisibility(View.INVISIBLE);
                        new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                                .setTitle("Catatan Kegiatan Lengkap")
                                .setMessage(PesanHasil)
                                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Declining another entry returns to the menu, which gets
                                        // only NIP and NAMA, unlike the list screen that needs the
                                        // location extras.
                                        Intent resultIntent=new Intent(K2Selesai.this, MenuK2Activity.class);
                                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        resultIntent.putExtra("NIP",mNIP);
                                        resultIntent.putExtra("NAMA",mNAMA);
                                        startActivity(resultIntent);
                                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                    }
                                })
                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Accepting another entry resets the form so that the next
                                        // press saves a new text record for the same finding.
                                        mBtnSimpan.setText("SIMPAN");
                                        mJudulKegiatan.setText("");
                                        mPenjelasan.setText("");
                                        mJudulKegiatan.requestFocus();
                                        mImgPhoto.setVisibility(View.INVISIBLE);
                                    }
                                })
                                .show();
                        // The label is set as soon as the dialog opens, before the user answers.
                        mBtnSimpan.setText("SIMPAN");
                        mProgressBarK2.setVisibility(View.INVISIBLE);
                    }else
                    {
                        new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                                .setTitle("Error Pelaporan!")
                                .setMessage(PesanHasil)
                                .setPositiveButton("OK", null)
                                .show();
                        mProgressBarK2.setVisibility(View.INVISIBLE);
                        mBtnSimpan.setText("UNGGAH");

                    }
                }catch (JSONException err)
                {
                    // An unreadable reply is treated like a failed upload: "UNGGAH" sends the same
                    // photo again.
                    mBtnSimpan.setText("UNGGAH");
                    Toasty.error(K2Selesai.this, getString(R.string.unggah_kembali), Toast.LENGTH_SHORT, true).show();
                    mProgressBarK2.setVisibility(View.INVISIBLE);
                    err.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBtnSimpan.setText("UNGGAH");
                Toasty.error(K2Selesai.this, getString(R.string.unggah_kembali), Toast.LENGTH_SHORT, true).show();
                error.printStackTrace();
                mProgressBarK2.setVisibility(View.INVISIBLE);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> str_map = new HashMap<>();
                // The record id serves as both the file name and the record link; the module name
                // is fixed to "k2", so the server can tell these photos from other modules.
                str_map.put("image", StrImgBase64);
                str_map.put("namafilephoto", intIDCatatan);
                str_map.put("id_catatan", intIDCatatan);
                str_map.put("nama_modul","k2");
                return str_map;
            }
        };
        // The request goes onto the shared queue and runs asynchronously; the listeners above
        // handle the reply later.
        MySingleton.getInstance(K2Selesai.this).addToRequestque(stringRequest);

    }

    /**
     * The permission prompt is asynchronous. When permission is missing this returns false at
     * once, and the photo is not taken on this tap. Request code 1 is not the camera request code;
     * its answer reaches onRequestPermissionsResult, which opens the camera once access is granted.
     */
    public boolean cekBolehKamera() {
        if (ContextCompat.checkSelfPermission(K2Selesai.this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED ) {
            return true;
        } else {

            // Request code 1 ties the answer to case 1 in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(K2Selesai.this,new String[]{Manifest.permission.CAMERA},1);
            return false;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Camera access asked by cekBolehKamera: once granted, the camera opens for the proof
            // photo of the record already saved. A refusal leaves the record without a photo.
            case 1:
                // A dismissed permission dialog can deliver an empty grantResults array. The
                // length check then skips the camera instead of reading index 0.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }
                break;
        }
    }

    /**
     * Posts the title and detail of the completion for the finding IDTEMUAN. A reply with status 1
     * stores the returned id in intIDCatatan and offers to take the proof photo, which uploadImage
     * needs.
     */
    private void CatatPenyelesaianTemuan(final String JUDULPENYELESAIAN, final String DETAILPENYELESAIAN, final String IDTEMUAN) {
        mProgressBarK2.setVisibility(View.VISIBLE);
        mProgressBarK2.bringToFront();
        try {
            // Sets the process-wide default socket factory for HttpsURLConnection, so that
            // connections opened after this trust the bundled certificate. Any failure is only
            // printed, and the request still goes out with the factory that was in place before.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(this.getApplicationContext()));
        } catch (CertificateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyManagementException ex) {
            ex.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrK2SimpanPenyelesaian, new Response.Listener<String>() {
            @Override
            public void onResponse(String JSONresponse) {
                try {
                    JSONObject jsonObject = new JSONObject(JSONresponse);
                    int PesanNya        = jsonObject.getInt("status");
                    String PesanHasil   = jsonObject.getString("pesan");
                    // Status 0 shows the server's message and keeps the form filled for another
                    // try. A status other than 0 or 1 shows nothing, and only the progress bar is
                    // hidden.
                    if (PesanNya == 0) {
                        new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                                .setTitle("MOHON MAAF")
                                .setMessage(PesanHasil)
                                .setPositiveButton("OK", null)
                                .show();
                    } else if (PesanNya == 1) {
                        // A reply with status 1 but no idcatatan throws here and ends in the JSON
                        // error toast, even though the record may already be stored on the server.
                        int valID_CATATAN=jsonObject.getInt("idcatatan");
                        intIDCatatan = String.valueOf(valID_CATATAN);
                        new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                                .setTitle("SUKSES")
                                .setMessage("Catatan penyelesaian temuan sudah disimpan, Apakah anda ingin mengambil foto dari hasil kegiatan pekerjaan anda?.")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Skipping the photo returns to the finding list with the
                                        // same user and location extras this screen received.
                                        Intent resultIntent = new Intent(K2Selesai.this, K2ListTemuan.class);
                                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        resultIntent.putExtra("NIP", mNIP);
                                        resultIntent.putExtra("NAMA", mNAMA);
                                        resultIntent.putExtra("IDLOKASI_K2",mIDLOKASI_K2);
                                        resultIntent.putExtra("ID_TEMPAT",mID_TEMPAT);
                                        resultIntent.putExtra("NAMA_K2",mNAMA_K2);
                                        resultIntent.putExtra("NAMAKATEGORI",mNAMAKATEGORI);
                                        resultIntent.putExtra("KETERANGAN",mKETERANGAN);
                                        resultIntent.putExtra("ID_TEMPAT",mID_TEMPAT);
                                        resultIntent.putExtra("KETERANGAN",mKETERANGAN);
                                        startActivity(resultIntent);
                                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                    }
                                })
                                .setPositiveButton("AMBIL BUKTI PHOTO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The preview area is made visible before the camera
                                        // opens, so the photo shows as soon as AmbilPhoto sets it.
                                        mImgPhoto.setVisibility(View.VISIBLE);
                                        if(cekBolehKamera())
                                        {
                                            Intent takePictureIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            startActivityForResult(takePictureIntent,REQUEST_CAMERA);
                                        }else {
                                            // This dialog opens alongside the system permission
                                            // prompt that cekBolehKamera has just started. Once
                                            // access is granted, onRequestPermissionsResult opens
                                            // the camera.
                                            new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                                                    .setTitle("Permission Kamera")
                                                    .setMessage("Mohon berikan permission untuk menggunakan kamera")
                                                    .setPositiveButton("OK",null)
                                                    .show();
                                        }
                                    }
                                })
                                .show();

                    }
                    // GONE also takes the bar out of the layout. Later calls set it VISIBLE again,
                    // so this does not stop it from showing on the next request.
                    mProgressBarK2.setVisibility(View.GONE);
                } catch (JSONException e) {
                     Toasty.error(K2Selesai.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    mProgressBarK2.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(K2Selesai.this, "Server Pusat tidak bisa diraih, Cek Koneksi Internet Anda!", Toast.LENGTH_SHORT, true).show();
                mProgressBarK2.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> str_map = new HashMap<>();
                // User and location come from the intent extras, and the finding id comes from the
                // argument, which onCreate passes as mIDTEMUAN.
                str_map.put("nip", mNIP);
                str_map.put("idlokasi_k2", mIDLOKASI_K2);
                str_map.put("idtemuan", IDTEMUAN);
                str_map.put("judulkegiatan", JUDULPENYELESAIAN);
                str_map.put("kegiatan", DETAILPENYELESAIAN);
                return str_map;
            }
        };
        MySingleton.getInstance(K2Selesai.this).addToRequestque(stringRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String getModel = Build.MODEL;
        // The scanner helper's return value is discarded; the camera result is handled by the
        // switch below.
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CAMERA:
                if(resultCode==RESULT_OK) {
                    // Without EXTRA_OUTPUT on the capture intent, the camera app returns only a
                    // small thumbnail bitmap in the "data" extra, so that thumbnail is what gets
                    // encoded and uploaded.
                    Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
                    AmbilPhoto(mBitmap);
                }else {
                    // A cancelled or failed capture does not undo the saved text record. The user
                    // is told the record is complete and may start another entry or return to the
                    // list.
                    new androidx.appcompat.app.AlertDialog.Builder(K2Selesai.this)
                            .setTitle("Catatan Kegiatan Lengkap")
                            .setMessage("Terima Kasih, catatan anda sudah disimpan dan lengkap, Apakah anda mau Input Penyelesaian lagi?.")
                            .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent resultIntent = new Intent(K2Selesai.this, K2ListTemuan.class);
                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    resultIntent.putExtra("NIP", mNIP);
                                    resultIntent.putExtra("NAMA", mNAMA);
                                    resultIntent.putExtra("IDLOKASI_K2",mIDLOKASI_K2);
                                    resultIntent.putExtra("ID_TEMPAT",mID_TEMPAT);
                                    resultIntent.putExtra("NAMA_K2",mNAMA_K2);
                                    resultIntent.putExtra("NAMAKATEGORI",mNAMAKATEGORI);
                                    resultIntent.putExtra("KETERANGAN",mKETERANGAN);
                                    resultIntent.putExtra("ID_TEMPAT",mID_TEMPAT);
                                    resultIntent.putExtra("KETERANGAN",mKETERANGAN);
                                    startActivity(resultIntent);
                                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                }
                            })
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resetting the label to SIMPAN makes the next press save a
                                    // new record instead of uploading a photo.
                                    mBtnSimpan.setText("SIMPAN");
                                    mJudulKegiatan.setText("");
                                    mPenjelasan.setText("");
                                    mJudulKegiatan.requestFocus();
                                    mImgPhoto.setVisibility(View.INVISIBLE);
                                }
                            })
                            .show();
                }
                break;
            default:break;

        }
    }

    /*
        Keterangan CRT code Penambahan SSL
     */
    public SSLSocketFactory getSocketFactory (Context mContext) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Builds a TLS socket factory whose trust store holds just the certificate read from the
        // asset load-der.crt, so servers are checked against that certificate alone and not
        // against the system CAs.
        CertificateFactory cf                   = CertificateFactory.getInstance("X.509");
        InputStream caInput                     = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream even when certificate parsing throws, and
            // the exception still reaches the caller.
            caInput.close();
        }
        String keyStoreType                     = KeyStore.getDefaultType();
        KeyStore keyStore                       = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream and null password creates an empty key store, into which the
        // single certificate is placed under the alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm                     = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf                 = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        SSLContext context                      = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its default source.
        context.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory sslSocketFactory       = context.getSocketFactory();
        return sslSocketFactory;
    }
}
