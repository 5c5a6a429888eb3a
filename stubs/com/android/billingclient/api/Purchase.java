// Stand-in for Google Play Billing (com.android.billingclient.api): a purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** A new purchase made in this store: fresh order id and token, bought now, not acknowledged. */
    static Purchase make(String packageName, String productId, boolean autoRenewing) {
        try {
            JSONObject j = new JSONObject();
            j.put("orderId", String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
            j.put("packageName", packageName);
            j.put("productId", productId);
            j.put("purchaseTime", System.currentTimeMillis());
            j.put("purchaseState", 0);
            byte[] token = new byte[48];
            RANDOM.nextBytes(token);
            j.put("purchaseToken", Base64.getUrlEncoder().withoutPadding().encodeToString(token));
            j.put("quantity", 1);
            j.put("autoRenewing", autoRenewing);
            j.put("acknowledged", false);
            String text = j.toString();
            // The signature is a plain SHA-256 digest of the JSON, not an RSA signature made by
            // Play, so checking it with the app's Play public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getProducts() {
        List<String> ids = new ArrayList<>();
        JSONArray many = json.optJSONArray("productIds");
        if (many != null) {
            for (int i = 0; i < many.length(); i++) ids.add(many.optString(i));
        } else if (json.has("productId")) {
            ids.add(json.optString("productId"));
        }
        return ids;
    }

    /** The older name of getProducts. */
    public List<String> getSkus() { return getProducts(); }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }

    public String getOrderId() { return json.optString("orderId"); }

    public boolean isAcknowledged() { return json.optBoolean("acknowledged", true); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() { return json.optString("token", json.optString("purchaseToken")); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson)
                && String.valueOf(signature).equals(String.valueOf(((Purchase) o).signature));
    }

    @Override
    public int hashCode() { return originalJson.hashCode(); }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }
}
