/*
 * Runs the preparation screen of the cuker module: it reads NIP, name and module from the
 * launching intent, styles the slogan, hides the progress bar and lets the back button return to
 * the cuker menu with NIP and name. If the NIP extra is absent, a dialog sends the user back to
 * the menu and closes this screen. getSocketFactory builds a TLS socket factory that trusts only
 * the certificate stored in the app asset load-der.crt.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;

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

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CKR_PersiapanActivity extends AppCompatActivity {

    private RecyclerView mRecylerView;

    String urlWebservice;
    TextView mSlogan;
    /**
     * Brought to the front and hidden in onCreate.
     */
    ProgressBar mProgressBarCuker;
    Button btnKembali;
    Button btnSimpan;
    String WaktuRIMS = "11:59:59";
    String mNAMAMODUL;
    String mNAMA;
    String mNIP;

    String[] mOSRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a VM policy with no checks enabled, so VM-level StrictMode violations are not
        // detected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckr__persiapan);

        //set font
        Typeface mFontSlogan = Typeface.createFromAsset(getAssets(),"fonts/penna.otf");
        Typeface mFontJudul = Typeface.createFromAsset(getAssets(),"fonts/Acme-Regular.ttf");

        //inisiasi tampilan
        mSlogan = (TextView)findViewById(R.id.txtSLOGAN);
        mSlogan.setTypeface(mFontSlogan);
        mProgressBarCuker = (ProgressBar)findViewById(R.id.ProgressBarPersiapanCuker);
        mProgressBarCuker.bringToFront();
        mProgressBarCuker.setVisibility(View.INVISIBLE);
        btnKembali = (Button)findViewById(R.id.btn_kemenuUtama);

        //ambil nip dari activity pemanggil
        Bundle mdapatkadata = getIntent().getExtras();
        // NIP, NAMA and NAMAMODUL are stored only when the NIP extra exists.
        if (mdapatkadata.getString("NIP")!=null) {
            mNIP = mdapatkadata.getString("NIP");
            mNAMA = mdapatkadata.getString("NAMA");
            mNAMAMODUL = mdapatkadata.getString("NAMAMODUL");
        } else {
            // With no NIP the only action offered is going back; finish removes this screen from
            // the stack.
            new AlertDialog.Builder(CKR_PersiapanActivity.this)
                    .setTitle("TIDAK ADA NIP")
                    .setMessage("NIP tidak ditemukan, data kosong!")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Intent logout = new Intent(CKR_PersiapanActivity.this, MenuCukerActivity.class);
                                    logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(logout);
                                    //menunu utama, animasi
                                    overridePendingTransition(R.anim.slide_in_right,
                                            R.anim.slide_out_left);

                                    finish();
                                }
                            }).show();
        }
        // Read after the NIP check, so it is set in both branches.
        urlWebservice = getString(R.string.urlwebservice);

        //aksi tombol kembali ke menu utama
        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mKembali = new Intent(CKR_PersiapanActivity.this, MenuCukerActivity.class);
                // NEW_TASK with CLEAR_TASK clears the task before starting the menu, so Back
                // cannot return here; NIP and NAMA travel with it.
                mKembali.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mKembali.putExtra("NIP",mNIP);
                mKembali.putExtra("NAMA",mNAMA);
                startActivity(mKembali);
                // Slides in the opposite direction from the post-work screen's return animation.
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        // Registers the crash handler as the last step of onCreate.
        CrashHandler.getInstance().init(this);
    }

    /**
     * Loads the asset certificate as the single trusted entry of a new keystore and wraps the
     * resulting trust managers in a TLS context; any parse or keystore error is thrown to the
     * caller.
     */
    public SSLSocketFactory getSocketFactory(Context mContext) throws CertificateException, IOException, KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;

        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca="+((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream even if certificate parsing throws.
            caInput.close();
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // An empty keystore must be initialised with load(null, null) before setCertificateEntry
        // can be called.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate; null SecureRandom uses the default source.
        context.init(null, tmf.getTrustManagers(), null);
        SSLSocketFactory sf = context.getSocketFactory();

        return sf;
    }

}
