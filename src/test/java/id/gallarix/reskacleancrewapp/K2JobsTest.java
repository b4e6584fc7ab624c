package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import id.gallarix.reskacleancrewapp.K2.K2CeklistAlbah;
import id.gallarix.reskacleancrewapp.K2.K2CeklistHasilKerja;
import id.gallarix.reskacleancrewapp.K2.K2InputKegiatan;
import id.gallarix.reskacleancrewapp.K2.K2ListKegiatan;
import id.gallarix.reskacleancrewapp.K2.K2ListTemuan;
import id.gallarix.reskacleancrewapp.K2.K2Selesai;
import id.gallarix.reskacleancrewapp.K2.K2Temuan;
import id.gallarix.reskacleancrewapp.K2.MenuK2Activity;
import id.gallarix.reskacleancrewapp.helper.MySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import webservice.Db;

/**
 * The K2 jobs of worker 20001 (seed, questions done today). The places (k2.sql): peron K2-GMR-PERON1
 * with two open findings, toilet K2-GMR-TOILET, garden K2-GMR-TAMAN; each test works at its own place.
 */
public class K2JobsTest extends JobTest {

    /**
     * Where the peron tests stand; the too-far test moves 0.001 degrees of latitude from here,
     * about 111 m.
     */
    static final double PERON_LAT = -6.1766, PERON_LNG = 106.8306;
    /**
     * The toilet spot, used as the fix by both activity jobs.
     */
    static final double TOILET_LAT = -6.1770, TOILET_LNG = 106.8310;

    /**
     * Saving must outlive the screen: the edited quantity is checked on a second, freshly opened
     * checklist.
     */
    @Test
    public void albahChecklistKeepsTheSavedQuantity() {
        Activity albah = choose(menu(), "CEK-LIST ALBAH");
        assertEquals(K2CeklistAlbah.class, albah.getClass());
        TextView qty = row(albah.findViewById(R.id.recycleyALBAH_K2), 0).findViewById(R.id.jmlawal);
        // One more than the loaded value, so a saved value can't be mistaken for the untouched
        // one: a loaded 3 saves "4".
        String saved = String.valueOf(Integer.parseInt(qty.getText().toString()) + 1);
        qty.setText(saved);
        tap(albah, R.id.btnSimpan);
        // Confirming this dialog returns to the menu, which the next line reads with next(albah).
        press("item albah sudah dikonfirmasi", DialogInterface.BUTTON_POSITIVE);

        // A new checklist instance, so the value shown can't come from the edited view of the
        // first one.
        Activity again = choose(next(albah), "CEK-LIST ALBAH");
        TextView reloaded = row(again.findViewById(R.id.recycleyALBAH_K2), 0).findViewById(R.id.jmlawal);
        assertEquals(saved, reloaded.getText().toString());
    }

    /** An albah list taller than the screen (40 more items for the test) keeps a typed quantity. */
    @Test
    public void aTypedQuantityStaysWhenTheAlbahListScrolls() {
        try {
            // Forty extra rows, ALB101 to ALB140, each with unit BUAH and quantity 1, make the
            // list taller than the 1920 px screen.
            for (int i = 101; i <= 140; i++) Db.exec("INSERT INTO k2_albah VALUES (?, ?, 'BUAH', 1)", "ALB" + i, "ALBAH TAMBAHAN " + i);
            RecyclerView list = choose(menu(), "CEK-LIST ALBAH").findViewById(R.id.recycleyALBAH_K2);
            // 45 rows means the 40 added here plus 5 from the seed; waiting for the full count
            // keeps the scroll below from running on a partial list.
            waitFor("the albah", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 45);
            TextView qty = row(list, 0).findViewById(R.id.jmlawal);
            // Seven above the loaded value, so keeping the typed text is told apart from reloading
            // it.
            String typed = String.valueOf(Integer.parseInt(qty.getText().toString()) + 7);
            qty.setText(typed);
            // Scrolling to the end and back takes row 0 off screen, so its view may be recycled
            // for another row and bound again on return; the typed quantity must survive that
            // rebinding.
            for (int direction : new int[] {1, -1}) {
                while (list.canScrollVertically(direction)) list.scrollBy(0, direction * 640);
            }
            // row lays the list out again, so this reads the view bound after the round trip.
            assertEquals(typed, ((TextView) row(list, 0).findViewById(R.id.jmlawal)).getText().toString());
        } finally {
            // A string range: every id added above is ALB followed by three digits from 101 to
            // 140, so it removes exactly those 40 rows.
            Db.exec("DELETE FROM k2_albah WHERE id_albah BETWEEN 'ALB101' AND 'ALB140'");
        }
    }

    /**
     * Checks that the server clock stops updating the view once the screen is destroyed.
     */
    @Test
    public void theWorkChecklistClockStopsWithTheScreen() {
        // Built directly with a controller, not through the menu, so the test can drive the
        // lifecycle to destroy itself.
        ActivityController<K2CeklistHasilKerja> screen = Robolectric.buildActivity(K2CeklistHasilKerja.class,
                new Intent(RuntimeEnvironment.getApplication(), K2CeklistHasilKerja.class).putExtra("NIP", "20001")).setup();
        TextView clock = screen.get().findViewById(R.id.xJamRIMS);
        // The blank pattern is the clock before its first tick; waiting past it proves the clock
        // was running before the screen goes.
        waitFor("the server clock ticking", () -> clock.getVisibility() == View.VISIBLE && !clock.getText().toString().equals("  :  :  "));
        screen.pause().stop().destroy();
        String left = clock.getText().toString();
        // 2.5 s covers more than two one-second ticks; waitFor idles the main looper meanwhile, so
        // any tick still posted would run and change the text.
        long end = System.currentTimeMillis() + 2500;
        waitFor("two more seconds", () -> System.currentTimeMillis() > end);
        assertEquals(left, clock.getText().toString());
    }

    /**
     * Checks that a finding is refused without a photo, then stored at the place whose QR code was
     * scanned.
     */
    @Test
    public void aFindingNeedsAPhotoAndIsSavedAtTheScannedPlace() {
        Activity temuan = choose(menu(), "TEMUAN");
        assertEquals(K2Temuan.class, temuan.getClass());
        // Tapping the place field starts the QR scanner that scan answers.
        tap(temuan, R.id.txtWilayahK2);
        scan(temuan, "K2-GMR-TAMAN");
        // The place's full name fills in only after the scanned code is looked up, so the test
        // waits for it.
        waitFor("the scanned place", () -> text(temuan, R.id.txtTempatK2).equals("TAMAN DEPAN STASIUN GAMBIR"));
        assertEquals("TAMAN", text(temuan, R.id.txtWilayahK2));
        type(temuan, R.id.edJudulTemuan, "Daun berserakan");

        // No photo yet, so this report must be refused with the dialog below.
        tap(temuan, R.id.btnLaporkan);
        press("harus ada foto", DialogInterface.BUTTON_POSITIVE);

        tap(temuan, R.id.imgPhoto);
        photo(temuan);
        tap(temuan, R.id.btnLaporkan);
        // The negative button leaves the form, which returns to the K2 menu.
        press("di TAMAN DEPAN STASIUN GAMBIR sudah disimpan", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MenuK2Activity.class, next(temuan).getClass());
        // K2L03 is the garden's location id in the seed; the row must be stored at it, with
        // sts_tindaklanjut still '0'.
        assertNotNull(Db.row("SELECT idtemuan FROM k2_temuan WHERE idlokasi_k2 = 'K2L03' AND judultemuan = 'Daun berserakan' AND sts_tindaklanjut = '0'"));
    }

    /**
     * Checks that a finding finished by swiping it drops out of the list of open ones.
     */
    @Test
    public void aFinishedFindingLeavesTheOpenList() {
        Activity list = reach(menu(), "FINISH TEMUAN", "K2-GMR-PERON1", PERON_LAT, PERON_LNG);
        assertEquals(K2ListTemuan.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.recycleListTEMUAN_K2);
        // Kept to check afterwards that this title is gone from the reopened list.
        String finished = ((TextView) row(rows, 0).findViewById(R.id.txtjudultemuan)).getText().toString();
        swipe(rows, 0);
        Activity selesai = next(list);
        assertEquals(K2Selesai.class, selesai.getClass());

        // The first record is kept with the positive button, which goes on to the camera.
        resolve(selesai, "Sampah diangkat");
        press("Catatan penyelesaian temuan sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        photo(selesai);
        press("Foto sudah tersimpan", DialogInterface.BUTTON_POSITIVE);
        // the form is ready for the next record of this finding
        resolve(selesai, "Lantai dipel");
        // The second record, for the same finding, ends with the negative button, which returns to
        // the list.
        press("Catatan penyelesaian temuan sudah disimpan", DialogInterface.BUTTON_NEGATIVE);

        Activity open = next(selesai);
        assertEquals(K2ListTemuan.class, open.getClass());
        // Either rows arrive or the empty-list toast shows; both mean the reload finished.
        waitFor("the open findings", () -> !texts(open.findViewById(R.id.recycleListTEMUAN_K2), R.id.txtjudultemuan).isEmpty()
                || lastToast().equals(open.getString(R.string.jsonkegiatan_kosong)));
        assertFalse(texts(open.findViewById(R.id.recycleListTEMUAN_K2), R.id.txtjudultemuan).contains(finished));
    }

    /**
     * Opening the list must send exactly one list_temuank2 request.
     */
    @Test
    public void theOpenFindingsAreFetchedOnce() {
        RequestQueue queue = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueque();
        AtomicInteger sent = new AtomicInteger(), answered = new AtomicInteger();
        // Counts queued and finished requests for the list URL only; other traffic on the shared
        // queue is ignored.
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (!request.getUrl().endsWith("q=list_temuank2")) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.incrementAndGet();
        };
        queue.addRequestEventListener(counter);
        try {
            Activity list = open(temuan(K2ListTemuan.class, "K2L01"));
            row(list.findViewById(R.id.recycleListTEMUAN_K2), 0);
            // Equal counts mean no list request is still in flight, so a late second request would
            // already be counted.
            waitFor("the list requests", () -> answered.get() == sent.get());
            assertEquals(1, sent.get());
        } finally {
            // The queue is a singleton reused by later tests, so the listener must not outlive
            // this test.
            queue.removeRequestEventListener(counter);
        }
    }

    /**
     * A swiped row must be back in place when the user returns from the finishing screen.
     */
    @Test
    public void aSwipedFindingIsBackInTheListOnReturn() {
        Activity list = open(temuan(K2ListTemuan.class, "K2L01"));
        RecyclerView rows = list.findViewById(R.id.recycleListTEMUAN_K2);
        // Moved by hand because swipe calls onSwiped directly and leaves the row where it is.
        row(rows, 0).setTranslationX(1080); // where a swipe leaves the row
        swipe(rows, 0);
        assertEquals(K2Selesai.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        layout(rows);
        // After the swipe and a new layout, row 0 must be drawn unshifted again.
        assertEquals(0f, rows.findViewHolderForAdapterPosition(0).itemView.getTranslationX(), 0f);
    }

    @Test
    public void theProofPhotoIsTakenOnceTheCameraIsAllowed() {
        // Finding 91 at the toilet (K2L02), still open ('0'), made for this test alone.
        Db.exec("INSERT INTO k2_temuan VALUES (91, 'K2L02', '20001', '2024-05-04', '08:00:00', 'KACA BURAM', '-', '', '0')");
        try {
            // The camera is refused before the screen opens, so taking the photo has to ask for it
            // first.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            Activity selesai = open(temuan(K2Selesai.class, "K2L02").putExtra("IDTEMUAN", "91"));
            resolve(selesai, "Kaca dilap");
            press("Catatan penyelesaian temuan sudah disimpan", DialogInterface.BUTTON_POSITIVE);
            // Answers the permission request the screen started, with the extras the system's
            // permission screen returns.
            allowCamera(selesai);
            photo(selesai);
            press("Foto sudah tersimpan", DialogInterface.BUTTON_POSITIVE);
            // namafoto set means the photo reached the record once the camera was allowed.
            assertNotNull(Db.row("SELECT idcatatan FROM k2_penyelesaian WHERE idtemuan = 91 AND namafoto IS NOT NULL"));
        } finally {
            Db.exec("DELETE FROM k2_penyelesaian WHERE idtemuan = 91");
            Db.exec("DELETE FROM k2_temuan WHERE idtemuan = 91");
        }
    }

    @Test
    public void noProofPhotoAsksWhetherToEnterAnotherRecord() {
        // Finding 92, its own row, so this test and the one above don't share records.
        Db.exec("INSERT INTO k2_temuan VALUES (92, 'K2L02', '20001', '2024-05-04', '08:10:00', 'PINTU SERET', '-', '', '0')");
        try {
            Activity selesai = open(temuan(K2Selesai.class, "K2L02").putExtra("IDTEMUAN", "92"));
            resolve(selesai, "Engsel diminyaki");
            press("Catatan penyelesaian temuan sudah disimpan", DialogInterface.BUTTON_POSITIVE);
            cancelCamera(selesai);
            // Declining another record must return to the list of findings.
            press("mau Input Penyelesaian lagi", DialogInterface.BUTTON_NEGATIVE);
            assertEquals(K2ListTemuan.class, next(selesai).getClass());
        } finally {
            Db.exec("DELETE FROM k2_penyelesaian WHERE idtemuan = 92");
            Db.exec("DELETE FROM k2_temuan WHERE idtemuan = 92");
        }
    }

    @Test
    public void aDailyActivityNeedsATitleAndIsRecordedWithItsPhoto() {
        // The daily job at the toilet, reached with its QR code and its exact coordinates.
        Activity input = reach(menu(), "KEGIATAN DAILY", "K2-GMR-TOILET", TOILET_LAT, TOILET_LNG);
        assertEquals(K2InputKegiatan.class, input.getClass());
        type(input, R.id.edPenjelasan, "Lantai dan wastafel");
        tap(input, R.id.btnLaporkan);
        // Only the description was typed, so the missing title is reported and nothing is saved.
        press("Mohon Judul kegiatan diisikan", DialogInterface.BUTTON_POSITIVE);

        type(input, R.id.edJudulKegiatan, "Pel toilet pagi");
        tap(input, R.id.btnLaporkan);
        press("Catatan kegiatan anda sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        // The positive button on the saved-record dialog leads to the camera, which photo answers.
        photo(input);
        press("Foto sudah tersimpan", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MenuK2Activity.class, next(input).getClass());
        // The typed "Pel toilet pagi" must be stored upper-cased, with the toilet's location id
        // and a photo name.
        assertNotNull(Db.row("SELECT idcatatan FROM k2_kegiatan WHERE nip = '20001' AND jeniskegiatan = 'DAILY'"
                + " AND judulkegiatan = 'PEL TOILET PAGI' AND idlokasi_k2 = 'K2L02' AND namafoto IS NOT NULL"));
    }

    @Test
    public void anActivityPhotoIsTakenOnceTheCameraIsAllowed() {
        Activity input = reach(menu(), "KEGIATAN DAILY", "K2-GMR-TOILET", TOILET_LAT, TOILET_LNG);
        // Refused only after the screen is reached, so just the photo step meets the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        type(input, R.id.edJudulKegiatan, "Lap cermin");
        type(input, R.id.edPenjelasan, "Cermin wastafel dilap");
        tap(input, R.id.btnLaporkan);
        press("Catatan kegiatan anda sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        allowCamera(input);
        photo(input);
        press("Foto sudah tersimpan", DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Db.row("SELECT idcatatan FROM k2_kegiatan WHERE judulkegiatan = 'LAP CERMIN' AND namafoto IS NOT NULL"));
    }

    @Test
    public void theActivityListShowsARecordedPeriodicActivity() {
        Activity input = reach(menu(), "KEGIATAN PERIODIK", "K2-GMR-TOILET", TOILET_LAT, TOILET_LNG);
        // Both activity jobs use this input screen; its title tells which job it serves.
        assertEquals("KEGIATAN PERIODIK", text(input, R.id.txtTitle));
        type(input, R.id.edJudulKegiatan, "Kuras bak toilet");
        type(input, R.id.edPenjelasan, "Bak air dikuras dan disikat");
        tap(input, R.id.btnLaporkan);
        // The negative button skips the photo, so the record is stored without one.
        press("Catatan kegiatan anda sudah disimpan", DialogInterface.BUTTON_NEGATIVE);

        Activity list = choose(next(input), "DAFTAR KEGIATAN");
        assertEquals(K2ListKegiatan.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.recycleListKEGIATAN_K2);
        waitFor("the activity", () -> texts(rows, R.id.txtjudulkegiatan).contains("KURAS BAK TOILET"));
        View recorded = row(rows, texts(rows, R.id.txtjudulkegiatan).indexOf("KURAS BAK TOILET"));
        // "-" marks a record that has no photo.
        assertEquals("-", ((TextView) recorded.findViewById(R.id.txtadaphoto)).getText().toString());
    }

    @Test
    public void anUnknownQrCodeAndAFixTooFarOpenNoScreen() {
        // Checks that neither an unknown QR code nor a fix too far from a known place opens a
        // screen.
        Activity menu = menu();
        tapText(menu.getWindow().getDecorView(), "FINISH TEMUAN");
        scan(menu, "BUKAN-QR-K2");
        press("QRCode yang anda scan tidak dikenal", DialogInterface.BUTTON_POSITIVE);

        tapText(menu.getWindow().getDecorView(), "FINISH TEMUAN");
        scan(menu, "K2-GMR-PERON1");
        waitForGpsRequest();
        // Each fix is about 111 m off; the first four each bring a toast counting the retry, e.g.
        // the third reads "... 3 Request.".
        for (int i = 1; i <= 4; i++) {
            fix(PERON_LAT + 0.001, PERON_LNG);
            assertEquals("Mengkalkulasi Koordinat GPS kembali. " + i + " Request.", lastToast());
        }
        // The fifth fix off the place gives up with the too-far dialog.
        fix(PERON_LAT + 0.001, PERON_LNG);
        press("terdeteksi terlalu jauh", DialogInterface.BUTTON_POSITIVE);
        // No job screen may have been started by the refused scan.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aScanWithTheGpsOffGoesOnOnceTheUserSwitchesItOn() {
        Activity menu = menu();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before the scan, so the app must send the user to the location
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapText(menu.getWindow().getDecorView(), "FINISH TEMUAN");
        scan(menu, "K2-GMR-PERON1");
        waitFor("the location settings", () -> shadowOf(menu).peekNextStartedActivityForResult() != null
                && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(shadowOf(menu).peekNextStartedActivityForResult().intent.getAction()));
        // Switched on before the settings screen is answered, as the user would have done there.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        answer(menu, new Intent());
        waitForGpsRequest();
        fix(PERON_LAT, PERON_LNG);
        assertEquals(K2ListTemuan.class, next(menu).getClass());
    }

    /**
     * Passes if stopping a menu whose location client hasn't connected yet throws nothing.
     */
    @Test
    public void theMenuLeftBeforeItsLocationClientConnectsStopsCleanly() {
        menu();
        // Stopped right after start, before the looper is idled, so the location client has no
        // chance to connect.
        Robolectric.buildActivity(MenuK2Activity.class).create().start().stop();
    }

    /** Logs 20001 in; the questions are done today, so the K2 menu opens. */
    private static Activity menu() {
        Activity menu = login("20001");
        assertEquals(MenuK2Activity.class, menu.getClass());
        return menu;
    }

    /** A scan-and-GPS job of the menu: scans the place's QR code and stands at the given spot. */
    private static Activity reach(Activity menu, String button, String qr, double lat, double lng) {
        // The button starts the scanner that scan then answers.
        tapText(menu.getWindow().getDecorView(), button);
        scan(menu, qr);
        waitForGpsRequest();
        fix(lat, lng);
        return next(menu);
    }

    private static void waitForGpsRequest() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A fix sent before the app listens for GPS would reach no listener, so fix must come
        // after this.
        waitFor("GPS updates", () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** A fix a few seconds after the last one, as the phone's GPS sends them. */
    private static void fix(double lat, double lng) {
        // Moves the main looper's clock 3 s ahead, so the fix's elapsed-realtime stamp lies after
        // the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        gps(lat, lng);
    }

    private static void resolve(Activity selesai, String judul) {
        // SIMPAN on the button shows the form is set for a new record, both at first and after a
        // saved record.
        assertEquals("SIMPAN", text(selesai, R.id.btnSimpanPenyelesaian));
        type(selesai, R.id.edJudulPenyelesaian, judul);
        // The description is the title plus " sampai bersih", so each record's two fields differ.
        type(selesai, R.id.edPenjelasanPenyelesaian, judul + " sampai bersih");
        tap(selesai, R.id.btnSimpanPenyelesaian);
    }

    /** A finding screen's intent as the list gives it, for worker 20001 at this place. */
    private static Intent temuan(Class<? extends Activity> screen, String idlokasi) {
        // The NIP, NAMA and IDLOKASI_K2 extras the list passes; callers add IDTEMUAN for a given
        // finding.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("NIP", "20001")
                .putExtra("NAMA", "PETUGAS K2").putExtra("IDLOKASI_K2", idlokasi);
    }

    /** The camera permission was refused; the user now allows it on the system's permission screen. */
    private static void allowCamera(Activity a) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(a, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** The user leaves the camera without a photo. */
    private static void cancelCamera(Activity a) {
        waitFor("the camera", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        // Also takes the camera off the started-activity list, as answer does, so a later next()
        // won't open it.
        shadowOf(a).getNextStartedActivity();
        // A cancelled camera returns no data intent at all.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
