/*
 * Callback for a trial-period request that, unlike DaggerActivity$35, stores only the trial start
 * and length and then runs the caller's Runnable instead of refreshing views or recording the
 * contact time.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.util.WebServiceCallback;

import org.json.JSONObject;

class DaggerActivity$37 implements WebServiceCallback {

    final Runnable callback;
    final DaggerActivity activity;

    DaggerActivity$37(final DaggerActivity activity, final Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailure(PWPException error) {
        ErrorLog.logException(error);
    }

    @Override
    public void onResponse(final String result) {
        // JSON parse failures and missing keys fall into the catch and are logged.
        try {
            final JSONObject jResult = new JSONObject(result);
            if (!jResult.getBoolean("error")) {
                this.activity.preferences.setTrialStart(jResult.getLong("trial_start"));
                this.activity.preferences.setTrialLength(jResult.getInt("trial_length"));
                // The Runnable runs only after both values are saved. On an error reply or a
                // failed call it is not run, so the caller gets no signal.
                this.callback.run();
            } else {
                ErrorLog.logError(jResult.getString("error_msg"));
            }
        } catch (Throwable errorEx) {
            ErrorLog.logException(errorEx);
        }
    }
}
