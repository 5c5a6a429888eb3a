// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): a request (URL, method, form parameters).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {
    final String url;
    final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Only RequestQueue.cancelAll sets this flag. NoHttp's own Request has cancel() and
     * isCanceled() for cancelling a single request, and this stub has neither.
     */
    volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Adds form parameters: null values as "", others by toString. */
    public void add(Map<String, ?> map) {
        synchronized (params) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                Object v = e.getValue();
                params.put(e.getKey(), v == null ? "" : v.toString());
            }
        }
    }

    /** The form body: key=value pairs, URL-encoded as UTF-8, joined with '&'. */
    String formBody() {
        StringBuilder sb = new StringBuilder();
        synchronized (params) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
