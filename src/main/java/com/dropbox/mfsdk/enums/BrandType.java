/*
 * Four brand codes, each turned by string() into a lowercase text equal to its constant name,
 * which other code compares with the theme setting.
 */
package com.dropbox.mfsdk.enums;

public enum BrandType {
    imf, hms, lky, emt;

    public String string() {
        String s = "";
        switch (this) {
            case imf:
                s = "imf";
                break;
            case hms:
                s = "hms";
                break;
            case lky:
                s = "lky";
                break;
            case emt:
                s = "emt";
                break;
        }
        return s;
    }
}
