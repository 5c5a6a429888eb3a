/*
 * Checks that the Application Robolectric builds from the manifest has already run the SDK's
 * start-up: a 16-character device id equal to the Android ID, the SDK version name, the request
 * host and the currency code.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ConfigReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameProxyApplicationTest {

    @Test
    public void applicationFromManifestRunsAppInit() {
        // The cast fails unless the manifest names GameProxyApplication as the application class.
        GameProxyApplication app = (GameProxyApplication) RuntimeEnvironment.getApplication();
        assertEquals(16, MFContext.deviceId.length());
        assertEquals(MFContext.deviceId, ConfigReader.getAndroidId(app));
        assertEquals("4.4.9G", MFSdk.getInstance().getSdkVersionName());
        assertEquals("https://sdk.sdkhost.example", RemoteRequestUrl.getHOST());
        assertEquals("USD", com.dropbox.mfsdk.entry.SdkState.moneyCode);
    }
}
