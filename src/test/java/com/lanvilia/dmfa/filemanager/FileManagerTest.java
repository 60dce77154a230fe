/*
 * Robolectric tests of MainActivity's files screen, driven through views as a user taps them. Each
 * test writes seeded random files into the Download folder or the linked storage, then calls
 * openFiles or openDeviceStorage, which fill the shared activity field. tick and pick select rows
 * and run an action-mode item. row, rows and names read the FilesLayout children of the list, and
 * the tests assert on those names, on toasts or on the files left on disk. Files made after the
 * screen is shown only appear once the test goes back and opens the folder again.
 */
package com.lanvilia.dmfa.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.downloadmanager.DownloadFileDialog;
import com.lanvilia.dmfa.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import idm.full.downloader.download.manager.R;

import static com.lanvilia.dmfa.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The files screen as a user reaches it from the navigation drawer. The test plays the device: it
 * makes its files in the download folder of the storage Robolectric gives the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest
{
    /**
     * Public Download folder of Robolectric's storage; most tests write into it and check it after
     * the app acts.
     */
    private File downloads;
    /**
     * Symbolic link made by linkStorage; null in tests that never call it, so tearDown removes a
     * link only when one was made.
     */
    private Path storageLink;
    /**
     * Filled by openFiles or built directly by a test; openDeviceStorage treats null as "app not
     * started yet".
     */
    private MainActivity activity;

    @Before
    public void setUp()
    {
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Made up front so the folder exists before the app lists it, whatever the test writes.
        downloads.mkdirs();
    }

    @After
    public void tearDown() throws Exception
    {
        // deleteIfExists on a symbolic link removes the link itself, not the storage it points to,
        // so /mnt does not gather links across tests.
        if (storageLink != null)
            Files.deleteIfExists(storageLink);
    }

    @Test
    public void homeShowsTheSizesOfTheFilesByCategory() throws Exception
    {
        File storage = linkStorage();
        write(new File(storage, "DCIM/photo.png"), 3000);
        write(new File(storage, "DCIM/cat.jpg"), 2000);
        write(new File(storage, "notes.txt"), 700);

        // the start's tasks, the scan among them, are held until the files home is shown
        List<Runnable> startTasks = new ArrayList<Runnable>();
        // Each AsyncTask started during the app's start is stored in startTasks instead of
        // running, so the scan cannot finish before the home is on screen.
        ShadowPausedAsyncTask.overrideExecutor(startTasks::add);
        openFiles();
        // Later tasks use the default executor again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks run on their own thread while waitFor polls the labels from the test
        // thread.
        new Thread(() -> startTasks.forEach(Runnable::run)).start();

        final TextView images = (TextView) activity.findViewById(R.id.fileManagerCategoryImagesSize);
        final TextView documents = (TextView) activity.findViewById(R.id.fileManagerCategoryDocumentsSize);
        // Images are 3000 + 2000 = 5000 bytes, 5000 / 1024 = 4.88KB; documents are 700 bytes, 700
        // / 1024 = 0.68KB.
        waitFor(() -> images.getText().toString().equals("4.88KB") && documents.getText().toString().equals("0.68KB"));
        // No video was written, so the category shows zero in its byte form.
        assertEquals("0.00Byte", ((TextView) activity.findViewById(R.id.fileManagerCategoryVideosSize)).getText().toString());
    }

    @Test
    public void imagesKeepTheirFilesAfterASearch() throws Exception
    {
        // Linked so the scan reaches the DCIM folder; without the link the photo would not show
        // among the recents.
        write(new File(linkStorage(), "DCIM/sea21.png"), 3000);
        openFiles();
        // The photo appearing among the recents shows the scan has finished.
        waitFor(() -> recents().contains("sea21.png"));
        activity.findViewById(R.id.filemanager_images_linear_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(names().contains("sea21.png"));

        // A search that matches nothing; returning to Images afterwards checks that the category
        // is not left showing the empty search result.
        search("nothing like this");
        waitFor(() -> activity.findViewById(R.id.filesListSearchProgress).getVisibility() == View.GONE);
        activity.onBackPressed();
        activity.findViewById(R.id.filemanager_images_linear_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(names().contains("sea21.png"));
    }

    @Test
    public void recentFilesShowTheNewFileWhenTheAppIsOpenedAgain() throws Exception
    {
        File storage = linkStorage();
        write(new File(storage, "DCIM/old21.png"), 3000);
        // Set a minute back so the later photo is the newer one; the order asserted at the end
        // depends on it.
        new File(storage, "DCIM/old21.png").setLastModified(System.currentTimeMillis() - 60000);
        openFiles();
        waitFor(() -> recents().contains("old21.png"));

        // the user leaves the app, takes a photo and opens the app again (the process stays)
        write(new File(storage, "DCIM/new21.png"), 3000);
        // Built directly rather than through AppStart.start, so the app's state from the first
        // opening stays in place, as when the process lives on.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fileManagerNavigator).performClick();
        waitFor(() -> recents().contains("new21.png"));
        List<String> mine = new ArrayList<String>(recents());
        // retainAll keeps just the test's two names in their shown order, so other recent files do
        // not affect the check; the newer one must come first.
        mine.retainAll(list("new21.png", "old21.png"));
        assertEquals(list("new21.png", "old21.png"), mine);
    }

    @Test
    public void folderOpensAndGoesBackUp() throws Exception
    {
        write(new File(downloads, "Albums/cover.png"), 100);
        openDeviceStorage();

        // Folder rows carry a trailing slash after their name.
        row("Albums/").rootView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list("cover.png"), names());
        // The path bar shows the folder under a " / " prefix.
        assertEquals(" / Albums", text(R.id.folderPathCurrent));

        // A tap on the path area goes one folder up, back to Download.
        activity.findViewById(R.id.folderPathTextArea).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list("Albums/"), names());
        assertEquals(" / Download", text(R.id.folderPathCurrent));
    }

    @Test
    public void searchFindsAFileByPartOfItsName() throws Exception
    {
        write(new File(downloads, "beach.jpg"), 100);
        write(new File(downloads, "Trips/Beach_day.png"), 100);
        write(new File(downloads, "mountain.png"), 100);
        openDeviceStorage();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_id);
        // 423 is the toolbar's search item; opening it expands its action view.
        toolbar.getMenu().performIdentifierAction(423, 0);
        ShadowLooper.idleMainLooper();
        MenuItem search = toolbar.getMenu().findItem(423);
        assertTrue(search.isActionViewExpanded());
        // the item taps the field for the user a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AutoCompleteTextView searchText = (AutoCompleteTextView) search.getActionView();
        assertTrue(searchText.hasFocus());
        // "Each" matches beach.jpg and Beach_day.png regardless of case, but not mountain.png.
        searchText.setText("Each");
        ShadowLooper.idleMainLooper();
        // the suggestions come from the folder shown
        SuggestFileSearchAdapter suggestions = (SuggestFileSearchAdapter) searchText.getAdapter();
        // One suggestion only: Beach_day.png sits in the Trips subfolder, outside the folder
        // shown.
        assertEquals(1, suggestions.getCount());
        assertEquals("beach.jpg", suggestions.getItem(0).getName());

        // The search action runs with the search field as the activity's current focus.
        deviceFocus();
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The full search also descends into Trips, so both matches are listed once the progress
        // view is gone.
        waitFor(() -> names().size() == 2 && activity.findViewById(R.id.filesListSearchProgress).getVisibility() == View.GONE);
        assertTrue(names().contains("beach.jpg"));
        assertTrue(names().contains("Beach_day.png"));
    }

    @Test
    public void fileIsRenamedWithoutTheSlashTyped() throws Exception
    {
        write(new File(downloads, "draft.txt"), 100);
        openDeviceStorage();

        tick("draft.txt");
        // 416 is the action-mode rename item.
        pick(416);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("final/version.txt");
        deviceFocus();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The typed slash is dropped, so the file is renamed within the same folder rather than
        // moved into a "final" folder.
        assertTrue(new File(downloads, "finalversion.txt").exists());
        assertFalse(new File(downloads, "draft.txt").exists());
        assertEquals(list("finalversion.txt"), names());
    }

    @Test
    public void filesAreZippedAndUnzippedToTheSameBytes() throws Exception
    {
        byte[] a = write(new File(downloads, "a.txt"), 5000);
        byte[] b = write(new File(downloads, "b.bin"), 3000);
        openDeviceStorage();

        tick("a.txt");
        tick("b.bin");
        // 414 zips the ticked files.
        pick(414);
        final String zipped = activity.getString(R.string.file_zip);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(zipped));
        // The toast holds the zip label, three more characters, then the archive's path; the
        // substring keeps only the path.
        File zip = new File(ShadowToast.getTextOfLatestToast().substring(zipped.length() + 3));

        try (ZipFile made = new ZipFile(zip))
        {
            assertArrayEquals(a, made.getInputStream(made.getEntry("a.txt")).readAllBytes());
            assertArrayEquals(b, made.getInputStream(made.getEntry("b.bin")).readAllBytes());
        }

        // an archive as many tools write it: files in a folder, with no entry for the folder
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(downloads, "pics.zip"))))
        {
            // No entry is written for the pics folder itself, so the unzip has to create it from
            // the entry's path.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write(a);
            out.putNextEntry(new ZipEntry("pics/a.png"));
            out.write(b);
        }
        // back to the files home and into the storage again shows the new archive
        activity.onBackPressed();
        openDeviceStorage();
        tick("pics.zip");
        // 415 unzips the ticked archive.
        pick(415);
        final String unzipped = activity.getString(R.string.file_unzip);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(unzipped));

        // The archive unpacks into a folder named after it without ".zip", and its entries keep
        // their paths, giving pics/pics/a.png.
        File folder = new File(downloads, "pics");
        assertArrayEquals(a, Files.readAllBytes(new File(folder, "readme.txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(folder, "pics/a.png").toPath()));
    }

    @Test
    public void twoFoundFilesOfOneNameAreBothZipped() throws Exception
    {
        // Same name in two folders; the search lists both under one name.
        write(new File(downloads, "Rome/note.txt"), 700);
        write(new File(downloads, "Oslo/note.txt"), 900);
        openDeviceStorage();
        search("note");
        waitFor(() -> names().size() == 2 && activity.findViewById(R.id.filesListSearchProgress).getVisibility() == View.GONE);

        // Every row found is ticked, then the looper runs once for all of them.
        for (FilesLayout row : rows())
            row.checkBox.performClick();
        ShadowLooper.idleMainLooper();
        pick(414);
        final String zipped = activity.getString(R.string.file_zip);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(zipped));
        try (ZipFile zip = new ZipFile(ShadowToast.getTextOfLatestToast().substring(zipped.length() + 3)))
        {
            // the second one found gets a number in front
            assertEquals(700 + 900, zip.getEntry("note.txt").getSize() + zip.getEntry("1_note.txt").getSize());
        }
    }

    @Test
    public void fileGoneBeforeItIsZippedIsNotReportedZipped() throws Exception
    {
        File gone = new File(downloads, "gone.txt");
        write(gone, 100);
        openDeviceStorage();

        tick("gone.txt");
        // another app deletes the file while it is ticked
        gone.delete();
        // the zip runs at once, so that its end is known
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pick(414);
        String toast = ShadowToast.getTextOfLatestToast();
        // Passes when there is no toast at all or one that is not the zip label.
        assertFalse(toast, toast != null && toast.startsWith(activity.getString(R.string.file_zip)));
    }

    @Test
    public void tickedFileStaysTickedWhenTheListIsScrolledToItsEnd() throws Exception
    {
        // Fifteen rows, so that the list can be scrolled.
        for (int i = 0; i < 15; i++)
            write(new File(downloads, "f" + i + ".txt"), 100);
        openDeviceStorage();

        tick("f3.txt");
        AppStart.showFrames(activity);
        // scrollTo with a huge y scrolls to the end of the list.
        activity.findViewById(R.id.fileItemListScrollView).scrollTo(0, 100000);
        ShadowLooper.idleMainLooper();
        // Confirms the scroll moved, so the tick is checked on a scrolled list.
        assertTrue(activity.findViewById(R.id.fileItemListScrollView).getScrollY() > 0);
        assertTrue(row("f3.txt").checkBox.isChecked());
    }

    @Test
    public void filesOfAnUnknownAndAKnownTypeAreSharedAsMixed() throws Exception
    {
        // the device knows photos, not logs
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        write(new File(downloads, "notes.log"), 100);
        write(new File(downloads, "photo.jpg"), 100);
        openDeviceStorage();

        tick("notes.log");
        tick("photo.jpg");
        // 409 shares the ticked files.
        pick(409);
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("file/*", share.getType());
    }

    @Test
    public void folderIsZippedWithItsFiles() throws Exception
    {
        // The only file of the folder, 4000 seeded bytes.
        byte[] inside = write(new File(downloads, "Box/in.txt"), 4000);
        openDeviceStorage();

        tick("Box/");
        // 421 zips a ticked folder.
        pick(421);
        final String zipped = activity.getString(R.string.file_zip);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(zipped));

        try (ZipFile zip = new ZipFile(ShadowToast.getTextOfLatestToast().substring(zipped.length() + 3)))
        {
            // The entry is named "in.txt", not "Box/in.txt": the folder's contents sit at the
            // archive's root.
            assertArrayEquals(inside, zip.getInputStream(zip.getEntry("in.txt")).readAllBytes());
        }
    }

    @Test
    public void folderSetAsDownloadFolderBecomesTheDialogsFolder() throws Exception
    {
        File movies = new File(downloads, "Movies");
        // An empty folder is enough; it is listed with a trailing slash.
        movies.mkdirs();
        openDeviceStorage();

        tick("Movies/");
        // 422 sets the ticked folder as the download folder.
        pick(422);

        activity.findViewById(R.id.downloaderNavigator).performClick();
        ShadowLooper.idleMainLooper();
        // Menu item 301 of the downloads screen starts the download dialog for a result; the
        // dialog is then built from that intent.
        shadowOf(activity).clickMenuItem(301);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        DownloadFileDialog dialog = Robolectric.buildActivity(DownloadFileDialog.class, started.intent).setup().get();
        // The dialog's folder field now shows the chosen folder.
        assertEquals(movies.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.downloadDialogFolderPathText)).getText().toString());
    }

    // ------------------------------------------------------------------ the user's steps

    private void openFiles() throws Exception
    {
        // AppStart.start returns the controller; only its activity is kept.
        activity = AppStart.start().get();
        activity.findViewById(R.id.fileManagerNavigator).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void openDeviceStorage() throws Exception
    {
        // A test that already opened the files home keeps that activity, and only taps the storage
        // entry.
        if (activity == null)
            openFiles();
        // the files home's first entry lists the download folder
        activity.findViewById(R.id.filemanager_device_storage_linear_layout).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The scan walks /mnt/, where a device links its storage (/mnt/sdcard); Robolectric keeps the
     * storage elsewhere, so the test makes that link.
     */
    private File linkStorage() throws Exception
    {
        File storage = Environment.getExternalStorageDirectory();
        // The nanoTime suffix gives each link a fresh name, since createSymbolicLink fails if the
        // path already exists.
        storageLink = Files.createSymbolicLink(Paths.get("/mnt/sdcard" + System.nanoTime()), storage.toPath());
        return storage;
    }

    private void search(String text)
    {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_id);
        toolbar.getMenu().performIdentifierAction(423, 0);
        // Waits for the delayed focus of the field before typing, as
        // searchFindsAFileByPartOfItsName does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AutoCompleteTextView searchText = (AutoCompleteTextView) toolbar.getMenu().findItem(423).getActionView();
        searchText.setText(text);
        deviceFocus();
        // The field is made the current focus first, as on a device, then the search action is
        // sent.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> recents()
    {
        List<String> names = new ArrayList<String>();
        // Each child of the recents strip holds the file's name in its own text view.
        ViewGroup recents = (ViewGroup) activity.findViewById(R.id.filemanager_recents_linear_layout);
        for (int i = 0; i < recents.getChildCount(); i++)
            names.add(((TextView) recents.getChildAt(i).findViewById(R.id.filemanager_recent_filename_text)).getText().toString());
        return names;
    }

    private void tick(String name)
    {
        row(name).checkBox.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps an item of the action mode the ticked rows started.
     */
    private void pick(int itemId)
    {
        ActionMenuView menuView = null;
        // Takes the last ActionMenuView inside an ActionBarContextView, the action mode's bar
        // rather than the toolbar's menu.
        for (View v : all(activity.getWindow().getDecorView()))
        {
            if (v instanceof ActionMenuView && v.getParent() instanceof ActionBarContextView)
                menuView = (ActionMenuView) v;
        }
        // Fails with the item's id when it is missing, since performIdentifierAction would only
        // return false.
        assertTrue("no item " + itemId, menuView.getMenu().findItem(itemId) != null);
        menuView.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's activity reports no focused view unless told; a device reports the one its
     * window holds.
     */
    private void deviceFocus()
    {
        // findFocus gives the focused view under the decor view, or null if none has focus.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    private FilesLayout row(String name)
    {
        for (FilesLayout row : rows())
        {
            // Exact match on the shown label; folders must be named with their trailing slash.
            if (((TextView) row.findViewById(R.id.fileNameLabel)).getText().toString().equals(name))
                return row;
        }
        // The failure names every row shown, to tell a missing file from a misspelled name.
        throw new AssertionError("no row " + name + " in " + names());
    }

    private List<FilesLayout> rows()
    {
        List<FilesLayout> rows = new ArrayList<FilesLayout>();
        // Every child of the list is cast to FilesLayout; a child of another type would throw
        // ClassCastException.
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.filesItemListLayout);
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add((FilesLayout) list.getChildAt(i));
        return rows;
    }

    private List<String> names()
    {
        List<String> names = new ArrayList<String>();
        for (FilesLayout row : rows())
            names.add(((TextView) row.findViewById(R.id.fileNameLabel)).getText().toString());
        return names;
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> list(String... names)
    {
        // Arrays.asList gives a fixed-size list, used here only to compare with equals.
        return java.util.Arrays.asList(names);
    }

    private static List<View> all(View view)
    {
        // Depth-first: the view itself, then each child's whole subtree in child order.
        List<View> views = new ArrayList<View>();
        views.add(view);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    private static byte[] write(File file, int size) throws Exception
    {
        byte[] bytes = new byte[size];
        // Seeded by the size, so two files of the same size get the same bytes and different sizes
        // give different contents.
        new java.util.Random(size).nextBytes(bytes);
        // Creates any folder in the path, such as Albums or Trips, before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }
}
