/*
 * Drives the SDK's own screens inside the game: MFActivity with the login, register and
 * forgot-password views, the float ball added to the game's content, and the pay page's WebView.
 * Each screen is opened as the game would open it, taken from started() and built with
 * Robolectric. Its views are then clicked or typed into, and the tests check the resulting errors,
 * view swaps, visibility and finishing state. The pay-page test builds MFActivity directly from an
 * intent pointing at the server's /page/pay.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatview.DraggableFrameLayout;
import com.dropbox.mfsdk.view.ForgotPasswordView;
import com.dropbox.mfsdk.view.LoginView;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.RegisterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class ScreensTest extends GameTestBase {

    /** The SDK view MFActivity shows in its content. */
    private static View shown(MFActivity screen) {
        // The content frame's first child is a container whose first child is the current SDK
        // view. After a swap such as forgot password, the same lookup returns the new view.
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static String error(View root) {
        // Reads the text the shown view's mf_error TextView holds after a failed check.
        return ((TextView) root.findViewById(R.id.mf_error)).getText().toString();
    }

    @Test
    public void loginAndRegisterScreensOpenAndCheckWhatIsTyped() {
        login();
        MF.switchMFAccount(activity);
        MFActivity loginScreen = screen(101);
        View login = shown(loginScreen);
        assertTrue(login instanceof LoginView);
        // abc12 is typed as the account and fails the login view's account check, which writes
        // account_invalid into the error field.
        submit(loginScreen, R.id.login_more_fun, new int[]{R.id.account, R.id.password}, "abc12", "secret1");
        assertEquals(loginScreen.getString(R.string.account_invalid), error(login));

        MF.bindMFAccount(activity);
        MFActivity registerScreen = screen(106);
        View register = shown(registerScreen);
        assertTrue(register instanceof RegisterView);
        // The two passwords differ, so the register view reports an inconsistency instead of
        // submitting.
        submit(registerScreen, R.id.sign_up, new int[]{R.id.account, R.id.password, R.id.re_password},
                "player01", "secret1", "secret2");
        assertEquals(registerScreen.getString(R.string.password_inconsistency), error(register));
    }

    @Test
    public void forgotPasswordThenBackThenBackClosesTheScreen() {
        login();
        MF.switchMFAccount(activity);
        MFActivity screen = screen(101);
        View login = shown(screen);
        login.findViewById(R.id.forgot_psw).performClick();
        View forgot = shown(screen);
        assertTrue(forgot instanceof ForgotPasswordView);
        forgot.findViewById(R.id.mf_back).performClick();
        // Back brings back the very same LoginView instance and leaves the activity open; only the
        // activity's own back press finishes it.
        assertSame(login, shown(screen));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private static DraggableFrameLayout ball(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        DraggableFrameLayout ball = null;
        // Keeps the last DraggableFrameLayout child of the content, or null if there is none.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof DraggableFrameLayout) ball = (DraggableFrameLayout) content.getChildAt(i);
        }
        return ball;
    }

    @Test
    public void floatBallShowsInTheGameAndOpensItsMenu() throws Exception {
        login();
        MFSdk.getInstance().showFloatView(activity);
        DraggableFrameLayout ball = ball(activity);
        View logo = ball.findViewById(R.id.logo);
        View menu = ball.findViewById(R.id.ll_menu);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // Compared with assertFalse so the hidden menu may be either INVISIBLE or GONE before the
        // logo is clicked.
        assertFalse(menu.getVisibility() == View.VISIBLE);
        logo.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // a game activity that ends (e.g. turned) leaves no docking timer behind
        ActivityController<AppActivity> turned = Robolectric.buildActivity(AppActivity.class).setup();
        MFSdk.getInstance().showFloatView(turned.get());
        DraggableFrameLayout old = ball(turned.get());
        turned.destroy();
        // Reads the ball's private autoHandler by reflection; after destroy, no message with what
        // 11001 may remain queued on it.
        Field timer = DraggableFrameLayout.class.getDeclaredField("autoHandler");
        timer.setAccessible(true);
        assertFalse(((Handler) timer.get(old)).hasMessages(11001));
    }

    @Test
    public void payPageTakesNoPlainHttpContentAndKeepsItsPageOnLinksToAbsentAppsAndClosedPopups() {
        Intent pay = new Intent(activity, MFActivity.class).putExtra("V", 103).putExtra("R", server.url() + "/page/pay");
        ActivityController<MFActivity> screen = Robolectric.buildActivity(MFActivity.class, pay).setup();
        WebView page = web(screen.get().getWindow().getDecorView());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // With checkActivities on, starting an Activity that no app resolves throws, so the page's
        // client must handle each link itself and return true to keep the current page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes these links
        for (String link : new String[]{"mygame://open", "intent://open#Intent;scheme=mygame;end", "fb://page/1", "sms:5550100"}) {
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        }
        // a return with no message changes nothing
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://back")));
        assertFalse(screen.get().isFinishing());

        // onCreateWindow fills the WebViewTransport in this message with the popup WebView, which
        // the client adds as the page's last child.
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()));
        opened.obj = page.new WebViewTransport();
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, opened);
        WebView popup = (WebView) page.getChildAt(page.getChildCount() - 1);
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup); // the popup's window.close()
        // Closing the popup removes it from the page, so it has no parent.
        assertNull(popup.getParent());
    }
}
