/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): temporary (STS)
 * credentials. OSSClient signs each request with the secret and sends the key id and the token. */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider {

    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKeyId() {
        return secretKeyId;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
