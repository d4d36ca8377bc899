/*
 * Stand-in for the app's backend server, which can't be had. Speaks the app's request protocol
 * (POST form fields f, v, sm, sep, t, pa, update, token, s; reply {code, data, msg, systime}) over
 * the JDK HttpServer on the loopback address and answers from an in-memory Store seeded from
 * stubs/server/data.json. Client and server share app.util.AuthConstants for the cipher and "s".
 *
 * URL layout: one server, four prefixes. The app's four URL keys point here (see urlKeys()):
 *   ip_port            = <base>api/       gateway: api-web/..., pay-core-web/..., PatientClient/Control.do
 *   user_port          = <base>passport/  login, token refresh, logout
 *   user_security_port = <base>security/  OSS credentials
 *   edu_oss_port       = <base>oss/       OSS bucket (OssOps)
 * An operation is keyed by the path after the host, e.g. "passport/v36/m/login"; on a Control.do path
 * the key is the path, a space and pa's servicecode.
 *
 * Start: java -cp <classes>:<fastjson> standin.server.StandinServer [port]
 *   (or -Dstandin.port=N; 0 = a free port; -Dstandin.data=FILE, default stubs/server/data.json).
 * Tests: StandinServer.start(0), getPort(), baseUrl(), urlKeys(), store() (data, sessions,
 *   expireSessions(), markPaid(orderId)), stop().
 */
package standin.server;

import app.util.AuthConstants;
import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.uinfo.UserServiceImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandinServer {

    /** One operation: returns the reply's "data" (JSON, text or null for {}); throws Fail for other codes. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A reply with a code other than "000000". */
    public static class Fail extends Exception {
        final String code;
        final Object data;

        public Fail(String code, String msg) {
            this(code, msg, null);
        }

        public Fail(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A request as an operation sees it: form fields, pa (decrypted) as text and as JSON, the session. */
    public static class Req {
        public Map<String, String> form;
        public String raw;
        public JSONObject pa;
        public Store.Session session;
        public String clientId;
        public String clientVersion;

        public String userId() {
            return session.userId;
        }
    }

    private static class Op {
        boolean auth;
        AuthMode paMode;
        Handler handler;
    }

    private final Map<String, Op> ops = new HashMap<>();
    private final Store store;
    private HttpServer http;

    private StandinServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "0")));
        System.out.println("Stand-in server at " + server.baseUrl());
        server.urlKeys().forEach((key, value) -> System.out.println(key + " = " + value));
    }

    public static StandinServer start(int port) throws IOException {
        StandinServer server = new StandinServer(new Store(Paths.get(System.getProperty("standin.data", "stubs/server/data.json"))));
        CoreOps.register(server, server.store);
        ApiOps.register(server, server.store);
        Api2Ops.register(server, server.store);
        Api3Ops.register(server, server.store);
        AccountOps.register(server, server.store);
        ArticleOps.register(server, server.store);
        // The IM server knows each account's name: the backend gives it when it makes the account.
        for (String table : new String[] {"doctors", "patients"}) {
            for (Object user : server.store.list(table)) {
                UserServiceImpl.register(((JSONObject) user).getString("imid"), ((JSONObject) user).getString("name"));
            }
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    /** Registers an operation; auth = needs a live access token; paMode = how pa arrives encrypted. */
    public void op(String key, boolean auth, AuthMode paMode, Handler handler) {
        Op op = new Op();
        op.auth = auth;
        op.paMode = paMode;
        op.handler = handler;
        ops.put(key, op);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + "/";
    }

    /** The values for the app's four URL keys. */
    public Map<String, String> urlKeys() {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("ip_port", baseUrl() + "api/");
        keys.put("user_port", baseUrl() + "passport/");
        keys.put("user_security_port", baseUrl() + "security/");
        keys.put("edu_oss_port", baseUrl() + "oss/");
        return keys;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (OssOps.serve(this, exchange)) {
            return;
        }
        // Uploads (multipart), file downloads and H5 pages (GET) are not form posts: ApiOps answers them.
        if (ApiOps.serveOther(this, exchange)) {
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String raw = form.getOrDefault("pa", "");
        Op op = ops.get(path.endsWith("Control.do") && raw.startsWith("{")
                ? path + " " + JSON.parseObject(raw).getString("servicecode") : path);
        if (op == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JSONObject reply = new JSONObject();
        Object data = null;
        String code = "000000";
        String msg = "";
        try {
            synchronized (store) {
                data = answer(op, form, raw, exchange);
            }
        } catch (Fail fail) {
            code = fail.code;
            msg = fail.getMessage();
            data = fail.data;
        } catch (Exception e) {
            e.printStackTrace();
            code = "999999";
            msg = "请求参数错误";
        }
        reply.put("code", code);
        reply.put("data", data == null ? new JSONObject() : data);
        reply.put("msg", msg);
        reply.put("systime", Store.now());
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * The session is the access token's; a request without a token is signed with the secret of
     * the session whose refresh token it carries (the refresh request), else with none. "s" is
     * checked whenever that secret is known, i.e. unless the token is one this server never issued.
     */
    private Object answer(Op op, Map<String, String> form, String raw, HttpExchange exchange) throws Exception {
        String token = form.get("token");
        Req req = new Req();
        req.form = form;
        req.session = token != null ? store.sessions.get(token) : store.byRefreshToken(raw);
        req.clientId = exchange.getRequestHeaders().getFirst("X-Client-Id");
        req.clientVersion = exchange.getRequestHeaders().getFirst("X-Request-With");
        if (op.auth && req.session != null && req.session.kicked) {
            throw new Fail("100002", "账号已在其他设备登录");
        }
        if (op.auth && (req.session == null || req.session.expired)) {
            throw new Fail("000001", "登录已过期");
        }
        if (token == null || req.session != null) {
            Map<String, String> signed = new HashMap<>(form);
            signed.remove("s");
            if (!AuthConstants.sign(signed, req.session == null ? null : req.session.secret).equals(form.get("s"))) {
                throw new Fail("IB0001", "签名错误");
            }
        }
        String t = form.getOrDefault("t", "");
        if (op.paMode == AuthMode.PASSWORD) {
            raw = AuthConstants.decrypt(raw, t.substring(t.length() - 3), op.paMode);
        } else if (op.paMode == AuthMode.KEYBASE64) {
            raw = AuthConstants.decrypt(raw, req.session.secret, op.paMode);
        }
        req.raw = raw;
        req.pa = raw.startsWith("{") ? JSON.parseObject(raw) : new JSONObject();
        return op.handler.handle(req);
    }
}
