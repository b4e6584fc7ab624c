/*
 * Shows the main menu of the "CUCI KERETA" module as a BoomMenuButton. On creation it reads the
 * logged-in worker's NIP, name, module and level from SharedPrefManager, or sends the user to the
 * Masuk screen when no login is stored. It then adds one HamButton per piece the layout declares.
 * Four buttons open CKR_ListWorkOrderActivity with the same identity extras but a different
 * STATUS/PROSES pair, one opens Juknis, and one asks to confirm, clears the stored session and
 * kills the process. getSocketFactory builds a TLS socket factory whose trust store holds just the
 * certificate bundled as an asset.
 */
package id.gallarix.reskacleancrewapp.CUKER;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;

import id.gallarix.reskacleancrewapp.Juknis;
import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;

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

public class MenuCukerActivity extends AppCompatActivity
{
    BoomMenuButton BmbCuker;
    HamButton.Builder builder;
    TextView mSloganCUKER;
    ProgressBar mProgressBar;
    /**
     * Session values copied from SharedPrefManager in onCreate; they stay null when no login is
     * stored.
     */
    String mNIP, mTingkat, mMODUL, mNAMA, mKET, mNAMA_K2,
            mNAMAKATEGORI, mIDKATEGORI, ID_Tempat, mNAMAMODUL;
    String urlWebservice;

    SharedPrefManager SPM;

    final Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_cuker);

        // Must be created before the login check below and before KeluarApp, which both read or
        // write through it.
        SPM = new SharedPrefManager(this);

        urlWebservice   = getString(R.string.urlwebservice);
        // The module's name, as the main menu's CUCI KERETA button gives it.
        mNAMAMODUL      = "CUCI KERETA";

        Typeface Font    = Typeface.createFromAsset(getAssets(), "fonts/Acme-Regular.ttf");

        mSloganCUKER    = findViewById(R.id.txtSLOGANCUKER);
        mSloganCUKER.setTypeface(Font);

        mProgressBar    = findViewById(R.id.ProgressBarMenuCuker);
        // The progress bar starts hidden; nothing else in this activity changes its visibility.
        mProgressBar.setVisibility(View.INVISIBLE);

        // A stored login flag decides whether the session fields are filled or the user is sent to
        // the login screen.
        if (SPM.getSPSudahLogin() == true)
        {
            mNIP     = SPM.getSPNip();
            mNAMA    = SPM.getSPNama();
            mMODUL   = SPM.getSPModul();
            mTingkat = SPM.getSpTingkat();
        }
        else
        {
            Intent goMasuk = new Intent(MenuCukerActivity.this, Masuk.class);
            goMasuk.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMasuk);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // finish() does not return from onCreate, so the menu below is still built, with mNIP,
            // mNAMA and mMODUL left null.
            finish();
        }

        BmbCuker = (BoomMenuButton) findViewById(R.id.xml_bmb_cuker);

        // The number of buttons comes from the piece-place setting of the layout's BoomMenuButton.
        // The switch handles indices 0 to 5 and has no default, so for a larger count builder
        // keeps the last one built and that builder is added again.
        for (int i = 0; i < BmbCuker.getPiecePlaceEnum().pieceNumber(); i++)
        {
            switch ( i )
            {
                case 0:

                    // The first button sends STATUS "1" with PROSES "TERIMA". It is the only entry
                    // that uses status 1.
                    builder = new HamButton.Builder().normalImageRes(R.drawable.ic_listing).normalText("DAFTAR WORKORDER").normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b")).listener(new OnBMClickListener()
                    {
                        @Override
                        public void onBoomButtonClick(int index)
                        {
                            Intent goView = new Intent(MenuCukerActivity.this, CKR_ListWorkOrderActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the current task before
                            // the list opens, so this menu is not left on the back stack.
                            goView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            goView.putExtra("NIP",         mNIP);
                            goView.putExtra("NAMA",        mNAMA);
                            goView.putExtra("STATUS",      "1");
                            goView.putExtra("PROSES",      "TERIMA");
                            goView.putExtra("NAMAMODUL",   mNAMAMODUL);
                            startActivity(goView);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });

                    break;

                case 1:

                    // Cases 1 to 3 all send STATUS "2". Only PROSES ("BEFORE", "AFTER", "CLOSING")
                    // tells them apart in the launched list screen.
                    builder = new HamButton.Builder().normalImageRes(R.drawable.ic_photo).normalText("DOKUMENTASI BEFORE").normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b")).listener(new OnBMClickListener()
                    {
                        @Override
                        public void onBoomButtonClick(int index)
                        {
                            Intent goView = new Intent(MenuCukerActivity.this, CKR_ListWorkOrderActivity.class);
                            goView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            goView.putExtra("NIP",         mNIP);
                            goView.putExtra("NAMA",        mNAMA);
                            goView.putExtra("STATUS",      "2");
                            goView.putExtra("PROSES",      "BEFORE");
                            goView.putExtra("NAMAMODUL",   mNAMAMODUL);
                            startActivity(goView);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });

                    break;

                case 2:

                    builder = new HamButton.Builder().normalImageRes(R.drawable.ic_photo).normalText("DOKUMENTASI AFTER").normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b")).listener(new OnBMClickListener()
                    {
                        @Override
                        public void onBoomButtonClick(int index)
                        {
                            Intent goView = new Intent(MenuCukerActivity.this, CKR_ListWorkOrderActivity.class);
                            goView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            goView.putExtra("NIP",         mNIP);
                            goView.putExtra("NAMA",        mNAMA);
                            goView.putExtra("STATUS",      "2");
                            goView.putExtra("PROSES",      "AFTER");
                            goView.putExtra("NAMAMODUL",   mNAMAMODUL);
                            startActivity(goView);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });

                    break;

                case 3:

                    builder = new HamButton.Builder().normalImageRes(R.drawable.ic_laporkendala).normalText("CLOSING WORKORDER").normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b")).listener(new OnBMClickListener()
                    {
                        @Override
                        public void onBoomButtonClick(int index)
                        {
                            // Same extras as the documentation buttons, but with PROSES "CLOSING".
                            Intent goClosing = new Intent(MenuCukerActivity.this, CKR_ListWorkOrderActivity.class);
                            goClosing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            goClosing.putExtra("NIP",         mNIP);
                            goClosing.putExtra("NAMA",        mNAMA);
                            goClosing.putExtra("STATUS",      "2");
                            goClosing.putExtra("PROSES",      "CLOSING");
                            goClosing.putExtra("NAMAMODUL",   mNAMAMODUL);
                            startActivity(goClosing);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });

                    break;

                case 4:

                    // The Juknis button is the one coloured green. It passes MODUL from the stored
                    // session instead of the fixed NAMAMODUL string.
                    builder = new HamButton.Builder().normalImageRes(R.drawable.ic_infojuknis).normalText("JUKNIS").normalTextColor(Color.BLACK)
                            .normalColor(Color.GREEN).listener(new OnBMClickListener()
                    {
                        @Override
                        public void onBoomButtonClick(int index)
                        {
                            Intent goJuknis = new Intent(MenuCukerActivity.this, Juknis.class);
                            goJuknis.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            goJuknis.putExtra("NIP", mNIP);
                            goJuknis.putExtra("NAMA",   mNAMA);
                            goJuknis.putExtra("MODUL",  mMODUL);
                            startActivity(goJuknis);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        }
                    });

                    break;

                case 5:

                    builder = new HamButton.Builder().normalImageRes(R.drawable.ic_keluar).normalText("KELUAR").normalTextColor(Color.BLACK)
                            .normalColor(Color.parseColor("#bdb76b")).listener(new OnBMClickListener()
                    {
                        @Override
                        public void onBoomButtonClick(int index)
                        {
                            // Exiting goes through a confirmation dialog rather than ending the
                            // activity directly.
                            KeluarApp();
                        }
                    });

                    break;
            }

            // Builders are appended in loop order, so the button at position i is the one built
            // for case i.
            BmbCuker.addBuilder(builder);
        }

        // The crash handler is registered only after the menu is built.
        CrashHandler.getInstance().init(MenuCukerActivity.this);
    }

    /**
     * Asks for confirmation before exiting. "Tidak" has a null listener, so that button only
     * dismisses the dialog and changes nothing.
     */
    private void KeluarApp()
    {
        new AlertDialog.Builder(MenuCukerActivity.this)
                .setTitle("CLOSE APLIKASI?")
                .setMessage(getString(R.string.tanya_anda_mau_keluar))
                .setNegativeButton("Tidak", null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // Overwrites the stored NIP, name, module and spJENPEG values with empty
                        // strings and sets the login flag false. These writes happen before the
                        // process is killed.
                        SPM.saveSPString("spNip", "");
                        SPM.saveSPString("spNama", "");
                        SPM.saveSPString("spModul", "");
                        SPM.saveSPString("spJENPEG", "");
                        SPM.saveSPBoolean("spSudahLogin", false);

                        // Sends SIGKILL to the app's own pid. System.exit(1) follows as a second
                        // way of ending the process.
                        int pid = android.os.Process.myPid();
                        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
                        System.exit(1);
                    }
                }).show();
    }

    /**
     * Builds a TLS SSLSocketFactory whose trust managers are initialised from a key store holding
     * the single certificate in the asset "load-der.crt". Failures while reading the asset,
     * parsing the certificate or setting up the key store or TLS context are not caught here; they
     * propagate to the caller as the declared exceptions.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // getAssets().open throws IOException if the asset is absent, before any certificate work
        // starts.
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca;
        try
        {
            ca = cf.generateCertificate(caInput);
            // The cast to X509Certificate holds because the factory was requested for the "X.509"
            // type. The subject name is only printed to standard output.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        }
        finally
        {
            // Closing in finally releases the asset stream even when generateCertificate throws.
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream initialises an empty key store. A KeyStore must be loaded
        // before setCertificateEntry, otherwise that call throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust managers are derived from this key store alone, so the single "ca" entry is
        // the only trust anchor they are given.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context2 = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered. The null random source
        // leaves the choice of SecureRandom to the default implementation.
        context2.init(null, tmf.getTrustManagers(), null);

        return context2.getSocketFactory();
    }
}
