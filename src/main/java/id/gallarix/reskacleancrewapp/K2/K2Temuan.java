/*
 * Records a K2 finding and sends it to a web service: a camera photo is compressed to JPEG and
 * Base64-encoded, a scanned QR code is looked up on the server, and a title and explanation are
 * typed in. State is shared across callbacks in fields: statusPhoto and StrImgBase64 come from the
 * camera, kode_qrcode from the scanner, and the two location labels from the lookup response.
 * Saving is allowed only after a photo, a confirmed scan and a title exist. Both network calls
 * first install a default HTTPS socket factory built from a bundled certificate, then queue a
 * Volley POST through MySingleton.
 */
package id.gallarix.reskacleancrewapp.K2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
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
import com.google.zxing.integration.android.IntentResult;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.CaptureActivityPortrait;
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
 * Screen state lives in fields because the camera, scanner, dialog and Volley callbacks each fill
 * in or read part of the form asynchronously.
 */
public class K2Temuan extends AppCompatActivity {
    private static final String TAG = "K2Temuan";

    TextView mTitle;
    String mNIP, mNAMA;
    String mIDLOKASI_K2, mNAMA_K2, mID_TEMPAT, mIDQRCODE, mIDKATEGORI, mNAMAKATEGORI, mMODUL, mKEGIATAN, mJUDUL, mKETERANGAN;
    /**
     * Kept as the strings "true" and "false" and compared with equals in the save handler. It
     * becomes "true" only after a successful JPEG compression in AmbilPhoto. It goes back to
     * "false" on a cancelled capture, a processing error, or a "ISI TEMUAN LAGI" reset.
     */
    String statusPhoto = "false";

    TextView mTxtWilayah, mTxtTempatK2;
    ProgressBar mProgressBarK2;
    EditText mJudulTemuan, mPenjelasanTemuan;
    ImageView mImgPhoto;
    Bitmap imgDefault;

    Button mBtnSimpan, mBtnBack;
    Button btnKembali, btnSimpan;
    /**
     * Request code for the camera intent; onActivityResult compares requestCode against it to tell
     * a photo result apart from a scan result.
     */
    public final int REQUEST_CAMERA = 0;
    /**
     * Base64 text of the compressed JPEG, posted as the "image" parameter. It keeps the last
     * successful photo until a new one replaces it.
     */
    String StrImgBase64;
    /**
     * Bitmap decoded back from the JPEG bytes, so the preview shows the photo at the quality that
     * is actually sent.
     */
    Bitmap decoded;
    /**
     * JPEG quality (0 to 100) passed to Bitmap.compress, so a photo is encoded at quality 70.
     */
    int bitmap_size = 70;


    /**
     * Handed to IntentIntegrator so the scan result comes back to this activity's
     * onActivityResult.
     */
    final Activity activity = this;
    /**
     * Raw content of the most recent scan, posted with the finding; it stays null until the first
     * scan returns content.
     */
    String kode_qrcode;
    /**
     * Placeholder text for the location labels. The save handler compares the upper-cased label
     * against it to tell whether a lookup succeeded.
     */
    final String isiDefault = "Klik disini utk scan qrcode";
    String urlWebservice;
    String vStrK2SimpanTemuan;
    String vStrK2UploadBase64;
    String vUrlBacaQRCODE;

    String intIDCatatan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a VM policy built with no detections enabled, which replaces any VM policy that
        // was set before this screen opened.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_temuan);

        // Both fonts are read from the app's assets on every onCreate; the first styles the title
        // and the second the two buttons.
        Typeface typePENNA = Typeface.createFromAsset(getAssets(),"fonts/penna.otf");
        Typeface typeACME = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");

        mTitle = (TextView) findViewById(R.id.txtTitle);
        mTitle.setTypeface(typePENNA);
        mTxtWilayah = (TextView) findViewById(R.id.txtWilayahK2);
        mTxtTempatK2 = (TextView) findViewById(R.id.txtTempatK2);
        mTxtWilayah.setClickable(true);
        mTxtTempatK2.setClickable(true);

        mJudulTemuan = (EditText) findViewById(R.id.edJudulTemuan);
        mPenjelasanTemuan = (EditText) findViewById(R.id.edPenjelasanTemuan);
        mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        mBtnSimpan = (Button) findViewById(R.id.btnLaporkan);
        mBtnSimpan.setTypeface(typeACME);
        mBtnBack = (Button) findViewById(R.id.btnKembaliKeMenuCuker);
        mBtnBack.setTypeface(typeACME);
        mProgressBarK2 = (ProgressBar) findViewById(R.id.ProgressBar_k2kegiatan);
        // Raised above the other views so it stays visible over the form while a request runs; it
        // is hidden until a request starts.
        mProgressBarK2.bringToFront();
        mProgressBarK2.setVisibility(View.INVISIBLE);

        //aset foto yang default
        imgDefault = BitmapFactory.decodeResource(getResources(), R.drawable.kamera);
        // imgDefault is kept so the preview can be restored after a cancelled capture or a form
        // reset.
        mImgPhoto.setVisibility(View.VISIBLE);
        mImgPhoto.setClickable(true);

        //ambil url webservice
        urlWebservice = getString(R.string.urlwebservice);
        // Endpoints are chosen by a query parameter on one base URL, e.g. base "X" gives
        // "X?q=simpan_temuank2" for saving and "X?q=bacalokasi_qrcodek2" for the QR lookup.
        vStrK2SimpanTemuan = urlWebservice + "?q=simpan_temuank2";
        vUrlBacaQRCODE = urlWebservice + "?q=bacalokasi_qrcodek2";

        //ambil parameter NIP dan Nama
        Bundle extras = getIntent().getExtras();
        // Both missing extras and a missing NIP lead to the dialog below; NAMA is not checked and
        // may be null.
        if(extras != null && extras.getString("NIP") != null) {
            //data valid
            //ambil contentnya
            mNIP = extras.getString("NIP");
            mNAMA = extras.getString("NAMA");

            // Setting the placeholder here means the save check fails until a scan has been
            // confirmed by the server.
            mTxtWilayah.setText("Klik disini utk scan qrcode");
            mTxtTempatK2.setText("Klik disini utk scan qrcode");
        }
        else
        {
            //NIP tidak ditemukan
            new AlertDialog.Builder(this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With no NIP there is nothing to pass back, so the menu is opened
                            // without extras and this screen finishes.
                            Intent activityChangeIntent = new Intent(K2Temuan.this, MenuK2Activity.class);
                            activityChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            K2Temuan.this.startActivity(activityChangeIntent);
                            K2Temuan.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            K2Temuan.this.finish();
                        }
                    }).show();
        }

        //Tombol Kembali
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu receives NIP and NAMA again. NEW_TASK together with CLEAR_TASK clears
                // the existing task, so this screen is removed without calling finish().
                Intent activityChangeIntent = new Intent(K2Temuan.this, MenuK2Activity.class);
                activityChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityChangeIntent.putExtra("NIP", mNIP);
                activityChangeIntent.putExtra("NAMA", mNAMA);
                startActivity(activityChangeIntent);
                K2Temuan.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //tombol simpan
        mBtnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //pastikan sudah mengisi semua
                if(statusPhoto.equals("false") || mTxtWilayah.getText().toString().toUpperCase().equals(isiDefault.toUpperCase()) || mJudulTemuan.getText().toString().trim().equals("")) {
                    // Three conditions block saving: no photo flag, a location label still showing
                    // the placeholder, or a title that is empty after trimming (e.g. "   "). The
                    // explanation is optional, and only the region label is checked because both
                    // labels are always set together.
                    new AlertDialog.Builder(K2Temuan.this)
                            .setTitle("Mohon Lengkapi")
                            .setMessage("Mohon lengkapi pengisian data, harus ada foto, scan qrcode, dan isikan judul temuan anda.")
                            .setPositiveButton("OK", null)
                            .show();
                }
                else
                {
                    // The caption is upper-cased before the switch, so "Catat Temuan" also
                    // matches.
                    String caption = mBtnSimpan.getText().toString().toUpperCase();
                    // Only "CATAT TEMUAN" is handled. Any other button text does nothing.
                    switch (caption)
                    {
                        // Sends the current field values. The explanation may be an empty string,
                        // and the image and code are whatever the last photo and scan stored.
                        case "CATAT TEMUAN":
                            //Panggil webservice kirim foto K2 Catatan
                            KirimTemuan(StrImgBase64, kode_qrcode, mJudulTemuan.getText().toString(), mPenjelasanTemuan.getText().toString());
                            break;
                    }
                }
            }
        });

        //Proses mengambil Gambar menggunakan kamera Handphone
        mImgPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // When permission is missing, cekBolehKamera starts the system request and returns
                // false, so the camera does not open on this tap and the user taps again after
                // granting.
                if(cekBolehKamera())
                {
                    Toasty.info(K2Temuan.this, "Menyalakan kamera", Toast.LENGTH_SHORT, true).show();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap
                    // in the "data" extra, and that thumbnail is what gets compressed and sent.
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                }
                else
                {
                    new androidx.appcompat.app.AlertDialog.Builder(K2Temuan.this)
                            .setTitle("Permission Kamera")
                            .setMessage("Mohon berikan permission untuk menggunakan kamera")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
        //klik wilayah
        mTxtWilayah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both labels start the same scan, so tapping either one refreshes both.
                PersiapanQRCODE();
            }
        });
        //klik note tempatk2
        mTxtTempatK2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersiapanQRCODE();
            }
        });

        CrashHandler.getInstance().init(this);

    }

    /**
     * Handles both the camera result and the QR scanner result, telling them apart by request code
     * and by the parsed scan result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String model = Build.MODEL;

        // Parsed for every result; a non-null value means the result came from the scanner.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled capture resets the preview and marks the photo as missing.
            if (resultCode == RESULT_OK) {
                Bitmap photo = null;
                // Reads the thumbnail bitmap the camera app placed in the "data" extra.
                photo = (Bitmap) data.getExtras().get("data");
                AmbilPhoto(photo);
            } else {
                mImgPhoto.setImageBitmap(imgDefault);
                statusPhoto = "false";
            }
        }

        if (scanResult != null) {
            // Null contents means the user backed out of the scanner, so kode_qrcode and the
            // labels keep their previous values.
            if (scanResult.getContents() == null) {
                Toasty.error(K2Temuan.this, "Scanning dicancel.", Toast.LENGTH_SHORT, true).show();
            } else {
                // The raw scanned content is kept for the send request before the server has
                // confirmed it. The labels go back to the placeholder until the lookup confirms
                // it, so the label check in the save handler blocks an unconfirmed code.
                kode_qrcode = scanResult.getContents();
                mTxtWilayah.setText("Klik disini utk scan qrcode");
                mTxtTempatK2.setText("Klik disini utk scan qrcode");
                CekQRCodeHasilScan(kode_qrcode);
            }
        } else {
            // Results that are not scans, including camera results, are also passed to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //persiapan scan qrcode
    private void PersiapanQRCODE() {
        Toasty.info(K2Temuan.this, "Persiapan Scan QRCode", Toast.LENGTH_SHORT, true).show();
        // Sets the scanner to read only QR codes with the back camera, in a locked portrait
        // capture activity, with no beep and no saved barcode image. The result arrives in
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(activity);

        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        integrator.setPrompt("Scan QRCode...");
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.initiateScan();
    }

    //proses Ambil photo menggunakan camera
    private void AmbilPhoto(Bitmap photo) {
        // Shows the raw photo first, then compresses it and replaces the preview with the decoded
        // JPEG. If compress returns false, nothing else changes, so the flag and the Base64 text
        // keep their earlier values.
        try {
            //kompres foto ke JPEG lalu ubah ke base64
            mImgPhoto.setImageBitmap(photo);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                if (photo.compress(Bitmap.CompressFormat.JPEG, bitmap_size, bos)) {
                    decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()));
                    // Base64.DEFAULT inserts line breaks into the output; the server receives the
                    // text exactly as encoded here.
                    StrImgBase64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                    mImgPhoto.setImageBitmap(decoded);

                    statusPhoto = "true";
                }
            }
            catch (Exception e)
            {
                statusPhoto = "false";
                // The OK listener is empty, so pressing it only dismisses the dialog and the
                // screen stays open with the photo flag cleared.
                new androidx.appcompat.app.AlertDialog.Builder(K2Temuan.this)
                        .setTitle("ERROR Photo")
                        .setMessage("Maaf, Error prosesing foto, Error: "+e.getMessage() + ", Aplikasi akan ditutup.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }

        }catch( Exception e ) {
            // Anything thrown outside the inner block, including while the error dialog is built,
            // ends here and is shown as a short toast.
            e.printStackTrace();
            Toasty.error(K2Temuan.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
        }

    }
    //membaca QRCODE dari hasil scan
    private void CekQRCodeHasilScan(final String vKodeQRCODE)
    {
        // Shows the progress bar, posts the scanned code as "idqrcode", and fills both labels from
        // the reply. The reply must be JSON with "status" and "hasil"; when "hasil" is "ada", it
        // must also carry "nama_kategori" and "nama_k2".
        Toasty.info(K2Temuan.this, "Mohon tunggu, sedang kontak RIMS...", Toast.LENGTH_SHORT, true).show();
        mProgressBarK2.setVisibility(View.VISIBLE);

        try {
            // Replaces the process-wide default socket factory for HttpsURLConnection, rebuilding
            // it from the asset on every lookup. Each failure is only printed, and the request is
            // still queued.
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

        StringRequest mRequest = new StringRequest(Request.Method.POST, vUrlBacaQRCODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRootObj = new JSONObject(response);
                    // "status" is read only to require the key: a reply without it throws and
                    // lands in the catch, even though the branch is chosen by "hasil".
                    int intHasil = jsonRootObj.getInt("status");
                    String strHasil = jsonRootObj.getString("hasil");
                    switch (strHasil)
                    {
                        // The match is exact and case-sensitive. Any other value, e.g. "tidak",
                        // goes to default and asks for a new scan.
                        case "ada":
                            //ambil value nama, lokasi, dll
                            mNAMA_K2 = jsonRootObj.getString("nama_k2");
                            mNAMAKATEGORI = jsonRootObj.getString("nama_kategori");

                            mTxtWilayah.setText(mNAMAKATEGORI);
                            mTxtTempatK2.setText(mNAMA_K2);

                            mProgressBarK2.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            // Restoring the placeholder keeps saving blocked. kode_qrcode still
                            // holds the rejected code until the next scan overwrites it.
                            mTxtWilayah.setText("Klik disini utk scan qrcode");
                            mTxtTempatK2.setText("Klik disini utk scan qrcode");
                            new AlertDialog.Builder(K2Temuan.this)
                                    .setTitle("ERROR QRCODE")
                                    .setMessage("Maaf, QRCode yang anda scan tidak dikenal!, Mohon Scan Kembali")
                                    .setPositiveButton("OK", null)
                                    .show();
                            mProgressBarK2.setVisibility(View.INVISIBLE);
                            break;
                    }
                } catch (JSONException e) {
                    // On a malformed reply, the labels keep the placeholder set before the lookup,
                    // so saving stays blocked.
                    mProgressBarK2.setVisibility(View.INVISIBLE);
                    Toasty.error(K2Temuan.this, "Error koneksi dengan Server RIMS", Toast.LENGTH_SHORT, true).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error (timeout, no connection, server error) hides the progress bar.
                mProgressBarK2.setVisibility(View.INVISIBLE);
                Toasty.error(K2Temuan.this, "Error koneksi dengan Server RIMS", Toast.LENGTH_SHORT, true).show();
                error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The request body carries only the scanned code; the employee number is not sent
                // on lookup.
                params.put("idqrcode", vKodeQRCODE);
                return params;
            }
        };

        // Volley delivers the listener callbacks on the main thread, which is why they can update
        // views directly.
        MySingleton.getInstance(K2Temuan.this).addToRequestque(mRequest);

    }
    //===================================== cek Permission Camera =====================//
    public boolean cekBolehKamera()
    {
        // Returns true only when CAMERA is already granted. Otherwise it starts the asynchronous
        // request with request code 1 and returns false right away, without waiting for the user's
        // answer.
        int camerapermissionCheck = ContextCompat.checkSelfPermission(K2Temuan.this, Manifest.permission.CAMERA);
        if(camerapermissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            Log.v(TAG,"Permission kamera diberikan");
            return true;
        }
        else
        {
            Log.v(TAG,"Permission kamera ditolak");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
    }

    //Proses kirim temuan K2
    private void KirimTemuan(final String strImgBase64, final String kode_qrcode, final String judultemuan, final String penjelasan)
    {

        //siap-siap proses kirim temuan, tampilkan progressbar dan bring front progressbar
        mProgressBarK2.setVisibility(View.VISIBLE);
        mProgressBarK2.bringToFront();

        // Uses the same trust setup as the QR lookup, with failures likewise only printed before
        // the request is queued.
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

        StringRequest mRequest = new StringRequest(Request.Method.POST, vStrK2SimpanTemuan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //ambil respon json dari server
                    JSONObject jsonRootObj = new JSONObject(response);
                    // "status" selects the dialog: 0 shows the server's error message and 1 shows
                    // the success choices. Any other number shows nothing, but the progress bar is
                    // still hidden. A missing "status" or "pesan" key throws into the catch.
                    int intHasil = jsonRootObj.getInt("status");

                    //ambil yang kedua, json pesan
                    String strPesan = jsonRootObj.getString("pesan");


                    switch (intHasil)
                    {
                        case 0:
                            //error
                            new androidx.appcompat.app.AlertDialog.Builder(K2Temuan.this)
                                    .setTitle("ADA ERROR")
                                    .setMessage(strPesan)
                                    .setPositiveButton("OK", null)
                                    .show();
                            break;
                        case 1:
                            //sukses, tampilkan dialog
                            new androidx.appcompat.app.AlertDialog.Builder(K2Temuan.this)
                                    .setTitle("SUKSES")
                                    .setMessage(strPesan)
                                    .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // "TIDAK" returns to the menu with NIP and NAMA, and
                                            // the task is cleared so the form is not kept behind
                                            // it.
                                            Intent activityChangeIntent = new Intent(K2Temuan.this, MenuK2Activity.class);
                                            activityChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activityChangeIntent.putExtra("NIP", mNIP);
                                            activityChangeIntent.putExtra("NAMA", mNAMA);
                                            startActivity(activityChangeIntent);
                                            K2Temuan.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    })
                                    .setPositiveButton("ISI TEMUAN LAGI", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Resets the form for another entry. StrImgBase64 and
                                            // kode_qrcode keep their old values, but the
                                            // placeholder labels and the "false" flag block a
                                            // resend until a new photo and scan are made.
                                            mTxtWilayah.setText("Klik disini utk scan qrcode");
                                            mTxtTempatK2.setText("Klik disini utk scan qrcode");
                                            mImgPhoto.setImageBitmap(imgDefault);
                                            statusPhoto = "false";
                                            mJudulTemuan.setText("");
                                            mPenjelasanTemuan.setText("");
                                        }
                                    })
                                    .show();
                            break;
                    }
                    //setProgress off
                    mProgressBarK2.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A reply that is not valid JSON shows the parser's message, and the form is
                    // left as it was so the user can retry.
                    Toasty.error(K2Temuan.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    //close progressbar
                    mProgressBarK2.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure (timeout, no network, HTTP error) gives the same message, and
                // the form is kept for a retry.
                Toasty.error(K2Temuan.this, "Server Pusat tidak bisa diraih, Cek Koneksi Internet Anda!", Toast.LENGTH_SHORT, true).show();
                //close progress bar
                mProgressBarK2.setVisibility(View.GONE);
            }
        })
        {
            //sisipkan data melalui method post
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posted as form fields. "nip" comes from the intent, "image" is the Base64 JPEG,
                // and the last three are the scanned code, the title and the explanation exactly
                // as typed.
                Map<String, String> params = new HashMap<>();
                params.put("nip", mNIP);
                params.put("image", strImgBase64);
                params.put("kode_qrcode", kode_qrcode);
                params.put("judultemuan", judultemuan);
                params.put("penjelasan", penjelasan);

                return params;
            }
        };

        //volley menggunakan singleton pattern dengan class khusus MySingleton
        MySingleton.getInstance(K2Temuan.this).addToRequestque(mRequest);

    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the certificate in the asset
     * "load-der.crt". It parses the certificate as X.509, stores it in a new empty key store,
     * builds trust managers from that store, and initialises a TLS context with them, so servers
     * must chain to that certificate. Every failure is thrown to the caller.
     */
    public SSLSocketFactory getSocketFactory(Context c) throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException{

        CertificateFactory mCF = CertificateFactory.getInstance("X.509");
        InputStream mIS = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate mCer;

        try {
            mCer = mCF.generateCertificate(mIS);
            // Prints the certificate's subject name to standard output on each call.
            System.out.println("ca=" + ((X509Certificate) mCer).getSubjectDN());
        }finally {
            // Closing in finally releases the asset stream even when parsing the certificate
            // fails.
            mIS.close();
        }

        String keyStoretype = KeyStore.getDefaultType();
        KeyStore nKS = KeyStore.getInstance(keyStoretype);
        // Loading with a null stream creates an empty key store; the store must be loaded before
        // an entry can be added.
        nKS.load(null, null);// you don't need password
        nKS.setCertificateEntry("ca", mCer);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory mTMF = TrustManagerFactory.getInstance(tmfAlgorithm);
        mTMF.init(nKS);

        SSLContext mSSLCon = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered, and null randomness
        // selects the default source.
        mSSLCon.init(null, mTMF.getTrustManagers(), null);

        return mSSLCon.getSocketFactory();

    }

}
