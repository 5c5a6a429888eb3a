package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

/**
 * Results the SDK reports to the game. what is the request type: 1 init/login, 2 switch/login,
 * 3 pay, 4 bind, 7 quit.
 */
public interface IMFListener {

    void onSuccess(int what, String data);

    void onFailed(int what, int code, String message);

    void onQuit(int what, String message);

    void onPurchasesUpdate(Purchase purchase);
}
