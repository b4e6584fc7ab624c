// Stand-in for the Toasty library (not served): the calls the app makes, each answered with a
// plain android.widget.Toast carrying the text (none for a null message, as the library's text view shows).
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message == null ? "" : message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message == null ? "" : message, duration);
    }
}
