package app.core.util;

import android.app.Activity;
import android.widget.Toast;

import app.http.util.thread.ThreadUtils;
import app.userconfig.UserConfig;
import app.util.JsonUtils;
import app.util.Logger;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.zenvator.base.PayCallback;
import com.zenvator.library.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an order to its pay channel: WeChat (tenpay), UnionPay (union), Alipay (alipay).
 */
public class PayUtils {

    /** WeChat pay needs the WeChat app (toast when missing); the other channels run without one. */
    public static boolean isPayTypeAvailable(Activity activity, String payType) {
        if ("tenpay".equals(payType) && !createWXAPI(activity).isWXAppInstalled()) {
            Toast.makeText(activity, R.string.yb_no_wechat, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** WeChat pay from the prepay reply; the result comes back through WXPayEntryActivity. */
    public static void payWithJson(Activity activity, String json) {
        try {
            JSONObject object = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = UserConfig.getInstance().getWxAppId();
            req.partnerId = JsonUtils.getString(object, "partnerid");
            req.prepayId = JsonUtils.getString(object, "prepayid");
            req.packageValue = JsonUtils.getString(object, "package");
            req.nonceStr = JsonUtils.getString(object, "noncestr");
            req.timeStamp = JsonUtils.getString(object, "timestamp");
            req.sign = JsonUtils.getString(object, "sign");
            IWXAPI api = createWXAPI(activity);
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    /** UnionPay: the result comes back in onActivityResult (request code 10, extra "pay_result"). */
    public static void payWithTn(Activity activity, String tn) {
        UPPayAssistEx.startPay(activity, null, null, tn, "00");
    }

    /** Alipay: the cashier blocks, so it runs off the main thread; the result string comes back on it. */
    public static void payWithOrderString(final Activity activity, final String orderString,
                                          final PayCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(activity).pay(orderString, true);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    private static IWXAPI createWXAPI(Activity activity) {
        return WXAPIFactory.createWXAPI(activity, UserConfig.getInstance().getWxAppId());
    }
}
