package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.fcm.FCMService;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.net.JsonResponseListener;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.ViewDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkCallsTest extends GameTestBase {

    private static Intent view(String url) {
        return started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && Uri.parse(url).equals(i.getData()));
    }

    /** Every request sent so far has had its answer handed on. */
    private static void networkQuiet() {
        waitFor(() -> RequestQueue.unfinished() == 0);
    }

    /** Whether the float ball's logo draws its red dot. */
    private boolean logoDotLit() {
        View logo = activity.findViewById(R.id.logo);
        boolean[] red = {false};
        logo.draw(new Canvas(Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                red[0] |= paint.getColor() == Color.RED;
            }
        });
        return red[0];
    }

    @Test
    public void messagePollLightsTheDotsAndABanQuitsWithSeven() {
        String username = JSON.parseObject(login()).getString("username");
        server.setMessages(username, 3, 1, false);
        DelegateClass.updateUserInfo("S2", "Server 2", "hero", false);
        waitFor(() -> logs("SMIL").contains("总消息数:3 客服消息数:1"));
        assertTrue(logoDotLit());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_red_message).getVisibility());

        server.setMessages(username, 0, 0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600)); // next poll: 300 to 599 s
        // quit 7: the game switches account, which opens the login screen
        assertEquals(101, started(MFActivity.class).getIntExtra("V", 0));
        assertFalse(logoDotLit());
    }

    @Test
    public void entryNoticeShowsAndItsClickOpensTheLinkAndCompletesTheLogin() {
        server.setNotice("Maintenance tonight", "https://news.example/notice", "off");
        DelegateClass.initAndLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ViewDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance tonight", ((TextView) notice.findViewById(R.id.modle_notice)).getText().toString());
        assertTrue(scripts().stream().noneMatch(s -> s.startsWith("AppDelegate.loginCb")));

        notice.findViewById(R.id.notice_suer).performClick();
        view("https://news.example/notice");
        assertFalse(notice.isShowing());
        script("AppDelegate.loginCb('");

        // the game's activity is made anew (e.g. turned): the next notice shows over the new one
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        DelegateClass.initAndLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ViewDialog && ShadowDialog.getLatestDialog() != notice);
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void installedPackageOfTheServersListDisablesTheGame() {
        login();
        server.setPlugins(List.of("com.cheat.tool"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // the next check
        networkQuiet();
        assertFalse(logs("SMIL").contains("startCheckPackageName"));

        shadowOf(activity.getPackageManager()).installPackage(newPackage("com.cheat.tool"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> logs("SMIL").contains("startCheckPackageName"));

        // a check service that Android has ended checks no more
        ServiceController<CheckPackageService> ended = Robolectric.buildService(CheckPackageService.class).create();
        List<String> disabled = new ArrayList<>();
        ended.get().setListener(() -> disabled.add("disable"));
        ended.get().onBind(new Intent());
        waitFor(() -> disabled.size() == 1);
        ended.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        networkQuiet();
        assertEquals(1, disabled.size());
    }

    private static PackageInfo newPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void pushWithALinkOffersIgnoreAndLookAndLookOpensIt() {
        login();
        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("sender", Map.of("is_show", "1", "url", "https://news.example/event"),
                "Event", "Double rewards"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Ignore), push.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.Look), push.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        push.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        view("https://news.example/event");

        fcm.onNewToken("token-2");
        assertEquals("token-2", PreferenceHelper.getInstance(activity).getString("fcm_token"));
    }

    @Test
    public void showWebViewOpensOnlyHttpPages() {
        login();
        MFSdk.getInstance().showWebView(activity, "");
        MFSdk.getInstance().showWebView(activity, "ftp://files.example/news");
        String url = server.url() + "/page/news";
        MFSdk.getInstance().showWebView(activity, url);
        Intent page = started(MFActivity.class); // the first MFActivity started
        assertEquals(url, page.getStringExtra("R"));
        MFActivity screen = Robolectric.buildActivity(MFActivity.class, page).setup().get();
        assertEquals(url, shadowOf(web(screen.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void userCenterFanPageAndGameHubOpen() {
        List<Integer> hub = new ArrayList<>();
        MF.OnOpenGameHubListener listener = new MF.OnOpenGameHubListener() {
            @Override
            public void onSuccess() {
                hub.add(0);
            }

            @Override
            public void onFailed(int code, String msg) {
                hub.add(code);
            }
        };
        // the SDK's statics outlive a test: start from them as a new process has them
        MFContext.appId = null;
        RemoteRequestUrl.gameHubUrl = "";
        MFSdk.getInstance().openGameHub(activity, listener);
        server.setConfig("gamehub_url", "");
        DelegateClass.initAndLogin();
        MFSdk.getInstance().openGameHub(activity, listener);
        script("AppDelegate.loginCb('");
        MFSdk.getInstance().openGameHub(activity, listener);
        assertEquals(List.of(300, 301, 303), hub);

        MFSdk.getInstance().openUserCenter(activity);
        assertTrue(started(MFActivity.class).getStringExtra("R").startsWith(server.url() + "/page/user_center?token="));
        MFSdk.getInstance().openFs(activity);
        view(server.url() + "/page/facebook");

        server.setConfig("gamehub_url", server.url() + "/page/gamehub");
        ShadowLog.clear();
        login();
        MFSdk.getInstance().openGameHub(activity, listener);
        assertEquals(List.of(300, 301, 303, 0), hub);
        assertTrue(started(MFActivity.class).getStringExtra("R").startsWith(server.url() + "/page/gamehub?app_id="));
    }

    @Test
    public void localCountryAndExtInfoComeFromTheServer() throws Exception {
        login();
        CountryInfo[] country = new CountryInfo[1];
        MFSdk.getInstance().getLocalCountry(new OnLocalCountryListener() {
            @Override
            public void onSuccess(CountryInfo info) {
                country[0] = info;
            }

            @Override
            public void onFailure(String msg) {
                fail(msg);
            }
        });
        waitFor(() -> country[0] != null);
        assertEquals("127.0.0.1", country[0].getIp());
        assertEquals("unknown", country[0].getCountry_name());

        List<String> extInfo = new ArrayList<>();
        MFSdk.getInstance().getExtInfo(extInfo::add);
        networkQuiet();
        assertTrue(extInfo.isEmpty());
        server.setExtInfo("{\"vip\":2}");
        MFSdk.getInstance().getExtInfo(extInfo::add);
        waitFor(() -> !extInfo.isEmpty());
        assertEquals(List.of("{\"vip\":2}"), extInfo);

        // an empty reply fails as one that is no envelope does
        List<Object> heard = new ArrayList<>();
        Constructor<Response> reply = Response.class.getDeclaredConstructor(Object.class);
        reply.setAccessible(true);
        new JsonResponseListener(new ResponseCallback<Object>() {
            public void onSuccess(Object data) { heard.add(data); }
            public void onFailed(int code, String msg) { heard.add(code); }
        }).onSucceed(8, reply.newInstance(""));
        assertEquals(List.of(-99), heard);
    }
}
