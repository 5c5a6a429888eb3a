// Stand-in for the Facebook SDK (com.facebook.share).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
