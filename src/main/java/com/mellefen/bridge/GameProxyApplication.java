/*
 * Application class that installs MultiDex while the base context is attached, then in onCreate
 * configures MFSdk with the USD currency code, the pro_hk host environment, statistics on and
 * debug logging off.
 */
package com.mellefen.bridge;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.enums.MFHostType;

public class GameProxyApplication extends Application{

    @Override
    public void attachBaseContext(Context ctx){
        super.attachBaseContext(ctx);
        // Runs in attachBaseContext so classes in secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.e("smil","this is a  application");
        // AppInit is called before the setters below.
        MFSdk.getInstance().AppInit(this,"USD");
        MFSdk.getInstance().setEnv(MFHostType.pro_hk);
        MFSdk.getInstance().setStatistics(true);
        MFSdk.getInstance().setDebugLog(false);
    }

}
