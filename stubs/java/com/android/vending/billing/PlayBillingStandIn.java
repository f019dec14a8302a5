// Stand-in for Google Play's billing service: it answers unpaid; catalogue and ownership come from its
// caller; its buy intent stands for Play's purchase screen, which nothing answers here.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mPrices = new HashMap<>();
    /** Owned product id to purchase token. */
    private final Map<String, String> mOwned = new LinkedHashMap<>();
    private int mOrders;

    public PlayBillingStandIn(Context context) {
        mContext = context;
    }

    /** Adds a product to the catalogue with its price text, e.g. "￥240". */
    public synchronized void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    /** Marks a product owned, as a purchase made earlier; returns its purchase data JSON. */
    public synchronized String markOwned(String sku) {
        mOwned.put(sku, "token-" + sku + "-" + ++mOrders);
        return purchaseData(sku);
    }

    /** Answers the purchase screen as paid: marks sku owned, returns the screen's result data. */
    public Intent pay(String sku) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", markOwned(sku))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API 3 "inapp" gives 0 here, and anything else, subscriptions included, gives 3,
        // unlike Play, which also supports "subs".
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mPrices.containsKey(sku)) {
                details.add(new JSONObject(Map.of("productId", sku, "type", type, "price", mPrices.get(sku))).toString());
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle b = response(mOwned.containsKey(sku) ? 7 : mPrices.containsKey(sku) ? 0 : 4);
        if (b.getInt("RESPONSE_CODE") == 0) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : mOwned.keySet()) {
            data.add(purchaseData(sku));
            signatures.add("");
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    /** Removes the owned purchase with that token; 8 (not owned) if there is none. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.values().remove(purchaseToken) ? 0 : 8;
    }

    private String purchaseData(String sku) {
        return new JSONObject(Map.of("productId", sku, "purchaseToken", mOwned.get(sku))).toString();
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
