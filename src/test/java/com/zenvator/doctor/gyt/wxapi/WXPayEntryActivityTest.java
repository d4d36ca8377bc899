/*
 * Feeds a WeChat payment result into WXPayEntryActivity and checks that it reaches an open
 * BottomPayActivity sheet. payResult builds the intent the WeChat SDK would deliver: a PayResp
 * written into a bundle, plus the message envelope extras the SDK checks, with a checksum computed
 * by the SDK over the same content, version and package. The sheet is created first, so a sheet is
 * open to receive the result when the entry activity handles it.
 */
package com.zenvator.doctor.gyt.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.ServerTest;
import app.core.model.PayTypeInfo;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenvator.base.BottomPayActivity;
import com.zenvator.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest extends ServerTest {

    /** The intent WeChat sends back to <package>.wxapi.WXPayEntryActivity after a payment. */
    private Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        // The test sends errCode 0, the success code, and expects the sheet to show payment
        // success.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The same content string goes both into the extra and into the checksum. Changing one
        // without the other breaks the match.
        String content = "weixin://sendresp?appid=wx-app-id";
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 1);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void theWeChatResultReachesThePaySheet() throws Exception {
        login("123456");
        PayTypeInfo payBean = new PayTypeInfo();
        payBean.setPayType("tenpay");
        // The sheet is opened for order O1001 with the tenpay pay type, as a payment screen would
        // open it.
        Intent intent = new Intent(app, BottomPayActivity.class).putExtra("id", "O1001").putExtra("payBean", payBean);
        BottomPayActivity sheet = Robolectric.buildActivity(BottomPayActivity.class, intent).setup().get();
        TextView status = sheet.findViewById(R.id.tvPayText);

        // The entry activity finishes right after handling the result. The sheet then shows its
        // success text and sets "orderStatus" to "1" in its result intent.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0)).setup().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> app.getString(R.string.yb_pay_success).equals(status.getText().toString()));
        assertEquals("1", shadowOf(sheet).getResultIntent().getStringExtra("orderStatus"));
    }
}
