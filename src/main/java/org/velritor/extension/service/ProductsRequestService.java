/*
 * Queries the store for details on a set of SKUs of one type and reports them to Haxe as
 * onProductDataReceived, either as a JSON array of products or as the string Failure. The listener
 * and onServiceError both lead into handleSkuDetails. That method also replaces the shared
 * Iap.skuDetailsMap, which PurchaseService reads to launch a purchase flow.
 */
package org.velritor.extension.service;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velritor.extension.BillingManager;
import org.velritor.extension.Iap;
import org.velritor.extension.Product;
import org.json.JSONArray;

public class ProductsRequestService extends Service implements SkuDetailsResponseListener {

	private final String[] skus;
	private final String type;
	
	public ProductsRequestService(BillingManager billingManager, String[] skus, String type) {
		super(billingManager);
		this.type = type;
		this.skus = skus;
	}

	@Override
	protected void start() {
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
				.setType(type)
				.setSkusList(Arrays.asList(skus));

		getBillingClient().querySkuDetailsAsync(params.build(), this);
	}

	@Override
	protected void onServiceError() {
		// A failed connection is treated like an ERROR response with no list, so Haxe still
		// receives Failure and the map is cleared.
		handleSkuDetails(BillingClient.BillingResponseCode.ERROR, null);
	}
	
	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		handleSkuDetails(billingResult.getResponseCode(), skuDetailsList);
	}	

	private void handleSkuDetails(int responseCode, List<SkuDetails> skuDetailsList) {
		
		// Timeouts are dropped without any callback to Haxe and without touching the cached map.
		if(responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
			return;

    	if(responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
    		// With the cache cleared, a later PurchaseService for any SKU finds no details and
    		// fails until a request succeeds.
    		Iap.skuDetailsMap.clear();
    		
    		callHaxe1("onProductDataReceived", "Failure");

		 	return;
    	}

    	// A fresh map is built and swapped in whole, so SKUs from earlier requests that are
    	// missing from this reply are dropped; a duplicate SKU keeps its last entry.
    	Map<String, SkuDetails> itemsAvailable = new HashMap<>();
    	JSONArray array = new JSONArray();

        for (SkuDetails skuDetails : skuDetailsList) {

            itemsAvailable.put(skuDetails.getSku(), skuDetails);
        	
        	Product hxProduct = new Product();
        	hxProduct.updateFrom(skuDetails);
        	array.put(hxProduct.toJsonObject());
         }

        Iap.skuDetailsMap = itemsAvailable;

        callHaxe1("onProductDataReceived", array.toString());
	}
}
