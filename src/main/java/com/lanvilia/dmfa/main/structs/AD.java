/*
 * Holds process-wide application state in one lazily created instance: browser tabs and history,
 * the music playlist and play modes, download lists, and scanned media files. It also defines the
 * SharedPreferences key names used to persist that state. getInstance builds the object once from
 * the first context it receives, which loads resources and the default preferences and picks the
 * download folder. The browser, playlist and download lists are not created here and stay null
 * until assigned. writePrefs serializes each non-null list into its own preference string through
 * applyPrefs. The theme, user-agent and cookie methods read appPrefs on every call, so a changed
 * setting applies on the next call.
 */
package com.lanvilia.dmfa.main.structs;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.SearchEngineSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.ads.GooglePlayServicesChecker;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents the application data and app preferences
 */
public class AD
{

    // app shared prefs keys
    public static final String PREF_DOWNLOAD_ITEM_LIST = "pref_download_item_list";
    /**
     * The quoted key text, not the constant name, is what saved data is stored under. Changing any
     * value in this block makes earlier saved entries unreachable under the new key, so keep
     * values stable even where name and text differ.
     */
    public static final String PREF_MUSIC_PLAYLIST = "pref_music_playlist";
    public static final String PREF_BROWSER_BOOKMARK_SITE_LIST = "pref_browser_bookmark_site_list";
    public static final String PREF_BROWSER_VISITED_SITE_LIST = "pref_browser_visited_site_list";
    /**
     * Unlike the other list keys, this one holds a plain string of entries joined by a separator,
     * built in writeRemovedSpeedDialSitesToPrefs, not a MassSerialize result.
     */
    public static final String PREF_BROWSER_REMOVED_SPEEDDIAL_SITE_LIST = "pref_browser_removed_speeddial_site_list";
    public static final String PREF_BROWSER_SEARCH_SITE_LIST = "pref_browser_search_site_list";
    public static final String PREF_DOWNLOAD_IS_COMPLETED_SOUND_ENABLED = "pref_download_is_completed_sound_enabled";
    public static final String PREF_NAVDRAWER_IS_USER_LEARNED_DRAWER_OPEN = "pref_navdrawer_is_user_learned_drawer_open";
    public static final String PREF_DOWNLOAD_IS_DOWNLOAD_INFO_DISMISSED = "pref_download_is_download_info_dismissed";
    public static final String PREF_MUSIC_IS_MUSIC_INFO_DISMISSED = "pref_music_is_music_info_dismissed";
    public static final String PREF_FILES_IS_FILES_INFO_DISMISSED = "pref_files_is_files_info_dismissed";
    public static final String PREF_BROWSER_IS_BROWSER_INFO_DISMISSED = "pref_browser_is_browser_info_dismissed";
    /**
     * Written in the same editor as the playlist string, so the saved index and the saved playlist
     * are applied together.
     */
    public static final String PREF_MUSIC_SELECTED_PLAYLIST_ITEM_INDEX = "pref_music_selected_playlist_item_index";
    public static final String PREF_DOWNLOAD_IS_NOTIFICATION_ENABLED = "pref_download_is_notification_enabled";
    public static final String PREF_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED = "pref_navdrawer_is_browser_tabs_spinner_opened";
    public static final String PREF_BROWSER_SELECTED_SEARCH_SITE_INDEX = "pref_browser_selected_search_site_index";
    public static final String PREF_DOWNLOAD_ROOT_DOWNLOAD_FOLDER = "pref_download_root_download_folder";
    public static final String PREF_DOWNLOAD_DOWNLOAD_BUFFER_SIZE = "pref_download_download_buffer_size";
    public static final String PREF_DOWNLOAD_PARALLEL_DOWNLOAD_PART_COUNT = "pref_download_parallel_download_part_count";
    public static final String PREF_DOWNLOAD_IS_MOBILE_NETWORK_ENABLED = "pref_download_is_mobile_network_enabled";
    public static final String PREF_DOWNLOAD_DIALOG_AUTO_OPEN = "pref_download_dialog_auto_open";
    public static final String PREF_MUSIC_PLAYED_MUSIC_COUNT = "pref_music_played_music_count";
    public static final String PREF_VIDEO_PLAYED_VIDEO_COUNT = "pref_video_played_video_count";
    public static final String PREF_BROWSER_BROWSED_PAGE_COUNT = "pref_browser_browsed_page_count";
    public static final String PREF_DOWNLOAD_DOWNLOADED_ITEM_COUNT = "pref_download_downloaded_item_count";
    public static final String PREF_BROWSER_USER_AGENT = "pref_browser_user_agent";
    public static final String PREF_BROWSER_IS_JAVASCRIPT_ENABLED = "pref_browser_is_javascript_enabled";
    public static final String PREF_BROWSER_VIDEO_STOPPER_JAVASCRIPT = "pref_browser_video_stopper_javascript";
    public static final String PREF_BROWSER_VIDEO_CATCHER_JAVASCRIPT = "pref_browser_video_catcher_javascript";
    public static final String PREF_BROWSER_IS_INCOGNITIO_MODE_ENABLED = "pref_browser_is_incognitio_mode_enabled";
    public static final String PREF_BROWSER_USER_AGENT_ADDITION = "pref_browser_user_agent_addition";
    public static final String PREF_ADS_BANNER_FACEBOOK = "pref_ads_banner_facebook";
    public static final String PREF_ADS_FULLSCREEN_FACEBOOK = "pref_ads_fullscreen_facebook";
    public static final String PREF_ADS_NATIVE_FACEBOOK = "pref_ads_native_facebook";
    public static final String PREF_ANALYTICS_SELECTED_SDK = "pref_analytics_selected_sdk";
    public static final String PREF_ADS_BANNER_SELECTED_NETWORK = "pref_ads_banner_selected_network";
    public static final String PREF_ADS_BANNER_ADMOB_ID = "pref_ads_banner_admob_id";
    public static final String PREF_ADS_BANNER_INMOBI_ID = "pref_ads_banner_inmobi_id";
    public static final String PREF_ADS_FULLSCREEN_SELECTED_NETWORK = "pref_ads_fullscreen_selected_network";
    public static final String PREF_ADS_FULLSCREEN_ADMOB_ID = "pref_ads_fullscreen_admob_id";
    public static final String PREF_ADS_FULLSCREEN_INMOBI_ID = "pref_ads_fullscreen_inmobi_id";
    public static final String PREF_ADS_NATIVE_SELECTED_NETWORK = "pref_ads_native_selected_network";
    public static final String PREF_ADS_FULLSCREEN_REFRESH_RATE = "pref_ads_fullscreen_refresh_rate";
    public static final String PREF_ADS_BANNER_WEB_URL = "pref_ads_banner_web_url";
    public static final String PREF_ADS_FULLSCREEN_WEB_URL = "pref_ads_fullscreen_web_url";
    public static final String PREF_ADS_FULLSCREEN_ADCOLONY_APPID = "pref_ads_fullscreen_adcolony_appid";
    public static final String PREF_ADS_FULLSCREEN_ADCOLONY_OPTIONS = "pref_ads_fullscreen_adcolony_options";
    public static final String PREF_ADS_FULLSCREEN_ADCOLONY_ZONEIDS = "pref_ads_fullscreen_adcolony_zoneids";
    public static final String PREF_IAP_IS_REMOVE_ADS_PURCHASED = "pref_iap_is_remove_ads_purchased";
    public static final String PREF_IAP_SELECTED_SDK = "pref_iap_selected_sdk";
    public static final String PREF_APP_PUBLISHING_NETWORK = "pref_app_publishing_network";
    public static final String PREF_APP_PUBLISHING_TYPE = "pref_app_publishing_type";
    public static final String PREF_APP_PUBLISHING_MIN_API_LEVEL = "pref_app_publishing_min_api_level";
    public static final String PREF_APP_PUBLISHING_ONLY_ONE_SITE = "pref_app_publishing_only_one_site";
    public static final String PREF_APP_PUBLISHING_NAME = "pref_app_publishing_name";
    public static final String PREF_APP_OPEN_COUNT = "pref_app_open_count";
    public static final String PREF_APP_LAST_OPEN_TIME = "pref_app_last_open_time";
    public static final String PREF_APP_SELECTED_THEME_ID = "pref_app_selected_theme_id";
    public static final String PREF_DOWNLOAD_IS_EXTERNAL_PREFS_READED = "pref_download_is_external_prefs_readed";
    public static final String PREF_BROWSER_DOMAIN_DETAILS = "pref_browser_domain_details";
    /**
     * The current and history download-start lists go to two separate keys, each written by its
     * own editor in writeDownloadStartDatasToPrefs.
     */
    public static final String PREF_DOWNLOAD_START_DATA_CURRENT_ITEM_LIST = "pref_download_start_data_current_item_list";
    public static final String PREF_DOWNLOAD_START_DATA_HISTORY_ITEM_LIST = "pref_download_start_data_history_item_list";
    public static final String PREF_DOWNLOAD_DIALOG_VIDEO_SEARCH_SITE_URL = "pref_download_dialog_video_search_site_url";
    public static final String PREF_APP_RATE_US_PAGE_URL = "pref_app_rate_us_page_url";
    public static final String PREF_APP_HELP_PAGE_URL = "pref_app_help_page_url";
    public static final String PREF_APP_FEEDBACK_PAGE_URL = "pref_app_feedback_page_url";
    public static final String PREF_APP_PRIVACY_POLICY_PAGE_URL = "pref_app_privacy_policy_page_url";
    public static final String PREF_APP_IS_RATE_US_PAGE_VISITED = "pref_app_is_rate_us_page_visited";
    public static final String PREF_APP_IS_PRIVACY_POLICY_ACCEPTED = "pref_app_is_privacy_policy_accepted";
    public static final String PREF_APP_INSTALLION_UNIQUE_ID = "pref_app_installion_unique_id";
    public static final String PREF_APP_REMOTE_PREF_PAGE = "pref_app_remote_pref_page";
    public static final String PREF_APP_SEND_DOWNLOAD_INFO_PAGE = "pref_app_send_download_info_page";
    public static final String PREF_APP_SEND_PUSH_MESSAGE_INFO_PAGE = "pref_app_send_push_message_info_page";
    public static final String PREF_APP_PUSH_SERVICE_PAGE = "pref_app_push_service_page";
    public static final String PREF_APP_MARKET_URL = "pref_app_market_url";
    public static final String PREF_APP_PACKAGE = "pref_app_package";
    public static final String PREF_DOWNLOAD_DIALOG_IS_SEND_BACKGROUND_ENABLED = "pref_download_dialog_is_send_background_enabled";
    public static final String PREF_APP_INSTALL_REFERRER_PATH = "pref_app_install_referrer_path";
    public static final String PREF_APP_EXTERNAL_FILE_REQUIRED = "pref_app_external_file_required";
    public static final String PREF_APP_FAVORITES_IMAGE_FOLDER_PATH = "pref_app_favorites_image_folder_path";
    public static final String PREF_PUSH_MESSAGE_DATABASE_ID = "pref_push_message_database_id";
    public static final String PREF_PUSH_MESSAGE_NOTIFICATED_DATABASE_ID = "pref_push_message_natoficated_database_id";
    public static final String PREF_PUSH_MESSAGE_URL = "pref_push_message_url";
    public static final String PREF_PUSH_MESSAGE_TEXT = "pref_push_message_text";
    public static final String PREF_PUSH_MESSAGE_REFRESH_RATE = "pref_push_message_refresh_rate";
    public static final String PREF_PUSH_MESSAGE_IS_ENABLED = "pref_push_message_id_enabled";
    public static final String PREF_PUSH_MESSAGE_TYPE = "pref_push_message_type";
    public static final String PREF_PUSH_MESSAGE_LAST_ID = "pref_push_message_last_id";
    public static final String PREF_PUSH_MESSAGE_ID = "pref_push_message_id";


    /**
     * Set by the first getInstance call and never replaced, so every caller shares the same
     * fields.
     */
    private static AD singletonObject;

    /**
     * Not assigned in the constructor. getUserAgent checks it for null and, when it is null,
     * builds an agent without touching any WebView settings.
     */
    public WebSettings webSettings;

    /**
     * Not assigned in the constructor. getUserAgent reads the package version through it inside
     * try blocks; if it is null, the resulting exception is caught and the version is left off the
     * agent.
     */
    public MainActivity mActivity;
    public Context appContext;
    public Resources appRes;
    public SharedPreferences appPrefs;
    public SharedPreferences.Editor prefEditor;

    // browser data
    public ArrayList<VisitedSites> visitedSites;
    public ArrayList<BookmarkSites> bookmarkSites;
    public ArrayList<SearchEngineSites> searchSites;
    public ArrayList<Drawable> searchEngineDrawables;
    public ArrayList<String> removedSpeedDialSites;
    public HashMap<String, DomainDetails> domainDetails;

    // music player data
    public ArrayList<PlaylistItem> playlist;
    /**
     * Persisted next to the playlist by writePlaylistToPrefs under
     * PREF_MUSIC_SELECTED_PLAYLIST_ITEM_INDEX.
     */
    public int playListPos;
    // music player modes
    public PlayModeTypes shuffleMode;
    public PlayModeTypes repeatMode;
    public PlayModeTypes playerMode;

    // music player states
    public boolean playerIsActive;
    public Boolean youtubeWarning;

    // downloadmanager data
    public ArrayList<DownloadItem> dItems;
    /**
     * Saved by writeDownloadStartDatasToPrefs only while non-null; a null list leaves the
     * previously stored string in place.
     */
    public ArrayList<DownloadStartData> dsdCurrentItems;
    public ArrayList<DownloadStartData> dsdHistoryItems;

    // browser screen data
    public boolean webview1Opened;
    /**
     * Five fixed tab slots, each with an opened flag, URL, favicon and title. The constructor
     * clears the flags and titles, but URLs and favicons start as null.
     */
    public boolean webview2Opened;
    public boolean webview3Opened;
    public boolean webview4Opened;
    public boolean webview5Opened;
    public String webview1Url;
    public String webview2Url;
    public String webview3Url;
    public String webview4Url;
    public String webview5Url;
    public Bitmap webview1Favicon;
    public Bitmap webview2Favicon;
    public Bitmap webview3Favicon;
    public Bitmap webview4Favicon;
    public Bitmap webview5Favicon;
    public String webview1PageTitle;
    public String webview2PageTitle;
    public String webview3PageTitle;
    public String webview4PageTitle;
    public String webview5PageTitle;
    /**
     * Starts at the first tab, so a lookup made before any tab is opened still has a valid slot.
     */
    public VisibleScreenTypes lastOpenedWebViewTab;

    // image thumb folder path
    public String folderPathImageThumbs;

    // files
    public ArrayList<File> imageFiles;
    public ArrayList<File> videoFiles;
    public ArrayList<File> audioFiles;
    public ArrayList<File> documentFiles;
    public ArrayList<File> apkFiles;
    public ArrayList<File> zipFiles;
    public ArrayList<File> recentFiles;
    public ArrayList<File> recentImageFiles;
    public ArrayList<File> recentVideoFiles;
    public ArrayList<File> recentAudioFiles;
    public ArrayList<File> recentDocumentFiles;
    public ArrayList<File> recentApkFiles;
    public ArrayList<File> recentZipFiles;
    /**
     * Byte totals per file category, all zero until the file lists are filled and summed
     * elsewhere.
     */
    public long imageFilesSize;
    public long videoFilesSize;
    public long audioFilesSize;
    public long documentFilesSize;
    public long apkFilesSize;
    public long zipFilesSize;
    // default values ( must used for default values on starting application )
    public String DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO;

    @SuppressLint("NewApi")
    private AD(Context appContext)
    {
        this.webview1Opened = false;
        this.webview2Opened = false;
        this.webview3Opened = false;
        this.webview4Opened = false;
        this.webview5Opened = false;
        this.webview1PageTitle = "";
        this.webview2PageTitle = "";
        this.webview3PageTitle = "";
        this.webview4PageTitle = "";
        this.webview5PageTitle = "";
        // Defaults cover the tab flags, titles and last tab here, followed by music modes, empty
        // file lists with zero sizes, and the download folder default.
        lastOpenedWebViewTab = VisibleScreenTypes.webView1;

        // A fresh instance starts with shuffle and repeat on and the player paused; these values
        // are not read from preferences.
        this.shuffleMode = PlayModeTypes.shuffle_on;
        this.repeatMode = PlayModeTypes.repeat_on;
        this.playerMode = PlayModeTypes.player_paused;

        this.playerIsActive = false;
        this.youtubeWarning = false;

        this.folderPathImageThumbs = "";

        // File lists are created empty rather than left null, so callers can iterate or add to
        // them right after getInstance.
        this.imageFiles = new ArrayList<File>();
        this.videoFiles = new ArrayList<File>();
        this.audioFiles = new ArrayList<File>();
        this.documentFiles = new ArrayList<File>();
        this.apkFiles = new ArrayList<File>();
        this.zipFiles = new ArrayList<File>();
        this.recentFiles = new ArrayList<File>();
        this.recentImageFiles = new ArrayList<File>();
        this.recentVideoFiles = new ArrayList<File>();
        this.recentAudioFiles = new ArrayList<File>();
        this.recentDocumentFiles = new ArrayList<File>();
        this.recentApkFiles = new ArrayList<File>();
        this.recentZipFiles = new ArrayList<File>();
        this.imageFilesSize = 0;
        this.videoFilesSize =0;
        this.audioFilesSize=0;
        this.documentFilesSize=0;
        this.apkFilesSize=0;
        this.zipFilesSize=0;

        // Takes the compiled-in default first; the check below then replaces it with the public
        // Downloads directory path when that path is available.
        this.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO = ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_;


        // Context-dependent fields are set only after the plain defaults. appPrefs is the default
        // preference file, the same one PreferenceManager-based settings screens use.
        this.appContext = appContext;
        this.appRes = this.appContext.getResources();
        this.appPrefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);

        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() != null)
        {
            DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // The thumbnail folder sits under the app's internal files directory and ends with a
        // slash, so a file name can be appended directly. This overwrites the empty string
        // assigned earlier.
        this.folderPathImageThumbs = this.appContext.getFilesDir().getAbsolutePath() + "/cache/image_thumbs/";
    }

    /**
     * Creates the instance on first use only. Later calls ignore their context argument and return
     * the object built from the first one.
     */
    public static AD getInstance(Context context)
    {
        if (singletonObject == null)
        {
            singletonObject = new AD(context);
        }

        return singletonObject;
    }

    /**
     * Each helper writes one area with its own editor, and each skips a null list, so writePrefs
     * stores only what has been loaded or built. The order has no dependencies; every call goes
     * through applyPrefs.
     */
    public void writePrefs()
    {

        writeDownloadsToPrefs();
        writePlaylistToPrefs();
        writeBookmarsToPrefs();
        writeVisitedSitesToPrefs();
        writeSearchSitesToPrefs();
        writeDownloadStartDatasToPrefs();
        writeDomainDetailsToPrefs();
        writeRemovedSpeedDialSitesToPrefs();
    }

    private void writeDownloadsToPrefs()
    {
        // A null list is not written, keeping the old stored value; an empty list overwrites it
        // with the serialized form of nothing.
        if (dItems != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_DOWNLOAD_ITEM_LIST, DownloadItem.MassSerialize(dItems)));
    }

    private void writeDownloadStartDatasToPrefs()
    {
        // Current and history lists are checked and written independently, so one can be saved
        // while the other is still null.
        if (dsdCurrentItems != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_DOWNLOAD_START_DATA_CURRENT_ITEM_LIST, DownloadStartData.MassSerialize(dsdCurrentItems)));

        if (dsdHistoryItems != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_DOWNLOAD_START_DATA_HISTORY_ITEM_LIST, DownloadStartData.MassSerialize(dsdHistoryItems)));
    }

    private void writeDomainDetailsToPrefs()
    {
        if (domainDetails != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_BROWSER_DOMAIN_DETAILS, DomainDetails.MassSerialize(domainDetails)));
    }

    @SuppressLint("NewApi")
    public static void applyPrefs(SharedPreferences.Editor editor)
    {
        // On API 9 and newer, apply() updates the in-memory preferences at once and writes to disk
        // in the background. Older versions only have commit(), which writes synchronously.
        // @SuppressLint covers the apply() call, which the version check guards at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        }
        else
        {
            editor.commit();
        }
    }

    private void writePlaylistToPrefs()
    {
        // Both the playlist string and the selected index are put on one editor, so they reach
        // storage in a single apply or commit.
        if (playlist != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_MUSIC_PLAYLIST, PlaylistItem.MassSerialize(playlist)).putInt(PREF_MUSIC_SELECTED_PLAYLIST_ITEM_INDEX, playListPos));
    }


    private void writeBookmarsToPrefs()
    {
        if (bookmarkSites != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_BROWSER_BOOKMARK_SITE_LIST, BookmarkSites.MassSerialize(bookmarkSites)));
    }


    private void writeVisitedSitesToPrefs()
    {
        if (visitedSites != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_BROWSER_VISITED_SITE_LIST, VisitedSites.MassSerialize(visitedSites)));
    }

    private void writeRemovedSpeedDialSitesToPrefs()
    {
        // Builds one string with the separator between entries only, never after the last one. For
        // example, ["a","b","c"] becomes "a#bsis#b#bsis#c" and a one-entry list is stored bare.
        String removedSites = "";

        if (removedSpeedDialSites != null)
        {
            for (int i = 0; i < removedSpeedDialSites.size(); i++)
            {
                removedSites += removedSpeedDialSites.get(i);

                if (i + 1 < removedSpeedDialSites.size())
                {
                    removedSites += "#bsis#"; // separator between entries
                }

            }

            // Runs only for a non-null list. An empty list stores the empty string, replacing any
            // earlier value.
            AD.applyPrefs(appPrefs.edit().putString(PREF_BROWSER_REMOVED_SPEEDDIAL_SITE_LIST, removedSites));
        }
    }

    private void writeSearchSitesToPrefs()
    {
        if (searchSites != null)
            AD.applyPrefs(appPrefs.edit().putString(PREF_BROWSER_SEARCH_SITE_LIST, SearchEngineSites.MassSerialize(searchSites)));
    }

    /*
     * Returns the selected application theme
     */
    public int getSelectedApplicationTheme()
    {
        // The stored value is a ThemeTypes theme id, not a resource id; this method maps it to the
        // style resource for normal screens.
        int selectedTheme = appPrefs.getInt(PREF_APP_SELECTED_THEME_ID, ADDef.DEFLT_APP_SELECTED_THEME_ID);

        // Starts from the light-with-dark-action-bar resource, so any stored id that matches none
        // of the branches below, for example an out-of-range int, falls back to that theme.
        int retVal = ThemeTypes.dmfa_apptheme_lightwithdarkactionbar_resource_id;

        if (selectedTheme == ThemeTypes.dmfa_apptheme_light)
        {
            retVal = ThemeTypes.dmfa_apptheme_light_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_dark)
        {
            retVal = ThemeTypes.dmfa_apptheme_dark_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_lightwithdarkactionbar)
        {
            retVal = ThemeTypes.dmfa_apptheme_lightwithdarkactionbar_resource_id;
        }

        return retVal;
    }

    /*
     * Returns the selected application theme for fullscreen mode
     */
    public int getSelectedApplicationTheme_Fullscreen()
    {
        // Same mapping as getSelectedApplicationTheme, but it returns the fullscreen style
        // resources, with the same fallback for unknown ids.
        int selectedTheme = appPrefs.getInt(PREF_APP_SELECTED_THEME_ID, ADDef.DEFLT_APP_SELECTED_THEME_ID);

        int retVal = ThemeTypes.dmfa_apptheme_fullscreen_lightwithdarkactionbar_resource_id;

        if (selectedTheme == ThemeTypes.dmfa_apptheme_light)
        {
            retVal = ThemeTypes.dmfa_apptheme_fullscreen_light_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_dark)
        {
            retVal = ThemeTypes.dmfa_apptheme_fullscreen_dark_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_lightwithdarkactionbar)
        {
            retVal = ThemeTypes.dmfa_apptheme_fullscreen_lightwithdarkactionbar_resource_id;
        }
        return retVal;
    }

    /*
     * Returns the selected application theme for splash mode
     */
    public int getSelectedApplicationTheme_Splash()
    {
        // Splash variant of the same id-to-resource mapping; unmatched ids get the
        // light-with-dark-action-bar splash style.
        int selectedTheme = appPrefs.getInt(PREF_APP_SELECTED_THEME_ID, ADDef.DEFLT_APP_SELECTED_THEME_ID);

        int retVal = ThemeTypes.dmfa_apptheme_splash_lightwithdarkactionbar_resource_id;

        if (selectedTheme == ThemeTypes.dmfa_apptheme_light)
        {
            retVal = ThemeTypes.dmfa_apptheme_splash_light_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_dark)
        {
            retVal = ThemeTypes.dmfa_apptheme_splash_dark_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_lightwithdarkactionbar)
        {
            retVal = ThemeTypes.dmfa_apptheme_splash_lightwithdarkactionbar_resource_id;
        }
        return retVal;
    }


    /*
     * Returns the selected application theme for Dialog mode
     */
    public int getSelectedApplicationTheme_Dialog()
    {
        // Dialog variant of the mapping; an unknown stored id yields the
        // light-with-dark-action-bar dialog style.
        int selectedTheme = appPrefs.getInt(PREF_APP_SELECTED_THEME_ID, ADDef.DEFLT_APP_SELECTED_THEME_ID);

        int retVal = ThemeTypes.dmfa_apptheme_dialog_lightwithdarkactionbar_resource_id;

        if (selectedTheme == ThemeTypes.dmfa_apptheme_light)
        {
            retVal = ThemeTypes.dmfa_apptheme_dialog_light_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_dark)
        {
            retVal = ThemeTypes.dmfa_apptheme_dialog_dark_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_lightwithdarkactionbar)
        {
            retVal = ThemeTypes.dmfa_apptheme_dialog_lightwithdarkactionbar_resource_id;
        }
        return retVal;
    }

    /*
     * Returns the selected application theme for Preferences mode
     */
    public int getSelectedApplicationTheme_Preferences()
    {
        // Preferences-screen variant; unmatched ids again fall back to the
        // light-with-dark-action-bar style.
        int selectedTheme = appPrefs.getInt(PREF_APP_SELECTED_THEME_ID, ADDef.DEFLT_APP_SELECTED_THEME_ID);

        int retVal = ThemeTypes.dmfa_apptheme_preferences_lightwithdarkactionbar_resource_id;

        if (selectedTheme == ThemeTypes.dmfa_apptheme_light)
        {
            retVal = ThemeTypes.dmfa_apptheme_preferences_light_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_dark)
        {
            retVal = ThemeTypes.dmfa_apptheme_preferences_dark_resource_id;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_lightwithdarkactionbar)
        {
            retVal = ThemeTypes.dmfa_apptheme_preferences_lightwithdarkactionbar_resource_id;
        }
        return retVal;
    }

    /*
     * Toggles the selected application theme
     */
    public void toggleSelectedApplicationTheme()
    {
        // Cycles the stored theme id light to dark to light-with-dark-action-bar and back to
        // light. An unrecognised stored id becomes light-with-dark-action-bar.
        int selectedTheme = appPrefs.getInt(PREF_APP_SELECTED_THEME_ID, ADDef.DEFLT_APP_SELECTED_THEME_ID);

        int retVal =  ThemeTypes.dmfa_apptheme_lightwithdarkactionbar;

        if (selectedTheme == ThemeTypes.dmfa_apptheme_light)
        {
            retVal = ThemeTypes.dmfa_apptheme_dark;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_dark)
        {
            retVal = ThemeTypes.dmfa_apptheme_lightwithdarkactionbar;
        }
        else if (selectedTheme == ThemeTypes.dmfa_apptheme_lightwithdarkactionbar)
        {
            retVal = ThemeTypes.dmfa_apptheme_light;
        }

        // Only the preference changes; screens already shown keep their theme until they read a
        // getter again.
        AD.applyPrefs(appPrefs.edit().putInt(PREF_APP_SELECTED_THEME_ID, retVal));
    }

    /*
     * Returns true if the supplied service class is running in this app right now
     */
    public boolean isMyServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the running-service list without a size cap, so a late entry
        // in the list is not cut off.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            // A match needs both the class name and this app's package name, so a same-named
            // service class from another package is not counted.
            if (serviceClass.getName().equals(service.service.getClassName())
                    && service.service.getPackageName().equals(this.appContext.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }

    /*
     * Returns true if google play services used by app is succesfully loaded
     */
    public static boolean isGooglePlayServicesSuccess(Context context)
    {
        // The checker reports status as a string, and only the exact text "Success" counts as
        // available.
        return GooglePlayServicesChecker.getGooglePlayServicesStatus(context).equals("Success");
    }

    /*
     *  Apply user agent options
     */
    public String getUserAgent()
    {
        // Starts empty. The result is empty only when no WebSettings is attached and the
        // user-agent preference is "Default".
        String userAgent = "";
        if (webSettings != null)
        {
            // A missing preference reads as "Default", so only an explicitly stored custom agent
            // takes this branch.
            if (!this.appPrefs.getString(AD.PREF_BROWSER_USER_AGENT, "Default").equals("Default"))
            {
                // Custom agent = stored agent + stored addition + package versionName, joined with
                // no extra separator. For example, agent "X", addition "/A" and version "1.2" give
                // "X/A1.2".
                userAgent = this.appPrefs.getString(AD.PREF_BROWSER_USER_AGENT, "Default") + this.appPrefs.getString(
                        AD.PREF_BROWSER_USER_AGENT_ADDITION, "/4.05d.1002.m7");

                try
                {
                    // getPackageInfo can throw for an unknown package name, and a null activity
                    // throws here too; the catch keeps the agent without its version suffix.
                    PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    userAgent += pInfo.versionName;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The built string is both pushed to the WebView settings and returned, so callers
                // and the WebView use the same agent.
                this.webSettings.setUserAgentString(userAgent);
            }
            else
            {
                // Passing null resets the WebView to its built-in agent. Reading it back then
                // gives the platform default instead of an earlier string that already carries the
                // addition, so repeated calls don't append the suffix twice.
                this.webSettings.setUserAgentString(null);

                // Default mode: platform agent + addition + versionName. With platform agent "P",
                // addition "/A" and version "1.2", the result is "P/A1.2".
                userAgent = this.webSettings.getUserAgentString() + this.appPrefs.getString(AD.PREF_BROWSER_USER_AGENT_ADDITION,
                        "/4.05d.1002.m7");

                try
                {
                    PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    userAgent += pInfo.versionName;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                this.webSettings.setUserAgentString(userAgent);
            }
        }
        else
        {
            // Without WebSettings only a custom agent can be built; with the "Default" setting
            // this branch leaves userAgent empty and the method returns "".
            if (!this.appPrefs.getString(AD.PREF_BROWSER_USER_AGENT, "Default").equals("Default"))
            {
                // Same concatenation as the custom branch with WebSettings, but nothing is applied
                // to a WebView; the caller only gets the string.
                userAgent = this.appPrefs.getString(AD.PREF_BROWSER_USER_AGENT, "Default") + this.appPrefs.getString(
                        AD.PREF_BROWSER_USER_AGENT_ADDITION, "/4.05d.1002.m7");

                try
                {
                    PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    userAgent += pInfo.versionName;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return userAgent;
    }

    /*
     * Returns cookie of the supplied url
     */
    public String getCookie(String targetURL)
    {
        // The result is never null: a missing cookie manager, an older platform or a very short
        // value all end up as ".".
        String retVal = "";

        // Below KitKat no lookup is made and the fixed "." is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null)
            {
                // CookieManager.getCookie returns null when the URL has no cookies; the check
                // below turns that into ".".
                retVal = cookieManager.getCookie(targetURL);
            }
            else
            {
                retVal = ".";
            }
        }
        else
        {
            retVal = ".";
        }

        // Values shorter than two characters, such as "" or a single character, are replaced by
        // ".", while something like "k=v" passes through unchanged.
        if (retVal == null || retVal.length() < 2)
        {
            retVal = ".";
        }

        return retVal;
    }
}
