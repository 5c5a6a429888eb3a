/*
 * Checks what the manifest's launcher activity sets up when it starts, that the back key finishes
 * it, and that a LINE share's activity result reaches the game as a share success.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.dropbox.mfsdk.services.CheckPackageService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppActivityTest extends GameTestBase {

    @Test
    public void launcherFromTheManifestInitialisesAdsAndBindsThePackageCheck() {
        // Launching alone must have initialised rewarded-video ads, which the IronSource log line
        // shows.
        assertTrue(logs("IronSource").contains("init [REWARDED_VIDEO]"));
        assertEquals(CheckPackageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The package-check service is both started and bound, with exactly one connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void backKeyEndsTheGame() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lineShareResultReachesTheGamesShareCallback() {
        DelegateClass.shareTxt("line", "hello");
        Intent share = started(i -> i.getData() != null && i.getData().toString().startsWith("https://line.me/R/share?text=hello"));
        // Sending RESULT_OK for the LINE intent back to the activity is what completes the share.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(logs("SMIL").contains("分享成功"));
    }
}
