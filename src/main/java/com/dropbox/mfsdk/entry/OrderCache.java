/*
 * Holds one purchase order record: order and product ids, times as both numbers and strings,
 * price, channel, state flags and a token. OrderCacheBuilder collects a subset of the values and
 * copies every field through the setters, so callers either build a fresh record or chain setters
 * on an existing one. Most setters return this for chaining; setProductId and setToken return
 * void, so a chain must end before them. Being Serializable lets the whole record be stored or
 * passed as one value.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class OrderCache implements Serializable {
    /**
     * Builder defaults: strings empty, flags false, times 0, productId and price null. orderId,
     * notified, lock and token have no builder method, so every built record carries their
     * defaults.
     */
    public static class OrderCacheBuilder {
        private String orderId = "";
        private String productId;
        private long createTime;
        private long orderTime;
        private String uuid = "";
        private String price;
        private String channel = "";
        private boolean notified = false;
        private boolean lock = false;
        private String token = "";
        private String extInfo = "";
        private String createTimeString = "";
        private String orderTimeString = "";

        /**
         * Example: new OrderCacheBuilder().productId("p1").price("0.99").createTime(1000).build()
         * gives orderId "", uuid "", channel "", token "", notified and lock false, orderTime 0
         * and createTime 1000. To set orderId or token, call setOrderId or setToken on the result.
         */
        public OrderCache build() {
            OrderCache orderCache = new OrderCache();
            orderCache.setExtInfo(extInfo);
            orderCache.setCreateTime(createTime);
            orderCache.setCreateTimeString(createTimeString);
            orderCache.setOrderId(orderId);
            orderCache.setOrderTimeString(orderTimeString);
            orderCache.setOrderTime(orderTime);
            orderCache.setUuid(uuid);
            orderCache.setNotified(notified);
            orderCache.setChannel(channel);
            orderCache.setPrice(price);
            orderCache.setLock(lock);
            orderCache.setToken(token);
            orderCache.setProductId(productId);
            return orderCache;
        }

        public OrderCacheBuilder channel(String __channel) {
            channel = __channel;
            return this;
        }

        public OrderCacheBuilder createTime(long __createTime) {
            createTime = __createTime;
            return this;
        }

        public OrderCacheBuilder createTimeString(String __createTimeString) {
            createTimeString = __createTimeString;
            return this;
        }

        public OrderCacheBuilder extInfo(String __extInfo) {
            extInfo = __extInfo;
            return this;
        }

        public OrderCacheBuilder lock(boolean __lock) {
            lock = __lock;
            return this;
        }

        public OrderCacheBuilder orderTime(long __orderTime) {
            orderTime = __orderTime;
            return this;
        }

        public OrderCacheBuilder orderTimeString(String __orderTimeString) {
            orderTimeString = __orderTimeString;
            return this;
        }

        public OrderCacheBuilder price(String __price) {
            price = __price;
            return this;
        }

        public OrderCacheBuilder productId(String __productId) {
            productId = __productId;
            return this;
        }

        public OrderCacheBuilder uuid(String __uuid) {
            uuid = __uuid;
            return this;
        }
    }

    /**
     * Fields start null or 0 when the class is constructed directly, unlike builder output, where
     * most strings start as "".
     */
    private String orderId;
    private String productId;
    private String extInfo;
    /**
     * createTime and orderTime are raw longs; the matching String fields are separate and nothing
     * here derives them, so each pair must be set together to agree.
     */
    private long createTime;
    private String createTimeString;
    private long orderTime;
    private String orderTimeString;
    /**
     * The builder defaults uuid to "", so built records never hold null here unless uuid(null) is
     * passed.
     */
    private String uuid;
    private String channel;
    /**
     * Price stays a String, so no number formatting or rounding happens here.
     */
    private String price;
    /**
     * notified and lock are plain flags with no transitions enforced; setNotified and setLock
     * overwrite them directly.
     */
    private boolean notified;
    private boolean lock;
    private String token;

    public String getChannel() {
        return channel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateTimeString() {
        return createTimeString;
    }

    public String getExtInfo() {
        return extInfo;
    }

    /**
     * Getter method for this field 
     *
     * @return 返回 lock
     */
    public boolean getLock() {
        return lock;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public String getOrderTimeString() {
        return orderTimeString;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Getter method for this field 
     *
     * @return 返回 token
     */
    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Getter method for this field 
     *
     * @return 返回 lock
     */
    public boolean isLock() {
        // Returns the same field as getLock.
        return lock;
    }

    public boolean isNotified() {
        return notified;
    }

    public OrderCache setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public OrderCache setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public OrderCache setCreateTimeString(String createTimeString) {
        this.createTimeString = createTimeString;
        return this;
    }


    public OrderCache setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    /**
     * Setter method for this field
     *
     * @param lock
     */
    public OrderCache setLock(boolean lock) {
        this.lock = lock;
        return this;
    }

    public OrderCache setNotified(boolean notified) {
        this.notified = notified;
        return this;
    }

    public OrderCache setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderCache setOrderTime(long orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    public OrderCache setOrderTimeString(String orderTimeString) {
        this.orderTimeString = orderTimeString;
        return this;
    }

    public OrderCache setPrice(String price) {
        this.price = price;
        return this;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Setter method for this field
     *
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    public OrderCache setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        // Every field appears, token included; numbers and booleans are quoted like strings, e.g.
        // createTime='1000', lock='false'.
        return "OrderCache{" +
                "productId='" + productId + '\'' +
                ",orderId='" + orderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createTimeString ='" + createTimeString + '\'' +
                ", orderTime ='" + orderTime + '\'' +
                ", orderTimeString='" + orderTimeString + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", price='" + price + '\'' +
                ", notified='" + notified + '\'' +
                ", lock='" + lock + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
