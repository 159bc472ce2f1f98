// Stand-in for Play Billing's BillingFlowParams (2.x/3.x shape, with setAccountId).
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Drops the account id, which Play passes on with the purchase.
         */
        public Builder setAccountId(String accountId) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
