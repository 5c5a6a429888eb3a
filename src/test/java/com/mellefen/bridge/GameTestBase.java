package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.dropbox.mfsdk.view.MFActivity;
import com.ironsource.mediationsdk.IronSource;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

/**
 * The game as Android starts it: the stand-in server on loopback, then the launcher Activity from
 * the manifest, which hands itself to MyActivityUtils. Tests then call DelegateClass as the scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SdkServer server;
    private static final List<Intent> startedIntents = new ArrayList<>();
    protected AppActivity activity;

    @Before
    public void startServerAndGame() throws Exception {
        startedIntents.clear();
        startAsANewProcess();
        server = SdkServer.start();
        bindServiceAsAndroidDoes(CheckPackageService.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = (AppActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * Robolectric gives each test a new Application but keeps static fields: clear the SDK's and the
     * stand-ins' process-wide state, as a new process would start.
     */
    private static void startAsANewProcess() throws ReflectiveOperationException {
        for (Field field : new Field[]{BillingManager.class.getDeclaredField("instance"), MF.class.getDeclaredField("reviewInfo"),
                MF.class.getDeclaredField("mTaskHandler"), MF.class.getDeclaredField("mFM")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        BillingClient.resetTestState();
        IronSource.resetTestState();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Robolectric binds no service by itself: create it and hand its binder to bindService callers. */
    protected static void bindServiceAsAndroidDoes(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /** Every script the game received through evalString, oldest first. */
    protected static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The first script received that starts with prefix, waiting for it; fails after 10 s. */
    protected static String script(String prefix) {
        waitFor(() -> scripts().stream().anyMatch(s -> s.startsWith(prefix)));
        return scripts().stream().filter(s -> s.startsWith(prefix)).findFirst().get();
    }

    /** Runs the main looper (and its clock, 100 ms a step) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started Activity of component type, from any context, waiting for it. */
    protected static Intent started(Class<?> type) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /** The next started Activity that matches, from any context, waiting for it. Each is returned once. */
    protected static Intent started(Predicate<Intent> match) {
        waitFor(() -> findStarted(match) != null);
        Intent found = findStarted(match);
        startedIntents.remove(found);
        return found;
    }

    private static Intent findStarted(Predicate<Intent> match) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startedIntents.add(next);
        }
        return startedIntents.stream().filter(match).findFirst().orElse(null);
    }

    /** The next started MFActivity, which must ask for view V, created and resumed. */
    protected static MFActivity screen(int view) {
        Intent intent = started(MFActivity.class);
        assertEquals(view, intent.getIntExtra("V", 0));
        return Robolectric.buildActivity(MFActivity.class, intent).setup().get();
    }

    /** Ticks the agreement, types the texts into the fields in order and taps the button. */
    protected static void submit(Activity screen, int button, int[] fields, String... texts) {
        CheckBox agreement = screen.findViewById(R.id.cb_agreement);
        if (!agreement.isChecked()) agreement.performClick();
        for (int i = 0; i < fields.length; i++) ((EditText) screen.findViewById(fields[i])).setText(texts[i]);
        screen.findViewById(button).performClick();
    }

    /** The one WebView under view, or null. */
    protected static WebView web(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = web(((ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Logs the device in as the game does and returns the user JSON the game received. */
    protected String login() {
        DelegateClass.initAndLogin();
        String cb = script("AppDelegate.loginCb('");
        return cb.substring("AppDelegate.loginCb('".length(), cb.length() - 2);
    }
}
