/*
 * Checks that launching the app opens Masuk first, with its edNIP field and its btnberikutnya
 * button both present on that screen.
 */
package id.gallarix.reskacleancrewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;

public class LaunchTest extends JobTest {

    @Test
    public void theLauncherAsksForTheNip() {
        Activity first = launch();
        assertEquals(Masuk.class, first.getClass());
        assertNotNull(first.findViewById(R.id.edNIP));
        assertNotNull(first.findViewById(R.id.btnberikutnya));
    }
}
