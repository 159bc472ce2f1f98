// Stand-in for Play Billing's Purchase (2.x/3.x shape, with getSku()).
package com.android.billingclient.api;

import java.util.List;

public class Purchase extends PurchaseHistoryRecord {
    private final String orderId, packageName;
    boolean acknowledged;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    Purchase(String sku, String purchaseToken, long purchaseTime, String orderId, String packageName) {
        super(sku, purchaseToken, purchaseTime);
        this.orderId = orderId;
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Always PURCHASED, unlike Play, which can also report a pending state.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Always true, even where Play would report a cancelled subscription as not renewing.
     */
    public boolean isAutoRenewing() {
        return true;
    }
}
