/*
 * Stand-in for the app's backend server, which can't be had: its data. One in-memory store seeded
 * from one data file (stubs/server/data.json). The file's top-level keys are collections (JSON
 * arrays of objects: users, doctors, payTypes, orders, complaints, ...) plus the "version" on offer;
 * operations read and change them through list/find. Sessions live only in memory.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class Store {

    /** A login: tokens, the secret that signs and encrypts, the account and the device. */
    public static class Session {
        public String accessToken;
        public String refreshToken;
        public String secret;
        public String userId;
        public String clientId;
        public boolean expired;     // access token expired: auth calls get 000001 until refreshed
        public boolean kicked;      // the account logged in on another device: 100002
    }

    public final JSONObject data;
    public final Map<String, Session> sessions = new LinkedHashMap<>();     // by access token

    public Store(Path file) throws IOException {
        data = JSON.parseObject(Files.readString(file));
    }

    public JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first object of the collection whose key equals value (compared as text), or null. */
    public JSONObject find(String name, String key, Object value) {
        for (Object item : list(name)) {
            if (String.valueOf(value).equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The items of one page (curpage counts from 1) of the list. */
    public static JSONArray page(List<?> items, int curpage, int pagesize) {
        int from = Math.max(0, (curpage - 1) * pagesize);
        return new JSONArray(new ArrayList<Object>(items.subList(Math.min(from, items.size()),
                Math.min(from + pagesize, items.size()))));
    }

    public JSONObject user(String userId) {
        return find("users", "userId", userId);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new login replaces the account's session on the same device and kicks the other devices'. */
    public Session login(String userId, String clientId) {
        sessions.values().removeIf(s -> s.userId.equals(userId) && Objects.equals(s.clientId, clientId));
        sessions.values().stream().filter(s -> s.userId.equals(userId)).forEach(s -> s.kicked = true);
        Session session = new Session();
        session.userId = userId;
        session.clientId = clientId;
        session.secret = newId().substring(0, 16);
        return refresh(session);
    }

    /** New access and refresh tokens; the secret stays. */
    public Session refresh(Session session) {
        sessions.remove(session.accessToken);
        session.accessToken = newId();
        session.refreshToken = newId();
        session.expired = false;
        sessions.put(session.accessToken, session);
        return session;
    }

    public Session byRefreshToken(String refreshToken) {
        for (Session session : sessions.values()) {
            if (session.refreshToken.equals(refreshToken)) {
                return session;
            }
        }
        return null;
    }

    /** For tests: every access token expires, so the next call gets 000001 and the app refreshes. */
    public synchronized void expireSessions() {
        sessions.values().forEach(s -> s.expired = true);
    }

    /**
     * For tests, standing for the billing side's word: the order is paid; a recharge order adds
     * its amount to the wallet.
     */
    public synchronized void markPaid(String orderId) {
        JSONObject order = find("orders", "orderId", orderId);
        order.put("status", "paid");
        if ("recharge".equals(order.getString("kind"))) {
            JSONObject user = user(order.getString("userId"));
            user.put("balance", money(user.getString("balance")).add(money(order.getString("amount"))).toPlainString());
        }
    }

    /** Times travel as "yyyyMMddHHmmssSSS" text, in the zone the app reads them in (Asia/Shanghai, app.util.DateUtils.timeZone). */
    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return timeFormat().format(new Date(millis));
    }

    public static long parse(String time) throws ParseException {
        return timeFormat().parse(time).getTime();
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format;
    }

    public static BigDecimal money(String amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
    }
}
