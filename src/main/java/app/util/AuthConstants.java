package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request and response crypto shared with the server. PASSWORD (key = last 3 chars of "t") and
 * KEYBASE64 (key = session secret) use one cipher: AES with the MD5 bytes of the key, Base64
 * text out. NONE leaves the text as it is. Uses no android.* API, so the stand-in server runs it
 * too.
 */
public class AuthConstants {

    public enum AuthMode { NONE, PASSWORD, KEYBASE64 }

    public static String encrypt(String plain, String key, AuthMode mode) throws Exception {
        if (mode == AuthMode.NONE) {
            return plain;
        }
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String cipher, String key, AuthMode mode) throws Exception {
        if (mode == AuthMode.NONE) {
            return cipher;
        }
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(cipher));
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * MD5 hex of the entries sorted by key as k=v joined with "&", followed by the secret when
     * there is one.
     */
    public static String sign(Map<String, String> params, String secretOrNull) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (secretOrNull != null) {
            text.append(secretOrNull);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text.toString())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Cipher cipher(int opMode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(opMode, new SecretKeySpec(md5(key), "AES"));
        return cipher;
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
