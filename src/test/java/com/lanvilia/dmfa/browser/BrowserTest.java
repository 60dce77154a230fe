/*
 * Drives the browser end to end inside MainActivity. Each test starts the app afresh through
 * AppStart, works the screen with clicks, menu items and back presses, and checks the url a tab's
 * shadow says was loaded and the AD fields the app keeps (tab flags, visited sites, download
 * lists). Helpers walk view trees to find things, since home page tiles are told apart by their
 * url tag and popups live in windows of their own. Native graphics mode lets the decor view draw
 * into a real Bitmap, which frames() needs to move drawers and their animations along. After each
 * action the main looper is idled so that posted work runs before the asserts.
 */
package com.lanvilia.dmfa.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.home.HomePageFragment;
import com.lanvilia.dmfa.home.SpeedDialBookmarkLayout;
import com.lanvilia.dmfa.home.SpeedDialLayout;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.MenuItemTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import idm.full.downloader.download.manager.R;

import static com.lanvilia.dmfa.AppStart.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser through MainActivity: Robolectric's WebView loads nothing, so each test plays the
 * page's part by calling the tab's clients as a page would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest
{
    /**
     * Set by start(); a test that calls start() again gets a new controller, activity and model,
     * so anything read from the old ones is stale.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AD appData;

    /**
     * Must run first in every test, because the view and model helpers all read the fields it
     * sets.
     */
    private void start() throws Exception
    {
        controller = AppStart.start();
        // the window has the focus a device gives it, so the address bar shows its suggestions
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Read after AppStart.start has cleared the singleton, so this is the instance built from
        // the stored prefs for this start.
        appData = AD.getInstance(activity);
    }

    private static void idle()
    {
        // Runs only what is due now on the main looper; delayed tasks wait for frames().
        ShadowLooper.idleMainLooper();
    }

    /**
     * Time passes while the screen redraws, as a device's display does; the drawers slide and
     * the drawer's animations run only while drawn.
     */
    private void frames(int millis)
    {
        // The decor view must already be laid out, as setup() leaves it, since a Bitmap cannot be
        // made with a zero width or height.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms, drawing after each; frames(500) takes the time values 0, 16, ..., 496,
        // that is 32 steps and 512 ms of looper time. Unlike AppStart.showFrames it keeps drawing
        // for the whole span even when nothing has changed.
        for (int time = 0; time < millis; time += 16)
        {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * The five tabs are the MyWebView children of the activity's container.
     */
    private List<MyWebView> tabs()
    {
        // Kept in the container's child order; any child that is not a MyWebView is skipped.
        List<MyWebView> tabs = new ArrayList<MyWebView>();
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++)
        {
            if (container.getChildAt(i) instanceof MyWebView)
                tabs.add((MyWebView) container.getChildAt(i));
        }
        return tabs;
    }

    private MyWebView visibleTab()
    {
        MyWebView visible = null;
        for (MyWebView tab : tabs())
        {
            if (tab.getVisibility() == View.VISIBLE)
            {
                // A second visible tab fails here, since visible is no longer null.
                assertEquals("one tab at a time", null, visible);
                visible = tab;
            }
        }
        // Null when no tab is visible, as after the shown tab is closed.
        return visible;
    }

    private static String loadedUrl(WebView tab)
    {
        // The url last handed to the tab's load call, whether or not a page would ever load from
        // it.
        return shadowOf(tab).getLastLoadedUrl();
    }

    /**
     * Taps the home page tile of the given kind that opens the url.
     */
    private void tapTile(Class<?> kind, String url)
    {
        findTile(kind, url).performClick();
        // Lets the work the click posts run before the caller looks at the tabs.
        idle();
    }

    private View findTile(Class<?> kind, String url)
    {
        // If several HomePageFragment instances are attached, the view of the last one is
        // searched.
        View home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof HomePageFragment)
                home = fragment.getView();
        }
        List<View> found = new ArrayList<View>();
        collectWithTag(home, url, found);
        // Several views can carry the same url tag, so the class picks the tile; the first match
        // in depth-first order wins.
        for (View tile : found)
        {
            if (kind.isInstance(tile))
                return tile;
        }
        // Fails the test instead of returning null, so callers can click the result directly.
        throw new AssertionError("no " + kind.getSimpleName() + " for " + url);
    }

    private static void collectWithTag(View view, Object tag, List<View> found)
    {
        // The tag is a non-null url, so views without a tag simply don't match.
        if (tag.equals(view.getTag()))
            found.add(view);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectWithTag(((ViewGroup) view).getChildAt(i), tag, found);
        }
    }

    /**
     * A page loads: its title arrives, the load ends, then its icon arrives.
     */
    private static void pageLoaded(WebView tab, String url, String title, Bitmap icon)
    {
        // The looper runs only once all three callbacks have gone out, so work that any of them
        // posts runs after the icon has arrived.
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, title);
        shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
        shadowOf(tab).getWebChromeClient().onReceivedIcon(tab, icon);
        idle();
    }

    /**
     * Taps the home page's address bar and types the text into the address bar that opens.
     */
    private MyAutoCompleteTextView typeIntoHomeAddressBar(String text)
    {
        // The action bar's custom view is the home page's address bar; clicking it opens the
        // in-activity bar looked up below.
        activity.getSupportActionBar().getCustomView().performClick();
        idle();
        MyAutoCompleteTextView bar = activity.findViewById(R.id.address_bar_autotext_activity);
        assertTrue(bar.isShown());
        // Only sets the text; callers submit it with an editor action or a suggestion tap.
        bar.setText(text);
        return bar;
    }

    @Test
    public void typedAddressOpensInATab() throws Exception
    {
        start();
        MyAutoCompleteTextView bar = typeIntoHomeAddressBar("example.com");
        // GO submits the bar as a keyboard's go key would.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();

        MyWebView tab = visibleTab();
        assertEquals("http://example.com", loadedUrl(tab));
        // The first free tab taken is tab 1.
        assertTrue(appData.webview1Opened);
        assertFalse("the bar closes", bar.isShown());

        // the tab's own address bar (AddressBarActivity) takes the next address into the same tab
        shadowOf(activity).clickMenuItem(MenuItemTypes.browAddressBar);
        // Robolectric records the start instead of running it, so the test builds
        // AddressBarActivity from that intent and hands its result back itself.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("http://example.com", asked.getStringExtra("currentText"));
        Activity addressBar = Robolectric.buildActivity(AddressBarActivity.class, asked).setup().get();
        MyAutoCompleteTextView activityBar = addressBar.findViewById(R.id.address_bar_autotext_activity);
        activityBar.setText("http://example.org/a");
        activityBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The GO action ends the address bar activity, leaving its result to be read.
        assertTrue(addressBar.isFinishing());
        // Delivers the address bar's result code and intent as the system would when MainActivity
        // gets control back.
        shadowOf(activity).receiveResult(asked, shadowOf(addressBar).getResultCode(), shadowOf(addressBar).getResultIntent());
        idle();

        // The new address goes into the same tab, and tab 2 stays unopened.
        assertEquals(tab, visibleTab());
        assertEquals("http://example.org/a", loadedUrl(tab));
        assertFalse(appData.webview2Opened);
    }

    @Test
    public void searchGoesToTheSelectedSearchEngine() throws Exception
    {
        start();
        // a first start selects the first search site
        assertEquals("http://www.google.com/search?q=red cats", search("red cats"));

        // a search site saved without an icon url is whole at the next start
        appData.searchSites.get(0).iconUrl = "";
        // Written out before the restart, since newProcess drops the in-memory model and the next
        // start reads the site list back from prefs.
        appData.writePrefs();
        // The old activity is torn down before start() builds a new one.
        controller.pause().stop().destroy();
        start();
        assertEquals("http://www.google.com/search?q=blue dogs", search("blue dogs"));
    }

    /**
     * Types the text into the home page's address bar and taps the first suggestion, the
     * search; gives the url the tab then loads.
     */
    private String search(String text)
    {
        typeIntoHomeAddressBar(text);
        // the suggestions are filtered on another thread
        ListView suggestions = null;
        // The suggestions are polled for up to 10 seconds, idling the looper each round so the
        // filter's result can be posted and shown.
        long end = System.currentTimeMillis() + 10000;
        while (suggestions == null && System.currentTimeMillis() < end)
        {
            idle();
            suggestions = findSuggestionList();
        }
        assertNotNull("the suggestions show", suggestions);
        // Taps the row at position 0, the first suggestion.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        idle();
        return loadedUrl(visibleTab());
    }

    private ListView findSuggestionList()
    {
        // The dropdown sits in a popup window of its own, so the root view of every window is
        // searched, not just the activity's.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews())
        {
            ListView list = findList(root);
            // A list without children has not been filled or laid out yet, so the search keeps
            // waiting.
            if (list != null && list.getChildCount() > 0)
                return list;
        }
        return null;
    }

    private static ListView findList(View view)
    {
        // The suggestion list is told apart from other lists by its SuggestArrAdapter.
        return findView(view, ListView.class, list -> list.getAdapter() instanceof SuggestArrAdapter);
    }

    @Test
    public void speedDialAndBookmarkOpenInFreeTabs() throws Exception
    {
        start();
        // The first tile opens in tab 1.
        tapTile(SpeedDialLayout.class, "http://www.wikipedia.org/");
        MyWebView first = visibleTab();
        assertEquals("http://www.wikipedia.org/", loadedUrl(first));

        // Back returns to the home page while the tab stays open.
        activity.onBackPressed();
        idle();
        tapTile(SpeedDialBookmarkLayout.class, "http://www.bing.com/");
        MyWebView second = visibleTab();
        assertEquals("http://www.bing.com/", loadedUrl(second));
        // The bookmark goes to a second free tab, and the first keeps its page.
        assertTrue(first != second);
        assertEquals("http://www.wikipedia.org/", loadedUrl(first));
        // Exactly tabs 1 and 2 are open after two tiles.
        assertTrue(appData.webview1Opened && appData.webview2Opened && !appData.webview3Opened);
    }

    @Test
    public void tabsSwitchAndCloseFromTheDrawer() throws Exception
    {
        start();
        tapTile(SpeedDialLayout.class, "http://www.wikipedia.org/");
        MyWebView first = visibleTab();
        activity.onBackPressed();
        idle();
        tapTile(SpeedDialLayout.class, "http://www.google.com/");
        MyWebView second = visibleTab();

        View drawer = activity.findViewById(R.id.navigation_drawer);
        // Opening the tab list shows one navigator row for each open tab.
        drawer.findViewById(R.id.browserTabsOpener).performClick();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.tabNavigator1).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.tabNavigator2).getVisibility());

        // Picking the first row brings tab 1 back.
        drawer.findViewById(R.id.tabNavigator1).performClick();
        idle();
        assertEquals(first, visibleTab());

        drawer.findViewById(R.id.tabNavigator1Close).performClick();
        // The flags and rows change at once on the close click, before any looper work runs.
        assertFalse(appData.webview1Opened);
        assertTrue(appData.webview2Opened);
        assertEquals(View.GONE, drawer.findViewById(R.id.tabNavigator1).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.tabNavigator2).getVisibility());
        idle();
        // Once the posted work has run, no tab is shown.
        assertEquals(null, visibleTab());
        // the blank page the closed tab is left on loads as any page does; the tab stays closed
        assertEquals("about:blank", loadedUrl(first));
        shadowOf(first).getWebChromeClient().onReceivedTitle(first, "about:blank");
        shadowOf(first).getWebViewClient().onPageFinished(first, "about:blank");
        idle();
        assertFalse(appData.webview1Opened);
        assertEquals(View.GONE, drawer.findViewById(R.id.tabNavigator1).getVisibility());

        // The remaining tab can still be picked from its row.
        drawer.findViewById(R.id.tabNavigator2).performClick();
        idle();
        assertEquals(second, visibleTab());
    }

    @Test
    public void visitedPageBecomesSpeedDialAndHistoryEntry() throws Exception
    {
        start();
        tapTile(SpeedDialBookmarkLayout.class, "http://www.bing.com/");
        MyWebView tab = visibleTab();
        // Any small bitmap serves as the icon the page sends.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        pageLoaded(tab, "http://www.bing.com/", "Bing", icon);

        VisitedSites visited = null;
        for (VisitedSites site : appData.visitedSites)
        {
            if (site.url.equals("http://www.bing.com/"))
                visited = site;
        }
        assertNotNull(visited);
        // the title the WebView reports when the load ends (Robolectric's reports the url)
        assertEquals(tab.getTitle(), visited.title);
        // One load of the page counts as one visit.
        assertEquals(1, visited.visitCount);
        assertTrue(visited.lastVisitTime > 0);
        // The browsed-page count starts from its default 0 and counts this load.
        assertEquals(1, appData.appPrefs.getInt("pref_browser_browsed_page_count", 0));
        // The icon is saved as a png in the thumbs folder, named by the domain hash of the url
        // with "favicon".
        assertTrue(new File(appData.folderPathImageThumbs + ApplicationModel.getDomainHash("http://www.bing.com/", "favicon") + ".png").exists());

        // the home page heard of the icon and shows the page among its speed dials
        findTile(SpeedDialLayout.class, "http://www.bing.com/");
        // Back to the home page, where the new speed dial tile is tapped.
        activity.onBackPressed();
        idle();
        tapTile(SpeedDialLayout.class, "http://www.bing.com/");
        assertEquals("http://www.bing.com/", loadedUrl(visibleTab()));

        // the left drawer, opened and closed, leaves the tab's title in the toolbar
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        // Each frames(500) is 32 drawn steps, letting the drawer slide open before it is closed.
        frames(500);
        drawerLayout.closeDrawer(GravityCompat.START);
        frames(500);
        // The toolbar shows the tab's title again once the drawer has closed.
        assertEquals(tab.getTitle(), activity.getSupportActionBar().getTitle());

        // a row of the history opens its page, and the history closes
        ExpandableListView list = openHistory();
        // Row 0 is the expanded group's header, so row 1 is its first entry.
        View entry = list.getChildAt(1);
        list.performItemClick(entry, 1, 0);
        idle();
        // Picking an entry dismisses the history dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://www.bing.com/", loadedUrl(visibleTab()));

        list = openHistory();
        entry = list.getChildAt(1);
        assertEquals("http://www.bing.com/", ((TextView) entry.findViewById(R.id.historyDialogMainText)).getText().toString());
        // The entry's delete icon removes that very VisitedSites object from the model's list.
        entry.findViewById(R.id.historyDialogDeleteImg).performClick();
        assertFalse(appData.visitedSites.contains(visited));
    }

    /**
     * Taps the tab's history item in the toolbar: the newest group of the list is today's, and
     * its first entry the page last visited.
     */
    private ExpandableListView openHistory()
    {
        ((Toolbar) activity.findViewById(R.id.toolbar_id)).getMenu().performIdentifierAction(MenuItemTypes.browAllHistory, 0);
        // Lets the dialog show before its list is looked up.
        idle();
        // The history is the dialog opened last.
        Dialog history = ShadowDialog.getLatestDialog();
        ExpandableListView list = findExpandableList(history.getWindow().getDecorView());
        // Group 0 is expanded so that its entries become rows; the idle after lets the list lay
        // them out.
        list.expandGroup(0);
        idle();
        return list;
    }

    private static ExpandableListView findExpandableList(View view)
    {
        // Any ExpandableListView matches; the first one found is returned.
        return findView(view, ExpandableListView.class, list -> true);
    }

    @Test
    public void pageDownloadAppearsInRightDrawerAndStartsThere() throws Exception
    {
        start();
        tapTile(SpeedDialBookmarkLayout.class, "http://www.bing.com/");
        MyWebView tab = visibleTab();
        // the file's name comes with the response, not in its url
        shadowOf(tab).getDownloadListener().onDownloadStart("http://127.0.0.1:9/get?file=7", "a browser",
                "attachment; filename=\"report.zip\"", "application/zip", 2048);
        // frames(1000) is 63 steps of 16 ms (time 0 to 992), 1008 ms of looper time, in which the
        // right drawer slides open.
        frames(1000);

        // The newest pending download is the last entry of dsdCurrentItems.
        DownloadStartData found = appData.dsdCurrentItems.get(appData.dsdCurrentItems.size() - 1);
        assertEquals("http://127.0.0.1:9/get?file=7", found.url);
        assertEquals("report.zip", found.fileName);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // A page download opens the right drawer, at GravityCompat.END.
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.END));

        View right = activity.findViewById(R.id.navigation_drawer_right);
        // The download button of the drawer's current-item view hands the download on.
        right.findViewById(R.id.currentDownloadStartDataView).findViewById(R.id.dsdActionDownload).performClick();
        // the download is handed on when the drawer's animation ends
        frames(1000);

        boolean started = false;
        // Scans the whole list, setting started if any item has both the url and the file name.
        for (DownloadItem item : appData.dItems)
            started |= item.url.equals("http://127.0.0.1:9/get?file=7") && item.fileName.equals("report.zip");
        assertTrue(started);
        // Handing the download on empties the pending list.
        assertTrue(appData.dsdCurrentItems.isEmpty());
        // the drawer's recent list now holds it
        right.findViewById(R.id.recentDownloadsTabText).performClick();
        ViewGroup recent = right.findViewById(R.id.recentsDownloadStartDataView);
        // Exactly one row: Robolectric gives each test a fresh app, so this download is the only
        // recent one.
        assertEquals(1, recent.getChildCount());
    }
}
