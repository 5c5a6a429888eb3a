/*
 * Holds the SDK's mutable endpoint state in static fields and builds each REST URL by appending a
 * fixed path to either the main host or the XTJ host. setHostType picks both hosts for a
 * deployment environment and raises the matching environment flag. setHOST later overrides only
 * the main host, as the host selector does. Because each URL method reads the host at call time,
 * URLs built before a host change keep the old host, while later calls pick up the new one.
 * Customer, FB_Page, User_Center and gameHubUrl start empty and are filled from the server
 * configuration.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.enums.MFHostType;

public class RemoteRequestUrl {
    public static boolean IsChessClass;//是否棋类环境
    public static boolean IsDebug;//是否测试环境
    public static boolean IsTwCheck;//是否台湾审核环境
    public static boolean IsKoLocal;//是否韩国地址
    public static boolean IsUsEu;//是否欧美地址
    public static String Customer = ""; //客服地址
    public static String FB_Page = ""; //脸书主页
    public static String User_Center = ""; //用户中心地址
    /**
     * The main host, used as the base for every /rest path built below.
     */
    private static String hostUrl = "https://sdk.sdkhost.example";//服务器地址
    /**
     * A separate base used only by the two XTJ endpoints, and left untouched by setHOST.
     */
    private static String xtjHostUrl = "https://xtj.sdkhost.example";//服务器地址

    public static String gameHubUrl = ""; //游戏社区web地址


    public static void setHOST(String url) {
        hostUrl = url;
    }

    public static String getHOST() {
        return hostUrl;
    }

    /**
     * Flags are only ever set to true here, never cleared. pro_hk raises no flag, so the host
     * selector keeps its own candidate list for it.
     */
    public static void setHostType(MFHostType type){
        switch (type) {
            case pro_ko://韩国正式环境
                hostUrl = "https://sdk.ko.sdkhost.example";
                xtjHostUrl = "https://xtj.ko.sdkhost.example";
                IsKoLocal = true;
                break;
            case pro_us_eu://欧美正式环境
                hostUrl = "https://west.sdkhost.example";
                xtjHostUrl = "https://xtj.west.sdkhost.example";
                IsUsEu = true;
                break;
            case pro_chess://棋类正式环境
                hostUrl = "https://chess.example";
                xtjHostUrl = "https://xtj.sdkhost.example";
                IsChessClass = true;
                break;
            case pro_hk://香港正式环境
                hostUrl = "https://sdk.sdkhost.example";
                xtjHostUrl = "https://xtj.sdkhost.example";
                break;
            // This environment and debug leave xtjHostUrl at its previous value, and this one also
            // turns analytics off.
            case verify_tw://台湾审核环境
                hostUrl = "https://sdktw.sdkhost.example";
                IsTwCheck = true;
                MFContext.analyticsEnabled = false;
                break;
            case debug://测试环境
                hostUrl = "https://sdkdev.sdkhost.example";
                IsDebug = true;
                break;
            default:
                break;
        }
    }

    /**
     * 游戏插件
     **/
    public static String plugin() {
        return hostUrl + "/rest/v3/games/plugin";
    }

    /**
     * 所在国家
     **/
    public static String localCountry() {
        return hostUrl + "/rest/v3/country";
    }

    /**
     * 设备账号登录
     **/
    public static String localAccount() {
        return hostUrl + "/rest/v3/device/auth";
    }

    /**
     * 切换设备账号
     **/
    public static String mfSwitch() {
        return hostUrl + "/rest/v3/switch";
    }

    /**
     * 绑定接口
     **/
    public static String mfBind() {
        return hostUrl + "/rest/v3/bind";
    }

    public static String agreement(){
        return  hostUrl+"/rest/v3/agreement";
    }

    /**
     * 绑定手机号
     **/
    public static String associatePhone() {
        return hostUrl + "/rest/v3/bind/phone";
    }

    /**
     * 发送绑定验证码
     **/
    public static String sendCode() {
        return hostUrl + "/rest/v3/bind/phone/send/code";
    }

    /**
     * 忘记密码
     **/
    public static String ForgotPassword() {
        return hostUrl + "/rest/v3/reset";
    }

    /**
     * 客服消息
     **/
    public static String CsMsgNew() {
        return hostUrl + "/rest/v3/messages";
    }

    /**
     * 客服地址
     **/
    public static String customerUrl() {
        // Returns the configured value rather than a host path, so it stays empty until a
        // configuration has been applied.
        return Customer;
    }

    /**
     * 支付中心
     **/
    public static String PayCenter() {
        // The pay endpoints use the v2 path prefix, while most others use v3.
        return hostUrl + "/rest/v2/pay";
    }

    /**
     * MOL支付
     **/
    public static String Mol() {
        return hostUrl + "/rest/v2/pay/mol";
    }

    /**
     * 谷歌支付回调
     **/
    public static String googleNotify(){
        return hostUrl+"/rest/v3/pay/notify/GooglePlay";
    }

    /**
     * OneStore支付回调
     **/
    public static String OneStoreNotify(){
        return hostUrl+"/rest/v3/pay/notify/OneStore";
    }

    public static String createOrder(){
        return hostUrl + "/rest/v3/order/create";
    }

    /**
     * 额外订单
     **/
    public static String extra(){
        // This path has no /rest prefix, unlike the other main-host endpoints.
        return hostUrl+"/order/extra";
    }

    /**
     * fcm token保存
     **/
    public static String fcmToken(){
        return hostUrl+"/rest/v3/set/fcm/token";
    }


    /**
     * 日志上传
     **/
    public static String Log() {
        return hostUrl + "/rest/v3/log/android";
    }

    /** XTJ初始化 */
    public static String XTJ_Init() {
        return xtjHostUrl + "/api/v1/service/init";
    }

    /** XTJ事件 */
    public static String XTJ_Event() {
        return xtjHostUrl + "/api/v1/service/event";
    }

    /**
     * 游戏社区web地址
     **/
    public static String gameHub(){
        // In debug the configured community address is ignored in favour of a fixed development
        // host.
        if(IsDebug){
            return "https://devhub.sdkhost.example";
        }else{
            return gameHubUrl;
        }
    }
}
