/*
 * Exercises in-app payment through the bridge. Before each test, the billing client's test
 * catalogue gets two INAPP products. DelegateClass.pay opens GPBridgeActivity, and the outcome is
 * read from the "SMIL" log and from the analytics tags' logs. The tests cover product-list prices,
 * the store connection ending with the game, a paid purchase being notified, reported and
 * consumed, and the failures for empty order data, a cancelled purchase and an immediate second
 * pay.
 */
package com.mellefen.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.google.GPBridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.Map;

public class PayTest extends GameTestBase {
    /**
     * Marks a successful payment in the "SMIL" log; the rest of the line is the order JSON, which
     * the paid-purchase test parses.
     */
    private static final String PAID = "IMFListener what:3 data:";

    @Before
    public void storeSellingGems() {
        BillingClient.addTestProduct(BillingClient.ProductType.INAPP, "gem100", "$0.99");
        BillingClient.addTestProduct(BillingClient.ProductType.INAPP, "gem500", "$4.99");
    }

    /** Pays as the game does and starts the billing screen the SDK asks for. */
    private GPBridgeActivity pay(String orderData) {
        DelegateClass.pay("gem100", "0.99", orderData);
        // started() waits for the intent and consumes it, so later lookups see only newer ones.
        // setup() then creates and resumes the billing screen, which Robolectric does not do by
        // itself.
        Intent intent = started(GPBridgeActivity.class);
        assertEquals("gem100", intent.getStringExtra("sku"));
        return Robolectric.buildActivity(GPBridgeActivity.class, intent).setup().get();
    }

    private static boolean paid() {
        return logs("SMIL").stream().anyMatch(l -> l.startsWith(PAID));
    }

    @Test
    public void productListGivesTheCataloguePricesAndTheStoreConnectionEndsWithTheGame() throws Exception {
        login();
        DelegateClass.getProductList("gem100,gem500");
        String cb = script("AppDelegate.getProductListCb('");
        assertEquals(Map.of("gem100", "$0.99", "gem500", "$4.99"),
                JSON.parseObject(cb.substring("AppDelegate.getProductListCb('".length(), cb.length() - 2)));

        // the game ends: so does its store connection, though the float service was never bound
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        BillingClient store = (BillingClient) client.get(BillingManager.peekInstance());
        assertTrue(store.isReady());
        // Unbind now throws as it does on a device for a service never bound, and the check below
        // shows that onDestroy still ends the billing connection.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true); // never bound
        MyActivityUtils.getInstance().onDestroy();
        assertFalse(store.isReady());
    }

    @Test
    public void paidPurchaseIsNotifiedConsumedAndReported() {
        // A purchase is set before paying so the billing flow completes; without it, as in the
        // next test, the result is a user cancellation.
        BillingClient.setTestPurchase("gem100");
        login();
        GPBridgeActivity bridge = pay("role=7;server=S1");
        waitFor(PayTest::paid);
        String line = logs("SMIL").stream().filter(l -> l.startsWith(PAID)).findFirst().get();
        JSONObject order = JSON.parseObject(line.substring(PAID.length()));
        assertEquals("gem100", order.getString("productId"));
        assertEquals("role=7;server=S1", order.getString("extInfo"));
        assertTrue(order.getBooleanValue("notified"));
        assertTrue(bridge.isFinishing());
        // this release (1.0) is not the server's sandbox version: a real purchase is reported
        waitFor(() -> logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("event pay")));
        assertTrue(logs("AppsFlyer").stream().anyMatch(l -> l.startsWith("event af_purchase ") && l.contains("af_content_id=gem100")));
        assertTrue(logs("FacebookAppEvents").stream().anyMatch(l -> l.startsWith("event fb_mobile_purchase ")));
        // consumed: the SDK dropped its pending order
        waitFor(() -> MFSdk.getInstance().queryProcessOrder(activity, "gem100").isEmpty());
    }

    @Test
    public void noOrderDataOrNoPurchaseGivesNoSuccessAndASecondPayWithinTenSecondsIsDropped() {
        login();
        DelegateClass.pay("gem100", "0.99", "");
        waitFor(() -> logs("SMIL").contains("支付失败 messageCode:3003 message:ExtInfo invalid!"));
        // Empty order data is rejected before any order is recorded, so the pending-order query
        // returns an empty string.
        assertEquals("", MFSdk.getInstance().queryProcessOrder(activity, "gem100"));

        GPBridgeActivity bridge = pay("role=7");
        waitFor(bridge::isFinishing);
        assertTrue(logs("SMIL").contains("支付失败 messageCode:1 message:user cancelled"));
        assertFalse(paid());

        // Snapshot of the order pending after the cancelled pay; the immediate repeat call must
        // leave it unchanged.
        String pending = MFSdk.getInstance().queryProcessOrder(activity, "gem100");
        DelegateClass.pay("gem100", "0.99", "role=7");
        assertEquals(pending, MFSdk.getInstance().queryProcessOrder(activity, "gem100"));
        assertTrue(logs("OpenPayCenter").contains("Overbooking"));
    }
}
