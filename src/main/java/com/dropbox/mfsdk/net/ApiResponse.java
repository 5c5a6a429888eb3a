/*
 * Server envelope; JsonResponseListener reads it with String data and checks status for "success".
 */
package com.dropbox.mfsdk.net;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {
    public T data;
    public int messageCode;
    public String message;
    public String status;
    public String serverVersion;
    public long serverTime;
}
