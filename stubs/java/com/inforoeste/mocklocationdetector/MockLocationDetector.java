// Stand-in for the MockLocationDetector library (not served): tells whether the system setting
// that allows mock locations is on.
package com.inforoeste.mocklocationdetector;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class MockLocationDetector {

    private MockLocationDetector() {
    }

    /**
     * Before API 23 the "allow mock locations" developer option is the secure setting
     * ALLOW_MOCK_LOCATION ("1" when on). From API 23 on it is a per-app op and the setting is
     * no longer kept, so the answer is false there.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAllowMockLocationsOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false;
        }
        return "1".equals(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
