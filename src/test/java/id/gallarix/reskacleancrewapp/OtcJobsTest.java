/*
 * Robolectric tests that drive the OTC screens as leaders and members of KA 20 would: logging in
 * by NIP, tapping menu buttons, answering dialogs, scanning the PPK's QR code and giving a GPS
 * fix, then checking the dialogs, toasts, list rows and database rows that result. Every test
 * shares one seeded database, so a test that changes rows puts them back in a finally block: it
 * undoes a check-out, restores a renamed table, or deletes the rows it added. A check-in or
 * check-out always runs in the same order in checkIn: tap the button, scan the code, wait for the
 * coordinates toast, idle the main looper, then give the fix. Screens load their data
 * asynchronously, so each assertion on a list waits with waitFor rather than reading it at once.
 */
package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.OTC.MenuOTCActivity;
import id.gallarix.reskacleancrewapp.OTC.OTCKendalaDiPerjalanan;
import id.gallarix.reskacleancrewapp.OTC.OTCOnPerjalananActivity;
import id.gallarix.reskacleancrewapp.OTC.OTCPenempatanAreaKerja;
import id.gallarix.reskacleancrewapp.OTC.OTCPresensiActivity;
import id.gallarix.reskacleancrewapp.OTC.OTCPresensiRekan;
import id.gallarix.reskacleancrewapp.OTC.OTCPraListTiket;
import id.gallarix.reskacleancrewapp.OTC.OTCPraPerjalananActivity;
import id.gallarix.reskacleancrewapp.adapter.AdaptCeklistKegiatan;
import id.gallarix.reskacleancrewapp.adapter.AdaptRekanDinas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import webservice.Db;

/**
 * The OTC jobs of the train crew of KA 20 (seed): leader 10001 and member 10002 are still to check
 * in, leader 10004 and member 10003 are checked in, member 10005 (no account) is checked in by a
 * leader. Check-in is at the QR code of GAMBIR's PPK.
 */
public class OtcJobsTest extends JobTest {

    /**
     * The code scanned at every check-in; leaderChecksIn also sends it as kode_qrcode.
     */
    static final String QR = "PPK-GMR-01";
    /**
     * The fix given at the QR code's place; the distance test adds 0.01 degrees of latitude, which
     * is about 1.1 km.
     */
    static final double LAT = -6.17667, LNG = 106.83062;

    /**
     * Member 10001 starts with no check-in, so both ticket entry and journey activities are
     * refused until the duty is opened, and refused again once it is closed.
     */
    @Test
    public void checkInSendsALeaderToHisTicketsAndCheckOutClosesTheMenuAgain() {
        Activity menu = menu("10001");
        // Declines the reload question the menu asks for this user, so the menu stays as it is.
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_NEGATIVE);
        // Before check-in, the ticket button only prompts for CEK-IN and opens nothing.
        tapText(menu.getWindow().getDecorView(), "TIKET ALBAH");
        press("Mohon anda CEK-IN", DialogInterface.BUTTON_POSITIVE);

        Activity presensi = choose(menu, "PRESENSI DINAS");
        checkIn(presensi, R.id.btnmulaidinas, LAT, LNG);
        // Confirming the check-in dialog leads to the ticket list, not back to the menu.
        press("Check-in dinas KA 20 FAJAR PASUNDAN", DialogInterface.BUTTON_POSITIVE);
        Activity tiket = next(presensi);
        assertEquals(OTCPraListTiket.class, tiket.getClass());
        RecyclerView rows = tiket.findViewById(R.id.recycleTiketAlbah);
        waitFor("the train's tickets", () -> texts(rows, R.id.trx_albah).contains("TKT-20-001"));

        tap(tiket, R.id.btnKembaliListTiket);
        // Going back from the tickets returns to the menu, from which the same presensi screen is
        // reopened to check out.
        presensi = choose(next(tiket), "PRESENSI DINAS");
        checkIn(presensi, R.id.btnselesaidinas, LAT, LNG);
        press("Check-out dinas KA 20", DialogInterface.BUTTON_POSITIVE);
        menu = next(presensi);
        // After the check-out the journey button asks for CEK-IN again, which shows the duty is
        // closed.
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_NEGATIVE);
        tapText(menu.getWindow().getDecorView(), "KEGIATAN PERJALANAN");
        press("Mohon anda CEK-IN", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aFixTooFarFromTheQrCodeIsRefused() {
        Activity menu = menu("10001");
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_NEGATIVE);
        Activity presensi = choose(menu, "PRESENSI DINAS");
        // The fix lies about 1.1 km from the code's place, so the distance check refuses it.
        checkIn(presensi, R.id.btnmulaidinas, LAT + 0.01, LNG);
        // Four rounds of 5 seconds, each followed by a fresh fix, bring the app's request count to
        // the 4 that the toast below reports.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            gps(LAT + 0.01, LNG);
        }
        waitFor("the distance error", () -> dialogText().startsWith("Maaf, Jarak anda dengan QRCode PPK terdeteksi terlalu jauh"));
        assertEquals("Mengkalkulasi Koordinat GPS kembali. 4 Request.", lastToast());
    }

    @Test
    public void leavingACheckInScreenBeforeItsLocationClientConnects() {
        menu("10004");
        // Each check-in screen is resumed and then stopped without idling the looper, so its
        // location client has not connected yet; the test passes when neither teardown throws.
        Robolectric.buildActivity(OTCPresensiActivity.class).create().start().resume().pause().stop();
        Robolectric.buildActivity(OTCPresensiRekan.class).create().start().resume().pause().stop();
    }

    @Test
    public void checkOutAfterTurningTheGpsOnInTheSettingsResolution() {
        Activity menu = menu("10003");
        // The controller is kept so that the test can pause and resume this screen itself.
        ActivityController<? extends Activity> c = screen(menu, "PRESENSI DINAS");
        Activity presensi = c.get();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the check-out must send the user to the location settings instead of
        // waiting for a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        try {
            tap(presensi, R.id.btnselesaidinas);
            scan(presensi, QR);
            // Waits until the screen has started the location settings for a result, not just any
            // activity.
            waitFor("the location settings", () -> shadowOf(presensi).peekNextStartedActivityForResult() != null
                    && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(shadowOf(presensi).peekNextStartedActivityForResult().intent.getAction()));
            // Taking the intent consumes it, so the intent can be handed back to the screen as the
            // result.
            ShadowActivity.IntentForResult settings = shadowOf(presensi).getNextStartedActivityForResult();
            // GPS is turned on before the result comes back, and the screen is paused and resumed
            // around the result as if the user had left and returned.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            c.pause();
            shadowOf(presensi).receiveResult(settings.intent, Activity.RESULT_OK, null);
            c.resume();
            shadowOf(Looper.getMainLooper()).idle();
            gps(LAT, LNG);
            press("Check-out dinas KA 20", DialogInterface.BUTTON_POSITIVE);
        } finally {
            // Member 10003 is checked in by the seed, and other tests rely on that, so the
            // check-out is undone even when the test fails.
            checkedInAgain("10003");
        }
    }

    @Test
    public void aCheckOutTheServerFailsToSaveIsToldAndTheSpinnerHidden() {
        Activity menu = menu("10003");
        Activity presensi = choose(menu, "PRESENSI DINAS");
        // While the duty table is missing the check-out fails, and the screen reports it with a
        // toast instead of a dialog.
        serverError(() -> {
            checkIn(presensi, R.id.btnselesaidinas, LAT, LNG);
            waitFor("the server error", () -> lastToast().equals("Data Gagal disimpan dalam database!, Server Error"));
        });
        // The spinner must be hidden again after the failure, or the screen would look busy
        // forever.
        assertEquals(View.INVISIBLE, presensi.findViewById(R.id.ProgressBar_otcpresensi).getVisibility());
    }

    @Test
    public void theLeaderChecksAColleagueInAndSeesItInTheList() {
        Activity menu = menu("10004");
        Activity rekan = choose(menu, "PRESENSI REKAN");
        RecyclerView rows = rekan.findViewById(R.id.ListRekanDinas);
        waitFor("the colleagues", () -> texts(rows, R.id.txt_namarekan).contains("MAYA ANGGRAINI"));
        tap(rekan, R.id.btnmulaidinas);
        // Tapping with no colleague ticked gives a warning and saves nothing.
        press("Maaf, Mohon pilih rekan anda terlebih dahulu", DialogInterface.BUTTON_POSITIVE);

        // The colleague's row is found by its shown name, and its checkbox is ticked before the
        // check-in.
        row(rows, R.id.txt_namarekan, "MAYA ANGGRAINI").findViewById(R.id.rowCheckBox).performClick();
        checkIn(rekan, R.id.btnmulaidinas, LAT, LNG);
        press("Check-in rekan di stasiun GAMBIR tersimpan: MAYA ANGGRAINI", DialogInterface.BUTTON_POSITIVE);
        RecyclerView again = choose(next(rekan), "PRESENSI REKAN").findViewById(R.id.ListRekanDinas);
        // When the list loads again, the colleague now checked in has a blue name.
        waitFor("the colleague in blue", () -> texts(again, R.id.txt_namarekan).contains("MAYA ANGGRAINI")
                && ((TextView) row(again, R.id.txt_namarekan, "MAYA ANGGRAINI").findViewById(R.id.txt_namarekan)).getCurrentTextColor() == Color.BLUE);
    }

    @Test
    public void aColleagueCheckedInAndOutCanNotBeChosenAgain() {
        // The current check-out time of row 3 is kept so that the finally block can put it back.
        Object pulang = Db.row("SELECT pulang FROM otc_dinas WHERE id = 3").get("pulang");
        try {
            // Sets row 3's check-out to 06:00 today, written as yyyy-MM-dd plus the time, so that
            // this colleague counts as checked in and out.
            Db.exec("UPDATE otc_dinas SET pulang = CONCAT(FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), ' 06:00:00') WHERE id = 3");
            RecyclerView rows = choose(menu("10004"), "PRESENSI REKAN").findViewById(R.id.ListRekanDinas);
            waitFor("the colleagues", () -> texts(rows, R.id.txt_namarekan).contains("CITRA LESTARI"));
            // A colleague whose duty is closed has no checkbox, so it can not be ticked again.
            assertEquals(View.INVISIBLE, row(rows, R.id.txt_namarekan, "CITRA LESTARI").findViewById(R.id.rowCheckBox).getVisibility());
        } finally {
            Db.exec("UPDATE otc_dinas SET pulang = ? WHERE id = 3", pulang);
        }
    }

    /** A crew list taller than the screen (40 more colleagues on KA 20 for the test) keeps each tick on its own colleague. */
    @Test
    public void aColleaguesTickStaysWithHimWhenTheListScrolls() {
        try {
            // Adds 40 colleagues, NIPs 10101 to 10140 with duty ids 101 to 140, all on KA 20
            // today.
            for (int i = 101; i <= 140; i++) {
                Db.exec("INSERT INTO pegawai VALUES (?, ?, NULL, 'otc', '9', 'ONTRIP CLEANING')", "10" + i, "REKAN TAMBAHAN " + i);
                Db.exec("INSERT INTO otc_dinas (id, nip, no_ka, tanggal_ka, asal, tujuan)"
                        + " VALUES (?, ?, '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'BD')", i, "10" + i);
            }
            RecyclerView rows = choose(menu("10004"), "PRESENSI REKAN").findViewById(R.id.ListRekanDinas);
            // 45 rows are the 40 added colleagues plus the 5 from the seed, so the first added
            // colleague sits at position 5.
            waitFor("the colleagues", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 45);
            // the first added colleague: the seed crew's boxes depend on the other tests' check-ins
            row(rows, 5).findViewById(R.id.rowCheckBox).performClick();
            assertEquals(Set.of(5), tickedWhileScrolling(rows));
            // The adapter joins the ticked NIPs, each one prefixed with +, so a single tick gives
            // +10101.
            assertEquals("+10101", ((AdaptRekanDinas) rows.getAdapter()).getKumpulanNIPREKAN());
        } finally {
            // Both deletes run even when the test fails; the string range '10101' to '10140'
            // covers exactly the added five-digit NIPs.
            Db.exec("DELETE FROM otc_dinas WHERE id BETWEEN 101 AND 140");
            Db.exec("DELETE FROM pegawai WHERE nip BETWEEN '10101' AND '10140'");
        }
    }

    @Test
    public void theColleagueButtonsAskForAColleagueWhenTheListFailedToLoad() {
        Activity menu = menu("10004");
        serverError(() -> {
            Activity rekan = choose(menu, "PRESENSI REKAN");
            // With the duty table missing the list does not load, and the screen asks for a
            // refresh.
            waitFor("the failed list", () -> lastToast().equals("Koneksi Internet buruk, Klik tombol Refresh!"));
            // Both buttons must still refuse to go on with an empty list rather than fail.
            tap(rekan, R.id.btnmulaidinas);
            press("Maaf, Mohon pilih rekan anda terlebih dahulu", DialogInterface.BUTTON_POSITIVE);
            tap(rekan, R.id.btnselesaidinas);
            press("Maaf, Pilih terlebih dahulu nip rekan-rekan anda", DialogInterface.BUTTON_POSITIVE);
        });
    }

    @Test
    public void aColleaguesCheckOutGoesOnAfterTheLeaderBrieflyLeftTheApp() {
        Activity menu = menu("10004");
        ActivityController<? extends Activity> c = screen(menu, "PRESENSI REKAN");
        Activity rekan = c.get();
        RecyclerView rows = rekan.findViewById(R.id.ListRekanDinas);
        waitFor("the colleagues", () -> texts(rows, R.id.txt_namarekan).contains("CITRA LESTARI"));
        row(rows, R.id.txt_namarekan, "CITRA LESTARI").findViewById(R.id.rowCheckBox).performClick();
        try {
            tap(rekan, R.id.btnselesaidinas);
            scan(rekan, QR);
            // The screen now waits for a fix, and pausing and resuming it at this point must not
            // lose the pending check-out.
            waitFor("the QR code's place", () -> lastToast().equals("Tunggu, membaca koordinat anda..."));
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // The fix given after the resume completes the check-out that started before the
            // pause.
            gps(LAT, LNG);
            press("Check-out rekan di stasiun GAMBIR tersimpan: CITRA LESTARI", DialogInterface.BUTTON_POSITIVE);
        } finally {
            // Puts back the seed check-in of 10003 that this test closes.
            checkedInAgain("10003");
        }
    }

    @Test
    public void aMemberIsRefusedTheLeaderButtons() {
        Activity menu = menu("10003");
        // Each leader button shows the same refusal to a member, and the dialog is dismissed
        // before the next button is tried.
        for (String button : new String[] {"TIKET ALBAH", "PRESENSI REKAN"}) {
            tapText(menu.getWindow().getDecorView(), button);
            press("Modul ini untuk leader OTC!", DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void receiveTheAlbahOfAnotherLeadersTicketButNotOfOnesOwn() throws Exception {
        Activity menu = menu("10004");
        Activity tiket = choose(menu, "TIKET ALBAH");
        RecyclerView rows = tiket.findViewById(R.id.recycleTiketAlbah);
        waitFor("the tickets", () -> texts(rows, R.id.trx_albah).contains("TKT-20-002"));
        // Swiping a ticket row starts receiving its albah; a ticket made by the same leader is
        // refused.
        swipe(rows, texts(rows, R.id.trx_albah).indexOf("TKT-20-002"));
        waitFor("the own-ticket refusal", () -> dialogText().startsWith("Tiket 'TKT-20-002' dibuat oleh anda"));
        lastDialog().dismiss();

        // A ticket made by another leader opens the albah receipt screen.
        swipe(rows, texts(rows, R.id.trx_albah).indexOf("TKT-20-001"));
        Activity albah = next(tiket);
        assertEquals(OTCPraPerjalananActivity.class, albah.getClass());
        RecyclerView items = albah.findViewById(R.id.recycleyALBAH);
        waitFor("the ticket's albah", () -> texts(items, R.id.namaalbah).contains("TISU GULUNG"));
        ((TextView) row(items, R.id.namaalbah, "TISU GULUNG").findViewById(R.id.jmlawal)).setText("20");
        tap(albah, R.id.btnSimpan);
        press("Albah tiket TKT-20-001 sudah diterima", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MenuOTCActivity.class, next(albah).getClass());
        // Row A01 of the ticket must hold the received quantity of 20 typed above.
        assertEquals(20, Db.row("SELECT qty_penerima FROM otc_tiket_albah WHERE id_order = 'TKT-20-001' AND id_albah = 'A01'").get("qty_penerima"));
    }

    @Test
    public void placeAColleagueInTheTrainsCars() {
        Activity menu = menu("10004");
        Activity list = choose(menu, "PENEMPATAN OTC");
        Activity tempat = placement(list);
        // The screen first shows the placement saved in the seed, which is K1-1 in the first
        // field.
        waitFor("the saved placement", () -> ((TextView) tempat.findViewById(R.id.edR1)).getText().toString().equals("K1-1"));
        // Typed in lower case, the car shows as K1-3 both in the saved dialog and on reopening.
        type(tempat, R.id.edR3, "k1-3");
        tap(tempat, R.id.btnTempatkan);
        press("Penempatan 10002 di rangkaian K1-1, K1-2, K1-3 tersimpan.", DialogInterface.BUTTON_POSITIVE);
        // Reopening the placement screen shows that the third car was stored.
        Activity again = placement(next(tempat));
        waitFor("the new placement", () -> ((TextView) again.findViewById(R.id.edR3)).getText().toString().equals("K1-3"));
    }

    @Test
    public void noteAJourneyActivityWithItsPhoto() {
        Activity menu = menu("10003");
        Activity kegiatan = choose(menu, "KEGIATAN PERJALANAN");
        assertEquals(OTCOnPerjalananActivity.class, kegiatan.getClass());
        RecyclerView ceklist = kegiatan.findViewById(R.id.recycleCeklist);
        waitFor("the toilet checklist", () -> texts(ceklist, R.id.txt_nama_kegiatan).contains("MENGGANTI TISU"));
        // A note needs a ticked checklist item and an explanation before it can be recorded.
        row(ceklist, R.id.txt_nama_kegiatan, "MENGGANTI TISU").findViewById(R.id.rowCheckBox).performClick();
        type(kegiatan, R.id.edPenjelasan, "Tisu toilet K1-1 diganti");
        tap(kegiatan, R.id.btnCatat);
        press("Catatan kegiatan anda di KA 20 sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        // The photo is taken only after the note is saved, and the saved note then shows a photo
        // icon.
        photo(kegiatan);
        waitFor("the uploaded photo", () -> dialogText().equals("Foto sudah diunggah, terima kasih."));
        RecyclerView notes = kegiatan.findViewById(R.id.recycleCatatan);
        waitFor("the note with its photo", () -> texts(notes, R.id.txt_namakategori).contains("TOILET")
                && row(notes, R.id.txt_namakategori, "TOILET").findViewById(R.id.imgAdaPhoto).getVisibility() == View.VISIBLE);
    }

    /** A checklist taller than the screen (40 more toilet activities for the test) keeps each tick on its own activity. */
    @Test
    public void anActivitysTickStaysWithItWhenTheChecklistScrolls() {
        try {
            // Adds 40 toilet activities with ids 101 to 140 to the checklist.
            for (int id = 101; id <= 140; id++) Db.exec("INSERT INTO otc_kegiatan VALUES (?, 1, ?, 1)", id, "KEGIATAN TAMBAHAN " + id);
            RecyclerView ceklist = choose(menu("10003"), "KEGIATAN PERJALANAN").findViewById(R.id.recycleCeklist);
            // 43 rows are the 40 added activities plus the 3 toilet activities from the seed.
            waitFor("the toilet checklist", () -> ceklist.getAdapter() != null && ceklist.getAdapter().getItemCount() == 43);
            row(ceklist, 0).findViewById(R.id.rowCheckBox).performClick();
            assertEquals(Set.of(0), tickedWhileScrolling(ceklist));
            // The adapter joins the ticked activity ids, each one prefixed with |, so ticking the
            // first row gives |11.
            assertEquals("|11", ((AdaptCeklistKegiatan) ceklist.getAdapter()).getKumpulanIdCeklist());
        } finally {
            // Deletes only the ids above 100, which are the ones added here.
            Db.exec("DELETE FROM otc_kegiatan WHERE id_kegiatan > 100");
        }
    }

    @Test
    public void recordingBeforeTheChecklistCameAsksForTheChecklist() {
        Activity menu = menu("10003");
        synchronized (Db.class) { // the stand-in's database is busy, so no checklist comes yet
            Activity kegiatan = choose(menu, "KEGIATAN PERJALANAN");
            tap(kegiatan, R.id.btnCatat);
            // Recording while the checklist is still empty asks for a checklist item instead of
            // sending anything.
            press("Mohon agar ceklist dipilih dulu.", DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void aNoteWithoutATrainDutyIsNotSent() {
        Activity menu = menu("10001");
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_NEGATIVE);
        // The screen is opened directly because the menu would refuse it before a check-in.
        Activity kegiatan = open(new Intent(menu, OTCOnPerjalananActivity.class));
        RecyclerView ceklist = kegiatan.findViewById(R.id.recycleCeklist);
        // Waits for both the checklist and the empty notes toast, so the tap below comes after
        // both loads.
        waitFor("the checklist and no notes", () -> texts(ceklist, R.id.txt_nama_kegiatan).contains("MENGGANTI TISU")
                && lastToast().equals("Anda belum mempunyai catatan Kegiatan"));
        row(ceklist, R.id.txt_nama_kegiatan, "MENGGANTI TISU").findViewById(R.id.rowCheckBox).performClick();
        tap(kegiatan, R.id.btnCatat);
        // The toast is passed as the failure message, so a failing run shows what was said
        // instead.
        assertTrue(lastToast(), lastToast().startsWith("Mohon anda CEK-IN"));
    }

    @Test
    public void reportATroubleWithItsPhotoButNotWithoutATitle() {
        Activity menu = menu("10004");
        Activity kendala = choose(menu, "LAPOR KENDALA");
        RecyclerView rows = kendala.findViewById(R.id.recycleKendala);
        waitFor("the train's reports", () -> texts(rows, R.id.txtjudulkendala).contains("AIR TOILET K1-2 HABIS"));
        Spinner kategori = kendala.findViewById(R.id.kategorikendala);
        // The category spinner is filled asynchronously, with 3 entries in the seed.
        waitFor("the categories", () -> kategori.getAdapter() != null && kategori.getAdapter().getCount() == 3);
        type(kendala, R.id.edPenjelasan, "Kaca jendela kursi 12A retak");
        tap(kendala, R.id.btnLaporkan);
        // A missing title is refused with a toast and no dialog, even though an explanation was
        // typed.
        assertEquals("Mohon judul kendala diisi", lastToast());

        // Chooses the second category before the report is sent.
        kategori.setSelection(1);
        type(kendala, R.id.edJudulKendala, "KACA K1-3 RETAK");
        tap(kendala, R.id.btnLaporkan);
        press("Laporan kendala pada ka 20 sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        photo(kendala);
        waitFor("the uploaded photo", () -> dialogText().equals("Foto sudah diunggah, terima kasih."));
        waitFor("the report with its photo", () -> texts(rows, R.id.txtjudulkendala).contains("KACA K1-3 RETAK")
                && row(rows, R.id.txtjudulkendala, "KACA K1-3 RETAK").findViewById(R.id.imgAdaPhoto).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTroubleReportWithoutATrainDutyIsNotSent() {
        Activity menu = menu("10001");
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_NEGATIVE);
        // Opened directly for the same reason as the note screen, since the menu refuses it before
        // check-in.
        Activity kendala = open(new Intent(menu, OTCKendalaDiPerjalanan.class));
        Spinner kategori = kendala.findViewById(R.id.kategorikendala);
        // Both loads must end first: the categories fill the spinner, and the report list comes
        // back empty.
        waitFor("the categories and no reports", () -> kategori.getAdapter() != null
                && lastToast().equals("Data kendala tidak ditemukan."));
        type(kendala, R.id.edJudulKendala, "KACA K1-3 RETAK");
        type(kendala, R.id.edPenjelasan, "Kaca jendela kursi 12A retak");
        tap(kendala, R.id.btnLaporkan);
        assertTrue(lastToast(), lastToast().startsWith("Mohon anda CEK-IN"));
    }

    @Test
    public void handOverTheAlbah() throws Exception {
        Activity menu = menu("10004");
        Activity serah = choose(menu, "SERAH TERIMA");
        TextView tiket = serah.findViewById(R.id.txtNoTiket);
        // The handover ticket number is made on the fly, so only its ST-20- prefix is known
        // beforehand.
        waitFor("the handover ticket", () -> tiket.getText().toString().startsWith("ST-20-"));
        RecyclerView items = serah.findViewById(R.id.recycleyST);
        waitFor("its albah", () -> texts(items, R.id.namaalbah).contains("PENGHARUM RUANGAN"));
        ((TextView) row(items, R.id.namaalbah, "PENGHARUM RUANGAN").findViewById(R.id.jmlawal)).setText("4");
        tap(serah, R.id.btnSimpanSerahTerima);
        // The expected dialog includes the ticket number read from the screen.
        press("Serah terima albah tiket " + tiket.getText() + " tersimpan", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MenuOTCActivity.class, next(serah).getClass());
        // The stored row is looked up by that same ticket number, for item A04.
        assertEquals(4, Db.row("SELECT qty_penyelia FROM otc_tiket_albah WHERE id_order = ? AND id_albah = 'A04'",
                tiket.getText().toString()).get("qty_penyelia"));
    }

    @Test
    public void savingTheHandoverBeforeItsTicketCameSaysThereIsNoAlbah() {
        Activity menu = menu("10004");
        synchronized (Db.class) { // the stand-in's database is busy, so no ticket comes yet
            Activity serah = choose(menu, "SERAH TERIMA");
            tap(serah, R.id.btnSimpanSerahTerima);
            // Saving with no ticket loaded yet is answered with a no-albah dialog, not a crash.
            press("Tidak ada data ALBAH!", DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void aMemberCheckedInByTheLeaderReloadsHisDuty() throws Exception {
        Activity menu = menu("10002");
        // Accepting the reload before any check-in reports that there is no duty yet.
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_POSITIVE);
        waitFor("no duty yet", () -> lastToast().startsWith("Anda belum check-in dinas"));

        // The leader's check-in is posted straight to the webservice, the way the leader's own
        // phone would send it.
        leaderChecksIn("10002");
        Activity presensi = choose(menu, "PRESENSI DINAS");
        tap(presensi, R.id.btnBackToMenuAwal);
        menu = next(presensi);
        // A second reload, after coming back from presensi, picks up the duty the leader created.
        press("Apakah anda mau memuat ulang", DialogInterface.BUTTON_POSITIVE);
        waitFor("the reloaded duty", () -> lastToast().equals("Informasi SPPD anda telah diload kembali, Terima Kasih"));
        // With the duty reloaded, the journey button opens its screen instead of asking for
        // CEK-IN.
        assertEquals(OTCOnPerjalananActivity.class, choose(menu, "KEGIATAN PERJALANAN").getClass());
    }

    /** Logs in; the otc user lands on the OTC menu. */
    private static Activity menu(String nip) {
        Activity menu = login(nip);
        // Fails at once if the NIP does not belong to an otc user.
        assertEquals(MenuOTCActivity.class, menu.getClass());
        return menu;
    }

    /** Taps the check-in or check-out button; the scanner reads the PPK's code and the GPS gives a fix. */
    private static void checkIn(Activity a, int button, double lat, double lng) {
        tap(a, button);
        scan(a, QR);
        waitFor("the QR code's place", () -> lastToast().equals("Tunggu, membaca koordinat anda..."));
        // Runs the work queued on the main thread after the toast, so that it has run before the
        // fix is given.
        shadowOf(Looper.getMainLooper()).idle();
        gps(lat, lng);
    }

    /** Swipes BUDI HARTONO (10002) in the colleagues' list; returns the placement screen. */
    private static Activity placement(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recycleRekanOTC);
        waitFor("the colleagues", () -> texts(rows, R.id.txt_namarekan).contains("BUDI HARTONO"));
        // The swipe uses the name's index in the list as its row position.
        swipe(rows, texts(rows, R.id.txt_namarekan).indexOf("BUDI HARTONO"));
        Activity tempat = next(list);
        assertEquals(OTCPenempatanAreaKerja.class, tempat.getClass());
        return tempat;
    }

    /** Taps the menu's button and opens the screen it starts, keeping its lifecycle in the test's hand. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> screen(Activity menu, String button) {
        tapText(menu.getWindow().getDecorView(), button);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; taking the next started
        // activity also consumes it.
        waitFor("the screen of " + button, () -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null);
        try {
            // Rebuilds the started screen from its intent's class name and runs it through setup;
            // a class that can't be loaded fails the test.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the steps while the webservice's duty table is missing, so its duty requests fail with a server error. */
    private static void serverError(Runnable steps) {
        // Renaming the table makes requests that read the duty table fail without touching its
        // rows.
        Db.exec("ALTER TABLE otc_dinas RENAME TO otc_dinas_hilang");
        try {
            steps.run();
        } finally {
            // Renames the table back even when the steps throw, so that later tests find it again.
            Db.exec("ALTER TABLE otc_dinas_hilang RENAME TO otc_dinas");
        }
    }

    /** Undoes a check-out of the seed's checked-in member on KA 20. */
    private static void checkedInAgain(String nip) {
        // Clears all four check-out columns of that NIP's KA 20 duty.
        Db.exec("UPDATE otc_dinas SET pulang = NULL, pulang_oleh = NULL, stasiun_pulang = NULL, jarak_pulang = NULL"
                + " WHERE nip = ? AND no_ka = '20'", nip);
    }

    /** The leader's phone checks the colleague in at GAMBIR. */
    private static void leaderChecksIn(String nip) throws Exception {
        // Posts the form as leader 10004; %2B encodes the + that prefixes each colleague's NIP,
        // and the distance is sent as 0.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:8443/ws?q=simpanpresensi_dinasrekan").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("nip=10004&col_niprekan=%2B" + nip + "&kode_qrcode=" + QR + "&kode_stasiun=GMR&tipecekindinasan=1&lat="
                    + LAT + "&lng=" + LNG + "&jarak=0").getBytes(StandardCharsets.UTF_8));
        }
        // The webservice answers JSON, and a status of 1 at its start means that the check-in was
        // saved.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"status\":1"));
    }

    /** The row of the list whose view id shows this text. */
    private static View row(RecyclerView list, int id, String text) {
        // The text's index among the rows is used as the adapter position; it only has a holder if
        // that row is bound on screen.
        return list.findViewHolderForAdapterPosition(texts(list, id).indexOf(text)).itemView;
    }
}
