/*
 * Sends a multipart/form-data POST built by hand over HttpURLConnection and returns the response
 * body as a string, or null on failure. postMultipart first measures the parts and text fields to
 * fill Content-Length. It then opens the connection, sets headers plus a session id for a
 * logged-in user, and writes the fields, each FormPart's header and content, and the closing
 * boundary. The response text is passed through org.gmssl.a_2 before it is returned. The
 * single-part overload and both upload methods delegate to the array version, while readBytes and
 * readString drain and close a stream on their own.
 */
package com.veldanix.jmb.framework.upload;

import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUploader
{

    public static String postMultipart(String url, Map<String, String> formFieldsMap, FormPart[] formParts)
            throws Exception
    {
        // The same boundary is repeated literally in both Content-Type values below, so a change
        // here must be made there too.
        String boundary = "---------------------------7da2137580612";
        String result = null;
        String end = "\r\n";
        String twoHyphens = "--";
        HttpURLConnection conn = null;
        try
        {

            // In this first pass, partLen sums each part's header text length plus its content
            // length: the file length for stream-backed parts and the array length otherwise. It
            // runs before anything is written.
            int partLen = 0;
            if ((formParts != null) && (formParts.length != 0))
                for (FormPart part : formParts)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(twoHyphens + boundary + end);
                    sb.append("Content-Disposition: form-data;"
                            + "name=\"" + part.getFormName()
                            + "\";" + "filename=\"" + part.getFileName() + "\"" + end);
                    sb.append("Content-Type: " + part.getContentType() + end + end);
                    sb.append(end);
                    partLen += sb.length();
                    if (part.getStream() != null)
                        partLen += part.getFile().length();
                    else
                        partLen += part.getBytes().length;
                }
            int dataLen = 0;
            StringBuilder contentBuilder = new StringBuilder();

            // Each entry becomes its own section with a blank line between header and value. A
            // null or empty value is sent as an empty line, so the key still reaches the server.
            if ((formFieldsMap != null) && (!formFieldsMap.isEmpty()))
            {
                for (Iterator iterator = formFieldsMap.entrySet().iterator(); iterator.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry) iterator.next();

                    contentBuilder.append(twoHyphens + boundary + end);
                    contentBuilder.append("Content-Disposition: form-data;"
                            + " name=\"" + (String) entry.getKey() + "\"" + end);
                    contentBuilder.append(end);
                    String value = "";
                    if (!TextUtils.isEmpty((CharSequence) entry.getValue()))
                        value = (String) entry.getValue();
                    contentBuilder.append(value + end);
                }
            }
            // dataLen adds the encoded size of all field sections (platform default charset), the
            // closing boundary line and partLen. For example, 200 bytes of fields and 1,000 of
            // parts add 1,200 to the closing line's length.
            dataLen += contentBuilder.toString().getBytes().length;
            dataLen += (twoHyphens + boundary + twoHyphens + end).getBytes().length;
            dataLen += partLen;
            URL mURL = new URL(url);
            if (url.startsWith("https"))
            {
                // the platform's default certificate and hostname checks apply
                conn = (HttpsURLConnection) mURL.openConnection();
            } else
            {
                conn = (HttpURLConnection) mURL.openConnection();
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setDefaultUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=---------------------------7da2137580612");
            // Reads wait up to 100 seconds; no connect timeout is set here, so the connection's
            // default applies.
            conn.setReadTimeout(100000);
            if (AppDroid.getInstance().isLoggedIn())
            {
                if (AppDroid.getInstance().getUserInfo() != null)
                    conn.setRequestProperty("sessionId",
                            AppDroid.getInstance().getUserInfo().getSessionId());
            }
            OutputStream out = null;

            String reqLine = "POST " + mURL.getPath() + " HTTP/1.1\r\n";
            // getPort returns -1 when the URL names no port, and 80 is then written in the Host
            // line.
            int port = mURL.getPort() == -1 ? 80 : mURL.getPort();
            out = conn.getOutputStream();
            out.write(reqLine.getBytes());
            out.write("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n"
                    .getBytes());
            out.write("Accept-Language: zh-CN\r\n".getBytes());
            out.write("Content-Type: multipart/form-data; boundary=---------------------------7da2137580612\r\n"
                    .getBytes());
            out.write(("Content-Length: " + dataLen + "\r\n").getBytes());
            out.write("Connection: Keep-Alive\r\n".getBytes());
            out.write(("Host: " + mURL.getHost() + ":" + port + "\r\n").getBytes());
            out.write("\r\n".getBytes());
            // Field sections go out first, then the file parts, in the same order they were
            // counted above.
            out.write(contentBuilder.toString().getBytes());
            if ((formParts != null) && (formParts.length != 0))
                for (FormPart part : formParts)
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(twoHyphens + boundary + end);
                    sb.append("Content-Disposition: form-data;"
                            + "name=\"" + part.getFormName() + "\";"
                            + "filename=\"" + part.getFileName() + "\"" + end);
                    sb.append("Content-Type: " + part.getContentType() + end + end);
                    out.write(sb.toString().getBytes());
                    // Stream-backed parts are copied in 4096-byte chunks, and the stream is closed
                    // after its last read. Byte-backed parts are written in one call.
                    if (part.getStream() != null)
                    {

                        byte[] bufferOut = new byte[4096];
                        int bytes = 0;
                        while ((bytes = part.getStream().read(bufferOut, 0, 0x1000)) != -1)
                        {
                            out.write(bufferOut, 0, bytes);
                        }
                        part.getStream().close();
                    } else
                    {
                        out.write(part.getBytes(), 0, part.getBytes().length);
                    }

                    // CRLF ends each part's content before the next boundary.
                    out.write(end.getBytes());
                }
            // The closing boundary, with two trailing hyphens, marks the end of the multipart
            // body.
            out.write((twoHyphens + boundary + twoHyphens + end).getBytes());

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] by = new byte[1024];
            InputStream is = null;
            int fstbyte = 0;
            // getResponseCode finishes sending the body and reads the status. Only 200, 201 and
            // 202 assign a response stream; for any other status, is stays null and the read below
            // throws, which the catch turns into a null result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                is = conn.getInputStream();
            } else if ((conn.getResponseCode() == HttpURLConnection.HTTP_CREATED)
                    || (conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED))
            {
                is = conn.getInputStream();

            }
            fstbyte = is.read(by);
            while (fstbyte != -1)
            {
                bo.write(by, 0, fstbyte);
                fstbyte = is.read(by);
            }
            byte[] b = bo.toByteArray();
            // The bytes are decoded with the platform default charset, whereas readString uses
            // UTF-8 explicitly.
            String strresulttemp = new String(b);
            // The decoded text is handed to org.gmssl.a_2, built with the application context, and
            // whatever its a method returns becomes the result.
            strresulttemp = new org.gmssl.a_2(AppDroid.getInstance()
                    .getApplicationContext()).a(strresulttemp);
            result = strresulttemp;
            out.flush();
            out.close();

        } catch (Exception e)
        {
            // Any exception here is printed rather than rethrown, so callers get null instead of
            // the declared Exception.
            e.printStackTrace();
        } finally
        {
            // disconnect runs on success and failure alike.
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    public static String postMultipart(String url, Map<String, String> formFieldsMap, FormPart formPart)
            throws Exception
    {
        // A null part means a fields-only request; otherwise the part is wrapped in a one-element
        // array.
        if (formPart == null)
        {
            return postMultipart(url, formFieldsMap, (FormPart[]) null);
        } else
        {
            FormPart[] parms = new FormPart[]
                    {
                            formPart
                    };
            return postMultipart(url, formFieldsMap, parms);
        }

    }

    /**
     * Reads is to end-of-stream in 1024-byte chunks, closes it and returns all bytes. An empty
     * stream yields an empty array.
     */
    public static byte[] readBytes(InputStream is) throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] by = new byte[1024];
        int fstbyte = 0;
        fstbyte = is.read(by);
        while (fstbyte != -1)
        {
            bo.write(by, 0, fstbyte);
            fstbyte = is.read(by);
        }
        bo.close();
        is.close();
        return bo.toByteArray();

    }

    /**
     * Drains and closes the stream the same way as readBytes, then decodes the bytes as UTF-8.
     */
    public static String readString(InputStream is) throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] by = new byte[1024];
        int fstbyte = 0;
        fstbyte = is.read(by);
        while (fstbyte != -1)
        {
            bo.write(by, 0, fstbyte);
            fstbyte = is.read(by);
        }
        bo.close();
        is.close();
        return new String(bo.toByteArray(), "UTF-8");

    }

    public static String upload(String url, Map<String, String> formFieldsMap, FormPart[] formParts)
            throws Exception
    {
        return postMultipart(url, formFieldsMap, formParts);
    }

    public static String upload(String url, Map<String, String> formFieldsMap, FormPart formPart)
            throws Exception
    {
        return postMultipart(url, formFieldsMap, formPart);
    }
}
