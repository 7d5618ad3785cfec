/*
 * Adds Google Play billing on top of the base activity. onCreate builds an IabHelper and starts
 * its asynchronous setup; on success it registers for purchases-updated broadcasts and queries the
 * inventory for one SKU. queryListener saves or clears the stored purchase in IapPrefs, refreshes
 * the price label and calls onBillingBusy(false). startPurchase launches the purchase flow with
 * request code 0x3BDC; its activity result is held in pendingResult and handed to the helper in
 * onPostResume, whose purchaseListener saves the purchase and calls onPurchaseFinished. Errors
 * pass through postError on the main thread, and every callback stops once onDestroy has set
 * iabHelper to null.
 */
package com.quanetro.pwp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.quanetro.pwp.engine.ObfuscationHelper;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.iap.IapPrefs;
import com.quanetro.pwp.iap.ParamNames;
import com.quanetro.pwp.iap.play.IabBroadcastReceiver;
import com.quanetro.pwp.iap.play.IabHelper;
import com.quanetro.pwp.iap.play.IabResult;
import com.quanetro.pwp.iap.play.Inventory;
import com.quanetro.pwp.iap.play.InventoryListener;
import com.quanetro.pwp.iap.play.ProductInfo;
import com.quanetro.pwp.iap.play.Purchase;
import com.quanetro.pwp.iap.play.PurchaseFinishedListener;
import com.quanetro.pwp.iap.play.ReceiveListener;
import com.quanetro.pwp.iap.play.ResultListener;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.ui.fragment.ProgressDialogFragment;
import com.quanetro.pwp.ui.fragment.TextDialogFragment;
import com.quanetro.pwp.ui.fragment.WebDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DaggerBillingGoogle extends DaggerBillingAmazon implements ReceiveListener
{
    //
    //  Google Play billing code
    //
    IabHelper iabHelper;
    /**
     * Registered only after setup succeeds, which is why onDestroy checks it for null before
     * unregistering.
     */
    IabBroadcastReceiver broadcastReceiver;
    /**
     * SKU details from the last successful inventory query; null until then, so getPriceLabel
     * returns null.
     */
    ProductInfo currentProduct;
    /**
     * Created in onCreate on the main thread; postError posts to it, so postError must not run
     * before onCreate.
     */
    private Handler mainHandler;
    /**
     * Non-null exactly while this activity's progress dialog is showing.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Ignores results that arrive after onDestroy, and otherwise hides the progress dialog
     * whatever the outcome. Only the one known SKU is recorded: it is saved to IapPrefs,
     * onBillingBusy(true) and the subclass hook run, then a thank-you toast shows; any other SKU
     * is reported as an error.
     */
    private PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener()
    {
        @Override
        public void onPurchaseFinished(final IabResult result, final Purchase purchase)
        {
            if (iabHelper == null)
            {
                return;
            }

            setProgressVisible(false);

            if (result.isFailure())
            {
                // The store's response code is passed with no resource, so postError chooses the
                // dialog by that code.
                postError(result.getResponse(), -1, 1);
            }
            else if (!isAuthentic(purchase))
            {
                postError(-1, R.string.iap_error_authenticity, 1);
            }
            else
            {
                logStep(10);

                if (purchase.getSku().equals("passplus_full_android_iap"))
                {
                    logStep(11);

                    final IapPrefs prefs = IapPrefs.getInstance();

                    prefs.savePurchase(purchase.getPurchaseState(), purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime());

                    onBillingBusy(true);
                    DaggerBillingGoogle.this.onPurchaseFinished();

                    final Toast toast = Toast.makeText(DaggerBillingGoogle.this, R.string.purchase_thanks_toast, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else
                {
                    postError(-1, R.string.iap_error_unknown_sku, 1);
                }
            }
        }
    };
    /**
     * Result of the purchase flow, stored by onActivityResult and replayed to the helper in
     * onPostResume.
     */
    private PendingResult pendingResult = null;
    private void logStep(final int step)
    {
    }

    /**
     * A value of -1 in errorCode or errorResId means it is absent. The message is always logged;
     * errorClass 2 stops there, and otherwise errorCode picks the dialog. Example: postError(-1,
     * R.string.iap_error_unknown_sku, 1) logs that string and shows it in a text dialog, while
     * postError(3, -1, 1) logs the general message containing 3 and shows the dialog with a help
     * button.
     */
    private void postError(final int errorCode, final int errorResId, final int errorClass)
    {
        //
        //  Logs the error on the main thread and, unless errorClass is 2, shows it.
        //
        mainHandler.post(new Runnable() {
            @Override
            public void run()
            {
                // The general message embeds the numeric code and is used whenever no resource was
                // given.
                final String defaultError = getString(R.string.iap_error_general_message, Integer.toString(errorCode));
                final String actualError = errorResId != -1 ? getString(errorResId) : null;

                ErrorLog.logError((actualError != null) ? actualError : defaultError);

                if (errorClass == 2)
                    return;

                switch (errorCode)
                {
                    case 0:
                    case 1:
                        // Codes 0 and 1 are logged but show nothing.
                        break;
                    case 3:
                        showErrorDialog(getString(R.string.iap_error_oldplay), getString(R.string.iap_error_help));
                        break;
                    // With errorResId also -1 there is no text to show, so nothing appears.
                    case -1:
                        //  error described by errorResId
                        if (errorResId != -1)
                            TextDialogFragment.createMessage(actualError).present();

                        break;
                    case 4:
                    case 6:
                        showErrorDialog(getString(R.string.iap_error_communication, Integer.toString(errorCode)), null);
                        break;
                    default:
                        showErrorDialog(getString(R.string.iap_error_unexpected, Integer.toString(errorCode)), null);
                        break;
                }
            }
        });
    }
    /**
     * OK simply dismisses the dialog. When help is non-null a second button opens it through
     * WebDialogFragment.createLicense. The AlertDialog is wrapped in a BaseDialogFragment so it
     * can be presented like the other dialogs.
     */
    private void showErrorDialog(final String error, final String help)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog_Dark)
                .setTitle(R.string.iap_error_title)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, null);

        if (help != null)
            builder.setNegativeButton(R.string.iap_more_info, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    WebDialogFragment.createLicense(help).present();
                }
            });

        final BaseDialogFragment fragment = new BaseDialogFragment();

        fragment.setDialog(builder.create());
        fragment.present();
    }
    /**
     * Showing twice keeps one dialog, because a new one is created only when none exists; hiding
     * always drops the reference so the next show creates a fresh, non-cancelable dialog.
     */
    private void setProgressVisible(final boolean value)
    {
        if (value)
        {
            if (progressDialog == null)
            {
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.setCancelable(false);
                progressDialog.present();
            }
        }
        else
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isAuthentic(final Purchase info)
    {
        info.getSignature();

        //  every purchase is accepted
        return true;
    }

    @Override
    public void startPurchase()
    {
        try
        {
            setProgressVisible(true);
            iabHelper.launchPurchaseFlow(this, "passplus_full_android_iap", 0x3BDC, purchaseListener, "");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            setProgressVisible(false);
            postError(-1, R.string.iap_error_purchase_async, 1);
        }
    }

    @Override
    public String getPriceLabel()
    {
        return (currentProduct != null) ? currentProduct.getPrice() : null;
    }

    @Override
    public void onReceived()
    {
        logStep(7);

        try
        {
            iabHelper.queryInventoryAsync(queryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            postError(-1, R.string.iap_error_query_async, 2);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (iabHelper == null)
            return;

        if (requestCode == 0x3BDC)
        {
            pendingResult = new PendingResult(this);
            pendingResult.requestCode = requestCode;
            pendingResult.resultCode = resultCode;
            pendingResult.data = data;

            logStep(6);
            //
            //  the result is handed to the helper in onPostResume
            //
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        trackSkus(ParamNames.names, ParamNames.lastIndex);

        logStep(1);

        final String X = ParamNames.names[0];

        iabHelper = new IabHelper(this, ObfuscationHelper.getInstance().nextValue(X));

        iabHelper.enableDebugLogging(false);

        mainHandler = new Handler();

        logStep(2);

        // Setup finishes asynchronously; the listener below runs later and must check whether the
        // activity was destroyed in between.
        iabHelper.startSetup(new ResultListener() {
            @Override
            public void onResult(final IabResult result)
            {
                logStep(3);

                if (!result.isSuccess())
                {
                    // A failed setup is only logged: no receiver is registered and no inventory is
                    // queried, so the price label stays null and this path never calls
                    // onBillingBusy(false).
                    postError(result.getResponse(), -1, 2);
                }
                else if (iabHelper != null)
                {
                    //
                    //  Hook up to listen for any market purchase events
                    //
                    broadcastReceiver = new IabBroadcastReceiver(DaggerBillingGoogle.this);
                    final IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(broadcastReceiver, broadcastFilter);

                    //
                    //  query the inventory for the sku
                    //
                    logStep(4);

                    final List<String> skuList = new ArrayList<String>(Arrays.asList(new String[]{"passplus_full_android_iap"}));

                    try
                    {
                        // Passing true asks for SKU details as well, which queryListener reads
                        // into currentProduct for the price label.
                        iabHelper.queryInventoryAsync(true, skuList, null, queryListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        postError(-1, R.string.iap_error_query_async, 2);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);

        logStep(5);

        if (iabHelper != null)
        {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    // Hands a stored purchase result to the helper.
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        if (iabHelper != null)
        {
            logStep(12);

            // handleActivityResult finishes the purchase flow, which reports back through
            // purchaseListener.
            if (pendingResult != null)
                iabHelper.handleActivityResult(pendingResult.requestCode, pendingResult.resultCode, pendingResult.data);
        }
    }
    /**
     * Shared by the query after setup and the query after a broadcast. Failures are only logged.
     * On success a stored purchase is saved again, or cleared when the inventory has none, the
     * price is refreshed and onBillingBusy(false) is called; a failed query skips all of this.
     */
    InventoryListener queryListener = new InventoryListener()
    {
        @Override
        public void onInventoryLoaded(final IabResult result, final Inventory inventory)
        {
            logStep(8);

            if (iabHelper == null)
                return;

            if (result.isFailure())
            {
                postError(result.getResponse(), -1, 2);
            }
            else
            {
                logStep(9);

                final IapPrefs prefs = IapPrefs.getInstance();
                // A null inventory is treated as having no purchase, so the stored one is cleared
                // below.
                final Purchase purchase = (inventory != null) ? inventory.getPurchase("passplus_full_android_iap") : null;

                if (purchase != null)
                {
                    if (isAuthentic(purchase))
                        prefs.savePurchase(purchase.getPurchaseState(), purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime());
                    else
                        postError(-1, R.string.iap_error_authenticity_query, 2);
                }
                else
                {
                    prefs.clearPurchase();
                }

                //  reset the display price
                currentProduct = (inventory != null) ? inventory.getSkuDetails("passplus_full_android_iap") : null;

                onBillingBusy(false);
            }
        }
    };
}
