/*
 * Checks MyFileNameFilter with File.listFiles on a fresh temporary folder. Names starting with a
 * dot are dropped whether they are files or folders, and an ordinary file and folder are both
 * kept.
 */
package com.lanvilia.dmfa.main.common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyFileNameFilterTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listingHidesDotFilesAndKeepsFilesAndFolders() throws Exception
    {
        folder.newFile(".nomedia");
        folder.newFolder(".thumbnails");
        folder.newFile("song.mp3");
        folder.newFolder("Music");

        File[] files = folder.getRoot().listFiles(new MyFileNameFilter());

        HashSet<String> names = new HashSet<String>();
        for (File f : files)
            names.add(f.getName());
        // Compared as sets because listFiles guarantees no order.
        assertEquals(new HashSet<String>(Arrays.asList("song.mp3", "Music")), names);
    }
}
