/*
 * Scanner activity that adds nothing of its own to CaptureActivity.
 */
package id.gallarix.reskacleancrewapp.helper;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {

    public CaptureActivityPortrait() {}
}
