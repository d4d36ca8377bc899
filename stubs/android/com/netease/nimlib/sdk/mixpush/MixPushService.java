/* Stand-in for the NetEase IM SDK (not served by any registry): reads the phone makers' push intents. */
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

public interface MixPushService {

    boolean isFCMIntent(Intent intent);

    /** The session a push is about, as JSON {"sessionID": ..., "sessionType": ...}. */
    String parseFCMPayload(Intent intent);
}
