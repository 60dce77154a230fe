/*
 * Drives two drawers of a DrawerLayout: a left one that switches between app sections and lists up
 * to five open browser tabs, and a right one that lists pending download entries and recently
 * handled ones, both read from the shared AD instance. onCreateView inflates the left layout.
 * setUp, called later by the host with the two container ids and the DrawerLayout, wires the click
 * handlers, builds the download lists and installs an ActionBarDrawerToggle that reacts to slides,
 * opens and closes. Choices go out through myCallback.sendToActivity with string actions, and the
 * activity sends requests back in through sendToFragment. The shouldGoInvisible flag, set by the
 * toggle, decides whether options menu items are hidden while the left drawer is open.
 */
package com.lanvilia.dmfa.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanvilia.dmfa.downloadmanager.DownloadFileDialog;
import com.lanvilia.dmfa.downloadmanager.DownloadStartDataLayout;
import com.lanvilia.dmfa.downloadmanager.PermissionManager;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.main.structs.ResultCodes;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.Locale;
import java.util.Observable;

public class NavigationDrawerFragment extends MyFragment
{
	/**
	 * Root of the inflated left drawer layout. Every left drawer lookup goes through it, so it
	 * must exist before setUp or any refresh runs.
	 */
	private LinearLayout mDrawerRoot;

	/**
	 * Arrow that expands or collapses the browser tab list. browserSpinnerRefresh also hides it
	 * when no tab is open.
	 */
	private ImageView browserTabsOpener;

	/**
	 * Favicon slots for tab rows 1 to 5. setTabsFavicon fills each one from the matching
	 * webviewNUrl in appData.
	 */
	private ImageView tabNavigator1Icon;
	private ImageView tabNavigator2Icon;
	private ImageView tabNavigator3Icon;
	private ImageView tabNavigator4Icon;
	private ImageView tabNavigator5Icon;

	/**
	 * Title slots for tab rows 1 to 5. A row keeps its old text when its page title is null.
	 */
	private TextView tabNavigator1Text;
	private TextView tabNavigator2Text;
	private TextView tabNavigator3Text;
	private TextView tabNavigator4Text;
	private TextView tabNavigator5Text;



    /**
     * True while the left drawer is open; the toggle callbacks and setUp set it. The menu
     * callbacks pass its negation to hideMenuItems, so menu items are hidden while this is true
     * and shown while it is false.
     */
    private boolean shouldGoInvisible;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Drawer containers that setUp finds in the activity. The left one holds the navigation layout
	 * and the right one holds the downloads views, and both are passed to openDrawer, closeDrawer
	 * and isDrawerOpen.
	 */
	private View mLeftContainerView;
	private View mRightContainerView;
    private DrawerLayout mDrawerLayout;

    /**
     * When false, setUp opens the left drawer at start, and the first open stores true in
     * preferences. onCreate sets it to true.
     */
    private boolean mUserLearnedDrawer;
    
    /**
     * Right drawer views. Most refreshes look them up again from mRightContainerView, so they
     * point at the current children.
     */
    TextView recentDownloadsTabText;
    TextView currentDownloadsTabText;
    View recentDownloadsView;
    LinearLayout recentDSDView;	
    View currentDownloadsView;
    FrameLayout currentDSDView;
    LinearLayout moreDSDview;
    
    private View navigationDrawerView;
    private View downloadsDrawerView;


    /**
     * Fills appData from AD.getInstance when the base class has not already set it, since nearly
     * every method here reads appData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if(appData==null)
        	appData = AD.getInstance(getActivity().getBaseContext());
        
        mUserLearnedDrawer = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	// Inflated without attaching (false), because the fragment manager adds the returned view
    	// to container itself.
    	mDrawerRoot = (LinearLayout) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        
        
        browserTabsOpener = (ImageView) mDrawerRoot.findViewById(R.id.browserTabsOpener);

        // A tap flips the stored "opened" preference, so the expanded state survives restarts,
        // then redraws the tab list from that preference.
        browserTabsOpener.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean reverseValue =  !appData.appPrefs.getBoolean("pref_navdrawer_is_browser_tabs_spinner_opened", ADDef.DEFLT_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED);

                AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_navdrawer_is_browser_tabs_spinner_opened", reverseValue));

                browserSpinnerRefresh();
            }
        });

        tabNavigator1Icon = (ImageView) mDrawerRoot.findViewById(R.id.tabNavigator1Icon);
        tabNavigator2Icon = (ImageView) mDrawerRoot.findViewById(R.id.tabNavigator2Icon);
        tabNavigator3Icon = (ImageView) mDrawerRoot.findViewById(R.id.tabNavigator3Icon);
        tabNavigator4Icon = (ImageView) mDrawerRoot.findViewById(R.id.tabNavigator4Icon);
        tabNavigator5Icon = (ImageView) mDrawerRoot.findViewById(R.id.tabNavigator5Icon);

        tabNavigator1Text = (TextView) mDrawerRoot.findViewById(R.id.tabNavigator1Text);
        tabNavigator2Text = (TextView) mDrawerRoot.findViewById(R.id.tabNavigator2Text);
        tabNavigator3Text = (TextView) mDrawerRoot.findViewById(R.id.tabNavigator3Text);
        tabNavigator4Text = (TextView) mDrawerRoot.findViewById(R.id.tabNavigator4Text);
        tabNavigator5Text = (TextView) mDrawerRoot.findViewById(R.id.tabNavigator5Text);
        
        // Draws the tab list once now. Later redraws follow tab selection, drawer open and close,
        // and the navigationFaviconAndTitleUpdate action.
        browserSpinnerRefresh();


	    return mDrawerRoot;
	}

    /**
     * Wires the left drawer's fixed entries. Each section entry sends its
     * NavigationDrawerSelectionTypes value through selectItem and closes the left drawer;
     * closeLeftDrawer also refreshes the tab list.
     */
    private void initNavigationViews()
    {
    	mDrawerRoot.findViewById(R.id.browserNavigator).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.main_home_page);
                    closeLeftDrawer();
                }
            });

    	mDrawerRoot.findViewById(R.id.downloaderNavigator).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.main_downloads);
                    closeLeftDrawer();
                }
            });
    	mDrawerRoot.findViewById(R.id.fileManagerNavigator).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.main_files);
                    closeLeftDrawer();
                }
            });
    	mDrawerRoot.findViewById(R.id.musicPlayerNavigator).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.main_music_player);
                    closeLeftDrawer();
                }
            });
    	mDrawerRoot.findViewById(R.id.videoPlayerNavigator).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.main_video_player);
                    closeLeftDrawer();
                }
            });

        // Selecting a tab closes the drawer, then redraws the tab list so each row's title and
        // icon match the current appData values.
        mDrawerRoot.findViewById(R.id.tabNavigator1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_1);
                    closeLeftDrawer();

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator2).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_2);
                    closeLeftDrawer();

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator3).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_3);
                    closeLeftDrawer();

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator4).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_4);
                    closeLeftDrawer();

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator5).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_5);
                    closeLeftDrawer();

                    browserSpinnerRefresh();
                }
            });

        // Close buttons report the close but leave the drawer open. The refresh right after
        // redraws the rows from the current webviewNOpened flags.
        mDrawerRoot.findViewById(R.id.tabNavigator1Close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_1_close);

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator2Close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_2_close);

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator3Close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_3_close);

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator4Close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_4_close);

                    browserSpinnerRefresh();
                }
            });

        mDrawerRoot.findViewById(R.id.tabNavigator5Close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.sub_browser_tab_5_close);

                    browserSpinnerRefresh();
                }
            });
            
        // The bottom settings and help entries behave like section entries: they report the
        // choice, then close the drawer.
        mDrawerRoot.findViewById(R.id.bottom_menu_settings).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.bottom_options);
                    closeLeftDrawer();
                }
            });
    	mDrawerRoot.findViewById(R.id.bottom_menu_help).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectItem(NavigationDrawerSelectionTypes.bottom_help);
                    closeLeftDrawer();
                }
            });
    }
    
    /**
     * Needs mRightContainerView, so it can only run from setUp. Finds the two tab headers of the
     * downloads drawer, makes each one switch its page, then fills both lists.
     */
    private void initDownloadsViews()
    {
    	currentDownloadsTabText = (TextView) mRightContainerView.findViewById(R.id.currentDownloadsTabText);
    	currentDownloadsView = mRightContainerView.findViewById(R.id.currentDownloadsView);
    	recentDownloadsView = mRightContainerView.findViewById(R.id.recentDownloadsView);
    	recentDownloadsTabText = (TextView) mRightContainerView.findViewById(R.id.recentDownloadsTabText);
    	currentDownloadsTabText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    currentDownloadsClicked();
                }
            });
	    	recentDownloadsTabText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    recentDownloadsClicked();
                }
            });
            
        refreshDownloadStartDataViews();
    }

    /**
     * Shows the current downloads page and hides the recent one. It moves the focused background
     * and the prime_1 text color onto this tab, then rebuilds both lists so they match appData at
     * the moment of switching.
     */
    private void currentDownloadsClicked()
    {
    	currentDownloadsView = mRightContainerView.findViewById(R.id.currentDownloadsView);
    	currentDownloadsView.setVisibility(View.VISIBLE);
    	recentDownloadsView = mRightContainerView.findViewById(R.id.recentDownloadsView);
    	recentDownloadsView.setVisibility(View.GONE);
    	currentDownloadsTabText.setBackgroundResource(R.drawable.app_ld_tab_widget_focused_selector_background);
    	currentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.c_ld_prime_1));
    	recentDownloadsTabText.setBackgroundResource(R.drawable.app_ld_tab_widget_selector_background);
    	recentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.c_ld_prime_3));

    	refreshDownloadStartDataViews();
    }
    
    /**
     * Same as currentDownloadsClicked with the roles of the two tabs swapped.
     */
    private void recentDownloadsClicked()
    {
    	currentDownloadsView = mRightContainerView.findViewById(R.id.currentDownloadsView);
    	currentDownloadsView.setVisibility(View.GONE);
    	recentDownloadsView = mRightContainerView.findViewById(R.id.recentDownloadsView);
    	recentDownloadsView.setVisibility(View.VISIBLE);
    	currentDownloadsTabText.setBackgroundResource(R.drawable.app_ld_tab_widget_selector_background);
    	currentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.c_ld_prime_3));
    	recentDownloadsTabText.setBackgroundResource(R.drawable.app_ld_tab_widget_focused_selector_background);
    	recentDownloadsTabText.setTextColor(appData.appRes.getColor(R.color.c_ld_prime_1));
    	
    	refreshDownloadStartDataViews();
    }
    
    /**
     * Public so the host can rebuild both lists. The toggle also calls it whenever the right
     * drawer opens or closes.
     */
    public void refreshDownloadStartDataViews()
    {
    	initCurrentDownloadStartDataView();
    	initRecentDownloadStartDataView();
    }
    
    /**
     * Builds the current downloads page from appData.dsdCurrentItems, taking the last element as
     * the newest. The newest gets a row with its buttons showing; the rest go newest first into a
     * hidden list that a "see more" text reveals. With 3 items, index 2 is shown, the text reads 2
     * followed by the see more string, and indexes 1 then 0 are added to the hidden list. With 0
     * items only the empty texts show. With a null list the page is only cleared.
     */
    private void initCurrentDownloadStartDataView()
    {
    	currentDownloadsView = mRightContainerView.findViewById(R.id.currentDownloadsView);
    	currentDSDView = (FrameLayout) currentDownloadsView.findViewById(R.id.currentDownloadStartDataView);
    	moreDSDview = (LinearLayout) currentDownloadsView.findViewById(R.id.moreResultsDownloadStartDataView);
    	
    	// Collapses the extra list on every rebuild, so a list opened before stays hidden until
    	// "see more" is tapped again.
    	moreDSDview.setVisibility(View.GONE);
    	
    	// Rows are rebuilt from scratch each time rather than updated, so the old ones must be
    	// removed first or they would appear twice.
    	currentDSDView.removeAllViews();
    	
    	View dsdView;

    	if(appData!=null && appData.dsdCurrentItems != null)
    	{
	    	if (appData.dsdCurrentItems.size() > 0)
	    	{
	    		DownloadStartData dsd = appData.dsdCurrentItems.get(appData.dsdCurrentItems.size()-1);
	
	    		dsdView = getDsdView(dsd, true);
	    		currentDSDView.addView(dsdView);

		    	TextView currentDownloadsEmptyText = (TextView) currentDownloadsView.findViewById(R.id.emptyDownloadStartDataText);
		    	TextView currentDownloadsEmptyDescText = (TextView) currentDownloadsView.findViewById(R.id.emptyDescDownloadStartDataText);
		    	
		    	currentDownloadsEmptyText.setVisibility(View.GONE);
		    	currentDownloadsEmptyDescText.setVisibility(View.GONE);
		    	
	    	}else
	    	{
		    	TextView currentDownloadsEmptyText = (TextView) currentDownloadsView.findViewById(R.id.emptyDownloadStartDataText);
		    	TextView currentDownloadsEmptyDescText = (TextView) currentDownloadsView.findViewById(R.id.emptyDescDownloadStartDataText);
		    	
		    	currentDownloadsEmptyText.setVisibility(View.VISIBLE);
		    	currentDownloadsEmptyDescText.setVisibility(View.VISIBLE);
	    	}
	    	
	    	// With exactly one item there is nothing extra, so the else branch hides the see more
	    	// text.
	    	if (appData.dsdCurrentItems.size() > 1)
	    	{
	    		TextView moreResultsText = (TextView) currentDownloadsView.findViewById(R.id.moreResultsDownloadStartDataText);
	    		moreResultsText.setText((appData.dsdCurrentItems.size()-1) + " " + appData.appRes.getString(R.string.downloads_drawer_current_see_more));
	    		// The text hides itself once tapped; the next rebuild makes it visible again.
	    		moreResultsText.setOnClickListener(new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                    	showMoreDsd();
	                    	v.setVisibility(View.GONE);
	                    }
	                });

	    		moreDSDview.removeAllViews();
	    		
		    	// Counts down from the second newest to the oldest, so the hidden list is ordered
		    	// newest first.
		    	for(int i=appData.dsdCurrentItems.size()-2;i>=0;i--)
		    	{
		    		DownloadStartData dsd = appData.dsdCurrentItems.get(i);
		
		    		dsdView = getDsdView(dsd, false);
		    		moreDSDview.addView(dsdView);
		    	}
	    		moreResultsText.setVisibility(View.VISIBLE);
	    	} else
	    	{
	    		TextView moreResultsText = (TextView) currentDownloadsView.findViewById(R.id.moreResultsDownloadStartDataText);
	    		moreResultsText.setVisibility(View.GONE);
	    	}
    	}
    }

	/**
	 * Only changes visibility; initCurrentDownloadStartDataView has already added the rows.
	 */
	private void showMoreDsd()
	{
		moreDSDview.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one expanded DownloadStartDataLayout row for dsd and decides from its file type which
	 * action buttons it offers. The entry is stored as the tag of the row and of each action
	 * button, and each listener reads it back with v.getTag(). showActionButtons is true only for
	 * the newest current entry.
	 */
	private View getDsdView(DownloadStartData dsd, boolean showActionButtons)
	{
		DownloadStartDataLayout dsdl = new DownloadStartDataLayout(appData.appContext);
		dsdl.SetParameters(dsd);
		dsdl.SetExpanded();

		dsdl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dsdl.rootView.setTag(dsd);

		final View actionBtns = dsdl.findViewById(R.id.downloadStartDataActionButtons);

		// Only the newest entry shows its buttons straight away. The others toggle their
		// buttons and a highlight background when the row is tapped.
		if(showActionButtons)
		{
			actionBtns.setVisibility(View.VISIBLE);
		}else
		{
			// The item container is the tap target. A second tap hides the buttons again and makes
			// the row background transparent.
			dsdl.findViewById(R.id.downloadStartDataItemContainerWidth).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// isShown is true only when the buttons and all their ancestors are
						// visible.
						if(actionBtns.isShown())
						{
							actionBtns.setVisibility(View.GONE);
							dsdl.rootView.setBackgroundResource(R.color.c_ld_prime_transparent);
						}else
						{
							actionBtns.setVisibility(View.VISIBLE);
							dsdl.rootView.setBackgroundResource(R.color.c_ld_prime_13);
						}
					}
				});
			actionBtns.setVisibility(View.GONE);

		}


		final View actionWatch = dsdl.findViewById(R.id.dsdActionWatch);
		final View actionDownload = dsdl.findViewById(R.id.dsdActionDownload);
		final View actionBrowse = dsdl.findViewById(R.id.dsdActionBrowse);
		final View actionSearch = dsdl.findViewById(R.id.dsdActionSearch);
		final View actionAdvanced = dsdl.findViewById(R.id.dsdActionAdvanced);
		final View actionDownloaded = dsdl.findViewById(R.id.downloadStartDataDownloadedGoBtn);

		actionWatch.setTag(dsd);
		actionDownload.setTag(dsd);
		actionBrowse.setTag(dsd);
		actionSearch.setTag(dsd);
		actionAdvanced.setTag(dsd);

		// Defaults set before the file type checks below.
		actionWatch.setVisibility(View.VISIBLE);
		actionDownload.setVisibility(View.VISIBLE);
		actionBrowse.setVisibility(View.GONE);
		actionSearch.setVisibility(View.GONE);

		// Button sets by case: a video whose url contains "youtube" under the google publishing
		// network gets watch and search; any other video gets watch and download; FileTypes.other
		// gets download and browse; every other type gets download only. The advanced button keeps
		// whatever visibility the layout gives it.
		if(dsd.fileType == FileTypes.video)
		{
			if(dsd.url.toLowerCase(Locale.getDefault()).contains("youtube") && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google))
			{
				actionWatch.setVisibility(View.VISIBLE);
				actionDownload.setVisibility(View.GONE);
				actionBrowse.setVisibility(View.GONE);
				actionSearch.setVisibility(View.VISIBLE);

			}else
			{
				// The url is lower-cased with the default locale, so "YouTube" in the url also
				// matches.
				boolean isYoutube = dsd.url.toLowerCase(Locale.getDefault()).contains("youtube");
				// The watch button is only re-shown here; a streamed YouTube url leaves it as it was
				if(!((dsd.url.startsWith("rtsp://") || dsd.url.startsWith("blob:")) & isYoutube))
				{
					actionWatch.setVisibility(View.VISIBLE);
				}
				actionDownload.setVisibility(View.VISIBLE);
				actionBrowse.setVisibility(View.GONE);
				actionSearch.setVisibility(View.GONE);
			}

		}else if(dsd.fileType == FileTypes.other)
		{
			actionWatch.setVisibility(View.GONE);
			actionDownload.setVisibility(View.VISIBLE);
			actionBrowse.setVisibility(View.VISIBLE);
			actionSearch.setVisibility(View.GONE);
		}else
		{
			actionWatch.setVisibility(View.GONE);
			actionDownload.setVisibility(View.VISIBLE);
			actionBrowse.setVisibility(View.GONE);
			actionSearch.setVisibility(View.GONE);
		}


		actionWatch.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {
                    dsdActionWatchVideo((DownloadStartData) v.getTag());
                } 
            });

		actionDownload.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The download starts only when the storage permission check returns true;
					// otherwise this listener does nothing more.
					if (PermissionManager.isStoragePermissionGranted(getActivity()))
					{
						// The button's third ancestor is cast and used as the row root that holds
						// the labels and buttons the animation moves. Changing how deeply the
						// button is nested in the layout changes which view this reaches.
						downloadActionAnimation((LinearLayout) v.getParent().getParent().getParent(), (DownloadStartData) v.getTag());
					}
				} 
			});

		actionBrowse.setOnClickListener(new View.OnClickListener() 
			{
                @Override
                public void onClick(View v)
                {
                    dsdActionBrowserUrl((DownloadStartData) v.getTag());
                } 
            });

		actionSearch.setOnClickListener(new View.OnClickListener() 
			{
                @Override
                public void onClick(View v)
                {
                    dsdActionSearchContent((DownloadStartData) v.getTag());
                } 
            });

		// The go button appears after a download starts. When myCallback is set, a tap switches to
		// the downloads section and closes the right drawer.
		actionDownloaded.setOnClickListener(new View.OnClickListener() 
			{
                @Override
                public void onClick(View v)
                {
					if(myCallback!=null)
					{
						selectItem(NavigationDrawerSelectionTypes.main_downloads);
						closeRightDrawer();
					}
                } 
            });

		actionAdvanced.setOnClickListener(new View.OnClickListener() 
			{
                @Override
                public void onClick(View v)
                {
                    dsdActionAdvanced((DownloadStartData) v.getTag());
                } 
            });


		return dsdl;
	}

	/**
	 * Hands the url to the activity for full-screen playback, then closes the right drawer even
	 * when no callback is set.
	 */
	private void dsdActionWatchVideo(DownloadStartData data)
	{
		if(myCallback!=null)
		{
			myCallback.sendToActivity(data.url, "startVideoAtFullscreenPlayer");
		}
		closeRightDrawer();
	}

	/**
	 * Called when the download animation finishes, or at once when animations are off.
	 */
	private void dsdActionDownloadFile(DownloadStartData downloadStartData)
	{
		if(myCallback!=null)
		{
			myCallback.sendToActivity(downloadStartData, "startNewDownload");
			// The entry is moved from the current list to the recent ones only when the activity
			// received it. With no callback, the entry stays and can be tried again.
			appData.dsdCurrentItems.remove(downloadStartData);
			appData.dsdHistoryItems.add(downloadStartData);
		}
	}

	/**
	 * Does nothing until setUp has set mDrawerLayout.
	 */
	private void closeRightDrawer()
	{
		if(mDrawerLayout!=null)
			mDrawerLayout.closeDrawer(mRightContainerView);
	}

	/**
	 * Plays the "download started" transition on a row, then starts the download. The name, size
	 * and type icon and four action views each slide right by their own width while fading out,
	 * staggered between 0 and 450 ms. The info text slides down into place from 400 ms, the info
	 * image pops in with an overshoot from 450 to 800 ms, and the go button slides in from the
	 * left from 600 to 800 ms. The download is sent when that last animation ends.
	 */
	private void downloadActionAnimation(LinearLayout dsdRoot, final DownloadStartData clickedDownload)
	{
		final View downloadStartDataNameLabel = dsdRoot.findViewById(R.id.downloadStartDataNameLabel);
		final View downloadStartDataSizeLabel = dsdRoot.findViewById(R.id.downloadStartDataSizeLabel);
		final View downloadStartDataFileTypeImage = dsdRoot.findViewById(R.id.downloadStartDataFileTypeImage);

	    final View dsdActionWatch = dsdRoot.findViewById(R.id.dsdActionWatch);
		final View dsdActionDownload = dsdRoot.findViewById(R.id.dsdActionDownload);
		final View dsdActionBrowse = dsdRoot.findViewById(R.id.dsdActionBrowse);
		final View dsdActionSearch = dsdRoot.findViewById(R.id.dsdActionSearch);
		final View dsdActionAdvanced = dsdRoot.findViewById(R.id.dsdActionAdvanced);

		final View downloadDownloadedInfoLyt = dsdRoot.findViewById(R.id.downloadStartDataDownloadedInfoLyt);
		final View downloadDownloadedInfoImage = dsdRoot.findViewById(R.id.downloadStartDataDownloadedInfoImage);
		final View downloadDownloadedInfoText = dsdRoot.findViewById(R.id.downloadStartDataDownloadedInfoText);

		final View downloadDownloadedGoLyt = dsdRoot.findViewById(R.id.downloadStartDataDownloadedGoLyt);	    
		final View downloadDownloadedGoBtn = dsdRoot.findViewById(R.id.downloadStartDataDownloadedGoBtn);

		// Reads ADDef.DEFLT_APP_ANIMATIONS_ENABLED directly, not a stored preference.
		if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED)
		{

			// Relative to itself, x moves from 0 to 1 times the view's own width while y stays
			// put, so the view slides right out of its place. AnimationSet(true) makes both parts
			// share the set's interpolator.
			TranslateAnimation anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim2 = new AlphaAnimation(1, 0);

			AnimationSet set1 = new AnimationSet(true);
			set1.addAnimation(anim1);
			set1.addAnimation(anim2);
			set1.setDuration(200);
			set1.setStartOffset(0);
			set1.setInterpolator(new AccelerateInterpolator());
			// fillAfter keeps each view at its end state, so the outgoing views stay invisible
			// even though this branch never sets their visibility to GONE.
			set1.setFillAfter(true);
			set1.setFillEnabled(true);

			TranslateAnimation anim3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim4 = new AlphaAnimation(1, 0);

			AnimationSet set2 = new AnimationSet(true);
			set2.addAnimation(anim3);
			set2.addAnimation(anim4);
			set2.setDuration(250);
			set2.setStartOffset(50);
			set2.setInterpolator(new AccelerateInterpolator());
			set2.setFillAfter(true);
			set2.setFillEnabled(true);

			TranslateAnimation anim5 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim6 = new AlphaAnimation(1, 0);

			AnimationSet set3 = new AnimationSet(true);
			set3.addAnimation(anim5);
			set3.addAnimation(anim6);
			set3.setDuration(300);
			set3.setStartOffset(150);
			set3.setInterpolator(new AccelerateInterpolator());
			set3.setFillAfter(true);
			set3.setFillEnabled(true);

			TranslateAnimation anim7 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim8 = new AlphaAnimation(1, 0);

			AnimationSet set4 = new AnimationSet(true);
			set4.addAnimation(anim7);
			set4.addAnimation(anim8);
			set4.setDuration(250);
			set4.setStartOffset(200);
			set4.setInterpolator(new AccelerateInterpolator());
			set4.setFillAfter(true);
			set4.setFillEnabled(true);

			TranslateAnimation anim9 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim10 = new AlphaAnimation(1, 0);

			AnimationSet set5 = new AnimationSet(true);
			set5.addAnimation(anim9);
			set5.addAnimation(anim10);
			set5.setDuration(250);
			set5.setStartOffset(100);
			set5.setInterpolator(new AccelerateInterpolator());
			set5.setFillAfter(true);
			set5.setFillEnabled(true);

			TranslateAnimation anim11 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim12 = new AlphaAnimation(1, 0);

			AnimationSet set6 = new AnimationSet(true);
			set6.addAnimation(anim11);
			set6.addAnimation(anim12);
			set6.setDuration(250);
			set6.setStartOffset(150);
			set6.setInterpolator(new AccelerateInterpolator());
			set6.setFillAfter(true);
			set6.setFillEnabled(true);

			TranslateAnimation anim13 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim14 = new AlphaAnimation(1, 0);

			AnimationSet set7 = new AnimationSet(true);
			set7.addAnimation(anim13);
			set7.addAnimation(anim14);
			set7.setDuration(250);
			set7.setStartOffset(50);
			set7.setInterpolator(new AccelerateInterpolator());
			set7.setFillAfter(true);
			set7.setFillEnabled(true);

			// Starts one own height above its place (y of -1) and moves down to 0 while fading in.
			TranslateAnimation anim15 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim16 = new AlphaAnimation(0, 1);

			AnimationSet set8 = new AnimationSet(true);
			set8.addAnimation(anim15);
			set8.addAnimation(anim16);
			set8.setDuration(250);
			set8.setStartOffset(400);
			set8.setInterpolator(new AccelerateInterpolator());
			set8.setFillAfter(true);
			set8.setFillEnabled(true);

			// Grows from zero size around its centre (0.5, 0.5). The OvershootInterpolator makes
			// it go briefly past full size before settling.
			ScaleAnimation anim17 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			AlphaAnimation anim18 = new AlphaAnimation(0, 1);

			AnimationSet set9 = new AnimationSet(true);
			set9.addAnimation(anim17);
			set9.addAnimation(anim18);
			set9.setDuration(350);
			set9.setStartOffset(450);
			set9.setInterpolator(new OvershootInterpolator());
			set9.setFillAfter(true);
			set9.setFillEnabled(true);

			// Starts one own width to the left of its place and slides in.
			TranslateAnimation anim19 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			AlphaAnimation anim20 = new AlphaAnimation(0, 1);

			AnimationSet set10 = new AnimationSet(true);
			set10.addAnimation(anim19);
			set10.addAnimation(anim20);
			set10.setDuration(200);
			set10.setStartOffset(600);
			set10.setInterpolator(new AccelerateInterpolator());
			set10.setFillAfter(true);
			set10.setFillEnabled(true);

			// set10 ends last, at 600 + 200 = 800 ms, tied with set9 at 450 + 350. So the download
			// is sent only after the whole transition has played.
			set10.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation)
					{
						dsdActionDownloadFile(clickedDownload);
					}
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
				});

			downloadStartDataNameLabel.startAnimation(set1);
			downloadStartDataSizeLabel.startAnimation(set2);
			downloadStartDataFileTypeImage.startAnimation(set3);

			dsdActionWatch.startAnimation(set4);
			dsdActionDownload.startAnimation(set5);
			dsdActionBrowse.startAnimation(set6);
			dsdActionSearch.startAnimation(set7);

			downloadDownloadedInfoImage.startAnimation(set9);
			downloadDownloadedInfoText.startAnimation(set8);

			downloadDownloadedGoBtn.startAnimation(set10);

			// The incoming views become visible in the same frame that their animations start.
			// Fill is enabled and fillBefore keeps its default, so each view holds its starting
			// alpha of 0 until its offset and does not show early.
			downloadDownloadedInfoLyt.setVisibility(View.VISIBLE);

			downloadDownloadedInfoImage.setVisibility(View.VISIBLE);
			downloadDownloadedInfoText.setVisibility(View.VISIBLE);

			downloadDownloadedGoLyt.setVisibility(View.VISIBLE);
			downloadDownloadedGoBtn.setVisibility(View.VISIBLE);

			// Makes the row's action buttons unclickable once the transition starts, so the same
			// entry cannot be started a second time from this row.
			dsdActionBrowse.setClickable(false);
			dsdActionSearch.setClickable(false);
			dsdActionAdvanced.setClickable(false);
			dsdActionDownload.setClickable(false);
			dsdActionWatch.setClickable(false);

		}else
		{
			// Without animations the row reaches the same end state at once, and the download is
			// sent immediately instead of after 800 ms.
			downloadStartDataNameLabel.setVisibility(View.GONE);
			downloadStartDataSizeLabel.setVisibility(View.GONE);
			downloadStartDataFileTypeImage.setVisibility(View.GONE);
			dsdActionWatch.setVisibility(View.GONE);
			dsdActionDownload.setVisibility(View.GONE);
			dsdActionBrowse.setVisibility(View.GONE);
			dsdActionSearch.setVisibility(View.GONE);
			dsdActionAdvanced.setVisibility(View.GONE);			

			downloadDownloadedInfoLyt.setVisibility(View.VISIBLE);
			downloadDownloadedInfoImage.setVisibility(View.VISIBLE);
		    downloadDownloadedInfoText.setVisibility(View.VISIBLE);
			downloadDownloadedGoLyt.setVisibility(View.VISIBLE);
			downloadDownloadedGoBtn.setVisibility(View.VISIBLE);

			dsdActionBrowse.setClickable(false);
			dsdActionSearch.setClickable(false);
			dsdActionAdvanced.setClickable(false);
			dsdActionDownload.setClickable(false);
			dsdActionWatch.setClickable(false);

			dsdActionDownloadFile(clickedDownload);
		}
	}
	
	/**
	 * Sends the entry's url to the activity with the openWebPageOnAvailableTab action, then closes
	 * the right drawer.
	 */
	private void dsdActionBrowserUrl(DownloadStartData data)
	{
		if(myCallback!=null)
		{
			myCallback.sendToActivity(data.url, "openWebPageOnAvailableTab");
		}
		closeRightDrawer();
	}
	
	/**
	 * Opens DownloadFileDialog filled with the entry's url, file name, referer, auth, cookie and
	 * user agent, plus a "fromApp" extra of "true". The right drawer closes even when the dialog
	 * is not started.
	 */
	private void dsdActionAdvanced(DownloadStartData data)
	{
		if(myCallback!=null && appData.appContext!=null)
		{
			Intent BrowserLinkIntent = new Intent(appData.appContext, DownloadFileDialog.class);
			BrowserLinkIntent.setClassName(appData.appContext.getPackageName(), "com.lanvilia.dmfa.downloadmanager.DownloadFileDialog");
			// CLEAR_TOP with SINGLE_TOP reuses a dialog already on top instead of stacking another
			// one. The result comes back to the activity under DOWNLOADDIALOG_RESULTCODE.
			BrowserLinkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			BrowserLinkIntent.putExtra("url", data.url);
			BrowserLinkIntent.putExtra("fileName", data.fileName);
			BrowserLinkIntent.putExtra("referrer", data.referer);
			BrowserLinkIntent.putExtra("auth", data.auth);
			BrowserLinkIntent.putExtra("cookie", data.cookie);
			BrowserLinkIntent.putExtra("userAgent", data.userAgent);

			BrowserLinkIntent.putExtra("fromApp", "true");
			
			// The url is also set as the intent data, parsed with Uri.parse.
			BrowserLinkIntent.setData(Uri.parse(data.url));
			mActivity.startActivityForResult(BrowserLinkIntent, ResultCodes.DOWNLOADDIALOG_RESULTCODE);
		}
		closeRightDrawer();
	}
	
	/**
	 * Builds a search url by appending the file name to the search prefix stored in preferences,
	 * using the given default when none is stored. With prefix P and file name "clip" the result
	 * is "Pclip"; the name is appended as it is, without encoding.
	 */
	private void dsdActionSearchContent(DownloadStartData data)
	{
		if(myCallback!=null)
		{
			String videoSearchUrl = appData.appPrefs.getString("pref_download_dialog_video_search_site_url", "http://www.dailymotion.com/search/");
			myCallback.sendToActivity(videoSearchUrl + data.fileName, "openWebPageOnAvailableTab");
		}
		
		closeRightDrawer();
	}
	
    /**
     * Lists appData.dsdHistoryItems newest first, walking from the last index down to 0. Every row
     * starts with its buttons hidden and toggles them on tap. A null or empty history leaves the
     * page empty.
     */
    private void initRecentDownloadStartDataView()
    {
    	recentDownloadsView = mRightContainerView.findViewById(R.id.recentDownloadsView);
    	recentDSDView = (LinearLayout) recentDownloadsView.findViewById(R.id.recentsDownloadStartDataView);

    	recentDSDView.removeAllViews();

    	View dsdView;

    	if(appData!=null && appData.dsdHistoryItems != null && appData.dsdHistoryItems.size() > 0)
    	{
	    	for(int i=(appData.dsdHistoryItems.size()-1);i>=0;i--)
	    	{
	    		DownloadStartData dsd = appData.dsdHistoryItems.get(i);

	    		dsdView = getDsdView(dsd, false);
	    		recentDSDView.addView(dsdView);
	    	}
    	}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment receive the options menu callbacks, which it uses to hide items while
        // the left drawer is open.
        setHasOptionsMenu(true);
    }

    /**
     * Width of the left drawer layout. View.getWidth returns 0 until the view has been laid out.
     */
    public int getListWidth()
    {
    	return mDrawerRoot.getWidth();
    }
    
    @Override
    public void onResume()
    {
		// While initialized is false, resolves myCallback from the hosting activity and reports
		// fragmentLoadedNavigation to it. The cast expects the host to be a MainActivity.
		if(!initialized)
		{
			if(myCallback==null)
				myCallback = (MainActivity) getActivity();
			if(myCallback!=null)
				myCallback.sendToActivity(null, "fragmentLoadedNavigation");
		}
        super.onResume();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Lets the toggle update its drawer indicator for the new configuration. mDrawerToggle
        // exists only after setUp.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater )
    {
    	// Clearing first drops any items already in the menu before visibility is applied.
    	menu.clear();
        if (mDrawerLayout != null && isLeftDrawerOpen())
        {
        	showGlobalContextActionBar();
        }
        // Passing !shouldGoInvisible hides every item outside group 100 while the left drawer is
        // open and shows them again when it is closed.
        hideMenuItems(menu, !shouldGoInvisible);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns false before setUp, since the check needs mDrawerLayout.
     */
    public boolean isLeftDrawerOpen()
    {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mLeftContainerView);
    }
    
    public boolean isRightDrawerOpen()
    {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mRightContainerView);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app
     * 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
        actionBar.setSubtitle(null);
    }

    @Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Runs after each supportInvalidateOptionsMenu that the drawer callbacks trigger, so item
		// visibility follows each open and close, and the keyboard is hidden each time.
		hideMenuItems(menu, !shouldGoInvisible);
		hideSoftKeyboard();

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Lets the toggle handle the home button, which opens or closes the left drawer.
        if (mDrawerToggle.onOptionsItemSelected(item))
		{
            return true;
        }

        return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the keyboard only when a focused view with a window token exists, because
	 * hideSoftInputFromWindow needs that token.
	 */
	private void hideSoftKeyboard()
	{
		if(appData!=null && appData.appContext!=null && mActivity!=null && mActivity.getCurrentFocus()!=null && mActivity.getCurrentFocus().getWindowToken()!=null)
			((InputMethodManager) appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Items whose group id is 100 are skipped and keep their state; every other item gets the
	 * given visibility. When hiding, the action bar also drops its custom view and subtitle and
	 * shows the app name.
	 */
	private void hideMenuItems(Menu menu, boolean visible)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getGroupId() != 100)
				menu.getItem(i).setVisible(visible);
		}

		if (!visible)
		{
		    getActionBar().setDisplayShowCustomEnabled(false);
			getActionBar().setSubtitle(null);
			getActionBar().setTitle(R.string.app_name);
		}
    }

    /**
     * Redraws the tab list. When the stored "opened" preference is true, each of the five rows
     * shows only if its webviewNOpened flag is set, and its icon and title are updated when the
     * url or title is known. When the preference is false, all rows are hidden and the arrow
     * points down. A final check overrides both: with no tab open at all, every row and the arrow
     * itself are hidden, whatever the preference says.
     */
    private void browserSpinnerRefresh()
    {
		if(appData.appPrefs.getBoolean("pref_navdrawer_is_browser_tabs_spinner_opened", ADDef.DEFLT_NAVDRAWER_IS_BROWSER_TABS_SPINNER_OPENED))
		{
		    browserTabsOpener.setImageResource(R.drawable.up_arrow_second);

			if(appData.webview1Opened)
			{
				mDrawerRoot.findViewById(R.id.tabNavigator1).setVisibility(View.VISIBLE);	
				
				if(appData.webview1Url != null)
					setTabsFavicon(tabNavigator1Icon, appData.webview1Url);
	            
				if(appData.webview1PageTitle != null)
					tabNavigator1Text.setText((appData.webview1PageTitle));
			}
			else
				mDrawerRoot.findViewById(R.id.tabNavigator1).setVisibility(View.GONE);	

			if(appData.webview2Opened)
			{
				mDrawerRoot.findViewById(R.id.tabNavigator2).setVisibility(View.VISIBLE);	
				
				if(appData.webview2Url != null)
					setTabsFavicon(tabNavigator2Icon, appData.webview2Url);
	            
				if(appData.webview2PageTitle != null)
					tabNavigator2Text.setText((appData.webview2PageTitle));
			}
			else			
				mDrawerRoot.findViewById(R.id.tabNavigator2).setVisibility(View.GONE);	

			if(appData.webview3Opened)
			{
				mDrawerRoot.findViewById(R.id.tabNavigator3).setVisibility(View.VISIBLE);	
				
				if(appData.webview3Url != null)
					setTabsFavicon(tabNavigator3Icon, appData.webview3Url);
	            
				if(appData.webview3PageTitle != null)
					tabNavigator3Text.setText((appData.webview3PageTitle));
			}
			else	
				mDrawerRoot.findViewById(R.id.tabNavigator3).setVisibility(View.GONE);	

			if(appData.webview4Opened)
			{
				mDrawerRoot.findViewById(R.id.tabNavigator4).setVisibility(View.VISIBLE);	
				
				if(appData.webview4Url != null)
					setTabsFavicon(tabNavigator4Icon, appData.webview4Url);
	            
				if(appData.webview4PageTitle != null)
					tabNavigator4Text.setText((appData.webview4PageTitle));
			}
			else	
				mDrawerRoot.findViewById(R.id.tabNavigator4).setVisibility(View.GONE);	

			if(appData.webview5Opened)
			{
				mDrawerRoot.findViewById(R.id.tabNavigator5).setVisibility(View.VISIBLE);	

				if(appData.webview5Url!=null)
					setTabsFavicon(tabNavigator5Icon, appData.webview5Url);

				if(appData.webview5PageTitle!=null)
					tabNavigator5Text.setText((appData.webview5PageTitle));
			}
			else	
				mDrawerRoot.findViewById(R.id.tabNavigator5).setVisibility(View.GONE);

		}else
		{
		    browserTabsOpener.setImageResource(R.drawable.down_arrow_second);
		    
		    mDrawerRoot.findViewById(R.id.tabNavigator1).setVisibility(View.GONE);
		    mDrawerRoot.findViewById(R.id.tabNavigator2).setVisibility(View.GONE);
		    mDrawerRoot.findViewById(R.id.tabNavigator3).setVisibility(View.GONE);
		    mDrawerRoot.findViewById(R.id.tabNavigator4).setVisibility(View.GONE);
		    mDrawerRoot.findViewById(R.id.tabNavigator5).setVisibility(View.GONE);
		}		

		if(!appData.webview1Opened && !appData.webview2Opened && !appData.webview3Opened && !appData.webview4Opened && !appData.webview5Opened)
		{
		    browserTabsOpener.setImageResource(R.drawable.down_arrow_second);

			mDrawerRoot.findViewById(R.id.tabNavigator1).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.tabNavigator2).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.tabNavigator3).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.tabNavigator4).setVisibility(View.GONE);
			mDrawerRoot.findViewById(R.id.tabNavigator5).setVisibility(View.GONE);
			
			browserTabsOpener.setVisibility(View.GONE);

		}else
		{
			browserTabsOpener.setVisibility(View.VISIBLE);
		}
		
		browserTabsOpener.invalidate();
    }
	
	/**
	 * Picks the icon for a tab from cached files. The url's domain, with dots turned into
	 * underscores (a.b.c becomes a_b_c), is the key into appData.domainDetails. A known domain
	 * uses its saved thumbnail if the file exists, else its favicon file, else no image, always on
	 * a background tinted with that domain's stored ARGB color. An unknown domain gets the generic
	 * tabs image on the bookmarks background.
	 */
	private void setTabsFavicon(ImageView tabImage, String url)
	{
		String domain = ApplicationModel.getDomain(url);
		domain = domain.replace('.','_');
		if(appData.domainDetails.containsKey(domain))
		{
			// The thumbnail name comes from getPathHash on the underscored domain, while the
			// favicon name below comes from ApplicationModel.getDomainHash on the full url.
			String thumbFileName = getPathHash(domain,"favorites") +".png";
			File thumbFile = new File(appData.folderPathImageThumbs, thumbFileName);

			if(thumbFile.exists())
			{
				tabImage.setImageBitmap(BitmapOperations.decodeBitmapThumb(thumbFile.getAbsolutePath()));
				DomainDetails domainDetail = appData.domainDetails.get(domain);
				// mutate gives this ImageView its own drawable state, so the color change does not
				// spread to other views that share the same background resource. The cast requires
				// the background to be a GradientDrawable.
				GradientDrawable thumbBackground = (GradientDrawable) tabImage.getBackground().mutate();
				thumbBackground.setColor(Color.argb(domainDetail.bgColorAlpha,domainDetail.bgColorRed,domainDetail.bgColorGreen,domainDetail.bgColorBlue));
			}else
			{
				String faviconFileName = ApplicationModel.getDomainHash(url, "favicon") +".png";
				File faviconFile = new File(appData.folderPathImageThumbs, faviconFileName);

				if(faviconFile.exists())
				{
					tabImage.setImageBitmap(BitmapOperations.decodeBitmapThumb(faviconFile.getAbsolutePath()));
					DomainDetails domainDetail = appData.domainDetails.get(domain);
					GradientDrawable thumbBackground = (GradientDrawable) tabImage.getBackground().mutate();
					thumbBackground.setColor(Color.argb(domainDetail.bgColorAlpha,domainDetail.bgColorRed,domainDetail.bgColorGreen,domainDetail.bgColorBlue));
				} else
				{
					DomainDetails domainDetail = appData.domainDetails.get(domain);
					GradientDrawable thumbBackground = (GradientDrawable) tabImage.getBackground().mutate();
					thumbBackground.setColor(Color.argb(domainDetail.bgColorAlpha,domainDetail.bgColorRed,domainDetail.bgColorGreen,domainDetail.bgColorBlue));
					tabImage.setImageBitmap(null);
				}
			}
		} else
		{
			tabImage.setBackgroundResource(R.drawable.app_ld_icon_background_bookmarks);
			BitmapDrawable icon_bitmap = (BitmapDrawable) appData.appRes.getDrawable(R.drawable.tabs_second);  
			tabImage.setImageBitmap(icon_bitmap.getBitmap());
		}
	}

	public String getPathHash(String domain, String category)
    {
    	// The name is the category, then the domain's String.hashCode(), then it again. For
    	// "favorites" with a hash of 42 this gives "favorites42favorites". hashCode can be
    	// negative, so the name may contain a minus sign. A null domain uses the fixed middle part
    	// instead.
    	String name = category+"123456789"+category;
    	if(domain!=null)
    		name = category + domain.hashCode() + category;

    	return name;
    }

    /**
     * Resolves myCallback from the activity when it is still null, so selections work even before
     * onResume has set it. With no activity the choice is dropped.
     */
    private void selectItem(Integer position)
    {
        if (myCallback == null)
        	myCallback = (MainActivity) getActivity();
        if (myCallback != null)
        {
            myCallback.sendToActivity(position, "onLeftNavigationDrawerItemSelected");
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     */
    public void setUp(int fragmentId, int rightFragmentId, DrawerLayout drawerLayout)
    {
        // The lookups need mActivity, and initNavigationViews needs mDrawerRoot from onCreateView,
        // so setUp must run after the view has been created.
        mLeftContainerView = mActivity.findViewById(fragmentId);
		mRightContainerView = mActivity.findViewById(rightFragmentId);
		
        mDrawerLayout = drawerLayout;
		
		initNavigationViews();
		initDownloadsViews();

		// Color of the scrim drawn over the content behind an open drawer.
		int shadowColor = appData.appRes.getColor(R.color.c_ld_navigation_shadow_color);

        mDrawerLayout.setScrimColor(shadowColor);

        final Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar_id);

		ActionBar abar = getActionBar();
		abar.setDisplayHomeAsUpEnabled(true);
		abar.setHomeButtonEnabled(true);

        // The toggle ties the toolbar's navigation icon to the left drawer. Its callbacks serve
        // both drawers and tell them apart by comparing drawerView with the stored containers.
        mDrawerToggle = new ActionBarDrawerToggle(
                mActivity,
			mDrawerLayout,
			toolbar,
			R.string.drawer_open,
			R.string.drawer_close)
        {
			float mPreviousOffset = 0f;
			
			@Override
            public void onDrawerSlide(View drawerView, float slideOffset)
			{

				// Without animations the offset is snapped, so the indicator jumps instead of
				// morphing: 0.3 becomes 0 and 0.6 becomes 1.
				if(!ADDef.DEFLT_APP_ANIMATIONS_ENABLED)
				{
					if(slideOffset > 0.4f)
					{
						slideOffset = 1;
					}else
						slideOffset = 0;
				}
				
                super.onDrawerSlide(drawerView, slideOffset);

				// Only the left drawer reports its slide progress to the activity and drives the
				// row animation.
				if (drawerView.equals(mLeftContainerView))
				{
					if (myCallback == null)
						myCallback = (MainActivity) getActivity();
					if (myCallback != null)
					{
						myCallback.sendToActivity(slideOffset, "onLeftNavigationDrawerSlide");
					}

					if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED)
						slideAnimation(slideOffset);
				}
            }

            @Override
            public void onDrawerOpened(View drawerView)
			{
                super.onDrawerOpened(drawerView);

				if(drawerView.equals(mLeftContainerView))
				{
					// Set before the isAdded check, so the flag follows the drawer even when the
					// fragment is not attached.
					shouldGoInvisible = true;

					if (!isAdded())
					{
						return;
					}

					if (!mUserLearnedDrawer)
					{
						mUserLearnedDrawer = true;
						AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_navdrawer_is_user_learned_drawer_open", mUserLearnedDrawer));
					}

					// Rebuilding the menu runs onCreateOptionsMenu and onPrepareOptionsMenu, which
					// hide the items now that shouldGoInvisible is true.
					mActivity.supportInvalidateOptionsMenu();

					browserSpinnerRefresh();

					if (myCallback == null)
						myCallback = (MainActivity) getActivity();
					if (myCallback != null)
					{
						myCallback.sendToActivity(null, "onLeftNavigationDrawerOpened");
					}

					syncState();
				}else
				{
					// The right drawer rebuilds its lists on both open and close, so they show the
					// current contents of the current and history lists.
					refreshDownloadStartDataViews();
				}
            }

            @Override
            public void onDrawerClosed(View drawerView)
			{
                super.onDrawerClosed(drawerView);

				if(drawerView.equals(mLeftContainerView))
				{
					shouldGoInvisible = false;

					if (!isAdded())
					{
						return;
					}

					// With shouldGoInvisible now false, the rebuilt menu shows its items again.
					mActivity.supportInvalidateOptionsMenu();

					browserSpinnerRefresh();

					if (myCallback == null)
						myCallback = (MainActivity) getActivity();
					if (myCallback != null)
					{
						myCallback.sendToActivity(null, "onLeftNavigationDrawerClosed");
					}

					syncState();
				}else
				{
					refreshDownloadStartDataViews();
				}
            }
			};

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer)
		{
			mDrawerLayout.openDrawer(mLeftContainerView);
			shouldGoInvisible = true;
        }
		
        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any drawer listener set earlier, so this toggle must handle
        // both drawers.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerToggle.setDrawerIndicatorEnabled(true);

		// Synced now and again after layout through the Runnable posted above.
		mDrawerToggle.syncState();
    }
	
    /**
     * Staggers the left drawer rows as the drawer slides. Each visible row is shifted by W * index
     * * (1 - slideOffset), where W is the table's measured width and index starts at 2 and grows
     * only on visible rows. At slideOffset 0.5 the first visible row sits W to the right and the
     * second 1.5W; at 1 every row is back at 0. Lower rows start farther out, so they trail the
     * upper ones.
     */
    private void slideAnimation(float slideOffset)
	{
		TableLayout drawerList = (TableLayout) mDrawerRoot.findViewById(R.id.navigationElementsTable);
		
		int index = 2;
		for(int i=0;i<drawerList.getChildCount();i++)
		{
			TableRow row = (TableRow) drawerList.getChildAt(i);
			if(row.getVisibility()==View.VISIBLE)
			{
				// setTranslationX needs API 11, so on older devices the rows stay in place.
				if(Build.VERSION.SDK_INT>=11)
					row.setTranslationX((drawerList.getMeasuredWidth()*index)-((drawerList.getMeasuredWidth()*index)*slideOffset));
				index++;
			}
		}
	}
	
    /**
     * Handles activity requests by action string. Each action is compared on its own, and the
     * method always returns null. The two open actions need mDrawerLayout from setUp.
     */
    @Override
	public Object sendToFragment(Object data,String action)
	{
		if(action!=null)
		{
			if(action.equals("navigationFaviconAndTitleUpdate"))
			{
				browserSpinnerRefresh();
			}
			
			if(action.equals("openLeftNavigationDrawer"))
			{
				mDrawerLayout.openDrawer(mLeftContainerView);
			}
			
			if(action.equals("openRightDownloadsDrawer"))
			{
				mDrawerLayout.openDrawer(mRightContainerView);
			}
		}
		return null;
	}


	@Override
	public boolean onBackPressed()
	{
		// Back closes the left drawer first, then the right one, and consumes the press. With
		// neither open, the press goes to the base class.
		if(mDrawerLayout.isDrawerOpen(Gravity.START))
		{	
			closeLeftDrawer();
			return true;
		}

		if(mDrawerLayout.isDrawerOpen(Gravity.END))
		{	
			closeRightDrawer();
			return true;
		}

		return super.onBackPressed();
	}

    /**
     * Also redraws the tab list, so it matches appData after the selection has been handled.
     */
    private void closeLeftDrawer()
    {
        if(mDrawerLayout!=null)
			mDrawerLayout.closeDrawer(mLeftContainerView);
		browserSpinnerRefresh();
	}
	/**
	 * Does nothing; this fragment refreshes through sendToFragment and the drawer callbacks
	 * instead.
	 */
	@Override
	public void update(Observable observable, Object data)
	{

	}

	/**
	 * Each time the fragment is shown after setUp, the downloads drawer returns to the current tab
	 * with freshly built lists.
	 */
	@Override
	public void showCalled()
	{
		super.showCalled();
		
		if(mRightContainerView!=null)
		{
			currentDownloadsClicked();
		}
	}
    
	
}
