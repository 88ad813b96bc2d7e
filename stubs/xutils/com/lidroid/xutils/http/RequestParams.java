/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), which no registry serves.
 * Only what this app calls: headers and form fields of a request, and their charset.
 */
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers or fields with the same name overwrite each other here, while xUtils 2 keeps both.
 */
public class RequestParams {
    private final String charset;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public String getCharset() {
        return charset;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }
}
