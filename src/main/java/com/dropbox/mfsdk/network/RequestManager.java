package com.dropbox.mfsdk.network;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * <p>
 * request queue
 * </p>
 */
public class RequestManager {
    private RequestQueue requestQueue;
    private static RequestManager instance = null;

    private RequestManager() {
        // A NoHttp queue with three worker threads, so at most three requests run at once and
        // later ones wait.
        this.requestQueue = NoHttp.newRequestQueue(3);
    }

    /**
     * @return the only instance of RequestManager
     */
    public static RequestManager getInstance() {
        // Every call takes the class lock, so the queue is built once even when first calls
        // overlap.
        synchronized (RequestManager.class) {
            if (instance == null) {
                synchronized (RequestManager.class) {
                    if (instance == null) {
                        instance = new RequestManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * add request to queue
     *
     * @param requestId        requestId
     * @param request          request object
     * @param responseListener response
     */
    public <T> void add(int requestId, Request<T> request, OnResponseListener responseListener) {
        requestQueue.add(requestId, request, responseListener);
    }
}
