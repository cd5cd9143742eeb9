// Stand-in for the Google Play Billing library (version 4 API), which no registry here serves.
// The details of a product of the store's catalogue; every getter reads the product's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    /**
     * Accepts any JSON object, unlike Play Billing, which throws IllegalArgumentException when
     * productId or type is empty.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return json.optString("productId"); }

    public String getType() { return json.optString("type"); }

    public String getTitle() { return json.optString("title"); }

    public String getDescription() { return json.optString("description"); }

    public String getPrice() { return json.optString("price"); }

    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }

    public String getOriginalPrice() { return json.optString("original_price", getPrice()); }

    public long getOriginalPriceAmountMicros() { return json.optLong("original_price_micros", getPriceAmountMicros()); }

    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }

    public String getSubscriptionPeriod() { return json.optString("subscriptionPeriod"); }

    public String getIntroductoryPrice() { return json.optString("introductoryPrice"); }

    public long getIntroductoryPriceAmountMicros() { return json.optLong("introductoryPriceAmountMicros"); }

    public String getIntroductoryPricePeriod() { return json.optString("introductoryPricePeriod"); }

    public int getIntroductoryPriceCycles() { return json.optInt("introductoryPriceCycles"); }

    public String getFreeTrialPeriod() { return json.optString("freeTrialPeriod"); }

    public String getIconUrl() { return json.optString("iconUrl"); }
}
