/*
 * Robolectric tests that drive MainPlugin's shared instance by reflection. Each test first hands
 * it a test activity through setContext, then checks the long toast it shows or the ACTION_VIEW
 * intents its fan-page methods start, with and without the social apps installed.
 */
package com.lanvavan.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Unity reaches MainPlugin's private methods through reflection; so do these tests. */
@RunWith(RobolectricTestRunner.class)
public class MainPluginTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Picks the first declared method whose name and parameter count match, without checking
     * argument types, and invokes it on MainPlugin.instance(), so state persists between calls.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : MainPlugin.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(MainPlugin.instance(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so that package lookups through
        // this activity find it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private String nextStartedUri() {
        // Robolectric hands back the oldest started intent not yet consumed, so consecutive calls
        // check the pages in launch order; with none started it returns null and the next line
        // fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void showToastIsLong() throws Exception {
        call("setContext", activity);
        call("ShowToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void fanPagesOpenTheWebPageWithoutTheApps() throws Exception {
        call("setContext", activity);
        call("FacebookFanPage");
        assertEquals(Configure.FB_NG_URL, nextStartedUri());
        call("TwitterFanPage");
        assertEquals(Configure.TW_NG_URL, nextStartedUri());
    }

    @Test
    public void fanPagesOpenTheAppLinkWhenTheAppIsInstalled() throws Exception {
        // With both packages installed, the expected URIs change from the web-page constants to
        // the app-link constants.
        install(Configure.PACKAGE_FB);
        install(Configure.PACKAGE_TW);
        call("setContext", activity);
        assertEquals(true, call("isPackageInstalled", Configure.PACKAGE_FB));
        call("FacebookFanPage");
        assertEquals(Configure.FB_NG_CURL, nextStartedUri());
        call("TwitterFanPage");
        assertEquals(Configure.TW_NG_CURL, nextStartedUri());
    }
}
