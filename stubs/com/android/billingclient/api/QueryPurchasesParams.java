// Stand-in for Google Play Billing (com.android.billingclient.api).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    public static Builder newBuilder() { return new Builder(); }

    String getProductType() { return productType; }

    public static class Builder {
        private String productType;

        public Builder setProductType(String type) { productType = type; return this; }

        /**
         * Play Billing throws without a type; here null matches nothing.
         */
        public QueryPurchasesParams build() { return new QueryPurchasesParams(productType); }
    }
}
