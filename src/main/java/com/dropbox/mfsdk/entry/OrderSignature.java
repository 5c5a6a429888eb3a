/*
 * Pairs an order id with its signature string as public fields.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class OrderSignature implements Serializable {

    public String order_id;
    public String signature;

}
