/*
 * Acknowledges a completed purchase by sending its purchase token to the billing client;
 * PurchaseService starts it after reporting a purchase in the PURCHASED state. Service.run
 * connects first when needed, and the acknowledgement result arrives in the listener but is not
 * passed on to Haxe.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.velritor.extension.BillingManager;

public class PurchaseAcknowledgeService extends Service implements AcknowledgePurchaseResponseListener {

	Purchase purchase;

	public PurchaseAcknowledgeService(BillingManager billingManager, Purchase purchase) {
		super(billingManager);
		this.purchase = purchase;
	}

	@Override
	protected void start() {
		AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, this);
	}

	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
	}
}
