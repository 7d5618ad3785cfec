/*
 * Store settings screen. bindStoreViews shows either a thanks panel with purchase id, time and
 * store, or the pitch with learn-more and buy buttons, chosen by isPurchaseRequired, then applies
 * an override. When isPurchaseRequired is false, onStart posts a StoreRefreshRunnable that fetches
 * the price label and passes it to showBuyPrice to reveal the priced button.
 */
package com.quanetro.pwp.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanetro.pwp.iap.IapPrefs;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.util.AndroidUtils;

public class StoreFragment  extends BaseSettingsFragment {
    
    /**
     * The three listeners are created once per fragment and reused on every rebind.
     */
    private View.OnClickListener learnMoreListener = new StoreLearnMoreClickListener(this);
    private View.OnClickListener buyListener = new StoreBuyClickListener(this);
    private View.OnClickListener dtgListener =  new StoreDtgClickListener(this);
    
    
    private View bindStoreViews(View view) {
        IapPrefs iapPrefsInstance = IapPrefs.getInstance();

        // A value of 1 selects the first set of purchase prefs and its store label below; any
        // other value selects the Az-prefixed ones.
        int iapLogLevel = DaggerApplication.getInstance().getLogLevel();
        // When isPurchaseRequired returns true, the thanks panel is shown and filled from
        // IapPrefs; when false, the pitch content and its buttons are wired.
        if (getMainActivity().isPurchaseRequired()) {
            view.findViewById(R.id.store_group_pwp_content).setVisibility(View.GONE);
            view.findViewById(R.id.store_group_pwp_thanks).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.purchase_thanks_id_id)).setText(getString(R.string.purchase_thanks_id, iapLogLevel == 1 ? iapPrefsInstance.getPurchaseId(): iapPrefsInstance.getAzPurchaseId()));
            ((TextView)view.findViewById(R.id.purchase_thanks_date_id)).setText(getString(R.string.purchase_thanks_date, iapLogLevel == 1 ? iapPrefsInstance.getPurchaseTime() : iapPrefsInstance.getAzTime()));
            ((TextView)view.findViewById(R.id.purchase_thanks_store_id)).setText(getString(R.string.purchase_thanks_store,
                    iapLogLevel == 1 ? getString(R.string.purchase_store_google_play) : getString(R.string.purchase_store_amazon)));
        }
        else {
            view.findViewById(R.id.store_group_pwp_content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.store_group_pwp_thanks).setVisibility(View.GONE);

            view.findViewById(R.id.purchase_learn_more_id).setOnClickListener(  learnMoreListener );
            view.findViewById(R.id.purchase_buy_button_id).setOnClickListener(  buyListener );        
        }

        // Runs after either branch, so when set it overwrites the id line with the override label
        // and the date line with the checked date.
        if (iapPrefsInstance.isGpChecked()) {
            ((TextView)view.findViewById(R.id.purchase_thanks_id_id)).setText(getString(R.string.purchase_thanks_id, getString(R.string.purchase_override)));
            ((TextView)view.findViewById(R.id.purchase_thanks_date_id)).setText(getString(R.string.purchase_thanks_date, iapPrefsInstance.getGpCheckedDate()));
        }


        view.findViewById(R.id.purchase_dtg_button).setOnClickListener( dtgListener );

        return view;
    }
    
    /**
     * Needs a non-null view. A null price leaves the button as laid out; otherwise the button
     * becomes visible with the price formatted into its text.
     */
    void showBuyPrice(String price) {
        Button buyButton = (Button) getView().findViewById(R.id.purchase_buy_button_id);
        if (price!=null) {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText( getActivity().getString(R.string.purchase_buy_now_price, price ));
        }
    }
    
    
    @Override
    public String getTitle() {
        return getString(R.string.setting_store_name);
    }
    
    @Override
    public boolean isPhoneLayout() {
        return false;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment is given no view.
        if (container == null) return null;
        View layout = inflater.inflate(R.layout.setting_store, null, false);
        if (AndroidUtils.isTablet()) layout = wrapForTablet(inflater, layout);
        return bindStoreViews(layout);
    }
    
    @Override
    public void clearContent() {
        if (getView() != null) bindStoreViews( getView());
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The refresh is posted to the activity's handler, so it runs after onStart returns, and
        // only in the case where the buy button is wired.
        if (!DaggerActivity.getInstance().isPurchaseRequired()) {
            DaggerActivity.getInstance().getHandler().post( new StoreRefreshRunnable(this ));
        }
    }
}
