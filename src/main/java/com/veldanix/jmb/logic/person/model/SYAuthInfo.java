/*
 * Holds two strings, an auth flag and a url; hasAuth is text rather than a boolean, so callers
 * must compare its value.
 */
package com.veldanix.jmb.logic.person.model;

public class SYAuthInfo {

    private String hasAuth;

    private String url;

    public SYAuthInfo() {
    }

    public String getHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(String hasAuth) {
        this.hasAuth = hasAuth;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
