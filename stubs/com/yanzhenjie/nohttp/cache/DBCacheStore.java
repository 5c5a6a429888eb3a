// Stand-in for NoHttp (com.yanzhenjie.nohttp.cache): cache store. The stand-in caches nothing.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {
    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
