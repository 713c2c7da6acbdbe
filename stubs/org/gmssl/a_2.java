/*
 * Stand-in for the request-parameter cipher of the GmSSL (SM2/SM4) library that the app names as
 * org.gmssl.a_2. That library and its keys cannot be had here, so this class keeps the same calls
 * but uses a plain, reversible encoding instead of a cipher:
 *
 *   parameters  k1=v1&k2=v2   (each key and value URL-encoded as UTF-8)
 *   encoded     URL-safe Base64 of those bytes, without padding
 *
 * Decoding also accepts standard Base64 ('+' and '/') and spaces in place of '+', because a '+'
 * in a query string may arrive as a space (AsyncQueryTask turns spaces back into '+').
 * The backend stand-in reads parameters back with the same rules.
 */
package org.gmssl;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {

    public a_2(Context context) {
    }

    public a_2() {
    }

    /**
     * Encodes a parameter map into the value of the "parameters" query argument.
     */
    public String c(Map<String, ?> params) {
        return encodeParams(params);
    }

    /**
     * Decodes a "parameters" value back into its key/value pairs, in their order.
     * Returns null when the text is not in the encoded form.
     */
    public Map<String, String> b(String encoded) {
        return decodeParams(encoded);
    }

    /**
     * Decodes text that the server sent. Plain text (JSON, XML) is returned unchanged; encoded
     * text is decoded; anything that cannot be decoded is returned unchanged.
     */
    public String a(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("{") || trimmed.startsWith("[")
                || trimmed.startsWith("<")) {
            return text;
        }
        String decoded = decode(trimmed);
        return decoded == null ? text : decoded;
    }

    // ---- static helpers, shared with the backend stand-in ----

    public static String encode(String plainText) {
        if (plainText == null) {
            return null;
        }
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(plainText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the decoded text, or null when the text is not valid Base64
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        String normal = encoded.trim()
                .replace(' ', '+')
                .replace('+', '-')
                .replace('/', '_')
                .replace("=", "");
        try {
            return new String(Base64.getUrlDecoder().decode(normal), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(urlEncode(entry.getKey()));
                sb.append('=');
                sb.append(urlEncode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
            }
        }
        return encode(sb.toString());
    }

    public static Map<String, String> decodeParams(String encoded) {
        String plain = decode(encoded);
        if (plain == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        if (plain.isEmpty()) {
            return map;
        }
        for (String pair : plain.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlDecode(key), urlDecode(value));
        }
        return map;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
