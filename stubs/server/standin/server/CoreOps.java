/*
 * Stand-in for the app's backend server, which can't be had: the operations of the app's core
 * (version check, passport, doctor info, account, complaint, push key, pay, OSS credentials).
 * Payment channels other than the wallet are the billing side's: their orders stay unpaid until
 * that side (in tests: Store.markPaid) says otherwise.
 */
package standin.server;

import app.util.AuthConstants;
import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import standin.server.StandinServer.Fail;
import standin.server.StandinServer.Req;

class CoreOps {

    static void register(StandinServer server, Store store) {
        server.op("api/api-web/v35/version/check/update", false, AuthMode.NONE, r -> versionCheck(server, store, r));
        server.op("passport/v36/m/login", false, AuthMode.PASSWORD, r -> login(store, r));
        server.op("passport/v36/m/login/refresh", false, AuthMode.NONE, r -> {
            if (r.session == null || r.session.kicked) {
                throw new Fail("IB1002", "登录已失效，请重新登录");
            }
            return loginResp(store.refresh(r.session), r);
        });
        server.op("passport/v36/m/logout", false, AuthMode.NONE, r -> {
            // The app may clear its token before the call goes out; then the account in pa is
            // logged out on the calling device.
            store.sessions.values().removeIf(s -> s == r.session
                    || (r.session == null && s.userId.equals(r.raw) && s.clientId != null && s.clientId.equals(r.clientId)));
            return null;
        });
        server.op("api/api-web/v42/doctor/simpleInfo", true, AuthMode.NONE, r -> ApiOps.doctor(store, r.userId()));
        server.op("api/api-web/v42/user/setOnlineStatus", true, AuthMode.NONE, r -> {
            ApiOps.doctor(store, r.userId()).put("onlineStatus", r.pa.getIntValue("status"));
            return null;
        });
        server.op("api/api-web/v43/me/myAccount", true, AuthMode.NONE,
                r -> new JSONObject().fluentPut("restMoney", store.user(r.userId()).getString("balance")));
        server.op("api/PatientClient/Control.do IComplaintService_add", true, AuthMode.NONE, r -> {
            JSONObject model = r.pa.getJSONObject("data").getJSONObject("model");
            store.list("complaints").add(model.fluentPut("userId", r.userId()).fluentPut("createTime", System.currentTimeMillis()));
            return null;
        });
        server.op("api/api-web/v34/common/jpush/sendKey", true, AuthMode.NONE, r -> {
            store.user(r.userId()).put("pushToken", r.pa.getString("token"));
            return null;
        });
        server.op("api/pay-core-web/pay/getPayTypeInfo", true, AuthMode.NONE, r -> payTypes(store, r));
        server.op("api/pay-core-web/v40/pay/payAccountRecharge", true, AuthMode.NONE, r -> {
            JSONObject type = store.find("payTypes", "rechargeCode", r.pa.getString("payType"));
            BigDecimal amount = Store.money(r.pa.getString("amount"));
            if (type == null || amount.signum() <= 0) {
                throw new Fail("IB5001", "充值参数错误");
            }
            JSONObject order = new JSONObject().fluentPut("orderId", "R" + Store.newId().substring(0, 12))
                    .fluentPut("userId", r.userId()).fluentPut("kind", "recharge").fluentPut("amount", amount.toPlainString())
                    .fluentPut("status", "unpaid").fluentPut("expireTime", System.currentTimeMillis() + 30 * 60 * 1000);
            store.list("orders").add(order);
            return payData(server, order, type.getString("payType"));
        });
        server.op("api/pay-core-web/v40/pay/payOrder", true, AuthMode.NONE, r -> {
            JSONObject order = order(store, r, r.pa.getString("orderId"));
            if (!"unpaid".equals(order.getString("status"))) {
                throw new Fail("IB5010", "订单已支付");
            }
            if (order.getLongValue("expireTime") < System.currentTimeMillis()) {
                throw new Fail("IB5009", "订单已过期");
            }
            JSONObject type = store.find("payTypes", "payTypeId", r.pa.getString("payType"));
            if (type == null) {
                throw new Fail("IB5001", "不支持的支付方式");
            }
            if ("balance".equals(type.getString("payType"))) {
                JSONObject user = store.user(r.userId());
                BigDecimal rest = Store.money(user.getString("balance")).subtract(Store.money(order.getString("amount")));
                if (rest.signum() < 0) {
                    throw new Fail("IB5011", "余额不足");
                }
                user.put("balance", rest.toPlainString());
                order.put("status", "paid");
            }
            return payData(server, order, type.getString("payType"));
        });
        server.op("api/pay-core-web/v40/pay/payQueryInstitution", true, AuthMode.NONE, r -> {
            JSONObject order = order(store, r, r.pa.getString("orderId"));
            return new JSONObject().fluentPut("orderId", order.getString("orderId")).fluentPut("status", order.getString("status"));
        });
        server.op("security/v40/auth/oss/aliyun", true, AuthMode.NONE, r -> {
            JSONObject credential = new JSONObject().fluentPut("AccessKeyId", "STS." + Store.newId().substring(0, 16))
                    .fluentPut("AccessKeySecret", Store.newId()).fluentPut("SecurityToken", Store.newId() + Store.newId())
                    .fluentPut("Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
            String resp = AuthConstants.encrypt(credential.toJSONString(), r.session.secret, AuthMode.KEYBASE64);
            store.list("ossCredentials").add(credential.fluentPut("userId", r.userId()));
            return new JSONObject().fluentPut("resp", resp);
        });
    }

    /**
     * "update" is "1" to ask for any newer version, else the ignored inner versions ("0,2,3"). The
     * app's version is the last dash part of X-Request-With. 200002 = must update, 200001 = may.
     */
    private static Object versionCheck(StandinServer server, Store store, Req r) throws Fail {
        JSONObject version = store.data.getJSONObject("version");
        String client = r.clientVersion == null ? "" : r.clientVersion.substring(r.clientVersion.lastIndexOf('-') + 1);
        String offered = version == null ? "" : version.getString("versionNumber");
        boolean important = version != null && "1".equals(version.getString("isImportant"));
        boolean ignored = !"1".equals(r.pa.getString("update"))
                && ("," + r.pa.getString("update") + ",").contains("," + version.getString("innerVersion") + ",");
        if (version != null && newer(offered, client) && (important || !ignored)) {
            // fileName is the package's download URL (ApiOps serves File/*DownLoad.do); no real package can be had, so a
            // stand-in file stands under its name.
            String name = version.getString("fileName");
            if (store.find("files", "fileName", name) == null) {
                store.list("files").add(new JSONObject().fluentPut("fileName", name).fluentPut("data",
                        Base64.getEncoder().encodeToString(("stand-in package " + name).getBytes(StandardCharsets.UTF_8))));
            }
            JSONObject answer = version.clone().fluentPut("fileName", server.baseUrl() + "api/File/ApkDownLoad.do?fileName=" + name);
            throw new Fail(important ? "200002" : "200001", "发现新版本", new JSONObject().fluentPut("version", answer));
        }
        return null;
    }

    /** Dotted numbers compared part by part; a version that is not numbers is never older. */
    private static boolean newer(String offered, String client) {
        try {
            String[] a = offered.split("\\."), b = client.split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
                if (diff != 0) {
                    return diff > 0;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** pa: usercode (phone), extcode, credentials (MD5 hex of the password), loginTime. */
    private static Object login(Store store, Req r) throws Exception {
        JSONObject user = store.find("users", "phone", r.pa.getString("usercode"));
        if (user == null || !user.getString("password").equalsIgnoreCase(r.pa.getString("credentials"))) {
            throw new Fail("IB1001", "账号或密码错误");
        }
        return loginResp(store.login(user.getString("userId"), r.clientId), r);
    }

    /** data.resp = the session's tokens, encrypted with the last 3 chars of the request's t. */
    static Object loginResp(Store.Session session, Req r) throws Exception {
        JSONObject resp = new JSONObject().fluentPut("accessToken", session.accessToken)
                .fluentPut("refreshToken", session.refreshToken).fluentPut("session_secret", session.secret)
                .fluentPut("openId", session.userId);
        String t = r.form.get("t");
        return new JSONObject().fluentPut("resp", AuthConstants.encrypt(resp.toJSONString(), t.substring(t.length() - 3), AuthMode.PASSWORD));
    }

    private static JSONObject order(Store store, Req r, String orderId) throws Fail {
        JSONObject order = store.find("orders", "orderId", orderId);
        if (order == null || !r.userId().equals(order.getString("userId"))) {
            throw new Fail("IB5008", "订单不存在");
        }
        return order;
    }

    /** type 0 = recharge (no wallet); else id is the order, and isEnough says whether the wallet covers it. */
    private static Object payTypes(Store store, Req r) throws Fail {
        JSONObject order = r.pa.getIntValue("type") == 0 ? null : order(store, r, r.pa.getString("id"));
        JSONArray list = new JSONArray();
        for (Object item : store.list("payTypes")) {
            JSONObject type = (JSONObject) item;
            boolean wallet = "balance".equals(type.getString("payType"));
            if (wallet && order == null) {
                continue;
            }
            boolean enough = !wallet || Store.money(store.user(r.userId()).getString("balance"))
                    .compareTo(Store.money(order.getString("amount"))) >= 0;
            list.add(new JSONObject().fluentPut("payTypeId", type.getString("payTypeId")).fluentPut("payType", type.getString("payType"))
                    .fluentPut("discount", type.getString("discount")).fluentPut("orgId", order == null ? "" : order.getString("orgId"))
                    .fluentPut("isEnough", enough ? "1" : "0"));
        }
        return new JSONObject().fluentPut("payTypeInfolist", list);
    }

    /** What the pay channel's client needs: the order and its amount, as UnionPay tn / Alipay order string / the url
     * of the bank's web page (netpay: the server's own page, ApiOps, which takes no payment). */
    private static JSONObject payData(StandinServer server, JSONObject order, String channel) {
        String id = order.getString("orderId");
        order.put("payType", channel);
        return new JSONObject().fluentPut("orderId", id).fluentPut("amount", order.getString("amount"))
                .fluentPut("status", order.getString("status")).fluentPut("tn", id)
                .fluentPut("orderString", "orderId=" + id + "&amount=" + order.getString("amount"))
                .fluentPut("url", "netpay".equals(channel) ? server.baseUrl() + "api/pay-core-web/netpay?orderId=" + id : null);
    }
}
