/*
 * Shows a short guide for the user's unit. onCreate reads the saved unit from SharedPrefManager
 * and NIP, NAMA and MODUL from the extras, then fills the four labels. isiJuknis and menuAsal both
 * switch on the same unit string: the first picks the guide text, the second picks the activity
 * the back button opens.
 */
package id.gallarix.reskacleancrewapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.gallarix.reskacleancrewapp.CUKER.MenuCukerActivity;
import id.gallarix.reskacleancrewapp.K2.MenuK2Activity;
import id.gallarix.reskacleancrewapp.OTC.MenuOTCActivity;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;

/**
 * Technical guide (juknis): shows the user, the module and a short guide for the user's unit. The
 * unit is the saved spJENPEG ("cuker", "k2", "otc"); the back button opens that unit's menu.
 */
public class Juknis extends AppCompatActivity {

    TextView mTxtNip, mTxtNama, mTxtModul, mTxtIsi;
    Button mBtnKembali;
    /**
     * These stay null when the intent has no extras, and the labels then read, for example, "NIP :
     * null".
     */
    String mNIP, mNAMA, mMODUL, mJENPEG;
    SharedPrefManager SPM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juknis);

        SPM = new SharedPrefManager(this);
        // The unit is read once here; the switches compare it exactly, so "CUKER" in capitals
        // falls to the default case.
        mJENPEG = SPM.getSPJenpeg();

        mTxtNip = (TextView) findViewById(R.id.txtNipJuknis);
        mTxtNama = (TextView) findViewById(R.id.txtNamaJuknis);
        mTxtModul = (TextView) findViewById(R.id.txtModulJuknis);
        mTxtIsi = (TextView) findViewById(R.id.txtIsiJuknis);
        mBtnKembali = (Button) findViewById(R.id.btnKembaliJuknis);

        Bundle b = getIntent().getExtras();
        // Unlike the other screens, extras are optional here, and the guide text and back target
        // depend only on the saved unit.
        if (b != null) {
            mNIP = b.getString("NIP");
            mNAMA = b.getString("NAMA");
            mMODUL = b.getString("MODUL");
        }
        mTxtNip.setText("NIP : " + mNIP);
        mTxtNama.setText("NAMA : " + mNAMA);
        mTxtModul.setText("MODUL : " + mMODUL);
        mTxtIsi.setText(isiJuknis(mJENPEG));

        mBtnKembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent o = new Intent(Juknis.this, menuAsal(mJENPEG));
                // NEW_TASK with CLEAR_TASK makes the unit menu the only screen in the task; no NIP
                // or NAMA extras are passed to it.
                o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(o);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        CrashHandler.getInstance().init(this);
    }

    /**
     * The menu of the unit; a unit outside the three modules goes to the main menu.
     */
    private Class<?> menuAsal(String jenisPegawai) {
        // "cuker", "k2" and "otc" map to their menus; any other value, including an empty string,
        // returns MainMenuActivity.
        switch (jenisPegawai) {
            case "cuker":
                return MenuCukerActivity.class;
            case "k2":
                return MenuK2Activity.class;
            case "otc":
                return MenuOTCActivity.class;
            default:
                return MainMenuActivity.class;
        }
    }

    /**
     * Uses the same three case labels as menuAsal; any other unit gets the one-line instruction to
     * scan a location QR code from the main menu.
     */
    private String isiJuknis(String jenisPegawai) {
        switch (jenisPegawai) {
            case "cuker":
                return "1. DAFTAR WORKORDER: geser tiket WO, pilih area, tugaskan anggota tim, lalu proses WO.\n"
                        + "2. DOKUMENTASI BEFORE: ambil foto area sebelum dikerjakan, tulis catatan, lalu simpan.\n"
                        + "3. DOKUMENTASI AFTER: ambil foto area sesudah dikerjakan, tulis catatan, lalu simpan.\n"
                        + "4. CLOSING WORKORDER: geser tiket yang sudah selesai dan jawab Ya untuk menutupnya.\n"
                        + "5. KELUAR: keluar dari aplikasi, data login dihapus.";
            case "k2":
                return "1. CEK-LIST ALBAH: isi jumlah alat dan bahan yang diterima, lalu simpan.\n"
                        + "2. TEMUAN: scan QRCode lokasi, ambil foto, isi judul dan penjelasan temuan, lalu simpan.\n"
                        + "3. FINISH TEMUAN: scan QRCode lokasi dan pastikan GPS aktif di lokasi, geser temuan yang sudah diselesaikan.\n"
                        + "4. KEGIATAN DAILY / PERIODIK: scan QRCode lokasi, isi kegiatan dan foto, lalu simpan.\n"
                        + "5. DAFTAR KEGIATAN: melihat kegiatan yang sudah anda catat.\n"
                        + "6. KELUAR: keluar dari aplikasi, data login dihapus.";
            case "otc":
                return "1. TIKET ALBAH: geser tiket albah lalu isi jumlah yang diterima.\n"
                        + "2. PENEMPATAN OTC: geser nama rekan lalu isi nomor rangkaian kereta tempatnya bertugas.\n"
                        + "3. KEGIATAN PERJALANAN: pilih kategori, centang kegiatan, tulis catatan dan foto.\n"
                        + "4. LAPOR KENDALA: pilih kategori dan jenis kendala, isi judul dan penjelasan, ambil foto.\n"
                        + "5. SERAH TERIMA: isi jumlah albah yang diserahterimakan, lalu simpan.\n"
                        + "6. KELUAR: keluar dari aplikasi, data login dihapus.";
            default:
                return "Scan QRCode lokasi kerja dari menu utama, lalu laporkan pekerjaan yang sudah dilakukan.";
        }
    }
}
