/*
 * Gathers what queryInventory reads, holding purchases and product details in two maps keyed by
 * the product id that each object carries. The add methods are package-private, so only the
 * billing code fills it. Looking up an unknown id returns null, and hasPurchase is the ownership
 * test.
 */
package jp.co.dalrenex.seadog.InAppPurchase.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the queried product details, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    void addPurchase(Purchase p) {
        // A second purchase for the same product id replaces the first one.
        mPurchases.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuDetails.put(d.getSku(), d);
    }
}
