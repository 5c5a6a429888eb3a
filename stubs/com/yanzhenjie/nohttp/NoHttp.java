// Stand-in for NoHttp (com.yanzhenjie.nohttp): entry point. Real HTTP over HttpURLConnection.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {
    private static InitializationConfig config;

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    /** The config given to initialize, or defaults when initialize was never called. */
    public static InitializationConfig getConfig() {
        InitializationConfig c = config;
        return c != null ? c : InitializationConfig.newBuilder(null).build();
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }
}
