// Stand-in for Google Play Billing's ProductDetails: a product's subscription offers and their
// pricing phases, as plain data. Filled from the Apphud stand-in's catalogue, not from Play.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /**
     * Unlike Play Billing, where ProductDetails is built from the store's JSON and also gives a
     * product id, name and title, this stub is built from the offer list alone and holds nothing
     * else.
     */
    public ProductDetails(List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        /** Base plan id. */
        public final String a;
        /** Offer id, null for the base plan itself. */
        public final String c;
        private final PricingPhases pricingPhases;

        public SubscriptionOfferDetails(String a, String c, PricingPhases pricingPhases) {
            this.a = a;
            this.c = c;
            this.pricingPhases = pricingPhases;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        public PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String billingPeriod;
        private final String formattedPrice;

        public PricingPhase(long priceAmountMicros, String priceCurrencyCode, String billingPeriod,
                String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
