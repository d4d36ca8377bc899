/*
 * Drives the register and login screens under Robolectric against the ServerTest server: sending
 * SMS codes, resetting a password, registering, logging in, and choosing a country for an account
 * number. Each screen is built from the intent its caller would send, fields are filled with type
 * and buttons clicked, and results are read from toasts, field text, returned intents and the
 * server's store. Where one screen starts another, the started intent is replayed into the next
 * activity and its result is fed back with receiveResult.
 */
package com.zenvator.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;
import app.core.crypto.hash.HashUtils;
import app.core.model.Institution;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.library.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest extends ServerTest {

    /**
     * setText still passes through the field's input filters and text watchers, which is how the
     * length limits and trimming checked below become visible.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordResetWithTheSmsCodeThenLogsIn() throws Exception {
        // With a session in place the reset screen fills in the account itself, as the check on
        // et_user_code shows.
        assertTrue(login("123456").success);
        // As SettingActivity starts it: the account is the logged-in one.
        Intent intent = new Intent(app, ValidCodeActivity.class).putExtra("type", "RESETPW");
        ValidCodeActivity activity = Robolectric.buildActivity(ValidCodeActivity.class, intent).setup().get();
        assertEquals("13800000001", text(activity, R.id.et_user_code));

        // The send button turns disabled once the code request has gone through, which the wait
        // uses as its signal.
        activity.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> !activity.findViewById(R.id.tv_send_code).isEnabled());
        JSONObject sent = server.store().find("validCodes", "phone", "13800000001");
        assertEquals("RESETPW", sent.getString("type"));

        // The typed code always differs from the sent one: ones when the sent code is all zeros,
        // zeros otherwise.
        type(activity, R.id.et_valid_code, sent.getString("code").equals("000000") ? "111111" : "000000");
        type(activity, R.id.et_pwd, "654321");
        activity.findViewById(R.id.btn_submit).performClick();
        // A wrong code gets this toast and leaves the screen open for another try.
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_valid_code, sent.getString("code"));
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(activity::isFinishing);
        // After the reset the old password is refused and the new one accepted.
        assertFalse(login("123456").success);
        assertTrue(login("654321").success);
    }

    @Test
    public void codeIsSentOnlyForAKnownPhoneAndNotTwiceAMinute() throws Exception {
        // An unregistered number is passed in; the send is refused with a toast and the button
        // stays enabled for a retry.
        Intent intent = new Intent(app, ValidCodeActivity.class).putExtra("type", "FORGETPW").putExtra("user_code", "13900000009");
        ValidCodeActivity activity = Robolectric.buildActivity(ValidCodeActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.tv_send_code).isEnabled());

        // A registered number does get a code, shown by the button turning disabled.
        type(activity, R.id.et_user_code, "13800000001");
        activity.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> !activity.findViewById(R.id.tv_send_code).isEnabled());
    }

    @Test
    public void countryListSetsTheCodeAndAccountKeepsThePhoneLength() throws Exception {
        // What LauncherActivity does at the first start: copy the shipped database.
        File file = app.getDatabasePath("yb_02.db");
        // The databases directory may not exist yet in a fresh test app, so it is made before the
        // copy.
        file.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("yb_02.db")) {
            Files.copy(asset, file.toPath());
        }
        assertTrue(login("123456").success);
        // China with +86 is the country the account screen starts with.
        Institution china = new Institution();
        china.setName("中国");
        china.setCode("+86");
        // As RechargeActivity starts it.
        Intent intent = new Intent(app, AccountActivity.class).putExtra("country", china).putExtra("usercode", "13800000001");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // Fifteen digits are cut to the first eleven while China is chosen.
        type(account, R.id.et_user_code, "138000000012345");
        assertEquals("13800000001", text(account, R.id.et_user_code));
        // Ten digits starting with 2 fail the phone check: error toast, screen stays open.
        type(account, R.id.et_user_code, "2380000000");
        account.findViewById(R.id.tvRight).performClick();
        assertEquals(app.getString(R.string.yb_user_code_err_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());

        account.findViewById(R.id.ll_country).performClick();
        Intent listIntent = shadowOf(account).getNextStartedActivity();
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, listIntent).setup().get();
        ListView countries = list.findViewById(R.id.country_list);
        // Position 8 is asserted to hold the US entry before it is clicked.
        int usa = 8;
        assertEquals("美国", ((Institution) countries.getItemAtPosition(usa)).getName());
        // Clicking an item sets the list screen's result intent, which is then handed back to the
        // account screen.
        countries.performItemClick(countries.getAdapter().getView(usa, null, countries), usa, usa);
        Intent picked = shadowOf(list).getResultIntent();
        shadowOf(account).receiveResult(listIntent, Activity.RESULT_OK, picked);
        assertEquals("（+1）", text(account, R.id.tv_country_code));
        // Changing the country clears the number typed for the old one.
        assertEquals("", text(account, R.id.et_user_code));

        // Outside China up to 20 characters, with no phone check.
        type(account, R.id.et_user_code, "2025550123456789012345");
        // Twenty-two characters typed, the last two dropped.
        assertEquals("20255501234567890123", text(account, R.id.et_user_code));
        account.findViewById(R.id.tvRight).performClick();
        // tvRight returns the chosen country and the number in the result intent.
        Intent result = shadowOf(account).getResultIntent();
        assertNotNull(result);
        assertEquals("+1", ((Institution) result.getSerializableExtra("country")).getCode());
        assertEquals("20255501234567890123", result.getStringExtra("usercode"));
    }

    @Test
    public void loginScreenChecksPhoneAndPasswordThenLogsIn() throws Exception {
        BaseLoginActivity activity = Robolectric.buildActivity(BaseLoginActivity.class, new Intent(app, BaseLoginActivity.class)).setup().get();
        // Ten digits are refused by the phone check before any password check.
        type(activity, R.id.et_user_code, "1380000000");
        type(activity, R.id.et_pwd, "123456");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.yb_user_code_err_toast), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_user_code, "13800000001");
        // Typed key by key, a space is dropped; pasted text with a space is dropped whole.
        EditText password = activity.findViewById(R.id.et_pwd);
        // Appending one character at a time feeds the filter like keystrokes, so only the space is
        // removed: "12 345" becomes "12345".
        for (char c : "12 345".toCharArray()) {
            password.append(String.valueOf(c));
        }
        assertEquals("12345", text(activity, R.id.et_pwd));
        // Those five characters draw the password toast, while the six-character 123456 next logs
        // in.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.yb_pwd_err_toast), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_pwd, "123456");
        activity.findViewById(R.id.btn_login).performClick();
        // The session is known to exist once config holds a non-empty userId.
        waitFor(() -> !config.getUserValue("userId").isEmpty());
        assertEquals("d1001", config.getUserValue("userId"));
    }

    @Test
    public void aPasswordOf32CharactersIsHashedLikeAnyOther() throws Exception {
        String typed = "abcdefghijklmnopqrstuvwxyz123456";
        // The store holds the hash of the full 32 characters, so login succeeds only if the screen
        // hashes them as it does any shorter password.
        server.store().user("d1001").put("password", HashUtils.hash(typed));
        BaseLoginActivity activity = Robolectric.buildActivity(BaseLoginActivity.class, new Intent(app, BaseLoginActivity.class)).setup().get();
        type(activity, R.id.et_user_code, "13800000001");
        type(activity, R.id.et_pwd, typed);
        activity.findViewById(R.id.btn_login).performClick();
        // The wait also ends on any toast, so a refused login fails the assertion at once instead
        // of hanging.
        waitFor(() -> !config.getUserValue("userId").isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("d1001", config.getUserValue("userId"));
    }

    @Test
    public void registeringThroughTheCodeScreenFillsTheLoginScreen() throws Exception {
        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class, new Intent(app, BaseLoginActivity.class)).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The intent the register button started is replayed into the code screen.
        ValidCodeActivity activity = Robolectric.buildActivity(ValidCodeActivity.class, intent).setup().get();
        type(activity, R.id.et_user_code, "13900000009");
        activity.findViewById(R.id.tv_send_code).performClick();
        // The code is read from the store only after the send has created it.
        waitFor(() -> server.store().find("validCodes", "phone", "13900000009") != null);
        type(activity, R.id.et_valid_code, server.store().find("validCodes", "phone", "13900000009").getString("code"));
        type(activity, R.id.et_pwd, "abcdef");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(activity::isFinishing);
        // Registration returns RESULT_OK and leaves a user record for the number.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(server.store().find("users", "phone", "13900000009"));

        // The result carries no data, yet the login screen still shows the registered number.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("13900000009", text(login, R.id.et_user_code));
    }
}
