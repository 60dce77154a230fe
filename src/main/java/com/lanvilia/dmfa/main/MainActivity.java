/*
 * Runs the app's main screen. onCreate builds five hidden WebViews and adds all fragments in one
 * synchronous transaction. Each fragment later reports itself through sendToActivity, which
 * registers it as an observer of the ApplicationModel. visibleScreen decides what is shown:
 * showScreen hides the old fragment or tab and shows the new one, mapping tabs to
 * VisibleScreenTypes by their offset from webView1. Tab state lives in appData's webviewN fields
 * and is written only through setTabState. Intents, activity results and fragment commands all
 * lead into startNewDownload or openWebPage, and a main-thread Handler drives the music progress
 * and interstitial timers.
 */
package com.lanvilia.dmfa.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.InAppBilling;
import com.lanvilia.dmfa.browser.AddressBarActivity;
import com.lanvilia.dmfa.browser.AddressBarFragment;
import com.lanvilia.dmfa.browser.BrowserHistoryExpandableListAdapter;
import com.lanvilia.dmfa.browser.MyWebChromeClient;
import com.lanvilia.dmfa.browser.MyWebView;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.DownloadManagerFragment;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.FileManagerFragment;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.filemanager.tasks.FileManagerDataCollector;
import com.lanvilia.dmfa.filemanager.tasks.FileThumbImageUpdater;
import com.lanvilia.dmfa.home.HomePageFragment;
import com.lanvilia.dmfa.main.ads.BannerAdLoaderFactory;
import com.lanvilia.dmfa.main.ads.IBannerAdLoader;
import com.lanvilia.dmfa.main.ads.IInterstatitalAdLoader;
import com.lanvilia.dmfa.main.ads.InterstatitalAdLoaderFactory;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.MenuItemTypes;
import com.lanvilia.dmfa.main.structs.ResultCodes;
import com.lanvilia.dmfa.main.structs.VisibleScreenTypes;
import com.lanvilia.dmfa.main.tasks.ApplicationInitializerTask;
import com.lanvilia.dmfa.main.tasks.ExternalFileNameReaderTask;
import com.lanvilia.dmfa.main.tasks.FavoritesIconDownloadTask;
import com.lanvilia.dmfa.main.tasks.RemotePrefsTask;
import com.lanvilia.dmfa.musicplayer.MusicPlayerFragment;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.navigation.NavigationDrawerFragment;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;
import com.lanvilia.dmfa.service.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Locale;

import idm.full.downloader.download.manager.R;

/**
 * The single screen of the app: holds the home, downloads, files and music fragments, the five
 * browser tabs and the navigation drawers, and carries out the fragments' sendToActivity commands.
 */
public class MainActivity extends AppCompatActivity implements MyFragment.ActivityCallback
{
    /**
     * The process-wide model singleton; appData is taken from it.
     */
    private ApplicationModel appModel;
    private AD appData;

    /**
     * Created anew in each onCreate. A fragment is treated as usable only once it has reported
     * itself loaded and its initialized flag is set.
     */
    private NavigationDrawerFragment navigationDrawerFragment;
    private HomePageFragment homePageFragment;
    private DownloadManagerFragment downloadManagerFragment;
    private FileManagerFragment fileManagerFragment;
    private MusicPlayerFragment musicPlayerFragment;
    private AddressBarFragment addressBarFragment;

    // the five browser tabs; their state for the drawer is kept in appData.webviewN*
    private final MyWebView[] webViews = new MyWebView[5];
    /**
     * Starts on the home page, which matches the fragments left visible by the transaction in
     * onCreate.
     */
    private VisibleScreenTypes visibleScreen = VisibleScreenTypes.browserhomepage;

    private IBannerAdLoader bannerAdLoader;
    private IInterstatitalAdLoader interstatitalAdLoader;
    /**
     * Main-looper handler for the repeating runnables; onDestroy removes everything queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The model is fetched first because the theme and every later step read appData.
        appModel = ApplicationModel.getInstance(this);
        appData = appModel.appData;
        appData.mActivity = this;
        // The theme must be set before super.onCreate to apply to this activity.
        setTheme(appData.getSelectedApplicationTheme());
        // The fragments are created here every time, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_id));
        ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        // Tabs are created in index order, and each is inserted at child 0 of the container. This
        // places them under the fragment views added afterwards.
        for (int i = 0; i < webViews.length; i++)
            webViews[i] = createWebView(i);
        // The shared WebSettings handle is taken from tab 0.
        appData.webSettings = webViews[0].getSettings();

        navigationDrawerFragment = new NavigationDrawerFragment();
        homePageFragment = new HomePageFragment();
        downloadManagerFragment = new DownloadManagerFragment();
        fileManagerFragment = new FileManagerFragment();
        musicPlayerFragment = new MusicPlayerFragment();
        addressBarFragment = new AddressBarFragment();
        // commitNow makes the fragments exist and be hidden immediately, before handleIntent
        // further down can call showScreen. Only the home page and the address bar are left
        // showing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.navigation_drawer, navigationDrawerFragment)
                .add(R.id.container, homePageFragment)
                .add(R.id.container, downloadManagerFragment).hide(downloadManagerFragment)
                .add(R.id.container, fileManagerFragment).hide(fileManagerFragment)
                .add(R.id.container, musicPlayerFragment).hide(musicPlayerFragment)
                .add(R.id.container, addressBarFragment)
                .commitNow();

        // Counts each creation of this activity and records when it happened.
        AD.applyPrefs(appData.appPrefs.edit()
                .putInt("pref_app_open_count", appData.appPrefs.getInt("pref_app_open_count", ADDef.DEFLT_APP_OPEN_COUNT) + 1)
                .putLong("pref_app_last_open_time", System.currentTimeMillis()));

        // execute() puts this task on AsyncTask's serial executor, while the tasks below run in
        // parallel on the thread pool.
        new ApplicationInitializerTask(appModel).execute();
        new FileManagerDataCollector(appModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The external file-name reader runs only when this preference is true; its default is
        // false.
        if (appData.appPrefs.getBoolean("pref_app_external_file_required", false))
            new ExternalFileNameReaderTask(appModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The four values the server is told: the device's SDK level, model, language and country.
        new RemotePrefsTask(appModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(Build.VERSION.SDK_INT),
                Build.MODEL, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        // PushService is started only if it is not already running.
        if (!appData.isMyServiceRunning(PushService.class))
            startService(new Intent(this, PushService.class));

        initAds();
        // The launching intent is handled here; intents that arrive later come through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // By this point the fragments have been created, so the address bar can be told to close.
        super.onPostCreate(savedInstanceState);
        // The address bar fragment is shown only when asked for.
        addressBarFragment.sendToFragment(null, "addressBarClose");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent is passed on directly; getIntent() still returns the launching one.
        handleIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The activity reference is renewed on every resume as well as in onCreate.
        appData.mActivity = this;
        if (bannerAdLoader != null) bannerAdLoader.onResume();
        if (interstatitalAdLoader != null) interstatitalAdLoader.onResume();
    }

    @Override
    protected void onPause()
    {
        // All of appData's lists are saved on every pause, so they are already written if the
        // process is killed later.
        appData.writePrefs();
        if (bannerAdLoader != null) bannerAdLoader.onPause();
        if (interstatitalAdLoader != null) interstatitalAdLoader.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the handler stops both the music progress loop and the interstitial timer.
        handler.removeCallbacksAndMessages(null);
        if (bannerAdLoader != null) bannerAdLoader.onDestroy();
        if (interstatitalAdLoader != null) interstatitalAdLoader.onDestroy();
        super.onDestroy();
    }

    /**
     * Carries out a command sent by a fragment; always returns null.
     */
    @Override
    public Object sendToActivity(Object data, String command)
    {
        // Commands are matched by exact string, and an unrecognized command does nothing.
        if (command.equals("openWebPageOnAvailableTab"))
        {
            openWebPage((String) data, getAvailableTabIndex());
        }
        else if (command.equals("browserGoclick") || command.equals("addressBarSendUrl"))
        {
            // The page opens in the tab that is visible, or in a free tab when no tab is showing.
            openWebPage((String) data, getWebViewIndex(visibleScreen) >= 0 ? getWebViewIndex(visibleScreen) : getAvailableTabIndex());
        }
        else if (command.equals("addressBarOpen"))
        {
            addressBarFragment.sendToFragment(data, "addressBarOpen");
        }
        else if (command.equals("musicPlayerRemoteMediaPause") || command.equals("addFilesToPlaylist"))
        {
            // The command is forwarded unchanged with null data, then the menu is rebuilt.
            musicPlayerFragment.sendToFragment(null, command);
            supportInvalidateOptionsMenu();
        }
        else if (command.equals("startPlayerProgressBarUpdater"))
        {
            startPlayerProgressBarUpdater();
        }
        else if (command.equals("startFileThumbCreation"))
        {
            // data is the path string that is handed to the thumbnail task.
            new FileThumbImageUpdater(appModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String) data);
        }
        else if (command.equals("startVideoAtFullscreenPlayer"))
        {
            startVideoAtFullscreenPlayer((String) data);
        }
        else if (command.equals("startNewDownload"))
        {
            // Only the url, name, cookie, auth, referer and user agent are used. The file type is
            // recomputed from the name, and fileSize is not passed on.
            DownloadStartData dsd = (DownloadStartData) data;
            startNewDownload(dsd.url, dsd.fileName, dsd.cookie, dsd.auth, dsd.referer, dsd.userAgent);
        }
        else if (command.equals("fragmentLoadedNavigation"))
        {
            // The fragment is registered as an observer before its drawers are set up with the
            // left and right drawer ids.
            fragmentLoaded(navigationDrawerFragment);
            navigationDrawerFragment.setUp(R.id.navigation_drawer, R.id.navigation_drawer_right, (DrawerLayout) findViewById(R.id.drawer_layout));
        }
        else if (command.equals("fragmentLoadedHomepage"))
        {
            fragmentLoaded(homePageFragment);
            // the home page is the screen the app starts on
            if (visibleScreen == VisibleScreenTypes.browserhomepage)
                homePageFragment.showCalled();
        }
        else if (command.equals("fragmentLoadedDownloads"))
        {
            fragmentLoaded(downloadManagerFragment);
        }
        else if (command.equals("fragmentLoadedFiles"))
        {
            fragmentLoaded(fileManagerFragment);
        }
        else if (command.equals("fragmentLoadedMusic"))
        {
            fragmentLoaded(musicPlayerFragment);
        }
        else if (command.equals("onLeftNavigationDrawerItemSelected"))
        {
            // data is unboxed from an Integer, so a null value would throw.
            onNavigationDrawerItemSelected((Integer) data);
        }
        return null;
    }

    private void fragmentLoaded(MyFragment fragment)
    {
        fragment.initialized = true;
        appModel.addObserver(fragment);
    }

    private void onNavigationDrawerItemSelected(int item)
    {
        // Checked in order. An id that matches none of these falls through to the tab loop, and if
        // it matches no tab or close id either, nothing happens.
        if (item == NavigationDrawerSelectionTypes.main_home_page)
            showScreen(VisibleScreenTypes.browserhomepage);
        else if (item == NavigationDrawerSelectionTypes.main_downloads)
            showScreen(VisibleScreenTypes.downloadManager);
        else if (item == NavigationDrawerSelectionTypes.main_files)
            showScreen(VisibleScreenTypes.fileManager);
        else if (item == NavigationDrawerSelectionTypes.main_video_player)
        {
            // The app's videos are the files screen's video category; its rows play in the full-screen player.
            showScreen(VisibleScreenTypes.fileManager);
            // Simulates a tap on the videos row so that the file screen's own click listener opens
            // that category.
            fileManagerFragment.getView().findViewById(R.id.filemanager_videos_linear_layout).performClick();
        }
        else if (item == NavigationDrawerSelectionTypes.main_music_player)
            showScreen(VisibleScreenTypes.musicPlayer);
        else if (item == NavigationDrawerSelectionTypes.bottom_options)
            openSettings();
        else if (item == NavigationDrawerSelectionTypes.bottom_help)
            openWebPage(appData.appPrefs.getString("pref_app_help_page_url", " "), getAvailableTabIndex());
        else
        {
            // tabs[i] and closes[i] line up with webViews[i], and all five pairs are checked.
            int[] tabs = {NavigationDrawerSelectionTypes.sub_browser_tab_1, NavigationDrawerSelectionTypes.sub_browser_tab_2,
                    NavigationDrawerSelectionTypes.sub_browser_tab_3, NavigationDrawerSelectionTypes.sub_browser_tab_4,
                    NavigationDrawerSelectionTypes.sub_browser_tab_5};
            int[] closes = {NavigationDrawerSelectionTypes.sub_browser_tab_1_close, NavigationDrawerSelectionTypes.sub_browser_tab_2_close,
                    NavigationDrawerSelectionTypes.sub_browser_tab_3_close, NavigationDrawerSelectionTypes.sub_browser_tab_4_close,
                    NavigationDrawerSelectionTypes.sub_browser_tab_5_close};
            for (int i = 0; i < webViews.length; i++)
            {
                if (item == tabs[i])
                    showScreen(VisibleScreenTypes.values()[VisibleScreenTypes.webView1.ordinal() + i]);
                else if (item == closes[i])
                    closeTab(i);
            }
        }
    }

    // ---------------------------------------------------------------- screens

    private MyFragment getScreenFragment(VisibleScreenTypes screen)
    {
        // Browser tabs and any other screen map to null, which showScreen and onBackPressed treat
        // as having no fragment.
        switch (screen)
        {
            case browserhomepage: return homePageFragment;
            case downloadManager: return downloadManagerFragment;
            case fileManager: return fileManagerFragment;
            case musicPlayer: return musicPlayerFragment;
            default: return null;
        }
    }

    private static int getWebViewIndex(VisibleScreenTypes screen)
    {
        // For example, webView3 gives 2. Any screen outside the five tab values gives -1.
        int index = screen.ordinal() - VisibleScreenTypes.webView1.ordinal();
        return (index >= 0 && index < 5) ? index : -1;
    }

    /**
     * Hides the visible screen and shows the given one; a browser tab shows its WebView with no
     * fragment.
     */
    private void showScreen(VisibleScreenTypes screen)
    {
        // Both fragments are looked up before visibleScreen changes.
        MyFragment oldFragment = getScreenFragment(visibleScreen);
        MyFragment newFragment = getScreenFragment(screen);
        // The old tab's WebView is always hidden. If the same tab is chosen again, the step below
        // makes it visible again.
        if (getWebViewIndex(visibleScreen) >= 0)
            webViews[getWebViewIndex(visibleScreen)].setVisibility(View.GONE);
        // Showing the screen that is already visible skips the hide, so hideCalled and showCalled
        // are not fired for it.
        if (oldFragment != null && oldFragment != newFragment)
        {
            // commitNow completes the hide before hideCalled runs.
            getSupportFragmentManager().beginTransaction().hide(oldFragment).commitNow();
            oldFragment.hideCalled();
        }
        visibleScreen = screen;
        if (getWebViewIndex(screen) >= 0)
        {
            // getAvailableTabIndex falls back to this tab once all five tabs are open.
            appData.lastOpenedWebViewTab = screen;
            webViews[getWebViewIndex(screen)].setVisibility(View.VISIBLE);
            // Tabs use a plain title instead of a custom action bar view, with the title taken
            // from that tab's state.
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setTitle(getTabTitle(getWebViewIndex(screen)));
        }
        if (newFragment != null && newFragment != oldFragment)
        {
            getSupportFragmentManager().beginTransaction().show(newFragment).commitNow();
            newFragment.showCalled();
        }
        // Rebuilding the menu lets onPrepareOptionsMenu add or leave out the tab items.
        supportInvalidateOptionsMenu();
    }

    // ---------------------------------------------------------------- browser

    private MyWebView createWebView(final int index)
    {
        // Every callback below captures this index, so its updates go to this tab's fields even if
        // another tab is showing.
        MyWebView webView = new MyWebView(this);
        webView.setVisibility(View.GONE);
        webView.setWebChromeClient(new MyWebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // A title update keeps the tab's opened flag as it is and takes the url from the
                // view.
                setTabState(index, isTabOpened(index), view.getUrl(), title, null);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon)
            {
                setTabState(index, isTabOpened(index), view.getUrl(), null, icon);
                // The icon is also written to disk, under the url's domain hash.
                saveFavicon(view.getUrl(), icon);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The tab state is updated before the visit is recorded.
                setTabState(index, isTabOpened(index), url, view.getTitle(), null);
                addVisitedSite(url, view.getTitle());
            }
        });
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // A download started from a page creates no DownloadItem. It is added to
                // dsdCurrentItems, and the right downloads drawer is refreshed and opened.
                DownloadStartData dsd = new DownloadStartData();
                dsd.url = url;
                dsd.fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                dsd.fileType = getFileType(dsd.fileName);
                dsd.cookie = appData.getCookie(url);
                // The referer is the tab's current page. auth "." is the same value
                // startNewDownload uses when auth is null.
                dsd.referer = webViews[index].getUrl();
                dsd.userAgent = userAgent;
                dsd.auth = ".";
                dsd.fileSize = contentLength;
                appData.dsdCurrentItems.add(dsd);
                navigationDrawerFragment.refreshDownloadStartDataViews();
                navigationDrawerFragment.sendToFragment(null, "openRightDownloadsDrawer");
            }
        });
        ((FrameLayout) findViewById(R.id.container)).addView(webView, 0);
        return webView;
    }

    private int getAvailableTabIndex()
    {
        // Returns the lowest index whose opened flag is false. If all five are open, it returns
        // the last opened tab's index, or 0 when that screen is not a tab.
        for (int i = 0; i < webViews.length; i++)
        {
            if (!isTabOpened(i))
                return i;
        }
        // with every tab in use the last opened one is reused
        return Math.max(getWebViewIndex(appData.lastOpenedWebViewTab), 0);
    }

    private void openWebPage(String url, int index)
    {
        url = url.trim();
        if (!url.contains("://"))
            url = "http://" + url;
        // The url stands in as the title until onReceivedTitle delivers the real one.
        setTabState(index, true, url, url, null);
        webViews[index].loadUrl(url);
        // The tab's screen is found by ordinal offset, the same way as in the drawer loop.
        showScreen(VisibleScreenTypes.values()[VisibleScreenTypes.webView1.ordinal() + index]);
        navigationDrawerFragment.sendToFragment(null, "navigationFaviconAndTitleUpdate");
        // A favicon download is started for every page opened this way.
        new FavoritesIconDownloadTask(appData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private void closeTab(int index)
    {
        // Loading about:blank clears the page, and addVisitedSite ignores that url.
        webViews[index].stopLoading();
        webViews[index].loadUrl("about:blank");
        // A null url keeps the old url, and "" clears the title. A null favicon would keep the old
        // icon, which is why the switch below clears it directly.
        setTabState(index, false, null, "", null);
        switch (index)
        {
            case 0: appData.webview1Favicon = null; break;
            case 1: appData.webview2Favicon = null; break;
            case 2: appData.webview3Favicon = null; break;
            case 3: appData.webview4Favicon = null; break;
            default: appData.webview5Favicon = null; break;
        }
        // Closing the tab that is on screen returns to the home page.
        if (getWebViewIndex(visibleScreen) == index)
            showScreen(VisibleScreenTypes.browserhomepage);
    }

    private boolean isTabOpened(int index)
    {
        switch (index)
        {
            // Any index other than 0 to 3 reads tab 5. getTabTitle and setTabState follow the same
            // rule.
            case 0: return appData.webview1Opened;
            case 1: return appData.webview2Opened;
            case 2: return appData.webview3Opened;
            case 3: return appData.webview4Opened;
            default: return appData.webview5Opened;
        }
    }

    private String getTabTitle(int index)
    {
        switch (index)
        {
            case 0: return appData.webview1PageTitle;
            case 1: return appData.webview2PageTitle;
            case 2: return appData.webview3PageTitle;
            case 3: return appData.webview4PageTitle;
            default: return appData.webview5PageTitle;
        }
    }

    /**
     * Keeps a tab's state where the drawer reads it; a null url, title or favicon leaves the old
     * value.
     */
    private void setTabState(int index, boolean opened, String url, String title, Bitmap favicon)
    {
        switch (index)
        {
            case 0:
                appData.webview1Opened = opened;
                if (url != null) appData.webview1Url = url;
                if (title != null) appData.webview1PageTitle = title;
                if (favicon != null) appData.webview1Favicon = favicon;
                break;
            case 1:
                appData.webview2Opened = opened;
                if (url != null) appData.webview2Url = url;
                if (title != null) appData.webview2PageTitle = title;
                if (favicon != null) appData.webview2Favicon = favicon;
                break;
            case 2:
                appData.webview3Opened = opened;
                if (url != null) appData.webview3Url = url;
                if (title != null) appData.webview3PageTitle = title;
                if (favicon != null) appData.webview3Favicon = favicon;
                break;
            case 3:
                appData.webview4Opened = opened;
                if (url != null) appData.webview4Url = url;
                if (title != null) appData.webview4PageTitle = title;
                if (favicon != null) appData.webview4Favicon = favicon;
                break;
            default:
                appData.webview5Opened = opened;
                if (url != null) appData.webview5Url = url;
                if (title != null) appData.webview5PageTitle = title;
                if (favicon != null) appData.webview5Favicon = favicon;
                break;
        }
        // The drawer is told to redraw only after it has reported itself loaded, because page
        // callbacks can come earlier.
        if (navigationDrawerFragment.initialized)
            navigationDrawerFragment.sendToFragment(null, "navigationFaviconAndTitleUpdate");
        // The action bar title changes only for the visible tab, and only when a title was given.
        if (getWebViewIndex(visibleScreen) == index && title != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * A finished page adds a visited site, or counts another visit of a known url.
     */
    private void addVisitedSite(String url, String title)
    {
        // Null urls and the blank page of a closed tab are not recorded.
        if (url == null || url.equals("about:blank"))
            return;
        VisitedSites site = null;
        // The loop does not break, so if the same url appears twice, the last match is updated.
        for (VisitedSites visited : appData.visitedSites)
        {
            if (visited.url.equals(url))
                site = visited;
        }
        if (site == null)
        {
            site = new VisitedSites();
            site.url = url;
            site.setDomain();
            appData.visitedSites.add(site);
        }
        // An empty or missing title does not overwrite a stored one.
        if (title != null && title.length() > 0)
            site.title = title;
        // Every finished page adds one visit, updates the visit time, increments the browsed page
        // counter and saves all lists.
        site.visitCount++;
        site.lastVisitTime = System.currentTimeMillis();
        AD.applyPrefs(appData.appPrefs.edit().putInt("pref_browser_browsed_page_count",
                appData.appPrefs.getInt("pref_browser_browsed_page_count", ADDef.DEFLT_BROWSER_BROWSED_PAGE_COUNT) + 1));
        appData.writePrefs();
    }

    /**
     * Saves a page's icon where the drawer and the home page look for it.
     */
    private void saveFavicon(String url, Bitmap icon)
    {
        if (url == null || icon == null)
            return;
        try
        {
            // The name is joined by plain string concatenation, so folderPathImageThumbs must end
            // with a separator. A file looks like "favicon123favicon.png".
            new File(appData.folderPathImageThumbs).mkdirs();
            FileOutputStream out = new FileOutputStream(appData.folderPathImageThumbs + ApplicationModel.getDomainHash(url, "favicon") + ".png");
            // PNG is lossless, so the quality value of 100 has no effect.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Observers are notified only after the file has been written.
            appModel.updateWebThumbImage(url);
        }
        catch (Exception e)
        {
            // A failed write is only printed, and no update is sent.
            e.printStackTrace();
        }
    }

    private void showBrowserHistory()
    {
        final ExpandableListView historyList = new ExpandableListView(this);
        historyList.setAdapter(new BrowserHistoryExpandableListAdapter(this, appData.visitedSites));
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(historyList).create();
        historyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Each child of the history adapter is a VisitedSites.
                VisitedSites site = (VisitedSites) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                // The site opens in the visible tab or in a free tab, and then the dialog closes.
                openWebPage(site.url, getWebViewIndex(visibleScreen) >= 0 ? getWebViewIndex(visibleScreen) : getAvailableTabIndex());
                dialog.dismiss();
                return true;
            }
        });
        dialog.show();
    }

    // ---------------------------------------------------------------- downloads

    /**
     * The download's file name: the url's last path segment, without its query.
     */
    public static String getFileNameFromUrl(String url)
    {
        String name = url;
        if (name.indexOf("?") > -1)
            name = name.substring(0, name.indexOf("?"));
        if (name.indexOf("#") > -1)
            name = name.substring(0, name.indexOf("#"));
        name = name.substring(name.lastIndexOf("/") + 1);
        try
        {
            name = URLDecoder.decode(name, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return name;
    }

    private static FileTypes getFileType(String fileName)
    {
        // Spaces are replaced first so the extension can still be read from names like "my
        // song.mp3". The extension is lowercased, so "a.MP3" gives "mp3" and maps to music.
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName.replace(' ', '_')).toLowerCase(Locale.getDefault());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // apk and zip are decided by extension alone. An unknown or missing extension leaves
        // mimeType null, which gives other.
        if (ext.equals("apk"))
            return FileTypes.apk;
        if (ext.equals("zip"))
            return FileTypes.zip;
        if (mimeType != null && mimeType.startsWith("audio"))
            return FileTypes.music;
        if (mimeType != null && mimeType.startsWith("video"))
            return FileTypes.video;
        if (mimeType != null && mimeType.startsWith("image"))
            return FileTypes.image;
        return FileTypes.other;
    }

    private void startNewDownload(String url, String fileName, String cookie, String auth, String referer, String userAgent)
    {
        DownloadItem item = new DownloadItem(appModel);
        item.url = url;
        // A null or empty name falls back to the name taken from the url.
        item.fileName = (fileName == null || fileName.length() == 0) ? getFileNameFromUrl(url) : fileName;
        item.fileType = getFileType(item.fileName);
        // Missing values get defaults: cookie and auth become ".", referer becomes "", and
        // userAgent becomes the app's own.
        item.cookie = cookie == null ? "." : cookie;
        item.auth = auth == null ? "." : auth;
        item.referer = referer == null ? "" : referer;
        item.userAgent = userAgent == null ? appData.getUserAgent() : userAgent;
        // The item is marked initialized and listed before it starts.
        item.setStatus(DownloadStatus.initialized);
        appData.dItems.add(item);
        item.startDownload();
        // Saving after the start stores the list that now includes the new item.
        appData.writePrefs();
        // the downloads screen adds the row for the model's event
        appModel.updateDItem(item);
    }

    /**
     * Handles a DownloadFileDialog result, or the same extras when the dialog starts this
     * activity from outside the app.
     */
    private void handleIntent(Intent intent)
    {
        // An intent without a "type" extra is ignored.
        if (intent == null || intent.getStringExtra("type") == null)
            return;
        String type = intent.getStringExtra("type");
        String url = intent.getStringExtra("url");
        if (type.equals("download"))
        {
            startNewDownload(url, intent.getStringExtra("fileName"), intent.getStringExtra("cookie"),
                    intent.getStringExtra("auth"), intent.getStringExtra("referer"), intent.getStringExtra("userAgent"));
            // The downloads screen is shown once the download has started.
            showScreen(VisibleScreenTypes.downloadManager);
        }
        else if (type.equals("browse"))
        {
            openWebPage(url, getAvailableTabIndex());
        }
        else if (type.equals("watch_video"))
        {
            startVideoAtFullscreenPlayer(intent.getStringExtra("videoPath"));
        }
        else if (type.equals("youtube_search"))
        {
            // The file name is appended to the search url exactly as it is.
            openWebPage(appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/")
                    + intent.getStringExtra("fileName"), getAvailableTabIndex());
        }
        // Removing "type" makes the same Intent object a no-op if it is handled again.
        intent.removeExtra("type");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are acted on. The settings result reaches no branch
        // below.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == ResultCodes.DOWNLOADDIALOG_RESULTCODE)
            handleIntent(data);
        else if (requestCode == ResultCodes.ADDRESSBAR_RESULTCODE && data.getStringExtra("url") != null)
            sendToActivity(data.getStringExtra("url"), "addressBarSendUrl");
    }

    // ---------------------------------------------------------------- music and video

    /**
     * Tells the model every second while music plays, so the player's header follows the song.
     */
    private void startPlayerProgressBarUpdater()
    {
        // The flag stays true while the loop runs, and the first run is posted at once.
        appData.playerIsActive = true;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The loop ends as soon as the player is not playing and clears the flag, so it
                // must be started again by the command.
                if (appData.playerMode != PlayModeTypes.player_playing)
                {
                    appData.playerIsActive = false;
                    return;
                }
                appModel.updateMusicPlayerProgress();
                // The runnable reschedules itself every 1000 ms.
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void startVideoAtFullscreenPlayer(String pathOrUrl)
    {
        Dialog videoDialog = new Dialog(this, appData.getSelectedApplicationTheme_Fullscreen());
        VideoView videoView = new VideoView(this);
        videoDialog.setContentView(videoView);
        videoView.setVideoURI(Uri.parse(pathOrUrl.startsWith("/") ? Uri.fromFile(new File(pathOrUrl)).toString() : pathOrUrl));
        videoView.start();
        videoDialog.show();
    }

    // ---------------------------------------------------------------- menu, back, settings

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The tab's title is put back whenever the menu is recreated.
        if (getWebViewIndex(visibleScreen) >= 0)
            getSupportActionBar().setTitle(getTabTitle(getWebViewIndex(visibleScreen)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // A tab's items are added here: the drawer fragment's onCreateOptionsMenu, which runs
        // after the activity's, clears the menu.
        if (getWebViewIndex(visibleScreen) >= 0 && menu.findItem(MenuItemTypes.browAllHistory) == null)
        {
            // The check for browAllHistory keeps repeated prepares from adding the items twice.
            // Each item's order equals its id.
            menu.add(MenuItemTypes.browRoot, MenuItemTypes.browAddressBar, MenuItemTypes.browAddressBar, R.string.search_bar_search);
            menu.add(MenuItemTypes.browRoot, MenuItemTypes.browAllHistory, MenuItemTypes.browAllHistory, R.string.browser_history_today);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items handled by the base class or a fragment are consumed here, and only the rest reach
        // the switch.
        if (super.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId())
        {
            case MenuItemTypes.mainOptions:
                openSettings();
                return true;
            case MenuItemTypes.mainRateUs:
                try
                {
                    // The store url comes from a preference. If no app can open it, the exception
                    // is caught and the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appData.appPrefs.getString("pref_app_market_url", "market://details?id=idm.full.downloader.download.manager"))));
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
                return true;
            case MenuItemTypes.mainRemoveAds:
                purchaseRemoveAds();
                return true;
            case MenuItemTypes.browAddressBar:
                Intent intent = new Intent(this, AddressBarActivity.class);
                // This item exists only while a tab is visible, so the index here is never -1.
                intent.putExtra("currentText", webViews[getWebViewIndex(visibleScreen)].getUrl());
                startActivityForResult(intent, ResultCodes.ADDRESSBAR_RESULTCODE);
                return true;
            case MenuItemTypes.browAllHistory:
                showBrowserHistory();
                return true;
        }
        return false;
    }

    private void openSettings()
    {
        startActivityForResult(new Intent(this, SettingsActivity.class), ResultCodes.OPTIONS_RESULTCODE);
    }

    @Override
    public void onBackPressed()
    {
        // Back is offered in turn to the drawer, the address bar, the screen fragment and the
        // tab's history, and reaches the default handling last.
        if (navigationDrawerFragment.initialized && navigationDrawerFragment.onBackPressed())
            return;
        if (addressBarFragment.onBackPressed())
            return;
        MyFragment screenFragment = getScreenFragment(visibleScreen);
        if (screenFragment != null && screenFragment.onBackPressed())
            return;
        int tab = getWebViewIndex(visibleScreen);
        if (tab >= 0)
        {
            // In a tab, back walks through the page history and then returns to the home page.
            if (webViews[tab].canGoBack())
                webViews[tab].goBack();
            else
                showScreen(VisibleScreenTypes.browserhomepage);
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- ads

    private boolean isRemoveAdsPurchased()
    {
        return appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED);
    }

    private void initAds()
    {
        // After the purchase no loader is created, which is why the lifecycle methods check both
        // loaders for null.
        if (isRemoveAdsPurchased())
            return;
        loadBanner(appData.appPrefs.getString("pref_ads_banner_selected_network", ADDef.DEFLT_ADS_BANNER_SELECTED_NETWORK));
        interstatitalAdLoader = InterstatitalAdLoaderFactory.getInterstatitalAdLoader(
                appData.appPrefs.getString("pref_ads_fullscreen_selected_network", ADDef.DEFLT_ADS_FULLSCREEN_SELECTED_NETWORK), appData);
        // The first interstitial comes after the refresh rate in seconds, so 60 gives 60000 ms,
        // and then repeats at that rate. The long factor keeps the product from overflowing, and
        // the rate is re-read on every run.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Once the purchase preference is set, the timer stops without rescheduling.
                if (isRemoveAdsPurchased())
                    return;
                // Uses whatever loader the field holds at the time, including a fallback set by
                // interstatitalNetworkFailed.
                interstatitalAdLoader.getInterstatialView();
                handler.postDelayed(this, appData.appPrefs.getInt("pref_ads_fullscreen_refresh_rate", ADDef.DEFLT_ADS_FULLSCREEN_REFRESH_RATE) * 1000L);
            }
        }, appData.appPrefs.getInt("pref_ads_fullscreen_refresh_rate", ADDef.DEFLT_ADS_FULLSCREEN_REFRESH_RATE) * 1000L);
    }

    private void loadBanner(String network)
    {
        // The previous banner loader is destroyed before it is replaced.
        if (bannerAdLoader != null)
            bannerAdLoader.onDestroy();
        IBannerAdLoader loader = BannerAdLoaderFactory.getBannerAdLoader(network, appData);
        bannerAdLoader = loader;
        // Making the view can call bannerNetworkFailed, which re-enters this method and replaces
        // bannerAdLoader.
        View bannerView = loader.getBannerAdview();
        // a loader that failed while making its view has already been replaced by its fallback
        if (loader == bannerAdLoader)
        {
            FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.banner_container);
            bannerContainer.removeAllViews();
            if (bannerView != null)
                bannerContainer.addView(bannerView);
        }
    }

    public void bannerNetworkFailed(String failedType, String fallbackType)
    {
        loadBanner(fallbackType);
    }

    public void interstatitalNetworkFailed(String failedType, String fallbackType)
    {
        // The failed loader is destroyed, and the fallback loader asks for an ad at once.
        interstatitalAdLoader.onDestroy();
        interstatitalAdLoader = InterstatitalAdLoaderFactory.getInterstatitalAdLoader(fallbackType, appData);
        interstatitalAdLoader.getInterstatialView();
    }

    public void nativeAdLoaded()
    {
        homePageFragment.showNativeAd();
    }

    private void purchaseRemoveAds()
    {
        // any answer of the store but OK leaves the ads
        if (InAppBilling.purchase("remove_ads") != InAppBilling.BILLING_RESPONSE_RESULT_OK)
            return;
        // The preference is written first so that the interstitial timer sees it on its next run.
        AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_iap_is_remove_ads_purchased", true));
        homePageFragment.removeAds();
        // Switching to the empty banner network leaves the banner container without an ad view.
        loadBanner(AdNetworkBannerTypes.bannerEmpty);
        // the interstitial timer stops itself at its next run, now the pref is set
        if (interstatitalAdLoader != null)
            interstatitalAdLoader.onDestroy();
        // An empty loader takes the old one's place, so later lifecycle calls still have a target.
        interstatitalAdLoader = InterstatitalAdLoaderFactory.getInterstatitalAdLoader(AdNetworkInterstatitalTypes.interstatitalEmpty, appData);
        // The menu is rebuilt after the purchase.
        supportInvalidateOptionsMenu();
    }
}
