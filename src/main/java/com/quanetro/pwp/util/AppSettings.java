/*
 * Holds the user's settings in fields mirrored to the activity's private SharedPreferences. The
 * constructor loads every persisted key, falling back to defaults. Each setter updates one field
 * and then calls save, which rewrites and commits every persisted key, so any setter also persists
 * all the other fields' current values. reset clears the store and reloads, returning the
 * persisted fields to their load defaults.
 */
package com.quanetro.pwp.util;

import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

import java.util.Date;

public class AppSettings {
	/**
	 * Comes from Activity.getPreferences, so the store belongs to the creating activity alone.
	 */
	private SharedPreferences preferences;
	private boolean autosync = true;
	private boolean autobackup = true;
	private boolean hidePassword = false;
	/**
	 * load in the constructor overwrites these initializers, so the defaults passed to load are
	 * the ones that take effect.
	 */
	private Long autolock = 60000L;
	private Long lastInteraction;
	private Integer selfDestructAttempts;
	private Integer unsuccessfulLoginAttempts;
	/**
	 * save never writes this key and load never reads it, so the value lives only in this object
	 * and starts false each time.
	 */
	private boolean sessionDontShow = false;
	private boolean autolinkTelephone;
	private boolean autolinkEmail;
	private boolean autolinkWebsite;
	private boolean dontshowDuplicateTemplates = false;
	private String activeSyncAccount;
	private String activeSyncTime;
	private boolean generatePwMixed;
	private boolean generatePwAlphanum;
	private boolean generatePwSymbols;
	private int generatePwMin;
	private int generatePwMax;
	private long trialStart;
	private int trialLength;
	private long trialLastContact;
	private boolean trialSaveDontShow;

	/**
	 * load uses this only to resolve the localized default for activeSyncTime.
	 */
	private DaggerActivity activity;

	/**
	 * Initialize local variables using the given activity's preferences.
	 */
	public AppSettings(DaggerActivity activity) {
		preferences = activity.getPreferences(DaggerActivity.MODE_PRIVATE);
		this.activity = activity;
		load();
	}
	
	public int getTrialLength() {
		return trialLength;
	}

	public long getTrialLastContact() {
		return trialLastContact;
	}
	
	public boolean isTrialSaveDontShow() {
		return trialSaveDontShow;
	}
	
	/**
	 * Writes every persisted field, not just the changed one, and commit writes synchronously on
	 * the calling thread. The boxed Long and Integer fields are unboxed here, so they must not be
	 * null.
	 */
	public void save() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("autosync", autosync);
		editor.putBoolean("autobackup", autobackup);
		editor.putBoolean("hidePassword", hidePassword);
		editor.putLong("autolock", autolock);
		editor.putLong("lastInteraction", lastInteraction);
		editor.putInt("selfDestructAttempts", selfDestructAttempts);
		editor.putInt("unsuccessfulLoginAttempts", unsuccessfulLoginAttempts);
		editor.putBoolean("autolinkTelephone", autolinkTelephone);
		editor.putBoolean("autolinkEmail", autolinkEmail);
		editor.putBoolean("autolinkWebsite", autolinkWebsite);
		editor.putBoolean("dontshow_duplicate_templates", dontshowDuplicateTemplates);
		editor.putString("activeSyncAccount", activeSyncAccount);
		editor.putString("activeSyncTime", activeSyncTime);
		editor.putBoolean("generatePwMixed", generatePwMixed);
		editor.putBoolean("generatePwAlphanum", generatePwAlphanum);
		editor.putBoolean("generatePwSymbols", generatePwSymbols);
		editor.putInt("generatePwMin", generatePwMin);
		editor.putInt("generatePwMax", generatePwMax);

		editor.putLong("trialStart", trialStart);
		editor.putInt("trialLength", trialLength);
		editor.putLong("trialLastContact", trialLastContact);
		editor.putBoolean("trialSaveDontShow", trialSaveDontShow);

		editor.commit();
	}

	public void setSelfDestructAttempts(Integer i) {
		selfDestructAttempts = i;
		save();
	}

	public void setAutolock(Long l) {
		autolock = l;
		save();
	}

	public void setActiveSyncAccount(String email) {
		// A null email is ignored, and save runs only when the account actually changes. load sets
		// the field to "" when the key is unset.
		if (email != null && !activeSyncAccount.equals(email)) {
			activeSyncAccount = email;
			save();
		}
	}

	public void setAutosync(boolean b) {
		autosync = b;
		save();
	}

	/**
	 * Defaults for missing keys: autosync, autobackup, website autolinking and all three generator
	 * options on; autolock 60000; 5 self-destruct attempts; generator length 10 to 14; trial
	 * fields 0. lastInteraction defaults to the current time.
	 */
	public void load() {
		autosync = preferences.getBoolean("autosync", true);
		autobackup = preferences.getBoolean("autobackup", true);
		hidePassword = preferences.getBoolean("hidePassword", false);
		autolock = preferences.getLong("autolock", 60000);
		lastInteraction = preferences.getLong("lastInteraction", System.currentTimeMillis());
		selfDestructAttempts = preferences.getInt("selfDestructAttempts", 5);
		unsuccessfulLoginAttempts = preferences.getInt("unsuccessfulLoginAttempts", 0);
		autolinkTelephone = preferences.getBoolean("autolinkTelephone", false);
		autolinkEmail = preferences.getBoolean("autolinkEmail", false);
		autolinkWebsite = preferences.getBoolean("autolinkWebsite", true);
		dontshowDuplicateTemplates = preferences.getBoolean("dontshow_duplicate_templates", false);
		activeSyncAccount = preferences.getString("activeSyncAccount", "");
		activeSyncTime = preferences.getString("activeSyncTime", activity.getString(R.string.string_never));
		generatePwMixed = preferences.getBoolean("generatePwMixed", true);
		generatePwAlphanum = preferences.getBoolean("generatePwAlphanum", true);
		generatePwSymbols = preferences.getBoolean("generatePwSymbols", true);
		generatePwMin = preferences.getInt("generatePwMin", 10);
		generatePwMax = preferences.getInt("generatePwMax", 14);

		trialStart = preferences.getLong("trialStart", 0);
		trialLength = preferences.getInt("trialLength", 0);
		trialLastContact = preferences.getLong("trialLastContact", 0);
		trialSaveDontShow = preferences.getBoolean("trialSaveDontShow", false);
	}

	/**
	 * Accepts only 0 < min <= current max and silently ignores anything else. With max 14, a min
	 * of 15 or 0 is dropped and 14 is kept.
	 */
	public void setGeneratePwMin(int min) {
		if (min > 0 && min <= generatePwMax) {
			generatePwMin = min;
			save();
		}
	}

	public void setTrialStart(long trialStart) {
		this.trialStart = trialStart;
		save();
	}

	/**
	 * Only checks max >= current min: with min 10, a max of 9 is ignored and 10 is kept. When
	 * moving both bounds, set them in an order that keeps min <= max at every step.
	 */
	public void setGeneratePwMax(int max) {
		if (max >= generatePwMin) {
			generatePwMax = max;
			save();
		}
	}

	public void setTrialLastContact(long trialLastContact) {
		this.trialLastContact = trialLastContact;
		save();
	}

	public void setUnsuccessfulLoginAttempts(Integer i) {
		unsuccessfulLoginAttempts = i;
		save();
	}

	public void setLastInteraction(Long l) {
		lastInteraction = l;
		save();
	}

	public void setAutobackup(boolean b) {
		autobackup = b;
		save();
	}

	/**
	 * clear and commit remove every stored key, then load refills each persisted field with its
	 * default. sessionDontShow keeps its in-memory value.
	 */
	public void reset() {
		preferences.edit().clear().commit();
		load();
	}

	public void setHidePassword(boolean b) {
		hidePassword = b;
		save();
	}

	public void setTrialLength(int trialLength) {
		this.trialLength = trialLength;
		save();
	}

	public boolean isAutosync() {
		return autosync;
	}

	public void setAutolinkTelephone(boolean b) {
		autolinkTelephone = b;
		save();
	}

	public boolean isAutobackup() {
		return autobackup;
	}

	public void setAutolinkEmail(boolean b) {
		autolinkEmail = b;
		save();
	}

	public boolean isHidePassword() {
		return hidePassword;
	}

	public void setAutolinkWebsite(boolean b) {
		autolinkWebsite = b;
		save();
	}

	public Long getAutolock() {
		return autolock;
	}

	public void setDontshowDuplicateTemplates(boolean b) {
		dontshowDuplicateTemplates = b;
		save();
	}

	public Long getLastInteraction() {
		return lastInteraction;
	}

	public void setSessionDontShow(boolean b) {
		sessionDontShow = b;
		save();
	}

	public Integer getSelfDestructAttempts() {
		return selfDestructAttempts;
	}

	public void setGeneratePwMixed(boolean b) {
		generatePwMixed = b;
		save();
	}

	public Integer getUnsuccessfulLoginAttempts() {
		return unsuccessfulLoginAttempts;
	}

	public void setGeneratePwAlphanum(boolean b) {
		generatePwAlphanum = b;
		save();
	}

	/**
	 * Unboxes the count, adds one and persists the result.
	 */
	public void incrementUnsuccessfulLoginAttempts() {
		unsuccessfulLoginAttempts++;
		save();
	}

	public void setGeneratePwSymbols(boolean b) {
		generatePwSymbols = b;
		save();
	}

	public void setTrialSaveDontShow(boolean b) {
		trialSaveDontShow = b;
		save();
	}

	public boolean isAutolinkTelephone() {
		return autolinkTelephone;
	}

	public boolean isAutolinkEmail() {
		return autolinkEmail;
	}

	public boolean isAutolinkWebsite() {
		return autolinkWebsite;
	}

	public boolean isDontshowDuplicateTemplates() {
		return dontshowDuplicateTemplates;
	}

	public boolean isSessionDontShow() {
		return sessionDontShow;
	}

	public String getActiveSyncAccount() {
		return activeSyncAccount;
	}

	public String getActiveSyncTime() {
		return activeSyncTime;
	}

	/**
	 * Stores the current local time as text in the form month/day/year '@' hour:minutes AM/PM, on
	 * a 12-hour clock.
	 */
	public void recordActiveSyncTime() {
		activeSyncTime = DateFormat.format("M/d/yyyy '@' h:mm a", new Date())
				.toString();
		save();
	}

	public boolean isGeneratePwMixed() {
		return generatePwMixed;
	}

	public boolean isGeneratePwAlphanum() {
		return generatePwAlphanum;
	}

	public boolean isGeneratePwSymbols() {
		return generatePwSymbols;
	}

	public int getGeneratePwMin() {
		return generatePwMin;
	}

	public int getGeneratePwMax() {
		return generatePwMax;
	}

	/**
	 * Rates the generator settings, not a password. It counts the enabled options (mixed case,
	 * letters with digits, symbols) and maps 0 to weak, 1 to fair, 2 to good and 3 to strong; for
	 * example, mixed and symbols on gives 2, which is good. The strings come from the current
	 * DaggerActivity instance, not the stored activity.
	 */
	public String getPasswordStrengthLabel() {
		String rv;

		int n = 0;
		if (generatePwMixed)
			n++;
		if (generatePwAlphanum)
			n++;
		if (generatePwSymbols)
			n++;
		switch (n) {
		case 1:
			rv = DaggerActivity.getInstance().getString(R.string.wiznew_string_password_fair);
			break;
		case 2:
			rv = DaggerActivity.getInstance().getString(R.string.wiznew_string_password_good);
			break;
		case 3:
			rv = DaggerActivity.getInstance().getString(R.string.wiznew_string_password_strong);
			break;
		default:
			rv = DaggerActivity.getInstance().getString(R.string.wiznew_string_password_weak);
			break;
		}
		return rv;
	}

	public long getTrialStart() {
		return trialStart;
	}

}
