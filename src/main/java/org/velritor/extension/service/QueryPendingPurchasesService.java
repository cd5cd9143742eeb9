/*
 * Asks the billing client for the user's in-app purchases and reports the verified, completed ones
 * to Haxe as onOwnedPurchasesReceived. Service.run connects first if the client is not ready. Only
 * SkuType INAPP is queried, so subscriptions are not included.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import org.velritor.extension.BillingManager;
import org.json.JSONArray;

public class QueryPendingPurchasesService extends Service implements PurchasesResponseListener {

    public QueryPendingPurchasesService(BillingManager billingManager) {
        super(billingManager);
    }

    @Override
    protected void start() {
        getBillingClient().queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    @Override
    protected void onServiceError() {
        super.onServiceError();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

        // Nothing is sent for a non-OK result or an empty list.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {

            JSONArray array = new JSONArray();

            for (Purchase purchase : purchases) {
                // Entries that are not PURCHASED or that fail the signature check are left out of
                // the array.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ||
                    billingManager.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()) == false)
                    continue;

                org.velritor.extension.Purchase hxPurchase = new org.velritor.extension.Purchase();
                hxPurchase.updateFrom(purchase);
                array.put(hxPurchase.toJsonObject());
            }

            // Unlike ProcessPendingPurchasesService, a list where every entry was filtered out
            // sends no callback.
            if(array.length() > 0) {
                callHaxe1("onOwnedPurchasesReceived", array.toString());
            }
        }
    }
}
