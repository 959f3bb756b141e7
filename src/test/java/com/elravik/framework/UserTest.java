/*
 * Checks login, logout and the settings centre of UserIapppay, with the account set on
 * IpayOpenidApi and the token checked by the login server.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iapppay.openid.channel.IpayOpenidApi;

import org.junit.Before;
import org.junit.Test;

public class UserTest extends GameTestBase {
    private UserIapppay user;

    @Before
    public void createPlugin() throws Exception {
        user = new UserIapppay(activity);
        assertEquals("0 init success", await(userResults));
    }

    @Test
    public void loginExchangesTokenOnServerAndLogoutEndsIt() throws Exception {
        IpayOpenidApi.getInstance().setAccount("u1", "alice", "token1");
        user.login();
        assertEquals("2 alice", await(userResults));
        assertTrue(user.isLogined());
        // 10000 is the first ID the login server hands out, not the account's own "u1".
        assertEquals("10000", user.getUserID());

        user.logout();
        assertEquals("7 logout success", await(userResults));
        assertFalse(user.isLogined());
    }

    @Test
    public void loginThatServerRefusesFailsWithItsError() throws Exception {
        IpayOpenidApi.getInstance().setAccount("u2", "bob", "");
        user.login();
        // An empty token makes the server answer error 101, which arrives as code 5 with error_no
        // and error run together.
        assertEquals("5 error_no=101error=uid or token missing", await(userResults));
        assertFalse(user.isLogined());
    }

    @Test
    public void enterPlatformOpensSettingsCentre() {
        user.enterPlatform();
        assertTrue(logs("IpayOpenidApi").contains("settingCenterOpenId()"));
    }
}
