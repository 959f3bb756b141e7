/*
 * Checks what CustomLebian's queryUpdate logs under tag CustomA8CSDK for each LebianSdk update
 * state and with no network, and that actionResult reaches the game's custom listener.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.excelliance.lbsdk.LebianSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CustomTest extends GameTestBase {
    private CustomLebian custom;

    @Before
    public void createPlugin() {
        custom = new CustomLebian(activity);
    }

    @After
    public void noUpdate() {
        // Resets the update state so the 4 set below doesn't carry into later tests.
        LebianSdk.setUpdateState(2);
    }

    @Test
    public void queryUpdateLogsEachUpdateState() {
        custom.queryUpdate("v1");
        // logs gives every message of this test so far, so each check only looks for its new one.
        assertTrue(logs("CustomA8CSDK").contains("no update"));

        LebianSdk.setUpdateState(4);
        custom.queryUpdate("v1");
        assertTrue(logs("CustomA8CSDK").contains("There is a ForcedUpdate!"));

        goOffline();
        custom.queryUpdate("v1");
        assertTrue(logs("CustomA8CSDK").contains("request failed"));
    }

    @Test
    public void actionResultReachesGame() throws Exception {
        custom.actionResult(100, "done");
        assertEquals("100 done", await(customResults));
    }
}
