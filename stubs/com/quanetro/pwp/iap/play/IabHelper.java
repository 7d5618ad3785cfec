/*
 * Stand-in for the in-app billing v3 helper, which talks to the store's billing service; that
 * service can't be had here. It answers unpaid: setup succeeds, the inventory holds each product
 * asked for with a price and no purchase, and a purchase flow ends unpaid. Only a test's own call
 * to reportPurchase makes it report a purchase. Answers arrive on the main thread, as the real
 * helper's do.
 */
package com.quanetro.pwp.iap.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    /** The billing API's response code for a failed operation. */
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final String PRICE = "$4.99";

    private static Purchase reportedPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean busy;
    private boolean disposed;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: from now on the store reports this purchase (null: none again). */
    public static void reportPurchase(Purchase purchase) {
        reportedPurchase = purchase;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final ResultListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(InventoryListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, List<String> subscriptionSkus,
                                    final InventoryListener listener) throws IabAsyncInProgressException {
        start("queryInventory");
        final boolean details = querySkuDetails;
        post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                Inventory inventory = new Inventory();
                if (details && skus != null) {
                    for (String sku : skus) {
                        inventory.addSkuDetails(new ProductInfo(sku, PRICE));
                    }
                }
                if (reportedPurchase != null) {
                    inventory.addPurchase(reportedPurchase);
                }
                listener.onInventoryLoaded(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        start("launchPurchaseFlow");
        post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                Purchase purchase = reportedPurchase;
                if (purchase != null && purchase.getSku().equals(sku)) {
                    listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "No billing service: the purchase was not made."), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void start(String operation) throws IabAsyncInProgressException {
        if (busy) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": another operation is in progress.");
        }
        busy = true;
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    r.run();
                }
            }
        });
    }
}
