/*
 * Drives the SDK's public entry points the way a game does, against a game activity hosted by
 * Robolectric and a local test server whose replies each test sets first. Tests then move the main
 * looper's clock, click the dialogs and views that appear, and assert on the started intents,
 * script calls, log lines and server records that result. The SDK keeps its state in statics, so
 * some tests reset it before they start (logging out, clearing fields) or restore it in a finally
 * block. Callback results go into the shared list heard in arrival order, so one assertion checks
 * both values and order. A small content provider supplies MediaStore image rows for the media
 * picker tests.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.entry.MediaItem;
import com.dropbox.mfsdk.fcm.FCMService;
import com.dropbox.mfsdk.floatwindow.FloatMenuView;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.net.JsonResponseListener;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.view.AssociatePhoneDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFWebView;
import com.dropbox.mfsdk.view.PickMediaActivity;
import com.dropbox.mfsdk.view.RequestPermissionActivity;
import com.dropbox.mfsdk.view.ViewDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.ironsource.mediationsdk.IronSource;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The SDK's public calls as a game makes them. */
public class SdkCallsTest extends GameTestBase {

    /**
     * The external images table URI; MediaRows answers only queries for exactly this URI, and
     * expected picker results are built on it with ContentUris.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * JUnit 4 makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * Matches a VIEW intent whose data equals the parsed url; Uri equality compares full string
     * forms, so a trailing slash or different case in the url would not match.
     */
    private static Intent startedView(String url) {
        return started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && Uri.parse(url).equals(i.getData()));
    }

    /** Every request sent so far has had its answer handed on. */
    private static void networkQuiet() {
        // Used before an assertion that something did not happen, so that the absence is checked
        // only after every reply has come back, and not merely before it arrived.
        waitFor(() -> RequestQueue.unfinished() == 0);
    }

    /** Whether the float ball's logo draws its red dot. */
    private boolean logoDotLit() {
        // The logo must already be laid out: Bitmap.createBitmap throws IllegalArgumentException
        // for a zero width or height.
        View logo = activity.findViewById(R.id.logo);
        // A one-element array because the anonymous Canvas can only capture effectively final
        // locals, yet must set the flag.
        boolean[] red = {false};
        // No pixels are read: the Canvas subclass intercepts drawCircle and does not call super,
        // so it only records the paint colour of each circle the logo draws.
        logo.draw(new Canvas(Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Or-assignment keeps the flag set once any circle uses exactly Color.RED; another
                // shade of red, or red with alpha, does not count.
                red[0] |= paint.getColor() == Color.RED;
            }
        });
        return red[0];
    }

    @Test
    public void messagePollLightsTheDotsAndABanQuitsWithSeven() {
        // login() returns the login result as JSON, and the server's message counts are set for
        // that user.
        String username = JSON.parseObject(login()).getString("username");
        server.setMessages(username, 3, 1, false);
        DelegateClass.updateUserInfo("S2", "Server 2", "hero", false);
        // The poll's log line, carrying both counts, is awaited before the dot is checked, since
        // the poll's answer comes back asynchronously.
        waitFor(() -> logs("SMIL").contains("总消息数:3 客服消息数:1"));
        assertTrue(logoDotLit());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_red_message).getVisibility());

        server.setMessages(username, 0, 0, true);
        // Advancing 600 s covers every delay in the 300 to 599 s range, so exactly one more poll
        // is sure to run whatever delay was picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600)); // next poll: 300 to 599 s
        // quit 7: the game switches account, which opens the login screen
        assertEquals(101, started(MFActivity.class).getIntExtra("V", 0));
        assertFalse(logoDotLit());
    }

    @Test
    public void entryNoticeShowsAndItsClickOpensTheLinkAndCompletesTheLogin() {
        // The notice comes with a title, a link and a third value "off", in the test server's own
        // terms.
        server.setNotice("Maintenance tonight", "https://news.example/notice", "off");
        DelegateClass.initAndLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ViewDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance tonight", ((TextView) notice.findViewById(R.id.modle_notice)).getText().toString());
        // While the notice is up, the login callback has not yet reached the game script.
        assertTrue(scripts().stream().noneMatch(s -> s.startsWith("AppDelegate.loginCb")));

        notice.findViewById(R.id.notice_suer).performClick();
        // Clicking the notice's button opens its link in a VIEW intent, dismisses it, and only
        // then lets the login callback through.
        startedView("https://news.example/notice");
        assertFalse(notice.isShowing());
        script("AppDelegate.loginCb('");

        // the game's activity is made anew (e.g. turned): the next notice shows over the new one
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        DelegateClass.initAndLogin();
        // Waiting for a ViewDialog other than the first, because the dismissed dialog may still be
        // the latest one recorded.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ViewDialog && ShadowDialog.getLatestDialog() != notice);
        // The new notice's context wraps the newly built activity, not the replaced one, so the
        // dialog is attached to the activity that is current.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void installedPackageOfTheServersListDisablesTheGame() {
        login();
        // The server's list now names a package that is not installed, so the next check must not
        // disable the game.
        server.setPlugins(List.of("com.cheat.tool"));
        // Ten minutes of looper time are enough to reach the next periodic check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // the next check
        networkQuiet();
        // The log line that goes with a match is absent, checked only after networkQuiet so the
        // reply has been handled.
        assertFalse(logs("SMIL").contains("startCheckPackageName"));

        // Installing the listed package through the shadow package manager makes the next check
        // find it.
        shadowOf(activity.getPackageManager()).installPackage(newPackage("com.cheat.tool"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> logs("SMIL").contains("startCheckPackageName"));

        // a check service that Android has ended checks no more
        ServiceController<CheckPackageService> ended = Robolectric.buildService(CheckPackageService.class).create();
        List<String> disabled = new ArrayList<>();
        // The service is driven directly here, with a listener that counts each disable call.
        ended.get().setListener(() -> disabled.add("disable"));
        // The bind starts this service's check; exactly one disable call is awaited.
        ended.get().onBind(new Intent());
        waitFor(() -> disabled.size() == 1);
        ended.destroy();
        // After destroy, another ten minutes plus a quiet network must bring no second call: the
        // count stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        networkQuiet();
        assertEquals(1, disabled.size());
    }

    /**
     * Only packageName is set, which is all the check compares against the server's list.
     */
    private static PackageInfo newPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void pushWithALinkOffersIgnoreAndLookAndLookOpensIt() {
        login();
        // The messaging service is created through Robolectric so it has a real context, and its
        // callbacks are then called directly.
        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        // is_show "1" together with a url makes the push show a dialog with two buttons instead of
        // being silent.
        fcm.onMessageReceived(new RemoteMessage("sender", Map.of("is_show", "1", "url", "https://news.example/event"),
                "Event", "Double rewards"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button carries the Ignore string and the positive one the Look string, both
        // read from the app's resources.
        assertEquals(activity.getString(R.string.Ignore), push.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.Look), push.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        push.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startedView("https://news.example/event");

        // A new token is written to preferences under fcm_token right away, so it can be read back
        // with no wait.
        fcm.onNewToken("token-2");
        assertEquals("token-2", PreferenceHelper.getInstance(activity).getString("fcm_token"));
    }

    @Test
    public void showWebViewOpensOnlyHttpPages() {
        login();
        // The empty and ftp URLs start no screen, which is why the first MFActivity recorded is
        // the one for the http page.
        MFSdk.getInstance().showWebView(activity, "");
        MFSdk.getInstance().showWebView(activity, "ftp://files.example/news");
        String url = server.url() + "/page/news";
        MFSdk.getInstance().showWebView(activity, url);
        Intent page = started(MFActivity.class); // the first MFActivity started
        assertEquals(url, page.getStringExtra("R"));
        // Building the screen from the started intent shows that the R extra reaches the web view
        // as its loaded URL.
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
        // Three calls in three states, before any init, just after init and login are started, and
        // after the login callback with the hub URL empty, answer onFailed with 300, 301 and 303
        // in that order.
        MFSdk.getInstance().openGameHub(activity, listener);
        server.setConfig("gamehub_url", "");
        DelegateClass.initAndLogin();
        MFSdk.getInstance().openGameHub(activity, listener);
        script("AppDelegate.loginCb('");
        MFSdk.getInstance().openGameHub(activity, listener);
        assertEquals(List.of(300, 301, 303), hub);

        MFSdk.getInstance().openUserCenter(activity);
        // The user center page carries the session token as its first query parameter.
        assertTrue(started(MFActivity.class).getStringExtra("R").startsWith(server.url() + "/page/user_center?token="));
        MFSdk.getInstance().openFs(activity);
        // The fan page opens outside the SDK, as a VIEW intent for the server's facebook page.
        startedView(server.url() + "/page/facebook");

        // With a hub URL set and a fresh login, the same listener now gets onSuccess, recorded as
        // 0 after the three codes.
        server.setConfig("gamehub_url", server.url() + "/page/gamehub");
        ShadowLog.clear();
        login();
        MFSdk.getInstance().openGameHub(activity, listener);
        assertEquals(List.of(300, 301, 303, 0), hub);
        // The hub page is opened in MFActivity with app_id as its first query parameter.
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
        // With no ext info on the server, the first call never reaches the callback; networkQuiet
        // makes sure the reply has been handled before the empty check.
        networkQuiet();
        assertTrue(extInfo.isEmpty());
        server.setExtInfo("{\"vip\":2}");
        MFSdk.getInstance().getExtInfo(extInfo::add);
        waitFor(() -> !extInfo.isEmpty());
        // The callback gets the server's JSON text unchanged, as a string.
        assertEquals(List.of("{\"vip\":2}"), extInfo);

        // an empty reply fails as one that is no envelope does
        Constructor<Response> reply = Response.class.getDeclaredConstructor(Object.class);
        reply.setAccessible(true);
        // The listener is fed directly: request number 8 with an empty body, which must go to
        // onFailed.
        new JsonResponseListener(new ResponseCallback<Object>() {
            public void onSuccess(Object data) { heard.add(data); }
            public void onFailed(int code, String msg) { heard.add(code); }
        }).onSucceed(8, reply.newInstance(""));
        // Only the failure code -99 is heard; onSuccess is never called for the empty body.
        assertEquals(List.of(-99), heard);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * dialog has no view with that id.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void associatePhoneSendsTheServersCodeAndBindsThePhone() {
        AssociatePhoneDialog.OnAssociatePhoneListener l = new AssociatePhoneDialog.OnAssociatePhoneListener() {
            public void onSuccess() { heard.add("bound"); }
            public void onFailed(String message) { heard.add(message); }
        };
        MFSdk.getInstance().logOut(activity); // the SDK's state is static: start logged out
        MFSdk.getInstance().showAssociatePhoneDialog(activity, l);
        // The logged-out case fails at once: it is asserted with no wait, and no dialog is shown.
        assertEquals(List.of("Please login first."), heard);
        String username = JSON.parseObject(login()).getString("username");
        MFSdk.getInstance().showAssociatePhoneDialog(activity, l);
        Dialog d = ShadowDialog.getLatestDialog();
        // Each empty field is caught in the dialog before anything is sent, and its message shows
        // in mf_error.
        d.findViewById(R.id.mf_send_code).performClick();
        assertEquals("Please enter your phone number.", text(d, R.id.mf_error));
        ((TextView) d.findViewById(R.id.mf_et_phone)).setText("912345678");
        d.findViewById(R.id.mf_send_code).performClick();
        // The test server records the SMS code it would send for the number, and the test types
        // that code back in.
        waitFor(() -> server.lastSmsCode("912345678") != null);
        d.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Please enter the verification code.", text(d, R.id.mf_error));
        ((TextView) d.findViewById(R.id.mf_et_verification)).setText(server.lastSmsCode("912345678"));
        d.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> heard.contains("bound"));
        // On success the server's user record holds the phone, and the dialog is dismissed.
        assertEquals("912345678", server.user(username).get("phone"));
        assertFalse(d.isShowing());
    }

    @Test
    public void evaluationDialogShowsTheGivenTextsAndRoutesTheRating() {
        // assess_ctrl is set before login so that the login loads this config value.
        server.setConfig("assess_ctrl", "1");
        login();
        OnEvaluationDialogClickListener l = new OnEvaluationDialogClickListener() {
            public void onEvaluate(float rating) { heard.add(rating); }
            public void onCancel() { heard.add("cancel"); }
            public void onUnopened() { heard.add("unopened"); }
        };
        MFSdk.getInstance().showEvaluationDialog(activity, "Enjoying it?", "Tell us", "Rate us", "Not now", l);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying it?", text(d, R.id.tv_title));
        assertEquals("Tell us", text(d, R.id.tv_content));
        assertEquals("Rate us", text(d, R.id.btn_evaluat));
        assertEquals("Not now", text(d, R.id.btn_close));
        RatingBar stars = d.findViewById(R.id.rating_bar);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the bar reports its natural width
        // for all its stars.
        stars.measure(0, 0); // all five stars at their own size fit inside the dialog's padding
        // The limit is the window width less the parent's left padding counted twice, so the
        // padding is taken as the same on both sides.
        assertTrue(stars.getMeasuredWidth() <= d.getWindow().getAttributes().width - 2 * ((View) stars.getParent()).getPaddingLeft());
        d.findViewById(R.id.btn_evaluat).performClick(); // the bar starts at 5
        // A rating of 5 goes to the in-app review flow, seen as one PlayReview log line, and heard
        // gets 5.0.
        waitFor(() -> logs("PlayReview").size() == 1);
        MFSdk.getInstance().showEvaluationDialog(activity, "Enjoying it?", "Tell us", "Rate", "Later", l);
        d = ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.rating_bar)).setRating(3);
        // A rating of 3 opens the customer page in MFActivity instead, and heard gets 3.0.
        d.findViewById(R.id.btn_evaluat).performClick();
        assertTrue(started(MFActivity.class).getStringExtra("R").startsWith(server.url() + "/page/customer?"));
        MFSdk.getInstance().showEvaluationDialog(activity, "Enjoying it?", "Tell us", "Rate", "Later", l);
        d = ShadowDialog.getLatestDialog();
        // Close calls onCancel and dismisses the dialog.
        d.findViewById(R.id.btn_close).performClick();
        assertFalse(d.isShowing());

        server.setConfig("assess_ctrl", "0");
        ShadowLog.clear();
        // With assess_ctrl now "0" and a new login, the next call shows no dialog and calls
        // onUnopened.
        login();
        MFSdk.getInstance().showEvaluationDialog(activity, "t", "d", "r", "c", l);
        // 5f and 3f must be float literals: the ratings are boxed as Float, and
        // Float.equals(Double) is false.
        assertEquals(List.of(5f, 3f, "cancel", "unopened"), heard);
    }

    @Test
    public void pendingOrderIsQueriedBySkuAndLogOutForgetsTheUser() {
        login();
        // Paying starts the billing bridge activity, and the order stays pending, since no
        // purchase result is ever delivered.
        DelegateClass.pay("gem_100", "US$0.99", "role-1");
        started(GPBridgeActivity.class);
        // The pending order is found by its product id and comes back as JSON; a sku with no order
        // gives an empty string.
        assertEquals("gem_100", JSON.parseObject(MFSdk.getInstance().queryProcessOrder(activity, "gem_100")).getString("productId"));
        assertEquals("", MFSdk.getInstance().queryProcessOrder(activity, "gem_200"));
        MFSdk.getInstance().logOut(activity);
        // Log out removes the stored token, so the preference reads null.
        assertNull(PreferenceHelper.getInstance(activity).getString("token"));
        // Concatenation turns a null into the text "null", so an empty result proves both fields
        // are empty strings, not null.
        assertEquals("", MFContext.username + MFContext.uuid);
    }

    @Test
    public void subscriptionPricesAreTheFirstPricingPhase() {
        // Both a subscription and an in-app product are registered, and both skus are requested.
        BillingClient.addTestProduct(BillingClient.ProductType.SUBS, "vip_month", "$4.99");
        BillingClient.addTestProduct(BillingClient.ProductType.INAPP, "gem_100", "$0.99");
        login();
        MFSdk.getInstance().getSubscriptSkuPriceInfo(activity, new ArrayList<>(List.of("vip_month", "gem_100")),
                new MF.OnSkuPriceInfoCallback() {
                    public void onSuccess(Map<String, String> result) { heard.add(result); }
                    public void onFailed(Throwable error) { heard.add(error); }
                });
        waitFor(() -> !heard.isEmpty());
        // Only the subscription is in the result map; the in-app sku gets no entry.
        assertEquals(List.of(Map.of("vip_month", "$4.99")), heard);
    }

    @Test
    public void facebookSharesReportTheDialogsResultThroughTheActivity() throws Exception {
        ShareCallback cb = new ShareCallback() {
            public void onSuccess() { heard.add("shared"); }
            public void onCancel() { heard.add("cancelled"); }
            public void onFailure(String msg) { heard.add(msg); }
        };
        // The test share switch sets whether the share flow succeeds; the result still reaches the
        // callback only through the activity result that follows.
        ShareDialog.setTestShareSucceeds(true);
        MFSdk.getInstance().shareLinkToFaceBook(activity, "https://example.com/invite", cb);
        Intent link = started(i -> ShareDialog.ACTION_SHARE.equals(i.getAction()));
        // RESULT_OK on the share intent is reported as onSuccess.
        shadowOf(activity).receiveResult(link, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("shared"), heard);

        File png = new File(activity.getCacheDir(), "shot.png");
        // A real 4 by 4 PNG is written so that the image URI points to an existing file.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareDialog.setTestShareSucceeds(false);
        MFSdk.getInstance().shareImageToFacebook(activity, Uri.fromFile(png), cb);
        Intent photo = started(i -> ShareDialog.ACTION_SHARE.equals(i.getAction()));
        // The image share puts one photo in its intent.
        assertEquals(1, photo.getIntExtra("photos", 0));
        // RESULT_CANCELED with no data is reported as onCancel, after the earlier "shared".
        shadowOf(activity).receiveResult(photo, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("shared", "cancelled"), heard);
    }

    @Test
    public void floatBallRunsAsTheServicesWindow() {
        // With single-activity mode off, the float ball runs in FloatViewService's own window; the
        // finally block restores the mode and clears the static service for later tests.
        MFSdk.getInstance().setSingleActivity(false);
        try {
            bindServiceAsAndroidDoes(FloatViewService.class);
            String username = JSON.parseObject(login()).getString("username");
            waitFor(() -> MF.mFloatViewService != null && MF.mFloatViewService.isShow());
            // The service's window goes through the application context's window manager, so the
            // menu is found among that shadow's views and not in the activity.
            ShadowWindowManagerImpl wm = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
            View menu = wm.getViews().stream().filter(v -> v instanceof FloatMenuView).findFirst().get();
            // each row opens its screen from the service's window, as the in-activity ball's rows do
            int[] rows = {R.id.tv_account, R.id.tv_feedback, R.id.tv_change, R.id.fl_bind_account};
            // The V extra expected for each row, by position: account 102, feedback 102, change
            // 101, bind 106.
            int[] views = {102, 102, 101, 106};
            for (int i = 0; i < rows.length; i++) {
                menu.findViewById(rows[i]).performClick();
                assertEquals(views[i], started(MFActivity.class).getIntExtra("V", 0));
            }
            menu.findViewById(R.id.tv_fs).performClick();
            assertEquals(server.url() + "/page/facebook", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
            MFSdk.getInstance().hideFloatView();
            waitFor(() -> !MFSdk.getInstance().isFloatShowing());
            MFSdk.getInstance().showFloatView(activity);
            waitFor(() -> MFSdk.getInstance().isFloatShowing());

            // the window goes just after a touch, while its auto-hide is due: the removed window is
            // not dimmed after all, and the menu's calls then do nothing
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                ((ViewGroup) menu).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
            }
            MF.mFloatViewService.destroyFloat();
            // Idling runs the auto-hide that is still due, now that the window is gone.
            shadowOf(Looper.getMainLooper()).idle();
            // The menu is no longer among the window manager's views.
            assertTrue(wm.getViews().stream().noneMatch(v -> v instanceof FloatMenuView));
            // Its alpha is still exactly 1, so the pending auto-hide did not dim the removed view.
            assertEquals(1f, ((WindowManager.LayoutParams) menu.getLayoutParams()).alpha, 0);
            // No assertion follows: the call after destroyFloat only has to return without
            // throwing.
            MF.mFloatViewService.openUserCenter();

            // a pause and resume keep the message poll going: a ban quits the game a minute later
            MFSdk.getInstance().onPause(activity);
            MFSdk.getInstance().onResume(activity);
            server.setMessages(username, 0, 0, true);
            // One minute of looper time after the pause and resume is enough for the next poll to
            // see the ban.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(101, started(MFActivity.class).getIntExtra("V", 0));
        } finally {
            MFSdk.getInstance().setSingleActivity(true);
            MF.mFloatViewService = null;
        }
    }

    /** A web page's file input asks; the explanation is confirmed and the permission answered. */
    private MFActivity fileInputAsked(List<Object> answers, boolean grant) {
        // The upload page opens through showWebView, and its MFActivity is then built from the
        // started intent.
        MFSdk.getInstance().showWebView(activity, server.url() + "/page/upload");
        MFActivity page = Robolectric.buildActivity(MFActivity.class, started(MFActivity.class)).setup().get();
        View web = page.findViewById(android.R.id.content);
        while (!(web instanceof MFWebView)) web = ((ViewGroup) web).getChildAt(0);
        // answers::add is the file chooser's value callback, so each answer, a Uri array or null,
        // is appended in order.
        shadowOf((MFWebView) web).getWebChromeClient().onShowFileChooser((MFWebView) web, answers::add, null);
        // The positive button confirms the explanation dialog, which then starts
        // RequestPermissionActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent ask = started(RequestPermissionActivity.class);
        String[] perms = ask.getStringArrayExtra("permissions");
        // Granting through the shadow application only when grant is true keeps Android's own
        // permission checks in line with the result array passed below.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(ask.getIntExtra("requestCode", 0), perms,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The page is returned so the caller can hand it later activity results, from the picker
        // or from settings.
        return page;
    }

    @Test
    public void webFileInputGetsTheImageChosenInPickMedia() {
        List<Object> answers = new ArrayList<>();
        MFActivity page = fileInputAsked(answers, true);
        // The provider is registered only after the permission was granted, and the rows below are
        // inserted into it.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        for (long id : new long[]{7, 8}) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_size", 1000 * id);
            row.put("_data", "/sdcard/DCIM/" + id + ".jpg");
            // date_modified equals the id, so row 8 is newer than row 7.
            row.put("date_modified", id);
            activity.getContentResolver().insert(IMAGES, row);
        }
        Intent pickIntent = started(PickMediaActivity.class);
        PickMediaActivity pick = Robolectric.buildActivity(PickMediaActivity.class, pickIntent).setup().get();
        RecyclerView list = pick.findViewById(R.id.mf_recycler);
        // MediaRows returns rows in insertion order and ignores the sort order, so the
        // newest-first order shown is the picker's own.
        waitFor(() -> list.getChildCount() == 2); // newest first: 8, 7
        // Child 1 is therefore id 7, the older image.
        list.getChildAt(1).findViewById(R.id.mf_item_media_click).performClick();
        pick.findViewById(R.id.btn_confirm).performClick();
        // The picker's result code and intent are handed to the page as the result of the pick
        // intent.
        shadowOf(page).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(1, answers.size());
        // The file input gets exactly one answer: the content URI of row 7.
        assertArrayEquals(new Uri[]{ContentUris.withAppendedId(IMAGES, 7)}, (Uri[]) answers.get(0));
    }

    @Test
    public void deniedMediaPermissionAnswersTheFileInputWithNothing() {
        List<Object> answers = new ArrayList<>();
        fileInputAsked(answers, false);
        // denied with no rationale to show: the settings offer, which the user quits
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !answers.isEmpty());
        assertEquals("Permission denied.", ShadowToast.getTextOfLatestToast());
        MFActivity page = fileInputAsked(answers, false);
        // The second ask goes on to the app's settings screen, and returning from it with
        // RESULT_CANCELED gives the second null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = started(i -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()));
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Arrays.asList is needed because List.of throws NullPointerException for null elements.
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void oneGrantedAndOneRefusedPermissionIsAskedAgainLater() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // the refused one may still be asked: Android shows its rationale
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[1], true);
        MF.requestPermissions(activity, new MF.OnPermissionListener() {
            public void onPermissionGranted() { heard.add("granted"); }
            public void onPermissionDenied() { heard.add("denied"); }
            public void onAlwaysDeniedAndCancel() { heard.add("always"); }
        }, perms);
        Intent ask = started(RequestPermissionActivity.class);
        // Only camera is granted, and the result array matches: audio denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms[0]);
        Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(ask.getIntExtra("requestCode", 0), perms,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Since the refused permission may still be asked, the listener hears onPermissionDenied
        // alone and not onAlwaysDeniedAndCancel.
        assertEquals(List.of("denied"), heard);
    }

    @Test
    public void cameraTileAndPicksLeaveOneItemChecked() {
        // The provider has no rows, so the device list loads empty and only the items passed in
        // below are shown.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        PickMediaActivity pick = Robolectric.buildActivity(PickMediaActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the (empty) device list is in
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MediaItem item = new MediaItem();
            // Source type 0 marks the camera tile at position 0; the three others are images.
            item.setSourceType(i == 0 ? 0 : 1); // the camera tile first
            item.setUri(ContentUris.withAppendedId(IMAGES, i));
            items.add(item);
        }
        // The load result is given directly with a null loader, in place of a real query result.
        pick.onLoadFinished(null, items);
        RecyclerView list = pick.findViewById(R.id.mf_recycler);
        waitFor(() -> list.getChildCount() == 4);
        // Taps in this order: image 1, camera, image 2, camera, image 3. The camera tile is
        // clicked on its cell, images on their click area, and the looper is idled so posted work
        // runs after each tap.
        for (int tap : new int[]{1, 0, 2, 0, 3}) {
            View cell = list.getChildAt(tap);
            (tap == 0 ? cell : cell.findViewById(R.id.mf_item_media_click)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the last image picked stays checked: each pick and each camera tap leaves at most
        // one item checked.
        assertEquals(List.of(items.get(3)), items.stream().filter(MediaItem::isSelected).collect(Collectors.toList()));
    }

    /** The device's images: MediaStore's images table, nothing else. */
    public static class MediaRows extends ContentProvider {
        /**
         * The rows live in this provider instance; insert appends without any check for a repeated
         * id.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() { return true; }

        /**
         * Projection, selection, arguments and sort order are ignored: every row comes back in
         * insertion order with the same four columns.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            if (!uri.equals(IMAGES)) return null;
            String[] columns = {"_id", "_size", "_data", "date_modified"};
            MatrixCursor c = new MatrixCursor(columns);
            // ContentValues.get returns null for a missing key, so a row without one of the
            // columns gets a null cell.
            for (ContentValues v : rows) c.addRow(Arrays.stream(columns).map(v::get).toArray());
            return c;
        }

        public Uri insert(Uri uri, ContentValues v) {
            rows.add(v);
            // A row without _id makes getAsLong return null, and unboxing it to long throws
            // NullPointerException.
            return ContentUris.withAppendedId(uri, v.getAsLong("_id"));
        }

        /**
         * The remaining operations are no-ops: no type, and zero rows deleted or updated.
         */
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void adImpressionsAreReportedAndHighRevenueOnceAsTheTotal() {
        // Logged events are cleared first, because they are kept across tests.
        FirebaseAnalytics.clearLoggedEvents();
        double[] revenues = {0.004, 0.007, 0.004};
        for (int i = 0; i < revenues.length; i++) {
            IronSource.makeTestAdAvailable(revenues[i]);
            DelegateClass.showVideoAd("chest");
            // The count goes into an effectively final local, since the lambda cannot capture the
            // changing loop index.
            long shown = i + 1;
            // Each round waits until the reward callback has reached the script one more time, so
            // the ads are shown one after another.
            waitFor(() -> scripts().stream().filter("AppDelegate.rewardVideoCb(1)"::equals).count() == shown);
        }
        // Running totals are 0.004, 0.011 and 0.015; the total event comes once, right after the
        // second impression, and is not logged again after the third.
        assertEquals(List.of("ad_impression", "ad_impression", "Total_Ads_Revenue_001", "ad_impression"),
                FirebaseAnalytics.getLoggedEvents());
        // The last impression's value is its own revenue, 0.004, not the running total.
        assertEquals(0.004, FirebaseAnalytics.getLastParams("ad_impression").getDouble("value"), 1e-9);
        // The tolerance is needed because 0.004 + 0.007 is not exactly 0.011 as a double.
        assertEquals(0.011, FirebaseAnalytics.getLastParams("Total_Ads_Revenue_001").getDouble("value"), 1e-9);
    }
}
