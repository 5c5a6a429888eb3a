/*
 * Drives the bridge's login as the game does, against the server GameTestBase starts on loopback.
 * The tests check the user JSON the game receives, that a second start keeps the same user, the
 * network failure when no server answers, and the login screen a banned user is sent to.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends GameTestBase {

    @Test
    public void visitorLogsInAndTheFloatBallShows() {
        JSONObject user = JSON.parseObject(login());
        assertEquals("Visitor", user.getString("user_type"));
        assertEquals(user.getString("uuid"), server.user(user.getString("username")).get("uuid"));
        waitFor(() -> MFSdk.getInstance().isFloatShowing());
    }

    @Test
    public void secondStartOnTheSameDeviceKeepsTheUser() {
        String uuid = JSON.parseObject(login()).getString("uuid");
        // Finishing and building a new AppActivity acts as a second start. ShadowLog.clear drops
        // the first loginCb, because script() returns the first match and would otherwise hand
        // back the old callback.
        activity.finish();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLog.clear();
        JSONObject again = JSON.parseObject(login());
        assertEquals(uuid, again.getString("uuid"));
        assertEquals(0, again.getIntValue("new"));
    }

    @Test
    public void noServerGivesNetworkFailureAfterRetries() {
        server.stop();
        // Port 1 on loopback refuses connections, so every login request fails at the network
        // level.
        System.setProperty("nohttp.baseUrl", "http://127.0.0.1:1");
        DelegateClass.initAndLogin();
        waitFor(() -> logs("SMIL").contains("login fail :1 201 network exception!"));
    }

    @Test
    public void bannedUserQuitsWithSevenAndGetsTheLoginScreen() {
        String username = JSON.parseObject(login()).getString("username");
        assertTrue(server.setUserStatus(username, -1));
        DelegateClass.initAndLogin();
        // the game answers quit 7 with switchAccount, which opens the login screen
        assertEquals(101, started(MFActivity.class).getIntExtra("V", 0));
    }
}
