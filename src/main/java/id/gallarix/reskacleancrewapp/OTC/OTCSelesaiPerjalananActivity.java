/*
 * Shows the end-of-trip screen, whose only action is a back button to the OTC menu carrying the
 * NIP and NAMA from the starting intent. onCreate hides the progress bar and builds a webservice
 * URL from the urlwebservice string. When NIP is absent, it shows an error toast and kills the
 * process two seconds later through KeluarApp.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimerTask;

public class OTCSelesaiPerjalananActivity extends AppCompatActivity {

    // KOMPONEN //
    ProgressBar mProgressBar;
    Button btnKembali;
    String[]              mOSRelease;
    String mNIP;
    String mNAMA;
    String urlWebservice;
    String vStrOTCPresensi;
    MyTimerTask myTimerTask;
    /**
     * Base time for MyTimerTask, split on colons into hour, minute and second.
     */
    String WaktuRIMS ="11:59:59";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty builder enables no VM-wide StrictMode detections.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcselesai_perjalanan);

        mProgressBar= (ProgressBar) findViewById(R.id.ProgressBar_otcfinishjourney);
        mProgressBar.bringToFront();
        // Hidden from the start; no step in this screen shows it.
        mProgressBar.setVisibility(View.INVISIBLE);

        btnKembali = (Button) findViewById(R.id.btnKembaliFinish);

        // variabel os array
        mOSRelease = getResources().getStringArray(R.array.OSRelease);

        // -------------------------------------------------- //
        // --------------------SESSION------------------------- //
        // -------------------------------------------------- //
        new SharedPrefManager(this);

        // ---------------------------------------------------- //
        // ------------------- URL WEBSERVICE ------------------ //
        // ---------------------------------------------------- //

        urlWebservice     = getString(R.string.urlwebservice);
        vStrOTCPresensi   = urlWebservice + "?q=apaya";

        Bundle datanya = getIntent().getExtras();
        // The starting intent must carry extras. Without NIP, the process is killed once the toast
        // has been shown (LENGTH_SHORT is 2 seconds).
        if (datanya.getString("NIP") != null) {
            mNIP   = datanya.getString("NIP");
            // NAMA is read without a check and passed on to the menu as it is.
            mNAMA  = datanya.getString("NAMA");

        } else {

            Toasty.error(OTCSelesaiPerjalananActivity.this, "NIP dan Nama Kosong", Toast.LENGTH_SHORT, true).show();

            // Keluar App dari Null Pointer
            btnKembali.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeluarApp();
                }
            }, 2000);

        }
        // // BTNKembali-------------------------------------------------------------------------------
        btnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tombol Kembali //
                Intent intent;
                intent = new Intent(OTCSelesaiPerjalananActivity.this, MenuOTCActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole task with the menu, so back does not
                // return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("NIP", mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }); //AKHIR btnKembali

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

    }// Akhir dari Method OnCreate //

    /**
     * Sends SIGNAL_KILL to its own process, with System.exit(1) after it in case the process is
     * still running.
     */
    private void KeluarApp(){

        // Keluar App
        int pid = android.os.Process.myPid();
        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
        System.exit(1);

    }

    // INISIALISASI CLASS TIMER
    class MyTimerTask extends TimerTask{

        // WAKTU RIMS
        String[] pisah = WaktuRIMS.split(":");
        /**
         * Parsed when a task is created: 11:59:59 yields 11, 59 and 59.
         */
        int oJam = Integer.parseInt(pisah[0]);
        int oMenit = Integer.parseInt(pisah[1]);
        int oDetik = Integer.parseInt(pisah[2]);

        int counterDetik = 0;

        Calendar kalender = Calendar.getInstance();
        SimpleDateFormat tglSimpel = new SimpleDateFormat("hh:mm:ss");

        @Override
        public void run() {

            counterDetik ++ ;

            // Each run resets the time to the base and adds counterDetik seconds: the first run
            // gives 12:00:00, the second 12:00:01.
            kalender.set(kalender.HOUR, oJam);
            kalender.set(kalender.MINUTE, oMenit);
            kalender.set(kalender.SECOND, oDetik);
            kalender.add(Calendar.SECOND, counterDetik);

            tglSimpel.format(kalender.getTime());
        }
    }

}
