/*
 * Covers start-up: one shared SDK init reported once for three plug-ins, lifecycle calls reaching
 * the SDK, the overlay permission round trip, and what each plug-in says about itself.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

public class StartTest extends GameTestBase {

    @Test
    public void gameStartsFrameworkAndPluginsInitSdkOnceAndGetLifecycle() throws Exception {
        // The test application must be LBMyApplication, started before the test body.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LBMyApplication);
        new IAPOnlineIapppay(activity);
        new UserIapppay(activity);
        new CustomLebian(activity);
        // Init is posted to the main thread, so nothing arrives until await idles the looper.
        assertTrue("init waits for the main thread", payResults.isEmpty());
        // One init result, on the pay listener of the first plug-in made.
        assertEquals("5 init success", await(payResults));
        assertEquals(Collections.singletonList("initOpenId(1, 3004)"),
                logs("IpayOpenidApi").subList(0, 1));
        assertTrue("the second plug-in finds the SDK inited", userResults.isEmpty());

        ShadowLog.clear();
        PluginWrapper.onStop();
        PluginWrapper.onResume();
        // Each lifecycle call gives exactly one SDK log line, though three plug-ins exist.
        assertEquals(Arrays.asList("isShowFloatBtn(false)", "isShowFloatBtn(true)"), logs("IpayOpenidApi"));
    }

    @Test
    public void withoutOverlayPermissionInitAsksForItAndItsResultInitsFloatButton() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        new UserIapppay(activity);
        assertEquals("0 init success", await(userResults));
        // Init started the overlay permission screen for a result.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(logs("IpayOpenidApi").contains("initFloatBtn(false)"));

        ShadowSettings.setCanDrawOverlays(true);
        // The game forwards the result with IapppayWrapper's request code, which leads to the
        // float button being inited.
        PluginWrapper.onActivityResult(IapppayWrapper.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST, Activity.RESULT_OK, null);
        assertTrue(logs("IpayOpenidApi").contains("initFloatBtn(false)"));
    }

    @Test
    public void pluginsTellTheirInfoAndFunctions() {
        IAPOnlineIapppay iap = new IAPOnlineIapppay(activity);
        UserIapppay user = new UserIapppay(activity);
        CustomLebian custom = new CustomLebian(activity);
        assertEquals("98", iap.getPluginId());
        assertEquals("98", user.getPluginId());
        assertEquals("503", custom.getPluginId());
        assertTrue(user.isFunctionSupported("enterPlatform"));
        assertTrue(custom.isFunctionSupported("queryUpdate"));
        // Names are matched case-sensitively.
        assertFalse(custom.isFunctionSupported("queryupdate"));
        iap.setDebugMode(true);
        // setDebugMode only logs that it is not used.
        assertTrue(logs("IAPOnlineIapppay").contains("setDebugMode(true) invoked! it is not used."));
    }
}
