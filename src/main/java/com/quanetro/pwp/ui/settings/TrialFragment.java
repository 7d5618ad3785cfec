/*
 * Shows the trial status and a buy button. bindTrialView reads a positional status array from the
 * main activity and shows either the days remaining or, at zero, the date the trial ended. After
 * the first bind, syncThen binds the view again, and onStart posts a task that puts the price on
 * the button once a price label exists. A known price label makes the button start an in-app
 * purchase; otherwise it opens the store listing.
 */
package com.quanetro.pwp.ui.settings;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanetro.pwp.iap.MarketLauncher;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

import java.util.Date;

public class TrialFragment extends BaseSettingsFragment {

	/**
	 * A non-null price label selects startPurchase; otherwise the store listing opens. Any failure
	 * goes to reportError instead of escaping the click.
	 */
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				boolean mHaveTrial = (getMainActivity().getPriceLabel() != null);
				if (mHaveTrial) {
					getMainActivity().startPurchase();
				} else {
					MarketLauncher.getInstance().openStoreListing();
				}
			} catch (Throwable t) {
				getMainActivity().reportError(t);
			}
		}
	};

	private View bindTrialView(View view) {
		View myView = view.findViewById(R.id.trial_buy_button_id);
		myView.setOnClickListener(buyClickListener);

		// Array elements are read by position: [0] is a first-run time in seconds (hence the *1000
		// for Date), [1] is the trial length in days, [2] is the days remaining. Wrong element
		// types throw ClassCastException.
		Object[] info = getMainActivity().getStatusInfo();
		long firstRun = (Long) info[0];
		int days = (Integer) info[1];
		int daysRemaining = (Integer) info[2];
		String txt = DateFormat.format("MMM d, yyyy", new Date(firstRun * 1000)).toString();
		txt = getString(R.string.trial_remaining_text, days, txt, daysRemaining);
		((TextView) view.findViewById(R.id.trial_info_view)).setText(txt);
		if (daysRemaining == 0) {
			// End date = first run + days in seconds, then to milliseconds; e.g. days = 30 adds
			// 30*86400 = 2,592,000 s. This text replaces the remaining-days text set just above.
			String txt2 = DateFormat.format("MMM d, yyyy", (firstRun + days * 24 * 3600) * 1000).toString();
			txt2 = getString(R.string.trial_expired_text, days, txt2);
			((TextView) view.findViewById(R.id.trial_info_view)).setText(txt2);
		}
		
		return view;
	}

	// refresh the trial info, or leave the screen
	@Override
	public void clearContent() {
		// Once a purchase is required the screen is left rather than refreshed.
		if (getMainActivity().isPurchaseRequired()) {
			getMainActivity().goBack();
		} else {
			View view = getView();
			if (view != null)
				bindTrialView(view);
		}
	}

	@Override
	public boolean isPhoneLayout() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if (null != container) {
			view = inflater.inflate(R.layout.setting_trial, null, false);
			view = bindTrialView(AndroidUtils.isTablet() ? wrapForTablet(inflater, view) : view);
			// Binds again after the sync so any status it updated is shown; the first bind above
			// fills the view in the meantime.
			getMainActivity().syncThen(new Runnable() {
				public void run()  {
					bindTrialView(getView());
				}
			});
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Posted to the activity's handler, so it runs after onStart returns. The button keeps its
		// layout text until a price label is available.
		DaggerActivity.getInstance().getHandler().post(new Runnable() {
			public void run() {
				String priceLabel = getMainActivity().getPriceLabel();
				Button v = (Button) getView().findViewById(R.id.trial_buy_button_id);
				if (priceLabel != null) {
					v.setText(getActivity().getString(R.string.purchase_buy_now_price, priceLabel));
				}
			}
		});
	}

}
