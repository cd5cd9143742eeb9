// Stand-in for the Google Play Billing library (version 4 API), which no registry here serves.
// The client hands each call to PlayStore, which plays the Play Store app's part, and answers every
// listener on the main looper, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    final Context context;
    final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op in this stub; in the library this call turns on pending purchases, which build()
         * requires.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the library's build(), this one throws neither for a null listener nor when
         * enablePendingPurchases was not called, and it keeps the client in PlayStore.client.
         */
        public BillingClient build() {
            PlayStore.client = new BillingClient(context, listener);
            return PlayStore.client;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the library, no service is bound: readiness is just PlayStore.available, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener listener) {
        answer(() -> {
            ready = PlayStore.available;
            listener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = PlayStore.catalogue.get(sku);
            if (details != null && details.getType().equals(params.type)) found.add(details);
        }
        answer(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            if (PlayStore.catalogue.get(purchase.getSkus().get(0)).getType().equals(skuType)) found.add(purchase);
        }
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The user's side of the flow is PlayStore's: left alone, the user doesn't pay. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        List<Purchase> purchases = new ArrayList<>();
        int responseCode = PlayStore.buy(sku, context.getPackageName(), params.obfuscatedAccountId, params.obfuscatedProfileId, purchases);
        answer(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(responseCode), purchases.isEmpty() ? null : purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = PlayStore.find(params.purchaseToken);
        if (purchase != null) PlayStore.replace(purchase, "acknowledged", true);
        answer(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = PlayStore.find(params.purchaseToken);
        PlayStore.owned.remove(purchase);
        answer(() -> listener.onConsumeResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
