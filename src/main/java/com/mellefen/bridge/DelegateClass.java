/*
 * Static entry points that each write a log line under the SMIL tag and then forward their
 * arguments unchanged to the same-named method on the MyActivityUtils singleton. These methods
 * keep no state and check no arguments.
 */
package com.mellefen.bridge;

import android.util.Log;

public class DelegateClass {
    /**
     * Tag shared by every log line in this class.
     */
    private static String TAG = "SMIL";

    public static void bindAccount(){
        Log.i(TAG, "java -- bindAccount");
        // getInstance is called on every call rather than cached, so each call reaches whatever
        // instance the singleton returns at that moment.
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
     * The only method here that returns a value and the only one that writes no log line.
     */
    public static String getLanguage(){
        return MyActivityUtils.getInstance().getLanguage();
    }

    public static void getProductList(String productIds){
        Log.i(TAG, "java -- getProductList");
        // Logs the productIds string exactly as received, before it is forwarded.
        Log.i(TAG, productIds);

        MyActivityUtils.getInstance().getProductList(productIds);
    }

    public static void initAndLogin(){
        Log.i(TAG, "java -- login");
        MyActivityUtils.getInstance().initAndLogin();
    }

    public static void navigativeToLine(String url){
        // The url is written into the log text.
        Log.i(TAG, "java -- navigativeToLine:" + url);
        MyActivityUtils.getInstance().navigativeToLine(url);
    }

    public static void openFeedback(){
        Log.i(TAG, "java -- openFeedback");
        MyActivityUtils.getInstance().openFeedback();
    }

    public static void openGroupPage(String type){
        Log.i(TAG, "java -- navToFacebook");
        MyActivityUtils.getInstance().openGroupPage(type);
    }

    /**
     * Arguments go on in the order productId, price, orderId.
     */
    public static void pay(String productId, String price, String orderId){
        Log.i(TAG, "java -- pay");
        MyActivityUtils.getInstance().pay(productId,price,orderId);
    }

    public static void reportAnalytics(String eventName, String eventSuffix){
        Log.i(TAG, "java -- reportAnalytics");
        MyActivityUtils.getInstance().reportAnalytics(eventName, eventSuffix);
    }

    public static void shareImg(String type, String path){
        Log.i(TAG, "java -- shareImg");
        MyActivityUtils.getInstance().shareImg(type, path);
    }

    public static void shareTxt(String type, String text){
        Log.i(TAG, "java -- shareTxt");
        MyActivityUtils.getInstance().shareTxt(type, text);
    }

    public static void showAgreement(String key){
        Log.i(TAG, "java -- showAgreement");
        MyActivityUtils.getInstance().showAgreement(key);
    }

    public static void showVideoAd(String source){
        Log.i(TAG, "java -- showVideoAd");
        MyActivityUtils.getInstance().showVideoAd(source);
    }

    public static void tutorialCompletionEvent(){
        Log.i(TAG, "java -- chageFloatView");
        MyActivityUtils.getInstance().tutorialCompletionEvent();
    }

    /**
     * All four arguments are forwarded in the same order they are received.
     */
    public static void updateUserInfo(String serverId, String serverName,String country, boolean isCreate){
        Log.i(TAG, "java -- uploadGameData");
        MyActivityUtils.getInstance().updateUserInfo(serverId,serverName,country,isCreate);
    }

}
