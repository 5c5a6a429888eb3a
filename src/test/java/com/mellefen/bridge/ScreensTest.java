package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.util.function.Consumer;

public class ScreensTest extends GameTestBase {

    /** Starts the MFActivity the given MF call asks for, from its intent. */
    private MFActivity open(Consumer<Activity> call) {
        call.accept(activity);
        return Robolectric.buildActivity(MFActivity.class, started(MFActivity.class)).setup().get();
    }

    /** The SDK view MFActivity shows in its content. */
    private static View shown(MFActivity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void agree(View root) {
        CheckBox box = root.findViewById(R.id.cb_agreement);
        if (!box.isChecked()) box.performClick();
    }

    private static String error(View root) {
        return ((TextView) root.findViewById(R.id.mf_error)).getText().toString();
    }

    @Test
    public void loginAndRegisterScreensOpenAndCheckWhatIsTyped() {
        login();
        MFActivity loginScreen = open(MF::switchMFAccount);
        View login = shown(loginScreen);
        assertTrue(login instanceof LoginView);
        agree(login);
        fill(login, R.id.account, "abc12");
        fill(login, R.id.password, "secret1");
        login.findViewById(R.id.login_more_fun).performClick();
        assertEquals(loginScreen.getString(R.string.account_invalid), error(login));

        MFActivity registerScreen = open(MF::bindMFAccount);
        View register = shown(registerScreen);
        assertTrue(register instanceof RegisterView);
        agree(register);
        fill(register, R.id.account, "player01");
        fill(register, R.id.password, "secret1");
        fill(register, R.id.re_password, "secret2");
        register.findViewById(R.id.sign_up).performClick();
        assertEquals(registerScreen.getString(R.string.password_inconsistency), error(register));
    }

    @Test
    public void forgotPasswordThenBackThenBackClosesTheScreen() {
        login();
        MFActivity screen = open(MF::switchMFAccount);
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
