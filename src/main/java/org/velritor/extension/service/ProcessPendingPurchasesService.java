/*
 * Turns a purchase list and result already in hand into an onOwnedPurchasesReceived callback. Only
 * purchased entries whose signature passes the billing manager's check are kept. With autoConnect
 * off, run calls start directly without checking the client connection.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.velritor.extension.BillingManager;
import org.json.JSONArray;

public class ProcessPendingPurchasesService extends Service {

	BillingResult billingResult;
	List<Purchase> purchases;

	public ProcessPendingPurchasesService(BillingManager billingManager, BillingResult billingResult, List<Purchase> purchases) {

		super(billingManager);
		this.autoConnect =false;
		this.billingResult = billingResult;
		this.purchases = purchases;
	}

	@Override
	protected void start() {
		processPendingPurchases();
	}
	
	private void processPendingPurchases() {
        // A non-OK result, a null list or an empty list sends nothing to Haxe at all.
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
        		purchases == null || purchases.size() == 0)
        	return;
        
        JSONArray array = new JSONArray();
        
    	for (Purchase purchase : purchases)  {
        	
        	// Pending or unspecified purchases and those failing verifyValidSignature are skipped;
        	// if every entry is skipped, the callback still fires with an empty JSON array.
        	if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ||
        		billingManager.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()) == false) {
                continue;
            }

        	org.velritor.extension.Purchase hxPurchase = new org.velritor.extension.Purchase();
			hxPurchase.updateFrom(purchase);
			array.put(hxPurchase.toJsonObject());
            
    	}
    	
    	callHaxe1("onOwnedPurchasesReceived", array.toString());
	}
}
