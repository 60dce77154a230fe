package com.lanvilia.dmfa.downloadmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import idm.full.downloader.download.manager.R;

import static com.lanvilia.dmfa.AppStart.findView;
import static com.lanvilia.dmfa.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads through MainActivity: the app fetches files for real from a server of the test's own
 * on the loopback address, which honours byte ranges as the multi-part download needs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest
{
    /**
     * Every handler thread runs on this server; answers are served from the bytes of `file`, which
     * each test compares with what the app saved.
     */
    private HttpServer server;
    /**
     * A cached pool gives each request its own thread. A held part blocks its thread on the latch,
     * so with a single thread the second part would queue behind the first and `held` would never
     * reach 2.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    /**
     * 8192 bytes, so a two-part download asks for two parts of about 4096 bytes each.
     */
    private final byte[] file = new byte[8192];
    // the Range header of every request, "null" for none
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    // when set, each part answer stops after its first bytes until this opens
    private volatile CountDownLatch hold;
    /**
     * Counts the answers that have sent their first 1000 bytes and stopped at the latch.
     */
    private final AtomicInteger held = new AtomicInteger();
    // when set, only the first two bytes asked for are sent as a range; any other range gets the whole file
    private volatile boolean partRangesIgnored;
    // when set, every request gets the whole file
    private volatile boolean rangesIgnored;
    // when set, answers come in chunks without a length
    private volatile boolean chunked;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AD appData;

    @Before
    public void setUp() throws Exception
    {
        // A fixed seed gives the same bytes on every run, so a failed comparison can be repeated.
        new Random(7).nextBytes(file);
        // Port 0 lets the system pick a free port; `url` reads the port back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(serverThreads);
        server.createContext("/", exchange ->
        {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // `String.valueOf` turns a missing header into the text "null", which tests compare
            // against.
            ranges.add(String.valueOf(range));
            int from = 0, to = file.length - 1;
            // With `partRangesIgnored`, only the two-byte range "bytes=0-1" gets a 206; every
            // other range falls through to the 200 branch and the whole file.
            if (range != null && !rangesIgnored && (!partRangesIgnored || range.equals("bytes=0-1")))
            {
                // An open-ended "bytes=6141-" splits into one element, because `split` drops the
                // trailing empty string, so `to` stays at the last byte.
                String[] fromTo = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(fromTo[0]);
                if (fromTo.length > 1)
                    to = Math.min(Integer.parseInt(fromTo[1]), file.length - 1);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
                // For this server, a length of 0 means a chunked body with no Content-Length; a
                // positive length is sent as the header.
                exchange.sendResponseHeaders(206, chunked ? 0 : to - from + 1);
            }
            else
                exchange.sendResponseHeaders(200, chunked ? 0 : file.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                // The volatile field is read once, so the check and the await use the same latch
                // even when a test swaps `hold` while this answer is running.
                CountDownLatch gate = hold;
                // Only answers longer than about 1000 bytes are held; a two-byte answer passes
                // straight through.
                if (gate != null && to - from > 1000)
                {
                    out.write(file, from, 1000);
                    out.flush();
                    held.incrementAndGet();
                    // The wait is bounded, so a latch that is never opened frees the thread after
                    // 10 seconds.
                    gate.await(10, TimeUnit.SECONDS);
                    // The rest of the answer follows the first 1000 bytes: with to=4095 and
                    // from=1000 after this step, 3096 more bytes.
                    from += 1000;
                }
                out.write(file, from, to - from + 1);
            }
            catch (Exception e)
            {
                // the app closed the connection
            }
        });
        server.start();

        // the device knows the finished-download sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(100, 0));

        controller = AppStart.start();
        activity = controller.get();
        appData = ApplicationModel.getInstance(activity).appData;
    }

    @After
    public void tearDown()
    {
        // Opens the last latch so handler threads still parked on it finish instead of waiting out
        // their 10 seconds.
        if (hold != null)
            hold.countDown();
        // A delay of 0 closes open exchanges at once.
        server.stop(0);
        serverThreads.shutdownNow();
    }

    private String url(String name)
    {
        // The port is read from the bound address, since it was picked at bind time.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }


    private byte[] saved(DownloadItem item) throws Exception
    {
        return Files.readAllBytes(new File(item.sdCardPath).toPath());
    }

    /**
     * The user opens the downloads screen from the left drawer and taps its menu 301; the dialog is built from the intent it
     * was started with, while MainActivity waits paused behind it.
     */
    private DownloadFileDialog openDownloadDialog(ShadowActivity.IntentForResult[] started)
    {
        activity.findViewById(R.id.downloaderNavigator).performClick();
        ShadowLooper.idleMainLooper();
        // Taps the downloads screen's menu item 301 as a user would.
        shadowOf(activity).clickMenuItem(301);
        started[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10004, started[0].requestCode);
        // Pausing MainActivity here matches a device, where the dialog covers it;
        // `downloadFromDialog` resumes it after handing back the result.
        controller.pause();
        // Robolectric does not launch started activities, so the dialog is built from the very
        // intent MainActivity started.
        return Robolectric.buildActivity(DownloadFileDialog.class, started[0].intent).setup().get();
    }

    /**
     * Types the url into the dialog, presses download and hands the dialog's result back to
     * MainActivity, which then resumes.
     */
    private DownloadItem downloadFromDialog(String name) throws Exception
    {
        // A one-element array carries the started intent back out, because `receiveResult` needs
        // it.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DownloadFileDialog dialog = openDownloadDialog(started);
        ((EditText) dialog.findViewById(R.id.downloadDialogRemotePathText)).setText(url(name));
        dialog.findViewById(R.id.downloadDialogDownloadButton).performClick();
        // The dialog only finishes once it accepts the url.
        assertTrue(dialog.isFinishing());
        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        controller.resume();
        ShadowLooper.idleMainLooper();
        // Each test starts with an empty list, so the new download is the only item.
        assertEquals(1, appData.dItems.size());
        return appData.dItems.get(0);
    }

    /**
     * A page in a browser tab offers the file: the app lists it in the right drawer, whose
     * download button hands it to the downloads.
     */
    private DownloadItem downloadFromDrawer(String name) throws Exception
    {
        WebView tab = null;
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++)
        {
            // The last WebView among the container's children is taken as the tab.
            if (container.getChildAt(i) instanceof WebView)
                tab = (WebView) container.getChildAt(i);
        }
        tab.loadUrl(url("page.html"));
        // The test calls the tab's download listener as the WebView would, offering 8192 bytes,
        // the length of `file`.
        shadowOf(tab).getDownloadListener().onDownloadStart(url(name), "Mozilla/5.0", "", "application/octet-stream", file.length);
        ShadowLooper.idleMainLooper();
        assertEquals(1, appData.dsdCurrentItems.size());

        activity.findViewById(R.id.navigation_drawer_right).findViewById(R.id.dsdActionDownload).performClick();
        // the drawer hands the download over when its animation ends
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, appData.dsdCurrentItems.size());
        // The last item is the one just added; a test that downloads twice already has an earlier
        // item in the list.
        return appData.dItems.get(appData.dItems.size() - 1);
    }

    /**
     * Ticks the download's row on the downloads screen and picks an item of the action mode that
     * opens, as a tap on the action bar's overflow item does.
     */
    private void selectRowAndPick(int actionItem)
    {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.downloadListLayoutParent);
        // The first row is ticked; the tests that call this have one download in the list.
        rows.getChildAt(0).findViewById(R.id.downloadItemCheckBox).performClick();
        ActionMenuView actionMenu = findActionModeMenu(activity.getWindow().getDecorView());
        assertNotNull(actionMenu);
        actionMenu.getMenu().performIdentifierAction(actionItem, 0);
        ShadowLooper.idleMainLooper();
    }

    private static ActionMenuView findActionModeMenu(View view)
    {
        // Only the menu inside an ActionBarContextView belongs to the action mode; the toolbar's
        // own ActionMenuView is passed over.
        return findView(view, ActionMenuView.class, menu -> menu.getParent() instanceof ActionBarContextView);
    }

    @Test
    public void urlEnteredInTheDialogDownloadsInParts() throws Exception
    {
        // Every MediaPlayer the app creates is collected, so the one playing the beep can be found
        // afterwards.
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DownloadFileDialog dialog = openDownloadDialog(started);
        // the part count goes from the default 2 to 4, and the file is to open when finished
        dialog.findViewById(R.id.downloadDialogPartCountButton).performClick();
        dialog.findViewById(R.id.downloadDialogAutoOpenButton).performClick();
        ((EditText) dialog.findViewById(R.id.downloadDialogRemotePathText)).setText(url("data.bin"));
        dialog.findViewById(R.id.downloadDialogDownloadButton).performClick();
        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        controller.resume();

        final DownloadItem item = appData.dItems.get(0);
        waitFor(() -> item.getStatus() == DownloadStatus.finished);

        assertEquals(4, item.downloadedStatus.size());
        // The last part asks past the file's end; the server clamps its end to byte 8191.
        assertTrue(ranges.toString(), ranges.contains("bytes=6141-8192"));
        assertEquals(new File(appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO, "data.bin").getAbsolutePath(), item.sdCardPath);
        assertArrayEquals(file, saved(item));
        // The auto-open choice starts an activity for the saved file's uri.
        assertEquals(Uri.fromFile(new File(item.sdCardPath)), shadowOf(activity).getNextStartedActivity().getData());
        // the downloads screen tells of it with its toast and the beep
        TextView toastName = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_download_finished_text);
        assertEquals("data.bin", toastName.getText().toString());
        // The sound lasts 100 ms, so by now its player may be either still playing or already
        // done.
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.beep
                && EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(p.getState())));
    }

    @Test
    public void takenNameWithoutADotGetsANumberAfterIt() throws Exception
    {
        File taken = new File(appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO, "notes");
        taken.getParentFile().mkdirs();
        // One byte is enough to make the name "notes" taken.
        Files.write(taken.toPath(), new byte[1]);
        final DownloadItem item = downloadFromDialog("notes");
        assertEquals("notes1", item.fileName);
        // The test waits for the end, so the download does not outlive the server that tearDown
        // stops.
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
    }

    @Test
    public void restartedRunningDownloadStartsEachFailedPartOnce() throws Exception
    {
        // `first` keeps the first latch, because `hold` is replaced before the restart.
        CountDownLatch first = hold = new CountDownLatch(1);
        final DownloadItem item = downloadFromDialog("restart.bin");
        // `held` at 2 means both parts sent 1000 bytes and are waiting.
        waitFor(() -> held.get() == 2);

        // the header restarts the running download; the new parts are held too
        hold = new CountDownLatch(1);
        activity.findViewById(R.id.download_header_restart).performClick();
        waitFor(() -> held.get() == 4);
        // the old parts, cancelled, fail as their next bytes come: each of the two is started again once
        first.countDown();
        waitFor(() -> held.get() >= 6);
        // The pause gives any further restart time to reach the server, so exactly 6 proves each
        // old part was started again only once.
        Thread.sleep(300);
        assertEquals(ranges.toString(), 6, held.get());

        // Releases the new parts so the download can finish.
        hold.countDown();
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertArrayEquals(file, saved(item));
    }

    @Test
    public void pausedDownloadShowsItsSpeedAndResumesToTheRightBytes() throws Exception
    {
        hold = new CountDownLatch(1);
        final DownloadItem item = downloadFromDialog("paused.bin");
        waitFor(() -> held.get() == 2);

        // the downloads screen shows the one running download in detail; its header's first
        // frames start its clock and take the bytes so far as the base of its speed graph
        DownloadHeader header = findView(activity.getWindow().getDecorView(), DownloadHeader.class, h -> true);
        // A 1×1 bitmap is enough; the header is drawn only to run its sampling.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        header.draw(canvas);
        Thread.sleep(200);
        header.draw(canvas);
        long before = item.getTotalDownloadSize();

        // the header pauses it
        View pausePlay = activity.findViewById(R.id.download_header_pause_play);
        pausePlay.performClick();
        assertTrue(item.isPaused());
        hold.countDown();
        // the cancelled parts stop after the next bytes they read
        waitFor(() -> item.downloadedStatus.get(0) == 2 && item.downloadedStatus.get(1) == 2);
        // the next sample, 150 ms on, shows those bytes in kilobits a second
        Thread.sleep(200);
        header.draw(canvas);
        // Worked case: 2000 new bytes over 0.15 s are 2000 / 0.15 / 1024 × 8 ≈ 104.2 kilobits a
        // second, with a tolerance of 1.
        assertEquals((item.getTotalDownloadSize() - before) / 0.15f / 1024 * 8, header.speedNumbers[24], 1f);

        pausePlay.performClick();
        waitFor(() -> item.getStatus() == DownloadStatus.finished);

        // the parts went on from where they stopped
        assertFalse(ranges.toString(), ranges.subList(3, ranges.size()).contains("bytes=0-4096"));
        // One of the later requests continues the first part up to byte 4096.
        assertTrue(ranges.toString(), ranges.subList(3, ranges.size()).stream().anyMatch(r -> r.endsWith("-4096")));
        assertArrayEquals(file, saved(item));
    }

    @Test
    public void downloadFromTheRightDrawerKeepsItsPageAsReferer() throws Exception
    {
        final DownloadItem item = downloadFromDrawer("drawer.bin");
        assertEquals(1, appData.dItems.size());
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertEquals("drawer.bin", item.fileName);
        assertArrayEquals(file, saved(item));

        // the user leaves the app, which saves the list; a new start reads the page back
        controller.pause();
        AppStart.start();
        assertEquals(url("page.html"), ApplicationModel.getInstance(activity).appData.dItems.get(0).referer);
    }

    @Test
    public void downloadOverALongerFileOfTheSameNameLeavesNoOldBytes() throws Exception
    {
        File old = new File(appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO, "again.bin");
        old.getParentFile().mkdirs();
        // in one stream, then in two parts
        for (String parts : new String[]{"1", "2"})
        {
            // The old file is 100 bytes longer than the download (8292 zero bytes), so a write
            // that does not cut it short leaves trailing zeros and fails the comparison.
            Files.write(old.toPath(), new byte[file.length + 100]);
            // `commit` writes the preference before the download starts, where `apply` might still
            // be pending.
            appData.appPrefs.edit().putString(AD.PREF_DOWNLOAD_PARALLEL_DOWNLOAD_PART_COUNT, parts).commit();
            final DownloadItem item = downloadFromDrawer("again.bin");
            waitFor(() -> item.getStatus() == DownloadStatus.finished);
            assertArrayEquals(parts, file, saved(item));
        }
    }

    /**
     * Starts a two-part download whose parts are held after their first bytes, and pauses it from
     * the header once both parts have stopped.
     */
    private DownloadItem pausedDownload(String name) throws Exception
    {
        hold = new CountDownLatch(1);
        final DownloadItem item = downloadFromDialog(name);
        waitFor(() -> held.get() == 2);
        activity.findViewById(R.id.download_header_pause_play).performClick();
        hold.countDown();
        waitFor(() -> item.downloadedStatus.get(0) == 2 && item.downloadedStatus.get(1) == 2);
        return item;
    }

    @Test
    public void pausedDownloadResumesInTheNewPartCount() throws Exception
    {
        final DownloadItem item = pausedDownload("parts.bin");

        // the settings now ask for four parts
        appData.appPrefs.edit().putString(AD.PREF_DOWNLOAD_PARALLEL_DOWNLOAD_PART_COUNT, "4").commit();
        activity.findViewById(R.id.download_header_pause_play).performClick();
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertEquals(4, item.downloadedStatus.size());
        assertArrayEquals(file, saved(item));
    }

    @Test
    public void serverThatIgnoresThePartRangesStillGivesTheRightFile() throws Exception
    {
        // Only the two-byte range gets a 206, so every part is answered with the whole file.
        partRangesIgnored = true;
        final DownloadItem item = downloadFromDialog("whole.bin");
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertArrayEquals(file, saved(item));
    }

    @Test
    public void rangeAnsweredWithoutALengthIsDownloadedInOneStream() throws Exception
    {
        chunked = true;
        final DownloadItem item = downloadFromDialog("chunked.bin");
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertArrayEquals(file, saved(item));
        // The second request carried no Range header.
        assertEquals(ranges.toString(), "null", ranges.get(1));
        assertTrue(item.isCompleted());
    }

    @Test
    public void serverThatIgnoresEveryRangeGivesAFinishedDownloadThatOpens() throws Exception
    {
        rangesIgnored = true;
        final DownloadItem item = downloadFromDialog("whole.txt");
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        // the answer to the first request was the whole file, saved as it came
        assertEquals(1, ranges.size());
        assertArrayEquals(file, saved(item));

        // the detail view closes by itself; a tap on the finished row opens the file
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.downloadListLayoutParent);
        ((DownloadsLayout) rows.getChildAt(0)).rootView.performClick();
        assertEquals(Uri.fromFile(new File(item.sdCardPath)), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void pausedDownloadWhoseRangesLoseTheirLengthResumesInOneStream() throws Exception
    {
        final DownloadItem item = pausedDownload("lost.bin");
        chunked = true;
        activity.findViewById(R.id.download_header_pause_play).performClick();
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertEquals(1, item.downloadedStatus.size());
        assertTrue(item.isCompleted());
        assertArrayEquals(file, saved(item));
    }

    @Test
    public void urlSharedToTheDialogFromOutsideIsDownloaded() throws Exception
    {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url("song.mp3"));
        DownloadFileDialog dialog = Robolectric.buildActivity(DownloadFileDialog.class, share).setup().get();
        // The url arrives as the shared text, so the button is pressed without typing.
        dialog.findViewById(R.id.downloadDialogDownloadButton).performClick();
        assertTrue(dialog.isFinishing());

        // the dialog starts the running MainActivity again (singleTask)
        Intent toMain = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // `newIntent` delivers the intent to the running MainActivity as `onNewIntent`, which is
        // what singleTask does on a device.
        controller.newIntent(toMain);
        ShadowLooper.idleMainLooper();

        assertEquals(1, appData.dItems.size());
        final DownloadItem item = appData.dItems.get(0);
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        assertEquals("song.mp3", item.fileName);
        // The type comes from the ".mp3" name.
        assertEquals(FileTypes.music, item.fileType);
        assertArrayEquals(file, saved(item));
    }

    @Test
    public void finishedFileIsRenamedThenDeleted() throws Exception
    {
        final DownloadItem item = downloadFromDialog("old.bin");
        waitFor(() -> item.getStatus() == DownloadStatus.finished);
        // the detail view of the finished download closes by itself
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));
        File oldFile = new File(item.sdCardPath);

        selectRowAndPick(318);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("new.bin");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        File newFile = new File(oldFile.getParent(), "new.bin");
        assertFalse(oldFile.exists());
        assertArrayEquals(file, Files.readAllBytes(newFile.toPath()));
        assertEquals("new.bin", item.fileName);

        selectRowAndPick(320);
        AlertDialog delete = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // the question names the one ticked file
        assertTrue(shadowOf(delete).getTitle().toString(), shadowOf(delete).getTitle().toString().endsWith("new.bin"));
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(newFile.exists());
        assertEquals(0, appData.dItems.size());
        // the list was saved without it: a new start reads it back empty
        AppStart.start();
        assertEquals(0, ApplicationModel.getInstance(activity).appData.dItems.size());
    }

    @Test
    public void emptyOrShortUrlIsRefused() throws Exception
    {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        DownloadFileDialog dialog = openDownloadDialog(started);
        EditText urlText = (EditText) dialog.findViewById(R.id.downloadDialogRemotePathText);
        // The first press has an empty field; the second has a url that is too short.
        dialog.findViewById(R.id.downloadDialogDownloadButton).performClick();
        urlText.setText("http://a");
        dialog.findViewById(R.id.downloadDialogDownloadButton).performClick();

        // the dialog stays open and shakes the url field
        assertFalse(dialog.isFinishing());
        assertNull(shadowOf(dialog).getResultIntent());
        // A set animation is the shake of the url field.
        assertNotNull(urlText.getAnimation());
        assertEquals(0, appData.dItems.size());
    }
}
