// Stand-in for the Google Play Billing library (version 4 API), which no registry here serves.
package com.android.billingclient.api;

public final class BillingFlowParams {

    SkuDetails skuDetails;
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Unlike the library's build(), which throws when no SkuDetails is set, this stub returns
         * params unchecked.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
