/*
 * Drives MainActivity's ad code under Robolectric. Each test writes the banner, fullscreen and
 * native network choices, plus a 60-second fullscreen refresh rate, into the default shared
 * preferences and then starts the app through AppStart. It then checks the banner container, the
 * native slot, the static count of shown interstitials or the latest dialog. Time passes only when
 * the main looper is idled, so the interstitial timer is stepped exactly. AdRequest.failNextLoads
 * and InAppBilling.answerPaid are static switches shared by every test, and the @After method
 * resets both.
 */
package com.lanvilia.dmfa.main.ads;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import idm.full.downloader.download.manager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * The value is written to pref_ads_fullscreen_refresh_rate and also sets how many seconds the
     * tests idle. interstitialShowsEveryRefreshRate steps 59 s, then 1 s, then 60 s around it, so
     * changing this moves all those waits together.
     */
    private static final int REFRESH_RATE = 60;

    @After
    public void clearSwitches()
    {
        // Null clears any pending forced load failures left by
        // failedAdmobInterstitialFallsBackToWeb.
        AdRequest.failNextLoads(null);
        // Returns billing to the unpaid answer so a purchase set in removeAdsPaidRemovesAds does
        // not carry into later tests.
        InAppBilling.answerPaid(false);
    }

    /** The ad networks as the server would have set them before this start. */
    private static MainActivity start(String banner, String fullscreen, String nativeAd) throws Exception
    {
        // commit writes synchronously, so all four choices are stored before AppStart.start()
        // builds the activity below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_ads_banner_selected_network", banner)
                .putString("pref_ads_fullscreen_selected_network", fullscreen)
                .putInt("pref_ads_fullscreen_refresh_rate", REFRESH_RATE)
                .putString("pref_ads_native_selected_network", nativeAd)
                .commit();
        return AppStart.start().get();
    }

    private static ViewGroup banner(MainActivity activity)
    {
        return activity.findViewById(R.id.banner_container);
    }

    /** The home page's ad slot, which holds the native loader's AdView. */
    private static View nativeSlot(MainActivity activity)
    {
        // The slot is two parents above R.id.ad. This returns null when R.id.ad is absent, which
        // removeAdsPaidRemovesAds expects once ads are removed.
        View ad = activity.findViewById(R.id.ad);
        return ad == null ? null : (View) ad.getParent().getParent();
    }

    private static void waitSeconds(int seconds)
    {
        // Advances the main looper's clock by the given seconds and runs every task due in that
        // span, so ad timers fire without real waiting.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void bannerOfSelectedNetworkShows() throws Exception
    {
        MainActivity activity = start(AdNetworkBannerTypes.bannerAdmob, AdNetworkInterstatitalTypes.interstatitalEmpty, AdNetworkNativeTypes.nativeEmpty);

        // Exactly one child: the selected AdMob banner is placed once into the container.
        assertEquals(1, banner(activity).getChildCount());
        assertTrue(banner(activity).getChildAt(0) instanceof AdView);
    }

    @Test
    public void offlineWebBannerFallsBackToEmpty() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both Wi-Fi and mobile as disconnected before start, so the app sees no network
        // when the web banner is chosen.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));

        MainActivity activity = start(AdNetworkBannerTypes.bannerWeb, AdNetworkInterstatitalTypes.interstatitalEmpty, AdNetworkNativeTypes.nativeEmpty);

        // With no connection, nothing is added and the container stays empty.
        assertEquals(0, banner(activity).getChildCount());
    }

    @Test
    public void interstitialShowsEveryRefreshRate() throws Exception
    {
        start(AdNetworkBannerTypes.bannerEmpty, AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkNativeTypes.nativeEmpty);
        // The baseline is taken after start because the count is static and may already hold shows
        // from start-up or earlier tests.
        int shown = InterstitialAd.getShownCount();

        // With REFRESH_RATE 60: at 59 s nothing has shown, at 60 s one interstitial has shown, and
        // at 120 s two have shown, so the timer repeats instead of firing once.
        waitSeconds(REFRESH_RATE - 1);
        assertEquals(shown, InterstitialAd.getShownCount());
        waitSeconds(1);
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        waitSeconds(REFRESH_RATE);
        assertEquals(shown + 2, InterstitialAd.getShownCount());
    }

    @Test
    public void failedAdmobInterstitialFallsBackToWeb() throws Exception
    {
        start(AdNetworkBannerTypes.bannerEmpty, AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkNativeTypes.nativeEmpty);
        int shown = InterstitialAd.getShownCount();
        // Forces the next three AdMob loads to fail. Below, no AdMob show is expected, only a web
        // full-screen dialog.
        AdRequest.failNextLoads(3);

        waitSeconds(REFRESH_RATE);

        assertEquals(shown, InterstitialAd.getShownCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The web fallback is recognised by the showing dialog containing R.id.fullScreenBanner.
        assertTrue(dialog.findViewById(R.id.fullScreenBanner) != null);
    }

    @Test
    public void nativeAdShowsOnceLoaded() throws Exception
    {
        MainActivity activity = start(AdNetworkBannerTypes.bannerEmpty, AdNetworkInterstatitalTypes.interstatitalEmpty, AdNetworkNativeTypes.nativeFacebook);

        // The Facebook native ad must have made its slot visible by the time start-up has
        // finished.
        assertEquals(View.VISIBLE, nativeSlot(activity).getVisibility());
    }

    private static void clickRemoveAds(MainActivity activity)
    {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_id);
        // performIdentifierAction returns true only if an item with id 909 exists and was
        // performed, so this also asserts that the item is in the toolbar menu.
        assertTrue(toolbar.getMenu().performIdentifierAction(909, 0));
        // Runs any work the click posted to the main looper before the test checks its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void removeAdsUnpaidLeavesAds() throws Exception
    {
        MainActivity activity = start(AdNetworkBannerTypes.bannerAdmob, AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkNativeTypes.nativeFacebook);
        int shown = InterstitialAd.getShownCount();

        clickRemoveAds(activity);
        waitSeconds(REFRESH_RATE);

        // Unpaid: the purchase flag stays false, the banner and native slot remain, and one
        // interstitial still shows after 60 s.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_iap_is_remove_ads_purchased", false));
        assertEquals(1, banner(activity).getChildCount());
        assertEquals(View.VISIBLE, nativeSlot(activity).getVisibility());
        assertEquals(shown + 1, InterstitialAd.getShownCount());
    }

    @Test
    public void removeAdsPaidRemovesAds() throws Exception
    {
        MainActivity activity = start(AdNetworkBannerTypes.bannerAdmob, AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkNativeTypes.nativeFacebook);
        int shown = InterstitialAd.getShownCount();
        // Set before the click so that the billing answer seen during the click is paid.
        InAppBilling.answerPaid(true);

        clickRemoveAds(activity);
        waitSeconds(REFRESH_RATE);

        // Paid: the flag is stored, the banner is emptied, the native slot is gone, no further
        // interstitial shows, and item 909 is removed from the menu.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_iap_is_remove_ads_purchased", false));
        assertEquals(0, banner(activity).getChildCount());
        assertNull(nativeSlot(activity));
        assertEquals(shown, InterstitialAd.getShownCount());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar_id)).getMenu().findItem(909) == null);
    }
}
