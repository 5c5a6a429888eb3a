/*
 * Process-wide state in mutable static strings, readable and writable from anywhere without
 * locking; describe() joins all of them except extra into one log-style line.
 */
package com.dropbox.mfsdk.entry;

public class SdkState {
    public static String content = "";
    public static String href = "";
    public static String force = "";

    // extra
    public static String moneyCode = "USD";
    public static String csCtrl = "0";
    public static String assessCtrl = "0";
    public static String withMessenger = "0";
    public static String theme = "";
    public static String extra = "";

    public static String describe() {
        return "mContent:" + content + ",mHref:" + href + ",mForce:" + force + ",moneyCode:" + moneyCode + ",cs_ctrl:" + csCtrl
                + ",assess_ctrl:" + assessCtrl + ",theme:" + theme + ",with_messenger:" + withMessenger;
    }
}
