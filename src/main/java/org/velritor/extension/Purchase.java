package org.velritor.extension;

import com.android.billingclient.api.AccountIdentifiers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat copy of a Billing Library purchase. Defaults hold until updateFrom() runs: empty strings,
 * quantity 1, and -1 for time and state, meaning not yet set.
 */
public class Purchase {
    public String productId = "";
    /** A unique order identifier for the transaction. */
    public String orderId = "";
    /** The application package from which the purchase originated. */
    public String packageName = "";
    /** The quantity of the product purchased. Default is 1 */
    public int quantity = 1;
    public long purchaseTime = -1;
    /** A token that uniquely identifies a purchase for a given product and user pair. */
    public String purchaseToken = "";
    public int purchaseState = -1;
    /** True if the purchase has been acknowledged. */
    public boolean acknowledged = false;
    public boolean autoRenewing = false;
    public String developerPayload = "";
    /** A JSON object that represents the in-app purchase. */
    public String json = "";
    /** A signature of the purchase data generated with a developer-specific key. Can be used to verify the purchase. */
    public String signature = "";

    public void updateFrom(com.android.billingclient.api.Purchase purchase) {
        orderId = purchase.getOrderId();

        // NOTE: Only the first SKU of the purchase is used; SKUs are assumed to be unique
        // across all the item types.
        productId = purchase.getSkus().get(0);

        packageName = purchase.getPackageName();
        quantity = purchase.getQuantity();
        purchaseTime = purchase.getPurchaseTime();
        purchaseToken = purchase.getPurchaseToken();
        acknowledged = purchase.isAcknowledged();
        autoRenewing = purchase.isAutoRenewing();
        purchaseState = purchase.getPurchaseState();
        json = purchase.getOriginalJson();
        signature = purchase.getSignature();

        // Use the developer payload; if it is empty, fall back to the obfuscated
        // account and profile ids.
        developerPayload = purchase.getDeveloperPayload();
        // With no account identifiers, the empty or null payload is kept as returned.
        if (developerPayload == null || developerPayload.length() == 0) {
            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

            if (accountIdentifiers != null) {
                String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
                String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();

                // The ids are joined with no separator, e.g. account "a1" and profile "p2" give
                // "a1p2". A missing id adds nothing, so both missing gives an empty string.
                developerPayload = (obfuscatedAccountId != null) ? obfuscatedAccountId : "";
                developerPayload += (obfuscatedProfileId != null) ? obfuscatedProfileId : "";
            }
        }
    }

    /**
     * Returns null if building fails, and a null string field is left out of the JSON.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject result = new JSONObject();
            result.put("productId", this.productId);
            result.put("orderId", this.orderId);
            result.put("packageName", this.packageName);
            result.put("quantity", this.quantity);
            result.put("purchaseTime", this.purchaseTime);
            result.put("purchaseToken", this.purchaseToken);
            result.put("purchaseState", this.purchaseState);
            result.put("acknowledged", this.acknowledged);
            result.put("autoRenewing", this.autoRenewing);
            result.put("developerPayload", this.developerPayload);
            result.put("json", this.json);
            result.put("signature", this.signature);
            return result;
        } catch (JSONException e) {
          e.printStackTrace();
          return null;
        }
    }
}
