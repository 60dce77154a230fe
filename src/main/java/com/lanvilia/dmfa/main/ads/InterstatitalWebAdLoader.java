/*
 * Shows a full-screen dialog holding a WebView loaded from a preference URL. Each
 * getInterstatialView call on a live activity first checks the Wi-Fi and mobile states. If neither
 * is connected or connecting, it reports interstatitalWeb with interstatitalEmpty to the activity
 * and shows nothing. Otherwise it inflates the popup layout, places a transparent WebView with
 * JavaScript enabled in the banner frame, and shows it in a themed dialog that the close area
 * dismisses.
 */
package com.lanvilia.dmfa.main.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

import idm.full.downloader.download.manager.R;

public class InterstatitalWebAdLoader implements IInterstatitalAdLoader {

    AD appData;

    float scale = 1;
    public InterstatitalWebAdLoader(AD appData)
    {
        this.appData = appData;
        scale = appData.appRes.getDisplayMetrics().density;
    }

    @Override
    public void getInterstatialView() {

        if (!appData.mActivity.isFinishing()) {
            ConnectivityManager cm = (ConnectivityManager) appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiStatus = null;
            NetworkInfo.State mobileStatus = null;
            // getNetworkInfo can return null for a network type the device lacks. In that case the
            // state stays null and counts as disconnected.
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                wifiStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mobileStatus = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            // Example: Wi-Fi DISCONNECTED and no mobile network (null) make both negated tests
            // true, so the failure branch runs.
            if (!(wifiStatus == NetworkInfo.State.CONNECTED || wifiStatus == NetworkInfo.State.CONNECTING) &&
                    !(mobileStatus == NetworkInfo.State.CONNECTED || mobileStatus == NetworkInfo.State.CONNECTING)) {
                appData.mActivity.interstatitalNetworkFailed(AdNetworkInterstatitalTypes.interstatitalWeb, AdNetworkInterstatitalTypes.interstatitalEmpty);
            } else {
                LayoutInflater inflater = (LayoutInflater) appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent because it becomes the dialog content through
                // setContentView.
                View dialogLayout = inflater.inflate(R.layout.adbanner_fullscreen_popup, null, false);

                LinearLayout fullScreenClose =
                        (LinearLayout) dialogLayout.findViewById(R.id.fullScreenClose);

                FrameLayout fullScreenBanner = (FrameLayout)
                        dialogLayout.findViewById(R.id.fullScreenBanner);

                final WebView fullScreenWeb = new WebView(appData.mActivity);
                // The transparent background lets the popup layout show through wherever the page
                // paints nothing.
                fullScreenWeb.setBackgroundColor(Color.TRANSPARENT);

                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);

                // MATCH_PARENT in both directions makes the page fill the fullScreenBanner frame.
                fullScreenWeb.setLayoutParams(layoutParams);

                fullScreenWeb.getSettings().setJavaScriptEnabled(true);
                // A missing preference gives a single-space URL.
                fullScreenWeb.loadUrl(appData.appPrefs.getString("pref_ads_fullscreen_web_url", " "));

                fullScreenBanner.addView(fullScreenWeb);


                // The dialog theme comes from the AD holder, so the popup follows the selected
                // application theme.
                final Dialog dialog = new Dialog(appData.mActivity,
                        appData.getSelectedApplicationTheme_Dialog());
                dialog.setTitle(appData.appRes.getString(R.string.app_name));
                dialog.setContentView(dialogLayout);
                dialog.show();

                // The listeners are attached after show() in the same UI-thread call, so they are
                // in place before any click or dismissal can be handled.
                fullScreenClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing here also fires the dismiss listener below.
                        dialog.dismiss();
                    }
                });
                // However the dialog is dismissed, its page is destroyed with it.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        fullScreenWeb.destroy();
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
