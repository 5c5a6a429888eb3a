/*
 * Four login provider constants with no fields or behavior.
 */
package com.dropbox.mfsdk.enums;

public enum LoginProvider {
    MBean, Facebook, Google, Apple
}
