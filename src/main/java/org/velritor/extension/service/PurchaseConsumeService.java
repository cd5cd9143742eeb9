/*
 * Consumes a purchase by its token and reports the outcome to Haxe as onConsumeCompleted or
 * onConsumeFailed. Both are keyed by the order id given at construction, not by the token the
 * callback returns.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

import org.velritor.extension.BillingManager;

public class PurchaseConsumeService extends Service implements ConsumeResponseListener {

	String orderId;
	String purchaseToken;
	
	public PurchaseConsumeService(BillingManager billingManager, String orderId, String purchaseToken) {
		super(billingManager);
		this.orderId = orderId;
		this.purchaseToken = purchaseToken;
	}

	@Override
	protected void start() {
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build();
		getBillingClient().consumeAsync(consumeParams, this);
	}
	
	@Override
	public void onConsumeResponse(BillingResult billingResult, String outToken) {
		
		 // Any code other than OK, including SERVICE_TIMEOUT, is reported as onConsumeFailed.
		 if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
         	callHaxe1("onConsumeCompleted", orderId);
         }
		 else {
		 	callHaxe1("onConsumeFailed", orderId);
		 }
	}
}
