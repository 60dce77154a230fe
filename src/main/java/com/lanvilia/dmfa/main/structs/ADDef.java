package com.lanvilia.dmfa.main.structs;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;

/**
 * Default values of the app preferences, used wherever a preference is read before it was ever
 * stored. Each type matches the SharedPreferences getter that reads it.
 */
public class ADDef
{
    // app
    public static final boolean DEFLT_APP_ANIMATIONS_ENABLED = true;
    public static final boolean DEFLT_APP_IS_RATE_US_PAGE_VISITED = false;
    /**
     * 0L means no open time has been stored yet.
     */
    public static final long DEFLT_APP_LAST_OPEN_TIME = 0L;
    public static final int DEFLT_APP_OPEN_COUNT = 0;
    /**
     * 7 hides the remove-ads item; see PublishingTypes for the _7 and _10 variants.
     */
    public static final int DEFLT_APP_PUBLISHING_MIN_API_LEVEL = 10;
    /**
     * The default type's name repeats the three values around it: dmfa, google and level 10.
     */
    public static final String DEFLT_APP_PUBLISHING_NAME = PublishingNames.dmfa;
    public static final String DEFLT_APP_PUBLISHING_NETWORK = PublishingNetworks.google;
    public static final String DEFLT_APP_PUBLISHING_TYPE = PublishingTypes.dmfa_google_10;
    public static final int DEFLT_APP_SELECTED_THEME_ID = ThemeTypes.dmfa_apptheme_lightwithdarkactionbar;

    // ads
    public static final String DEFLT_ADS_BANNER_SELECTED_NETWORK = AdNetworkBannerTypes.bannerEmpty;
    /**
     * Each ads default is the Empty member of its type, so no network is selected until another
     * value is stored.
     */
    public static final String DEFLT_ADS_FULLSCREEN_SELECTED_NETWORK = AdNetworkInterstatitalTypes.interstatitalEmpty;
    public static final String DEFLT_ADS_NATIVE_SELECTED_NETWORK = AdNetworkNativeTypes.nativeEmpty;
    /**
     * Seconds between two fullscreen ads.
     */
    public static final int DEFLT_ADS_FULLSCREEN_REFRESH_RATE = 300;

    // in-app purchase
    public static final boolean DEFLT_IAP_IS_REMOVE_ADS_PURCHASED = false;

    // browser
    public static final int DEFLT_BROWSER_BROWSED_PAGE_COUNT = 0;
    public static final boolean DEFLT_BROWSER_IS_BROWSER_INFO_DISMISSED = false;
    /**
     * 1-based index into the search sites; 0 means no search site. The address bar's first
     * suggestion always offers a search, so the first site is selected from the start.
     */
    public static final int DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX = 1;
    /**
     * The search sites of a first start (SearchEngineSites format: name#ssvs#url#ssvs#iconUrl,
     * joined by #ssls#); nothing else ever writes the list, and RemotePrefsTask only fetches
     * the icons of the sites it holds, here from the app's server's icon folder. A query is
     * appended to the url.
     */
    public static final String DEFLT_BROWSER_SEARCH_SITE_LIST = "Google#ssvs#http://www.google.com/search?q=#ssvs#http://127.0.0.1:8089/icons/www_google_com.png"
            + "#ssls#Bing#ssvs#http://www.bing.com/search?q=#ssvs#http://127.0.0.1:8089/icons/www_bing_com.png"
            + "#ssls#Yahoo#ssvs#http://search.yahoo.com/search?p=#ssvs#http://127.0.0.1:8089/icons/search_yahoo_com.png";

    // downloads
    public static final boolean DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN = false;
    public static final int DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT = 0;
    public static final boolean DEFLT_DOWNLOAD_IS_COMPLETED_SOUND_ENABLED = true;
    public static final boolean DEFLT_DOWNLOAD_IS_DOWNLOAD_INFO_DISMISSED = false;
    /**
     * Downloads may use mobile data until the user turns that off.
     */
    public static final boolean DEFLT_DOWNLOAD_IS_MOBILE_NETWORK_ENABLED = true;
    /**
     * Used below SDK 8 only; from SDK 8 on AD.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO (the public
     * Downloads directory) is used instead.
     */
    public static final String DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_ = "/sdcard/Download";

    // files
    public static final boolean DEFLT_FILES_IS_FILES_INFO_DISMISSED = false;

    // music
    public static final boolean DEFLT_MUSIC_IS_MUSIC_INFO_DISMISSED = false;
    public static final int DEFLT_MUSIC_PLAYED_MUSIC_COUNT = 0;

    // navigation drawer
    public static final boolean DEFLT_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED = false;

    // push messages
    public static final int DEFLT_PUSH_MESSAGE_ID = 0;
    public static final boolean DEFLT_PUSH_MESSAGE_IS_ENABLED = true;
    public static final int DEFLT_PUSH_MESSAGE_NOTIFICATED_DATABASE_ID = 0;
    /**
     * Seconds between two push polls.
     */
    public static final long DEFLT_PUSH_MESSAGE_REFRESH_RATE = 3600L;

    // the app's server; point these at another server by changing the prefs
    public static final String DEFLT_APP_REMOTE_PREF_PAGE = "http://127.0.0.1:8089/prefs?v=1";
    /**
     * Each page ends in ?v=1. AppStart.useServer only swaps host and port, so keep that suffix
     * when pointing these at another server.
     */
    public static final String DEFLT_APP_SEND_DOWNLOAD_INFO_PAGE = "http://127.0.0.1:8089/download_info?v=1";
    public static final String DEFLT_APP_PUSH_SERVICE_PAGE = "http://127.0.0.1:8089/push?v=1";
    public static final String DEFLT_APP_SEND_PUSH_MESSAGE_INFO_PAGE = "http://127.0.0.1:8089/push_info?v=1";
    /**
     * Ends with '/', matching the icon urls in the search site list, which sit in this folder.
     */
    public static final String DEFLT_APP_FAVORITES_IMAGE_FOLDER_PATH = "http://127.0.0.1:8089/icons/";
}
