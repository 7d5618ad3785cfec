/*
 * Handles the web-service reply that reports the trial period. On success it stores the trial
 * start and length, plus the local time of this contact, in the activity's preferences and then
 * redraws the views. An error reply or a failed call is only logged.
 */
package com.quanetro.pwp.ui.activity;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.util.WebServiceCallback;

import org.json.JSONObject;

class DaggerActivity$35 implements WebServiceCallback {

    final DaggerActivity activity;

    DaggerActivity$35(final DaggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(PWPException error) {
        ErrorLog.logException(error);
    }

    @Override
    public void onResponse(final String result) {
        // A JSON parse error, a missing key, or an exception from the preference writes or the
        // refresh is caught and logged instead of propagating.
        try {
            final JSONObject jResult = new JSONObject(result);
            if (!jResult.getBoolean("error")) {
                final long trialStartL = jResult.getLong("trial_start");
                final int trialLengthI = jResult.getInt("trial_length");
                this.activity.preferences.setTrialStart(trialStartL);
                this.activity.preferences.setTrialLength(trialLengthI);
                // The device clock, not a server value, is recorded as the time of last contact.
                this.activity.preferences.setTrialLastContact(System.currentTimeMillis());
                this.activity.refreshViews();
            } else {
                ErrorLog.logError(jResult.getString("error_msg"));
            }
        } catch (Throwable errorEx) {
            ErrorLog.logException(errorEx);
        }
    }
}
