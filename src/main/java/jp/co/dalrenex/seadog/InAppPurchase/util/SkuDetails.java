/*
 * Parses a product's details JSON into its product id, which Inventory uses as the key, and the
 * display price string.
 */
package jp.co.dalrenex.seadog.InAppPurchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing, read from Play's SKU details JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Both fields are required; a missing productId or price throws JSONException.
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getSku() {
        return mSku;
    }

    /** The price as Play formats it, e.g. "￥240". */
    public String getPrice() {
        return mPrice;
    }
}
