/*
 * Delivers a country lookup: a CountryInfo on success, otherwise a message.
 */
package com.dropbox.mfsdk.myinterface;

import com.dropbox.mfsdk.entry.CountryInfo;

public interface OnLocalCountryListener {

    void onSuccess(CountryInfo info);

    void onFailure(String msg);
}
