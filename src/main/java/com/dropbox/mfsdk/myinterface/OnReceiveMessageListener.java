package com.dropbox.mfsdk.myinterface;

public interface OnReceiveMessageListener {

    /**
     * total is the unread message count, csCount the customer-service part of it.
     */
    void onReceiveMessage(int total, int csCount);
}
