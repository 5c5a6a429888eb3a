/*
 * Hosts the cocos2d-x game and passes each lifecycle, result, permission and configuration
 * callback it overrides on to the MyActivityUtils singleton. Each of these calls super first, so
 * the base activity has handled the event before the SDK layer gets it. onCreate is where the
 * activity is handed to the singleton, so the forwards that follow go to an initialised helper.
 * Key events run the other way: the singleton sees them first.
 */
package com.mellefen.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's host Activity, the launcher. It hands itself to MyActivityUtils and forwards its
 * lifecycle, results and key events there.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base activity's own setup is finished before the
        // activity is handed over.
        MyActivityUtils.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyActivityUtils.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MyActivityUtils.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyActivityUtils.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyActivityUtils.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyActivityUtils.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityUtils.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyActivityUtils.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyActivityUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyActivityUtils.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyActivityUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: a true from MyActivityUtils consumes the event and the base class never
        // sees it, while false lets super.dispatchKeyEvent handle it as usual.
        return MyActivityUtils.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
