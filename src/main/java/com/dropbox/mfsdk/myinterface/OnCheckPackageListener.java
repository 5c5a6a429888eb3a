package com.dropbox.mfsdk.myinterface;

public interface OnCheckPackageListener {

    /**
     * Called when a package from the server's list is installed on the device.
     */
    void onDisable();
}
