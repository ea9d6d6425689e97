/*
 * Checks the static helpers in Util against one Robolectric activity: hashing, density and pixel
 * conversions, device class, network and package lookups, and a bitmap cache keyed by URL. Results
 * depend on each test's @Config qualifiers and on the shadowed system services it sets up, since
 * the helpers read the activity's display and services.
 */
package com.dorlavia.unity.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Built and taken through setup for each test instance, giving the helpers a Context whose
     * display comes from that test's qualifiers.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void md5AndHmacHashes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.MD5("abc"));
        // The expected value is 44 Base64 characters, which decode to 32 bytes.
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=",
                Util.makeHash("The quick brown fox jumps over the lazy dog", "key"));
        // A null key yields null instead of an exception.
        assertNull(Util.makeHash("data", null));
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-420dpi")
    public void densityRulesUseWholeSteps() {
        // At 420 dpi the result is the DENSITY_XHIGH bucket (320), not the raw 420.
        assertEquals(DisplayMetrics.DENSITY_XHIGH, Util.densityDPI(activity));
        // Magnification comes in whole steps: 420 maps to 2.0 and 120 to 1.0, not a fraction such
        // as 2.625.
        assertEquals(2.0f, Util.screenMagnification(420), 0f);
        assertEquals(1.0f, Util.screenMagnification(120), 0f);
        // The same 10 dp scales up to 13 at 120 dpi and down to 5 at 320 dpi.
        assertEquals(13, Util.customViewDP(10, 120));
        assertEquals(5, Util.customViewDP(10, 320));
        // 10 dp × 420 / 160 = 26.25 px, and dpFromPx turns 26.25 px back into 10 dp.
        assertEquals(26.25f, Util.pxFromDp(activity, 10), 0.001f);
        assertEquals(10f, Util.dpFromPx(activity, 26.25f), 0.001f);
        // deviceScrrenSize reports the same width as screenSize, under the key "width".
        assertEquals(Util.screenSize(activity).x, Util.deviceScrrenSize(activity).get("width"));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsATabletNotAPhone() {
        assertTrue(Util.isTablet(activity));
        assertFalse(Util.isPhone(activity));
    }

    @Test
    public void networkAndPackageChecks() {
        assertTrue(Util.isInternetState(activity));
        // Robolectric starts with an active network; clearing it makes isInternetState report
        // offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(Util.isInternetState(activity));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.store";
        // The package gets an ApplicationInfo with a matching name so the shadow package manager
        // can resolve it.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.store";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(Util.isPackageInstalled(activity, "com.example.store"));
        assertFalse(Util.isPackageInstalled(activity, "com.example.other"));
    }

    @Test
    public void bitmapsAreCachedByUrlAndEncodedAsJpegDataUri() {
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // Nothing is cached for this URL yet, so the first load is null.
        assertNull(Util.loadBitmap("https://boards.example/logo.png"));
        Util.saveBitmap(image, "https://boards.example/logo.png");
        Bitmap cached = Util.loadBitmap("https://boards.example/logo.png");
        assertEquals(3, cached.getWidth());
        // Lookup is by exact URL: another image from the same host finds nothing.
        assertNull(Util.loadBitmap("https://boards.example/close.png"));
        // The result is a full JPEG data URI, prefix included, not bare Base64.
        assertTrue(Util.encodeTobase64(image).startsWith("data:image/jpeg;base64,"));
    }
}
