// Stand-in for the Play Store app, the billing service that the Google Play Billing library talks
// to. Whoever plays the store sets it up: a catalogue of products (as a Play Console would) and,
// by a test's own call only, whether the user pays and the key the store signs purchases with.
// Left alone, the user never pays: every billing flow ends USER_CANCELED with no purchase.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {

    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean available = true;
    static BillingClient client;
    private static PrivateKey signingKey;
    private static int paidState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int orders;

    private PlayStore() {
    }

    /** Puts a product in the catalogue, as a Play Console would. */
    public static void addProduct(SkuDetails product) {
        catalogue.put(product.getSku(), product);
    }

    /**
     * For a test's own call only: from now on the user pays in a billing flow, and the purchase
     * made is in the given state (PURCHASED or PENDING) and signed with the given key.
     */
    public static void userPays(PrivateKey key, int purchaseState) {
        signingKey = key;
        paidState = purchaseState;
    }

    /** For a test's own call only: the pending purchase clears, and the store reports it. */
    public static void clearPending(String purchaseToken) {
        Purchase purchase = replace(find(purchaseToken), "purchaseState", Purchase.PurchaseState.PURCHASED);
        client.answer(() -> client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase)));
    }

    /** For a test's own call only: as on a device without the Play Store. */
    public static void makeUnavailable() {
        available = false;
    }

    /** Back to a new store: available, an empty catalogue, nothing owned, the user doesn't pay. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        available = true;
        userPays(null, Purchase.PurchaseState.UNSPECIFIED_STATE);
    }

    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** The user's side of a billing flow; a purchase made is put in purchases. */
    static int buy(String sku, String packageName, String obfuscatedAccountId, String obfuscatedProfileId, List<Purchase> purchases) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        if (paidState == Purchase.PurchaseState.UNSPECIFIED_STATE) return BillingClient.BillingResponseCode.USER_CANCELED;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-" + (++orders))
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray().put(sku))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", paidState)
                    .put("acknowledged", false)
                    .put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("obfuscatedProfileId", obfuscatedProfileId);
            Purchase purchase = sign(json);
            owned.add(purchase);
            purchases.add(purchase);
            return BillingClient.BillingResponseCode.OK;
        } catch (JSONException | GeneralSecurityException e) {
            return BillingClient.BillingResponseCode.ERROR;
        }
    }

    static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    /** Puts a copy of an owned purchase with one field changed, signed anew, in its place. */
    static Purchase replace(Purchase purchase, String field, Object value) {
        try {
            Purchase changed = sign(new JSONObject(purchase.getOriginalJson()).put(field, value));
            owned.set(owned.indexOf(purchase), changed);
            return changed;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase sign(JSONObject json) throws JSONException, GeneralSecurityException {
        String data = json.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return new Purchase(data, Base64.getEncoder().encodeToString(signer.sign()));
    }
}
