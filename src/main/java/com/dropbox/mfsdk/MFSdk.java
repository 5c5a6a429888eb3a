package com.dropbox.mfsdk;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;

public class MFSdk extends MF {
	/**
	 * shared MFSdk
	 */
	private static MFSdk instance = null;

	/**
	 * @return MFSdk instance
	 */
	public synchronized static MFSdk getInstance() {
		// The class lock on getInstance makes concurrent first calls create only one instance.
		if (instance == null) {
			instance = new MFSdk();
		}
		return instance;
	}

	/**
	 * <p>Initialize app</p>
	 * @param application application
	 * @param currencyCode currency code, such as "USD"
	 */
	@Override
	public void AppInit(@NonNull Application application, String currencyCode) {
		super.AppInit(application, currencyCode);
		// Set after super.AppInit, so this value rather than the default goes out as v_sdk.
		MFContext.sdkVersion = "4.4.9G";
	}

	@Override
	public void loopRequestOneStorePurchases() {
		// no-op
	}

	@Override
	public void requestSamSungPurchases() {
		// no-op
	}
}
