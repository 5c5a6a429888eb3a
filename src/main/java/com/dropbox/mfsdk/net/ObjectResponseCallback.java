/*
 * Parses the body straight into T from the subclass's type argument, with no signature check;
 * onSuccess(T) does nothing unless overridden.
 */
package com.dropbox.mfsdk.net;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

public class ObjectResponseCallback<T> extends ResponseCallback<T> {
    @Override
    public void onSuccess(String response) {
        Class type = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T data = (T) JSON.parseObject(response, type);
        onSuccess(data);
    }

    @Override
    public void onSuccess(T obj) {

    }
}
