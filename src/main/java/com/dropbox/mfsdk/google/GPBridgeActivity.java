/*
 * Hosts one Play purchase on behalf of the SDK: it reads the product ID from its intent, attaches
 * its listener to the shared BillingManager and starts the purchase. The listener forwards each
 * updated purchase to the SDK listener, shows a spinner while verification is pending and closes
 * the screen on error or on verified success. The full-screen layout swallows every touch, so
 * nothing underneath can be tapped while the flow runs.
 */
package com.dropbox.mfsdk.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.Logger2;

import java.util.List;

public class GPBridgeActivity extends Activity {
    private ProgressBar progressBar;
    private String sku;
    /**
     * Maps BillingManager callbacks onto MF.mfContext.listener; consume and setup callbacks are
     * ignored.
     */
    private final BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onError(int code,String msg) {
            // Failures reach the SDK listener with the same first argument, 3, that
            // onVerifySuccess uses for success.
            MF.mfContext.listener.onFailed(3,code,msg);
            if(progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase :purchases) {
                MF.mfContext.listener.onPurchasesUpdate(purchase);
            }
            if(progressBar!=null) {
                // Shown once purchases arrive and kept until a verify result or error finishes the
                // activity.
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onVerifySuccess(String result) {
            MF.mfContext.listener.onSuccess(3, result);
            if(progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }

        @Override
        public void onConsumeFinished(String token, int result, String consumeSku) {

        }
    };

    @Override
    public void finish() {
        super.finish();
        MF.hideNav(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Logger2.debug("GPBridgeActivity", "onBackPressed");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(null);

        progressBar = new ProgressBar(this);
        layout.addView(progressBar);
        // Hidden until onPurchasesUpdated reports purchases.
        progressBar.setVisibility(View.GONE);

        // Returning true consumes each touch, so taps do nothing while the purchase is in
        // progress.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Consume the event

                return true;

            }

        });

        setContentView(layout);
        sku = getIntent().getStringExtra("sku");
        String extInfo = getIntent().getStringExtra("extInfo");
        String price = getIntent().getStringExtra("price");
        String orderId = getIntent().getStringExtra("orderId");
        // getInstance builds a manager bound to this activity only if none exists or the previous
        // one was destroyed; setListener replaces any earlier listener.
        BillingManager.getInstance(this)
                .setListener(billingListener).startPurchase(sku);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.debug("GPBridgeActivity", "onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger2.debug("GPBridgeActivity", "onKey"+keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug("GPBridgeActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger2.debug("GPBridgeActivity", "onResume");
    }
}
