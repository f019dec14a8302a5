/*
 * Checks AppActivity's in-app billing against a PlayBillingStandIn bound in place of Play's
 * billing service. Each test seeds products and ownership on play, then calls start. Start
 * rebuilds the activity, wires an IabHelper as onCreate does and waits for setup, after which the
 * inventory query runs through the activity's own listener. Outcomes are read from Game.calls, the
 * text that reached the game, or from play itself, so seeding must come before start.
 */
package jp.co.dalrenex.seadog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingStandIn;

import jp.co.dalrenex.seadog.InAppPurchase.util.IabHelper;
import jp.co.dalrenex.seadog.InAppPurchase.util.IabResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String L = "jp.co.dalrenex.seadog.expansion_level_";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every start in a test, so products and ownership set before a first start still
     * hold at a second.
     */
    private final PlayBillingStandIn play = new PlayBillingStandIn(app);
    private IabResult setup;
    private AppActivity activity;

    /** Play bound or not, a Google account or not, then billing wired as onCreate does. */
    private void start(boolean bind, boolean account) throws Exception {
        if (bind) {
            // Only with this mapping does binding the billing intent reach play; without it setup
            // fails with response 3.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), play);
        }
        if (account) {
            shadowOf(AccountManager.get(app)).addAccount(new Account("player@gmail.com", "com.google"));
        }
        // Game.start also reads the account once and replaces the output buffer, which drops the
        // lines from any earlier start in the same test.
        activity = Game.start();
        setup = null;
        IabHelper.QueryInventoryFinishedListener got = Game.get(activity, "mGotInventoryListener");
        activity.mHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        activity.mHelper.startSetup(result -> {
            setup = result;
            if (result.isSuccess()) {
                activity.mHelper.queryInventoryAsync(got);
            }
        });
        // Waits for setup alone; the inventory query may still be running afterwards.
        Game.await(() -> setup != null);
    }

    private boolean owns(String sku) {
        return play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString().contains(sku);
    }

    private static String prices(int... p) {
        // The expected getPrice call text, where %1$s is L for each product: prices(120, 120, 120,
        // 120) gives getPrice([L1, 120, L2, 120, L3, 120, L4, 120]) with L spelled out.
        return String.format("getPrice([%1$s1, %2$d, %1$s2, %3$d, %1$s3, %4$d, %1$s4, %5$d])", L, p[0], p[1], p[2], p[3]);
    }

    @Test
    public void startUpConsumesTestPurchaseAndRestoresOwnedLevels() throws Exception {
        play.markOwned("android.test.purchased");
        play.markOwned(L + 1);
        play.markOwned(L + 3);
        start(true, false);
        // Consumption follows the background inventory query, so this waits until play no longer
        // lists the test purchase.
        Game.await(() -> !owns("android.test.purchased"));
        AppActivity.restorePurchase();
        // Levels 1 and 3 arrive in the order they were marked owned, because play keeps ownership
        // in insertion order.
        assertTrue(Game.calls(), Game.calls().endsWith("expansionRestore(1)\nexpansionRestore(3)\n"));
    }

    @Test
    public void productPricesAreStoreDigitsWithAccountAnd120Without() throws Exception {
        start(true, false);
        AppActivity.getProductPrices();
        assertTrue(Game.calls(), Game.calls().contains(prices(120, 120, 120, 120)));
        for (int n = 1; n <= 4; n++) {
            // Prices ￥240 to ￥600 for n = 1 to 4; the game is expected to get the digits alone.
            play.addProduct(L + n, "￥" + 120 * (n + 1));
        }
        start(true, true);
        AppActivity.getProductPrices();
        assertTrue(Game.calls(), Game.calls().contains(prices(240, 360, 480, 600)));
    }

    @Test
    public void paidPurchaseFromPlayScreenReachesGame() throws Exception {
        play.addProduct(L + 2, "￥360");
        start(true, true);
        AppActivity.requestPurchasing(L + 2);
        assertEquals(AppActivity.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Nothing answers the purchase screen, so the test delivers the paid result from play.pay,
        // which also marks level 2 owned.
        activity.onActivityResult(AppActivity.RC_REQUEST, Activity.RESULT_OK, play.pay(L + 2));
        assertTrue(Game.calls(), Game.calls().contains("executeCpp(" + L + "2)"));
    }

    @Test
    public void purchaseWithoutAccountCanceledOrAlreadyOwned() throws Exception {
        start(true, false);
        AppActivity.requestPurchasing(L + 1);
        assertTrue(Game.calls(), Game.calls().contains("executeCpp(loginFailed)"));
        play.addProduct(L + 1, "￥240");
        play.markOwned(L + 2);
        start(true, true);
        AppActivity.requestPurchasing(L + 1);
        // The earlier loginFailed line would match "failed", but the second start has reset the
        // output.
        assertFalse(Game.calls().contains("failed"));
        activity.onActivityResult(AppActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertTrue(Game.calls(), Game.calls().contains("executeCpp(failed)"));
        AppActivity.requestPurchasing(L + 2);
        assertTrue(Game.calls(), Game.calls().contains("duplicatePurchase(" + L + "2)"));
    }

    @Test
    public void billingUnavailableFailsSetupAndSendsNoPrices() throws Exception {
        start(false, true);
        assertEquals(3, setup.getResponse());
        AppActivity.getProductPrices();
        AppActivity.requestPurchasing(L + 1);
        assertFalse(Game.calls(), Game.calls().contains("getPrice("));
        assertTrue(Game.calls(), Game.calls().contains("executeCpp(failed)"));
    }
}
