/*
 * Wraps Play's billing service for the app. startSetup must run first: it binds the service, and
 * the stub is stored in mService when the connection arrives. Every later request goes through
 * service(), which fails with code 3 while that stub is absent. check turns a non-zero
 * RESPONSE_CODE in a reply Bundle into an IabException, and failure maps any caught exception to
 * an IabResult. Inventory and consume calls run on new threads and post their answers to the main
 * looper. The purchase flow keeps its request code and listener until handleActivityResult takes
 * the screen's result. dispose unbinds the service.
 */
package jp.co.dalrenex.seadog.InAppPurchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API 3) over the Play Store's IInAppBillingService. Responses are
 * Play's codes: 0 OK, 1 canceled, 3 billing unavailable, 6 error, 7 already owned.
 */
public class IabHelper {
    private final Context mContext;
    /**
     * Main-looper handler, so the listeners of the background queries and consumes run on the UI
     * thread.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Kept so that dispose can unbind the same connection; it is null before startSetup and after
     * dispose.
     */
    private ServiceConnection mConnection;
    /**
     * Set when the service connects and cleared when it disconnects; service() reads it on
     * whichever thread makes a request.
     */
    private IInAppBillingService mService;
    /**
     * The pending purchase. launchPurchaseFlow saves the request code and listener. A null
     * listener means no purchase is in flight, and handleActivityResult uses that to ignore stray
     * results.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Purchase signatures are not verified, so the key is not kept. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    /** Binds Play's billing service and checks that it supports in-app products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // Asks for API version 3 and the "inapp" product type; the response code
                    // becomes the setup result as it is, so 0 means supported.
                    int r = service().isBillingSupported(3, mContext.getPackageName(), "inapp");
                    result = new IabResult(r, "Setup");
                } catch (IabException | RemoteException e) {
                    // A RemoteException during the check becomes code 6.
                    result = failure(e);
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // If bindService returns false, no service matched the Play package, so onServiceConnected
        // never runs and the listener is answered at once with code 3.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
        }
    }

    /** Owned purchases and, if asked, the details of moreSkus; waits on the service. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        String pkg = mContext.getPackageName();
        Inventory inv = new Inventory();
        try {
            String token = null;
            // Owned purchases come back in pages. Each reply may carry a continuation token, which
            // is passed back to fetch the next page. For two pages, the first call uses a null
            // token, the second uses the token returned, and the loop ends when the second reply
            // has none.
            do {
                Bundle b = check(service().getPurchases(3, pkg, "inapp", token));
                for (String json : b.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    // A later purchase with the same productId replaces an earlier one in the
                    // inventory.
                    inv.addPurchase(new Purchase(json));
                }
                token = b.getString("INAPP_CONTINUATION_TOKEN");
            } while (token != null);
            if (querySkuDetails) {
                Bundle q = new Bundle();
                // moreSkus is copied because putStringArrayList takes an ArrayList; it must be
                // non-null whenever querySkuDetails is true.
                q.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
                for (String json : check(service().getSkuDetails(3, pkg, "inapp", q)).getStringArrayList("DETAILS_LIST")) {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException | JSONException e) {
            // Remote failures and malformed JSON both become code 6; an IabException from check or
            // service() passes through with its own code.
            throw new IabException(6, "Inventory: " + e);
        }
        return inv;
    }

    /** Queries the owned purchases on a new thread and answers on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(() -> {
            try {
                // Asks only for purchases, so the null list of extra SKUs is never read.
                Inventory inv = queryInventory(false, null);
                mMain.post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory"), inv));
            } catch (IabException e) {
                mMain.post(() -> listener.onQueryInventoryFinished(failure(e), null));
            }
        }).start();
    }

    /** Opens Play's purchase screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            // The last argument is the developer payload, which is sent empty.
            Bundle b = check(service().getBuyIntent(3, mContext.getPackageName(), sku, "inapp", ""));
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            // Saved before the screen opens, because its result can only arrive later; the catch
            // clears the listener so that a failed launch ignores any later result.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The request code is what lets handleActivityResult tell this screen's result apart
            // from others.
            act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IabException | RemoteException | IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(failure(e), null);
        }
    }

    /** Answers the purchase listener; false if not the purchase screen's result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Results for other request codes, and any result after the listener was cleared, are left
        // for the caller to handle.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // Cleared before answering, so that each purchase is reported only once.
        mPurchaseListener = null;
        // This is the outcome when the user backs out, which is any result code other than
        // RESULT_OK.
        IabResult result = new IabResult(1, "Purchase canceled");
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK) {
            // Missing data maps to 6, and a missing RESPONSE_CODE extra reads as 0. For example,
            // RESULT_OK with RESPONSE_CODE 7 reports failure 7, "Purchase failed".
            int r = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
            // A code of 0 is stored as 6, so the result stays a failure until valid purchase data
            // is parsed.
            result = new IabResult(r == 0 ? 6 : r, "Purchase failed");
            if (r == 0 && data.hasExtra("INAPP_PURCHASE_DATA")) {
                try {
                    purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    result = new IabResult(0, "Purchase");
                } catch (JSONException e) {
                    Log.d("IabHelper", "bad purchase data", e);
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes on a new thread; a listener is answered on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            IabResult result;
            try {
                // The consume's response code is the result as it is; 0 means the purchase was
                // consumed.
                result = new IabResult(service().consumePurchase(3, mContext.getPackageName(), purchase.getToken()), "Consume");
            } catch (IabException | RemoteException e) {
                result = failure(e);
            }
            IabResult res = result;
            // The listener is optional; without one the consume still happens.
            if (listener != null) {
                mMain.post(() -> listener.onConsumeFinished(purchase, res));
            }
        }).start();
    }

    public void dispose() {
        // A second call does nothing, because the connection reference is cleared after the first
        // unbind.
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
    }

    private IInAppBillingService service() throws IabException {
        // Gives code 3 both before the connection arrives and after a disconnect.
        if (mService == null) {
            throw new IabException(3, "Billing service unavailable");
        }
        return mService;
    }

    private static Bundle check(Bundle b) throws IabException {
        // A Bundle without RESPONSE_CODE reads as 0 and passes the check.
        int r = b.getInt("RESPONSE_CODE");
        if (r != 0) {
            throw new IabException(r, "Response " + r);
        }
        return b;
    }

    /** An IabException's response, else 6 (error). */
    private static IabResult failure(Exception e) {
        // Any other exception, such as a RemoteException, becomes code 6 with the exception's text
        // as its message.
        return new IabResult(e instanceof IabException ? ((IabException) e).getResponse() : 6, e.toString());
    }
}
