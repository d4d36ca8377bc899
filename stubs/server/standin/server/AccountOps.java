/*
 * Stand-in for the app's backend server, which can't be had: the account operations of the
 * passport and security sides (SMS code, password reset, registration). The SMS gateway is not
 * part of it: a code sent is kept in the store ("validCodes"), where a test reads it.
 */
package standin.server;

import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

import standin.server.StandinServer.Fail;
import standin.server.StandinServer.Req;

class AccountOps {

    /** A code is good for ten minutes, and for one use. */
    private static final long CODE_LIFE = 10 * 60 * 1000;

    static void register(StandinServer server, Store store) {
        // pa: usercode (phone), extcode, type (REG, FORGETPW, RESETPW), loginTime
        server.op("passport/v36/m/mobile/code", false, AuthMode.PASSWORD, r -> {
            String phone = r.pa.getString("usercode");
            String type = r.pa.getString("type");
            boolean known = store.find("users", "phone", phone) != null;
            if ("REG".equals(type) && known) {
                throw new Fail("IB1004", "该手机号已注册");
            }
            if (!"REG".equals(type) && !known) {
                throw new Fail("IB1005", "该手机号未注册");
            }
            store.list("validCodes").removeIf(c -> phone.equals(((JSONObject) c).getString("phone")));
            store.list("validCodes").add(new JSONObject().fluentPut("phone", phone).fluentPut("type", type)
                    .fluentPut("code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)))
                    .fluentPut("expireTime", System.currentTimeMillis() + CODE_LIFE));
            return null;
        });
        // pa: npw (MD5 hex of the new password), validCode, type, phone, extcode, loginTime
        server.op("security/v36/m/user/password/reset", false, AuthMode.PASSWORD, r -> {
            String phone = r.pa.getString("phone");
            useCode(store, r, phone);
            JSONObject user = store.find("users", "phone", phone);
            user.put("password", r.pa.getString("npw"));
            return null;
        });
        // pa: usercode, extcode, credentials (MD5 hex), loginTime, validCode; logs the new account in
        server.op("passport/v41/m/reg/mobile", false, AuthMode.PASSWORD, r -> {
            String phone = r.pa.getString("usercode");
            useCode(store, r, phone);
            JSONObject user = new JSONObject().fluentPut("userId", "d" + Store.newId().substring(0, 8))
                    .fluentPut("type", "doctor").fluentPut("extcode", r.pa.getString("extcode")).fluentPut("phone", phone)
                    .fluentPut("password", r.pa.getString("credentials")).fluentPut("balance", "0.00");
            store.list("users").add(user);
            return CoreOps.loginResp(store.login(user.getString("userId"), r.clientId), r);
        });
    }

    /** The code sent to the phone for this kind of request, still in time; it is used up. */
    private static void useCode(Store store, Req r, String phone) throws Fail {
        JSONObject code = store.find("validCodes", "phone", phone);
        String type = r.pa.getString("type");
        if (code == null || !code.getString("code").equals(r.pa.getString("validCode"))
                || (type != null && !type.equals(code.getString("type")))
                || code.getLongValue("expireTime") < System.currentTimeMillis()) {
            throw new Fail("IB1003", "验证码错误或已失效");
        }
        store.list("validCodes").remove(code);
    }
}
