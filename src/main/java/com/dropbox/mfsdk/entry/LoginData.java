/*
 * Groups a login result into a notice, a user, a config and a device user list, all as public
 * fields.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.List;

public class LoginData implements Serializable {


    public Notice notice;

    public UserInfo user;

    public SdkConfig config;

    public List<DeviceUser> device_users;


}
