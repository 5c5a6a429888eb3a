// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): a queue running requests on N worker threads over
// HttpURLConnection. Callbacks go to the main looper: onStart, then onSucceed or onFailed, then onFinish.
// JVM property nohttp.baseUrl (e.g. http://127.0.0.1:PORT), when set, replaces scheme, host and port.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private final ExecutorService executor;
    private final Set<Request<?>> active = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger unfinished = new AtomicInteger();

    /** Test hook: requests of every queue still being fetched; each leaves this count once its callbacks are posted. */
    public static int unfinished() {
        return unfinished.get();
    }

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), r -> {
            Thread t = new Thread(r, "NoHttp-worker");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        active.add(request);
        unfinished.incrementAndGet();
        executor.execute(() -> {
            try {
                run(what, request, listener);
            } finally {
                unfinished.decrementAndGet();
            }
        });
    }

    /** Takes no more requests; the worker threads end once the ones already added have run. */
    public void stop() {
        executor.shutdown();
    }

    /** Cancels every pending and running request: they deliver no further callbacks. */
    public void cancelAll() {
        // This flags every request in the queue at once. NoHttp's own RequestQueue also has
        // cancelBySign, which cancels only the requests tagged with a given sign, and this stub
        // does not have it.
        for (Request<?> r : active) {
            r.canceled = true;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void run(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (request.canceled) {
            active.remove(request);
            return;
        }
        post(request, () -> listener.onStart(what));
        InitializationConfig config = NoHttp.getConfig();
        String body = null;
        Exception error = null;
        for (int attempt = 0; attempt <= config.getRetry() && !request.canceled; attempt++) {
            try {
                body = execute(request, config);
                error = null;
                break;
            } catch (IOException | RuntimeException e) {
                error = e;
                Logger.d("Request failed (attempt " + (attempt + 1) + "): " + request.url + " " + e);
            }
        }
        final Response<T> response = new Response<>((T) body);
        final boolean ok = error == null && body != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (!request.canceled) {
                    if (ok) listener.onSucceed(what, response);
                    else listener.onFailed(what, response);
                }
                if (!request.canceled) listener.onFinish(what);
            } finally {
                active.remove(request);
            }
        });
    }

    /** Runs the request once; the body, or null for an error status without a body. */
    private static String execute(Request<?> request, InitializationConfig config) throws IOException {
        URL url = new URL(target(request.url));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getReadTimeout());
            conn.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> h : config.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (request.method == RequestMethod.POST) {
                byte[] form = request.formBody().getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(form.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            Logger.d(request.method + " " + url + " -> " + code);
            return code >= 400 && body.isEmpty() ? null : body;
        } finally {
            conn.disconnect();
        }
    }

    /** With nohttp.baseUrl set, the URL's path and query go to that base; otherwise the URL as is. */
    static String target(String url) {
        String base = System.getProperty("nohttp.baseUrl");
        if (base == null || base.isEmpty()) return url;
        int scheme = url.indexOf("://");
        String rest = url;
        if (scheme >= 0) {
            int slash = url.indexOf('/', scheme + 3);
            rest = slash < 0 ? "" : url.substring(slash);
        }
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + (rest.startsWith("/") || rest.isEmpty() ? rest : "/" + rest);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static void post(final Request<?> request, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!request.canceled) r.run();
        });
    }
}
