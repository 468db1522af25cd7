// Stand-in for Google Play Billing's Purchase: the token and product ids of a completed purchase.
// The Apphud stand-in never completes a purchase, so it never makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String purchaseToken;
    private final List<String> skus;

    public Purchase(String purchaseToken, List<String> skus) {
        this.purchaseToken = purchaseToken;
        this.skus = skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }
}
