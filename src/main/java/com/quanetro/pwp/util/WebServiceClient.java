package com.quanetro.pwp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Base64;
import android.view.Window;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quanetro.pwp.engine.ObfuscationHelper;
import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler class for accessing web services that PWP uses. Each method in this
 * class corresponds to a single web-service for PWP.
 * 
 */
public class WebServiceClient {

	/**
	 * All endpoints share one host; GET-style services get their parameters appended to these URLs
	 * by sendRequest.
	 */
	private static String checkEmailUrl = "https://www.service.example/check_email.php";
	private static String checkSyncIdUrl = "https://www.service.example/check_syncid.php";
	private static String registerUserUrl = "https://www.service.example/register_user.php";
	private static String registerPurchaseUrl = "https://www.service.example/register_purchase.php";
	private static String emailSyncIdUrl = "https://www.service.example/email_syncid.php";
	private static String trialStateUrl = "https://www.service.example/get_trial_state.php";
	
	private static WebServiceClient instance = null;

	static String authToken = null;

	/**
	 * One queue per instance, and the instance is a singleton, so every request shares this queue.
	 * It is built on the application context, so it holds no Activity.
	 */
	private RequestQueue requestQueue = Volley.newRequestQueue(DaggerApplication.getAppContext());

	private WebServiceClient() {}

	/**
	 * Asynchronously sends a REST request to register the user. The email
	 * address, optin and platform are passed to the web-service.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param email
	 *            Email address to associate with the registration request.
	 * @param optin
	 *            Whether or not the user wants to receive promotional emails.
	 *            Not included if negative.
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void activate(final Activity activity, final String email, final int optin, final WebServiceCallback callback) {
		// The platform code is 32 on tablets and 16 otherwise; the same rule is repeated in
		// updateUser, registerPurchase and getTrialState.
		final int platform = AndroidUtils.isTablet() ? 32 : 16;
		// A negative optin leaves the "optin" key out entirely rather than sending a negative
		// value.
		final String params[][] = (optin >= 0) ? new String[][] { { "email", email },
			{ "optin", Integer.toString(optin) }, { "platform", Integer.toString(platform) } } : new String[][] {
		  				{ "email", email }, { "platform", Integer.toString(platform) } };
		
		final WebServiceClient self = getInstance();

		self.sendPost(activity, registerUserUrl, params, callback, R.string.wiznew_string_service_activate, false);
	};

	/**
	 * Asynchronously sends a REST request to look up the sync ID of an email
	 * address.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param email
	 *            Email address to use as a search key.
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void lookupEmail(final Activity activity, final String email, final WebServiceCallback callback) {
		final WebServiceClient self = getInstance();
		self.sendGet(activity, checkEmailUrl, new String[][] { { "email", email } }, callback,
			R.string.wiznew_string_service_lookup, false);
	}

	/**
	 * Asynchronously sends a REST request to confirm a sync ID.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param email
	 *            Email address to match with the sync ID
	 * @param syncId
	 *            Sync ID to examine
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void confirmSyncId(final Activity activity, final String email, final String syncId, final WebServiceCallback callback) {
		final WebServiceClient self = getInstance();
		self.sendGet(activity, checkSyncIdUrl, new String[][] { { "email", email }, { "syncid", syncId } }, callback,
			R.string.wiznew_string_service_confirm_id, false);
	}

	/**
	 * Asynchronously sends a REST request to update the user registration.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param silent
	 *            True to skip the progress dialog for the web request.	
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void updateUser(final Activity activity, final String email, final boolean silent, final WebServiceCallback callback) {
		final int platform = AndroidUtils.isTablet() ? 32 : 16;

		final WebServiceClient self = getInstance();
		// This uses the same endpoint as activate, but never sends optin.
		self.sendPost(activity, registerUserUrl, new String[][] { { "email", email }, { "platform", Integer.toString(platform) } }, callback,
			R.string.wiznew_string_service_update, silent);
	}

	public static void initAuthToken() {
		// This must run before the first request. getHeaders reads authToken each time a request's
		// headers are built, so a request queued earlier picks up a later value.
		authToken = ObfuscationHelper.getInstance().nextValue("obf2");
	}

	/**
	 * Asynchronously sends a REST request to register a purchase. No progress
	 * dialog is shown.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void registerPurchase(final Activity activity, final String syncId, final String purchaseId, final WebServiceCallback callback) {
		final int platform = AndroidUtils.isTablet() ? 32 : 16;
		final String params[][] = { { "syncid", syncId }, { "platform", Integer.toString(platform) }, { "purchaseid", purchaseId } };

		final WebServiceClient self = getInstance();

		// This is always silent, so please_wait is set as the dialog text but never shown.
		self.sendPost(activity, registerPurchaseUrl, params, callback, R.string.please_wait, true);
	};

	/**
	 * Asynchronously sends a REST request to check if an email address is
	 * available.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param email
	 *            Email address to check for availability.
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void checkEmailAvailable(final Activity activity, final String email, final WebServiceCallback callback) {
		final WebServiceClient self = getInstance();
		// This is the same endpoint as lookupEmail; the extra check_available flag switches it to
		// an availability check.
		self.sendGet(activity, checkEmailUrl, new String[][] { { "email", email }, { "check_available", "true" } }, callback,
			R.string.wiznew_string_service_check_available, false);
	};

	public static void getTrialState(final Activity activity, final String syncId, final WebServiceCallback callback) {
		final int platform = AndroidUtils.isTablet() ? 32 : 16;
		final String params[][] = { { "syncid", syncId }, { "platform", Integer.toString(platform) } };
		
		final WebServiceClient self = getInstance();
		
		self.sendGet(activity, trialStateUrl, params, callback, R.string.please_wait, true);
	};

	/**
	 * Asynchronously sends a REST request to email the sync ID to an address.
	 * 
	 * @param activity
	 *            Activity to launch the webservice from.
	 * @param email
	 *            Email address to send the sync ID to.
	 * @param callback
	 *            Function or object to handle the webservice response.
	 */
	public static void emailSyncId(final Activity activity, final String email, final WebServiceCallback callback) {
		final WebServiceClient self = getInstance();
		self.sendGet(activity, emailSyncIdUrl, new String[][] { { "email", email } }, callback, R.string.wiznew_string_service_send_id, false);
	};

	/**
	 * Returns the singleton instance, creating it on first use.
	 */
	public static WebServiceClient getInstance() {
		// This only logs; requests are still built and sent while the token is unset.
		if (authToken == null) {
			ErrorLog.logError("Improper webservice authorization - services may fail.");
		}
		
		// The instance is created on the first call, and every later call returns it.
		if (instance == null) {
			instance = new WebServiceClient();
			new Runnable() {
				@Override
				public void run() {
				}
			}.run();
		}
		return instance;
	}

	/**
	 * Applies provided GET parameter arrays to a base url.
	 * 
	 * @param params
	 *            Array of string key/value 2-tuples to represent the GET values
	 * @param url
	 *            Base url to apply new params to.
	 * @return Base url with encoded params appended.
	 * @throws PWPException
	 *             If a parameter is not a key/value pair or cannot be encoded.
	 */
	private String appendGetParams(final String[][] params, String url) {
		try {
			// Empty params return the URL unchanged. The first pair gets '?', so the base URL must
			// not already carry a query. Example: {{"email","a b@x"}} gives url?email=a+b%40x.
			for (int i = 0; i < params.length; i++) {
				final String param[] = params[i];
				if (param.length != 2)
					throw new PWPException("Invalid number of parameters in appendGetParams()");
				url = url + ((i == 0) ? '?' : '&') + URLEncoder.encode(param[0], "UTF-8");
				url = url + "=";
				url = url + URLEncoder.encode(param[1], "UTF-8");
			}
			return url;
		} catch (Throwable e) {
			// Every failure becomes a PWPException, including a null key or value and a
			// wrong-length pair. A PWPException thrown above keeps its contents, because the
			// constructor copies them.
			throw new PWPException(e);
		}
	}

	/**
	 * Puts provided POST parameter arrays into a map.
	 * 
	 * @param params
	 *            Array of string key/value 2-tuples to represent the POST values
	 * @return Map of the keys to their values.
	 * @throws PWPException
	 *             If a parameter is not a key/value pair.
	 */
	final Map<String, String> composePostParams(final String[][] params) {
		try {
			// A duplicate key keeps only its last value.
			final Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < params.length; i++) {
				final String param[] = params[i];
				if (param.length != 2)
					throw new PWPException("Invalid number of parameters in composePostParams()");
				map.put(param[0], param[1]);
			}
			return map;
		} catch (Throwable e) {
			throw new PWPException(e);
		}
	}

	/**
	 * Sends a basic request to the webservices client.
	 * 
	 * @param method
	 *            Method to use in making the request. POST or GET.
	 * @param url
	 *            Base url; GET requests get the params appended to it.
	 * @param params
	 *            Array of string key/value 2-tuples to represent the request values
	 * @param callback
	 *            Function or object that handles the web call response.
	 * @param necessaryMessage
	 *            String ID for resources to inform the user of this transaction.
	 * @param silent
	 *            True to skip the ProgressDialog while the request is being made.
	 */

	private void sendRequest(final int method, final Activity activity, final String url, final String[][] params,
		final WebServiceCallback callback, final int necessaryMessage, final boolean silent) {
		// The dialog is built even when silent, so both listeners can simply test isShowing()
		// instead of tracking silent.
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(activity.getString(necessaryMessage));
		if (!silent)
			dialog.show();

		// Set in tests and runs here: points the requests at the local stand-in (see README).
		final String target = url.replace("https://www.service.example/", System.getProperty("pwp.service.url", "https://www.service.example/"));
		// GET requests carry their parameters in the query string
		final String fullUrl;
		// Volley sends no body for GET, so the pairs must go into the query string. getParams
		// below only matters for POST.
		if (method == Method.GET)
			fullUrl = appendGetParams(params, target);
		else
			fullUrl = target;

		Response.Listener<String> vcback = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A destroyed activity has lost the dialog's window already.
				if (dialog.isShowing() && !activity.isDestroyed()) {
					dialog.dismiss();
				}
				ErrorLog.info("Webservice " + fullUrl + " responded with " + response);
				// Volley delivers this on the main thread, so the callback may touch UI.
				callback.onResponse(response);
			}
		};

		Response.ErrorListener errBack = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A destroyed activity has lost the dialog's window already.
				if (dialog.isShowing() && !activity.isDestroyed()) {
					dialog.dismiss();
				}
				ErrorLog.info("Webservice " + fullUrl + " failed to respond with " + error.toString());
				// The VolleyError becomes the cause, so getMessage() shows its message, or
				// error_unknown_system with its class name when it has none.
				callback.onFailure(new PWPException(error));
			}
		};

		StringRequest sRequest = new StringRequest(method, fullUrl, vcback, errBack) {

			@Override
			public Map<String, String> getHeaders() {
				final Map<String, String> headers = new HashMap<String, String>();
				// Example: with token "abc" the header is "Basic cHdwLWFuZHJvaWQ6YWJj". NO_WRAP
				// keeps a newline out of the header value.
				String credentials = "pwp-android:" + authToken;
				headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				return composePostParams(params);
			}
		};

		// Each attempt waits 10 s, with Volley's default retry count and backoff. A retried POST
		// can reach the server twice, so register endpoints may see duplicates.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		sRequest.setRetryPolicy(policy);
		requestQueue.add(sRequest);
	}

	/**
	 * Sends a GET request to the webservices client. Just a simple wrapper around
	 * sendRequest()
	 */
	private void sendGet(final Activity activity, final String url, final String[][] params, final WebServiceCallback callback,
		final int necessaryMessage, final boolean silent) {
		sendRequest(Method.GET, activity, url, params, callback, necessaryMessage, silent);
	}

	/**
	 * Sends a POST request to the webservices client. Just a simple wrapper around
	 * sendRequest()
	 */
	private void sendPost(final Activity activity, final String url, final String[][] params, final WebServiceCallback callback,
		final int necessaryMessage, final boolean silent) {
		sendRequest(Method.POST, activity, url, params, callback, necessaryMessage, silent);
	}
}
