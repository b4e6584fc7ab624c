/*
 * Drives the CUKER screens end to end under Robolectric, using the JobTest helpers (login, tap,
 * swipe, type, press, next, waitFor, lastToast). The server side comes from CukerActions and Db in
 * the webservice package. Most tests log in as a seeded worker, open a stage of MenuCukerActivity
 * through stage, and wait for rows that arrive asynchronously before acting on them. The private
 * helpers stage, open, document, proses, idle and pick wrap the repeated sequences. The one test
 * that edits a row directly restores it in a finally block.
 */
package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.CUKER.CKR_ListWorkOrderActivity;
import id.gallarix.reskacleancrewapp.CUKER.CKR_PascaPekerjaanActivity;
import id.gallarix.reskacleancrewapp.CUKER.CKR_PraPekerjaanActivity;
import id.gallarix.reskacleancrewapp.CUKER.CKR_ProsesWOActivity;
import id.gallarix.reskacleancrewapp.CUKER.InputHasilKerja;
import id.gallarix.reskacleancrewapp.CUKER.MenuCukerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import webservice.CukerActions;
import webservice.Db;

/**
 * The CUKER jobs of a cuker worker (seed 30001, owner of WO-0001..WO-0004; 30002 owns none):
 * work-order lists by stage, delegation, documentation before and after, closing; and the clock of
 * the work report screen kept in this package.
 */
public class CukerJobsTest extends JobTest {

    /**
     * In DAFTAR WORKORDER, WO-0002 must be listed and WO-0003 must not; the other three stages
     * expect the reverse, and WO-0005 never appears for this worker.
     */
    @Test
    public void eachStageListsTheWorkOrdersOfItsStatus() {
        Activity menu = login("30001");
        String[] stages = {"DAFTAR WORKORDER", "DOKUMENTASI BEFORE", "DOKUMENTASI AFTER", "CLOSING WORKORDER"};
        for (String stage : stages) {
            Activity list = stage(menu, stage);
            assertEquals(stage, "CUCI KERETA", list.getIntent().getStringExtra("NAMAMODUL"));
            boolean terima = stage.equals("DAFTAR WORKORDER");
            RecyclerView rows = list.findViewById(R.id.recycleWorkOrder);
            waitFor(stage + " rows", () -> texts(rows, R.id.txt_wo).contains(terima ? "WO-0002" : "WO-0003"));
            assertFalse(stage, texts(rows, R.id.txt_wo).contains(terima ? "WO-0003" : "WO-0002"));
            assertFalse(stage, texts(rows, R.id.txt_wo).contains("WO-0005"));
            // Each round goes back through btn_kemenuUtama, so the next stage starts from a fresh
            // menu activity.
            tap(list, R.id.btn_kemenuUtama);
            menu = next(list);
        }
    }

    @Test
    public void aStageWithNoOrdersSaysSo() {
        // Worker 30002 owns no orders, so the list takes its empty branch; the toast and the
        // visible refresh button both check that branch.
        Activity list = stage(login("30002"), "DAFTAR WORKORDER");
        waitFor("the empty-list toast", () -> lastToast().equals("Tiket WorkOrder dgn status tertentu belum ada"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnrefresh).getVisibility());
    }

    @Test
    public void delegateAWorkOrder() {
        Activity list = stage(login("30001"), "DAFTAR WORKORDER");
        Activity wo = open(list, "WO-0001");
        assertEquals(CKR_ProsesWOActivity.class, wo.getClass());
        TextView wagon = wo.findViewById(R.id.edNoKereta);
        RecyclerView team = wo.findViewById(R.id.recycleYgMengerjakan);
        // The wagon number and the first area's team come from two separate replies, so each is
        // awaited on its own.
        waitFor("the wagon", () -> wagon.getText().toString().equals("K1 0 18 12"));
        waitFor("who works in the first area", () -> texts(team, R.id.namatim).contains("FAJAR NUGROHO"));

        Spinner members = wo.findViewById(R.id.namatimcuker);
        // Index 1 is the second member; asserting GITA PERMATA makes a changed seed fail here
        // rather than later.
        pick(members, 1);
        assertEquals("GITA PERMATA", members.getSelectedItem());
        tap(wo, R.id.tambahkan);
        waitFor("the assigned member", () -> texts(team, R.id.namatim).contains("GITA PERMATA"));

        // Holding the lock on CukerActions stalls the server's removal, so the swipe's request is
        // still pending during the second of idling; the toast and the list are checked only after
        // the lock is released.
        synchronized (CukerActions.class) { // a slow server: the removal waits while this is held
            swipe(team, texts(team, R.id.namatim).indexOf("GITA PERMATA"));
            idle(1000);
        }
        waitFor("the removal", () -> lastToast().equals("Tim Cuker sukses diremove dari penugasan!"));
        // Exact list equality proves the member is gone and that FAJAR NUGROHO was not duplicated
        // by a reload.
        waitFor("the list without the member", () -> texts(team, R.id.namatim).equals(List.of("FAJAR NUGROHO")));
        Spinner areas = wo.findViewById(R.id.namaarea);
        // Switching to the second area and back reloads the team from the server, so the removal
        // is shown to be stored and not only dropped from the view.
        pick(areas, 1);
        waitFor("the second area's list", () -> texts(team, R.id.namatim).isEmpty());
        pick(areas, 0);
        waitFor("the first area without the member", () -> texts(team, R.id.namatim).equals(List.of("FAJAR NUGROHO")));

        tap(wo, R.id.btnSimpan);
        press("Apakah tiket WO-0001 akan diproses?", DialogInterface.BUTTON_POSITIVE);
        Activity menu = next(wo);
        assertEquals(MenuCukerActivity.class, menu.getClass());
        assertEquals("Workorder sudah sukses dirubah statusnya menjadi Proses!", lastToast());
        // After processing, WO-0001 is in status 2 and so appears in the DOKUMENTASI BEFORE list.
        RecyclerView before = stage(menu, "DOKUMENTASI BEFORE").findViewById(R.id.recycleWorkOrder);
        waitFor("the delegated order in status 2", () -> texts(before, R.id.txt_wo).contains("WO-0001"));
    }

    @Test
    public void addingAMemberWithoutATeamOrTicketDataDoesNothing() {
        // Points WO-0002 at team T9 so the screen has its two areas but no team data; the finally
        // block restores T1 even if a wait times out.
        Db.exec("UPDATE ckr_wo SET id_tim = 'T9' WHERE idwo = 'WO-0002'");
        try {
            Activity wo = proses("WO-0002");
            waitFor("the areas", () -> ((Spinner) wo.findViewById(R.id.namaarea)).getCount() == 2);
            tap(wo, R.id.tambahkan);
        } finally {
            Db.exec("UPDATE ckr_wo SET id_tim = 'T1' WHERE idwo = 'WO-0002'");
        }
        // WO-0009 has no data at all; the toast confirms that branch before the tap.
        Activity unknown = proses("WO-0009");
        waitFor("the no-data toast", () -> lastToast().equals("Belum ada data. Terima Kasih"));
        tap(unknown, R.id.tambahkan);
        // Neither tap may write a rating row for either ticket.
        assertEquals(0, Db.rows("SELECT idpenilaian FROM ckr_penilaian WHERE idwo IN ('WO-0002', 'WO-0009')").size());
    }

    @Test
    public void documentationBefore() {
        Activity pra = open(stage(login("30001"), "DOKUMENTASI BEFORE"), "WO-0003");
        assertEquals(CKR_PraPekerjaanActivity.class, pra.getClass());
        RecyclerView photos = pra.findViewById(R.id.recListPhotoSebelum);
        document(pra, R.id.imgFoto, "Kabin sebelum dicuci");
        waitFor("the saved note", () -> texts(photos, R.id.txtketerangan).contains("Kabin sebelum dicuci"));
    }

    @Test
    public void documentationAfterShowsThePhoto() {
        Activity pasca = open(stage(login("30001"), "DOKUMENTASI AFTER"), "WO-0003");
        assertEquals(CKR_PascaPekerjaanActivity.class, pasca.getClass());
        RecyclerView photos = pasca.findViewById(R.id.recListPhotoSesudah);
        document(pasca, R.id.imgFotoPasca, "Kabin sesudah dicuci");
        waitFor("the saved note", () -> texts(photos, R.id.txtketerangan).contains("Kabin sesudah dicuci"));
        // The row index of the note finds the holder whose image view must receive the photo.
        int row = texts(photos, R.id.txtketerangan).indexOf("Kabin sesudah dicuci");
        ImageView image = photos.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.photocuker);
        waitFor("the photo from the photo server", () -> {
            // Each poll advances the main looper 250 ms so the loader's delayed batch can deliver
            // the image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the image loader's batch delay
            return image.getDrawable() != null;
        });
    }

    @Test
    public void savingDocumentationNeedsANoteAndAPhoto() {
        Activity pra = open(stage(login("30001"), "DOKUMENTASI BEFORE"), "WO-0003");
        // The note is checked before the photo, so with both missing only the note message shows.
        tap(pra, R.id.btn_simpan);
        assertEquals("Mohon catatan harus diisikan terlebih dahulu", lastToast());
        type(pra, R.id.edCatatan, "Tanpa foto");
        tap(pra, R.id.btn_simpan);
        assertEquals("Silahkan anda ambil photo terlebih dulu!", lastToast());
    }

    @Test
    public void closeAWorkOrder() {
        Activity list = stage(login("30001"), "CLOSING WORKORDER");
        RecyclerView rows = list.findViewById(R.id.recycleWorkOrder);
        waitFor("the orders", () -> texts(rows, R.id.txt_wo).contains("WO-0004"));
        swipe(rows, texts(rows, R.id.txt_wo).indexOf("WO-0004"));
        // After the confirmation, next(list) is the work-order screen in closing mode, which the
        // title assertion checks.
        press("Apakah Tiket WO :WO-0004 telah selesai dikerjakan?", DialogInterface.BUTTON_POSITIVE);
        Activity wo = next(list);
        assertEquals("CLOSING WORKORDER", ((TextView) wo.findViewById(R.id.txtTitle)).getText().toString());
        tap(wo, R.id.btnSimpan);
        press("Apakah tiket WO-0004 akan diproses?", DialogInterface.BUTTON_POSITIVE);
        Activity menu = next(wo);
        RecyclerView closing = stage(menu, "CLOSING WORKORDER").findViewById(R.id.recycleWorkOrder);
        // Waiting for WO-0003 makes sure the list has loaded; otherwise an empty list would also
        // pass the assertFalse that follows.
        waitFor("the closing list", () -> texts(closing, R.id.txt_wo).contains("WO-0003"));
        assertFalse(texts(closing, R.id.txt_wo).contains("WO-0004"));
    }

    @Test
    public void theReportClockStopsWithItsScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputHasilKerja.class).putExtra("NIP", "40001");
        // setup runs create, start and resume, so the clock is running before the wait.
        ActivityController<InputHasilKerja> report = Robolectric.buildActivity(InputHasilKerja.class, intent).setup();
        TextView clock = report.get().findViewById(R.id.xJamRIMS);
        // The field starts as "  :  :  ", and the wait ends once the first tick has written a
        // time.
        waitFor("the clock to tick", () -> !clock.getText().toString().equals("  :  :  "));
        // After destroy and 100 ms to settle, the text is captured; it must stay the same through
        // 1.5 s of further idling.
        report.pause().stop().destroy();
        idle(100);
        String stopped = clock.getText().toString();
        idle(1500);
        assertEquals(stopped, clock.getText().toString());
    }

    /** Taps the menu's button of a stage; returns the work-order list it opens. */
    private static Activity stage(Activity menu, String button) {
        assertEquals(MenuCukerActivity.class, menu.getClass());
        tapText(menu.getWindow().getDecorView(), button);
        Activity list = next(menu);
        assertEquals(CKR_ListWorkOrderActivity.class, list.getClass());
        return list;
    }

    /** Swipes the work order's row in the list; returns the screen it opens. */
    private static Activity open(Activity list, String idwo) {
        RecyclerView rows = list.findViewById(R.id.recycleWorkOrder);
        // The rows arrive asynchronously, so the position is looked up only once the ticket is
        // listed.
        waitFor(idwo + " in the list", () -> texts(rows, R.id.txt_wo).contains(idwo));
        swipe(rows, texts(rows, R.id.txt_wo).indexOf(idwo));
        return next(list);
    }

    /** Takes a photo, writes the note and saves. */
    private static void document(Activity a, int photoButton, String note) {
        tap(a, photoButton);
        photo(a);
        type(a, R.id.edCatatan, note);
        tap(a, R.id.btn_simpan);
        // The save is done once a dialog whose text starts with "Dokumentasi" is showing.
        waitFor("the saved documentation", () -> lastDialog() != null && dialogText().startsWith("Dokumentasi"));
    }

    /** Opens the work-order screen of a ticket as the list's swipe in DAFTAR WORKORDER does. */
    private static Activity proses(String idwo) {
        // The extras are those a DAFTAR WORKORDER swipe sets, for worker 30001, so a ticket can be
        // opened without going through the list.
        return open(new Intent(RuntimeEnvironment.getApplication(), CKR_ProsesWOActivity.class)
                .putExtra("NIP", "30001").putExtra("NAMA", "EKO PRASETYO").putExtra("TIKETWO", idwo)
                .putExtra("PROSES", "TERIMA").putExtra("TGLWO", "2024-05-03").putExtra("JENISWO", "CKB"));
    }

    /** Lets this much time pass on the clock, running what the main looper is handed meanwhile. */
    private static void idle(long millis) {
        // Polls every 20 ms of real time and runs whatever the main looper has been handed, so
        // replies delivered from other threads get processed; the final idle catches anything
        // posted at the very end.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the spinner, as a tap in its drop-down does. */
    private static void pick(Spinner spinner, int position) {
        // After setSelection, 100 ms on the main looper lets the selection callback, and the
        // requests it starts, run before the caller goes on.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
