package id.gallarix.reskacleancrewapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (see README): starts the webservice stand-in and the app from its launcher,
 * as the phone would, and prints what the first screen holds. Not part of the test run.
 */
public class AppStart extends JobTest {

    @Test
    public void start() {
        Activity first = launch();
        System.out.println("Screen: " + first.getClass().getName());
        print(first.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": \"" + t.getText() + "\""
                    + (t.getHint() == null ? "" : " (hint \"" + t.getHint() + "\")"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
