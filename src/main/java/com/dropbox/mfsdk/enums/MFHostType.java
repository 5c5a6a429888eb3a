package com.dropbox.mfsdk.enums;

/**
 * Server environment chosen by MF.setEnv; RemoteRequestUrl switches on the constant.
 */
public enum MFHostType {
    pro_ko, pro_us_eu, pro_chess, pro_hk, verify_tw, debug
}
