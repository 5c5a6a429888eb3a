package com.dropbox.mfsdk.enums;

/**
 * Community page MF.openGroupPage opens.
 */
public enum GroupType {
    facebook, discord
}
