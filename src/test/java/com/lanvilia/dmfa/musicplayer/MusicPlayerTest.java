/*
 * Runs the app under Robolectric and drives the music and video players by tapping views. It then
 * reads the shadow MediaPlayer behind MusicHeader to see which file is loaded and what state it is
 * in. Songs are small files in the public Downloads folder, aged by last-modified time, and each
 * is registered as 1000 ms long so that idling the main looper that long ends it. Some tests seed
 * the playlist or download list in the default prefs before start, and one builds the playlist
 * through the files screen. Helpers tap views, tick rows and press action items by id.
 */
package com.lanvilia.dmfa.musicplayer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.DownloadsLayout;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.FilesLayout;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import idm.full.downloader.download.manager.R;

import static com.lanvilia.dmfa.AppStart.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music player and the full-screen video player, driven from MainActivity as a user would.
 * Robolectric's MediaPlayer plays nothing: each song is given a length, as a device would know it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest
{
    /**
     * The length given to every song and the time songEnds idles, so one call ends exactly one
     * song.
     */
    private static final int SONG_MS = 1000;

    @Test
    public void filesAddedFromTheFilesScreenPlayInOrder() throws Exception
    {
        // Ages 3, 2 and 1 minutes make c the newest, so the device-storage listing shows c, then
        // b, then a.
        File a = song("a.mp3", 3), b = song("b.mp3", 2), c = song("c.mp3", 1);
        MainActivity activity = AppStart.start().get();

        tap(activity, R.id.fileManagerNavigator);
        tap(activity, R.id.filemanager_device_storage_linear_layout);
        tick(activity, a);
        tick(activity, b);
        tick(activity, c);
        // The action must be visible somewhere in the decor view, or tapAction fails the test.
        tapAction(activity, 418);
        // each new file goes to the top of the list, and the top one plays at once
        assertPlaying(activity, c);

        tap(activity, R.id.musicPlayerNavigator);
        // Shuffle starts on, as shuffleAndRepeatChangeTheOrder notes, so this tap turns it off and
        // the list order below is followed.
        tap(activity, R.id.music_player_shuffle_btn);
        // The list now reads c, b, a: when c ends b plays, and when b ends a plays.
        songEnds();
        assertPlaying(activity, b);
        songEnds();
        assertPlaying(activity, a);
    }

    @Test
    public void nextAndPreviousMove() throws Exception
    {
        File a = song("a.mp3", 3), b = song("b.mp3", 2), c = song("c.mp3", 1);
        // Seeded as a, b, c, so the list order is the argument order.
        savedPlaylist(a, b, c);
        MainActivity activity = AppStart.start().get();

        tap(activity, R.id.musicPlayerNavigator);
        tap(activity, R.id.music_player_shuffle_btn);
        // Play starts the first item of the saved list, a.
        tap(activity, R.id.music_player_play_pause_btn);
        assertPlaying(activity, a);
        tap(activity, R.id.music_player_next_btn);
        assertPlaying(activity, b);
        tap(activity, R.id.music_player_prev_btn);
        assertPlaying(activity, a);
        // back from the first goes round to the last
        tap(activity, R.id.music_player_prev_btn);
        assertPlaying(activity, c);
    }

    @Test
    public void shuffleAndRepeatChangeTheOrder() throws Exception
    {
        File a = song("a.mp3", 2), b = song("b.mp3", 1);
        savedPlaylist(a, b);
        MainActivity activity = AppStart.start().get();

        tap(activity, R.id.musicPlayerNavigator);
        tap(activity, R.id.music_player_play_pause_btn);
        assertPlaying(activity, a);
        // shuffle is on at first; its pick is never the song that is playing
        tap(activity, R.id.music_player_next_btn);
        // With only two songs, a shuffle pick that avoids a must be b, so this check is
        // deterministic.
        assertPlaying(activity, b);

        tap(activity, R.id.music_player_shuffle_btn);
        // This tap turns repeat off, as the checks below rely on.
        tap(activity, R.id.music_player_repeat_btn);
        songEnds();
        // b is the last item, so its end wraps to a; repeat off still allows this first pass.
        assertPlaying(activity, a);
        // with repeat off, the list is played once through: the second end stops
        songEnds();
        // On the next end the player keeps a's source and rests in PLAYBACK_COMPLETED instead of
        // moving on.
        assertEquals(source(a), player(activity).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player(activity).getState());
    }

    @Test
    public void thePlaylistAndItsPositionAreSavedAndReadBack() throws Exception
    {
        File a = song("a.mp3", 3), b = song("b.mp3", 2), c = song("c.mp3", 1);
        savedPlaylist(a, b, c);
        // The controller is kept so this first activity can be torn down through pause, stop and
        // destroy like a closed app.
        ActivityController<MainActivity> controller = AppStart.start();
        tap(controller.get(), R.id.musicPlayerNavigator);
        tap(controller.get(), R.id.music_player_shuffle_btn);
        tap(controller.get(), R.id.music_player_play_pause_btn);
        // Moves to b, the position that must survive the restart.
        tap(controller.get(), R.id.music_player_next_btn);
        controller.pause().stop().destroy();

        MainActivity activity = AppStart.start().get();
        tap(activity, R.id.musicPlayerNavigator);
        tap(activity, R.id.music_player_play_pause_btn);
        // The second start in the same test must resume at b, not at the list's first item.
        assertPlaying(activity, b);
    }

    @Test
    public void pauseFromAnotherScreensMenuPauses() throws Exception
    {
        File a = song("a.mp3", 1);
        savedPlaylist(a);
        MainActivity activity = AppStart.start().get();
        tap(activity, R.id.musicPlayerNavigator);
        tap(activity, R.id.music_player_play_pause_btn);
        assertPlaying(activity, a);

        tap(activity, R.id.browserNavigator);
        // The music screen is no longer shown, yet this browser-screen action must still reach the
        // player.
        tapAction(activity, 502);

        assertEquals(ShadowMediaPlayer.State.PAUSED, player(activity).getState());
    }

    @Test
    public void aVideoFromTheDownloadsScreenIsHandedToThePlayer() throws Exception
    {
        File video = file("clip.mp4", 1);
        // A finished video download is seeded into the saved download list, so the downloads
        // screen shows one row for it.
        DownloadItem item = new DownloadItem(null);
        item.fileName = video.getName();
        item.sdCardPath = video.getAbsolutePath();
        item.fileType = FileTypes.video;
        item.status = DownloadStatus.finished;
        item.completed = true;
        ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
        items.add(item);
        prefs().putString(AD.PREF_DOWNLOAD_ITEM_LIST, DownloadItem.MassSerialize(items)).commit();
        MainActivity activity = AppStart.start().get();

        tap(activity, R.id.downloaderNavigator);
        ViewGroup rows = activity.findViewById(R.id.downloadListLayoutParent);
        ((DownloadsLayout) rows.getChildAt(0)).rootView.performClick();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first VideoView in the dialog's window must carry the URI of the downloaded file.
        ShadowVideoView videoView = shadowOf(first(dialog.getWindow().getDecorView(), VideoView.class));
        assertEquals(Uri.fromFile(video).toString(), videoView.getVideoURIString());
        // START shows that playback was started, not just that the URI was set.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void theDrawersVideoRowOpensTheVideosOfTheFilesScreen() throws Exception
    {
        MainActivity activity = AppStart.start().get();

        tap(activity, R.id.videoPlayerNavigator);

        // The video row must open the files screen with its recents heading set to video files.
        assertTrue(activity.findViewById(R.id.filemanager_files_layout).isShown());
        assertEquals("Recent Video Files", ((TextView) activity.findViewById(R.id.filemanager_recents_files_text)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A song in the download folder, the files screen's device storage; its age in minutes orders
     * the listing (newest first).
     */
    private static File song(String name, int age) throws Exception
    {
        File file = file(name, age);
        // Registers a 1000 ms length for this file's data source so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(source(file), new MediaInfo(SONG_MS, 0));
        return file;
    }

    private static File file(String name, int age) throws Exception
    {
        // mkdirs because the folder may not exist yet in a fresh Robolectric environment.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Sixteen zero bytes: only the file's path and age matter, since playback is
            // simulated.
            out.write(new byte[16]);
        }
        // Backdates the file by age minutes. For example, age 3 is 180000 ms earlier, which sets
        // the newest-first order.
        file.setLastModified(System.currentTimeMillis() - age * 60000L);
        return file;
    }

    private static SharedPreferences.Editor prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * The playlist an earlier run of the app left in its prefs.
     */
    private static void savedPlaylist(File... songs)
    {
        ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();
        for (File song : songs)
        {
            PlaylistItem item = new PlaylistItem();
            item.filePath = song.getAbsolutePath();
            items.add(item);
        }
        // Saved under AD.PREF_MUSIC_PLAYLIST with PlaylistItem's own serializer, so start-up finds
        // it as a saved playlist.
        prefs().putString(AD.PREF_MUSIC_PLAYLIST, PlaylistItem.MassSerialize(items)).commit();
    }

    /**
     * Lets the playing song run to its end.
     */
    private static void songEnds()
    {
        // Advances the main looper's clock by one song length, letting the shadow player complete
        // the song and run what its end posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS));
    }

    private static DataSource source(File file)
    {
        // The same form the shadow player records for a file URI, so assertPlaying can compare
        // sources with equals.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    private static void tap(MainActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        // Runs all posted main-looper work so the screen has settled before the next step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Ticks the file's row on the files screen.
     */
    private static void tick(MainActivity activity, File file)
    {
        ViewGroup rows = activity.findViewById(R.id.filesItemListLayout);
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            FilesLayout row = (FilesLayout) rows.getChildAt(i);
            // Rows are matched by FilesLayout.absolutePath, and the first match's checkbox is
            // clicked.
            if (file.getAbsolutePath().equals(row.absolutePath))
            {
                row.checkBox.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing row fails the test instead of silently ticking nothing.
        throw new AssertionError("no row for " + file);
    }

    /**
     * Taps an action of the action bar (the action mode's buttons or the screen's menu).
     */
    private static void tapAction(MainActivity activity, int itemId)
    {
        // Searches the whole decor view, so both action-mode buttons and toolbar items are found.
        ActionMenuItemView button = find(activity.getWindow().getDecorView(), itemId);
        if (button == null)
            throw new AssertionError("no action " + itemId);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ActionMenuItemView find(View view, int itemId)
    {
        // Matches on item id and isShown, so a hidden view with the same id is skipped.
        return findView(view, ActionMenuItemView.class, item -> item.getItemData().getItemId() == itemId && item.isShown());
    }

    private static <T extends View> T first(View view, Class<T> type)
    {
        // The predicate always accepts, so this returns the first view of the type in findView's
        // search order.
        return findView(view, type, found -> true);
    }

    /**
     * The player the music header shows.
     */
    private static ShadowMediaPlayer player(MainActivity activity)
    {
        // Reaches the player through the musicPlayer field of the first MusicHeader in the window.
        return shadowOf(first(activity.getWindow().getDecorView(), MusicHeader.class).musicPlayer);
    }

    private static void assertPlaying(MainActivity activity, File file)
    {
        ShadowMediaPlayer player = player(activity);
        // Checks both the loaded source and STARTED, so a paused or completed player on the right
        // file still fails.
        assertEquals("playing " + file.getName(), source(file), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
