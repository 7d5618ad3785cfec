/*
 * Drives the store, trial and ad screens of DaggerActivity under Robolectric against a local web
 * service, whose URL reaches the app through the pwp.service.url system property. setUp wipes app
 * files, starts the service and sets the property before building an unlocked database, so the
 * activity created there already uses the local URL. tearDown undoes each of these steps and
 * clears any purchase reported to IabHelper, so the next test starts unbought. Tests simulate a
 * purchase with IabHelper.reportPurchase before a buy click or activity start. They then check
 * dialogs, toasts, view visibility, preferences and the purchases the service recorded.
 */
package com.quanetro.pwp.ui.activity;

import static com.quanetro.pwp.TestSupport.idle;
import static com.quanetro.pwp.TestSupport.latestDialog;
import static com.quanetro.pwp.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.quanetro.pwp.AppTestRunner;
import com.quanetro.pwp.TestSupport;
import com.quanetro.pwp.ads.InterstitialActivity;
import com.quanetro.pwp.iap.IapPrefs;
import com.quanetro.pwp.iap.play.IabHelper;
import com.quanetro.pwp.iap.play.Purchase;
import com.quanetro.pwp.standin.WebServiceStandIn;
import com.quanetro.pwp.ui.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StoreTrialAdsTest {
    /**
     * Local web service; its purchases list records what the app registers after a buy, which is
     * read to check the order id.
     */
    private WebServiceStandIn service;
    private DaggerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearAppFiles();
        service = new WebServiceStandIn().start();
        // Must be set before setUpDatabase so that the activity built next is created with this
        // service's URL.
        System.setProperty("pwp.service.url", service.url());
        activity = TestSupport.setUpDatabase("secret1");
    }

    @After
    public void tearDown() {
        // Clears a purchase reported by any test, so it cannot unlock the activity of the next
        // test.
        IabHelper.reportPurchase(null);
        System.clearProperty("pwp.service.url");
        service.stop();
    }

    /**
     * Looks only at direct children, which is enough to tell which ad view the container currently
     * holds.
     */
    private boolean hasChild(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStoreSellsThroughTheBillingStandIn() {
        // With false, the store page itself is returned; the developer unlock test passes true and
        // then works with a dialog instead.
        View store = TestSupport.openSetting(activity, R.string.setting_store_name, false);
        Button buy = store.findViewById(R.id.purchase_buy_button_id);
        assertEquals(activity.getString(R.string.purchase_buy_now_price, "$4.99"), buy.getText().toString());
        // No purchase is reported yet, so the buy fails and the error dialog shows the
        // communication message formatted with "6"; isPurchaseRequired stays false.
        buy.performClick();
        idle();
        assertEquals(activity.getString(R.string.iap_error_communication, "6"),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isPurchaseRequired());

        store.findViewById(R.id.purchase_learn_more_id).performClick();
        idle();
        assertEquals(activity.getString(R.string.purchase_more_info),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);

        // Reporting a purchase first makes the next buy succeed with order "order-1".
        IabHelper.reportPurchase(new Purchase("passplus_full_android_iap", "order-1", "token-1", 1000L));
        buy.performClick();
        idle();
        assertTrue(activity.isPurchaseRequired());
        assertEquals(activity.getString(R.string.purchase_thanks_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_group_pwp_thanks).getVisibility());
        // Once bought, the ad container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        // Registering the purchase with the service happens asynchronously, so the test waits for
        // IapPrefs to flag it; element 2 of the recorded entry holds the order id.
        TestSupport.waitFor(() -> IapPrefs.getInstance().isPurchaseRegistered());
        assertEquals("order-1", service.purchases.get(0)[2]);
        // Two steps back leave the store page and the settings list before the settings menu is
        // reopened below.
        activity.goBack();
        activity.goBack();
        // bought on a phone, the list still takes the phone layout
        assertTrue(activity.getMainFragment().isPhoneLayout());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        idle();
        // After the purchase, the settings list no longer offers the trial entry.
        assertFalse(TestSupport.texts(activity.findViewById(R.id.list)).contains(activity.getString(R.string.setting_trial_name)));
    }

    @Test
    public void theDeveloperUnlockRefusesABadCode() {
        // With true, the store opens with the developer unlock dialog showing.
        TestSupport.openSetting(activity, R.string.setting_store_name, true);
        AlertDialog unlock = latestDialog();
        // The two inputs are found through the parent of the first EditText; its children 1 and 2
        // take the email and the code.
        ViewGroup fields = (ViewGroup) TestSupport.find(unlock.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) fields.getChildAt(1)).setText("me@example.org");
        ((EditText) fields.getChildAt(2)).setText("0123456789");
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 3.5 s of looper time gives the unlock check room to answer with its failure toast.
        TestSupport.idleFor(3500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unlock Failed"));
        assertFalse(activity.isPurchaseRequired());
    }

    @Test
    public void theTrialPageAndItsWarnings() {
        // Trial start in seconds, three days ago; with a 14-day length the page must show both 14
        // and 14 − 3 = 11.
        long start = System.currentTimeMillis() / 1000 - 3 * 86400;
        activity.getPreferences().setTrialStart(start);
        activity.getPreferences().setTrialLength(14);
        View trial = TestSupport.openSetting(activity, R.string.setting_trial_name, false);
        TextView info = trial.findViewById(R.id.trial_info_view);
        // The text itself is the failure message, so a mismatch shows what the page said.
        assertTrue(info.getText().toString(), info.getText().toString().contains("14") && info.getText().toString().contains("11"));
        // the trial check asks the service, which refuses: the kept values stay
        TestSupport.idleFor(2000);
        assertEquals(start, activity.getPreferences().getTrialStart());
        assertEquals(14, activity.getPreferences().getTrialLength());
        activity.goBack();
        activity.goBack();

        // Moving the start back 20 more days puts it 23 days ago, past the 14-day length, so
        // saving a card raises the expired-save warning.
        activity.getPreferences().setTrialStart(start - 20 * 86400);
        TestSupport.saveCard(activity, "After the trial", "A", "1", 0);
        AlertDialog warning = latestDialog();
        assertEquals(activity.getString(R.string.trial_expired_save),
                ((TextView) warning.findViewById(R.id.trial_warning_message)).getText().toString());
        ((CheckBox) warning.findViewById(R.id.trial_warning_dontshow)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getPreferences().isTrialSaveDontShow());
        TestSupport.saveCard(activity, "Again", "A", "1", 0);
        // Passes when no dialog newer than the warning exists, or when the newer one is not
        // showing.
        assertFalse(latestDialog() != warning && latestDialog().isShowing());

        // Completing sync setup while expired shows the sync warning, whose don't-show box is
        // hidden.
        activity.completeSetup("me@example.org", "1000001", null);
        idle();
        AlertDialog syncWarning = latestDialog();
        assertEquals(activity.getString(R.string.trial_expired_sync),
                ((TextView) syncWarning.findViewById(R.id.trial_warning_message)).getText().toString());
        assertEquals(View.GONE, syncWarning.findViewById(R.id.trial_warning_dontshow).getVisibility());
    }

    @Test
    public void bannerAdsTryAmazonThenGoogleAndRetryUntilBought() {
        // neither stand-in has an ad: Amazon was asked, then Google, and the loading text stays
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        // The container is visible and already holds the AdView fallback, while the loading image
        // stays up.
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(hasChild(ads, AdView.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_ad_image).getVisibility());
        // 30 s later it starts over with Amazon, then Google again
        boolean amazonAgain = false;
        // Polls in 50 ms steps for up to 31 s; the retry counts as seen once an AdLayout is back
        // and no AdView remains.
        for (int t = 0; t < 31000 && !amazonAgain; t += 50) {
            TestSupport.idleFor(50);
            amazonAgain = hasChild(ads, AdLayout.class) && !hasChild(ads, AdView.class);
        }
        assertTrue(amazonAgain);
        // 300 ms later the fallback AdView has been added again.
        TestSupport.idleFor(300);
        assertTrue(hasChild(ads, AdView.class));

        // a screen destroyed while the retry waits gets no banner from it
        org.robolectric.android.controller.ActivityController<DaggerActivity> gone =
                Robolectric.buildActivity(DaggerActivity.class).setup();
        // A second, fully set-up activity gets its own AdView within 1 s; after it is destroyed,
        // waiting past the 30 s retry must leave its container with neither ad view.
        ViewGroup goneAds = gone.get().findViewById(R.id.ad_container);
        TestSupport.idleFor(1000);
        assertTrue(hasChild(goneAds, AdView.class));
        gone.destroy();
        TestSupport.idleFor(31000);
        assertFalse(hasChild(goneAds, AdLayout.class) || hasChild(goneAds, AdView.class));

        // With a purchase reported, a newly started activity hides its ad container and adds
        // neither ad view.
        IabHelper.reportPurchase(new Purchase("passplus_full_android_iap", "order-1", "token-1", 1000L));
        DaggerActivity bought = TestSupport.startActivity();
        ViewGroup none = bought.findViewById(R.id.ad_container);
        assertEquals(View.GONE, none.getVisibility());
        assertFalse(hasChild(none, AdLayout.class) || hasChild(none, AdView.class));
    }

    @Test
    public void theInterstitialClosesWithoutAnAd() {
        // Built on its own with no ad to show, the interstitial screen finishes itself once the
        // looper idles.
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        idle();
        assertTrue(interstitial.isFinishing());
    }
}
