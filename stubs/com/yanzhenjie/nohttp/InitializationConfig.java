// Stand-in for NoHttp (com.yanzhenjie.nohttp): global settings (timeouts, headers, retry count).
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class InitializationConfig {
    private final int connectTimeout;
    private final int readTimeout;
    private final Map<String, String> headers;
    private final int retry;

    private InitializationConfig(Builder b) {
        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
        retry = b.retry;
    }

    /**
     * Context is ignored; the real builder keeps it for its default cache and cookie stores.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectTimeout() { return connectTimeout; }

    public int getReadTimeout() { return readTimeout; }

    public Map<String, String> getHeaders() { return headers; }

    public int getRetry() { return retry; }

    public static class Builder {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private int retry;

        public Builder connectionTimeout(int ms) { connectTimeout = ms; return this; }

        public Builder readTimeout(int ms) { readTimeout = ms; return this; }

        /** The stand-in keeps no cache; the store is accepted and not used. */
        public Builder cacheStore(DBCacheStore store) { return this; }

        /** The stand-in keeps no cookies; the store is accepted and not used. */
        public Builder cookieStore(DBCookieStore store) { return this; }

        /**
         * A repeated key replaces the earlier value here, where the real builder keeps both.
         */
        public Builder addHeader(String key, String value) { headers.put(key, value); return this; }

        public Builder retry(int count) { retry = Math.max(0, count); return this; }

        public InitializationConfig build() { return new InitializationConfig(this); }
    }
}
