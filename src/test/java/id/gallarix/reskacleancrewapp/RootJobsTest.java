/*
 * Drives the login, registration, pre-duty question, main menu, work report, rating, Juknis and
 * logout screens under Robolectric, reading and changing the back-end rows in the webservice.Db
 * tables. Each test starts from a login or an explicit Intent, acts through views and dialogs, and
 * then checks the next activity, the dialog or toast text, the shared preferences or a row count.
 * All tests share these tables, so a test that changes pegawai, pertanyaan or tugas rows puts them
 * back in a finally block. Report and rating counts are compared before and after, because earlier
 * tests may already have added rows.
 */
package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;

import id.gallarix.reskacleancrewapp.CUKER.InputHasilKerja;
import id.gallarix.reskacleancrewapp.CUKER.InputPenilaian;
import id.gallarix.reskacleancrewapp.CUKER.MenuCukerActivity;
import id.gallarix.reskacleancrewapp.adapter.AdaptPertanyaan;
import id.gallarix.reskacleancrewapp.adapter.AdaptTugas;
import id.gallarix.reskacleancrewapp.K2.MenuK2Activity;
import id.gallarix.reskacleancrewapp.OTC.MenuOTCActivity;
import id.gallarix.reskacleancrewapp.helper.CaptureActivityPortrait;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import webservice.Db;

/** The jobs of the login screens and of the main menu (issues 3 and 4), against the stand-in. */
public class RootJobsTest extends JobTest {

    @Test
    public void logInOpensTheMenuOfTheUsersUnit() {
        // The NIP chosen decides the menu: in this data, 10001 lands on MenuOTCActivity, 20001 on
        // MenuK2Activity, 30001 on MenuCukerActivity and 40002 on MainMenuActivity.
        assertEquals(MenuOTCActivity.class, login("10001").getClass());
        // After 10001 logs in, its tingkat is expected to be stored in the shared preferences as
        // the string "8".
        assertEquals("8", new SharedPrefManager(RuntimeEnvironment.getApplication()).getSpTingkat());
        assertEquals(MenuK2Activity.class, login("20001").getClass());
        assertEquals(MenuCukerActivity.class, login("30001").getClass());
        assertEquals(MainMenuActivity.class, login("40002").getClass());
    }

    @Test
    public void logInRefusesShortAndUnknownNipsAndWrongPasswords() {
        Activity masuk = launch();
        // The four-digit 1234 is refused with the fill-in prompt, and that dialog is read at once,
        // with no waiting. The five-digit 99999 is answered later, so it is polled with
        // waitDialog.
        type(masuk, R.id.edNIP, "1234");
        tap(masuk, R.id.btnberikutnya);
        assertEquals("Mohon NIP diisi terlebih dahulu!", dialogText());
        type(masuk, R.id.edNIP, "99999");
        tap(masuk, R.id.btnberikutnya);
        waitDialog("NIP tidak dikenal");
        type(masuk, R.id.edNIP, "40002");
        tap(masuk, R.id.btnberikutnya);
        Activity password = next(masuk);
        type(password, R.id.edPASSWORD, "54321");
        tap(password, R.id.btnEksekusi);
        waitDialog("Mohon isikan dengan akun dari RIMS");
        // Neither the unknown NIP nor the wrong password 54321 for 40002 may start a further
        // screen.
        assertNull(shadowOf(password).getNextStartedActivity());
    }

    @Test
    public void aLoginRefusedForANonOperationalUnitDoesNotStayLoggedIn() {
        // Makes 40001 a non_ops employee for this test only; 86 restores 'biasa', because later
        // tests log 40001 in as an ordinary user.
        Db.exec("UPDATE pegawai SET jenispegawai = 'non_ops' WHERE nip = '40001'");
        try {
            Activity masuk = launch();
            type(masuk, R.id.edNIP, "40001");
            tap(masuk, R.id.btnberikutnya);
            Activity password = next(masuk);
            type(password, R.id.edPASSWORD, "12345");
            tap(password, R.id.btnEksekusi);
            waitDialog("tidak terdaftar pada unit");
            // The refusal arrives after the password step, and it must not leave the logged-in
            // flag set, so the next launch still starts at the NIP screen.
            assertFalse(new SharedPrefManager(password).getSPSudahLogin());
            // The dialog's OK button is expected to end the app, not return to the login screens.
            assertTrue(exits(() -> pressButton(DialogInterface.BUTTON_POSITIVE)));
        } finally {
            Db.exec("UPDATE pegawai SET jenispegawai = 'biasa' WHERE nip = '40001'");
        }
    }

    @Test
    public void aNewPhoneIsSentToRegistration() {
        Activity masuk = launch();
        type(masuk, R.id.edNIP, "40003");
        tap(masuk, R.id.btnberikutnya);
        // 40003 is expected to get the new-device dialog, and its positive button should open
        // Pendaftaran.
        press("device baru", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Pendaftaran.class, next(masuk).getClass());
    }

    @Test
    public void registeringSetsThePasswordThatThenLogsIn() {
        Activity masuk = launch();
        type(masuk, R.id.edNIP, "50001");
        tap(masuk, R.id.btnberikutnya);
        press("belum terdaftar", DialogInterface.BUTTON_POSITIVE);
        // A one-element array lets the polling lambda keep the Intent it finds. Building
        // Pendaftaran from that Intent keeps the NIP and name extras that Masuk put on it.
        Intent[] started = new Intent[1];
        waitFor("registration", () -> (started[0] = shadowOf(masuk).getNextStartedActivity()) != null);
        ActivityController<Pendaftaran> controller = Robolectric.buildActivity(Pendaftaran.class, started[0]);
        // The IMEI is set on the activity's own TelephonyManager before setup() runs its
        // lifecycle. Without it, Kirim fails with the toast checked in the next test.
        shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Activity register = controller.setup().get();

        type(register, R.id.edPassword, "rahasia1");
        type(register, R.id.edRPassword, "rahasia2");
        tap(register, R.id.btnKirim);
        // Different passwords are refused by a toast on the spot, so no dialog is shown and
        // nothing is sent.
        assertEquals("Password dan Confirm Password harus sama.", lastToast());
        type(register, R.id.edRPassword, "rahasia1");
        tap(register, R.id.btnKirim);
        press("login dengan password baru", DialogInterface.BUTTON_POSITIVE);

        Activity again = next(register);
        // After registering, the login screen comes back with 50001 already filled in, so the test
        // taps Berikutnya without typing it again.
        assertEquals("50001", ((TextView) again.findViewById(R.id.edNIP)).getText().toString());
        tap(again, R.id.btnberikutnya);
        Activity password = next(again);
        type(password, R.id.edPASSWORD, "rahasia1");
        tap(password, R.id.btnEksekusi);
        // The new password works, and 50001's first login goes to the pre-duty questions.
        assertEquals(PertanyaanSebelumTugas.class, next(password).getClass());
    }

    @Test
    public void registrationOpensBeforeThePhoneStatePermissionIsGranted() {
        // The permission is denied for the app and for the shadow TelephonyManager. The screen
        // must still open, and the IMEI check is only made on Kirim, which then asks for
        // READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pendaftaran.class).putExtra("NIP", "50001").putExtra("NAMA", "KARTIKA DEWI");
        ActivityController<Pendaftaran> controller = Robolectric.buildActivity(Pendaftaran.class, intent);
        shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        try {
            Activity register = controller.setup().get();
            type(register, R.id.edPassword, "rahasia1");
            type(register, R.id.edRPassword, "rahasia1");
            tap(register, R.id.btnKirim);
            assertEquals("IMEI handphone anda tidak terdeteksi!", lastToast());
            assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(register).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            // The TelephonyManager flag is turned back on even when an assertion above fails.
            shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(true);
        }
    }

    @Test
    public void thePreDutyAnswersAreSavedAndLeadToTheMainMenu() {
        Activity questions = login("40001");
        assertEquals(PertanyaanSebelumTugas.class, questions.getClass());
        RecyclerView list = questions.findViewById(R.id.recyclePertanyaan);
        RecyclerView earlier = questions.findViewById(R.id.recycleCatatanJawaban);
        // 40001 is expected to see three questions and one earlier answer note. Ticking rows 0 and
        // 2 and confirming leads to a dialog containing "total nilai 8".
        waitFor("the questions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(1, earlier.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.rowCheckBox).performClick();
        row(list, 2).findViewById(R.id.rowCheckBox).performClick();
        tap(questions, R.id.btnsimpanjawaban);
        pressButton(DialogInterface.BUTTON_POSITIVE);
        press("total nilai 8", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainMenuActivity.class, next(questions).getClass());
        // Once the form has been saved, logging in again the same day skips the questions and goes
        // straight to the main menu.
        assertEquals(MainMenuActivity.class, login("40001").getClass());
    }

    /** A questions list taller than the screen (40 more questions for the test) keeps each tick on its own question. */
    @Test
    public void aQuestionsTickStaysWithItWhenTheListScrolls() {
        try {
            // Forty extra questions, ids 101 to 140, make the list 3 + 40 = 43 rows, enough to
            // scroll past the screen and reuse row views.
            for (int id = 101; id <= 140; id++) Db.exec("INSERT INTO pertanyaan VALUES (?, ?, 1, 0)", id, "Pertanyaan tambahan " + id);
            // as CekPassword opens it for 40001, whose form may already be done today by another test
            Activity questions = open(new Intent(RuntimeEnvironment.getApplication(), PertanyaanSebelumTugas.class)
                    .putExtra("NIP", "40001").putExtra("NAMA", "HENDRA WIJAYA").putExtra("PETUGAS", "BIASA"));
            RecyclerView list = questions.findViewById(R.id.recyclePertanyaan);
            waitFor("the questions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 43);
            row(list, 0).findViewById(R.id.rowCheckBox).performClick();
            // Only position 0 may show a tick while the list scrolls, and the adapter's collected
            // ids must still be just the first question's "|7".
            assertEquals(Set.of(0), tickedWhileScrolling(list));
            assertEquals("|7", ((AdaptPertanyaan) list.getAdapter()).getKumpulanIdCeklist());
        } finally {
            // Removing the extra questions restores the three-row list that the other question
            // test expects.
            Db.exec("DELETE FROM pertanyaan WHERE id > 100");
        }
    }

    @Test
    public void simpanBeforeTheQuestionsLoadShowsNoData() {
        // 99999 has no questions, so the load ends with the refresh button shown. Clearing earlier
        // toasts makes sure that the "Tidak ada data" checked below comes from this tap.
        Activity questions = open(new Intent(RuntimeEnvironment.getApplication(), PertanyaanSebelumTugas.class)
                .putExtra("NIP", "99999").putExtra("NAMA", "TIDAK ADA").putExtra("PETUGAS", "BIASA"));
        waitFor("the refresh button", () -> questions.findViewById(R.id.btnrefresh).getVisibility() == View.VISIBLE);
        ShadowToast.reset();
        tap(questions, R.id.btnsimpanjawaban);
        assertEquals("Tidak ada data", lastToast());
        assertNull(lastDialog());
    }

    @Test
    public void aWorkReportRaisesTheTickedTasksCount() {
        Activity report = scanAtMainMenu("KEBERSIHAN KEINDAHAN", "QR-K2-GMR-01");
        assertEquals(InputHasilKerja.class, report.getClass());
        RecyclerView list = report.findViewById(R.id.ListYgHarusDinilai);
        waitFor("the tasks", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Saving waits for the xJamRIMS view to become visible, so the report is not sent before
        // that view has loaded.
        waitFor("the server clock", () -> report.findViewById(R.id.xJamRIMS).getVisibility() == View.VISIBLE);
        long before = count("laporan", 3);
        row(list, 2).findViewById(R.id.rowCheckBox).performClick();
        type(report, R.id.edUraian, "Tempat sampah sudah dikosongkan");
        tap(report, R.id.btnSimpan);
        press("sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainMenuActivity.class, next(report).getClass());
        // The third row is expected to be task 3, so ticking it adds exactly one laporan row for
        // idtugas 3.
        assertEquals(before + 1, count("laporan", 3));
    }

    /** A task list taller than the screen (40 more tasks at R02 for the test) keeps each tick on its own task. */
    @Test
    public void aTasksTickStaysWithItWhenTheListScrolls() {
        try {
            // R02 normally has 2 tasks; 40 more make 42 rows, and the tasks are removed again at
            // 220 so the next test sees 2.
            for (int id = 101; id <= 140; id++) Db.exec("INSERT INTO tugas VALUES (?, 'R02', ?)", id, "Tugas tambahan " + id);
            Activity report = scanAtMainMenu("KEBERSIHAN KEINDAHAN", "QR-K2-GMR-02");
            RecyclerView list = report.findViewById(R.id.ListYgHarusDinilai);
            waitFor("the tasks", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 42);
            row(list, 0).findViewById(R.id.rowCheckBox).performClick();
            assertEquals(Set.of(0), tickedWhileScrolling(list));
            // After scrolling, the adapter's collected task ids still hold only the first row's
            // "+4".
            assertEquals("+4", ((AdaptTugas) list.getAdapter()).getKumpulanIdTugas());
        } finally {
            Db.exec("DELETE FROM tugas WHERE idtugas > 100");
        }
    }

    @Test
    public void aReportNeedsATickedTaskAndADescriptionAndGoesBackToTheMainMenu() {
        Activity report = scanAtMainMenu("KEBERSIHAN KEINDAHAN", "QR-K2-GMR-02");
        RecyclerView list = report.findViewById(R.id.ListYgHarusDinilai);
        waitFor("the tasks", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        long before = count("laporan", 4);
        tap(report, R.id.btnSimpan);
        assertEquals("Maaf, Mohon pilih item pekerjaan yang anda lakukan", dialogText());
        row(list, 0).findViewById(R.id.rowCheckBox).performClick();
        tap(report, R.id.btnSimpan);
        assertEquals("Mohon Uraian pekerjaan anda isi.", dialogText());
        // Neither refusal, for no ticked task and then for no description, may write a laporan row
        // for task 4.
        assertEquals(before, count("laporan", 4));
        tap(report, R.id.btnGoback);
        assertEquals(MainMenuActivity.class, next(report).getClass());
    }

    @Test
    public void theMainMenuRefusesAnotherContractsOrAnUnknownQrCode() {
        Activity menu = login("40002");
        tapText(menu.getWindow().getDecorView(), "CUCI KERETA");
        // A K2 code under the CUCI KERETA button is refused with a dialog naming the contract that
        // owns it. An unknown code under GORDYN-ACCECORIS is refused as unknown, and neither scan
        // starts a screen.
        scan(menu, "QR-K2-GMR-01");
        waitDialog("QRCode Salah, milik KEBERSIHAN-KEINDAHAN");
        tapText(menu.getWindow().getDecorView(), "GORDYN-ACCECORIS");
        scan(menu, "QR-TIDAK-ADA");
        waitDialog("tidak dikenal");
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aScanReachesTheMainMenuRecreatedWhileTheScannerWasOpen() {
        login("40002");
        // A second MainMenuActivity is driven through its controller so that it can be recreated
        // while the scanner is open, as after a rotation.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        tapText(controller.get().getWindow().getDecorView(), "KEBERSIHAN KEINDAHAN");
        assertEquals(CaptureActivityPortrait.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.recreate();
        // The result is handed to the recreated instance with the request code and the SCAN_RESULT
        // extras that zxing's IntentIntegrator parses. The KEBERSIHAN KEINDAHAN choice must
        // survive recreation for InputHasilKerja to open.
        shadowOf(controller.get()).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "QR-K2-GMR-01").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(InputHasilKerja.class, next(controller.get()).getClass());
    }

    @Test
    public void aSupervisorsRatingRaisesTheTasksRatedCount() {
        Activity rating = scanAtMainMenu("PENILAIAN", "QR-K2-GMR-01");
        assertEquals(InputPenilaian.class, rating.getClass());
        RecyclerView list = rating.findViewById(R.id.ListPenilaian);
        waitFor("the tasks", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        long before = count("penilaian", 1);
        // Tapping the first row picks task 1, so saving a rating of 90 adds one penilaian row for
        // idtugas 1.
        row(list, 0).performClick();
        type(rating, R.id.edNilai, "90");
        type(rating, R.id.edKetPenilaian, "Lantai bersih");
        tap(rating, R.id.btnSimpanPenilaian);
        press("Penilaian anda sudah disimpan", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainMenuActivity.class, next(rating).getClass());
        assertEquals(before + 1, count("penilaian", 1));
    }

    @Test
    public void juknisShowsTheUsersModuleAndGoesBackToItsMenu() {
        // Each pair is a NIP and the unit name that its Juknis module text must end with. Kembali
        // must return to that user's own menu class.
        String[][] users = {
                {"30001", "CUCI KERETA"}, {"20001", "KEBERSIHAN-KEINDAHAN"}, {"10001", "ONTRIP CLEANING"}};
        for (String[] user : users) {
            Activity menu = login(user[0]);
            tapText(menu.getWindow().getDecorView(), "JUKNIS");
            Activity juknis = next(menu);
            assertEquals(Juknis.class, juknis.getClass());
            assertTrue(((TextView) juknis.findViewById(R.id.txtModulJuknis)).getText().toString().endsWith(user[1]));
            tap(juknis, R.id.btnKembaliJuknis);
            assertEquals(menu.getClass(), next(juknis).getClass());
        }
    }

    @Test
    public void keluarInEachMenuEndsTheLogin() {
        // For each of the four menus, KELUAR and OK must end the app and clear the login flag.
        // Reopening the same menu then sends the user to Masuk.
        for (String nip : new String[] {"40002", "30001", "20001", "10001"}) {
            Activity menu = login(nip);
            assertTrue(exits(() -> {
                tapText(menu.getWindow().getDecorView(), "KELUAR");
                pressButton(DialogInterface.BUTTON_POSITIVE);
            }));
            assertFalse(new SharedPrefManager(menu).getSPSudahLogin());
            Activity reopened = open(new Intent(menu, menu.getClass()));
            assertEquals(Masuk.class, next(reopened).getClass());
        }
    }

    /** Logs the supervisor in, taps a main menu button and lets the scanner read the text. */
    private static Activity scanAtMainMenu(String button, String qr) {
        // 40002 is the user whose login lands on MainMenuActivity, where these buttons are.
        Activity menu = login("40002");
        tapText(menu.getWindow().getDecorView(), button);
        scan(menu, qr);
        return next(menu);
    }

    private static void waitDialog(String text) {
        // Polls until the shown dialog contains the text as a substring, for replies that arrive
        // after the tap returns.
        waitFor("a dialog saying " + text, () -> dialogText().contains(text));
    }

    /** How many rows of the stand-in's reports or ratings name this task. */
    private static long count(String table, int idtugas) {
        // The table name is joined into the SQL, so only the fixed names laporan and penilaian are
        // passed. The count is read as a Number so that any integer type the query returns can be
        // turned into a long.
        return ((Number) Db.row("SELECT COUNT(*) AS n FROM " + table + " WHERE idtugas = ?", idtugas).get("n")).longValue();
    }
}
