package org.velritor.extension;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat, mutable copy of a SkuDetails that can be serialized to JSON. Fields stay at Java defaults
 * (null or 0) until updateFrom() runs.
 */
public class Product {
    /**
     * Product id. This is also called 'item id'. The full SKU. For example,
     * 'com.example.app:monthly_price_programmatic_test_item'
     */
    public String productId;
    /** Purchase type. */
    public String type;
    /** Product title. For example, "Monthly price test item" */
    public String title;
    /** Product description. For example, "Monthly Price Programmatic Test Item" */
    public String description;
    /** Product price. For example, "$1.05" */
    public String price;
    /** Represents the price of a product in micro-units, where 1,000,000 micro-units
     * equal one unit of the currency. For example, If price is "€7.99", price_
     * amount_micros is 7990000. This value represents the localized, rounded price
     * for a particular currency */
    public long priceMicros;
    /** The formatted original price of a product. */
    public String originalPrice;
    /** The original price of a product in micro-units. */
    public long originalPriceMicros;
    /** Currency code. For example, "USD". Will match the currency code in price
     * */
    public String currency;
    /** Subscription period, specified in ISO 8601 format. For example, P1W
     * equates to one week, P1M equates to one month, P3M equates to three months,
     * P6M equates to six months, and P1Y equates to one year */
    public String subscriptionPeriod;
    /** Introductory price. For example, “$0.99” */
    public String introductoryPrice;
    /** The introductory price of a product in micro-units, where 1,000,000 micro-
     * units equal one unit of the currency. */
    public long introductoryPriceMicros;
    /** Billing period for the introductoryPrice, specified in "ISO 8601" format. For
     * example, "P1W" equates to one week, "P1M" equates to one month. */
    public String introductoryPricePeriod;
    /** Number of billing period to offer introductory price. */
    public int introductoryPriceCycles;
    /** Free trial period, specified in ISO 8601 format. For example, P1W equates
     * to one week, P1M equates to one month, P3M equates to three months,
     * P6M equates to six months, and P1Y equates to one year */
    public String freeTrialPeriod;
    /** The icon of the in-app product. */
    public String iconUrl;

    /**
     * Overwrites every field, so an instance refreshed from newer details keeps no stale values.
     */
    public void updateFrom(SkuDetails details) {
        productId = details.getSku();
        type = details.getType();
        title = details.getTitle();
        description = details.getDescription();
        price = details.getPrice();
        // Micros keep the price exact as a long with no floating-point rounding: "$1.05" arrives
        // as 1050000.
        priceMicros = details.getPriceAmountMicros();
        originalPrice = details.getOriginalPrice();
        originalPriceMicros = details.getOriginalPriceAmountMicros();
        currency = details.getPriceCurrencyCode();
        subscriptionPeriod = details.getSubscriptionPeriod();
        introductoryPrice = details.getIntroductoryPrice();
        introductoryPriceMicros = details.getIntroductoryPriceAmountMicros();
        introductoryPricePeriod = details.getIntroductoryPricePeriod();
        introductoryPriceCycles = details.getIntroductoryPriceCycles();
        freeTrialPeriod = details.getFreeTrialPeriod();
        iconUrl = details.getIconUrl();
    }

    /**
     * Returns null if building fails, so callers must handle a null result.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject result = new JSONObject();
            // org.json leaves out a key whose value is null, so a null field produces no key at
            // all.
            result.put("productId", this.productId);
            result.put("type", this.type);
            result.put("title", this.title);
            result.put("description", this.description);
            result.put("price", this.price);
            // Written as numbers, not formatted text; the localized text is carried by price.
            result.put("priceMicros", this.priceMicros);
            result.put("originalPrice", this.originalPrice);
            result.put("originalPriceMicros", this.originalPriceMicros);
            result.put("currency", this.currency);
            result.put("subscriptionPeriod", this.subscriptionPeriod);
            result.put("introductoryPrice", this.introductoryPrice);
            result.put("introductoryPriceMicros", this.introductoryPriceMicros);
            result.put("introductoryPricePeriod", this.introductoryPricePeriod);
            result.put("introductoryPriceCycles", this.introductoryPriceCycles);
            result.put("freeTrialPeriod", this.freeTrialPeriod);
            result.put("iconUrl", this.iconUrl);
            return result;
        } catch (JSONException e) {
          e.printStackTrace();
          return null;
        }
    }
}
