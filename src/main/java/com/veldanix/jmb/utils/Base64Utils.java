/*
 * Turns text into standard Base64 of its UTF-8 bytes, so non-ASCII characters survive, and gives
 * an empty string for null.
 */
package com.veldanix.jmb.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 编码，用于 WebView.loadData(..., "base64") 显示含中文的网页内容。
 */
public class Base64Utils {

    public static String encodeBase64(String text) {
        if (text == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
