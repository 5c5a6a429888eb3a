/*
 * Wraps a list of DeviceUser entries in one Serializable value; the constructor and setter keep
 * the given list itself, without copying it.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.List;

public class AccountList implements Serializable {

    private List<DeviceUser> accounts;

    public AccountList(List<DeviceUser> accounts) {
        this.accounts = accounts;
    }

    public List<DeviceUser> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<DeviceUser> accounts) {
        this.accounts = accounts;
    }

}
