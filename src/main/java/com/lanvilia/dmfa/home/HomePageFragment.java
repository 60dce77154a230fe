/*
 * Builds the home screen of a browser-style app: a strip of bookmark tiles, a grid of up to ten
 * recently visited sites in rows of two, an optional native ad slot, a one-time info card and a
 * staged rate-us card. State comes from appData, which holds prefs, site lists and resources, and
 * user actions go to the hosting activity as action strings through mActivity or myCallback.
 * onCreateView runs initHomePage, which calls initNativeAds before refreshItems, so adNativeView
 * is either filled or set to null before the grid decides whether to add it. initRateUsViews binds
 * the rate-us views that openRateUsCard and its stage methods later change. Observer updates, tile
 * removal, removeAds and showCalled each rebuild the lists through refreshItems.
 */
package com.lanvilia.dmfa.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.ads.INativeAdLoader;
import com.lanvilia.dmfa.main.ads.NativeAdLoaderFactory;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.MenuItemTypes;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.main.structs.ResultCodes;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;

/**
 * appData, mActivity, myCallback, initialized and getActionBar are used here but not declared
 * here, so they come from MyFragment; appData must be set before any method below that reads prefs
 * or site lists.
 */
public class HomePageFragment extends MyFragment {

    /**
     * Created in onCreateOptionsMenu and installed as the action bar's custom view; being non-null
     * also lets addressBarSuggestInit write prefs.
     */
    private TextView addressBarText;
    /**
     * Created lazily in initNativeAds only when an ad network is chosen; the lifecycle overrides
     * pass resume, pause and destroy to it only when it exists.
     */
    private INativeAdLoader adLoaderNative;

    private View rootView;
    /**
     * refreshItems keeps this layout's first child across rebuilds and places the ad slot, then
     * the speed-dial rows, after it.
     */
    private LinearLayout itemsListLayout;
    /**
     * Cleared and refilled with one SpeedDialBookmarkLayout per bookmark on each refresh.
     */
    private LinearLayout bookmarksListLayout;

    /**
     * Null until the first initNativeAds call; once set, later calls reuse it, and removeAds sets
     * it to nativeEmpty after a purchase.
     */
    private String adNativeNetwork;

    /**
     * The rate-us card has three stages (enjoy, rate, feedback), each a text plus no and yes
     * buttons, and six logos that animate in before the first stage; all are bound by
     * initRateUsViews.
     */
    ViewGroup rateUsLyt;
    View enjoyText;
    View rateText;
    View feedbackText;
    View enjoyNo;
    View enjoyYes;
    View rateNo;
    View rateYes;
    View feedbackNo;
    View feedbackYes;
    View rate_us_logo_1;
    View rate_us_logo_2;
    View rate_us_logo_3;
    View rate_us_logo_4;
    View rate_us_logo_5;
    View rate_us_logo_6;

    /**
     * Ad container built in code; null means "no ad slot", which refreshItems and showNativeAd
     * both check, and it stays GONE until showNativeAd.
     */
    private LinearLayout adNativeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.home_screen_layout, container, false);

        // Falls back to the object from AD.getInstance when appData was not already set, so
        // initHomePage can read prefs and lists.
        if (appData == null)
            appData = AD.getInstance(getActivity().getBaseContext());
        // Builds every list and card before the view is returned, so the first frame already has
        // content.
        initHomePage();
        // Without this the framework never calls onCreateOptionsMenu, and the address bar and menu
        // items would not be installed.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Wires the info card, looks up both list containers, prepares the ad slot, fills the lists
     * and binds the rate-us views, in that order.
     */
    @SuppressLint("NewApi")
    private void initHomePage() {
        // The info card stays visible until the dismissal pref is true; once it is set, every
        // later build hides the card at once.
        if (appData.appPrefs.getBoolean("pref_browser_is_browser_info_dismissed",
                ADDef.DEFLT_BROWSER_IS_BROWSER_INFO_DISMISSED))
            rootView.findViewById(R.id.info_card_browser_layout).setVisibility(View.GONE);
        else {
            rootView.findViewById(R.id.info_card_browser_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_card_browser_layout).findViewById(R.id.browser_got_it_text).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looked up again inside the handler and kept final so the animation
                            // listener below can reach it.
                            final View infoCard =
                                    rootView.findViewById(R.id.info_card_browser_layout);
                            if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
                                // ABSOLUTE deltas are in pixels, so the card slides right by
                                // exactly its own measured width; the width is read at click time,
                                // after layout.
                                TranslateAnimation anim = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0f,     // fromXDelta
                                        Animation.ABSOLUTE, infoCard.getWidth(), // toXDelta
                                        Animation.ABSOLUTE, 0,    // fromYDelta
                                        Animation.ABSOLUTE, 0);                   // toYDelta
                                anim.setDuration(300);
                                // Fill-after keeps the card at its end position so it does not
                                // flash back before onAnimationEnd sets it GONE.
                                anim.setFillAfter(true);
                                anim.setFillEnabled(true);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        infoCard.setVisibility(View.GONE);
                                        // The dismissal is stored only when the slide-out
                                        // finishes, so the next initHomePage hides the card
                                        // without showing it.
                                        AD.applyPrefs(appData.appPrefs.edit().
                                                putBoolean("pref_browser_is_browser_info_dismissed",
                                                        true));
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                infoCard.startAnimation(anim);
                            } else {
                                // With animations off, the card is hidden and the dismissal stored
                                // at once, giving the same end state as the animated path.
                                infoCard.setVisibility(View.GONE);
                                AD.applyPrefs(appData.appPrefs.edit().
                                        putBoolean("pref_browser_is_browser_info_dismissed", true));
                            }
                        }
                    });
        }

        itemsListLayout = (LinearLayout) rootView.findViewById(R.id.home_page_items);
        bookmarksListLayout = (LinearLayout) rootView.findViewById(R.id.homepage_bookmarks_linear_layout);

        // The container is made hidden and is kept or set to null by initNativeAds; it must exist
        // before that call, which calls removeAllViews on it.
        adNativeView = new LinearLayout(appData.appContext);
        adNativeView.setOrientation(LinearLayout.HORIZONTAL);
        adNativeView.setVisibility(View.GONE);
        initNativeAds();
        // Runs after initNativeAds so the grid knows whether adNativeView survived.
        refreshItems();
        // Must run before openRateUsCard or the stage methods, which use the bound fields without
        // null checks.
        initRateUsViews();
    }

    /**
     * Rebuilds both lists from scratch on each call, so tiles created earlier, including a remove
     * button's armed state, are thrown away.
     */
    private void refreshItems() {
        if (bookmarksListLayout != null) {
            // Clearing first keeps repeated refreshes from stacking duplicate bookmark tiles.
            bookmarksListLayout.removeAllViews();
            for (int i = 0; i < appData.bookmarkSites.size(); i++) {
                // Skips any bookmark whose URL contains "youtube" anywhere as a substring, so
                // "m.youtube.com/x" is skipped too.
                if (!appData.bookmarkSites.get(i).url.contains("youtube")) {
                    SpeedDialBookmarkLayout speedDial = new SpeedDialBookmarkLayout(appData.appContext);
                    speedDial.appData = appData;
                    // The click handler below casts the tile's view tag to String and opens it, so
                    // that tag must hold the site URL.
                    speedDial.SetParameters(appData.bookmarkSites.get(i).url);
                    speedDial.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebSite((String) v.getTag());
                        }
                    });
                    speedDial.rootView.setClickable(true);
                    // Each bookmark tile is 80 by 120 dp; applyDimension turns that into pixels,
                    // e.g. 160 by 240 px at a density of 2.0.
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
                    parms.setMargins(0, 0, 0, 0);
                    speedDial.setLayoutParams(parms);
                    bookmarksListLayout.addView(speedDial);
                }
            }
        }
        if (itemsListLayout != null) {
            // Removes every child from index 1 on, keeping the first child of the layout while
            // dropping the old ad slot and rows.
            itemsListLayout.removeViewsInLayout(1, itemsListLayout.getChildCount() - 1);
            if (adNativeView != null) {
                // The ad slot spans the full width and is 250 dp tall with 16 dp above and below;
                // while it is GONE it takes no space.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, appData.appRes.getDisplayMetrics()));
                parms.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()));
                adNativeView.setLayoutParams(parms);
                itemsListLayout.addView(adNativeView);
            }
            // Tiles go into horizontal rows of two; a row is added to the list only once it is
            // full or padded at the end.
            LinearLayout row = new LinearLayout(appData.mActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // count tracks tiles actually added and caps the grid at ten tiles, so at most five
            // rows.
            int count = 0;
            boolean isSiteRemoved;
            ArrayList<String> addedDomains = new ArrayList<>();
            for (int i = 0; i < appData.visitedSites.size(); i++) {
                // The loop keeps scanning after ten tiles but adds nothing more; visitedSites is
                // in whatever order addressBarSuggestInit last sorted it.
                if (!appData.visitedSites.get(i).url.contains("youtube") && count < 10) {
                    isSiteRemoved = false;
                    for (int l = 0; l < addedDomains.size(); l++) {
                        if (addedDomains.get(l).equals(getDomain(appData.visitedSites.get(i).url))) {
                            isSiteRemoved = true;
                            break;
                        }
                    }
                    for (int j = 0; j < appData.removedSpeedDialSites.size(); j++) {
                        if (appData.removedSpeedDialSites.get(j).equals(appData.visitedSites.get(i).url)) {
                            isSiteRemoved = true;
                            break;
                        }
                    }

                    // A skipped URL does not add its domain, which is why a later URL of that
                    // domain is still eligible.
                    if (!isSiteRemoved) {
                        addedDomains.add(getDomain(appData.visitedSites.get(i).url));
                        SpeedDialLayout speedDial = new SpeedDialLayout(appData.appContext);
                        speedDial.SetParameters(appData.visitedSites.get(i).title, appData.visitedSites.get(i).url);
                        speedDial.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openWebSite((String) v.getTag());
                            }
                        });
                        // Removal takes two taps: the first arms the tile and highlights the
                        // button, the second removes it; the button's tag must hold its
                        // SpeedDialLayout.
                        speedDial.removeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!((SpeedDialLayout) v.getTag()).isRemoveClicked) {
                                    ((SpeedDialLayout) v.getTag()).isRemoveClicked = true;
                                    v.setBackground(new ColorDrawable(appData.appRes.getColor(R.color.c_ld_prime_16)));
                                } else {
                                    ((SpeedDialLayout) v.getTag()).isRemoveClicked = false;
                                    // removeSpeedDial rebuilds the grid at once, so this tile's
                                    // views leave the layout before the background reset on the
                                    // next line.
                                    removeSpeedDial(((SpeedDialLayout) v.getTag()).url);
                                    v.setBackground(new ColorDrawable(appData.appRes.getColor(R.color.c_ld_prime_transparent)));
                                }
                            }
                        });
                        speedDial.rootView.setClickable(true);
                        // Zero width with weight 1 splits each row evenly between its two tiles;
                        // the tiles are 100 dp tall with 16 dp margins on all sides.
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                                0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, appData.appRes.getDisplayMetrics()));
                        parms.width = 0;
                        parms.weight = 1f;
                        parms.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()));
                        speedDial.setLayoutParams(parms);
                        row.addView(speedDial);
                        count++;
                        // Every second tile closes the row; with five tiles, rows are added after
                        // tiles two and four, and tile five waits for the padding step below.
                        if (count % 2 == 0) {
                            itemsListLayout.addView(row);
                            row = new LinearLayout(appData.mActivity);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                        }
                        // Applies the tile's thumbnail, color and letter once the tile is in its
                        // row.
                        setThumbImage(speedDial.thumbView, speedDial.faviconView, appData.visitedSites.get(i).url);
                    }
                }
            }
            // An odd count leaves a half-filled row; a blank view with the same weight and margins
            // keeps the last tile at half width, e.g. three tiles end as [1,2] and [3,spacer].
            // With zero tiles the empty row is never added.
            if (count % 2 == 1) {
                View view = new View(appData.appContext);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, appData.appRes.getDisplayMetrics()));
                parms.width = 0;
                parms.weight = 1f;
                parms.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, appData.appRes.getDisplayMetrics()));
                view.setLayoutParams(parms);
                row.addView(view);
                itemsListLayout.addView(row);
            }
        }
    }

    /**
     * The activity handles the action string and picks the tab; this fragment only passes the URL
     * along.
     */
    private void openWebSite(String url) {
        mActivity.sendToActivity(url, "openWebPageOnAvailableTab");
    }

    /**
     * Adds the exact URL to appData's removed list; refreshItems then leaves it out because it is
     * matched by URL.
     */
    private void removeSpeedDial(String url) {
        appData.removedSpeedDialSites.add(url);
        refreshItems();
    }

    /**
     * Passes the URL to the activity under the "browserGoclick" action.
     */
    private void browserGoClick(String url) {
        mActivity.sendToActivity(url, "browserGoclick");
    }

    /**
     * Opens a local file with whatever app handles its MIME type, found from its extension; the
     * result comes back to the activity under OPENWITH_RESULTCODE.
     */
    private void openFileIntent(String url) {
        File file = new File(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // fileExt returns the extension with its leading dot, which substring(1) drops, e.g.
            // "/music/Song.MP3" gives ".mp3" and then "mp3".
            String ext = fileExt(file.getAbsolutePath()).substring(1);
            String type = mime.getMimeTypeFromExtension(ext);
            intent.setDataAndType(Uri.fromFile(file), type);
            mActivity.startActivityForResult(intent, ResultCodes.OPENWITH_RESULTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(appData.appContext, appData.appRes.getString(R.string.toast_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the lowercased text from the last dot, with its leading dot, or "none" when the
     * input is null or has no dot.
     */
    private String fileExt(String url) {
        if (url != null) {
            if (url.indexOf("?") > 0) {
                url = url.substring(0, url.indexOf("?"));
            }
            if (url.lastIndexOf(".") == -1) {
                return "none";
            } else {
                if (url.lastIndexOf(".") != -1) {
                    String ext = url.substring(url.lastIndexOf("."));
                    if (ext.indexOf("%") > -1) {
                        ext = ext.substring(0, ext.indexOf("%"));
                    }
                    if (ext.indexOf("/") > -1) {
                        ext = ext.substring(0, ext.indexOf("/"));
                    }
                    return ext.toLowerCase(Locale.getDefault());
                } else {
                    return "none";
                }
            }
        } else {
            return "none";
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by earlier calls, so repeated menu builds do not stack
        // duplicates.
        menu.clear();

        // Settings is always added, in group 100, with its id also used as its order.
        MenuItem settingsMenuItem = menu.add(100, MenuItemTypes.mainOptions, MenuItemTypes.mainOptions, R.string.menu_settings);
        MenuItemCompat.setShowAsAction(settingsMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);

        // Rate-app appears only when the publishing network pref equals PublishingNetworks.google.
        if (appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
            MenuItem rateAppMenuItem = menu.add(100, MenuItemTypes.mainRateUs, MenuItemTypes.mainRateUs, R.string.menu_rate_app);
            MenuItemCompat.setShowAsAction(rateAppMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Remove-ads needs all three: that same network, a min-API-level pref other than 7, and no
        // stored remove-ads purchase.
        if (appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google) &&
                appData.appPrefs.getInt("pref_app_publishing_min_api_level", ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7 &&
                !appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
            // 909 serves as both item id and order; no handler for it appears in this class, so
            // selecting it goes through to super.
            MenuItem removeAdsMenuItem = menu.add(100, 909, 909, R.string.menu_remove_ads);
            MenuItemCompat.setShowAsAction(removeAdsMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Full width and wrap height make the address bar fill the action bar's custom area.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent, so its layout params come from setCustomView below.
        addressBarText = (TextView) ((LayoutInflater) appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.address_bar_layout, null);
        addressBarText.setText("");
        // The bar shows no text and works as a button: a tap sends "addressBarOpen" with an empty
        // payload.
        addressBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.sendToActivity("", "addressBarOpen");
            }
        });
        getActionBar().setCustomView(addressBarText, layoutParams);
        getActionBar().setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.c_ld_action_bar_browser_background)));
        getActionBar().setDisplayShowCustomEnabled(true);

        // setStatusBarColor exists from API 21; the system bar backgrounds flag must be set and
        // translucent status cleared for the color to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.c_ld_status_bar_browser_background));
        }

        // Sorts visitedSites in place by visit count, which sets the order refreshItems uses on
        // its next rebuild.
        addressBarSuggestInit();

        // The Pause item, musicPauseMusic, is shown only while playing. onOptionsItemSelected
        // handles this id.
        if (appData.playerMode == PlayModeTypes.player_playing) {
            // Pause is added only while appData.playerMode is player_playing and shows as an icon
            // when there is room.
            MenuItem item = menu.add(MenuItemTypes.musicRoot, MenuItemTypes.musicPauseMusic, MenuItemTypes.musicPauseMusic, "Pause");
            item.setIcon(R.drawable.pause_second);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the pause id is handled here; every item, pause included, still goes on to super
        // and returns its result.
        if (item.getItemId() == MenuItemTypes.musicPauseMusic) {
            // myCallback is filled lazily from the hosting activity; the cast fails if that
            // activity is not a MainActivity.
            if (myCallback == null) myCallback = (MainActivity) getActivity();
            if (myCallback != null)
                myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders visited sites by visit count, most first, then writes prefs.
     */
    private void addressBarSuggestInit() {
        if (appData != null && appData.visitedSites != null && appData.visitedSites.size() > 1) {
            // Explicit comparisons give a descending order without subtracting counts;
            // Collections.sort is stable, so counts 3, 7a, 7b, 1 become 7a, 7b, 3, 1.
            Collections.sort(appData.visitedSites, new Comparator<VisitedSites>() {
                @Override
                public int compare(VisitedSites site1, VisitedSites site2) {
                    if (site1.visitCount > site2.visitCount)
                        return -1;
                    else if (site1.visitCount < site2.visitCount)
                        return 1;
                    else
                        return 0;
                }
            });
        }
        // addressBarText is set just before this call in onCreateOptionsMenu, so prefs are written
        // on each menu build.
        if (addressBarText != null) {
            if (appData != null && appData.visitedSites != null) {
                appData.writePrefs();
            }
        }
    }

    /**
     * Needs a focused view in the activity; getCurrentFocus returns null otherwise and the call
     * throws.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Observer callback: data must be an ObserverData, and only the homepage state is handled;
     * both actions end in a full grid rebuild.
     */
    @Override
    public void update(Observable observable, Object data) {
        final ObserverData od = (ObserverData) data;

        if (od.mState == ModelStates.homepage) {
            if (od.mAction == LauncherModelActions.webThumbImageUpdate) {
                // runOnUiThread runs at once on the main thread and posts otherwise, so the view
                // changes always happen on the main thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webThumbUpdate(od.mString);
                    }
                });
            } else if (od.mAction == LauncherModelActions.bookmarkImagesUpdate) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItems();
                    }
                });
            }
        }
    }

    /**
     * The site argument is ignored; every tile is rebuilt rather than only the one whose thumbnail
     * changed.
     */
    private void webThumbUpdate(String site) {
        refreshItems();
    }

    /**
     * Three cases: a domain with stored details but no saved thumbnail shows its stored color and
     * first letter; one with a thumbnail file shows that color plus the favicon image and no
     * letter; any other domain gets a hash-chosen color and its first letter.
     */
    private void setThumbImage(TextView thumbView, ImageView faviconView, String site) {
        String domain = ApplicationModel.getDomain(site);
        // Details are keyed by the domain with dots replaced by underscores, so "a.b" is looked up
        // as "a_b".
        if (appData.domainDetails.containsKey(domain.replace('.', '_'))) {
            File thumbFile;
            Bitmap thumbBitmap;
            // The file name is "favorites" + hashCode of that key + "favorites" + ".png", inside
            // folderPathImageThumbs.
            thumbFile = new File(appData.folderPathImageThumbs, getPathHash(domain.replace('.', '_'), "favorites") + ".png");
            if (thumbFile.exists() == false) {
                DomainDetails domainDetails = appData.domainDetails.get(domain.replace('.', '_'));
                // Color.argb builds the tile background from the four stored channels, each
                // expected in 0 to 255.
                int color = Color.argb(domainDetails.bgColorAlpha, domainDetails.bgColorRed, domainDetails.bgColorGreen, domainDetails.bgColorBlue);
                thumbView.setBackgroundColor(color);
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setText(getDomain(site).charAt(0) + "");
                faviconView.setVisibility(View.GONE);
            } else {
                DomainDetails domainDetails = appData.domainDetails.get(domain.replace('.', '_'));
                int color = Color.argb(domainDetails.bgColorAlpha, domainDetails.bgColorRed, domainDetails.bgColorGreen, domainDetails.bgColorBlue);
                thumbView.setBackgroundColor(color);
                thumbView.setVisibility(View.VISIBLE);
                // The decoded bitmap may be null; setImageBitmap then leaves the favicon view
                // empty while it is still made visible.
                thumbBitmap = BitmapOperations.decodeBitmapThumb(thumbFile.getAbsolutePath());
                faviconView.setImageBitmap(thumbBitmap);
                if (thumbBitmap != null && thumbBitmap.isRecycled() == false) thumbBitmap.isRecycled();
                thumbView.setVisibility(View.VISIBLE);
                thumbView.setText("");
                faviconView.setVisibility(View.VISIBLE);
            }
        } else {
            // getBackgroundResourceIdFromUrl returns a color resource id, which
            // setBackgroundResource takes as the background.
            thumbView.setBackgroundResource(getBackgroundResourceIdFromUrl(ApplicationModel.getDomain(site)));
            thumbView.setVisibility(View.VISIBLE);
            thumbView.setText(getDomain(site).charAt(0) + "");
            faviconView.setVisibility(View.GONE);
        }
    }

    public static String getDomain(String address) {
        String domain;
        if (!address.equals("about:blank")) {
            try {
                // java.net.URL throws for text without a known protocol, such as "example.com",
                // which sends control to the raw-string branch below.
                URL url = new URL(address);
                domain = url.getHost();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("zefran", "catch:" + address);
                domain = "www";
            }
            if (domain.equals("www")) {
                if (address != null) {
                    try {
                        int startP = address.indexOf('.');
                        int endP = address.indexOf('.', startP + 1);
                        if (endP > 0) {
                            String temp = address.substring(startP + 1, endP);
                            if (temp != null) domain = address.substring(startP + 1, endP);
                        } else {
                            String temp = address.substring(startP + 1);
                            if (temp != null)
                                domain = address.substring(address.indexOf("://") + 3, startP);
                        }
                    } catch (Exception e) {
                        Log.d("zefran", "catch:" + address);
                        e.printStackTrace();
                        domain = "www";
                    }
                }
            } else {
                if (domain != null) {
                    try {
                        // Parsed-host branch: "m.news.example.org" has dots at 1 and 6, giving
                        // "news"; a host with one dot such as "example.com" keeps the text before
                        // it.
                        int startP = domain.indexOf('.');
                        int endP = domain.indexOf('.', startP + 1);
                        if (endP > 0) {
                            String temp = address.substring(startP + 1, endP);
                            if (temp != null) domain = domain.substring(startP + 1, endP);
                        } else {
                            String temp = address.substring(startP + 1);
                            if (temp != null) domain = domain.substring(0, startP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        domain = "www";
                    }
                }
            }
        } else domain = "www";

        // Final guard: null, empty or one-character results become "www", e.g. host "x.com" gives
        // "x" and then "www".
        if (domain == null || domain.equals("") || domain.length() < 2) domain = "www";

        return domain;
    }


    /**
     * Maps a domain string to one of six color resources by its hashCode, so the same domain
     * always gets the same color; domain must not be null.
     */
    public int getBackgroundResourceIdFromUrl(String domain) {

        int colorId = R.color.c_ld_prime_18;
        // mod keeps the index in 0 to 5 even for negative hash codes.
        int colorIndex = mod(domain.hashCode(), 6);
        if (colorIndex == 0) colorId = R.color.c_ld_prime_1;
        else if (colorIndex == 1) colorId = R.color.c_ld_prime_14;
        else if (colorIndex == 2) colorId = R.color.c_ld_prime_11;
        else if (colorIndex == 3) colorId = R.color.c_ld_prime_18;
        else if (colorIndex == 4) colorId = R.color.c_ld_prime_12;
        else colorId = R.color.c_ld_prime_4;

        return colorId;
    }

    /**
     * Java's % keeps the dividend's sign, so a negative remainder is shifted up by b, e.g. mod(-7,
     * 6) gives -1 and then 5.
     */
    private int mod(int a, int b) {
        int c = a % b;
        return (c < 0) ? c + b : c;
    }

    /**
     * Builds category + hashCode + category, e.g. url "a" with category "favorites" gives
     * "favorites97favorites"; a null url uses "123456789" in the middle. Keys with equal hash
     * codes share a name.
     */
    public String getPathHash(String url, String category) {
        String name = category + "123456789" + category;
        if (url != null) {
            name = category + url.hashCode() + category;
        }
        return name;
    }

    /**
     * rate_us_card_layout must exist in the inflated layout; every stage method uses these fields
     * without checking for null.
     */
    private void initRateUsViews() {
        rateUsLyt = (ViewGroup) rootView.findViewById(R.id.rate_us_card_layout);
        enjoyText = rateUsLyt.findViewById(R.id.rate_us_enjoy_text);
        rateText = rateUsLyt.findViewById(R.id.rate_us_rate_text);
        feedbackText = rateUsLyt.findViewById(R.id.rate_us_feedback_text);
        enjoyNo = rateUsLyt.findViewById(R.id.rate_us_enjoy_no_btn);
        enjoyYes = rateUsLyt.findViewById(R.id.rate_us_enjoy_yes_btn);
        rateNo = rateUsLyt.findViewById(R.id.rate_us_rate_no_btn);
        rateYes = rateUsLyt.findViewById(R.id.rate_us_rate_yes_btn);
        feedbackNo = rateUsLyt.findViewById(R.id.rate_us_feedback_no_btn);
        feedbackYes = rateUsLyt.findViewById(R.id.rate_us_feedback_yes_btn);
        rate_us_logo_1 = rateUsLyt.findViewById(R.id.rate_us_logo_1);
        rate_us_logo_2 = rateUsLyt.findViewById(R.id.rate_us_logo_2);
        rate_us_logo_3 = rateUsLyt.findViewById(R.id.rate_us_logo_3);
        rate_us_logo_4 = rateUsLyt.findViewById(R.id.rate_us_logo_4);
        rate_us_logo_5 = rateUsLyt.findViewById(R.id.rate_us_logo_5);
        rate_us_logo_6 = rateUsLyt.findViewById(R.id.rate_us_logo_6);
    }

    /**
     * Shows the rate-us card at most once ever: only when it was never shown and at least one
     * download was recorded, otherwise it is hidden.
     */
    public void openRateUsCard() {
        // A null rootView means onCreateView has not run, so the bound card views do not exist
        // yet.
        if (rootView == null) return;
        if (!appData.appPrefs.getBoolean("pref_app_is_rate_us_page_visited",
                ADDef.DEFLT_APP_IS_RATE_US_PAGE_VISITED)) {
            if (appData.appPrefs.getInt("pref_download_downloaded_item_count",
                    ADDef.DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT) > 0) {
                rateUsLyt.setVisibility(View.VISIBLE);
                // Clearing old animations first matters because fill-after would otherwise keep a
                // stage's last transform after it is hidden.
                enjoyText.clearAnimation();
                enjoyNo.clearAnimation();
                enjoyYes.clearAnimation();
                rateText.clearAnimation();
                rateNo.clearAnimation();
                rateYes.clearAnimation();
                feedbackText.clearAnimation();
                feedbackNo.clearAnimation();
                feedbackYes.clearAnimation();
                enjoyText.setVisibility(View.GONE);
                enjoyNo.setVisibility(View.GONE);
                enjoyYes.setVisibility(View.GONE);
                rateText.setVisibility(View.GONE);
                rateNo.setVisibility(View.GONE);
                rateYes.setVisibility(View.GONE);
                feedbackText.setVisibility(View.GONE);
                feedbackNo.setVisibility(View.GONE);
                feedbackYes.setVisibility(View.GONE);

                // The logos animate in from 500 ms, and the enjoy stage appears when the sixth
                // logo's animation ends.
                animateRateUsBackLogos(500, "enjoy");

                // Marked as shown when the card opens, not when it is answered, so leaving the
                // screen early still stops it from coming back.
                AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_app_is_rate_us_page_visited", true));
            } else
                rateUsLyt.setVisibility(View.GONE);
        } else
            rateUsLyt.setVisibility(View.GONE);
    }

    /**
     * First stage: only the enjoy text and buttons show; "no" leads to feedback and "yes" to
     * rating.
     */
    private void showEnjoyCard() {
        if (rootView == null) return;
        enjoyText.clearAnimation();
        enjoyNo.clearAnimation();
        enjoyYes.clearAnimation();
        rateText.clearAnimation();
        rateNo.clearAnimation();
        rateYes.clearAnimation();
        feedbackText.clearAnimation();
        feedbackNo.clearAnimation();
        feedbackYes.clearAnimation();
        enjoyText.setVisibility(View.VISIBLE);
        enjoyNo.setVisibility(View.VISIBLE);
        enjoyYes.setVisibility(View.VISIBLE);
        rateText.setVisibility(View.GONE);
        rateNo.setVisibility(View.GONE);
        rateYes.setVisibility(View.GONE);
        feedbackText.setVisibility(View.GONE);
        feedbackNo.setVisibility(View.GONE);
        feedbackYes.setVisibility(View.GONE);

        enjoyNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackCard();
            }
        });
        enjoyYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateUsCard();
            }
        });

        // Animations are switched by the ADDef constant, not by a pref, so this branch is fixed
        // when the app is built.
        if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
            // RELATIVE_TO_SELF -1.0 starts each view one full view height above its place; with
            // the fade-in it drops in over 300 ms.
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -1.0f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            // true makes the set use its own interpolator for both child animations; one set
            // instance is shared by all three views.
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(translate);
            animSet.addAnimation(alphaAnim);
            animSet.setDuration(300);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.setFillAfter(true);
            enjoyText.startAnimation(animSet);
            enjoyNo.startAnimation(animSet);
            enjoyYes.startAnimation(animSet);
        }
    }

    /**
     * Enjoy stays visible while it slides out, so both stages show briefly; disableEnjoyText hides
     * it when the slide-out ends, or at once with animations off.
     */
    private void showFeedbackCard() {
        if (rootView == null) return;
        enjoyText.clearAnimation();
        enjoyNo.clearAnimation();
        enjoyYes.clearAnimation();
        rateText.clearAnimation();
        rateNo.clearAnimation();
        rateYes.clearAnimation();
        feedbackText.clearAnimation();
        feedbackNo.clearAnimation();
        feedbackYes.clearAnimation();
        enjoyText.setVisibility(View.VISIBLE);
        enjoyNo.setVisibility(View.VISIBLE);
        enjoyYes.setVisibility(View.VISIBLE);
        rateText.setVisibility(View.GONE);
        rateNo.setVisibility(View.GONE);
        rateYes.setVisibility(View.GONE);
        feedbackText.setVisibility(View.VISIBLE);
        feedbackNo.setVisibility(View.VISIBLE);
        feedbackYes.setVisibility(View.VISIBLE);

        feedbackNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here changes no pref; the card was already marked as shown when it
                // opened.
                closeRateUsCard();
            }
        });
        feedbackYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is closed before the feedback page is opened, so it is gone when the
                // user returns.
                closeRateUsCard();
                openFeedbackPage();
            }
        });

        if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
            TranslateAnimation inTranslate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -1.0f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            AlphaAnimation inAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet inAnimSet = new AnimationSet(true);
            inAnimSet.addAnimation(inTranslate);
            inAnimSet.addAnimation(inAlphaAnim);
            // The 100 ms start offset lets the outgoing enjoy views move first before the feedback
            // stage slides in.
            inAnimSet.setStartOffset(100);
            inAnimSet.setDuration(300);
            inAnimSet.setInterpolator(new DecelerateInterpolator());
            inAnimSet.setFillAfter(true);

            // The outgoing set moves each enjoy view down by its own height while fading to zero,
            // speeding up as it goes.
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 1.0f //toYDelta
            );
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(translate);
            animSet.addAnimation(alphaAnim);
            animSet.setDuration(300);
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setFillAfter(true);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    disableEnjoyText();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            feedbackText.startAnimation(inAnimSet);
            feedbackNo.startAnimation(inAnimSet);
            feedbackYes.startAnimation(inAnimSet);
            enjoyText.startAnimation(animSet);
            enjoyNo.startAnimation(animSet);
            enjoyYes.startAnimation(animSet);
        } else disableEnjoyText();
    }

    /**
     * Until the inherited initialized flag is set, each resume tells the activity the home page
     * loaded; this class never sets that flag.
     */
    @Override
    public void onResume() {
        if (initialized == false) {
            if (myCallback == null) myCallback = (MainActivity) getActivity();
            if (myCallback != null)
                myCallback.sendToActivity(null, "fragmentLoadedHomepage");
        }
        super.onResume();
        // The ad loader is resumed after super.onResume, and paused before super.onPause below, so
        // it runs only while the fragment is resumed.
        if (adLoaderNative != null) adLoaderNative.onResume();
    }

    @Override
    public void onPause() {
        if (adLoaderNative != null) adLoaderNative.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Passes destroy to the loader only when one was created.
        if (adLoaderNative != null) adLoaderNative.onDestroy();
        super.onDestroy();
    }

    /**
     * Does nothing while myCallback is null, which is the case until onResume or the pause menu
     * handler has filled it; a missing URL pref sends a single space.
     */
    private void openFeedbackPage() {
        if (myCallback != null)
            myCallback.sendToActivity(appData.appPrefs.getString("pref_app_feedback_page_url", " "), "openWebPageOnAvailableTab");
    }

    /**
     * Second stage after "yes": enjoy slides out while the rate prompt slides in 100 ms later.
     */
    private void showRateUsCard() {
        if (rootView == null) return;
        enjoyText.clearAnimation();
        enjoyNo.clearAnimation();
        enjoyYes.clearAnimation();
        rateText.clearAnimation();
        rateNo.clearAnimation();
        rateYes.clearAnimation();
        feedbackText.clearAnimation();
        feedbackNo.clearAnimation();
        feedbackYes.clearAnimation();
        enjoyText.setVisibility(View.VISIBLE);
        enjoyNo.setVisibility(View.VISIBLE);
        enjoyYes.setVisibility(View.VISIBLE);
        rateText.setVisibility(View.VISIBLE);
        rateNo.setVisibility(View.VISIBLE);
        rateYes.setVisibility(View.VISIBLE);
        feedbackText.setVisibility(View.GONE);
        feedbackNo.setVisibility(View.GONE);
        feedbackYes.setVisibility(View.GONE);

        rateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRateUsCard();
            }
        });
        rateYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRateUsCard();
                // Only with the PublishingNetworks.google network does "yes" open the store URL
                // from prefs, with a fixed market: link as default; other networks open the
                // feedback page.
                if (appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appData.appPrefs.getString("pref_app_market_url", "market://details?id=idm.full.downloader.download.manager")));
                        // Started from the fragment, so the result comes back to this fragment
                        // under GOOGLEPLAY_RESULTCODE; any exception, such as no app for the link,
                        // is only printed.
                        startActivityForResult(intent, ResultCodes.GOOGLEPLAY_RESULTCODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    openFeedbackPage();
                }
            }
        });

        if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
            TranslateAnimation inTranslate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -1.0f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            AlphaAnimation inAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet inAnimSet = new AnimationSet(true);
            inAnimSet.addAnimation(inTranslate);
            inAnimSet.addAnimation(inAlphaAnim);
            inAnimSet.setStartOffset(100);
            inAnimSet.setDuration(300);
            inAnimSet.setInterpolator(new DecelerateInterpolator());
            inAnimSet.setFillAfter(true);

            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 1.0f //toYDelta
            );
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(translate);
            animSet.addAnimation(alphaAnim);
            animSet.setDuration(300);
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setFillAfter(true);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    disableEnjoyText();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rateText.startAnimation(inAnimSet);
            rateNo.startAnimation(inAnimSet);
            rateYes.startAnimation(inAnimSet);
            enjoyText.startAnimation(animSet);
            enjoyNo.startAnimation(animSet);
            enjoyYes.startAnimation(animSet);
        } else disableEnjoyText();
    }

    /**
     * Hides only the enjoy stage; its animations are cleared first so fill-after cannot keep those
     * views transformed.
     */
    private void disableEnjoyText() {
        if (rootView == null) return;
        enjoyText.clearAnimation();
        enjoyNo.clearAnimation();
        enjoyYes.clearAnimation();
        enjoyText.setVisibility(View.GONE);
        enjoyNo.setVisibility(View.GONE);
        enjoyYes.setVisibility(View.GONE);
    }

    /**
     * Slides the whole card right by its own width while fading, then sets it GONE; rateUsLyt must
     * already be bound, since there is no rootView check here.
     */
    public void closeRateUsCard() {
        if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 1.0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(translate);
            animSet.addAnimation(alphaAnim);
            animSet.setDuration(300);
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setFillAfter(true);
            // Fill-after keeps the card hidden until onAnimationEnd sets GONE, so it does not
            // flash back.
            animSet.setFillEnabled(true);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rateUsLyt.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rateUsLyt.startAnimation(animSet);
        } else {
            rateUsLyt.setVisibility(View.GONE);
        }
    }

    /**
     * Pops in the six logos, staggered, then opens the stage named by action: "enjoy", "feedback",
     * or any other value for rate.
     */
    private void animateRateUsBackLogos(int offset, final String action) {
        if (rootView == null) return;
        // Clears a fill-after slide-out left by closeRateUsCard so the card shows at its normal
        // place.
        rateUsLyt.clearAnimation();
        rateUsLyt.setVisibility(View.VISIBLE);
        if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            // Each logo grows from zero around its center, turns between its own start and end
            // angles, fades in and moves from 40 percent of its size up-left to its place;
            // OvershootInterpolator lets it pass its end and settle back.
            ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            RotateAnimation rotate = new RotateAnimation(355f, 300f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet logo1AnimSet = new AnimationSet(true);
            logo1AnimSet.addAnimation(scale);
            logo1AnimSet.addAnimation(rotate);
            logo1AnimSet.addAnimation(alphaAnim);
            logo1AnimSet.addAnimation(translate);
            // The offsets are +0, +50, +200, +250, +100 and +150 for logos one to six, so they
            // play in the order 1, 2, 5, 6, 3, 4.
            logo1AnimSet.setStartOffset(offset);
            logo1AnimSet.setDuration(300);
            logo1AnimSet.setInterpolator(new OvershootInterpolator());
            logo1AnimSet.setFillAfter(true);

            translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate = new RotateAnimation(-60f, -10f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet logo2AnimSet = new AnimationSet(true);
            logo2AnimSet.addAnimation(scale);
            logo2AnimSet.addAnimation(rotate);
            logo2AnimSet.addAnimation(alphaAnim);
            logo2AnimSet.addAnimation(translate);
            logo2AnimSet.setStartOffset(offset + 50);
            logo2AnimSet.setDuration(300);
            logo2AnimSet.setInterpolator(new OvershootInterpolator());
            logo2AnimSet.setFillAfter(true);

            translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate = new RotateAnimation(260f, 300f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet logo3AnimSet = new AnimationSet(true);
            logo3AnimSet.addAnimation(scale);
            logo3AnimSet.addAnimation(rotate);
            logo3AnimSet.addAnimation(alphaAnim);
            logo3AnimSet.addAnimation(translate);
            logo3AnimSet.setStartOffset(offset + 200);
            logo3AnimSet.setDuration(300);
            logo3AnimSet.setInterpolator(new OvershootInterpolator());
            logo3AnimSet.setFillAfter(true);

            translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate = new RotateAnimation(80f, -10f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet logo4AnimSet = new AnimationSet(true);
            logo4AnimSet.addAnimation(scale);
            logo4AnimSet.addAnimation(rotate);
            logo4AnimSet.addAnimation(alphaAnim);
            logo4AnimSet.addAnimation(translate);
            logo4AnimSet.setStartOffset(offset + 250);
            logo4AnimSet.setDuration(300);
            logo4AnimSet.setInterpolator(new OvershootInterpolator());
            logo4AnimSet.setFillAfter(true);

            translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate = new RotateAnimation(40f, -40f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet logo5AnimSet = new AnimationSet(true);
            logo5AnimSet.addAnimation(scale);
            logo5AnimSet.addAnimation(rotate);
            logo5AnimSet.addAnimation(alphaAnim);
            logo5AnimSet.addAnimation(translate);
            logo5AnimSet.setStartOffset(offset + 100);
            logo5AnimSet.setDuration(300);
            logo5AnimSet.setInterpolator(new OvershootInterpolator());
            logo5AnimSet.setFillAfter(true);

            translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromXDelta
                    Animation.RELATIVE_TO_SELF, 0f, //toXDelta
                    Animation.RELATIVE_TO_SELF, -0.4f, //fromYDelta
                    Animation.RELATIVE_TO_SELF, 0f //toYDelta
            );
            scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate = new RotateAnimation(-80f, -20f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet logo6AnimSet = new AnimationSet(true);
            logo6AnimSet.addAnimation(scale);
            logo6AnimSet.addAnimation(rotate);
            logo6AnimSet.addAnimation(alphaAnim);
            logo6AnimSet.addAnimation(translate);
            // With offset 500, logo six runs from 650 to 950 ms while logo four runs until 1050
            // ms, so the stage appears while logos three and four are still moving.
            logo6AnimSet.setStartOffset(offset + 150);
            logo6AnimSet.setDuration(300);
            logo6AnimSet.setInterpolator(new OvershootInterpolator());
            logo6AnimSet.setFillAfter(true);

            // The stage is chosen when the listener is attached; it opens when logo six's
            // animation ends.
            if (action.equals("enjoy")) logo6AnimSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showEnjoyCard();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            else if (action.equals("feedback")) logo6AnimSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showFeedbackCard();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            else logo6AnimSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showRateUsCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            // Logos are made visible only on the animated path; with animations off their
            // visibility stays as the layout set it.
            rate_us_logo_1.setVisibility(View.VISIBLE);
            rate_us_logo_2.setVisibility(View.VISIBLE);
            rate_us_logo_3.setVisibility(View.VISIBLE);
            rate_us_logo_4.setVisibility(View.VISIBLE);
            rate_us_logo_5.setVisibility(View.VISIBLE);
            rate_us_logo_6.setVisibility(View.VISIBLE);
            rate_us_logo_1.startAnimation(logo1AnimSet);
            rate_us_logo_2.startAnimation(logo2AnimSet);
            rate_us_logo_3.startAnimation(logo3AnimSet);
            rate_us_logo_4.startAnimation(logo4AnimSet);
            rate_us_logo_5.startAnimation(logo5AnimSet);
            rate_us_logo_6.startAnimation(logo6AnimSet);
        } else {
            // With animations off the chosen stage opens at once.
            if (action.equals("enjoy")) showEnjoyCard();
            else if (action.equals("feedback")) showFeedbackCard();
            else showRateUsCard();
        }
    }

    /**
     * Drops the ad slot and rebuilds the grid without it; itemsListLayout must exist, so call only
     * after onCreateView.
     */
    public void removeAds() {
        if (appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased",
                ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
            // Setting nativeEmpty keeps later initNativeAds calls from picking a network again
            // from prefs.
            adNativeNetwork = AdNetworkNativeTypes.nativeEmpty;
        }
        itemsListLayout.removeView(adNativeView);
        if (adNativeView != null) {
            adNativeView.removeAllViews();
            adNativeView.setVisibility(View.GONE);
            // Setting the container to null is what makes refreshItems and showNativeAd leave the
            // slot out.
            adNativeView = null;
        }
        refreshItems();
    }


    /**
     * Picks the ad network once, then either fills the container with the loader's view, left GONE
     * until showNativeAd, or sets it to null when there is no ad.
     */
    private void initNativeAds() {
        // Only a missing choice triggers the prefs lookup; a stored purchase wins over the
        // selected-network pref.
        if (adNativeNetwork == null || adNativeNetwork == "") {
            adNativeNetwork = AdNetworkNativeTypes.nativeEmpty;
            if (appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased",
                    ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED))
                adNativeNetwork = AdNetworkNativeTypes.nativeEmpty;
            else adNativeNetwork = appData.appPrefs.getString("pref_ads_native_selected_network",
                    ADDef.DEFLT_ADS_NATIVE_SELECTED_NETWORK);
        }

        // When the activity is finishing no loader is made; the empty, hidden container stays and
        // takes no space.
        if (mActivity.isFinishing()) return;
        try {
            String adNetwork = adNativeNetwork;
            // The purchase is checked again here, so a purchase stored after the network was
            // chosen still hides the ad.
            if (appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased",
                    ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED))
                adNetwork = AdNetworkNativeTypes.nativeEmpty;
            else adNetwork = adNativeNetwork;

            if (adNetwork.equals(AdNetworkNativeTypes.nativeEmpty)) {
                adNativeView.removeAllViews();
                adNativeView.setVisibility(View.GONE);
                adNativeView = null;
            } else {
                // The loader is made once from the factory and reused by later calls.
                if (adLoaderNative == null)
                    adLoaderNative = NativeAdLoaderFactory.getNativeAdLoader(adNetwork, appData);
                adNativeView.removeAllViews();
                View adView = adLoaderNative.getNativeAdview();

                // A null ad view means nothing loaded, so the slot is dropped instead of keeping
                // an empty 250 dp space.
                if (adView != null) {
                    adNativeView.addView(adView);
                    adNativeView.setVisibility(View.GONE);
                } else {
                    adNativeView.removeAllViews();
                    adNativeView.setVisibility(View.GONE);
                    adNativeView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reveals the ad slot; does nothing once removeAds or initNativeAds has set the container to
     * null.
     */
    public void showNativeAd() {
        if (adNativeView != null)
            adNativeView.setVisibility(View.VISIBLE);
    }


    /**
     * Accepts no messages from the activity; every action returns null.
     */
    @Override
    public Object sendToFragment(Object object, String action) {
        return null;
    }

    @Override
    public void showCalled() {
        // Each time the fragment is shown, the grid is rebuilt from current appData and the
        // once-only rate-us card may open.
        super.showCalled();
        refreshItems();
        openRateUsCard();
    }
}
