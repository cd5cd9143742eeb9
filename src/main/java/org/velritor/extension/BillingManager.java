package org.velritor.extension;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.IOException;
import java.util.List;

import org.velritor.extension.service.ConnectionService;
import org.velritor.extension.service.ProcessPendingPurchasesService;
import org.velritor.extension.service.ProductsRequestService;
import org.velritor.extension.service.PurchaseConsumeService;
import org.velritor.extension.service.PurchaseService;
import org.velritor.extension.service.QueryPendingPurchasesService;
import org.velritor.extension.util.Security;

/**
 * Handles all the interactions with Play Store (via Billing library).
 *
 * Note: this class provides only high level Billing methods (query products, launch purchase flow,
 *       etc.), while implementation is delegated to "service" classes.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "IAP2-TRACE";

    private final BillingClient billingClient;

    /**
     * Set while a purchase flow runs; purchase() refuses new flows until onPurchasesUpdated clears
     * it.
     */
    private PurchaseService activePurchaseService;

    /**
     * Requires Iap.mainActivity to be set. The client is built before ConnectionService runs, so
     * the service always sees it. This manager receives every purchase update as the listener.
     */
    BillingManager() {
        // Create and set up Billing client.
        this.billingClient = BillingClient
                .newBuilder(Iap.mainActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Start connecting to the billing service.
        new ConnectionService(this).run();
    }

    /**
     * Returns the Billing client.
     */
    public final BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Queries details of the given in-app products.
     */
    public void requestProductData(String[] productIds) {
        // Only in-app SKUs are queried; subscription SKUs are not looked up here.
        new ProductsRequestService(this, productIds, BillingClient.SkuType.INAPP).run();
    }

    /**
     * Queries pending purchases.
     */
    public void queryPendingPurchases() {
        new QueryPendingPurchasesService(this).run();
    }

    /**
     * Starts Billing flow which presents a list with options to purchase a product defined by the
     * given productId (sku) and offerId (subscribtion only).
     *
     * @param productId is a sku of type inapp or subs
     * @param offerId is an offer of a type subs if required, can be `null` to use a default offer
     * @param accountId is an obfuscated account id that is uniquely associated with user's account
     *                  in the app
     */
    public void purchase(String productId, String offerId, String accountId) {
        // A second request made while a flow is active goes to cancel() on a throwaway service and
        // is never run. The active flow is left untouched.
        if (this.activePurchaseService != null) {
            new PurchaseService(this, productId, offerId, accountId).cancel(); // a purchase is already in progress
            return;
        }

        this.activePurchaseService = new PurchaseService(this, productId, offerId, accountId);
        this.activePurchaseService.run();
    }

    /** Performs a consumption of a purchase by the given purchase token. */
    public void consume(String purchaseToken, String developerPayload) {
        new PurchaseConsumeService(this, purchaseToken, purchaseToken).run();
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // Release the active purchase service once it has handled the update.
        boolean handledByPurchaseService = this.activePurchaseService != null
                && this.activePurchaseService.onPurchaseUpdated(billingResult, purchases);
        // True only when an active service accepted the update; clearing it lets the next
        // purchase() start. When false, any active service stays set.
        if (handledByPurchaseService) {
            this.activePurchaseService = null;
            return;
        }

        // Not handled by an active purchase service: process as pending purchases.
        new ProcessPendingPurchasesService(this, billingResult, purchases).run();
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    public boolean verifyValidSignature(String signedData, String signature) {
        // An IOException counts as a failed check, so true is returned only for a verified
        // signature.
        try {
            return Security.verifyPurchase(Iap.publicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

}
