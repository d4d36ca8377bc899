/* Stand-in for the NetEase IM SDK (not served by any registry): an FCM push tap is an intent with the
 * String extras "sessionID" and "sessionType" (the session type's value), as FCM hands over its data. */
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MixPushServiceImpl implements MixPushService {

    @Override
    public boolean isFCMIntent(Intent intent) {
        return intent.hasExtra("sessionID") && intent.hasExtra("sessionType");
    }

    @Override
    public String parseFCMPayload(Intent intent) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("sessionID", intent.getStringExtra("sessionID"));
        payload.put("sessionType", intent.getStringExtra("sessionType"));
        return new JSONObject(payload).toString();
    }
}
