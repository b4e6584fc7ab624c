package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import webservice.StandIn;

/**
 * Base of the job tests: the app runs under Robolectric against the webservice stand-in, and a test
 * plays the user (taps, typing) and the phone's devices (QR scanner, camera, GPS).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * Starts the stand-in once per JVM. Test JVMs of one machine share its ports: each holds a file lock
     * for its life, and waits for a port that another process still holds.
     */
    @BeforeClass
    public static synchronized void startStandIn() throws Exception {
        // A system property: each Robolectric sandbox loads this class anew, the lock is the JVM's.
        if (System.getProperty("standin.lock") == null) {
            FileChannel lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "reskaclean-standin.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            lock.lock();
            System.setProperty("standin.lock", "held");
        }
        for (int tries = 0; System.getProperty("webservice.started") == null && !portsFree(); tries++) {
            if (tries == 150) fail("the stand-in's ports stay taken");
            Thread.sleep(2000);
        }
        StandIn.start();
    }

    private static boolean portsFree() {
        try (ServerSocket https = new ServerSocket(8443, 1, InetAddress.getLoopbackAddress());
             ServerSocket http = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The phone as the user set it up: the permissions the app asks for granted, the GPS on, and the
     * providers of the app's manifest started (Picasso's hands it the context).
     */
    @Before
    public void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.setupContentProvider(PicassoProvider.class, "id.gallarix.reskacleancrewapp.com.squareup.picasso");
    }

    /** Idles the main looper (where Volley delivers its replies) until the condition holds; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the app from its launcher, as the phone does. */
    protected static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", intent);
        return open(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen starts another one, then opens that one. */
    protected static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Logs in through Masuk and CekPassword with the seed password; returns the screen the login opens. */
    protected static Activity login(String nip) {
        Activity masuk = launch();
        type(masuk, R.id.edNIP, nip);
        tap(masuk, R.id.btnberikutnya);
        Activity password = next(masuk);
        type(password, R.id.edPASSWORD, "12345");
        tap(password, R.id.btnEksekusi);
        return next(password);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the menu's button with this label; returns the screen it opens. */
    protected static Activity choose(Activity menu, String button) {
        tapText(menu.getWindow().getDecorView(), button);
        return next(menu);
    }

    /**
     * Scrolls the button with this label anywhere under the view (a boom menu's buttons, say) wholly on
     * screen, as the user would, and taps it.
     */
    protected static void tapText(View root, String label) {
        View button = find(root, label);
        if (button == null) fail("no button " + label);
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        if (!button.getGlobalVisibleRect(shown) || shown.height() < button.getHeight()) fail(label + " can't be brought on screen");
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the device screen the activity asked for (scanner, camera) with this result. */
    protected static void answer(Activity a, Intent result) {
        waitFor("a device request", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity(); // the device screen is answered, not opened
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The QR scanner reads this text. */
    protected static void scan(Activity a, String text) {
        answer(a, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** The camera returns its thumbnail. */
    protected static void photo(Activity a) {
        answer(a, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /** The GPS reports a fix at this place. */
    protected static void gps(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a row of the list away, as its ItemTouchHelper would report it. */
    protected static void swipe(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                try {
                    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(row, ItemTouchHelper.LEFT);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        fail("the list has no swipe");
    }

    /** Lays the list out as on a phone screen. */
    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The list's row at this position, once the list has it. */
    protected static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Scrolls the list to its end and back, a third of the screen at a time; returns the positions of
     * the rows seen with a ticked box on the way.
     */
    protected static Set<Integer> tickedWhileScrolling(RecyclerView list) {
        Set<Integer> ticked = new TreeSet<>();
        layout(list);
        assertTrue("the list fits the screen", list.canScrollVertically(1));
        for (int direction : new int[] {1, -1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, direction * 640);
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
                    CheckBox box = row.itemView.findViewById(R.id.rowCheckBox);
                    if (box.isShown() && box.isChecked()) ticked.add(row.getAdapterPosition());
                }
            }
        }
        return ticked;
    }

    /** The texts of one view of every row of the list. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() == null) return texts;
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits for the dialog whose message holds this text and presses one of its buttons. */
    protected static void press(String message, int which) {
        waitFor("a dialog saying " + message, () -> lastDialog() != null && lastDialog().isShowing() && dialogText().contains(message));
        pressButton(which);
    }

    /** Presses one of the buttons of the latest dialog. */
    protected static void pressButton(int which) {
        Dialog d = lastDialog();
        View button = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The latest dialog shown (app or AppCompat AlertDialog), or null. */
    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest dialog's message view. */
    protected static String dialogText() {
        Dialog d = lastDialog();
        if (d == null) return "";
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : String.valueOf(message.getText());
    }

    /** Runs an action that ends the process (System.exit) and reports whether it tried to. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { exited[0] = true; throw new SecurityException("exit " + status); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit was refused so that the test JVM lives on
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }
}
