package com.zenvator.wxapi;

import android.content.Intent;

import app.util.BroadcastActions;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat opens this screen (as <package>.wxapi.WXPayEntryActivity) with the pay result; it hands
 * the result on as the ACTION_PAY_RESULT broadcast (extra "code" = WeChat's errCode) and closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(BroadcastActions.ACTION_PAY_RESULT);
            intent.setPackage(getPackageName());
            intent.putExtra("code", String.valueOf(resp.errCode));
            sendBroadcast(intent);
        }
        super.onResp(resp);
    }
}
