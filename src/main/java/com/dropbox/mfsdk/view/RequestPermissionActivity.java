/*
 * An activity with an empty full-screen root that exists only to ask for runtime permissions.
 * onCreate reads the permissions array and the requestCode from the launching intent and requests
 * them. The result goes to MF.onRequestPermissionsResult, and then the activity finishes itself.
 */
package com.dropbox.mfsdk.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.mfsdk.base.MF;

public class RequestPermissionActivity extends FragmentActivity {

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View rootView = new FrameLayout(this);
        rootView.setBackground(null);
        setContentView(rootView);

        // A missing requestCode extra defaults to 0; the permissions extra is passed on as it is.
        requestRuntimePermissions(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("requestCode", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MF handles the result before super and finish, while this activity is still alive.
        MF.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
