// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): a response; get() is null after a transport failure.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() { return result; }
}
