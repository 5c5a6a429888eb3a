/*
 * Holds the user part of a login result (LoginData.user) as bean fields for JSON mapping. One
 * field, new_, is public and carries an annotation because its JSON key is a Java keyword. Values
 * are stored as given; nothing here parses dates or checks codes.
 */
package com.dropbox.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String email;

    private String username;

    private String uuid;

    private String app_id;
    /**
     * fastjson reads and writes this field under the key "new", so {"new":1} sets new_ to 1;
     * getNew and setNew expose the same field.
     */
    @JSONField(name = "new")
    public int new_;
    /**
     * The token sits in the same object as profile data, so serializing a UserInfo carries it too.
     */
    private String token;
    private String dv_id;

    private String ip;

    private String country_name;

    private String country_code;

    /**
     * status and phone_bind are ints, so a missing key leaves 0, which a caller cannot tell apart
     * from an explicit 0.
     */
    private int status;

    private String user_type;

    private String nickname;

    /**
     * created_at and updated_at stay raw strings; any date parsing is up to the caller.
     */
    private String created_at;

    private String updated_at;

    private int phone_bind;

    /**
     * Getter and setter names keep the underscores so property names match the snake_case field
     * names.
     */
    public String getApp_id() {
        return app_id;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDv_id() {
        return dv_id;
    }

    public String getEmail() {
        return email;
    }

    public String getIp() {
        return ip;
    }

    public int getNew() {
        return new_;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPhone_bind() {
        return phone_bind;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDv_id(String dv_id) {
        this.dv_id = dv_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNew(int new_) {
        this.new_ = new_;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone_bind(int phone_bind) {
        this.phone_bind = phone_bind;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
