package org.velritor.extension;

import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

import org.velritor.lime.HaxeObject;

/**
 * Static entry point; every call below does nothing until init() has created the billing manager.
 */
public class Iap extends Extension {

	public static final String TAG = "IAP2-TRACE";

	// Billing manager, created on init
    static BillingManager billingManager;

    // Lime callback to send events to Haxe side
	public static HaxeObject callback;

    // Public key for purchase signature verification
    public static String publicKey;

	// Info about loaded product details for purchasing dialogs and consuming functionality
	public static Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Stores the key and callback and creates the billing manager once.
     */
    public static void init(String publicKey, HaxeObject callback) {
    	// Key and callback are replaced on every call, but the manager and its connection are
    	// created only on the first.
    	Iap.publicKey = publicKey;
		Iap.callback = callback;

        if (Iap.billingManager == null) {
            Iap.billingManager = new BillingManager();
        }
    }

	@Override
	public void onStart() {}

	@Override
	public void onRestart() {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}

	@Override
	public void onCreate(Bundle bundle) {}

	/**
	 * Always reports true, whatever the request code.
	 */
	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		return true;
	}

	@Override
	public boolean onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		return true;
	}

	/**
	 *
	 * @return True if the Billing client is ready and false otherwise.
	 */
	public static boolean isIapEnabled() {
		// False both before init() and while the billing client is not connected.
		return Iap.billingManager != null
				? Iap.billingManager.getBillingClient().isReady()
				: false;
	}

	/**
	 * Queries details of the given in-app products.
	 */
	public static void requestProductData(String[] productIds) {
			// Requests made before init() are dropped and produce no result.
			if (Iap.billingManager != null) {
				Iap.billingManager.requestProductData(productIds);
			}
	}

	/**
	 * Queries pending purchases.
	 */
	public static void queryPendingPurchases() {
		if (Iap.billingManager != null) {
			Iap.billingManager.queryPendingPurchases();
		}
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
	public static void purchase(String productId, String offerId, String accountId) {
		if (Iap.billingManager != null) {
			Iap.billingManager.purchase(productId, offerId, accountId);
		}
	}

	/** Performs a consumption of a purchase by the given purchase token. */
	public static void consume(String purchaseToken, String developerPayload) {
		if (Iap.billingManager != null) {
			Iap.billingManager.consume(purchaseToken, developerPayload);
		}
	}
}
