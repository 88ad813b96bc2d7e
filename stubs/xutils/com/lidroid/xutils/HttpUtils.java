/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves.
 * Sends one request synchronously with the JDK's HttpURLConnection: the params' headers,
 * and for POST their fields as an application/x-www-form-urlencoded body. Returns the body.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * In xUtils 2, sendSync returns a ResponseStream and throws HttpException. Here it returns the
 * body as a String and throws IOException for any status other than 200, and the method enum
 * offers only GET and POST.
 */
public class HttpUtils {

    public enum HttpMethod { GET, POST }

    private static final int TIMEOUT_MILLIS = 15000;

    public String sendSync(HttpMethod method, String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.POST) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : params.getBodyParams().entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(field.getKey(), params.getCharset())).append('=')
                            .append(URLEncoder.encode(field.getValue(), params.getCharset()));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + params.getCharset());
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes(params.getCharset()));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString(params.getCharset());
        } finally {
            conn.disconnect();
        }
    }
}
