/*
 * Sync settings screen: it shows the account's sync id and email, an auto-sync toggle and a reset
 * button. When no account is configured, those rows are hidden and a prompt opens the setup
 * wizard. The view is inflated once and cached in rootView; a later onCreateView returns the
 * cached view and rebinds it through setupView 50 ms later. Toggling auto-sync sets a flag, and
 * onDestroyView requests a sync only if that flag is set and the toggle ends up on.
 */
package com.quanetro.pwp.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetro.pwp.card.AccountInfo;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseDialogFragment;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.BackgroundTask;

public class SyncSettingsFragment extends BaseSettingsFragment {
	/**
	 * Cached across onCreateView calls; on tablets it holds the wrapper from wrapForTablet, not
	 * the bare inflated layout.
	 */
	View rootView;
	/**
	 * Set only by the toggle listener and never cleared in this class, so one change counts for
	 * the rest of the fragment's life.
	 */
	boolean autoSyncChanged;

	/**
	 * Exactly one group is visible at a time: either the no-info layout or the four setting rows.
	 */
	private void setInfoVisible(boolean on, View view) {
		if (on) {
			view.findViewById(R.id.setting_sync_no_info_layout).setVisibility(View.GONE);
			view.findViewById(R.id.setting_sync_id_wrapper).setVisibility(View.VISIBLE);
			view.findViewById(R.id.setting_sync_email_wrapper).setVisibility(View.VISIBLE);
			view.findViewById(R.id.setting_sync_auto_wrapper).setVisibility(View.VISIBLE);
			view.findViewById(R.id.setting_sync_reset_wrapper).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.setting_sync_no_info_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.setting_sync_id_wrapper).setVisibility(View.GONE);
			view.findViewById(R.id.setting_sync_email_wrapper).setVisibility(View.GONE);
			view.findViewById(R.id.setting_sync_auto_wrapper).setVisibility(View.GONE);
			view.findViewById(R.id.setting_sync_reset_wrapper).setVisibility(View.GONE);
		}
	}

	private void showNoInfo(final View rootView) {
		setInfoVisible(false, rootView);
		TextView yesTextView = (TextView) rootView.findViewById(R.id.setting_syncsettings_none_yes);
		yesTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening the wizard is deferred by 50 ms instead of running directly inside the
				// click callback.
				rootView.postDelayed(new Runnable() { 
					public void run() {
						getMainActivity().openWizard();
					}
				}, 50);
			}
		});
	}

	@Override
	public void clearContent() {
		setupView(getView());
	}

	@Override
	public Integer getMenuId() {
		return R.menu.none;
	}

	/**
	 * Always shows the setting rows and binds every listener first, then hides them again at the
	 * end if no account is configured. The order matters: showNoInfo must run after
	 * setInfoVisible(true) or the rows would stay visible.
	 */
	private View setupView(View view) {
		AccountInfo accountInfo = getMainActivity().getAccountInfo();

		setInfoVisible(true, view);

		SingleSettingWrapper idWrapper = (SingleSettingWrapper) view.findViewById(R.id.setting_sync_id_wrapper);
		idWrapper.setDetail(accountInfo.getSyncId());

		SingleSettingWrapper emailWrapper = (SingleSettingWrapper) view.findViewById(R.id.setting_sync_email_wrapper);
		emailWrapper.setDetail(accountInfo.getEmail());

		final SingleSettingWrapper autoSyncWrapper = (SingleSettingWrapper) view.findViewById(R.id.setting_sync_auto_wrapper);
		autoSyncWrapper.setChecked(getMainActivity().isAutoSyncEnabled());
		autoSyncWrapper.setCheckListener(new Runnable() {
			public void run() {
				getMainActivity().setAutoSyncEnabled(autoSyncWrapper.isChecked());
				autoSyncChanged = true;
			}
		});

		SingleSettingWrapper resetWrapper = (SingleSettingWrapper) view.findViewById(R.id.setting_sync_reset_wrapper);
		resetWrapper.setButtonListener(new Runnable() {
			public void run() {
				BaseDialogFragment f = new BaseDialogFragment();
				// The confirm dialog is built with the fragment view's context and shown through a
				// BaseDialogFragment; Cancel has no listener and just dismisses.
				f.setDialog(new AlertDialog.Builder(getView().getContext(),
						R.style.MaterialDialog_Dark)
				.setMessage(R.string.sync_reset_confirm)
				.setNegativeButton(R.string.cancel_option, null)
				.setPositiveButton(R.string.string_reset, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// perform reset in background thread
						new BackgroundTask() {
							@Override public void doInBackground() {
								getMainActivity().resetSync();
							}
							// BackgroundTask reports completion here. A null error means
							// resetSync finished, so a sync follows. Otherwise the failure is
							// reported.
							@Override public void onError(Throwable error) {
								if (error == null) {
									// request sync
									getMainActivity().syncIfNeeded();
								} else {
									getMainActivity().reportError(error);
								}
							}
						}.execute(true);
					}})
					.create());
				f.present();
			}
		});

		// This overrides the visibility set at the top of setupView, while the detail values bound
		// above stay in the hidden rows.
		if (!getMainActivity().isAccountConfigured()) {
			showNoInfo(view);
		}

		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if (null != container) {
			// On the first call the view is inflated, wrapped on tablets and bound at once. Later
			// calls reuse it, so any state set on the rows persists between visits.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.setting_syncsettings, null, false);
				view = rootView = AndroidUtils.isTablet() ? wrapForTablet(inflater, rootView) : rootView;
				setupView(rootView);
			} else {
				// update display data again for the root view after a delay
				container.postDelayed(new Runnable() {
					public void run() {
						setupView(rootView);
					}
				}, 50);
				view = rootView;
			}
		}
		return view;
	}

	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// After the toggle has changed, switching it off requests nothing; only a final
			// checked state triggers the sync. Any failure here is only printed so view teardown
			// is not interrupted.
			if (autoSyncChanged && getView() != null && ((SingleSettingWrapper) getView().findViewById(R.id.setting_sync_auto_wrapper)).isChecked()) {
				getMainActivity().syncIfNeeded();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
