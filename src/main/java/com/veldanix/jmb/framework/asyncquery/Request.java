/*
 * Plain holder for one HTTP call that RequestExecutor.execute reads: the URL, GET or POST, an
 * optional body, form parameters and a content type. Nothing is checked here. The executor rejects
 * a null or blank URL, and only its POST branch reads body, parameters and content type, so a GET
 * sends just the URL.
 */
package com.veldanix.jmb.framework.asyncquery;

import android.content.ContentValues;

/**
 * 一次Http请求的描述：地址、方式、数据格式、请求体和参数
 */
public class Request {

    /**
     * 请求方式
     */
    public enum RequestMethod {
        GET, POST
    }

    /**
     * 请求数据格式
     */
    public enum ContentType {
        /**
         * Each constant holds the exact Content-Type header value to send. RequestExecutor falls
         * back to XML when a POST has no type set.
         */
        XML("application/x-www-form-urlencoded; charset=UTF-8"),
        JSON("application/json; charset=UTF-8");

        private final String mimeType;

        ContentType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * 请求进度回调
     */
    public interface ProgressListener {
        /**
         * @param inProgress true 表示请求仍在进行，false 表示请求已结束
         */
        void onComplete(boolean inProgress);
    }

    private String url;
    /**
     * For POST this string takes precedence over parameters. The parameters are form-encoded only
     * when it is null.
     */
    private String body;
    private RequestMethod method = RequestMethod.GET;
    private ContentType contentType;
    private ContentValues parameters;
    private ProgressListener listener;
    private boolean background;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentValues getParameters() {
        return parameters;
    }

    public void setParameters(ContentValues parameters) {
        this.parameters = parameters;
    }

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
