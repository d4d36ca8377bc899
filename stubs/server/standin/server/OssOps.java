/*
 * Stand-in for Aliyun OSS (cloud storage, which can't be had): one bucket under the oss/ prefix,
 * where edu_oss_port points. PUT oss/<key> stores the body as the object, GET oss/<key> returns
 * it. A signed request (as OSSClient signs it: Authorization "OSS <AccessKeyId>:<signature>",
 * x-oss-security-token, Date) is checked against the credentials that security/v40/auth/oss/aliyun
 * handed out: an unknown key id is refused with InvalidAccessKeyId, a wrong token or one past its
 * Expiration with AccessDenied, a wrong signature with SignatureDoesNotMatch (403, an <Error>
 * reply as OSS gives). An unsigned GET is a public read (the app shows pictures by their public
 * address); an unsigned PUT is refused. Objects live in the store's "ossObjects" (data in Base64).
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssOps {

    /** Answers a request under oss/; false for any other path. */
    static boolean serve(StandinServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!path.startsWith("oss/")) {
            return false;
        }
        String key = path.substring(4);
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Store store = server.store();
        int status = 200;
        byte[] out = new byte[0];
        synchronized (store) {
            String refusal = refusal(store, exchange, method, key);
            JSONObject object = store.find("ossObjects", "key", key);
            if (refusal != null) {
                status = 403;
                out = error(refusal, key);
            } else if ("PUT".equals(method)) {
                if (object == null) {
                    object = new JSONObject().fluentPut("key", key);
                    store.list("ossObjects").add(object);
                }
                object.put("data", Base64.getEncoder().encodeToString(body));
                object.put("updatetime", Store.now());
            } else if ("GET".equals(method) && object != null) {
                out = Base64.getDecoder().decode(object.getString("data"));
            } else {
                status = 404;
                out = error("NoSuchKey", key);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/octet-stream" : "application/xml");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
        return true;
    }

    /** The error code a request is refused with, or null when it may go on. */
    private static String refusal(Store store, HttpExchange exchange, String method, String key) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ")) {
            return "GET".equals(method) ? null : "AccessDenied";
        }
        String[] parts = authorization.substring(4).split(":", 2);
        JSONObject credential = store.find("ossCredentials", "AccessKeyId", parts[0]);
        if (credential == null) {
            return "InvalidAccessKeyId";
        }
        if (!credential.getString("SecurityToken").equals(exchange.getRequestHeaders().getFirst("x-oss-security-token"))
                || Instant.parse(credential.getString("Expiration")).isBefore(Instant.now())) {
            return "AccessDenied";
        }
        String signed = method + "\n" + exchange.getRequestHeaders().getFirst("Date") + "\n" + key;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credential.getString("AccessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            return signature.equals(parts.length > 1 ? parts[1] : "") ? null : "SignatureDoesNotMatch";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] error(String code, String key) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
    }
}
