/*
 * Exercises the game-facing calls end to end under Robolectric: video ads, text and image shares,
 * agreements, the review flow, customer feedback, community pages, analytics, the user info update
 * and the language query. Each test makes a DelegateClass call and then checks what left the app:
 * started intents, loaded WebView URLs, dialogs, toasts, log lines, scripts sent to the game, and
 * events or tokens the server recorded. Several flows depend on server config, so a test sets a
 * config key and logs in again before repeating a call. The nested Media provider answers the
 * image shares with cache files it creates.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.view.AgreementDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The game's calls, made through DelegateClass as the scripts make them. */
public class GameCallsTest extends GameTestBase {

    /**
     * Matches a started intent by its action alone.
     */
    private static Predicate<Intent> action(String action) {
        return i -> action.equals(i.getAction());
    }

    /**
     * True once the server has recorded an event with this name whose ad_source is the placement
     * passed to showVideoAd.
     */
    private boolean sawEvent(String name, String adSource) {
        return server.xtjEvents().stream().anyMatch(e -> e.name().equals(name) && e.data().get("ad_source").equals(adSource));
    }

    @Test
    public void videoAdReportsItsStartAndRewardsOnlyAShownAd() {
        login();
        // With no ad loaded, the reward callback gets false, yet ad_start is still reported for
        // the "chest" placement.
        DelegateClass.showVideoAd("chest");
        assertEquals("AppDelegate.rewardVideoCb(false)", script("AppDelegate.rewardVideoCb("));
        waitFor(() -> sawEvent("ad_start", "chest"));

        ShadowLog.clear();
        // Once an ad is available, the same call rewards with 1 and reports ad_complete.
        IronSource.makeTestAdAvailable(0.002);
        DelegateClass.showVideoAd("chest");
        assertEquals("AppDelegate.rewardVideoCb(1)", script("AppDelegate.rewardVideoCb("));
        waitFor(() -> sawEvent("ad_complete", "chest"));
    }

    @Test
    public void textSharesOpenLineAndTheChooser() throws Exception {
        // The '&', ':' and '%' in this text must be URL-encoded in the LINE query; left raw, '&'
        // would split it.
        String text = "Join me & win: 100%!";
        DelegateClass.shareTxt("line", text);
        assertEquals("https://line.me/R/share?text=" + URLEncoder.encode(text, "UTF-8"),
                started(action(Intent.ACTION_VIEW)).getDataString());

        // A target other than line, such as "other", opens the chooser, and the wrapped intent
        // carries the text unchanged.
        DelegateClass.shareTxt("other", text);
        Intent send = started(action(Intent.ACTION_CHOOSER)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageSharesOpenLineTheChooserAndFacebook() throws Exception {
        // Registers Media under the MediaStore authority, so the share code's inserts, writes and
        // queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Writes a real 8x8 PNG, so the share has actual image bytes to copy.
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DelegateClass.shareImg("line", png.getPath());
        // The LINE image share puts the path of the first inserted media file into its URL, and
        // that file must have received the image bytes.
        assertEquals("https://line.me/R/share?image=" + Media.files.get(0), started(action(Intent.ACTION_VIEW)).getDataString());
        assertTrue(Media.files.get(0).length() > 0);

        DelegateClass.shareImg("default", png.getPath());
        Intent send = started(action(Intent.ACTION_CHOOSER)).getParcelableExtra(Intent.EXTRA_INTENT);
        // The second insert gets id 2 (files.size() after the add), so the chooser's stream Uri
        // ends in /2.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(Media.files.get(1).length() > 0);

        DelegateClass.shareImg("facebook", png.getPath());
        // A Facebook share goes through ShareDialog with one photo.
        assertEquals(1, started(action(ShareDialog.ACTION_SHARE)).getIntExtra("photos", 0));

        // a missing file: nothing to share, and the game goes on
        String gone = new File(activity.getCacheDir(), "gone.png").getPath();
        DelegateClass.shareImg("default", gone);
        // Only the logged request is checked here, so the call must return without throwing.
        assertTrue(logs("SMIL").contains("分享图片 default:" + gone));
    }

    /** The device's MediaStore, which Robolectric lacks: each inserted image is a file, its path the _data column. */
    public static class Media extends ContentProvider {
        /**
         * Static so the tests can read the files the provider created; onCreate empties it when
         * the provider is set up.
         */
        static final List<File> files = new ArrayList<>();

        public boolean onCreate() {
            files.clear();
            return true;
        }

        public Uri insert(Uri uri, ContentValues v) {
            files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
            // Ids start at 1: the first insert returns .../1, which file() turns back into index
            // 0.
            return ContentUris.withAppendedId(uri, files.size());
        }

        /**
         * Lets the share code write the image into the cache file of the inserted entry.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Each query returns one row whose _data is the file behind the Uri's id, whatever the
         * selection, which is the column ImageUtils.getDataColumn reads.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }

        /**
         * A Uri whose id was never inserted throws IndexOutOfBoundsException here.
         */
        static File file(Uri uri) { return files.get((int) ContentUris.parseId(uri) - 1); }
        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * update reports one changed row without storing anything.
         */
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    @Test
    public void agreementsLoadTheirPageAndOtherKeysOpenNothing() {
        login();
        // Each key must open a showing AgreementDialog whose WebView loads
        // /rest/v3/agreement/<key> with the app id as a query parameter.
        for (String type : new String[]{"rules", "terms", "policy"}) {
            DelegateClass.showAgreement(type);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AgreementDialog);
            assertTrue(dialog.isShowing());
            Uri url = Uri.parse(shadowOf(web(dialog.getWindow().getDecorView())).getLastLoadedUrl());
            assertEquals("/rest/v3/agreement/" + type, url.getPath());
            assertEquals("YOUR_APP_ID", url.getQueryParameter("app_id"));
            dialog.dismiss();
        }
        // An unknown key such as privacy opens nothing: the latest dialog is still the one from
        // before the call.
        Dialog last = ShadowDialog.getLatestDialog();
        DelegateClass.showAgreement("privacy");
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void evaluationRunsTheReviewFlowOnlyWhenTheServerAllowsIt() {
        login();
        // With the default config no ACTION_VIEW activity may be queued and PlayReview must log
        // nothing.
        DelegateClass.evaluation();
        waitFor(() -> true);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        }
        assertTrue(logs("PlayReview").isEmpty());

        // After assess_ctrl is set to 1 and the player logs in again, the same call must reach
        // PlayReview.
        server.setConfig("assess_ctrl", "1");
        ShadowLog.clear();
        login();
        DelegateClass.evaluation();
        waitFor(() -> !logs("PlayReview").isEmpty());
    }

    @Test
    public void feedbackOpensTheConfiguredCustomerPage() {
        // With cs_ctrl at 1, feedback starts MFActivity with a customer page URL that ends with
        // the uuid and username from the login JSON.
        server.setConfig("cs_ctrl", "1");
        JSONObject user = JSON.parseObject(login());
        DelegateClass.openFeedback();
        Intent intent = started(MFActivity.class);
        assertEquals(1021, intent.getIntExtra("V", 0));
        String url = intent.getStringExtra("R");
        assertTrue(url, url.startsWith(server.url() + "/page/customer?app_id=YOUR_APP_ID&"));
        assertTrue(url, url.endsWith("&uid=" + user.getString("uuid") + "&username=" + user.getString("username")));
        // Starting that intent must load exactly the URL it carries.
        MFActivity page = Robolectric.buildActivity(MFActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(web(page.getWindow().getDecorView())).getLastLoadedUrl());

        // With cs_ctrl at 0 the URL carries the login token and device_type=0 instead.
        server.setConfig("cs_ctrl", "0");
        ShadowLog.clear();
        login();
        DelegateClass.openFeedback();
        intent = started(MFActivity.class);
        assertEquals(102, intent.getIntExtra("V", 0));
        assertEquals(server.url() + "/page/customer?app_id=YOUR_APP_ID&token=" + user.getString("token") + "&device_type=0",
                intent.getStringExtra("R"));

        // With an empty customer setting the player sees the warn_notice toast.
        server.setConfig("customer", "");
        ShadowLog.clear();
        login();
        DelegateClass.openFeedback();
        // Idles the main looper so queued work, the toast included, runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.warn_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupPagesOpenTheManifestPages() throws Exception {
        // The expected URLs are the app's manifest meta-data values, read the same way
        // ConfigReader.getMetaData reads them.
        Bundle meta = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        DelegateClass.openGroupPage("discord");
        assertEquals(meta.getString("com.discord.PAGE_URL"), started(action(Intent.ACTION_VIEW)).getDataString());
        DelegateClass.openGroupPage("facebook");
        assertEquals(meta.getString("com.facebook.PAGE_URL"), started(action(Intent.ACTION_VIEW)).getDataString());
    }

    @Test
    public void lineLinkOpensThatUrl() {
        // The given URL is opened unchanged in an ACTION_VIEW intent.
        DelegateClass.navigativeToLine("https://line.me/R/ti/p/@mellefen");
        assertEquals("https://line.me/R/ti/p/@mellefen", started(action(Intent.ACTION_VIEW)).getDataString());
    }

    @Test
    public void analyticsEventsReachFacebookAndFirebase() {
        AppEventsLogger.clearLoggedEvents();
        FirebaseAnalytics.clearLoggedEvents();
        // Name and value are joined with '_': ("level", "5") is logged as level_5 to both Facebook
        // and Firebase.
        DelegateClass.reportAnalytics("level", "5");
        assertTrue(AppEventsLogger.getLoggedEvents().contains("level_5"));
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains("level_5"));

        // Tutorial completion goes to Facebook as fb_mobile_tutorial_completion and to AppsFlyer
        // as af_tutorial_completion.
        DelegateClass.tutorialCompletionEvent();
        assertTrue(AppEventsLogger.getLoggedEvents().contains("fb_mobile_tutorial_completion"));
        assertTrue(logs("AppsFlyer").stream().anyMatch(l -> l.startsWith("event af_tutorial_completion")));
    }

    @Test
    public void userInfoReportsEntryUploadsTheTokenAndPollsMessages() throws Exception {
        JSONObject user = JSON.parseObject(login());
        String username = user.getString("username");
        // The server holds unread messages for this user that the poll must report as 2 in total
        // with 1 from customer service.
        server.setMessages(username, 2, 1, false);
        DelegateClass.updateUserInfo("S2", "Dragon", "US", true);
        // the poll is due 1 s after the call: run the clock that far, then only what is due
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits up to 10 s of wall time for the message log line, idling the main looper between
        // tries so each due poll result is delivered.
        long until = System.currentTimeMillis() + 10_000;
        while (!logs("SMIL").contains("总消息数:2 客服消息数:1")) {
            assertTrue(System.currentTimeMillis() < until);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        waitFor(() -> server.xtjEvents().stream().anyMatch(e -> e.name().equals("entered")));
        // The entered event must carry the server id and name, serv_new as "1" for true, and the
        // user's uuid and username.
        var entered = server.xtjEvents().stream().filter(e -> e.name().equals("entered")).findFirst().get();
        assertEquals("S2", entered.data().get("server_id"));
        assertEquals("Dragon", entered.data().get("server_name"));
        assertEquals("1", entered.data().get("serv_new"));
        assertEquals(user.getString("uuid"), entered.data().get("uuid"));
        assertEquals(username, entered.data().get("username"));
        // The token uploaded for this user must equal the one FirebaseMessaging hands out.
        waitFor(() -> server.fcmTokens().containsKey(username));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.fcmTokens().get(username));
    }

    @Test
    @Config(qualifiers = "ja")
    public void languageIsTheDevicesLanguage() {
        // Under the ja qualifier, getLanguage returns that language code.
        assertEquals("ja", DelegateClass.getLanguage());
    }
}
