/*
 * Stand-in for the app's backend server, which can't be had: the video credentials (STS) the
 * video article screen asks for before it plays, encrypted with the session secret as the OSS
 * credentials are.
 */
package standin.server;

import app.util.AuthConstants;
import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

class ArticleOps {

    static void register(StandinServer server, Store store) {
        server.op("security/v40/auth/radio/aliyun", true, AuthMode.NONE, r -> {
            JSONObject credential = new JSONObject().fluentPut("AccessKeyId", "STS." + Store.newId().substring(0, 16))
                    .fluentPut("AccessKeySecret", Store.newId()).fluentPut("SecurityToken", Store.newId() + Store.newId())
                    .fluentPut("Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
            store.list("radioCredentials").add(credential.fluentPut("userId", r.userId()));
            return new JSONObject().fluentPut("resp", AuthConstants.encrypt(credential.toJSONString(), r.session.secret, AuthMode.KEYBASE64));
        });
    }
}
