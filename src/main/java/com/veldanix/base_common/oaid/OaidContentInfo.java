/*
 * Holds an OAID certificate: a key string plus two expiry flags kept as strings. The key getter
 * turns HTML line breaks into newlines before the key is passed on.
 */
package com.veldanix.base_common.oaid;

import android.text.TextUtils;

/**
 * oaid证书
 */
public class OaidContentInfo {
    private String key;
    private String hasExpire;
    private String hasExpireSoon;

    public OaidContentInfo() {

    }

    public String getKey() {
        // A null or empty key is returned as is, which avoids calling contains on null.
        if(TextUtils.isEmpty(key))
            return key;
        if(key.contains("<br>")){
            // For example, "ab<br>cd" becomes "ab\ncd".
            return key.replaceAll("<br>","\n");
        }
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHasExpire() {
        return hasExpire;
    }

    public void setHasExpire(String hasExpire) {
        this.hasExpire = hasExpire;
    }

    public String getHasExpireSoon() {
        return hasExpireSoon;
    }

    public void setHasExpireSoon(String hasExpireSoon) {
        this.hasExpireSoon = hasExpireSoon;
    }
}
