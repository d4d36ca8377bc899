/*
 * Gets temporary access credentials for the Aliyun storage service. The URL is built in the
 * constructor from the user_security_port value in UserConfig plus a fixed path. onSuccess2 reads
 * the "resp" string and decrypts it with the sessionSecret from UserConfig. It then parses the
 * decrypted text as JSON and fills the four CredentialInfo fields. onFailure maps "IB7A01" to 2002
 * and every other result to 2001.
 */
package app.auth;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.CredentialInfo;
import app.userconfig.UserConfig;
import app.util.AuthConstants;

public class OssCredentialRequest extends ApiRequest<CredentialInfo> {
    public OssCredentialRequest(Context context) {
        // The port value is read when the request is constructed, so a later change in UserConfig
        // does not affect this instance.
        super(context, UserConfig.getInstance().getUserValue("user_security_port") + "v40/auth/oss/aliyun");
    }

    @Override
    protected void onFailure(String result, String msgCode, String requestTag, String remindMsg) {
        if ("IB7A01".equals(result)) {
            dispatchFailure(requestTag, remindMsg, 2002);
        } else {
            dispatchFailure(requestTag, remindMsg, 2001);
        }
    }

    @Override
    protected void onSuccess2(String msgCode, String response, String requestTag, String remindMsg) {
        CredentialInfo credentialInfo = new CredentialInfo();
        try {
            // The steps run in a fixed order: parse the reply, take "resp", decrypt it in
            // KEYBASE64 mode, and parse the result again. getString throws when a key is missing,
            // so all four fields must be present.
            String secretKey = UserConfig.getInstance().getUserValue("sessionSecret");
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            String temp = jsonObject.getString("resp");
            temp = AuthConstants.decrypt(temp, secretKey, AuthConstants.AuthMode.KEYBASE64);
            jsonObject = new org.json.JSONObject(temp);
            credentialInfo.setAccessKeyId(jsonObject.getString("AccessKeyId"));
            credentialInfo.setAccessKeySecret(jsonObject.getString("AccessKeySecret"));
            credentialInfo.setSecurityToken(jsonObject.getString("SecurityToken"));
            credentialInfo.setExpiration(jsonObject.getString("Expiration"));
            dispatchSuccess(requestTag, remindMsg, credentialInfo);
        } catch (Exception e) {
            // Catching Exception turns decryption errors, missing keys and bad JSON alike into
            // 2001 with an empty message. The CredentialInfo made before the try is then
            // discarded.
            e.printStackTrace();
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
