/*
 * Checks that LoginTask, run after a password login, succeeds, stores the doctor's IM id and name
 * in config, and leaves the IM client logged in.
 */
package com.zenvator.doctor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ServerTest;

import com.netease.nim.common.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest extends ServerTest {

    @Test
    public void afterLoginTheDoctorsInfoIsFetchedAndImLogsInWithIt() throws Exception {
        login("123456");

        Result<Void> result = run(new LoginTask(app));

        assertTrue(result.success);
        assertEquals("imd1001", config.getUserValue("userImid"));
        assertEquals("王医生", config.getUserValue("userName"));
        // The IM client and DemoCache both hold imd1001, the id LoginTask fetched, which shows IM
        // logged in with it.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("imd1001", DemoCache.getAccount());
    }
}
