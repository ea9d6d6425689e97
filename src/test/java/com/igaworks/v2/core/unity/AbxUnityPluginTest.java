package com.igaworks.v2.core.unity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AbxUnityPluginTest {
    @Test
    public void launchForwardsDeepLink() {
        Robolectric.buildActivity(AbxUnityPlugin.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mergestar://stage/3"))).setup();
        ShadowLooper.idleMainLooper();
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println(item.msg);
            found |= item.msg.equals("AOS-SampleObject.DidReceiveDeeplink: mergestar://stage/3");
        }
        assertTrue(found);
    }
}
