package com.mellefen.bridge;

import android.util.Log;

/**
 * Static entry points. Each one logs under tag "SMIL" and forwards its arguments unchanged to
 * MyActivityUtils.getInstance().
 */
public class DelegateClass {
    private static String TAG = "SMIL";

    public static void bindAccount(){
        Log.i(TAG, "java -- bindAccount");
        MyActivityUtils.getInstance().bindAccount();
    }

    public static void chageFloatView(boolean show){
        Log.i(TAG, "java -- chageFloatView");
        MyActivityUtils.getInstance().chageFloatView(show);
    }

    public static void evaluation(){
        Log.i(TAG, "java -- evaluation");
        MyActivityUtils.getInstance().evaluation();
    }

    /**
     * This is the only entry point that returns a value, and it writes no log line.
     */
    public static String getLanguage(){
        return MyActivityUtils.getInstance().getLanguage();
    }

    public static void getProductList(String productIds){
        Log.i(TAG, "java -- getProductList");
        // The raw productIds string is logged as received.
        Log.i(TAG, productIds);

        MyActivityUtils.getInstance().getProductList(productIds);
    }

    public static void initAndLogin(){
        // The log text reads "login", not the method name.
        Log.i(TAG, "java -- login");
        MyActivityUtils.getInstance().initAndLogin();
    }

    public static void navigativeToLine(String uid){
        // The uid is written into the log text.
        Log.i(TAG, "java -- navigativeToLine:" + uid);
        MyActivityUtils.getInstance().navigativeToLine(uid);
    }

    public static void openFeedback(){
        Log.i(TAG, "java -- openFeedback");
        MyActivityUtils.getInstance().openFeedback();
    }

    public static void openGroupPage(String groupId){
        // The log text reads "navToFacebook", not the method name.
        Log.i(TAG, "java -- navToFacebook");
        MyActivityUtils.getInstance().openGroupPage(groupId);
    }

    /**
     * Arguments go on in the order productId, userId, productName.
     */
    public static void pay(String productId, String userId, String productName){
        Log.i(TAG, "java -- pay");
        MyActivityUtils.getInstance().pay(productId,userId,productName);
    }

    public static void reportAnalytics(String params, String key){
        Log.i(TAG, "java -- reportAnalytics");
        MyActivityUtils.getInstance().reportAnalytics(params, key);
    }

    public static void shareImg(String params, String key){
        Log.i(TAG, "java -- shareImg");
        MyActivityUtils.getInstance().shareImg(params, key);
    }

    public static void shareTxt(String params, String key){
        Log.i(TAG, "java -- shareTxt");
        MyActivityUtils.getInstance().shareTxt(params, key);
    }

    public static void showAgreement(String params){
        Log.i(TAG, "java -- showAgreement");
        MyActivityUtils.getInstance().showAgreement(params);
    }

    public static void showVideoAd(String key){
        Log.i(TAG, "java -- showVideoAd");
        MyActivityUtils.getInstance().showVideoAd(key);
    }

    public static void tutorialCompletionEvent(){
        Log.i(TAG, "java -- chageFloatView");
        MyActivityUtils.getInstance().tutorialCompletionEvent();
    }

    public static void updateUserInfo(String params, String key,String url, boolean isCrea){
        // The log text reads "uploadGameData", not the method name.
        Log.i(TAG, "java -- uploadGameData");
        MyActivityUtils.getInstance().updateUserInfo(params,key,url,isCrea);
    }

}
