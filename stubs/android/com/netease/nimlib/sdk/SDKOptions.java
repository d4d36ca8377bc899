/* Stand-in for the NetEase IM SDK (not served by any registry): options given to NIMClient.init. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {

    public MixPushConfig mixPushConfig;
}
