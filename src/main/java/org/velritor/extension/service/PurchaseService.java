/*
 * Launches the store purchase flow for one product and turns the later purchase update into Haxe
 * callbacks. The constructor looks up the product's details in Iap.skuDetailsMap, so a products
 * request must have succeeded first; without them, start falls back to onServiceError.
 * onPurchaseUpdated picks the purchase that matches productId and reports a cancel, a failure or a
 * completion. It starts an acknowledgement for completed purchases and returns whether it handled
 * the update.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.velritor.extension.BillingManager;
import org.velritor.extension.Iap;

public class PurchaseService extends Service {
	String productId;
	String obfuscatedAccountId;
	String obfuscatedProfileId;
	SkuDetails skuDetails;
	

	public PurchaseService(BillingManager billingManager, String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
		
		super(billingManager);
		this.productId = productId;
		this.obfuscatedAccountId = obfuscatedAccountId;
		this.obfuscatedProfileId = obfuscatedProfileId;

		// Read once here, so details fetched after construction are not seen by start.
		skuDetails = Iap.skuDetailsMap.get(productId);
	}

	@Override
	protected void start() {

		if(skuDetails == null) {
			onServiceError();
			return;
		}

		BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

		// Null or empty ids are left out of the flow parameters.
		if(obfuscatedAccountId != null && obfuscatedAccountId.length() > 0) {
			
			billingFlowParams.setObfuscatedAccountId(obfuscatedAccountId);
		}
		
		if(obfuscatedProfileId != null && obfuscatedProfileId.length() > 0) {
			
			billingFlowParams.setObfuscatedProfileId(obfuscatedProfileId);
		}

		getBillingClient().launchBillingFlow(Iap.mainActivity, billingFlowParams.build());
	}

	public final void cancel() {
    	callHaxe1("onPurchaseCancelled", productId);
	}

	public boolean onPurchaseUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int resultCode = billingResult.getResponseCode();
		Purchase currentPurchase = getMyPurchase(purchases);

		// An already-owned result asks the billing manager to query owned purchases, then still
		// falls through to the failure report below.
		if(resultCode == BillingResponseCode.ITEM_ALREADY_OWNED)
        	billingManager.queryPendingPurchases();
		
    	if(currentPurchase == null || resultCode != BillingResponseCode.OK) {
    		
    		if(resultCode == BillingResponseCode.USER_CANCELED) {
    			
    			cancel();

    			return true;
    		}
    		
    		if(resultCode != BillingResponseCode.OK) {
    			
            	String debugMessage = "Purchase failed [" + resultCode + "]";
    			
    			callHaxe3("onPurchaseFailed", productId, resultCode, debugMessage);
    			return true;
    		}
    		
    		// Reaching here means the result was OK but no purchase matched productId; false tells
    		// the caller that this update was not for this product.
    		return false;
    	}
    	
    	// An unspecified state or a bad signature is reported as an ERROR failure, and nothing is
    	// acknowledged.
    	if(currentPurchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE || billingManager.verifyValidSignature(currentPurchase.getOriginalJson(), currentPurchase.getSignature()) == false)
    	{
            String debugMessage = "Purchase verification failed";
            callHaxe3("onPurchaseFailed", productId, BillingResponseCode.ERROR, debugMessage);
    	}
    	else
		{
			org.velritor.extension.Purchase hxPurchase = new org.velritor.extension.Purchase();
			hxPurchase.updateFrom(currentPurchase);
			callHaxe1("onPurchaseCompleted", hxPurchase.toJsonObject().toString());

			// Pending purchases are reported but only completed ones get acknowledged
			if(currentPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					new PurchaseAcknowledgeService(billingManager, currentPurchase).run();
			}
		}
    	
    	return true;
	}
	
	/**
	 * Returns the first purchase whose SKU list contains productId, or null when the list is null
	 * or nothing matches.
	 */
	private Purchase getMyPurchase(List<Purchase> purchases) {
		if(purchases != null) {
			for(Purchase p : purchases) {
				for(String s : p.getSkus()) {
					if(s.equals(productId))
						return p;
				}
			}
		}
		
		return null;
	}
	@Override
	protected void onServiceError() {
		super.onServiceError();

	}
}
