package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatview.DraggableFrameLayout;
import com.dropbox.mfsdk.view.ForgotPasswordView;
import com.dropbox.mfsdk.view.LoginView;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.RegisterView;

import org.junit.Test;

public class ScreensTest extends GameTestBase {

    /** The SDK view MFActivity shows in its content. */
    private static View shown(MFActivity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static String error(View root) {
        return ((TextView) root.findViewById(R.id.mf_error)).getText().toString();
    }

    @Test
    public void loginAndRegisterScreensOpenAndCheckWhatIsTyped() {
        login();
        MF.switchMFAccount(activity);
        MFActivity loginScreen = screen(101);
        View login = shown(loginScreen);
        assertTrue(login instanceof LoginView);
        submit(loginScreen, R.id.login_more_fun, new int[]{R.id.account, R.id.password}, "abc12", "secret1");
        assertEquals(loginScreen.getString(R.string.account_invalid), error(login));

        MF.bindMFAccount(activity);
        MFActivity registerScreen = screen(106);
        View register = shown(registerScreen);
        assertTrue(register instanceof RegisterView);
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
        assertSame(login, shown(screen));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void floatBallShowsInTheGameAndOpensItsMenu() {
        login();
        MFSdk.getInstance().showFloatView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        DraggableFrameLayout ball = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof DraggableFrameLayout) ball = (DraggableFrameLayout) content.getChildAt(i);
        }
        View logo = ball.findViewById(R.id.logo);
        View menu = ball.findViewById(R.id.ll_menu);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertFalse(menu.getVisibility() == View.VISIBLE);
        logo.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }
}
