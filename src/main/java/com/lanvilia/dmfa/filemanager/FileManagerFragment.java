/*
 * Drives a file browser screen with three modes kept in fileManagerViewState: a home page with
 * per-category sizes, a storage usage bar and recent files; a device-storage view that lists one
 * folder at a time; and category views that list a prepared file list taken from appData. Each
 * list view fills a scrollable column of FilesLayout rows from currentFiles, thirty at a time as
 * the user nears the bottom, and a name search walks the folder tree on a worker thread and adds
 * its matches through the UI thread. Checking rows records their positions in selectedFileIndexes,
 * and decideActionMode reads those files' types to pick a contextual action bar whose items open,
 * share, rename, delete, zip, unzip, set as ringtone or add to the playlist. Changes to files on
 * disk end in filesUpdateCall, which redraws whichever mode is active.
 */
package com.lanvilia.dmfa.filemanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.lanvilia.dmfa.browser.MyAutoCompleteTextView;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.filemanager.structs.HomePageRecentFileLayout;
import com.lanvilia.dmfa.filemanager.tools.ZipPacker;
import com.lanvilia.dmfa.filemanager.tools.ZipUnpacker;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.MyFileNameFilter;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.ActionModTypes;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.MenuItemTypes;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.main.structs.ResultCodes;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;

/**
 * Rows, selections and action-mode commands all meet through currentFiles: a row's checkbox tag is
 * a position in it, selectedFileIndexes holds those positions, and every action reads its targets
 * back through fIndex, so any method that replaces or reorders currentFiles must also redraw the
 * rows and clear the selection.
 */
public class FileManagerFragment extends MyFragment {
	
	private View rootView;
	
	private Bundle savedIntanceState;
	
	/**
	 * Folder listed by the device-storage view and the root of a name search; it starts at
	 * rootFolderPath in fileListAdapterInit and moves through filesUpClick,
	 * onFilesDirectoryClicked and filesHomeClick.
	 */
	private File currentFolder;
	/**
	 * Holds the class default only until onCreateView, fileListAdapterInit or
	 * downloadDirectoriesInit overwrite it with the stored download-folder preference.
	 */
	private String rootFolderPath = ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_;
	/**
	 * Entries of the list on screen, in row order; several methods clear and refill it in place
	 * while others replace it with a new list, and a running search appends to it from posted
	 * UI-thread tasks.
	 */
	private ArrayList<File> currentFiles;
	
	private TextView filesFolderParentText;
	private TextView filesFolderCurrentText;
	private TextView filesRecentFilesText;

	private MyAutoCompleteTextView searchFileText;
	/**
	 * Lowercased search text that recursiveFileSearch matches against; empty until the user types,
	 * and an empty filter matches every name.
	 */
	private String fileNameFilter = "";
	
	private LinearLayout fileManagerFilesLayout;
	private LinearLayout fileManagerHomeLayout;
	private LinearLayout deviceStorageLinearLayout;
	private LinearLayout imagesLinearLayout;
	private LinearLayout videosLinearLayout;
	private LinearLayout audioLinearLayout;
	private LinearLayout documentsLinearLayout;
	private LinearLayout apksLinearLayout;
	private LinearLayout zipsLinearLayout;
	
	private LinearLayout fileManagerHomeRecentsLayout;
	
	/**
	 * Number of entries of the current list already turned into rows. The paging methods add up to
	 * 30 rows from this position, then advance it and cap it at the list size; zero means the next
	 * fill starts a fresh view.
	 */
	private Integer filesShowed = 0;
	/**
	 * Absolute path of the folder whose rows adaptFilesLayouts last drew; a different
	 * currentFolder path makes it rebuild the rows from scratch even when reset is false.
	 */
	private String folderShowed = "";
	/**
	 * The scroll listener, update and showFileList test this with "> 1" to mean one of the
	 * category views, which are filled from fList rather than from a folder listing.
	 */
	private int fileManagerViewState = 0; // 0:Home Page, 1:Device Storage Folders, 2:Image Folders, 3:Video Folders, 4:Audio Folders, 5:Document Folders, 6:Apk Folders, 7:Zip Folders
	
	private LinearLayout folderPathTextArea;
	
	/**
	 * Recent files of the chosen category, taken from appData by the category click handlers;
	 * deleteFromLists also removes deleted files from it.
	 */
	private ArrayList<File> recentList;
	/**
	 * The chosen category's file list in appData itself, not a copy, so removing from it changes
	 * the shared list; showFileList copies it into currentFiles before drawing.
	 */
	private ArrayList<File> fList;
	
	/**
	 * Action mode started by startActionModeType; hideCalled, the select-all path and unchecking
	 * the last row finish it.
	 */
	private ActionMode myActMode;
	
	/**
	 * True while every entry counts as selected; the select-all action toggles it and
	 * onFileItemCheckChanged sets it when the number of checked rows reaches currentFiles.size().
	 */
	private boolean filesSelectedAll = false;
	/**
	 * Positions in currentFiles in the order they were checked, stored as Integer so that
	 * remove(Integer) drops a value rather than an index; fIndex(0) is therefore the first-checked
	 * entry, which single-target actions act on.
	 */
	private ArrayList<Integer> selectedFileIndexes = new ArrayList<Integer>();
	/**
	 * Row views in the same order as their positions, so filesLayouts.get(position) reaches the
	 * row whose checkbox carries that position tag; each fresh view or search replaces the list.
	 */
	private ArrayList<FilesLayout> filesLayouts;
	
	/**
	 * Set only while startActionModeType replaces the action mode, so that a destroy callback
	 * raised during the switch does not clear the selection the new mode is about to show.
	 */
	private boolean dontDestroy = false;
	
	/**
	 * Menu item ids that onMyFragmentCreateActionMode turns into action-mode items, in this order;
	 * startActionModeType sets it before starting the mode.
	 */
	ArrayList<Integer> actModeItemList ;
	
	/**
	 * Setup runs in a fixed order: appData and the preference-driven info card first, then the
	 * root folder, then initViews, which must precede fileListAdapterInit because drawing rows
	 * writes to the header text views and the scroll layout it looks up. With the initial state of
	 * 0, the closing filesUpdateCall draws the home page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		savedIntanceState = savedInstanceState;
		
		//init views
		rootView = inflater.inflate(R.layout.files_layout, container, false);
		
		// Every later step reads preferences or resources through appData, so it is fetched here
		// when the base class has not yet set it.
		if (appData == null) { appData = AD.getInstance(getActivity().getBaseContext()); }
		
		// The info card is shown until the user dismisses it once; the stored flag keeps it hidden
		// on every later creation of the view.
		if (appData.appPrefs.getBoolean("pref_files_is_files_info_dismissed", ADDef.DEFLT_FILES_IS_FILES_INFO_DISMISSED)) {
			
			rootView.findViewById(R.id.info_card_files_layout).setVisibility(View.GONE);
			
		} else {
			
			rootView.findViewById(R.id.info_card_files_layout).setVisibility(View.VISIBLE);
			
			rootView.findViewById(R.id.info_card_files_layout).findViewById(R.id.files_got_it_text)
				.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					
					final View info_card = rootView.findViewById(R.id.info_card_files_layout);
					
					// Both branches hide the card and store the dismissed flag; with animations
					// on, the flag is stored only when the slide finishes, so a card interrupted
					// mid-slide shows again next time.
					if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
						
						// Slides the card right by its own width; fill-after keeps it off screen
						// for the gap between the animation's end and the GONE visibility set in
						// onAnimationEnd.
						TranslateAnimation infoCardOut = new TranslateAnimation(0, info_card.getWidth(), 0, 0);
						infoCardOut.setDuration(300);
					    infoCardOut.setFillAfter(true);
					    infoCardOut.setFillEnabled(true);
					    infoCardOut.setAnimationListener(new Animation.AnimationListener() {

					    	@Override
					        public void onAnimationStart(Animation animation) {
					        	
					        }

					        @Override
					        public void onAnimationRepeat(Animation animation) {
					        	
					        }

					        @Override
					        public void onAnimationEnd(Animation animation) {
					        	info_card.setVisibility(View.GONE); 
					        	AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_files_is_files_info_dismissed", true));
					        }
						 });
							
						info_card.startAnimation(infoCardOut);
						
					} else {
					
						info_card.setVisibility(View.GONE); 
						AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_files_is_files_info_dismissed", true));
					}					
				}
			});
		}
		
		//set download folder
		if (android.os.Build.VERSION.SDK_INT >= 8) { 
			// The default folder depends on the API level; the same choice is repeated in
			// downloadDirectoriesInit and fileListAdapterInit, so a change to the key or defaults
			// must be made in all three places.
			rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO); 	
		} else {
			rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		}
		
		initViews();
		
		fileListAdapterInit();
		
		setHasOptionsMenu(true);
		
		filesUpdateCall();
				
		return rootView;
	}
	
	//optionsmenu
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    
		// Clearing first keeps the fixed items from piling up, since every rebuild adds them
		// again.
		menu.clear();
		
		// Show-as-action 0 keeps these group-100 items in the overflow menu.
		MenuItemCompat.setShowAsAction(menu.add(100, MenuItemTypes.mainOptions, MenuItemTypes.mainOptions, R.string.menu_settings), 0);
	    
	    // The rate item appears only when the publishing-network preference equals the constant
	    // compared here.
	    if (appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
	    	MenuItemCompat.setShowAsAction(menu.add(100, MenuItemTypes.mainRateUs, MenuItemTypes.mainRateUs, R.string.menu_rate_app), 0);
	    }
	    
	    // The extra item needs three things at once: the same publishing-network match, a stored
	    // minimum API level other than 7, and no recorded purchase flag.
	    if (appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)
	    		&& appData.appPrefs.getInt("pref_app_publishing_min_api_level", ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7
	    		&& !appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
	    	MenuItemCompat.setShowAsAction(menu.add(100, 909, 909, R.string.menu_remove_ads), 0);
	    }
	    
	    // Title, subtitle and colors are reset on every rebuild, so this screen restores its own
	    // action bar look after another screen has changed it.
	    ActionBar ab = getActionBar();

        ab.setDisplayShowCustomEnabled(false);
        ab.setSubtitle(null);
        ab.setTitle(R.string.tab_text_files);
        
	    // set Action Bar background
        ab.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.c_ld_action_bar_files_background)));
        
        //set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Status bar coloring exists from API 21; it needs system-bar background drawing on
			// and the translucent flag off, otherwise the color set below is not drawn.
			Window window = mActivity.getWindow();
			
			// draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.c_ld_status_bar_files_background));
        }
        
        // The pause button exists only while the player mode reads as playing; choosing it
        // messages the activity in onOptionsItemSelected.
        if (appData.playerMode == PlayModeTypes.player_playing) {
			final MenuItem pauseMenuItem = menu.add(MenuItemTypes.musicRoot, MenuItemTypes.musicPauseMusic, MenuItemTypes.musicPauseMusic, "Pause");
			pauseMenuItem.setIcon(R.drawable.pause_second);
			MenuItemCompat.setShowAsAction(pauseMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    }
        
        // The home button is offered only in the device-storage view, where it takes the listing
        // back to the download root.
        if (fileManagerViewState == 1) {
	    	final MenuItem homeMenuItem = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileHomeFolder, MenuItemTypes.fileHomeFolder, R.string.files_home_button);
	    	homeMenuItem.setIcon(R.drawable.home_second);
			MenuItemCompat.setShowAsAction(homeMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    }
        
		// Always shown; the collapse flag turns the button into the search field set as its action
		// view below.
		final MenuItem searchMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSearchFile, MenuItemTypes.fileSearchFile, R.string.file_search_file);
		searchMenuButton.setIcon(R.drawable.search_second);
		MenuItemCompat.setShowAsAction(searchMenuButton, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
		   	    
	    // A new field is inflated on each rebuild, so listeners and the suggestion adapter are
	    // attached anew every time and the filter keeps only the last text typed.
	    searchFileText = (MyAutoCompleteTextView) mActivity.getLayoutInflater().inflate(R.layout.file_search_bar_layout, null);
	    searchFileText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    searchFileText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	    searchFileText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    searchFileText.setSelectAllOnFocus(true);
		
	    // Any editor action, not only the search key, starts a search over currentFolder and then
	    // hides the keyboard from the focused window.
	    searchFileText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		
	    		filesSearchCall();
	            
	            InputMethodManager inputManager = (InputMethodManager)	appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            
	            return true;
	    	}					    	
	    });
	    
	    searchFileText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {	 
				
				// kept in lower case, as the search walk compares it with lowercased file names
				fileNameFilter = s.toString().toLowerCase(Locale.getDefault());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int starts, int count, int after) { }	
			@Override
			public void onTextChanged(CharSequence s, int starts, int before, int count) { }	
		});
	    
	    // Suggestions come from the currentFiles list object present at this rebuild; a threshold
	    // of 0 lets suggestions appear before any character is typed.
	    SuggestFileSearchAdapter suggestAdapter = new SuggestFileSearchAdapter(mActivity, R.layout.suggestionsearch_list, currentFiles);
	    searchFileText.setThreshold(0);
	    searchFileText.setAdapter(suggestAdapter);	    
	    // A picked suggestion is handled like a row tap: folders are entered, videos go to the
	    // full-screen player, other files open through an intent; the field then shows the picked
	    // name.
	    searchFileText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			    File file = (File) adapterView.getItemAtPosition(position);
			    
			    if (file.isDirectory()) {
			    	onFilesDirectoryClicked(file);    	
			    } else {
			    	try {
						if (isVideo(file)) {
							if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
							if (myCallback != null) { myCallback.sendToActivity(file.getAbsolutePath(), "startVideoAtFullscreenPlayer"); }
							
				    	} else {  				
				    		openFileIntent(file.getAbsolutePath());
			            } 	   	
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			    
			    searchFileText.setText(file.getName());
				
				InputMethodManager inputManager = (InputMethodManager)	appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	    
	    MenuItemCompat.setActionView(searchMenuButton, searchFileText);
	    // Collapsing the search redraws the active mode through filesUpdateCall, which replaces
	    // the search rows, and hides the progress spinner in case a search is still running.
	    MenuItemCompat.setOnActionExpandListener(searchMenuButton, new MenuItemCompat.OnActionExpandListener() {

	    	@Override
	    	public boolean onMenuItemActionCollapse(MenuItem item) {

		        filesUpdateCall();
		        
		        ProgressBar searchProgress = (ProgressBar) rootView.findViewById(R.id.filesListSearchProgress);	

    			searchProgress.setVisibility(View.GONE);
		        
		        return true;  // Return true to collapse action view
	    	}

	    	@Override
	    	public boolean onMenuItemActionExpand(MenuItem item) {
	    		
		        return true;  // Return true to expand action view
	    	}
	    });	    
	    
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onBackPressed() {
		if (isVisible() && fileManagerViewState > 0) {
			homeButtonClicked();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
        if (item.getItemId() == MenuItemTypes.fileHomeFolder) {
        	filesHomeClick();
        	mActivity.supportInvalidateOptionsMenu();
			return true;
        } else if (item.getItemId() == MenuItemTypes.fileParentFolder) {
        	// Climbs only when a parent exists and that parent is not "/", so the listing never
        	// reaches the filesystem root; the folder-path tap handler uses the same test.
        	if (currentFolder.getParentFile() != null && currentFolder.getParentFile().getName() != null && !currentFolder.getParentFile().getAbsolutePath().equals("/")) {
	        	filesUpClick();
	        }
        	mActivity.supportInvalidateOptionsMenu();
			return true;
		} else if (item.getItemId() == MenuItemTypes.fileSearchFile) {
			setKeyboardFocus(searchFileText);
			return true;
		} else if (item.getItemId() == MenuItemTypes.musicPauseMusic) {
			if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
			if (myCallback != null) { myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause"); }
		}
        return super.onOptionsItemSelected(item);
	}
	
	//init views
	private void initViews() {		
		
		filesFolderParentText = (TextView) rootView.findViewById(R.id.folderParentText);
		filesFolderCurrentText = (TextView) rootView.findViewById(R.id.folderPathCurrent);
		filesRecentFilesText = (TextView) rootView.findViewById(R.id.filemanager_recents_files_text);
		
	   	MyScrollView filesItemScrollView = (MyScrollView) rootView.findViewById(R.id.fileItemListScrollView);

		// Paging trigger: diff is the distance from the visible bottom to the end of the content.
		// Example: content bottom 2000, view height 800, scrollY 1170 gives diff 30, below 50, so
		// the next page of up to 30 rows is added. Category views page through showFileList; the
		// other states page through adaptFilesLayouts(false), which appends while the folder is
		// unchanged.
		filesItemScrollView.setOnScroolChangedListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(MyScrollView view, int x, int y, int oldX, int oldY) {

            	int diff = (view.getChildAt(view.getChildCount() - 1).getBottom() - (view.getHeight() + view.getScrollY()));
            	
			   	//at end of scroll
	        	if(diff < 50) {
	        		if (fileManagerViewState > 1) {
	                	showFileList();
	        		} else {
	        			adaptFilesLayouts(false);			
	        		}
	        	}
            }

    	});
		
		folderPathTextArea = (LinearLayout) rootView.findViewById(R.id.folderPathTextArea);
		// Tapping the path header climbs one folder, with the same guard as the parent-folder menu
		// item.
		folderPathTextArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (currentFolder.getParentFile() != null && currentFolder.getParentFile().getName() != null && !currentFolder.getParentFile().getAbsolutePath().equals("/")) {
		        	filesUpClick();
		        }
				
			}
		});
		
		fileManagerFilesLayout = (LinearLayout) rootView.findViewById(R.id.filemanager_files_layout);
		fileManagerHomeLayout = (LinearLayout) rootView.findViewById(R.id.filemanager_home_layout);
		
		deviceStorageLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_device_storage_linear_layout);
		deviceStorageLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { deviceStorageClicked(); }
		});
		
        imagesLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_images_linear_layout);
        imagesLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { imagesCategoryClicked(); }
		});
        
        videosLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_videos_linear_layout);
        videosLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { videosCategoryClicked(); }
		});
        
        audioLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_audio_linear_layout);
        audioLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { audioCategoryClicked(); }
		});
        
        documentsLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_documents_linear_layout);
        documentsLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { documentsCategoryClicked(); }
		});
        
        apksLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_apks_linear_layout);
        apksLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { apksCategoryClicked(); }
		});
        
        zipsLinearLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.filemanager_zips_linear_layout);
        zipsLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { zipsCategoryClicked(); }
		});
	}
	
	/**
	 * Fills the home page: a size label per category, a weighted storage bar and the recent-files
	 * strip. A category whose list in appData is null keeps its previous label.
	 */
	private void fileManagerHomeUpdate() {
		
		// Unit scaling divides by 1024 while the value is above 500. Example: 3,000,000 bytes
		// becomes 2929.69 KB, then 2.86 MB, and stops there, so the label reads "2.86MB"; 600
		// bytes reads "0.59KB".
		String unit = "KB";
		float unitedTotal = 0L;
		
		if (appData.imageFiles != null) {
			unitedTotal = appData.imageFilesSize;
			
			unit = "Byte";
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "KB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "MB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "GB"; }
			((TextView) fileManagerHomeLayout.findViewById(R.id.fileManagerCategoryImagesSize)).setText(String.format("%.2f", unitedTotal) + unit);
		}
		
		if (appData.videoFiles != null) {
			unitedTotal = appData.videoFilesSize;
			
			unit = "Byte";
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "KB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "MB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "GB"; }
			((TextView) fileManagerHomeLayout.findViewById(R.id.fileManagerCategoryVideosSize)).setText(String.format("%.2f", unitedTotal) + unit);
		}
		
		if (appData.audioFiles != null) {
			unitedTotal = appData.audioFilesSize;
			
			unit = "Byte";
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "KB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "MB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "GB"; }
			((TextView) fileManagerHomeLayout.findViewById(R.id.fileManagerCategoryAudioSize)).setText(String.format("%.2f", unitedTotal) + unit);
		}
		
		if (appData.documentFiles != null) {
			unitedTotal = appData.documentFilesSize;
			
			unit = "Byte";
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "KB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "MB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "GB"; }
			((TextView) fileManagerHomeLayout.findViewById(R.id.fileManagerCategoryDocumentsSize)).setText(String.format("%.2f", unitedTotal) + unit);
		}
		
		if (appData.apkFiles != null) {
			unitedTotal = appData.apkFilesSize;
			
			unit = "Byte";
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "KB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "MB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "GB"; }
			((TextView) fileManagerHomeLayout.findViewById(R.id.fileManagerCategoryApksSize)).setText(String.format("%.2f", unitedTotal) + unit);
		}
		
		if (appData.zipFiles != null) {
			unitedTotal = appData.zipFilesSize;
			
			unit = "Byte";
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "KB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "MB"; }
			if (unitedTotal > 500) { unitedTotal = unitedTotal / 1024; unit = "GB"; }
			((TextView) fileManagerHomeLayout.findViewById(R.id.fileManagerCategoryZipsSize)).setText(String.format("%.2f", unitedTotal) + unit);
		}
		
		// Storage totals add the volumes named by the EXTERNAL_STORAGE and SECONDARY_STORAGE
		// environment variables, skipping an unset one; File reports 0 total and free space for a
		// path that does not exist, so such a volume adds nothing.
		if (Build.VERSION.SDK_INT >= 9) {
		    String actualTotalPath = null;
		    
		    long total = 0;
		    long free = 0;
		    
		    String external = System.getenv("EXTERNAL_STORAGE");
		    
		    if (external != null) {
		    	actualTotalPath = external;
		    	
		    	File storage = new File(actualTotalPath);
		    	total += storage.getTotalSpace();
			    free += storage.getFreeSpace();
		    }
		    
		    String secondary = System.getenv("SECONDARY_STORAGE");
		    
		    if (secondary != null) {
		    	
			    actualTotalPath = secondary;
			    
			    File storage = new File(actualTotalPath);
			    total += storage.getTotalSpace();
			    free += storage.getFreeSpace();
		    }
		    
		    long used = total - free;
		    // Unknown is the used space not claimed by the six category totals, so the bar's
		    // segments together equal used space, and the part of total left over after them shows
		    // free space.
		    long unknown = used - appData.imageFilesSize - appData.videoFilesSize - appData.audioFilesSize - appData.documentFilesSize - appData.apkFilesSize - appData.zipFilesSize;
		    
		    LinearLayout barlayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.storageBarParent);
		    // The weight sum is the whole volume size, so each segment's width is its byte count
		    // as a share of total; weights are floats, so very large byte counts are rounded.
		    barlayout.setWeightSum(total);
		    
		    View bar = fileManagerHomeLayout.findViewById(R.id.storageBarUnknown);
		    LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = unknown;
		    bar.setLayoutParams(lp);
		    
		    bar = fileManagerHomeLayout.findViewById(R.id.storageBarImages);
		    lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = appData.imageFilesSize;
		    bar.setLayoutParams(lp);
		    
		    bar = fileManagerHomeLayout.findViewById(R.id.storageBarVideos);
		    lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = appData.videoFilesSize;
		    bar.setLayoutParams(lp);
		    
		    bar = fileManagerHomeLayout.findViewById(R.id.storageBarAudio);
		    lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = appData.audioFilesSize;
		    bar.setLayoutParams(lp);
		    
		    bar = fileManagerHomeLayout.findViewById(R.id.storageBarDocuments);
		    lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = appData.documentFilesSize;
		    bar.setLayoutParams(lp);
		    
		    bar = fileManagerHomeLayout.findViewById(R.id.storageBarApks);
		    lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = appData.apkFilesSize;
		    bar.setLayoutParams(lp);
		    
		    bar = fileManagerHomeLayout.findViewById(R.id.storageBarZips);
		    lp = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
		    lp.weight = appData.zipFilesSize;
		    bar.setLayoutParams(lp);
		    
		    TextView barText = (TextView) fileManagerHomeLayout.findViewById(R.id.storageBarText);
		    
		    unit = "Byte";
		    
		    // Used is scaled with total's unit so both numbers share one unit. Example: total
		    // 68,719,476,736 and used 42,949,672,960 bytes give "40.00GB / 64.00GB".
		    float dTotal = total;
		    float dUsed = used;
			if (dTotal > 500) { dTotal = dTotal / 1024; dUsed = dUsed / 1024; unit = "KB"; }
			if (dTotal > 500) { dTotal = dTotal / 1024; dUsed = dUsed / 1024; unit = "MB"; }
			if (dTotal > 500) { dTotal = dTotal / 1024; dUsed = dUsed / 1024; unit = "GB"; }						
			
			barText.setText(String.format("%.2f", dUsed) + unit + " / " + String.format("%.2f", dTotal) + unit);
		} else {
			// Below API 9 the File space queries do not exist, so the bar and its text are hidden
			// instead.
			TextView barText = (TextView) fileManagerHomeLayout.findViewById(R.id.storageBarText);
			barText.setVisibility(View.GONE);
			
			LinearLayout barLayout = (LinearLayout) fileManagerHomeLayout.findViewById(R.id.storageBarParent);
			barLayout.setVisibility(View.GONE);
		}
		
		//fill recent files
		fileManagerHomeRecentsLayout = (LinearLayout) rootView.findViewById(R.id.filemanager_recents_linear_layout);
		// The strip is rebuilt from appData.recentFiles on every home update; each tile is 80 by
		// 120 dp.
		fileManagerHomeRecentsLayout.removeAllViews();

		for (int i = 0; i < appData.recentFiles.size(); i++) {

			HomePageRecentFileLayout recentItem = new HomePageRecentFileLayout(appData.appContext);
			recentItem.SetParameters(appData.recentFiles.get(i));
			recentItem.rootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click reads the target from the tile view's tag, so
					// HomePageRecentFileLayout.SetParameters must leave a File there.
					openFileIntent(((File) v.getTag()).getAbsolutePath());
				}
			});
			recentItem.rootView.setClickable(true);
			        		
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
	        lp.setMargins(0, 0, 0, 0);
	        recentItem.setLayoutParams(lp);
						        	   
	        fileManagerHomeRecentsLayout.addView(recentItem);
		}	
	}
	
	// Observer callback for model (AD) changes
	@Override
	public void update(Observable observable, Object observerData) {
		
		ObserverData data = (ObserverData) observerData;
		
		if (data.mState == ModelStates.fileManager) {
			
			if (data.mAction == LauncherModelActions.fileThumbImageUpdate) {
			
				// filesLayouts is filled by the first folder listing, so this needs a row list to
				// exist when a thumbnail notice arrives.
				for (int i = 0; i < filesLayouts.size(); i++) {
					if (filesLayouts.get(i).absolutePath.equalsIgnoreCase(data.mString)) {
						filesLayouts.get(i).updateThumbImage();	
					}
				}
				
			} else if (data.mAction == LauncherModelActions.fileManagerHomePageDataUpdate) {
				
				if (fileManagerViewState == 0) {
					// homeButtonClicked rebuilds the recent strip and fileManagerHomeUpdate then
					// rebuilds it again along with the sizes and bar, so both must stay in this
					// order to leave one populated strip.
					homeButtonClicked();
					fileManagerHomeUpdate();
				} else if (fileManagerViewState > 1) {
                	// filesShowed is not reset here, so the call continues from the rows already
                	// shown instead of redrawing from the top.
                	showFileList();
				}
			}		
		}
	}

	/**
	 * Switches to state 1 and lists whatever currentFolder last was, so returning to device
	 * storage resumes the previously browsed folder; the recents panel is hidden in this view.
	 */
	private void deviceStorageClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fileManagerViewState = 1;
		// The options menu is rebuilt so the home-folder button, shown only in state 1, appears.
		appData.mActivity.invalidateOptionsMenu();	
		
		folderPathTextArea.setVisibility(View.VISIBLE);
		
		rootView.findViewById(R.id.filemanager_recents_files_layout).setVisibility(View.GONE);
		
		currentFiles = filesUpdateCalled();	
		
		filesShowed = 0;
		filesRecentFilesText.setText("Recent Files");
		
		adaptFilesLayouts(true);
	}
	
	/**
	 * Each category handler points fList and recentList at appData's lists, resets paging and
	 * draws; the six handlers differ only in the lists, the state number from 2 to 7 and the
	 * label.
	 */
	private void imagesCategoryClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fList = appData.imageFiles;
		recentList = appData.recentImageFiles;
		filesShowed = 0;
		
		fileManagerViewState = 2;
		
		filesRecentFilesText.setText("Recent Image Files");
		
		showFileList();
	}
	
	private void videosCategoryClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fList = appData.videoFiles;
		recentList = appData.recentVideoFiles;
		filesShowed = 0;
		
		fileManagerViewState = 3;
		
		filesRecentFilesText.setText("Recent Video Files");
		
		showFileList();
	}
	
	private void audioCategoryClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fList = appData.audioFiles;
		recentList = appData.recentAudioFiles;
		filesShowed = 0;
		
		fileManagerViewState = 4;
		
		filesRecentFilesText.setText("Recent Audio Files");

		showFileList();
	}
	
	private void documentsCategoryClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fList = appData.documentFiles;
		recentList = appData.recentDocumentFiles;
		filesShowed = 0;
		
		fileManagerViewState = 5;
		
		filesRecentFilesText.setText("Recent Document Files");
		
		showFileList();
	}
	
	private void apksCategoryClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fList = appData.apkFiles;
		recentList = appData.recentApkFiles;
		filesShowed = 0;
		
		fileManagerViewState = 6;
		
		filesRecentFilesText.setText("Recent Apk Files");
		
		showFileList();
	}
	
	private void zipsCategoryClicked() {
		
		fileManagerHomeLayout.setVisibility(View.GONE);
		fileManagerFilesLayout.setVisibility(View.VISIBLE);
		
		fList = appData.zipFiles;
		recentList = appData.recentZipFiles;
		filesShowed = 0;
		
		fileManagerViewState = 7;
		
		filesRecentFilesText.setText("Recent Archive Files");
		
		showFileList();
	}
	
	/**
	 * Draws the next page of the category list; a call with filesShowed at 0 also resets rows,
	 * selection and the recent strip. Rows here carry their File as the root view's tag, unlike
	 * the folder rows, which carry an index.
	 */
	public void showFileList() {
		
		// a copy, as a search empties currentFiles and fList is the category's list in appData
		currentFiles = new ArrayList<File>(fList);
		
		// Rebuilding the options menu drops the state-1 home button when a category view opens.
		appData.mActivity.invalidateOptionsMenu();
    	
    	LinearLayout filesItemlayout = (LinearLayout) rootView.findViewById(R.id.filesItemListLayout);
		TextView empty = (TextView) rootView.findViewById(R.id.filesListEmptyText);
		
		if (fileManagerViewState > 1) {
			folderPathTextArea.setVisibility(View.GONE);
		} else if (fileManagerViewState == 0) {
			folderPathTextArea.setVisibility(View.VISIBLE);
		}
		
		// Decided before the page loop because the loop advances filesShowed, while the select-all
		// reset at the end must still know this call started a fresh view.
		boolean newView = filesShowed == 0;
		if (newView) {
			
			selectedFileIndexes.clear();
			
			filesItemlayout.removeAllViews();
			filesLayouts = new ArrayList<FilesLayout>();
			
			if (fileManagerViewState > 1) {
				//fill recent files
				fileManagerHomeRecentsLayout.removeAllViews();

				// Recent tiles open their file through the same tag-based click as the home page
				// strip.
				for (int i = 0; i < recentList.size(); i++) {
					
					HomePageRecentFileLayout recentItem = new HomePageRecentFileLayout(appData.appContext);
					recentItem.SetParameters(recentList.get(i));
					recentItem.rootView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openFileIntent(((File) v.getTag()).getAbsolutePath());
						}
					});
					recentItem.rootView.setClickable(true);
					        		
			        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
			        lp.setMargins(0, 0, 0, 0);
			        recentItem.setLayoutParams(lp);
							        	   
			        fileManagerHomeRecentsLayout.addView(recentItem);
				}
			}
		}
		
		// Paging example with 75 files: the first call adds rows 0 to 29 and sets filesShowed to
		// 30, the second adds 30 to 59, the third adds 60 to 74 and caps 90 down to 75; a fourth
		// call adds nothing, and since filesShowed is not 0 the empty text is left alone.
		if (fList.size() > 0 && fList.size() > filesShowed) {
			
			empty.setVisibility(View.GONE);
		
			for (int i = filesShowed; i < fList.size() && i < (filesShowed + 30); i++) {
				
				String fileTitle = fList.get(i).getName();
				
				FilesLayout fileLayout = new FilesLayout(mActivity);
				  		
		   		fileLayout.checkBox.setOnClickListener(new View.OnClickListener() {
				   	
					@Override
					public void onClick(View v) { onFileItemCheckChanged((Integer) v.getTag(), ((CheckBox) v).isChecked()); 	}
				});
		   		
		   		fileLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		   		
		   		
		   		if (fList.get(i).isDirectory()) {
		   			fileLayout.rootView.setTag(fList.get(i));
			   		fileLayout.checkBox.setTag(i);
			   	} else {
			   		fileLayout.rootView.setTag(fList.get(i));
			   		fileLayout.checkBox.setTag(i);
			   	}
		   		
		   		fileLayout.rootView.setOnClickListener(new OnClickListener() {

				   	@Override
				   	public void onClick(View v) {
				   		
				   		try {
							// The File comes straight from the row tag, so this click does not
							// depend on currentFiles; videos go to the activity's full-screen
							// player and everything else to an ACTION_VIEW intent.
							if (isVideo((File) v.getTag())) {
								
								if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
								if (myCallback != null) { myCallback.sendToActivity(((File) v.getTag()).getAbsolutePath(), "startVideoAtFullscreenPlayer"); }
							} else {				    	
								openFileIntent(((File) v.getTag()).getAbsolutePath());
							}
				   		} catch (Exception e) {
							e.printStackTrace();
						}
				   	}
				});   		
		   		
		   		if (fList.get(i).isDirectory()) {
		 
		   			// A folder passes its entry count, or 0 when it cannot be listed.
		   			fileLayout.SetParameters(fileTitle, fList.get(i).length(), FileTypes.folder, fList.get(i).isDirectory(), fList.get(i).getAbsolutePath(), (fList.get(i).list() != null ? fList.get(i).list().length : 0), appData.folderPathImageThumbs);
		   		
		   		} else {	
							   			
		   			MimeTypeMap mime = MimeTypeMap.getSingleton();
					// The lookup key drops the extension's leading dot: ".mp3" becomes "mp3". A
					// name without a dot yields "none" from fileExt and the key "one"; when the
					// lookup gives null, mimeFirstPart falls back to "none".
					String mimetype = ((mime != null && fileExt(fileTitle) != null) ? mime.getMimeTypeFromExtension(fileExt(fileTitle).substring(1)) : "none/none");
					String mimeFirstPart = ((mimetype != null) ? mimetype.substring(0, mimetype.indexOf("/")) : "none");
					// The first matching rule wins: audio MIME, then video MIME or a ".ts"
					// extension, then image MIME, then ".apk", then ".zip", else other. The
					// opening music value is always overwritten by one branch.
					FileTypes fileType = FileTypes.music;
					
					if (mimeFirstPart.equalsIgnoreCase("audio")) {
						fileType = FileTypes.music;
					} 
					else if (mimeFirstPart.equalsIgnoreCase("video") 
							|| (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".ts"))) {
						fileType = FileTypes.video;
					} 
					else if (mimeFirstPart.equalsIgnoreCase("image")) {
						fileType = FileTypes.image;
					}
					else if (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".apk")) {
						fileType = FileTypes.apk;
					}
					else if (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".zip")) {
						fileType = FileTypes.zip;
					} 
					else {
						fileType = FileTypes.other;
					}
					
					fileLayout.SetParameters(fileTitle, fList.get(i).length(), fileType, fList.get(i).isDirectory(), fList.get(i).getAbsolutePath(), 0, appData.folderPathImageThumbs);				
				}
		   		
		   		filesLayouts.add(fileLayout);
		   		
		   		filesItemlayout.addView(fileLayout);	
			}
			
			// Moves the page start by a full 30 even when fewer rows were added; the cap on the
			// next line pulls it back to the list size.
			filesShowed += 30;
			
			if (filesShowed > fList.size()) { filesShowed = fList.size(); }
		} else if (filesShowed == 0) {
			
			empty.setVisibility(View.VISIBLE);
		}
		
		//clear selected all for new folder view
		if (newView) {
			// With the flag cleared, the no-argument call unchecks all rows, empties the selection
			// and, finding nothing selected, finishes any open action mode.
			filesSelectedAll = false;
			onFileItemSelectAllCheckedChange();
		}
	}	
		
	/**
	 * Returns to state 0, hides the path header, rebuilds the strip from appData.recentFiles and
	 * shows the recents panel that the device-storage view hides; the category views change the
	 * recents title, so it is restored here.
	 */
	private void homeButtonClicked() {
		
		fileManagerHomeLayout.setVisibility(View.VISIBLE);
		fileManagerFilesLayout.setVisibility(View.GONE);
		
		fileManagerViewState = 0; 
		
		folderPathTextArea.setVisibility(View.GONE);
		
		appData.mActivity.invalidateOptionsMenu();	
		fileManagerHomeRecentsLayout.removeAllViews();
		
		filesRecentFilesText.setText("Recent Files");	
		
		for (int i = 0; i < appData.recentFiles.size(); i++) {

			HomePageRecentFileLayout recentItem = new HomePageRecentFileLayout(appData.appContext);
			recentItem.SetParameters(appData.recentFiles.get(i));
			recentItem.rootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openFileIntent(((File) v.getTag()).getAbsolutePath());
				}
			});
			recentItem.rootView.setClickable(true);
			        		
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, appData.appRes.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, appData.appRes.getDisplayMetrics()));
	        lp.setMargins(0, 0, 0, 0);
	        recentItem.setLayoutParams(lp);
					        	   
	        fileManagerHomeRecentsLayout.addView(recentItem);
		}
		
		rootView.findViewById(R.id.filemanager_recents_files_layout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Moves currentFolder to its parent, relists it newest first into currentFiles in place and
	 * redraws from the top. If the parent cannot be listed, currentFolder has still moved but the
	 * rows stay as before.
	 */
	public void filesUpClick() {
		   	
	    if (currentFolder != null) {
	    	
	   		currentFolder = currentFolder.getParentFile();
	   		
	   		if (currentFolder != null) {
	    	
		        File[] files = currentFolder.listFiles(new MyFileNameFilter());
		        
		        // Sorting is skipped for zero or one entry; with more, the comparator orders by
		        // modification time, newest first. Example: times 100, 300 and 200 sort to 300,
		        // 200, 100; Arrays.sort on objects is stable, so equal times keep their listing
		        // order.
		        if(files != null && files.length > 1) {
		 
			        // Sort the files, newest first
			        Arrays.sort(files, new Comparator<File>() {
			            
			        					@Override
			        	                public int compare(File object1, File object2) {
			        	                    if (object1.lastModified() > object2.lastModified()) {
			        	                        return -1;
			        	                    } else if (object1.lastModified() < object2.lastModified()) {
			        	                        return 1;
			        	                    } else {
			        	                        return 0;
			        	                    }
			        	                }
			        	            });
		        }
		        
		        if (files != null) {
		        	
		        	currentFiles.clear();
			 
			        // Create array of files and labels
			        String[] fileNames = new String[files.length];
			        
			        for (int i = 0; i < files.length; i++) {
			            if (files[i].isDirectory()) {
			                fileNames[i] = "...";
			            } else {
			                fileNames[i] = getFileSize(files[i]);
			            }
			            // Entries are added in sorted order, which becomes the row order and the
			            // positions stored in checkbox tags.
			            currentFiles.add(files[i]);
			        }
			        
			        adaptFilesLayouts(true);
		        } 	   
		     }	
		}	
	}
	
	/**
	 * Re-reads the download-root preference, creating the folder when missing, and lists it.
	 * currentFiles is cleared before the null check, so an unreadable root leaves the list empty
	 * while the old rows stay drawn.
	 */
	public void filesHomeClick() {
		
		downloadDirectoriesInit();
		
		currentFolder = new File(rootFolderPath);

        File[] files = currentFolder.listFiles(new MyFileNameFilter());

        if(files != null && files.length > 1) {
 
	        // Sort the files, newest first
	        Arrays.sort(files, new Comparator<File>() {
	            
	        					@Override
	        	                public int compare(File object1, File object2) {
	        	                    if (object1.lastModified() > object2.lastModified()) {
	        	                        return -1;
	        	                    } else if (object1.lastModified() < object2.lastModified()) {
	        	                        return 1;
	        	                    } else {
	        	                        return 0;
	        	                    }
	        	                }
	        	            });
        }
 
        // Create array of files and labels
        currentFiles.clear();
        
        if (files != null) {
        
	        String[] fileNames = new String[files.length];
	        for (int i = 0; i < files.length; i++) {
	            if (files[i].isDirectory()) {
	                fileNames[i] = "...";
	            } else {
	                fileNames[i] = getFileSize(files[i]);
	            }
	            currentFiles.add(files[i]);
	        }
	        
	        adaptFilesLayouts(true);
        }
	}
	
	/**
	 * Single entry point for redrawing after a change: state 1 relists the folder, state 0 redraws
	 * the home page, and category states restart paging from the top. Does nothing before the view
	 * exists.
	 */
	public void filesUpdateCall() {
		
		if (rootView != null) {
			
			if (fileManagerViewState == 1) {
			
				currentFiles = filesUpdateCalled();
				
				adaptFilesLayouts(true);
				
			} else if (fileManagerViewState == 0) {
				
				fileManagerHomeUpdate();
				
			} else {
				filesShowed = 0;
				showFileList();
			}
		}
	}
	
	/**
	 * Returns a new list rather than filling currentFiles, so callers that assign it replace the
	 * list object; an unreadable folder gives an empty list. Ordered newest first, like the other
	 * listings.
	 */
	public ArrayList<File> filesUpdateCalled() {	
		
		File[] files = currentFolder.listFiles(new MyFileNameFilter());
		if(files != null && files.length > 1) {
			 
	        // Sort the files, newest first
	        Arrays.sort(files, new Comparator<File>() {
	            
	        					@Override
	        	                public int compare(File object1, File object2) {
	        	                    if (object1.lastModified() > object2.lastModified()) {
	        	                        return -1;
	        	                    } else if (object1.lastModified() < object2.lastModified()) {
	        	                        return 1;
	        	                    } else {
	        	                        return 0;
	        	                    }
	        	                }
	        	            });
        }
		
		ArrayList<File> fileList = new ArrayList<File>();
		
		if (files != null) {
			 
	        String[] fileNames = new String[files.length];
	        for (int i = 0; i < files.length; i++) {
	            if (files[i].isDirectory()) {
	                fileNames[i] = "...";
	            } else {
	                fileNames[i] = getFileSize(files[i]);
	            }
	            fileList.add(files[i]);
	        }
		}
		
		return fileList;
	}
	
	/**
	 * Opens a file with ACTION_VIEW, with the MIME type guessed from its extension; the result
	 * comes back to the activity under OPENWITH_RESULTCODE, and when no app can handle the type a
	 * short not-supported toast is shown instead.
	 */
	private void openFileIntent(String srcFile) {	
		  
		File file = new File(srcFile);
		  
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(file.getAbsolutePath()).substring(1));
			
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			mActivity.startActivityForResult(intent, ResultCodes.OPENWITH_RESULTCODE);
			    
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_not_supported), Toast.LENGTH_SHORT).show();
		} 	
	} 
	
	/**
	 * True when the extension's MIME type is video, or when the extension is ".ts" and it has any
	 * MIME type at all; unlike the row classification, a ".ts" name without a known MIME type here
	 * returns false.
	 */
	private boolean isVideo(File file) {
		
		if (file == null) { return false; }
		
		String fileName = file.getName();
		
		if (fileName == null) { return false; }	
		
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		
		if (mime != null && fileExt(fileName) != null) {
			String mimetype = mime.getMimeTypeFromExtension(fileExt(fileName).substring(1));
			
			if (mimetype != null) {
				return (mimetype.substring(0, mimetype.indexOf("/")).equalsIgnoreCase("video") 
						|| (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".ts")));
			}
		}
		
		return false;
	}

	/**
	 * Hiding the fragment ends any open action mode, since its items act on rows that are no
	 * longer on screen.
	 */
	@Override
	public void hideCalled() {
		
		super.hideCalled();
		
		if (myActMode != null) {
		
			myActMode.finish();
		}
	}
	
	/**
	 * Adds one item per id in actModeItemList; the order value equals the id, so items sort by id,
	 * not by list order. Items with icons sit on the bar when there is room or always, the rest go
	 * to the overflow. Unknown ids add nothing.
	 */
	@Override
	public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu) {
		
		for (int j = 0; j < actModeItemList.size(); j++) {
			
			switch (actModeItemList.get(j)) {
    		case MenuItemTypes.fileSelectAll:
				final MenuItem selectAllButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSelectAll, MenuItemTypes.fileSelectAll, R.string.downloads_select_all_text);
				selectAllButton.setIcon(R.drawable.select_all_second);
				MenuItemCompat.setShowAsAction(selectAllButton, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				break;
    		case MenuItemTypes.fileSetupApk:
    			final MenuItem setupMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSetupApk, MenuItemTypes.fileSetupApk, R.string.file_setup);
				setupMenuButton.setIcon(R.drawable.apk_file_second);
				MenuItemCompat.setShowAsAction(setupMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    			break;
    		case MenuItemTypes.filePlayMusic:
    			final MenuItem playMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.filePlayMusic, MenuItemTypes.filePlayMusic, R.string.file_play);
				playMenuButton.setIcon(R.drawable.music_file_second);
				MenuItemCompat.setShowAsAction(playMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    			break;
    		case MenuItemTypes.fileWatchVideo:
    			final MenuItem watchMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileWatchVideo, MenuItemTypes.fileWatchVideo, R.string.file_watch);
				watchMenuButton.setIcon(R.drawable.video_file_second);
				MenuItemCompat.setShowAsAction(watchMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    			break;
    		case MenuItemTypes.fileViewImage:
    			final MenuItem viewMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileViewImage, MenuItemTypes.fileViewImage, R.string.file_view);
				viewMenuButton.setIcon(R.drawable.image_file_second);
				MenuItemCompat.setShowAsAction(viewMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    			break;
    		case MenuItemTypes.fileOpenFile:
    			final MenuItem openMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileOpenFile, MenuItemTypes.fileOpenFile, R.string.file_open);
				openMenuButton.setIcon(R.drawable.open_second);
				MenuItemCompat.setShowAsAction(openMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
				break;
    		case MenuItemTypes.fileShareFile:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileShareFile, MenuItemTypes.fileShareFile, R.string.file_share), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileSetRingtone:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSetRingtone, MenuItemTypes.fileSetRingtone, R.string.file_ringtone), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileSetNotification:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSetNotification, MenuItemTypes.fileSetNotification, R.string.file_notification), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileSetAlarm:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSetAlarm, MenuItemTypes.fileSetAlarm, R.string.file_alarm), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileSetWallpapaer:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSetWallpapaer, MenuItemTypes.fileSetWallpapaer, R.string.file_wallpaper), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileZipFile:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileZipFile, MenuItemTypes.fileZipFile, R.string.file_zip), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileUnzipFile:
    			final MenuItem unzipMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileUnzipFile, MenuItemTypes.fileUnzipFile, R.string.file_unzip);
				unzipMenuButton.setIcon(R.drawable.file_unzip_second);
				MenuItemCompat.setShowAsAction(unzipMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    			break;
    		case MenuItemTypes.fileRenameFile:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileRenameFile, MenuItemTypes.fileRenameFile, R.string.file_rename), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileDeleteFile:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileDeleteFile, MenuItemTypes.fileDeleteFile, R.string.file_delete), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileAddToPlaylist:
    			final MenuItem playListMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileAddToPlaylist, MenuItemTypes.fileAddToPlaylist, R.string.file_playlist);
				playListMenuButton.setIcon(R.drawable.add_to_playlist_second);
				MenuItemCompat.setShowAsAction(playListMenuButton, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    			break;
    		case MenuItemTypes.fileDeleteFolder:
    			final MenuItem deleteMenuButton = menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileDeleteFolder, MenuItemTypes.fileDeleteFolder, R.string.file_delete);
				deleteMenuButton.setIcon(R.drawable.delete_second);
				MenuItemCompat.setShowAsAction(deleteMenuButton, MenuItem.SHOW_AS_ACTION_ALWAYS);
    			break;
    		case MenuItemTypes.fileRenameFolder:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileRenameFolder, MenuItemTypes.fileRenameFolder, R.string.file_rename), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileZipFolder:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileZipFolder, MenuItemTypes.fileZipFolder, R.string.file_zip), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		case MenuItemTypes.fileSetMainDownloadFolder:
    			MenuItemCompat.setShowAsAction(menu.add(MenuItemTypes.fileRoot, MenuItemTypes.fileSetMainDownloadFolder, MenuItemTypes.fileSetMainDownloadFolder, R.string.set_download_folder), MenuItem.SHOW_AS_ACTION_NEVER);
    			break;
    		}
		}
		
		return true;
	}
	
	/**
	 * Single-target actions work on fIndex(0), the first-checked entry; sharing, zipping, deleting
	 * files and adding to the playlist take the whole selection. Cases that return false skip the
	 * base handling and keep the mode open; the others reach super after acting.
	 */
	@Override
	public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item) {
		
		switch (item.getItemId()) {
		case MenuItemTypes.fileSelectAll:
			// Toggling on checks every row and restarts the mode with a title such as "5/5";
			// toggling off unchecks all, and the mode is also finished explicitly here.
			filesSelectedAll = !filesSelectedAll;
			onFileItemSelectAllCheckedChange();
			
			if (!filesSelectedAll) {
				mode.finish();
			}		
			return false;
		case MenuItemTypes.fileSetupApk:
			openFileIntent(currentFiles.get(fIndex(0)).getAbsolutePath());
			break;
		case MenuItemTypes.filePlayMusic:
			openFileIntent(currentFiles.get(fIndex(0)).getAbsolutePath());
			break;
		case MenuItemTypes.fileWatchVideo:
			File current = currentFiles.get(fIndex(0));
			
			if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
			if (myCallback != null) { myCallback.sendToActivity(current.getAbsolutePath(), "startVideoAtFullscreenPlayer"); }
			break;
		case MenuItemTypes.fileViewImage:
			openFileIntent(currentFiles.get(fIndex(0)).getAbsolutePath());
			break;
		case MenuItemTypes.fileOpenFile:
			openFileIntent(currentFiles.get(fIndex(0)).getAbsolutePath());
			break;
		case MenuItemTypes.fileShareFile:
			shareFileFromFiles();
			break;
		case MenuItemTypes.fileSetRingtone:
			setMusicRingtoneFromFiles(currentFiles.get(fIndex(0)));
			break;
		case MenuItemTypes.fileSetNotification:
			setMusicNotificationFromFiles(currentFiles.get(fIndex(0)));
			break;
		case MenuItemTypes.fileSetAlarm:
			setMusicAlarmFromFiles(currentFiles.get(fIndex(0)));
			break;
		case MenuItemTypes.fileSetWallpapaer:
			setImageWallpaper(currentFiles.get(fIndex(0)).getAbsolutePath());
			break;
		case MenuItemTypes.fileZipFile:
			packFilesZip();
			break;
		case MenuItemTypes.fileUnzipFile:
			unPackZipFile(currentFiles.get(fIndex(0)));
			break;
		case MenuItemTypes.fileRenameFile:
			
			final File fileToRename = currentFiles.get(fIndex(0));
			
			String fileTitle = fileToRename.getName();
			
			appData.writePrefs();
			
			// Titles longer than 35 characters keep the first 30 plus "...". Example: a
			// 40-character name becomes a 33-character title.
			if (fileTitle.length() > 35) { fileTitle = fileTitle.substring(0, 30) + "..."; }
		
	         // Showing a dialog on a finishing activity fails, so no dialog is built then and the
	         // action does nothing.
	         if (!getActivity().isFinishing()) {
					
					AlertDialog renameAlert = new AlertDialog.Builder(getActivity()).create();
					renameAlert.setTitle(fileTitle);
					
					renameAlert.setMessage(appData.appRes.getString(R.string.rename_dialog_title));
					
					final EditText input = new EditText(mActivity);
					input.setText(fileToRename.getName());	
					// The dialog carries its target File on the input field, so the OK handler
					// renames the file chosen when the dialog opened, even if the selection
					// changes meanwhile.
					input.setTag(fileToRename);
				    
					renameAlert.setView(input);
					renameAlert.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
		            		String newName = input.getText().toString();			 
		            		File file = (File) input.getTag();
			            	renameFile(file, newName);	
		            		  
		            		InputMethodManager inputManager = (InputMethodManager)	appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		            		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				    	}
				    });

					renameAlert.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int whichButton) {
				        	  
				          }
					});
					
					// Asks for the keyboard as soon as the dialog shows, since the next step
					// selects text in the field.
					renameAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					renameAlert.show();
					
					// preselect the name without its extension
					int selectEnd = input.getText().toString().lastIndexOf(".");
					// Example: "song.mp3" selects "song", so typing replaces the name and keeps
					// ".mp3"; ".profile" has its dot at index 0, which fails the test, so the
					// whole name is selected.
					if (selectEnd > 0) { input.setSelection(0, selectEnd); } else { input.selectAll(); }
				}
				return false;
				
		case MenuItemTypes.fileDeleteFile:
			if (!getActivity().isFinishing()) {
				
				String deleteTitle = currentFiles.get(fIndex(0)).getName();
				
				// For several files the title shows the count and a label instead of the first
				// name, e.g. "3 " plus the plural text.
				if (selectedFileIndexes.size() > 1) {
					deleteTitle = selectedFileIndexes.size() + " " + appData.appRes.getString(R.string.action_menu_title_multiple);
				}
				
				appData.writePrefs();
				
				if (deleteTitle.length() > 35) { deleteTitle = deleteTitle.substring(0, 30) + "..."; }
			
		    
				AlertDialog deleteAlert = new AlertDialog.Builder(getActivity()).create();
				deleteAlert.setTitle(appData.appRes.getString(R.string.delete_file_title_text) + deleteTitle);
				deleteAlert.setMessage(appData.appRes.getString(R.string.delete_file_warning_text));
				
				deleteAlert.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				       	
				    	// deleteFromFiles runs only on confirmation and deletes every selected
				    	// entry, not only the one named in the title.
				    	deleteFromFiles();
					}
				});
				
				deleteAlert.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.no_text), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {	    	  
				    	
				    }
				});
				
				deleteAlert.show();
			}
			return false;
		case MenuItemTypes.fileAddToPlaylist:
			addFilesToPlaylist();
			// The selection is cleared without the action-mode update, and the mode is finished
			// directly on the next line.
			onFileItemSelectAllCheckedChange(false);
			mode.finish();
			break;
		case MenuItemTypes.fileDeleteFolder:

			String folderDeleteTitle = currentFiles.get(fIndex(0)).getName();
			
			appData.writePrefs();
			
			if (folderDeleteTitle.length() > 35) { folderDeleteTitle = folderDeleteTitle.substring(0, 30) + "..."; }
		
		    if (!getActivity().isFinishing()) {
				
				AlertDialog folderDeleteAlert = new AlertDialog.Builder(getActivity()).create();
				folderDeleteAlert.setTitle(appData.appRes.getString(R.string.delete_file_title_text) + folderDeleteTitle);
				folderDeleteAlert.setMessage(appData.appRes.getString(R.string.delete_file_warning_text));
				
				folderDeleteAlert.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				       	
				    	// Only the first-checked entry is deleted, recursively with its whole
				    	// content.
				    	deleteFromLongPressedFolder();
					}
				});
				
				folderDeleteAlert.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.no_text), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {	    	   	
				    	
				    }
				});
				
				folderDeleteAlert.show();
		    }
			
			return false;
		case MenuItemTypes.fileRenameFolder:
			
			final File folderToRename = currentFiles.get(fIndex(0));
			
        	String folderTitle = folderToRename.getName();
        	
        	appData.writePrefs();
        	
        	if (folderTitle.length() > 35) { folderTitle = folderTitle.substring(0, 30) + "..."; }
            
            if (!getActivity().isFinishing()) {
            	
        		final AlertDialog renameFolderAlert = new AlertDialog.Builder(getActivity()).create();
        		renameFolderAlert.setTitle(folderTitle);
        		
        		renameFolderAlert.setMessage(appData.appRes.getString(R.string.rename_dialog_title));
        		
        		final EditText input = new EditText(mActivity);
        		input.setText(folderToRename.getName());	
        		input.setTag(folderToRename);
        	    
        		renameFolderAlert.setView(input);
        		renameFolderAlert.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
		          		
        				String newName = input.getText().toString();			 
        				File file = (File) input.getTag();
        				// Folders are renamed through renameFile as well; both only strip path
        				// separators from the new name.
        				renameFile(file, newName);			            	

                		InputMethodManager inputManager = (InputMethodManager)	appData.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                	}
            	});
        		
        		renameFolderAlert.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {  		  
        		  
        		  	}
        		});
        		
        		renameFolderAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        	    renameFolderAlert.show();
        	    
        	    // preselect the name without its extension
        	    int selectEnd = input.getText().toString().lastIndexOf(".");
        	    if (selectEnd > 0) { input.setSelection(0, selectEnd); } else { input.selectAll(); }
            }
			return false;
			
		case MenuItemTypes.fileZipFolder:
			packFolderZip();
			break;
		case MenuItemTypes.fileSetMainDownloadFolder:
			// Stores the first-checked folder as the download root.
			setDownloadMainFolder(currentFiles.get(fIndex(0)));
			break;
		}
		
		return super.onMyFragmentActionItemClicked(mode, item);
	}
	
	@Override
	public void onResume() {
				
		// While the base class's initialized flag is false, each resume tells the activity this
		// fragment has loaded.
		if (!this.initialized) {
			
			if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
			if (myCallback != null) { myCallback.sendToActivity(null, "fragmentLoadedFiles"); }
		}
		
		super.onResume();
	}

	@Override
	public void onMyFragmentDestroyActionMode(ActionMode mode) {
	
		// Skipped while startActionModeType is swapping modes; otherwise the selection is cleared
		// with isCall false, because finishing the mode again from inside its own destroy callback
		// is not wanted.
		if (!dontDestroy) {
			//clear selected all for item deleted in actionmode
			filesSelectedAll = false;		
			onFileItemSelectAllCheckedChange(false);
		}
	}
	
	/**
	 * Sets every drawn row to the select-all state and rebuilds selectedFileIndexes. Select-all
	 * adds every position of currentFiles, including entries whose rows have not been paged in
	 * yet; e.g. 75 entries with 30 rows drawn selects 75. With isCall true, a non-empty selection
	 * restarts the action mode and an empty one finishes it.
	 */
	public void onFileItemSelectAllCheckedChange(boolean isCall) {
		
		Boolean check = filesSelectedAll;
			
		selectedFileIndexes.clear();
		
		if (filesLayouts != null) {
			for (int j = 0 ; j < filesLayouts.size() ; j++ ) {
				filesLayouts.get(j).checkBox.setChecked(check);
				if (check) {
					filesLayouts.get(j).SetExpanded();
				} else {
					filesLayouts.get(j).SetCollapsed();
				}
			}
			
			if (check) {
				for (int j = 0 ; j < currentFiles.size() ; j++ ) {		   
				   selectedFileIndexes.add(j);
				}
			}
		}
		// update the action mode for the new selection
		if (isCall) {
			if (selectedFileIndexes.size() >= 1) {
				decideActionMode();
			} else if (myActMode != null) {
				myActMode.finish();
			}
		}
	}
	
	public void decideActionMode() {
		
		// For a multi-selection, allAudio stays true only if every non-folder file is audio, and
		// allFolders stays true only if every entry is a folder. folderFound records any folder. Example:
		// two folders give the folder menu; a folder plus a song give the mixed menu.
		if (selectedFileIndexes.size() > 1) { //MORE THAN ONE
			boolean folderFound = false;
			boolean allAudio = true;
			boolean allFolders = true;
			
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			for (int i = 0; i < selectedFileIndexes.size(); i++) {
				
				File current = currentFiles.get(fIndex(i));
				
				if (current != null) {
					
					if (current.isDirectory()) {
						folderFound = true;
					} else {
						String mimetype = ((mime != null && fileExt(current.getAbsolutePath()) != null) ? mime.getMimeTypeFromExtension(fileExt(current.getAbsolutePath()).substring(1)) : "none/none");
						String mimeFirstPart = ((mimetype != null) ? mimetype.substring(0, mimetype.indexOf("/")) : "none");
						
						if (!mimeFirstPart.equalsIgnoreCase("audio")) {
							allAudio = false;
						}
						
						allFolders = false;
					}
				}
			}
			// Multi-selection menu choice: all audio with no folder gives the music menu, no
			// folder gives the general menu, only folders gives the folder menu, and a mix of
			// folders and files gives the mixed menu, which offers select-all and delete only.
			if (allAudio && !folderFound) {					
				startActionModeType(ActionModTypes.fileMultiMusicMenu);
			} else if (!folderFound) {
				startActionModeType(ActionModTypes.fileMultiMenu);
			} else {
				if (allFolders) {
					startActionModeType(ActionModTypes.fileMultiFolderMenu);
				} else {
					startActionModeType(ActionModTypes.fileMultiMixedMenu);
				}
			}
				
		} else if (currentFiles !=null && currentFiles.size() > 0) { // EXACTLY ONE 
			File current = currentFiles.get(fIndex(0));
			if (current != null) {
				
				if (current.isDirectory()) {
					startActionModeType(ActionModTypes.fileFolderMenu);
				} else {
					
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					String mimetype = ((mime != null && fileExt(current.getAbsolutePath()) != null) ? mime.getMimeTypeFromExtension(fileExt(current.getAbsolutePath()).substring(1)) : "none/none");
					String mimeFirstPart = ((mimetype != null) ? mimetype.substring(0, mimetype.indexOf("/")) : "none");
					
					// Single-file menus follow the same rule order as the row icons: audio, video
					// or ".ts", image, ".apk", ".zip", then other.
					if (mimeFirstPart.equalsIgnoreCase("audio")) {
						startActionModeType(ActionModTypes.fileMusicMenu);
					} else if (mimeFirstPart.equalsIgnoreCase("video") 
							|| (fileExt(current.getAbsolutePath()) != null && fileExt(current.getAbsolutePath()).equalsIgnoreCase(".ts"))) {
						startActionModeType(ActionModTypes.fileVideoMenu);
					} else if (mimeFirstPart.equalsIgnoreCase("image")) {
						startActionModeType(ActionModTypes.fileImageMenu);
					} else if (fileExt(current.getAbsolutePath()) != null && fileExt(current.getAbsolutePath()).equalsIgnoreCase(".apk")) {
						startActionModeType(ActionModTypes.fileApkMenu);
					} else if (fileExt(current.getAbsolutePath()) != null && fileExt(current.getAbsolutePath()).equalsIgnoreCase(".zip")) {
						startActionModeType(ActionModTypes.fileZipMenu);
					} else {
						startActionModeType(ActionModTypes.fileOtherMenu);
					}
				}
			}
		}
	}
	
	/**
	 * Get the extension of a file.
	 *  
	 * @param fileName	fileName (file.ext or file.name.ext.ext)
	 * @return lowercased extension including the dot("."); "none" if there is no extension
	 * 		or fileName is null.
	 */
	private String fileExt(String fileName) {
		
		// Examples: "Track.MP3?dl=1" is cut at "?" and gives ".mp3"; "notes" has no dot and gives
		// "none"; "/sdcard/dir.v2/readme" keeps ".v2/readme" and is cut at "/" to ".v2". A "?" at
		// index 0 is not cut, since the test needs an index above 0.
		String ext = "none";
		    
		if (fileName != null) {
			
		    if(fileName.indexOf("?") > 0) { fileName = fileName.substring(0, fileName.indexOf("?")); }
		    	
		    if(fileName.lastIndexOf(".") == -1) { return ext; }
		    else {
		    	if(fileName.lastIndexOf(".") == -1) { ext = ""; }
		    	else {
		    		ext = fileName.substring(fileName.lastIndexOf(".")); 
		            
		            // cut anything after an encoded character or a path separator
		    		if(ext.indexOf("%") > -1) { ext = ext.substring(0, ext.indexOf("%")); }
		    		if(ext.indexOf("/") > -1) { ext = ext.substring(0, ext.indexOf("/")); }
		    		ext = ext.toLowerCase(Locale.getDefault());
		    	}
		    }
		}
		    
		return ext;
	}
	
	/**
	 * Maps the n-th checked entry to its position in currentFiles; order follows checking, not
	 * list order. Throws when n is past the end of the selection.
	 */
	private Integer fIndex(Integer selectionPosition) {
		return selectedFileIndexes.get(selectionPosition);
	}
	
	/**
	 * Picks the item ids for the chosen menu type, starts a new action mode that builds its menu
	 * from them, and titles it "selected/total", e.g. 3 of 12 gives "3/12". A call with an already
	 * open mode replaces it.
	 */
	public void startActionModeType(ActionModTypes actionModeType) {
		
		dontDestroy = true;
		
		ArrayList<Integer> actModeItemListTemp = new ArrayList<Integer>();
		
		switch (actionModeType) {
		case fileApkMenu:
			// Select-all is offered only when the folder has more than one entry, because
			// with one entry the single selection already covers everything.
			if (currentFiles.size() > 1) { actModeItemListTemp.add(MenuItemTypes.fileSelectAll); }			
			actModeItemListTemp.add(MenuItemTypes.fileSetupApk);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFile);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);			
			break;
		case fileImageMenu:
			if (currentFiles.size() > 1) { actModeItemListTemp.add(MenuItemTypes.fileSelectAll); }
			actModeItemListTemp.add(MenuItemTypes.fileViewImage);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFile);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);
			actModeItemListTemp.add(MenuItemTypes.fileSetWallpapaer);	
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);				
			break;
		// Multi-selection menus always offer select-all, since with more than one entry selected
		// there is more than one entry in the list.
		case fileMultiFolderMenu:
			actModeItemListTemp.add(MenuItemTypes.fileSelectAll);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileZipFolder);
			break;
		case fileMultiMenu:
			actModeItemListTemp.add(MenuItemTypes.fileSelectAll);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);				
			break;
		case fileMultiMixedMenu:
			actModeItemListTemp.add(MenuItemTypes.fileSelectAll);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			break;
		case fileMusicMenu:
			if (currentFiles.size() > 1) { actModeItemListTemp.add(MenuItemTypes.fileSelectAll); }
			actModeItemListTemp.add(MenuItemTypes.filePlayMusic);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFile);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);
			actModeItemListTemp.add(MenuItemTypes.fileAddToPlaylist);
			actModeItemListTemp.add(MenuItemTypes.fileSetRingtone);	
			actModeItemListTemp.add(MenuItemTypes.fileSetAlarm);
			actModeItemListTemp.add(MenuItemTypes.fileSetNotification);
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);				
			break;
		case fileMultiMusicMenu:
			actModeItemListTemp.add(MenuItemTypes.fileSelectAll);
			actModeItemListTemp.add(MenuItemTypes.fileAddToPlaylist);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);
			break;
		case fileVideoMenu:
			if (currentFiles.size() > 1) { actModeItemListTemp.add(MenuItemTypes.fileSelectAll); }
			actModeItemListTemp.add(MenuItemTypes.fileWatchVideo);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFile);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);				
			break;
		case fileOtherMenu:
			if (currentFiles.size() > 1) { actModeItemListTemp.add(MenuItemTypes.fileSelectAll); }
			actModeItemListTemp.add(MenuItemTypes.fileOpenFile);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFile);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);
			actModeItemListTemp.add(MenuItemTypes.fileZipFile);				
			break;
		case fileZipMenu:
			if (currentFiles.size() > 1) { actModeItemListTemp.add(MenuItemTypes.fileSelectAll); }
			actModeItemListTemp.add(MenuItemTypes.fileUnzipFile);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFile);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFile);
			actModeItemListTemp.add(MenuItemTypes.fileShareFile);				
			break;
		// The folder menu always offers select-all, even when the folder is the only entry.
		case fileFolderMenu:
			actModeItemListTemp.add(MenuItemTypes.fileSelectAll);
			actModeItemListTemp.add(MenuItemTypes.fileDeleteFolder);
			actModeItemListTemp.add(MenuItemTypes.fileRenameFolder);
			actModeItemListTemp.add(MenuItemTypes.fileZipFolder);
			actModeItemListTemp.add(MenuItemTypes.fileSetMainDownloadFolder);				
			break;
		default:
			break;
		}
		
		// Must be set before the mode starts, since its menu is built from this list when the mode
		// is created.
		actModeItemList = actModeItemListTemp;
		myActMode = mActivity.startSupportActionMode(myFragmentActionModeCallback);
		myActMode.setTitle(selectedFileIndexes.size() + "/" +  currentFiles.size());
		
		dontDestroy = false;
	}
	
	/**
	 * Focuses the field by faking a tap after 50 ms: a down event then an up event at (0, 0), the
	 * way a touch would focus it and raise the keyboard. The Handler posts to the calling thread's
	 * looper, so this must be called from the UI thread.
	 */
	public static void setKeyboardFocus(final EditText editText) {
		
		Handler handler = new Handler();
	    
		//simulate a tap on the field to focus it
	    handler.postDelayed(new Runnable() {
	    	
            @Override
            public void run() {       
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
	    }, 50);
	}
	
	/**
	 * Empties currentFiles and the rows on the UI thread, then walks currentFolder on a new
	 * thread. Matches reach currentFiles and the rows through posted UI tasks, and the progress
	 * spinner is hidden by a task posted after the walk.
	 */
	public void filesSearchCall() {
		
		currentFiles.clear();
		
		//init search task
    	startSearchResults();      			
    	
    	new Thread(new Runnable() {
			
    		@Override
			public void run() {
			
    			recursiveFileSearch(currentFolder);
    			
    			finishSearchResults();
    		}
    	}).start();

	} 
	
	/**
	 * Prepares an empty result view: header texts for currentFolder, a new filesLayouts so result
	 * rows start at position 0, the empty text until the first hit, and a cleared selection that
	 * also ends any action mode.
	 */
	public void startSearchResults() {
		
		ProgressBar searchProgress = (ProgressBar) rootView.findViewById(R.id.filesListSearchProgress);	

		searchProgress.setVisibility(View.VISIBLE);
		
		filesFolderParentText.setText(currentFolder.getParentFile().getName());
		
		   String foldername = currentFolder.getName();
		   
		   filesFolderCurrentText.setText(" / " + foldername);
    	   
	    	// A fresh row list is needed because addSearchResult tags each row with its child
	    	// position and onFileItemCheckChanged finds rows by that position in filesLayouts.
	    	filesLayouts = new ArrayList<FilesLayout>();
	        //folder views layout
		    LinearLayout filesItemlayout = (LinearLayout) rootView.findViewById(R.id.filesItemListLayout);
		    TextView empty = (TextView) rootView.findViewById(R.id.filesListEmptyText);
		    					
		    filesItemlayout.removeAllViews();
			empty.setVisibility(View.VISIBLE);
		
			//clear selected all for new folder view
			filesSelectedAll = false;
			onFileItemSelectAllCheckedChange();
	}
	
	public void onFileItemSelectAllCheckedChange() {
		onFileItemSelectAllCheckedChange(true);
	}
	
	/**
	 * From API 11 the task goes to the thread pool so it can run beside other tasks; execute alone
	 * would run it on the serial executor.
	 */
	@SuppressLint("NewApi")
	private void unPackZipFile(File zipFile) {
		
		ZipUnpacker unzipTask = new ZipUnpacker(mActivity);
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile.getAbsolutePath());
		} else {
			unzipTask.execute(zipFile.getAbsolutePath());
		}
	}
	
	/**
	 * Offers the image through an ACTION_ATTACH_DATA chooser, with its MIME type both as the
	 * intent type and as a "mimeType" extra.
	 */
	private void setImageWallpaper(String imagePath) {
		
		File file = new File(imagePath);
		
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(file.getAbsolutePath()).substring(1));
		
		Uri uri = Uri.fromFile(file); 
		
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		
		intent.setDataAndType(uri, mimetype);
		intent.putExtra("mimeType", mimetype);

		mActivity.startActivityForResult(Intent.createChooser(intent, getText(R.string.set_image_as)), ResultCodes.SETIMAGE_RESULTCODE);
	}
	
	private void renameFolder(File folder, String newFolderName) {
		   
		newFolderName = newFolderName.replace("/",""); //$NON-NLS-1$ //$NON-NLS-2$
		newFolderName = newFolderName.replace("\\",""); //$NON-NLS-1$ //$NON-NLS-2$

		folder.renameTo(new File(folder.getParent() + "/" + newFolderName));
		
		filesUpdateCall();
		
		appData.writePrefs();
	}
	
	/**
	 * Gathers the existing files first and deletes afterwards, because deleteFromLists removes
	 * each file from currentFiles and shifts the positions that the remaining selection indexes
	 * point to.
	 */
	private void deleteFromFiles() {

		ArrayList<File> filesToDelete = new ArrayList<File>();
		
		for (int j = 0 ; j < selectedFileIndexes.size() ; j++ ) {	
			File file = currentFiles.get(fIndex(j));
            
            if (file != null && file.exists()) {
            	
            	// The single-file toast names the file when it exists; a multi-file toast after
            	// the loop reports the selection size, which also counts selected files that no
            	// longer existed.
            	if (selectedFileIndexes.size() == 1) { Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_delete) + currentFiles.get(fIndex(0)).getName(), Toast.LENGTH_SHORT).show(); }
            	filesToDelete.add(file);
			}
		}
		
		for (int i = 0; i < filesToDelete.size() ; i++) {			
			// remove from the file lists, then delete from disk
			deleteFromLists(filesToDelete.get(i));    
			// The return value of delete is ignored, so a file that cannot be deleted has still
			// left the in-memory lists until the next relisting.
			filesToDelete.get(i).delete();
		}
		
		if (selectedFileIndexes.size() > 1) { Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_delete) + selectedFileIndexes.size() + " " + appData.appRes.getString(R.string.action_menu_title_multiple), Toast.LENGTH_SHORT).show(); }
		
		selectedFileIndexes.clear();
		//clear selected all for item deleted in actionmode
		filesSelectedAll = false;
		
		// Clearing before the redraw keeps stale positions out of the new rows; the call also
		// finishes the action mode, as nothing stays selected.
		onFileItemSelectAllCheckedChange();
		
		appData.writePrefs();
		filesUpdateCall();
	}
	
	//SET MAIN DOWNLOAD FOLDER
	private void setDownloadMainFolder(File folder) {
		
		downloadDirectoriesInit();
		
		AD.applyPrefs(appData.appPrefs.edit().putString("pref_download_root_download_folder", folder.getAbsolutePath()));
		appData.writePrefs();
	}
	
	public void downloadDirectoriesInit() {
	
	    if (android.os.Build.VERSION.SDK_INT >= 8) { 
			rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO); 
		} else {
			rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		}
	
	    // Create download root folder if not created
	    File file = new File(rootFolderPath);
	    // mkdirs also creates missing parent folders; its result is not checked.
	    if (!file.exists()) { file.mkdirs(); }
	}
	
	/**
	 * Zips the first-checked folder with its whole filtered tree: selectRecursive collects every
	 * path, and the packer also receives the folder's parent path.
	 */
	@SuppressLint("NewApi")
	private void packFolderZip() {
	
		folderZipSelectedList = new ArrayList<File>();
		folderZipSelectedList.clear();
		
		selectRecursive(currentFiles.get(fIndex(0)));
		
		String[] filePaths = new String[folderZipSelectedList.size()];
		
		for (int i = 0; i < folderZipSelectedList.size(); i++) {
			filePaths[i] = folderZipSelectedList.get(i).getAbsolutePath();
		}
		
		ZipPacker zipTask = new ZipPacker(mActivity, currentFiles.get(fIndex(0)).getParent());	
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			zipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePaths);
		} else {
			zipTask.execute(filePaths);
		}
	}
	
	private ArrayList<File> folderZipSelectedList;
	
	/**
	 * Appends file and, for a readable folder, its filtered descendants to folderZipSelectedList,
	 * which the caller must create first. Example: folder A listing x and subfolder B, with B
	 * holding y, gives [x, y, B, A] when listed in that order.
	 */
	void selectRecursive(File file) {
	    if(file.isDirectory() && file.list() != null) {
	        // This recurses only through entries accepted by MyFileNameFilter, and not into a folder
	        // that cannot be listed. Children are added before their folder, so the list ends with
	        // the selected folder itself.
	        for(File child : file.listFiles(new MyFileNameFilter())) {
	            selectRecursive(child);
	        }
	    }
	    
	    folderZipSelectedList.add(file);
	}
	
	/**
	 * Removes "/" and "\" so the new name stays inside the same parent folder; e.g.
	 * "my/new\\name.txt" becomes "mynewname.txt". A failed renameTo changes nothing on disk, and
	 * the redraws then simply show the old name.
	 */
	private void renameFile(File selectedFile, String newFileName) {
		   
		newFileName = newFileName.replace("/",""); //$NON-NLS-1$ //$NON-NLS-2$
		newFileName = newFileName.replace("\\",""); //$NON-NLS-1$ //$NON-NLS-2$
			
		selectedFile.renameTo(new File(selectedFile.getParent() + "/" + newFileName));
		
		// filesUpdateCall redraws by view state; the following adaptFilesLayouts(true) redraws the
		// folder rows again from the listing just made.
		filesUpdateCall();
			
		adaptFilesLayouts(true);
		
		appData.writePrefs();
	}
	
	/**
	 * Registers the file in the media store as ringtone, notification, alarm and music, replacing
	 * any row with the same path, and makes it the default alarm. Deleting the old row can orphan
	 * other defaults that pointed at it, so the notification and ringtone defaults move to the new
	 * row only when their titles match this file's name.
	 */
	private void setMusicAlarmFromFiles(File audioFile) {
		
		if (audioFile != null) {

			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(audioFile.getAbsolutePath()).substring(1));
            
	    	//ringtone recognition
	    	ContentValues values = new ContentValues();
	    	values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
	    	values.put(MediaStore.MediaColumns.TITLE, audioFile.getName());
	    	values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
	    	values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
	    	values.put(MediaStore.Audio.AudioColumns.ARTIST, appData.appRes.getString(R.string.app_name));
	    	values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
	    	
	    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
	    	
	    	// getContentUriForPath picks the internal or external audio table from the path, so
	    	// the delete and insert below work on the table that holds this file.
	    	Ringtone defaultAlarm = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	    	Ringtone defaultNotification = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    	Ringtone defaultRingtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	    	
	    	boolean alarmMatches = false;
	    	boolean notificationMatches = false;
	    	boolean ringtoneMatches = false;
	    	
	    	String alarmName = "";
	    	String notificationName = "";
	    	String ringtoneName = "";
	    	
	    	// use the part in parentheses of each current default title
    		if (defaultAlarm != null) { alarmName = defaultAlarm.getTitle(mActivity); 
	    		// Takes the text between the first "(" and the last ")" of the default's title.
	    		// Example: "Default (song.mp3)" gives "song.mp3", which then matches a file named
	    		// song.mp3.
	    		if (alarmName.indexOf("(") != -1 && alarmName.lastIndexOf(")") != -1) { alarmName = alarmName.substring(alarmName.indexOf("(") + 1, alarmName.lastIndexOf(")")); }
	    	}
	    	
	    	if (defaultNotification != null) { notificationName = defaultNotification.getTitle(mActivity); 
	    		if (notificationName.indexOf("(") != -1 && notificationName.lastIndexOf(")") != -1) { notificationName = notificationName.substring(notificationName.indexOf("(") + 1, notificationName.lastIndexOf(")")); }
	    	}
	    	if (defaultRingtone != null) { ringtoneName = defaultRingtone.getTitle(mActivity); 
	    		if (ringtoneName.indexOf("(") != -1 && ringtoneName.lastIndexOf(")") != -1) { ringtoneName = ringtoneName.substring(ringtoneName.indexOf("(") + 1, ringtoneName.lastIndexOf(")")); }
    		}
	    	
	    	if (alarmName.equals(audioFile.getName())) { alarmMatches = true; }
	    	if (notificationName.equals(audioFile.getName())) { notificationMatches = true; }
	    	if (ringtoneName.equals(audioFile.getName())) { ringtoneMatches = true; }
	    	
	    	// Deleting by path before inserting keeps one row per file, so choosing the same file
	    	// again does not add duplicates.
	    	mActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { audioFile.getAbsolutePath() });

	    	Uri newUri = mActivity.getContentResolver().insert(uri , values); 
	    	
	    	RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM, newUri);
	    	
	    	if (notificationMatches) {
	    		RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
	    	}
	    	if (ringtoneMatches) {
	    		RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, newUri);
	    	}	   
            
            Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_alarm), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same registration as setMusicAlarmFromFiles, but the ringtone default is always set and the
	 * alarm and notification defaults follow only on a title match.
	 */
	private void setMusicRingtoneFromFiles(File audioFile) {
			
		if (audioFile != null) {

			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(audioFile.getAbsolutePath()).substring(1));
            
	    	//ringtone recognition
	    	ContentValues values = new ContentValues();
	    	values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
	    	values.put(MediaStore.MediaColumns.TITLE, audioFile.getName());
	    	values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
	    	values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
	    	values.put(MediaStore.Audio.AudioColumns.ARTIST, appData.appRes.getString(R.string.app_name));
	    	values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
	    	
	    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
	    	
	    	Ringtone defaultAlarm = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	    	Ringtone defaultNotification = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    	Ringtone defaultRingtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	    	
	    	boolean alarmMatches = false;
	    	boolean notificationMatches = false;
	    	boolean ringtoneMatches = false;
	    	
	    	String alarmName = "";
	    	String notificationName = "";
	    	String ringtoneName = "";
	    	
	    	// use the part in parentheses of each current default title
    		if (defaultAlarm != null) { alarmName = defaultAlarm.getTitle(mActivity); 
	    		if (alarmName.indexOf("(") != -1 && alarmName.lastIndexOf(")") != -1) { alarmName = alarmName.substring(alarmName.indexOf("(") + 1, alarmName.lastIndexOf(")")); }
	    	}
	    	
	    	if (defaultNotification != null) { notificationName = defaultNotification.getTitle(mActivity); 
	    		if (notificationName.indexOf("(") != -1 && notificationName.lastIndexOf(")") != -1) { notificationName = notificationName.substring(notificationName.indexOf("(") + 1, notificationName.lastIndexOf(")")); }
	    	}
	    	if (defaultRingtone != null) { ringtoneName = defaultRingtone.getTitle(mActivity); 
	    		if (ringtoneName.indexOf("(") != -1 && ringtoneName.lastIndexOf(")") != -1) { ringtoneName = ringtoneName.substring(ringtoneName.indexOf("(") + 1, ringtoneName.lastIndexOf(")")); }
    		}
	    	
	    	if (alarmName.equals(audioFile.getName())) { alarmMatches = true; }
	    	if (notificationName.equals(audioFile.getName())) { notificationMatches = true; }
	    	if (ringtoneName.equals(audioFile.getName())) { ringtoneMatches = true; }
	    	
	    	mActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { audioFile.getAbsolutePath() });

	    	Uri newUri = mActivity.getContentResolver().insert(uri , values); 
	    	
	    	if (alarmMatches) {
	    		RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM, newUri);
	    	}
	    	if (notificationMatches) {
	    		RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
	    	}
	    	RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, newUri);
            
	    	Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_ringtone), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same registration as setMusicAlarmFromFiles, but the notification default is always set and
	 * the alarm and ringtone defaults follow only on a title match.
	 */
	private void setMusicNotificationFromFiles(File audioFile) {
		
		if (audioFile != null) {
		
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(audioFile.getAbsolutePath()).substring(1));
            
	    	//ringtone recognition
	    	ContentValues values = new ContentValues();
	    	values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
	    	values.put(MediaStore.MediaColumns.TITLE, audioFile.getName());
	    	values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
	    	values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
	    	values.put(MediaStore.Audio.AudioColumns.ARTIST, appData.appRes.getString(R.string.app_name));
	    	values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
	    	values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
	    	
	    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
	    	
	    	Ringtone defaultAlarm = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
	    	Ringtone defaultNotification = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    	Ringtone defaultRingtone = RingtoneManager.getRingtone(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
	    	
	    	boolean alarmMatches = false;
	    	boolean notificationMatches = false;
	    	boolean ringtoneMatches = false;
	    	
	    	String alarmName = "";
	    	String notificationName = "";
	    	String ringtoneName = "";
	    	
	    	// use the part in parentheses of each current default title
    		if (defaultAlarm != null) { alarmName = defaultAlarm.getTitle(mActivity); 
	    		if (alarmName.indexOf("(") != -1 && alarmName.lastIndexOf(")") != -1) { alarmName = alarmName.substring(alarmName.indexOf("(") + 1, alarmName.lastIndexOf(")")); }
	    	}
	    	
	    	if (defaultNotification != null) { notificationName = defaultNotification.getTitle(mActivity); 
	    		if (notificationName.indexOf("(") != -1 && notificationName.lastIndexOf(")") != -1) { notificationName = notificationName.substring(notificationName.indexOf("(") + 1, notificationName.lastIndexOf(")")); }
	    	}
	    	if (defaultRingtone != null) { ringtoneName = defaultRingtone.getTitle(mActivity); 
	    		if (ringtoneName.indexOf("(") != -1 && ringtoneName.lastIndexOf(")") != -1) { ringtoneName = ringtoneName.substring(ringtoneName.indexOf("(") + 1, ringtoneName.lastIndexOf(")")); }
    		}
	    	
	    	if (alarmName.equals(audioFile.getName())) { alarmMatches = true; }
	    	if (notificationName.equals(audioFile.getName())) { notificationMatches = true; }
	    	if (ringtoneName.equals(audioFile.getName())) { ringtoneMatches = true; }
	    	
	    	mActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { audioFile.getAbsolutePath() });

	    	Uri newUri = mActivity.getContentResolver().insert(uri , values); 
	    	
	    	if (alarmMatches) {
	    		RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM, newUri);
	    	}
	    	
	    	RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
	    	
	    	if (ringtoneMatches) {
	    		RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE, newUri);
	    	}	   
	    	
			Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_notification), Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Enters folder: relists it newest first into currentFiles in place, redraws from the top when
	 * it can be listed, and rebuilds the options menu. An unreadable folder leaves currentFiles
	 * empty while the old rows stay drawn.
	 */
	public void onFilesDirectoryClicked(File folder) {
		
		currentFolder = folder;
		
		File[] files = currentFolder.listFiles(new MyFileNameFilter());
	    if(files != null && files.length > 1) {
			 
		        // Sort the files, newest first
		        Arrays.sort(files, new Comparator<File>() {
		            
		        					@Override
		        	                public int compare(File object1, File object2) {
		        	                    if (object1.lastModified() > object2.lastModified()) {
		        	                        return -1;
		        	                    } else if (object1.lastModified() < object2.lastModified()) {
		        	                        return 1;
		        	                    } else {
		        	                        return 0;
		        	                    }
		        	                }
		        	            });
	    	}
	 
		        // Create array of files and labels
			currentFiles.clear();
	
			if (files != null) {
				String[] fileNames = new String[files.length];
				for (int j = 0; j < files.length; j++) {
					if (files[j].isDirectory()) {
						fileNames[j] = "...";
					} else {
						fileNames[j] = getFileSize(files[j]);
					}
					currentFiles.add(files[j]);
				}
			  
				adaptFilesLayouts(true);
			}
			
		mActivity.supportInvalidateOptionsMenu();
	}
	
	/**
	 * Depth-first walk on the search thread. A matching folder is reported before its contents,
	 * since the name test comes before the descent. An exception ends the rest of the directory's
	 * loop, not the search in its parent folders.
	 */
	private void recursiveFileSearch(File file) {
		
		try {
			
			if (file != null && file.isDirectory()) {
				
				File[] files = file.listFiles(new MyFileNameFilter());
				
				if (files != null) {
					for (int i = 0 ; i < files.length ;i++) {
						// The file name is lowercased, as fileNameFilter already is; an empty
						// filter (nothing typed yet) matches every file.
						if (files[i].getName().toLowerCase(Locale.getDefault()).contains(fileNameFilter)) {
				   			
							// currentFiles is read by the UI thread's click handlers, so the file is
							// added to it there, together with its row.
							final File foundFile = files[i];
							
							// Posts from one thread run in order on the UI thread, so results
							// appear in walk order and the final spinner-hiding task runs after
							// all of them.
							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {	
									currentFiles.add(foundFile);
									addSearchResult(foundFile);
								}
							});		
						}
						
						if (files[i].isDirectory()) {
				   			// Descends whether or not the folder's own name matched, so matches
				   			// deep in non-matching folders are still found.
				   			recursiveFileSearch(files[i]);
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the search thread after the walk; posting keeps the spinner change on the UI thread
	 * and orders it after every result already posted.
	 */
	public void finishSearchResults() {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ProgressBar searchProgress = (ProgressBar) rootView.findViewById(R.id.filesListSearchProgress);

				searchProgress.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * position is the checkbox tag, equal to the row's index in filesLayouts because rows are
	 * appended from 0 after each reset. Example with 3 entries: checking 0, 1 and 2 makes the
	 * selection size 3, so filesSelectedAll turns true and the next select-all tap clears
	 * everything.
	 */
	public void onFileItemCheckChanged(Integer position, Boolean isChecked) {
		
		filesSelectedAll = false;
		
		if (isChecked) {
   			selectedFileIndexes.add(position);
   			filesLayouts.get(position).SetExpanded();
   		} else {
   			// The argument is an Integer, so remove(Object) drops that position value rather than
   			// the element at that index.
   			selectedFileIndexes.remove(position);
   			filesLayouts.get(position).SetCollapsed();
   		} 
			
		if (selectedFileIndexes.size() == currentFiles.size()) { 
 			filesSelectedAll = true;
 		}
	   
	    if (selectedFileIndexes.size() >= 1) {
			decideActionMode();
		} else if (myActMode != null) {
			myActMode.finish();
		}
	}
	
	/**
	 * One selected file is sent with ACTION_SEND and a MIME type from its extension; several go
	 * with ACTION_SEND_MULTIPLE. Results come back under SHAREFILE_RESULTCODE.
	 */
	private void shareFileFromFiles() {	
		
		if (selectedFileIndexes.size() == 1) { 
			
			try {
				File file = currentFiles.get(fIndex(0));
		        
		        String fileName = file.getName();		   		 		
						
		        Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_SEND);
		        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		        intent.putExtra(Intent.EXTRA_TEXT, fileName);
		        intent.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.share_text_content) + " " + fileName);
					
		        MimeTypeMap mime = MimeTypeMap.getSingleton();
				String mimetype = ((mime != null && fileExt(file.getName()) != null) ? mime.getMimeTypeFromExtension(fileExt(file.getName()).substring(1)) : "file/*");
			   		    
				intent.setType(mimetype);
				mActivity.startActivityForResult(intent, ResultCodes.SHAREFILE_RESULTCODE);
		   
			} catch (Exception e) {
				// Only the single-file path catches failures, showing the not-supported toast.
				Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_not_supported), Toast.LENGTH_SHORT).show();
			}

		} else if (selectedFileIndexes.size() > 1) {
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> files = new ArrayList<Uri>();
			
			String text = "";
			String fileNames = "";
			String mimetype = "text/plain";
			
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			
			for (int i = 0; i < selectedFileIndexes.size() ; i++) {
				File selectedFile =  currentFiles.get(fIndex(i));
				Uri uri = Uri.fromFile(selectedFile);
				files.add(uri);
				text += (selectedFile.getName() + "\n");
				// The subject lists names joined by "|", e.g. "a.jpg|b.jpg|", including a trailing
				// separator.
				fileNames += (selectedFile.getName() + "|");
		    	
				String fileMimeType = mime.getMimeTypeFromExtension(fileExt(selectedFile.getName()).substring(1));
				
				// keep a common type only while all files share it; an unknown type (null) counts as mixed
		    	if (fileMimeType != null && (mimetype.equals("text/plain") || mimetype.equals(fileMimeType))) { 
		    		mimetype = fileMimeType; 
	    		} else { 
	    			mimetype = "file/*";  
		    	}
			}
			
			intent.putExtra(Intent.EXTRA_STREAM, files);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.share_text_content) + fileNames);
			intent.setType(mimetype);
			
			mActivity.startActivityForResult(intent, ResultCodes.SHAREFILE_RESULTCODE);
		}
	}	
	
	/**
	 * Zips all selected entries as one job; the packer also receives the first-checked entry's
	 * parent path.
	 */
	@SuppressLint("NewApi")
	private void packFilesZip() {
		
		String[] filePaths = new String[selectedFileIndexes.size()];
		
		for (int i = 0; i < selectedFileIndexes.size(); i++) {
			filePaths[i] = currentFiles.get(fIndex(i)).getAbsolutePath();
		}
		
		ZipPacker zipTask = new ZipPacker(mActivity, currentFiles.get(fIndex(0)).getParent());	
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			zipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePaths);
		} else {
			zipTask.execute(filePaths);
		}
	}
	
	/**
	 * Adds one search hit as a row and runs on the UI thread. The click resolves the tag through
	 * currentFiles at tap time, so a later change to currentFiles changes what a row opens.
	 */
	public void addSearchResult(File file) {
		
		//folder views layout
		LinearLayout filesItemlayout = (LinearLayout) rootView.findViewById(R.id.filesItemListLayout);
		
		TextView empty = (TextView) rootView.findViewById(R.id.filesListEmptyText);
		empty.setVisibility(View.GONE);
		
		String fileTitle = file.getName();
		
		FilesLayout fileLayout = new FilesLayout(mActivity);
		  		
   		fileLayout.checkBox.setOnClickListener(new View.OnClickListener() {
		   	
			@Override
			public void onClick(View v) { onFileItemCheckChanged((Integer) v.getTag(), ((CheckBox) v).isChecked()); 	}
		});
   		
   		fileLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		   		
   		
   		// Search results are tagged with their child position, not with a File. This matches
   		// currentFiles only because recursiveFileSearch's posted task adds each file to
   		// currentFiles just before calling addSearchResult.
   		fileLayout.rootView.setTag(filesItemlayout.getChildCount());
   		fileLayout.checkBox.setTag(filesItemlayout.getChildCount());
   		
   		fileLayout.rootView.setOnClickListener(new OnClickListener() {

		   	@Override
		   	public void onClick(View v) {
		   		
		   		// The row's root view sits inside its FilesLayout, whose isDirectory field decides
		   		// between entering and opening; the size test keeps a stale index from reading
		   		// past the list.
		   		if (((FilesLayout) v.getParent()).isDirectory) {
		   			if (currentFiles.size() > (Integer) v.getTag()) {
		   				onFilesDirectoryClicked(currentFiles.get((Integer) v.getTag()));
		   			}
		   		} else {
		   			try {
						if (isVideo(currentFiles.get((Integer) v.getTag()))) {
							
							if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
							if (myCallback != null) { myCallback.sendToActivity(currentFiles.get((Integer) v.getTag()).getAbsolutePath(), "startVideoAtFullscreenPlayer"); }
						} else {				    	
							openFileIntent(currentFiles.get((Integer) v.getTag()).getAbsolutePath());
						}
		   			} catch (Exception e) {
						e.printStackTrace();
					}
		   		}
		   	}
		     }); 
   		
   		if (file.isDirectory()) {
			
   			fileLayout.SetParameters(fileTitle, file.length(), FileTypes.folder, file.isDirectory(), file.getAbsolutePath(), (file.list() != null ? file.list().length : 0), appData.folderPathImageThumbs);
	   		
   		} else {	
					   			
   			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String mimetype = ((mime != null && fileExt(fileTitle) != null) ? mime.getMimeTypeFromExtension(fileExt(fileTitle).substring(1)) : "none/none");
			String mimeFirstPart = ((mimetype != null) ? mimetype.substring(0, mimetype.indexOf("/")) : "none");
			
			FileTypes fileType = FileTypes.music;
			
			if (mimeFirstPart.equalsIgnoreCase("audio")) {
				fileType = FileTypes.music;
			} 
			else if (mimeFirstPart.equalsIgnoreCase("video") 
					|| (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".ts"))) {
				fileType = FileTypes.video;
			} 
			else if (mimeFirstPart.equalsIgnoreCase("image")) {
				fileType = FileTypes.image;
			}
			else if (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".apk")) {
				fileType = FileTypes.apk;
			}
			else if (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".zip")) {
				fileType = FileTypes.zip;
			} 
			else {
				fileType = FileTypes.other;
			}
			
			fileLayout.SetParameters(fileTitle, file.length(), fileType, file.isDirectory(), file.getAbsolutePath(), 0, appData.folderPathImageThumbs);				
		}
   		
   		filesLayouts.add(fileLayout);
   		
   		filesItemlayout.addView(fileLayout);	
	}
	
	/**
	 * Recursively deletes the first-checked folder, then clears the selection, which ends the
	 * action mode, and redraws. Only that one folder is removed, however many entries are
	 * selected.
	 */
	private void deleteFromLongPressedFolder() {
		
        File folder = currentFiles.get(fIndex(0));
            
        if (folder != null && folder.exists()) {
        		
        	deleteRecursive(folder);
        	
		}
        
        // folder is read after deletion only for its name, which a File keeps after the file is gone.
        Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_delete) + folder.getName(), Toast.LENGTH_SHORT).show();
        
        selectedFileIndexes.clear();
		
		//clear selected all for item deleted in actionmode
		filesSelectedAll = false;
		
        onFileItemSelectAllCheckedChange();
		
		appData.writePrefs();	
		filesUpdateCall();
	}
	
	/**
	 * Children go first because File.delete removes only empty folders; a folder that cannot be
	 * listed is not descended, so its delete fails when it has content. Each path also leaves the
	 * in-memory lists.
	 */
	void deleteRecursive(File fileOrDirectory) {
		  
		if (fileOrDirectory.isDirectory() && fileOrDirectory.list() != null) {
			for (File child : fileOrDirectory.listFiles()) {
			    deleteRecursive(child);
			}
		}
		
		deleteFromLists(fileOrDirectory);
		
		fileOrDirectory.delete();
	}
	
	/**
	 * Drops the file from every category list, each recent list, currentFiles, fList and
	 * recentList. File equality compares paths, so a different File object with the same path
	 * matches; remove(Object) takes out only the first match. fList is usually one of appData's
	 * lists itself, so its own check then finds nothing left.
	 */
	private void deleteFromLists(File deletedFile) {		
		
		if (appData.audioFiles != null && appData.audioFiles.contains(deletedFile)) {
			appData.audioFiles.remove(deletedFile);
		}		
		if (appData.recentAudioFiles != null && appData.recentAudioFiles.contains(deletedFile)) {
			appData.recentAudioFiles.remove(deletedFile);
		}	
		
		if (appData.videoFiles != null && appData.videoFiles.contains(deletedFile)) {
			appData.videoFiles.remove(deletedFile);
		}		
		if (appData.recentVideoFiles != null && appData.recentVideoFiles.contains(deletedFile)) {
			appData.recentVideoFiles.remove(deletedFile);
		}
		
		if (appData.imageFiles != null && appData.imageFiles.contains(deletedFile)) {
			appData.imageFiles.remove(deletedFile);
		}		
		if (appData.recentImageFiles != null && appData.recentImageFiles.contains(deletedFile)) {
			appData.recentImageFiles.remove(deletedFile);
		}
		
		if (appData.apkFiles != null && appData.apkFiles.contains(deletedFile)) {
			appData.apkFiles.remove(deletedFile);
		}		
		if (appData.recentApkFiles != null && appData.recentApkFiles.contains(deletedFile)) {
			appData.recentApkFiles.remove(deletedFile);
		}
		
		if (appData.documentFiles != null && appData.documentFiles.contains(deletedFile)) {
			appData.documentFiles.remove(deletedFile);
		}		
		if (appData.recentDocumentFiles != null && appData.recentDocumentFiles.contains(deletedFile)) {
			appData.recentDocumentFiles.remove(deletedFile);
		}
		
		if (appData.zipFiles != null && appData.zipFiles.contains(deletedFile)) {
			appData.zipFiles.remove(deletedFile);
		}		
		if (appData.recentZipFiles != null && appData.recentZipFiles.contains(deletedFile)) {
			appData.recentZipFiles.remove(deletedFile);
		}		
		
		if (appData.recentFiles != null && appData.recentFiles.contains(deletedFile)) {
			appData.recentFiles.remove(deletedFile);
		}		
		
		if (currentFiles != null && currentFiles.contains(deletedFile)) {
			currentFiles.remove(deletedFile);
		}	
		
		if (fList != null && fList.contains(deletedFile)) {
			fList.remove(deletedFile);
		}	
		
		if (recentList != null && recentList.contains(deletedFile)) {
			recentList.remove(deletedFile);
		}	
	}
	
	/**
	 * Scales like the home labels with one more step to TB, then keeps one decimal by truncating.
	 * Example: 1,500,000 bytes give 1464.8 KB, then 1.43 MB, printed "1.4 MB"; 450 bytes give
	 * "450.0 B".
	 */
	private String getFileSize(File file) {
		
		float fileSize = file.length();
			
		String unit = "B";
			
		if (fileSize > 500) { fileSize = fileSize / 1024; unit = "KB"; }
		if (fileSize > 500) { fileSize = fileSize / 1024; unit = "MB"; }
		if (fileSize > 500) { fileSize = fileSize / 1024; unit = "GB"; }
		if (fileSize > 500) { fileSize = fileSize / 1024; unit = "TB"; }
		
		return ((int) (fileSize * 10)) / 10f + " " + unit;
	}
	
	/**
	 * Creates the currentFiles list, points currentFolder at the download root and draws its
	 * listing. Must run after initViews, because the drawing writes to the header text views.
	 */
	public void fileListAdapterInit() {

		currentFiles = new ArrayList<File>();
		
		//set download folder
		if (android.os.Build.VERSION.SDK_INT >= 8) { 
			rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO); 
		} else {
			rootFolderPath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		}
		
		currentFolder = new File(rootFolderPath);

	    // Get files and labels
	    File[] files = currentFolder.listFiles(new MyFileNameFilter());
	    if(files != null && files.length > 1) {
			 
	        // Sort the files, newest first
	        Arrays.sort(files, new Comparator<File>() {
	            
	        					@Override
	        	                public int compare(File object1, File object2) {
	        	                    if (object1.lastModified() > object2.lastModified()) {
	        	                        return -1;
	        	                    } else if (object1.lastModified() < object2.lastModified()) {
	        	                        return 1;
	        	                    } else {
	        	                        return 0;
	        	                    }
	        	                }
	        	            });
	    }
	 
	    // Create array of files and labels
	    currentFiles.clear();
			  
	    if (files != null) {
	    	String[] fileNames = new String[files.length];
	    	for (int j = 0; j < files.length; j++ ) {
	    		if (files[j].isDirectory()) {
	    			fileNames[j] = "...";
	    		} else {
	    			fileNames[j] = getFileSize(files[j]);
	    		}
	    		currentFiles.add(files[j]);
	    	}
	    	
	    	adaptFilesLayouts(true);
	    }
	}
	
	/**
	 * Draws the folder rows for currentFiles. The header uses currentFolder's parent name, so
	 * currentFolder must have a parent; the navigation guards keep it below "/". A reset or a
	 * changed folder path starts over from the top; otherwise the next page of up to 30 rows is
	 * appended.
	 */
	public void adaptFilesLayouts(boolean reset) {
		
		filesFolderParentText.setText(currentFolder.getParentFile().getName());
		
		String foldername = currentFolder.getName();
		
		filesFolderCurrentText.setText(" / " + foldername);
        
        folderPathTextArea.setVisibility(View.VISIBLE);
        
    	LinearLayout filesItemlayout = (LinearLayout) rootView.findViewById(R.id.filesItemListLayout);
		TextView empty = (TextView) rootView.findViewById(R.id.filesListEmptyText);
		
		// Example: after a refresh of the same folder with reset false, newView stays false and
		// only further rows are added; after entering another folder, the path differs and the
		// rows are rebuilt even with reset false.
		boolean newView = reset || !folderShowed.equals(currentFolder.getAbsolutePath());
		if (newView) {
			
			folderShowed = currentFolder.getAbsolutePath();
			
			filesShowed = 0;
			filesItemlayout.removeAllViews();
			filesLayouts = new ArrayList<FilesLayout>();
		}
	    	
		if (currentFiles.size() > 0 && currentFiles.size() > filesShowed) {
					
			empty.setVisibility(View.GONE);
			
			// add the next page of up to 30 items
			for (int i = filesShowed; i < currentFiles.size() && i < (filesShowed + 30); i++) {
			
				String fileTitle = currentFiles.get(i).getName();
				
				FilesLayout fileLayout = new FilesLayout(mActivity);
				  		
		   		fileLayout.checkBox.setOnClickListener(new View.OnClickListener() {
				   	
					@Override
					public void onClick(View v) { onFileItemCheckChanged((Integer) v.getTag(), ((CheckBox) v).isChecked()); 	}
				});
		   		
		   		fileLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		   		
		   		
		   		if (currentFiles.get(i).isDirectory()) {
		   			// Both branches tag the row and its checkbox with the position in
		   			// currentFiles; the click handler looks the File up at tap time.
		   			fileLayout.rootView.setTag(i);
			   		fileLayout.checkBox.setTag(i);
			   	} else {
			   		fileLayout.rootView.setTag(i);
			   		fileLayout.checkBox.setTag(i);
			   	}
		   		
		   		fileLayout.rootView.setOnClickListener(new OnClickListener() {

				   	@Override
				   	public void onClick(View v) {
				   		if (((FilesLayout) v.getParent()).isDirectory) {
				   			// The size test keeps an index left from an older, longer list from
				   			// reading past the end of currentFiles.
				   			if (currentFiles.size() > (Integer) v.getTag()) {
				   				onFilesDirectoryClicked(currentFiles.get((Integer) v.getTag()));
				   			}
				   		} else {
				   			try {
								if (isVideo(currentFiles.get((Integer) v.getTag()))) {
									
									if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
									if (myCallback != null) { myCallback.sendToActivity(currentFiles.get((Integer) v.getTag()).getAbsolutePath(), "startVideoAtFullscreenPlayer"); }
								} else {				    	
									openFileIntent(currentFiles.get((Integer) v.getTag()).getAbsolutePath());
								}
				   			} catch (Exception e) {
								e.printStackTrace();
							}
				   		}
				   	}
				}); 
		   		
		   		if (currentFiles.get(i).isDirectory()) {
		   			fileLayout.SetParameters(fileTitle, currentFiles.get(i).length(), FileTypes.folder, currentFiles.get(i).isDirectory(), currentFiles.get(i).getAbsolutePath(), (currentFiles.get(i).list() != null ? currentFiles.get(i).list().length : 0), appData.folderPathImageThumbs);
			   		
		   		} else {	
							   			
		   			MimeTypeMap mime = MimeTypeMap.getSingleton();
					String mimetype = ((mime != null && fileExt(fileTitle) != null) ? mime.getMimeTypeFromExtension(fileExt(fileTitle).substring(1)) : "none/none");
					String mimeFirstPart = ((mimetype != null) ? mimetype.substring(0, mimetype.indexOf("/")) : "none");
					
					FileTypes fileType = FileTypes.music;
					
					if (mimeFirstPart.equalsIgnoreCase("audio")) {
						fileType = FileTypes.music;
					} 
					else if (mimeFirstPart.equalsIgnoreCase("video") 
							|| (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".ts"))) {
						fileType = FileTypes.video;
					} 
					else if (mimeFirstPart.equalsIgnoreCase("image")) {
						fileType = FileTypes.image;
					}
					else if (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".apk")) {
						fileType = FileTypes.apk;
					}
					else if (fileExt(fileTitle) != null && fileExt(fileTitle).equalsIgnoreCase(".zip")) {
						fileType = FileTypes.zip;
					} 
					else {
						fileType = FileTypes.other;
					}
					
					fileLayout.SetParameters(fileTitle, currentFiles.get(i).length(), fileType, currentFiles.get(i).isDirectory(), currentFiles.get(i).getAbsolutePath(), 0, appData.folderPathImageThumbs);				
				}
		   		
		   		filesLayouts.add(fileLayout);
		   		
		   		filesItemlayout.addView(fileLayout);	
			}
			
			filesShowed += 30;
			
			if (filesShowed > currentFiles.size()) { filesShowed = currentFiles.size(); }
			
		} else if (filesShowed == 0) {
			
			empty.setVisibility(View.VISIBLE);
		}
				
		//clear selected all for new folder view
		if (newView) {
			filesSelectedAll = false;
			onFileItemSelectAllCheckedChange();
		}
		
		// Each draw ends by sending currentFolder's path to the activity under
		// "startFileThumbCreation"; thumbnail notices coming back through update are matched to
		// rows by absolutePath.
		if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
		if (myCallback != null) { myCallback.sendToActivity(currentFolder.getAbsolutePath(), "startFileThumbCreation"); }
		
	}
	
	/**
	 * Selected files that still exist go to the top of the shared playlist: new paths are inserted
	 * at 0 and known paths are moved there, so the last one processed ends first. Example:
	 * selecting a and b, with b already at 5, inserts a at 0, finds b at 6, and moves it, giving
	 * [b, a, ...].
	 */
	public void addFilesToPlaylist() {
		
		ArrayList<File> filesToAdd = new ArrayList<File>();
		
		for (int i = 0; i < selectedFileIndexes.size() ; i++) {
			
			File file = currentFiles.get(fIndex(i));
			if (file != null && file.exists()) {
				filesToAdd.add(file);
			}
		}
		
		boolean inPlaylist = false;
		int index = -1;
			 
		for (int i = 0 ; i < filesToAdd.size() ; i++) {
			
			File file = filesToAdd.get(i);
			
			inPlaylist = false;
			
			if (appData.playlist != null && file != null) {
			
				for (int j = 0 ; j < appData.playlist.size(); j++) {
					
					// The scan does not stop at a hit, so when a path occurs more than once the
					// last occurrence is the one moved.
					if (appData.playlist.get(j) != null && appData.playlist.get(j).filePath.equals(file.getAbsolutePath())) {
						
						inPlaylist = true;
						index = j;
					}
				}
			}
			
			// new files go to the top, existing ones are moved there
			if (!inPlaylist) {
				PlaylistItem newItem = new PlaylistItem();
				newItem.filePath = file.getAbsolutePath();
		 	
		 		appData.playlist.add(0, newItem);
				
			} else {
				
				PlaylistItem oldItem = appData.playlist.get(index);
				appData.playlist.remove(index);
		 		appData.playlist.add(0, oldItem);
			}
			
			index = 0;
		}
		
		// After any processed file the index is 0, so the playlist position points at the top
		// item; with nothing to add it stays -1 and the position is left unchanged.
		if (index != -1) { appData.playListPos = index; }
		
		appData.writePrefs();
		
		if (myCallback == null) { myCallback = (MainActivity) getActivity(); }
		if (myCallback != null) { myCallback.sendToActivity(null, "addFilesToPlaylist"); }
	}

	@Override
	public Object sendToFragment(Object inObj, String data) {
		return null;
	}
	
	@Override
	public void showCalled() {
		
		filesUpdateCall();
		
		super.showCalled();
	}
}
