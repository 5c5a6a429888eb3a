package com.dropbox.mfsdk.utils;

import com.dropbox.mfsdk.base.MFContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request and response signatures. The signed text is every entry but "signature", keys in sorted
 * order, as key=value joined with '&' (null counts as ""). The key is MFContext.appKey, the app key
 * the game passes to initAndLogin (null counts as "").
 */
public class Crypto {

    /**
     * HMAC-SHA256 of the signed text keyed with the app key, lowercase hex.
     */
    public static String sign(Map<String, ?> map) {
        return hex(hmacSha256(key(), text(map).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The older form: MD5 of the signed text followed by the app key, lowercase hex.
     */
    public static String signLegacy(Map<String, ?> map) {
        return hex(digest("MD5", (text(map) + key()).getBytes(StandardCharsets.UTF_8)));
    }

    private static String key() {
        return MFContext.appKey == null ? "" : MFContext.appKey;
    }

    private static String text(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(map).entrySet()) {
            if ("signature".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * RFC 2104 over SHA-256 (block size 64), written out so that an empty key works too.
     */
    private static byte[] hmacSha256(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length > 64) {
            k = digest("SHA-256", k);
        }
        byte[] inner = new byte[64 + data.length];
        byte[] outer = new byte[64 + 32];
        for (int i = 0; i < 64; i++) {
            byte b = i < k.length ? k[i] : 0;
            inner[i] = (byte) (b ^ 0x36);
            outer[i] = (byte) (b ^ 0x5c);
        }
        System.arraycopy(data, 0, inner, 64, data.length);
        System.arraycopy(digest("SHA-256", inner), 0, outer, 64, 32);
        return digest("SHA-256", outer);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
