// Stand-in for Play Billing's SkuDetails (com.android.billingclient:billing): the Play Store
// service can't be reached here (see BillingClient), so a product's title, description and price
// are made from its id, e.g. "content_extention" -> "Content Extention", 4.99 USD.
package com.android.billingclient.api;

import java.util.Locale;

public final class SkuDetails {
    private final String sku;
    private final String title;

    SkuDetails(String sku) {
        this.sku = sku;
        StringBuilder words = new StringBuilder();
        for (String word : sku.split("_")) {
            if (word.isEmpty()) continue;
            if (words.length() > 0) words.append(' ');
            words.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        this.title = words.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "Unlocks " + title + ".";
    }

    // One dollar for every four letters of the id, less a cent: "widgets" -> 1990000 (1.99).
    public long getPriceAmountMicros() {
        return (sku.length() / 4 + 1) * 1_000_000L - 10_000L;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    // No product here has an icon.
    public String getIconUrl() {
        return "";
    }
}
