/*
 * Robolectric tests of the doctor's QR-code card screen, reached from the info row of the profile
 * screen. Each test opens the card and waits for the share button in the title bar to show. It
 * then shares to a chat through the WeChat open SDK and rebuilds the SDK request from the extras
 * of the intent the app started. The two tests differ in whether the seeded doctor has a QR image
 * URL: with one, an image share is expected; without one, a web page share is expected. A status
 * broadcast is also checked for when it closes the card.
 */
package com.zenvator.doctor.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zenvator.doctor.gyt.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyQRCodeActivityTest extends CenterScreenTest {

    /** WeChat as the open SDK finds it on a phone: its package, signed as the SDK expects. */
    private void installWeChat() throws Exception {
        // The signature the SDK expects is read by reflection from its own private static field,
        // so the fake install matches whatever value this SDK build checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // The fake package must already be in the shadow package manager before the share click,
        // which is why shareToChat calls this first.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private Activity openQrCode() throws Exception {
        Activity profile = openRow(R.id.ll_info);
        // Waiting until the hospital field has text means the profile data has arrived before the
        // QR row is clicked.
        waitFor(() -> ((TextView) profile.findViewById(R.id.tv_hospital)).length() > 0);
        profile.findViewById(R.id.ll_two_dimension).performClick();
        return next(profile);
    }

    /** Shares to a WeChat chat and returns what the open SDK hands WeChat. */
    private SendMessageToWX.Req shareToChat(Activity qr) throws Exception {
        installWeChat();
        qr.findViewById(R.id.tvRight).performClick();
        AbsListView items = shownDialog().findViewById(R.id.select_dialog_listview);
        // Item 0 of the share dialog's list is the chat target; the first test's scene assertion
        // confirms it.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the same bundle the SDK wrote into the intent, so the tests
        // inspect exactly what was handed over.
        return new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void cardAndQrCodeShownAndShareHandsTheImageToWeChat() throws Exception {
        // A download URL on the test server in binaryPicture gives the card a QR image; the second
        // test leaves this field unset.
        server.store().find("doctors", "uid", "d1001").put("binaryPicture", server.baseUrl() + "api/File/DoctorDownLoad.do?fileName=qr.png");
        Activity qr = openQrCode();
        assertEquals("王医生", ((TextView) qr.findViewById(R.id.tv_doctor_name)).getText().toString());
        // Title, department and hospital are joined with single spaces so one assertion checks all
        // three.
        assertEquals("副主任医师 内科 第一医院", ((TextView) qr.findViewById(R.id.tv_doctor_title)).getText() + " "
                + ((TextView) qr.findViewById(R.id.tv_doctor_room)).getText() + " " + ((TextView) qr.findViewById(R.id.tv_doctor_hospital)).getText());
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_doctor_qr_code)).getDrawable());
        // The share button only appears once loading has finished, so the click inside shareToChat
        // has to wait for it.
        waitFor(() -> qr.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);

        SendMessageToWX.Req req = shareToChat(qr);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Non-empty imageData shows that the downloaded picture bytes were attached, not a link.
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void withoutAQrImageTheCardPageIsSharedAndStatusThreeClosesTheScreen() throws Exception {
        Activity qr = openQrCode();
        waitFor(() -> qr.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        WXWebpageObject page = (WXWebpageObject) shareToChat(qr).message.mediaObject;
        // With no image, the shared link is the card page: the server base URL plus the doctorId
        // query for d1001.
        assertEquals(server.baseUrl() + "api/yibao-h5/doctorCard/?doctorId=d1001", page.webpageUrl);

        // Status "2" must leave the card open and only "3" closes it; idling the main looper runs
        // the broadcast receiver before each assertion.
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.profile.status.change").putExtra("status", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qr.isFinishing());
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.profile.status.change").putExtra("status", "3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qr.isFinishing());
    }
}
