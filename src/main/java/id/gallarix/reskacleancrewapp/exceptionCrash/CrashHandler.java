package id.gallarix.reskacleancrewapp.exceptionCrash;

import android.content.Context;
import android.util.Log;

/**
 * Logs every uncaught exception of the app, then hands it on to the handler that was the default
 * before, so the crash itself still goes its usual way. Every screen calls init in onCreate; only
 * the first call installs the handler, so it is never wrapped around itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler INSTANCE;

    private boolean mTerpasang = false;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (mTerpasang) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mTerpasang = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Force close di thread " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
