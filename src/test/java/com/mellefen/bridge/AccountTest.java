/*
 * Robolectric tests of account flows, driven the way the game drives them: DelegateClass calls and
 * taps on the SDK's screens. Results are read from the scripts sent back to the game, from the
 * SDK's logs and from the test server's stored users. The tests cover hiding and showing the float
 * ball, a visitor binding on the register screen, and switching accounts from the float menu,
 * where the number of AppDelegate.resetGame() scripts shows whether the switch restarted the game.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends GameTestBase {

    /** Opens the float ball's menu and taps its change row, as the player does. */
    private MFActivity loginScreenFromTheFloatMenu() {
        // The float ball appears asynchronously after login, so the test waits for it before
        // tapping its logo.
        waitFor(() -> MFSdk.getInstance().isFloatShowing());
        activity.findViewById(R.id.logo).performClick();
        activity.findViewById(R.id.tv_change).performClick();
        return screen(101);
    }

    private static long resets() {
        // Counts the resetGame scripts received so far, so a test can assert that a switch reset
        // the game zero times or once.
        return scripts().stream().filter("AppDelegate.resetGame()"::equals).count();
    }

    @Test
    public void floatBallHidesAndShowsAgain() {
        login();
        waitFor(() -> MFSdk.getInstance().isFloatShowing());
        // Hiding and showing take effect at once, with no wait between the call and the check.
        DelegateClass.chageFloatView(false);
        assertFalse(MFSdk.getInstance().isFloatShowing());
        DelegateClass.chageFloatView(true);
        assertTrue(MFSdk.getInstance().isFloatShowing());
    }

    @Test
    public void visitorBindsOnTheRegisterScreenThenCannotBindAgain() {
        String uuid = JSON.parseObject(login()).getString("uuid");
        DelegateClass.bindAccount();
        MFActivity register = screen(106);
        submit(register, R.id.sign_up, new int[]{R.id.account, R.id.password, R.id.re_password},
                "player01", "secret1", "secret1");
        String cb = script("AppDelegate.bindSucc('");
        // Drops the call prefix and the trailing two characters "')", leaving the user JSON passed
        // to bindSucc.
        JSONObject user = JSON.parseObject(cb.substring("AppDelegate.bindSucc('".length(), cb.length() - 2));
        assertEquals("MBean", user.getString("user_type"));
        assertEquals(uuid, user.getString("uuid"));
        // The client callback and the server's record must agree: user_type becomes MBean and the
        // uuid stays the visitor's.
        assertEquals("MBean", server.user("player01").get("user_type"));
        assertTrue(register.isFinishing());

        DelegateClass.bindAccount();
        // A second bind on the now registered account is refused, and the test sees that as a SMIL
        // log line.
        waitFor(() -> logs("SMIL").contains("非游客账号不能绑定"));
    }

    @Test
    public void changeRowLogsInAnotherAccountAndResetsTheGameOnce() {
        login();
        String uuid = server.createAccount("player02", "secret2", "");
        MFActivity loginScreen = loginScreenFromTheFloatMenu();
        int[] fields = {R.id.account, R.id.password};
        submit(loginScreen, R.id.login_more_fun, fields, "player02", "wrong22");
        TextView error = loginScreen.findViewById(R.id.mf_error);
        waitFor(() -> error.getText().toString().equals("Wrong account or password"));
        // A wrong password shows the error on the same screen and must not reset the game.
        assertEquals(0, resets());

        submit(loginScreen, R.id.login_more_fun, fields, "player02", "secret2");
        // The right password resets the game once and closes the login screen.
        script("AppDelegate.resetGame()");
        assertTrue(loginScreen.isFinishing());

        // the reset game logs in again, now as player02; switching to that same account keeps the game
        ShadowLog.clear();
        // The game's new login must come back with player02's uuid, so the switch was kept.
        assertEquals(uuid, JSON.parseObject(login()).getString("uuid"));
        submit(loginScreenFromTheFloatMenu(), R.id.login_more_fun, fields, "player02", "secret2");
        waitFor(() -> logs("SMIL").stream().anyMatch(l -> l.startsWith("切换账号uuid相同")));
        // The earlier reset was cleared together with the log, so a non-zero count here could only
        // come from the same-account switch.
        assertEquals(0, resets());
    }
}
