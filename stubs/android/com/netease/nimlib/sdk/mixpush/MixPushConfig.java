/* Stand-in for the NetEase IM SDK (not served by any registry): the phone makers' push keys. */
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {

    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
}
