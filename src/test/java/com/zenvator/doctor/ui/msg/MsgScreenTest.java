package com.zenvator.doctor.ui.msg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.login.LoginTask;

import org.junit.Before;

/** Logs the seeded doctor in and opens message screens with the extras their callers send. */
public abstract class MsgScreenTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        run(new LoginTask(app));
    }

    /** Opens a type's screen as the messages tab's row does. */
    protected <T extends Activity> T open(Class<T> screen, int bizType) throws Exception {
        return Screens.start(new Intent(app, screen).putExtra("bizType", bizType));
    }

    /** Hands the finished child's result back to the screen that started it for one. */
    protected static void returnTo(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected JSONObject record(String list, String key, String value) {
        return server.store().find(list, key, value);
    }
}
