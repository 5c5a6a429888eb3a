package com.dropbox.mfsdk.enums;

/**
 * The name of each constant is the path segment of its agreement page, so renaming one changes the
 * URL AgreementDialog opens.
 */
public enum AgreementType {
    terms, policy, rules
}
