/*
 * Sets up each plug-in test: once per class a StubServer on a free port and an RSA key pair, then
 * before each test a cleared IapppayWrapper, a new Activity, PluginWrapper.init with params naming
 * the server, and listeners that record each result as "code msg". JUnit runs this @Before ahead
 * of a subclass's own, so the plug-ins they create find the params in place. await and logs idle
 * the main looper, since results and some logs arrive through posted work.
 */
package com.elravik.framework;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.elravik.stubs.StubServer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game: starts the stand-in server and the framework with its params, and collects
 * what reaches the game's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static StubServer server;
    /**
     * The public half goes to the plug-ins as iapppay_Publickey; PayTest signs payment answers
     * with the private half, or with a new pair to get a mismatch.
     */
    static KeyPair payKeys;
    Activity activity;
    final List<String> payResults = new ArrayList<>();
    final List<String> userResults = new ArrayList<>();
    final List<String> customResults = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        payKeys = newKeys();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Before
    public void startGame() throws Exception {
        // A new process would start with no IapppayWrapper.
        java.lang.reflect.Field instance = IapppayWrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the Activity through create, start and resume, as a launched game's would
        // be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity, params());
        IAPWrapper.setResultListener((code, msg) -> payResults.add(code + " " + msg));
        UserWrapper.setResultListener((code, msg) -> userResults.add(code + " " + msg));
        CustomWrapper.setResultListener((code, msg) -> customResults.add(code + " " + msg));
    }

    Hashtable<String, String> params() {
        Hashtable<String, String> params = new Hashtable<>();
        // StartTest expects this AppId in the SDK's first log, initOpenId(1, 3004).
        params.put("iapppay_AppId", "3004");
        params.put("iapppay_Publickey", Base64.encodeToString(payKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        params.put("iapppay_ForceLogin", "false");
        params.put("iapppay_ShowFloat", "true");
        params.put(IAPWrapper.PARAM_ORDER_SERVER, server.url("/order"));
        params.put(UserWrapper.PARAM_LOGIN_SERVER, server.url("/login"));
        return params;
    }

    /** Runs the main thread until a result reaches the listener, and takes it. */
    static String await(List<String> results) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the sleep gives httpPost's worker
        // thread real time to answer.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (results.isEmpty()) {
                Thread.sleep(10);
            }
        }
        assertFalse("no result reached the game", results.isEmpty());
        // Removes the oldest result, so the next await waits for the next one.
        return results.remove(0);
    }

    static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    void goOffline() {
        // Leaves no active network, so PluginHelper.networkReachable returns false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }
}
