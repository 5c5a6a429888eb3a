// Stand-in for Google Play services (com.google.android.gms.common.api): an API failure with a status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
