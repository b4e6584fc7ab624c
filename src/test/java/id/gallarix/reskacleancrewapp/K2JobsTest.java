package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.K2.K2CeklistAlbah;
import id.gallarix.reskacleancrewapp.K2.K2InputKegiatan;
import id.gallarix.reskacleancrewapp.K2.K2ListKegiatan;
import id.gallarix.reskacleancrewapp.K2.K2ListTemuan;
import id.gallarix.reskacleancrewapp.K2.K2Selesai;
import id.gallarix.reskacleancrewapp.K2.K2Temuan;
import id.gallarix.reskacleancrewapp.K2.MenuK2Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import webservice.Db;

/**
 * The K2 jobs of worker 20001 (seed, questions done today). The places (k2.sql): peron K2-GMR-PERON1
 * with two open findings, toilet K2-GMR-TOILET, garden K2-GMR-TAMAN; each test works at its own place.
 */
public class K2JobsTest extends JobTest {

    static final double PERON_LAT = -6.1766, PERON_LNG = 106.8306;
    static final double TOILET_LAT = -6.1770, TOILET_LNG = 106.8310;

    @Test
    public void albahChecklistKeepsTheSavedQuantity() {
        Activity albah = choose(menu(), "CEK-LIST ALBAH");
        assertEquals(K2CeklistAlbah.class, albah.getClass());
        TextView qty = row(albah.findViewById(R.id.recycleyALBAH_K2), 0).findViewById(R.id.jmlawal);
        String saved = String.valueOf(Integer.parseInt(qty.getText().toString()) + 1);
        qty.setText(saved);
        tap(albah, R.id.btnSimpan);
        press("item albah sudah dikonfirmasi", DialogInterface.BUTTON_POSITIVE);

        Activity again = choose(next(albah), "CEK-LIST ALBAH");
        TextView reloaded = row(again.findViewById(R.id.recycleyALBAH_K2), 0).findViewById(R.id.jmlawal);
        assertEquals(saved, reloaded.getText().toString());
    }

    /** An albah list taller than the screen (40 more items for the test) keeps a typed quantity. */
    @Test
    public void aTypedQuantityStaysWhenTheAlbahListScrolls() {
        try {
            for (int i = 101; i <= 140; i++) Db.exec("INSERT INTO k2_albah VALUES (?, ?, 'BUAH', 1)", "ALB" + i, "ALBAH TAMBAHAN " + i);
            RecyclerView list = choose(menu(), "CEK-LIST ALBAH").findViewById(R.id.recycleyALBAH_K2);
            waitFor("the albah", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 45);
            TextView qty = row(list, 0).findViewById(R.id.jmlawal);
            String typed = String.valueOf(Integer.parseInt(qty.getText().toString()) + 7);
            qty.setText(typed);
            for (int direction : new int[] {1, -1}) {
                while (list.canScrollVertically(direction)) list.scrollBy(0, direction * 640);
            }
            assertEquals(typed, ((TextView) row(list, 0).findViewById(R.id.jmlawal)).getText().toString());
        } finally {
            Db.exec("DELETE FROM k2_albah WHERE id_albah BETWEEN 'ALB101' AND 'ALB140'");
        }
    }

    @Test
    public void aFindingNeedsAPhotoAndIsSavedAtTheScannedPlace() {
        Activity temuan = choose(menu(), "TEMUAN");
        assertEquals(K2Temuan.class, temuan.getClass());
        tap(temuan, R.id.txtWilayahK2);
        scan(temuan, "K2-GMR-TAMAN");
        waitFor("the scanned place", () -> text(temuan, R.id.txtTempatK2).equals("TAMAN DEPAN STASIUN GAMBIR"));
        assertEquals("TAMAN", text(temuan, R.id.txtWilayahK2));
        type(temuan, R.id.edJudulTemuan, "Daun berserakan");

        tap(temuan, R.id.btnLaporkan);
        press("harus ada foto", DialogInterface.BUTTON_POSITIVE);

        tap(temuan, R.id.imgPhoto);
        photo(temuan);
        tap(temuan, R.id.btnLaporkan);
        press("di TAMAN DEPAN STASIUN GAMBIR sudah disimpan", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MenuK2Activity.class, next(temuan).getClass());
        assertNotNull(Db.row("SELECT idtemuan FROM k2_temuan WHERE idlokasi_k2 = 'K2L03' AND judultemuan = 'Daun berserakan' AND sts_tindaklanjut = '0'"));
    }

    @Test
    public void aFinishedFindingLeavesTheOpenList() {
        Activity list = reach(menu(), "FINISH TEMUAN", "K2-GMR-PERON1", PERON_LAT, PERON_LNG);
        assertEquals(K2ListTemuan.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.recycleListTEMUAN_K2);
        String finished = ((TextView) row(rows, 0).findViewById(R.id.txtjudultemuan)).getText().toString();
        swipe(rows, 0);
        Activity selesai = next(list);
        assertEquals(K2Selesai.class, selesai.getClass());

        resolve(selesai, "Sampah diangkat");
        press("Catatan penyelesaian temuan sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        photo(selesai);
        press("Foto sudah tersimpan", DialogInterface.BUTTON_POSITIVE);
        // the form is ready for the next record of this finding
        resolve(selesai, "Lantai dipel");
        press("Catatan penyelesaian temuan sudah disimpan", DialogInterface.BUTTON_NEGATIVE);

        Activity open = next(selesai);
        assertEquals(K2ListTemuan.class, open.getClass());
        waitFor("the open findings", () -> !texts(open.findViewById(R.id.recycleListTEMUAN_K2), R.id.txtjudultemuan).isEmpty()
                || lastToast().equals(open.getString(R.string.jsonkegiatan_kosong)));
        assertFalse(texts(open.findViewById(R.id.recycleListTEMUAN_K2), R.id.txtjudultemuan).contains(finished));
    }

    @Test
    public void aDailyActivityNeedsATitleAndIsRecordedWithItsPhoto() {
        Activity input = reach(menu(), "KEGIATAN DAILY", "K2-GMR-TOILET", TOILET_LAT, TOILET_LNG);
        assertEquals(K2InputKegiatan.class, input.getClass());
        type(input, R.id.edPenjelasan, "Lantai dan wastafel");
        tap(input, R.id.btnLaporkan);
        press("Mohon Judul kegiatan diisikan", DialogInterface.BUTTON_POSITIVE);

        type(input, R.id.edJudulKegiatan, "Pel toilet pagi");
        tap(input, R.id.btnLaporkan);
        press("Catatan kegiatan anda sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        photo(input);
        press("Foto sudah tersimpan", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MenuK2Activity.class, next(input).getClass());
        assertNotNull(Db.row("SELECT idcatatan FROM k2_kegiatan WHERE nip = '20001' AND jeniskegiatan = 'DAILY'"
                + " AND judulkegiatan = 'PEL TOILET PAGI' AND idlokasi_k2 = 'K2L02' AND namafoto IS NOT NULL"));
    }

    @Test
    public void theActivityListShowsARecordedPeriodicActivity() {
        Activity input = reach(menu(), "KEGIATAN PERIODIK", "K2-GMR-TOILET", TOILET_LAT, TOILET_LNG);
        assertEquals("KEGIATAN PERIODIK", text(input, R.id.txtTitle));
        type(input, R.id.edJudulKegiatan, "Kuras bak toilet");
        type(input, R.id.edPenjelasan, "Bak air dikuras dan disikat");
        tap(input, R.id.btnLaporkan);
        press("Catatan kegiatan anda sudah disimpan", DialogInterface.BUTTON_NEGATIVE);

        Activity list = choose(next(input), "DAFTAR KEGIATAN");
        assertEquals(K2ListKegiatan.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.recycleListKEGIATAN_K2);
        waitFor("the activity", () -> texts(rows, R.id.txtjudulkegiatan).contains("KURAS BAK TOILET"));
        View recorded = row(rows, texts(rows, R.id.txtjudulkegiatan).indexOf("KURAS BAK TOILET"));
        assertEquals("-", ((TextView) recorded.findViewById(R.id.txtadaphoto)).getText().toString());
    }

    @Test
    public void anUnknownQrCodeAndAFixTooFarOpenNoScreen() {
        Activity menu = menu();
        tapText(menu.getWindow().getDecorView(), "FINISH TEMUAN");
        scan(menu, "BUKAN-QR-K2");
        press("QRCode yang anda scan tidak dikenal", DialogInterface.BUTTON_POSITIVE);

        tapText(menu.getWindow().getDecorView(), "FINISH TEMUAN");
        scan(menu, "K2-GMR-PERON1");
        waitForGpsRequest();
        for (int i = 1; i <= 4; i++) {
            fix(PERON_LAT + 0.001, PERON_LNG);
            assertEquals("Mengkalkulasi Koordinat GPS kembali. " + i + " Request.", lastToast());
        }
        fix(PERON_LAT + 0.001, PERON_LNG);
        press("terdeteksi terlalu jauh", DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** Logs 20001 in; the questions are done today, so the K2 menu opens. */
    private static Activity menu() {
        Activity menu = login("20001");
        assertEquals(MenuK2Activity.class, menu.getClass());
        return menu;
    }

    /** A scan-and-GPS job of the menu: scans the place's QR code and stands at the given spot. */
    private static Activity reach(Activity menu, String button, String qr, double lat, double lng) {
        tapText(menu.getWindow().getDecorView(), button);
        scan(menu, qr);
        waitForGpsRequest();
        fix(lat, lng);
        return next(menu);
    }

    private static void waitForGpsRequest() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        waitFor("GPS updates", () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** A fix a few seconds after the last one, as the phone's GPS sends them. */
    private static void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        gps(lat, lng);
    }

    private static void resolve(Activity selesai, String judul) {
        assertEquals("SIMPAN", text(selesai, R.id.btnSimpanPenyelesaian));
        type(selesai, R.id.edJudulPenyelesaian, judul);
        type(selesai, R.id.edPenjelasanPenyelesaian, judul + " sampai bersih");
        tap(selesai, R.id.btnSimpanPenyelesaian);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
