package com.dropbox.mfsdk.utils;

import android.content.Context;

import com.dropbox.mfsdk.entry.OrderCache;

/**
 * Pending orders kept in PreferenceHelper under the channel name plus the sku, e.g. "Google" + sku.
 * MF writes an order here and BillingManager reads it back, so both use this one store.
 */
public class OrderCacheStore {

    /**
     * Returns null when no order is kept under the key.
     */
    public static OrderCache get(Context context, String key) {
        Object value = PreferenceHelper.getInstance(context).getObject(key);
        return value instanceof OrderCache ? (OrderCache) value : null;
    }

    public static void save(Context context, String key, OrderCache orderCache) {
        PreferenceHelper.getInstance(context).putObject(key, orderCache);
    }

    /**
     * Does nothing when no order is kept under the key.
     */
    public static void updateOrderId(Context context, String key, String orderId) {
        OrderCache orderCache = get(context, key);
        if (orderCache != null) {
            save(context, key, orderCache.setOrderId(orderId));
        }
    }

    public static void remove(Context context, String key) {
        PreferenceHelper.getInstance(context).remove(key);
    }
}
