/*
 * Parses a purchase JSON string into its product id and purchase token; consumeAsync hands that
 * token to consumePurchase.
 */
package jp.co.dalrenex.seadog.InAppPurchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from Play's purchase data JSON (its signature is not checked).
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // getString throws JSONException when either field is missing, so every Purchase has both.
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
