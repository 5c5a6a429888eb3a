/*
 * Holds the config part of a login result (LoginData.config) as private fields with one getter and
 * one setter each; nothing here validates or converts values.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class SdkConfig implements Serializable {
    /**
     * Accessor names keep the underscores, as in getApp_id, so the bean property names equal the
     * field names; renaming either side changes the property name.
     */
    private String app_id;

    private String verify_mode;

    private String verify_version;

    /**
     * verify_mode, verify_version and sandbox_version are independent strings; this class relates
     * none of them to the others.
     */
    private String sandbox_version;

    private String gamehub_url;

    /**
     * The only int field, so it reads 0 when unset while every other field reads null.
     */
    private int cache_time;

    private String user_center;

    /**
     * Kept as a String even if it holds a number, so callers must parse it themselves.
     */
    private String dr_limit;

    /**
     * SdkState has like-named static strings csCtrl, assessCtrl, withMessenger and theme
     * defaulting to "0" or ""; no code in this class writes to them.
     */
    private String cs_ctrl;

    private String customer;

    private String assess_ctrl;
    private String theme;

    private String facebook_page;

    /**
     * Flag-like values here are Strings, so checks must compare text, not numbers.
     */
    private String with_messenger;

    private String login_portal;

    public String getApp_id() {
        return app_id;
    }

    public String getAssess_ctrl() {
        return assess_ctrl;
    }

    public int getCache_time() {
        return cache_time;
    }

    public String getCs_ctrl() {
        return cs_ctrl;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDr_limit() {
        return dr_limit;
    }

    public String getFacebook_page() {
        return facebook_page;
    }

    public String getGamehub_url() {
        return gamehub_url;
    }

    public String getLogin_portal() {
        return login_portal;
    }

    public String getSandbox_version() {
        return sandbox_version;
    }

    public String getTheme() {
        return theme;
    }

    public String getUser_center() {
        return user_center;
    }

    public String getVerify_mode() {
        return verify_mode;
    }

    public String getVerify_version() {
        return verify_version;
    }

    public String getWith_messenger() {
        return with_messenger;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setAssess_ctrl(String assess_ctrl) {
        this.assess_ctrl = assess_ctrl;
    }

    public void setCache_time(int cache_time) {
        this.cache_time = cache_time;
    }

    public void setCs_ctrl(String cs_ctrl) {
        this.cs_ctrl = cs_ctrl;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDr_limit(String dr_limit) {
        this.dr_limit = dr_limit;
    }

    public void setFacebook_page(String facebook_page) {
        this.facebook_page = facebook_page;
    }

    public void setGamehub_url(String gamehub_url) {
        this.gamehub_url = gamehub_url;
    }

    public void setLogin_portal(String login_portal) {
        this.login_portal = login_portal;
    }

    public void setSandbox_version(String sandbox_version) {
        this.sandbox_version = sandbox_version;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setUser_center(String user_center) {
        this.user_center = user_center;
    }

    public void setVerify_mode(String verify_mode) {
        this.verify_mode = verify_mode;
    }

    public void setVerify_version(String verify_version) {
        this.verify_version = verify_version;
    }

    public void setWith_messenger(String with_messenger) {
        this.with_messenger = with_messenger;
    }
}
