/* Stand-in for the Play in-app billing helper: no billing service is reached here, and it answers unpaid.
 * Setup succeeds, the inventory holds no purchase and a purchase flow fails, unless a test's own call says
 * otherwise. The key is not checked. Answers are posted to the main thread, never given inside the call. */
package com.caldalin.backgroundsforwhatsapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Set<String> ownedSkus = new HashSet<String>();
    private static boolean grantPurchases;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** test switch: purchase flows grant the asked sku */
    public static void testGrantPurchases(boolean grant) {
        grantPurchases = grant;
    }

    /** test switch: the inventory holds an owned purchase of sku */
    public static void testAddOwned(String sku) {
        ownedSkus.add(sku);
    }

    /** back to unpaid */
    public static void testReset() {
        grantPurchases = false;
        ownedSkus.clear();
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(() -> {
            Inventory inventory = new Inventory();
            for (String sku : ownedSkus) {
                inventory.addPurchase(new Purchase(sku, ""));
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        handler.post(() -> {
            if (grantPurchases) {
                ownedSkus.add(sku);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
                        new Purchase(sku, extraData));
            } else {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null);
            }
        });
    }

    /** no purchase screen is started here, so no activity result is the helper's */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
