/*
 * Shows the sync log in a scrolling text view and offers menu actions to email or clear it.
 * loadLogInto shows a wait message, reads the whole file at the activity's log path on a
 * BackgroundTask, and in onError shows the text and scrolls to the bottom. onError handles both
 * outcomes: a null error means the read succeeded, anything else is reported. Emailing shares the
 * log through a PWPContentProvider URI, and clearing the log reloads the view.
 */
package com.quanetro.pwp.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.provider.PWPContentProvider;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;
import com.quanetro.pwp.util.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;

public class SyncLogFragment extends BaseSettingsFragment {
	public View loadLogInto(View view) {
		final TextView logView = (TextView) view.findViewById(R.id.sync_log_text);
		DaggerActivity activity = (DaggerActivity) getActivity();
		String logPath = activity.getLogPath();
		final File file = new File(logPath);
		final ScrollView scrollView = (ScrollView) view.findViewById(R.id.sync_log_scroll);
		// A one-element array lets the anonymous task write its result into a captured final
		// local; it starts empty, so a failed read leaves the view blank.
		final String[] lines = new String[] {new String("")};
		logView.setText(R.string.please_wait);

		// read file content asynchronously
		new BackgroundTask() {
			@Override
			public void doInBackground() {
				try {
					FileInputStream fin = new FileInputStream(file);
					// The buffer is sized from the file's length, and the whole content is taken
					// from one read call.
					byte[] buff = new byte[(int)file.length()];
					try {
						fin.read(buff);
					} finally {
						fin.close();
					}
					lines[0] = new String(buff, "UTF-8");
				} catch (Throwable t) {
					// Any read or decode failure is rethrown wrapped in PWPException; lines[0]
					// keeps its empty value when the failure comes before decoding.
					throw new PWPException(t);
				}
			}
			@Override
			public void onError(Throwable error) {
				logView.setText(lines[0]);
				// The scroll is posted so it runs after the new text is laid out; scrolling at
				// once would use the old content height.
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
				if (error != null) {
					getMainActivity().reportError(error);
				}
			}
		}.execute(false);

		return view;
	}

	// reload the log into the current view
	@Override
	public void clearContent() {
		loadLogInto(getView());
	}

	@Override
	public Integer getMenuId() {
		return R.menu.sync_log;
	}

	// email the log
	public void emailLog() {
		DaggerActivity activity = (DaggerActivity) getActivity();
		String logPath = activity.getLogPath();
		Intent emailIntent = new Intent();
		emailIntent.setAction(android.content.Intent.ACTION_SEND);
		String mimetype = com.quanetro.pwp.provider.PWPContentProvider.getMimeType(logPath);
		if (mimetype.equals("application/octet-stream")) {
		}
		emailIntent.setType("application/*");
		String path = "file://" + Uri.encode(logPath, "/");
		emailIntent.putExtra(Intent.EXTRA_STREAM, PWPContentProvider.contentUri.buildUpon().appendPath(path).build());
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getActivity().getString(R.string.sync_log_email_subject));
		getActivity().startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.sync_log_email_chooser)));
	}

	// reset log
	public void clearLog() {
		// The log is cleared before clearContent reloads it, so the view shows the emptied file.
		getMainActivity().clearLog();
		clearContent();
	}

	// create fragment view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With no container, no view is inflated and null is returned.
		if (null != container) {
			view = inflater.inflate(R.layout.sync_log_fragment, null, false);
			view = loadLogInto(AndroidUtils.isTablet() ? wrapForTablet(inflater, view) : view);
		}
		return view;
	}
}
