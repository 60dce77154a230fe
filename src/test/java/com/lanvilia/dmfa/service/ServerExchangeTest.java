package com.lanvilia.dmfa.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.home.SpeedDialBookmarkLayout;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.tasks.RemotePrefsTask;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.service.structs.PushMessageInfoTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import idm.full.downloader.download.manager.R;
import server.StandInServer;

import static com.lanvilia.dmfa.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's exchanges with its server, against the stand-in server on a free port of 127.0.0.1,
 * with the app's five server pages pointed at it before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest
{
    private static final Path ICONS = Paths.get("stubs/server/icons");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private Path prefsFile;
    private Path messagesFile;

    @Before
    public void startServer() throws Exception
    {
        prefsFile = folder.newFile("prefs.json").toPath();
        messagesFile = folder.newFile("messages.txt").toPath();
        server = new StandInServer(0, prefsFile, messagesFile, ICONS, null);
        server.start();
        AppStart.useServer(server.getPort());
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void startStoresTheServedPrefsAndDropsABatchWithABadRefreshRate() throws Exception
    {
        write(prefsFile, "{\"pref_app_help_page_url\":\"http://127.0.0.1/help\",\"pref_ads_fullscreen_refresh_rate\":\"30\"}");
        MainActivity activity = AppStart.start().get();
        waitFor(() -> prefs().getInt("pref_ads_fullscreen_refresh_rate", 0) == 30);
        assertEquals("431", server.received(StandInServer.PREFS).get(0)[0]);
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), server.received(StandInServer.PREFS).get(0)[2]);
        // then the search sites' icons come from the server's icon folder
        waitFor(() -> AD.getInstance(activity).searchEngineDrawables.get(0) != null);
        assertEquals("http://127.0.0.1/help", prefs().getString("pref_app_help_page_url", null));

        write(prefsFile, "{\"pref_app_help_page_url\":\"http://127.0.0.1/moved\",\"pref_ads_fullscreen_refresh_rate\":\"soon\"}");
        AppStart.start();
        waitFor(() -> server.received(StandInServer.PREFS).size() == 2 && !running(RemotePrefsTask.class));
        assertEquals("http://127.0.0.1/help", prefs().getString("pref_app_help_page_url", null));
        assertEquals(30, prefs().getInt("pref_ads_fullscreen_refresh_rate", 0));
    }

    @Test
    public void searchSiteIconMissingOnTheServerLeavesTheOthersLoaded() throws Exception
    {
        // the server has no icon for the first search site (Google): the next ones still come
        String sites = prefs().getString(AD.PREF_BROWSER_SEARCH_SITE_LIST, null);
        prefs().edit().putString(AD.PREF_BROWSER_SEARCH_SITE_LIST, sites.replace("www_google_com.png", "none.png")).commit();
        write(prefsFile, "{}");
        MainActivity activity = AppStart.start().get();
        waitFor(() -> server.received(StandInServer.PREFS).size() == 1 && !running(RemotePrefsTask.class));
        assertNull(AD.getInstance(activity).searchEngineDrawables.get(0));
        assertNotNull(AD.getInstance(activity).searchEngineDrawables.get(1));
    }

    @Test
    public void pushMessageIsShownOnceReportedAndItsDismissalReported() throws Exception
    {
        // the server sends message id 1 under database id 7, then the same id again under 8
        write(messagesFile, "7\t1\tinstallNewApp\tA new app is ready\tcom.example.app#pdvs#http://127.0.0.1/app\n"
                + "8\t1\tinstallNewApp\tA new app is ready\tcom.example.app#pdvs#http://127.0.0.1/app\n");
        startAppAndItsPushService();
        waitFor(() -> reported("7", PushMessageInfoTypes.notificationCreated));
        ShadowNotificationManager notifications = shadowOf(notificationManager());
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("A new app is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the user swipes it away: the system removes it and sends its delete intent
        waitFor(() -> prefs().getInt("pref_push_message_natoficated_database_id", 0) == 7);
        notificationManager().cancelAll();
        shown.deleteIntent.send();
        waitFor(() -> reported("7", PushMessageInfoTypes.notificationDeleted));

        // the service's next poll (the system starts it again) gets the repeat
        Robolectric.buildService(PushService.class).create();
        waitFor(() -> reported("8", PushMessageInfoTypes.dublicatedMessageID));
        assertEquals(0, notifications.size());
    }

    @Test
    public void withPushMessagesDisabledAMessageIsReportedAndNotShown() throws Exception
    {
        write(messagesFile, "9\t2\tinstallNewApp\tA new app is ready\tcom.example.app#pdvs#http://127.0.0.1/app\n");
        // the user unticked "Show notifications" in the settings
        prefs().edit().putBoolean("pref_push_message_id_enabled", false).commit();
        startAppAndItsPushService();
        waitFor(() -> reported("9", PushMessageInfoTypes.clientDisabledNotifications));
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void finishedDownloadIsReported() throws Exception
    {
        ActivityController<MainActivity> controller = AppStart.start();
        String url = "http://127.0.0.1:" + server.getPort() + "/icons/www_google_com.png";
        // the download dialog hands a download to MainActivity
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "download").putExtra("url", url).putExtra("fileName", "icon.png"));
        waitFor(() -> server.received(StandInServer.DOWNLOAD_INFO).size() == 1);
        String[] info = server.received(StandInServer.DOWNLOAD_INFO).get(0);
        assertEquals(ADDef.DEFLT_APP_PUBLISHING_TYPE, info[0]);
        assertEquals("icon.png", info[1]);
        assertEquals(url, info[2]);
        assertEquals("image", info[3]);
        assertEquals(String.valueOf(Files.size(ICONS.resolve("www_google_com.png"))), info[4]);
    }

    @Test
    public void bookmarkIconServedByTheServerShowsOnTheHomePage() throws Exception
    {
        write(prefsFile, "{\"pref_browser_domain_details\":\"www_google_com#ddvs#255#ddvs#232#ddvs#240#ddvs#254"
                + "#ddls#m_facebook_com#ddvs#255#ddvs#232#ddvs#240#ddvs#254\"}");
        MainActivity activity = AppStart.start().get();
        waitFor(() -> bookmarkTile(activity, "http://www.google.com").bookmarkImage.getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) bookmarkTile(activity, "http://www.google.com").bookmarkImage.getDrawable()).getBitmap());
        // the server has no icon for this one: its letter shows
        assertEquals(View.GONE, bookmarkTile(activity, "http://m.facebook.com/").bookmarkImage.getVisibility());
    }

    private void startAppAndItsPushService() throws Exception
    {
        AppStart.start();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushService.class, started).create();
    }

    private boolean reported(String databaseId, String action)
    {
        for (String[] report : server.received(StandInServer.PUSH_INFO))
        {
            if (report[0].equals(databaseId) && report[2].equals(action))
                return true;
        }
        return false;
    }

    private static SpeedDialBookmarkLayout bookmarkTile(MainActivity activity, String url)
    {
        ViewGroup bookmarks = activity.findViewById(R.id.homepage_bookmarks_linear_layout);
        for (int i = 0; i < bookmarks.getChildCount(); i++)
        {
            SpeedDialBookmarkLayout tile = (SpeedDialBookmarkLayout) bookmarks.getChildAt(i);
            if (url.equals(tile.rootView.getTag()))
                return tile;
        }
        throw new AssertionError("no bookmark tile for " + url);
    }

    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static NotificationManager notificationManager()
    {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void write(Path file, String text) throws Exception
    {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Whether a thread is inside the given class's code, e.g. an AsyncTask's doInBackground.
     */
    private static boolean running(Class<?> type)
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement frame : stack)
            {
                if (frame.getClassName().equals(type.getName()))
                    return true;
            }
        }
        return false;
    }
}
