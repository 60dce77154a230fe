/*
 * Robolectric tests of the home page, each of which seeds the default shared preferences or taps
 * views and then reads the home page views back. saveSites writes serialized visited and bookmark
 * lists before AppStart.start builds MainActivity, so the page is drawn from stored data, not from
 * calls on the model. speedDialRows walks the tile container, and speedDialUrls flattens its
 * result into the URL text of each tile, in screen order. The removal and info card tests drive
 * clicks, let the main looper or frames run, and only then read the views or the shared model.
 */
package com.lanvilia.dmfa.home;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilia.dmfa.AppStart;
import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import idm.full.downloader.download.manager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest
{
    /** Saves the site lists in the prefs as a previous run would have left them. */
    private static void saveSites(String[] visitedUrls, String[] bookmarkUrls)
    {
        // Visited sites keep their input order, and each one gets a title built from its index.
        ArrayList<VisitedSites> visited = new ArrayList<>();
        for (int i = 0; i < visitedUrls.length; i++)
        {
            VisitedSites site = new VisitedSites();
            site.url = visitedUrls[i];
            site.title = "Site " + i;
            // The visit counts fall with the index, so the first URL has 100 and the thirteenth
            // has 88, and the input order is also the most-visited order.
            site.visitCount = 100 - i;
            visited.add(site);
        }
        ArrayList<BookmarkSites> bookmarks = new ArrayList<>();
        for (String url : bookmarkUrls)
        {
            BookmarkSites site = new BookmarkSites();
            site.url = url;
            site.title = url;
            bookmarks.add(site);
        }
        // commit writes synchronously, so the lists are stored before the activity that reads them
        // is started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AD.PREF_BROWSER_VISITED_SITE_LIST, VisitedSites.MassSerialize(visited))
                .putString(AD.PREF_BROWSER_BOOKMARK_SITE_LIST, BookmarkSites.MassSerialize(bookmarks))
                .commit();
    }

    /** The speed dial tiles on the home page, row by row. */
    private static List<List<SpeedDialLayout>> speedDialRows(MainActivity activity)
    {
        // Rows are the ViewGroup children of this container, and tiles are the SpeedDialLayout
        // children of a row.
        ViewGroup items = activity.findViewById(R.id.home_page_items);
        List<List<SpeedDialLayout>> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++)
        {
            // Any child that is not a group cannot hold tiles and is skipped.
            if (!(items.getChildAt(i) instanceof ViewGroup))
                continue;
            ViewGroup row = (ViewGroup) items.getChildAt(i);
            List<SpeedDialLayout> tiles = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof SpeedDialLayout)
                    tiles.add((SpeedDialLayout) row.getChildAt(j));
            // A row without tiles is left out, so every returned row has at least one tile.
            if (!tiles.isEmpty())
                rows.add(tiles);
        }
        return rows;
    }

    private static List<String> speedDialUrls(MainActivity activity)
    {
        List<String> urls = new ArrayList<>();
        for (List<SpeedDialLayout> row : speedDialRows(activity))
            for (SpeedDialLayout tile : row)
                urls.add(((TextView) tile.findViewById(R.id.textViewSpeedDialUrl)).getText().toString());
        return urls;
    }

    @Test
    public void showsSpeedDialsFromSavedVisitedSitesAndSavedBookmarks() throws Exception
    {
        // Traced: alpha/b shares a domain with alpha/a and is dropped, the youtube entry is
        // dropped, and of the eleven left only the first ten are kept, so lambda falls off. Of the
        // four bookmarks, the youtube one is absent, leaving three.
        saveSites(new String[]{"http://www.alpha.com/a", "http://www.alpha.com/b", "http://www.youtube.com/watch?v=1",
                        "http://www.beta.com/", "http://www.gamma.com/", "http://www.delta.com/", "http://www.epsilon.com/",
                        "http://www.zeta.com/", "http://www.eta.com/", "http://www.theta.com/", "http://www.iota.com/",
                        "http://www.kappa.com/", "http://www.lambda.com/"},
                new String[]{"http://www.one.com/", "http://www.youtube.com/", "http://www.two.com/", "ab.com"});

        MainActivity activity = AppStart.start().get();

        // one tile per domain, no youtube, at most ten, two to a row
        assertEquals(List.of("http://www.alpha.com/a", "http://www.beta.com/", "http://www.gamma.com/", "http://www.delta.com/",
                        "http://www.epsilon.com/", "http://www.zeta.com/", "http://www.eta.com/", "http://www.theta.com/",
                        "http://www.iota.com/", "http://www.kappa.com/"),
                speedDialUrls(activity));
        // Ten tiles at two per row gives five rows.
        for (List<SpeedDialLayout> row : speedDialRows(activity))
            assertEquals(2, row.size());

        ViewGroup bookmarks = activity.findViewById(R.id.homepage_bookmarks_linear_layout);
        assertEquals(3, bookmarks.getChildCount());
        // Bookmarks are matched by the tag of their root view, in saved order.
        assertEquals("http://www.one.com/", ((SpeedDialBookmarkLayout) bookmarks.getChildAt(0)).rootView.getTag());
        assertEquals("http://www.two.com/", ((SpeedDialBookmarkLayout) bookmarks.getChildAt(1)).rootView.getTag());
        // a bookmark saved without a scheme shows its whole name
        SpeedDialBookmarkLayout noScheme = (SpeedDialBookmarkLayout) bookmarks.getChildAt(2);
        // For the saved "ab.com" the link text is "ab" and the label is "a".
        assertEquals("ab", noScheme.bookmarkLink.getText().toString());
        assertEquals("a", noScheme.bookmarkText.getText().toString());
    }

    @Test
    public void removesSpeedDialOnSecondTap() throws Exception
    {
        saveSites(new String[]{"http://www.alpha.com/", "http://www.beta.com/", "http://www.gamma.com/"}, new String[0]);
        MainActivity activity = AppStart.start().get();
        // The remove icon of the first tile, alpha, is the one tapped twice.
        View remove = speedDialRows(activity).get(0).get(0).findViewById(R.id.removeImageViewSpeedDial);

        // The looper runs any work the click posted, so the check sees its effect. After one tap
        // all three tiles remain.
        remove.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("http://www.alpha.com/", "http://www.beta.com/", "http://www.gamma.com/"), speedDialUrls(activity));

        // The second tap removes the tile, and alpha's URL is recorded in the model's removed
        // list.
        remove.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("http://www.beta.com/", "http://www.gamma.com/"), speedDialUrls(activity));
        assertTrue(ApplicationModel.getInstance(activity).appData.removedSpeedDialSites.contains("http://www.alpha.com/"));
    }

    @Test
    public void infoCardDismissesForGood() throws Exception
    {
        ActivityController<MainActivity> first = AppStart.start();
        View card = first.get().findViewById(R.id.info_card_browser_layout);
        assertEquals(View.VISIBLE, card.getVisibility());

        card.findViewById(R.id.browser_got_it_text).performClick();
        // Frames are shown before the visibility is read, as the card's hiding is checked only
        // after this call.
        AppStart.showFrames(first.get());
        assertEquals(View.GONE, card.getVisibility());

        // The first activity is torn down fully, so the card state after the restart can only come
        // from something kept outside that activity.
        first.pause().stop().destroy();
        MainActivity restarted = AppStart.start().get();
        assertEquals(View.GONE, restarted.findViewById(R.id.info_card_browser_layout).getVisibility());
    }
}
