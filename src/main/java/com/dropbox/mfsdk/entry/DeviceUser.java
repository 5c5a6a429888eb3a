/*
 * One device account entry: a username and a from string, each null until set;
 * LoginData.device_users and AccountList carry lists of these.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class DeviceUser implements Serializable {
    private String username;
    private String from;

    public String getFrom() {
        return from;
    }

    public String getUsername() {
        return username;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
