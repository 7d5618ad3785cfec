/*
 * Base activity for the store layer; on create it records the app version in a shared helper
 * singleton that later setup depends on. trackSkus resets that singleton and feeds it a list of
 * names, so it must run after trackLaunch. startPurchase throws PWPException and getPriceLabel
 * returns null unless a subclass overrides them, as DaggerBillingGoogle does. PurchasingService is
 * called from onStart and onResume only while iapActive is set, and onDestroy clears it.
 */
package com.quanetro.pwp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.quanetro.pwp.engine.ObfuscationHelper;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.DataModel;

import java.util.HashSet;
import java.util.Set;

public abstract class DaggerBillingAmazon extends AppCompatActivity
{
    //
    //  Amazon billing code
    //
    private boolean iapActive = false;
    private Product product = null;

    /**
     * Hook a subclass runs once a purchase has been recorded.
     */
    protected abstract void onPurchaseFinished();

    /**
     * Hook a subclass runs with true after a purchase is saved and with false once an inventory
     * query has finished.
     */
    protected abstract void onBillingBusy(boolean busy);

    public void startPurchase()
    {
        throw new PWPException("No store connection available");
    }

    public String getPriceLabel()
    {
        return null;
    }

    /**
     * Reads only the first count entries of names, so count must not exceed names.length. The
     * version stored by trackLaunch is passed to swapSubstrings first, then the helper is reset
     * and each name is fed through nextValue in order.
     */
    protected void trackSkus(final String[] names, final int count)
    {
        //  store the count, then hand in the individual sku names
        ObfuscationHelper.getInstance().swapSubstrings("t", Integer.toString(ObfuscationHelper.getInstance().getVersion()));
        ObfuscationHelper.getInstance().reset();

        for (int x = 0; x < count; ++x)
            ObfuscationHelper.getInstance().nextValue(names[x]);
    }

    /**
     * init runs before getInstance is used, so the version is stored on the freshly initialized
     * helper.
     */
    protected void trackLaunch()
    {
        int versionCode = DataModel.getVersion();

        ObfuscationHelper.init();

        ObfuscationHelper.getInstance().setVersion(versionCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before any subclass onCreate code that follows its own super call, so the version
        // is stored before trackSkus reads it.
        trackLaunch();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        iapActive = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (!iapActive)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (iapActive)
        {
            // Each resume asks for user data and, with reset set to true, for the full purchase
            // history rather than only changes.
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(true);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (iapActive)
        {
            final Set<String> skus = new HashSet<>();

            skus.add("passplus_full_android_iap.amazon");

            // Product data is requested for a single SKU.
            PurchasingService.getProductData(skus);
        }
    }
}
