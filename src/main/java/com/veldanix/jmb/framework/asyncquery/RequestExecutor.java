/*
 * Runs one HTTP request synchronously on the calling thread and returns a Response instead of
 * throwing for I/O or runtime failures. execute opens a connection through HttpConnectionFactory
 * and, for POST, writes either the request body or its form-encoded parameters. It then reads the
 * status and body text and passes the text through decodeText before storing it. mapStatus turns
 * the status into a ResponseCode, while transport exceptions become Timeout, NetworkUnavailable or
 * Failed.
 */
package com.veldanix.jmb.framework.asyncquery;

import android.content.ContentValues;
import android.content.Context;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.framework.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * 执行Http请求（在调用线程中同步执行），并把Http状态映射为 {@link Response.ResponseCode}
 */
public final class RequestExecutor {

    private static final String TAG = "RequestExecutor";

    private RequestExecutor() {
    }

    public static Response execute(Request request) {
        Response response = new Response();
        // A null request or a null or blank URL gives BadRequest without opening a connection, and
        // httpStatus stays at its -1 default.
        if (request == null || request.getUrl() == null || request.getUrl().trim().length() == 0) {
            response.setCode(Response.ResponseCode.BadRequest);
            return response;
        }
        HttpURLConnection connection = null;
        try {
            connection = HttpConnectionFactory.getInstance().openConnection(request.getUrl().trim());
            connection.setRequestProperty("Accept", "application/json, text/plain, */*");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            if (request.getMethod() == Request.RequestMethod.POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String body = request.getBody();
                if (body == null) {
                    // encodeParameters returns null when there are no parameters, which ends up as
                    // an empty body.
                    body = encodeParameters(request.getParameters());
                }
                Request.ContentType contentType = request.getContentType() != null
                        ? request.getContentType() : Request.ContentType.XML;
                connection.setRequestProperty("Content-Type", contentType.getMimeType());
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                // Must be set before getOutputStream. It sends a Content-Length header, and an
                // empty body still posts with length 0.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            // Status and code are stored before the body is read. If the read then fails, the
            // catch below overwrites code with Failed, while httpStatus keeps the real status.
            int status = connection.getResponseCode();
            response.setHttpStatus(status);
            response.setCode(mapStatus(status));
            // For 4xx and 5xx the text comes from the error stream, which can be null. In that
            // case message stays null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? null : readText(in);
            response.setMessage(decodeText(text));
        } catch (SocketTimeoutException e) {
            Logger.w(TAG, "timeout: " + request.getUrl());
            response.setCode(Response.ResponseCode.Timeout);
        } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
            Logger.w(TAG, "network unavailable: " + e);
            response.setCode(Response.ResponseCode.NetworkUnavailable);
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "request failed: " + e);
            response.setCode(Response.ResponseCode.Failed);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Http状态码到返回码的映射
     */
    public static Response.ResponseCode mapStatus(int status) {
        // The 2xx range is checked first, so 204 gives Succeed. The listed 4xx codes map one to
        // one, and 408 and 504 give Timeout. Any other status of 500 or more gives ServerError,
        // and anything else, such as 302 or 429, gives Failed.
        if (status >= 200 && status < 300) {
            return Response.ResponseCode.Succeed;
        }
        switch (status) {
            case 400:
                return Response.ResponseCode.BadRequest;
            case 401:
                return Response.ResponseCode.UnAuthorized;
            case 403:
                return Response.ResponseCode.Forbidden;
            case 404:
                return Response.ResponseCode.NotFound;
            case 409:
                return Response.ResponseCode.Conflict;
            case 408:
            case 504:
                return Response.ResponseCode.Timeout;
            default:
                return status >= 500 ? Response.ResponseCode.ServerError : Response.ResponseCode.Failed;
        }
    }

    private static String encodeParameters(ContentValues values) {
        // Joins key=value pairs with '&' in ContentValues key iteration order and URL-encodes both
        // sides as UTF-8. A null value becomes empty, so {q: "a b", n: null} yields q=a+b&n= (pair
        // order may differ).
        if (values == null || values.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(urlEncode(key)).append('=').append(urlEncode(value == null ? "" : value.toString()));
        }
        return sb.toString();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String readText(InputStream in) throws IOException {
        // Reads to the end in 8 KB chunks and decodes everything as UTF-8, whatever charset the
        // server declares. The stream is closed even if a read throws.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bo.write(buffer, 0, n);
            }
            return new String(bo.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * 服务器返回的内容经 org.gmssl.a_2 还原（明文原样返回）
     */
    private static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        // Looked up on every call. The context is null when AppDroid has no instance yet and is
        // passed on as is.
        Context context = AppDroid.getInstance() != null ? AppDroid.getInstance().getApplicationContext() : null;
        return new org.gmssl.a_2(context).a(text);
    }
}
