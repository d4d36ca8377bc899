/*
 * Gets temporary access credentials for the Aliyun radio endpoint, in the same steps as
 * OssCredentialRequest but with a different fixed path. The constructor appends that path to the
 * user_security_port value from UserConfig. onSuccess2 reads "resp" from the reply and decrypts it
 * with the stored sessionSecret. It then parses the decrypted JSON into a CredentialInfo. "IB7A01"
 * failures become 2002 and all others 2001.
 */
package app.auth;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.CredentialInfo;
import app.userconfig.UserConfig;
import app.util.AuthConstants;

public class RadioCredentialRequest extends ApiRequest<CredentialInfo> {
    public RadioCredentialRequest(Context context) {
        // The URL is fixed when the object is created, so a new instance is needed to pick up a
        // changed port value.
        super(context, UserConfig.getInstance().getUserValue("user_security_port") + "v40/auth/radio/aliyun");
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
            String secretKey = UserConfig.getInstance().getUserValue("sessionSecret");
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            // getString throws if "resp" is missing or any of the four credential keys is absent
            // from the decrypted object. A reply therefore succeeds only when every field is
            // present.
            String temp = jsonObject.getString("resp");
            temp = AuthConstants.decrypt(temp, secretKey, AuthConstants.AuthMode.KEYBASE64);
            jsonObject = new org.json.JSONObject(temp);
            credentialInfo.setAccessKeyId(jsonObject.getString("AccessKeyId"));
            credentialInfo.setAccessKeySecret(jsonObject.getString("AccessKeySecret"));
            credentialInfo.setSecurityToken(jsonObject.getString("SecurityToken"));
            credentialInfo.setExpiration(jsonObject.getString("Expiration"));
            dispatchSuccess(requestTag, remindMsg, credentialInfo);
        } catch (Exception e) {
            // Any exception, including one from decrypt, is printed and reported as 2001 with an
            // empty message instead of remindMsg.
            e.printStackTrace();
            dispatchFailure(requestTag, "", 2001);
        }
    }
}
