/*
 * Robolectric tests of MainActivity: its start state, switching screens through the drawer and the
 * toolbar menu, the settings screen, the help page tab, APK names found at start, and lists that
 * survive a restart. Each test starts the activity through AppStart.start and reads the shared AD
 * through ApplicationModel.getInstance. The private helpers find fragments, check which of the
 * four screens is visible, and tap drawer rows or menu items, idling the main looper after each
 * tap so the posted work is done before the assertions run.
 */
package com.lanvilia.dmfa.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.DownloadManagerFragment;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.FileManagerFragment;
import com.lanvilia.dmfa.home.HomePageFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ResultCodes;
import com.lanvilia.dmfa.musicplayer.MusicPlayerFragment;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;
import com.lanvilia.dmfa.navigation.NavigationDrawerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import idm.full.downloader.download.manager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Returns the first fragment of the given type that the support fragment manager holds. If
     * there is none, it throws an AssertionError, so a missing screen fails the test instead of
     * returning null.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type)
    {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(f))
                return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Asserts that of the four screens only the given one is shown. */
    private static void assertScreen(MainActivity activity, Class<? extends Fragment> shown)
    {
        // Each of the four screens must be visible only if it is the one passed. Passing null
        // therefore asserts that none of them is visible, as the help page test does.
        for (Class<? extends Fragment> type : List.of(HomePageFragment.class, DownloadManagerFragment.class,
                FileManagerFragment.class, MusicPlayerFragment.class))
            assertEquals(type.getSimpleName(), type == shown, fragment(activity, type).isVisible());
    }

    /** Taps a row of the left drawer. */
    private static void tapDrawerRow(MainActivity activity, int rowId)
    {
        activity.findViewById(R.id.navigation_drawer).findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps an item of the toolbar's options menu. */
    private static void tapMenuItem(MainActivity activity, int itemId)
    {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_id);
        // A missing item is checked first, because performIdentifierAction would only return false
        // and the test would go on without any tap.
        assertNotNull("menu item " + itemId, toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsOnHomePageWithToolbarAndDrawer() throws Exception
    {
        MainActivity activity = AppStart.start().get();

        // The model's activity reference must point at the activity that was just started.
        assertSame(activity, ApplicationModel.getInstance(activity).appData.mActivity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_id);
        assertNotNull(activity.getSupportActionBar());
        // the toolbar is the support action bar: the home page's address bar is its custom view
        assertNotNull(activity.getSupportActionBar().getCustomView());
        // The address bar has to be a direct child of the toolbar, which shows the toolbar is the
        // one set as the support action bar.
        assertTrue(toolbar.indexOfChild(activity.getSupportActionBar().getCustomView()) >= 0);
        assertScreen(activity, HomePageFragment.class);
        // NavigationDrawerFragment.setUp has run: its toggle is on the toolbar and its rows answer taps
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(activity.findViewById(R.id.browserNavigator).hasOnClickListeners());
        assertTrue(fragment(activity, NavigationDrawerFragment.class).initialized);
    }

    @Test
    public void drawerSwitchesScreensAndBackFirstClosesIt() throws Exception
    {
        MainActivity activity = AppStart.start().get();

        tapDrawerRow(activity, R.id.downloaderNavigator);
        assertScreen(activity, DownloadManagerFragment.class);
        tapDrawerRow(activity, R.id.fileManagerNavigator);
        assertScreen(activity, FileManagerFragment.class);
        tapDrawerRow(activity, R.id.musicPlayerNavigator);
        assertScreen(activity, MusicPlayerFragment.class);
        tapDrawerRow(activity, R.id.browserNavigator);
        assertScreen(activity, HomePageFragment.class);

        // the toolbar's drawer button opens the drawer; back closes it and leaves the app open
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_id);
        // The drawer button is found as the toolbar child whose content description equals the
        // toolbar's navigation content description. Children without a description are skipped, so
        // equals is never called on null.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            View child = toolbar.getChildAt(i);
            if (child.getContentDescription() != null && child.getContentDescription().equals(toolbar.getNavigationContentDescription()))
                child.performClick();
        }
        AppStart.showFrames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, back must only close the drawer. The activity must not finish, and
        // the home screen must stay shown.
        activity.onBackPressed();
        AppStart.showFrames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        assertScreen(activity, HomePageFragment.class);
    }

    @Test
    public void settingsOpenFromMenuAndDrawerAndStoreTheTypesTheCodeReads() throws Exception
    {
        MainActivity activity = AppStart.start().get();
        ShadowActivity shadow = shadowOf(activity);

        // The item with id 901 must start SettingsActivity for a result, with OPTIONS_RESULTCODE
        // as the request code.
        tapMenuItem(activity, 901);
        ShadowActivity.IntentForResult fromMenu = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), fromMenu.intent.getComponent().getClassName());
        assertEquals(ResultCodes.OPTIONS_RESULTCODE, fromMenu.requestCode);

        // getNextStartedActivityForResult takes started activities in order, and the menu's start
        // was already taken above, so this one is the drawer row's start.
        tapDrawerRow(activity, R.id.bottom_menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The settings activity is built from the same intent the menu sent and run through setup,
        // so its preference screen is filled.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromMenu.intent).setup().get();
        assertTrue(settings.getListView().getAdapter().getCount() > 0);

        // each setting, as the user sets it on the screen, is stored in the type its reader asks for
        Map<String, Class<?>> readAs = new HashMap<>();
        readAs.put("pref_download_parallel_download_part_count", String.class);   // Integer.parseInt(getString)
        readAs.put("pref_download_download_buffer_size", String.class);           // Integer.parseInt(getString)
        readAs.put("pref_download_root_download_folder", String.class);
        readAs.put("pref_browser_user_agent", String.class);
        readAs.put("pref_download_is_mobile_network_enabled", Boolean.class);
        readAs.put("pref_download_is_completed_sound_enabled", Boolean.class);
        readAs.put("pref_download_dialog_auto_open", Boolean.class);
        readAs.put("pref_push_message_id_enabled", Boolean.class);
        List<Preference> shown = new ArrayList<>();
        // Nested groups are flattened, so only leaf preferences are changed and checked.
        collect(settings.getPreferenceScreen(), shown);
        for (Preference p : shown)
        {
            // Each leaf is given a value so that it gets written: a list takes its first entry
            // value, a text field takes "x", and a check box is flipped.
            if (p instanceof ListPreference)
                ((ListPreference) p).setValue(((ListPreference) p).getEntryValues()[0].toString());
            else if (p instanceof EditTextPreference)
                ((EditTextPreference) p).setText("x");
            else if (p instanceof CheckBoxPreference)
                ((CheckBoxPreference) p).setChecked(!((CheckBoxPreference) p).isChecked());
        }
        SharedPreferences prefs = ApplicationModel.getInstance(activity).appData.appPrefs;
        // Equal counts, together with the lookup below, mean the shown keys are exactly the eight
        // in the map. An unknown key gives a null class and fails the assertion.
        assertEquals(readAs.size(), shown.size());
        for (Preference p : shown)
            assertEquals(p.getKey(), readAs.get(p.getKey()), prefs.getAll().get(p.getKey()).getClass());
        // parseInt throws unless the stored list values are numbers. The defaults apply only if
        // the key is absent.
        Integer.parseInt(prefs.getString("pref_download_parallel_download_part_count", "2"));
        Integer.parseInt(prefs.getString("pref_download_download_buffer_size", "1024"));
    }

    private static void collect(PreferenceGroup group, List<Preference> out)
    {
        for (int i = 0; i < group.getPreferenceCount(); i++)
        {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup)
                collect((PreferenceGroup) p, out);
            else
                out.add(p);
        }
    }

    @Test
    public void drawerHelpRowOpensHelpPageInATab() throws Exception
    {
        MainActivity activity = AppStart.start().get();
        AD appData = ApplicationModel.getInstance(activity).appData;
        // The help page URL is set to a loopback address before the drawer row is tapped.
        AD.applyPrefs(appData.appPrefs.edit().putString("pref_app_help_page_url", "http://127.0.0.1/help.html"));

        tapDrawerRow(activity, R.id.bottom_menu_help);

        // The help page opens in a tab, so none of the four screens stays visible.
        assertScreen(activity, null);
        assertTrue(appData.webview1Opened);
        assertEquals("http://127.0.0.1/help.html", appData.webview1Url);
        ViewGroup container = activity.findViewById(R.id.container);
        WebView shownTab = null;
        // The last visible WebView child of the container wins. If there is none, shownTab stays
        // null and getUrl throws, which fails the test.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof WebView && container.getChildAt(i).getVisibility() == View.VISIBLE)
                shownTab = (WebView) container.getChildAt(i);
        assertEquals("http://127.0.0.1/help.html", shownTab.getUrl());
    }

    @Test
    public void apkNameFoundAtStartBecomesADownload() throws Exception
    {
        // after the prefix: an optional integer host and "-", the path with "-" for "/" and the
        // extension's ".", then "_.apk"
        String[][] names = {{"DMFA_localhost_.apk", "http://localhost"}, {"DMFA_2130706433-a-js_.apk", "http://127.0.0.1/a.js"}};
        for (String[] name : names)
        {
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name[0]);
            apk.getParentFile().mkdirs();
            // createNewFile returns false if the file already exists, so a file left by an earlier
            // run fails here.
            assertTrue(apk.createNewFile());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // The flag is set before the start, and the wait below ends only once the app has
            // cleared it.
            prefs.edit().putBoolean("pref_app_external_file_required", true).commit();
            AD appData = ApplicationModel.getInstance(AppStart.start().get()).appData;
            AppStart.waitFor(() -> !prefs.getBoolean("pref_app_external_file_required", true));
            // The URL built from the file name is expected on the last download item.
            assertEquals(name[1], appData.dItems.get(appData.dItems.size() - 1).url);
            // The file is deleted so the next name, and other tests, start with an empty downloads
            // folder.
            apk.delete();
        }
    }

    @Test
    public void rateMenuOpensMarketUrl() throws Exception
    {
        MainActivity activity = AppStart.start().get();

        // The item with id 902 must start an ACTION_VIEW intent for the market details URI of the
        // app's package.
        tapMenuItem(activity, 902);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=idm.full.downloader.download.manager"), intent.getData());
    }

    @Test
    public void listsSavedOnPauseAreThereAfterRestart() throws Exception
    {
        ActivityController<MainActivity> first = AppStart.start();
        ApplicationModel model = ApplicationModel.getInstance(first.get());
        VisitedSites site = new VisitedSites();
        site.url = "http://saved.example.org/page";
        site.title = "Saved page";
        site.visitCount = 7;
        // One entry is added to each of the four lists: visited sites, bookmarks, downloads and
        // playlist.
        model.appData.visitedSites.add(site);
        BookmarkSites bookmark = new BookmarkSites();
        bookmark.url = "http://bookmark.example.org/";
        bookmark.title = "Saved bookmark";
        model.appData.bookmarkSites.add(bookmark);
        DownloadItem download = new DownloadItem(model);
        download.url = "http://127.0.0.1/file.zip";
        download.fileName = "file.zip";
        download.status = DownloadStatus.stoped;
        model.appData.dItems.add(download);
        PlaylistItem song = new PlaylistItem();
        song.filePath = "/sdcard/Music/song.mp3";
        model.appData.playlist.add(song);

        // The activity is only paused, not stopped or destroyed, so the lists must already be
        // saved by onPause.
        first.pause();
        AppStart.newProcess();
        AD appData = ApplicationModel.getInstance(AppStart.start().get()).appData;
        // A different AD instance shows the data below came from storage, not from the old
        // objects.
        assertTrue(appData != model.appData);

        String visited = null;
        for (VisitedSites v : appData.visitedSites)
            if (v.url.equals(site.url)) visited = v.title + "/" + v.visitCount;
        assertEquals("Saved page/7", visited);
        // Objects differ after the reload, so the bookmark is compared through Serialize. The
        // saved one is expected last.
        assertEquals(bookmark.Serialize(), appData.bookmarkSites.get(appData.bookmarkSites.size() - 1).Serialize());
        // Exactly one download means the saved item is the only one after the reload.
        assertEquals(1, appData.dItems.size());
        assertEquals(download.Serialize(), appData.dItems.get(0).Serialize());
        assertEquals(1, appData.playlist.size());
        assertEquals(song.filePath, appData.playlist.get(0).filePath);
    }
}
