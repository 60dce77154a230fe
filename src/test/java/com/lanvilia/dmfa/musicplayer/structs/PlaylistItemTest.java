package com.lanvilia.dmfa.musicplayer.structs;

import com.lanvilia.dmfa.main.structs.AD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaylistItemTest
{
    private static PlaylistItem item(String path)
    {
        PlaylistItem item = new PlaylistItem();
        item.filePath = path;
        return item;
    }

    @Test
    public void playlistSavedByWritePrefsLoadsBackInOrder()
    {
        AD appData = AD.getInstance(RuntimeEnvironment.getApplication());
        appData.playlist = new ArrayList<PlaylistItem>();
        appData.playlist.add(item("/sdcard/Music/first song.mp3"));
        // callers allow null entries; one must not stop the playlist (or the sections after it)
        // from being saved
        appData.playlist.add(null);
        appData.playlist.add(item("/sdcard/Download/#2 – second.mp3"));

        appData.writePrefs();

        ArrayList<PlaylistItem> loaded = PlaylistItem.MassDeSerialize(
                appData.appPrefs.getString(AD.PREF_MUSIC_PLAYLIST, null));
        assertEquals(2, loaded.size());
        assertEquals("/sdcard/Music/first song.mp3", loaded.get(0).filePath);
        assertEquals("/sdcard/Download/#2 – second.mp3", loaded.get(1).filePath);
    }

    @Test
    public void emptyPlaylistLoadsAsEmptyList()
    {
        AD appData = AD.getInstance(RuntimeEnvironment.getApplication());
        appData.playlist = new ArrayList<PlaylistItem>();

        appData.writePrefs();

        assertEquals(0, PlaylistItem.MassDeSerialize(appData.appPrefs.getString(AD.PREF_MUSIC_PLAYLIST, null)).size());
    }
}
