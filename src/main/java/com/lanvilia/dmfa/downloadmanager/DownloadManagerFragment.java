/*
 * Shows the list of downloads as one row per item, lets the user check rows to open an action mode
 * whose menu fits the selection, and shows a details view with a header and a single row for one
 * download. Rows in downsLayouts, the items in appData.dItems and the indexes in
 * selectedDownloadIndexes all share the same positions, so every rebuild, update and action relies
 * on that alignment. Observer events arrive through update(), which refreshes progress, switches
 * finished items to their finished form, alerts the user and refreshes thumbnails.
 * startActionModeType fills actModeItemList before it starts the mode, because
 * onMyFragmentCreateActionMode builds the menu from that list. Menu actions work on the selected
 * indexes and then clear every check box.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.filemanager.tools.ZipPacker;
import com.lanvilia.dmfa.filemanager.tools.ZipUnpacker;
import com.lanvilia.dmfa.main.MainActivity;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;

/**
 * Row i of downsLayouts always stands for item i of appData.dItems, because adaptDownloadLayouts
 * rebuilds the rows in list order and checkDownloadLayouts rebuilds them again whenever the two
 * counts differ.
 */
public class DownloadManagerFragment extends MyFragment {
	
	// Variables
	private long lastNotificateTime = 0;
	private EditText downloadNewEditText;
	/**
	 * The second part of the details view: a copy of one download's row without its check box,
	 * inserted into rootView at child position 2 while the details are open.
	 */
	private DownloadsLayout detailedDownload;
	/**
	 * Header of the details view; it is placed inside dHeaderLyt, which also holds the pause/play
	 * and restart buttons and sits at child position 1 of rootView.
	 */
	private DownloadHeader dHeader;
	private RelativeLayout dHeaderLyt;
	/**
	 * Index into appData.dItems of the download shown in the details view; update() compares each
	 * incoming index with it to decide whether the details view must be refreshed as well.
	 */
	private int detailedDownloadIndex;
	/**
	 * True when every download is selected; the select-all action toggles it, and
	 * onDownloadSelectAllCheckedChange reads it to decide whether to check or clear all boxes.
	 */
	private boolean downsSelectedAll = false;
	/**
	 * One row per entry of appData.dItems, in the same order; it is replaced by a new list on each
	 * rebuild.
	 */
	private ArrayList<DownloadsLayout> downsLayouts;
	/**
	 * The running action mode, or null; it is finished once the selection becomes empty.
	 */
	private ActionMode myActMode;
	/**
	 * Indexes of the checked rows, in the order they were checked; decideActionMode and every menu
	 * action read items through them, and single-file actions use only the first one.
	 */
	private ArrayList<Integer> selectedDownloadIndexes = new ArrayList<Integer>();
	/**
	 * Menu item ids for the next action mode; onMyFragmentCreateActionMode adds one menu entry per
	 * id in this list.
	 */
	ArrayList<Integer>	actModeItemList;
	private boolean isPaused = false;
	/**
	 * The inflated layout, used as a LinearLayout; the details header and row are inserted into it
	 * at child positions 1 and 2.
	 */
	private View rootView;
	/**
	 * Whether the details header and row are currently inside rootView; it stops a second header
	 * from being added and lets back press close the details.
	 */
	private boolean downloadDetailsOpened = false;
	
	
	/**
	 * Inflates the list layout, shows the info card unless it was dismissed before, builds one row
	 * per download, and opens the details view when exactly one download is running.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// Root view and initializing
		rootView = inflater.inflate(R.layout.downloads_layout, container, false);
		// appData may not be set yet, so it is fetched here; the preference reads below need an
		// instance.
		if(appData == null)
			appData = AD.getInstance(getActivity().getBaseContext());

		// Views and their adaptations
		
		// Info card's check
		if(appData.appPrefs.getBoolean("pref_download_is_download_info_dismissed", ADDef.DEFLT_DOWNLOAD_IS_DOWNLOAD_INFO_DISMISSED)) {
			// A dismissed card stays hidden on every later creation, because the dismissal is
			// stored in preferences.
			rootView.findViewById(R.id.info_card_downloads_layout).setVisibility(View.GONE);
		}
		else {
			
			rootView.findViewById(R.id.info_card_downloads_layout).setVisibility(View.VISIBLE);
			
			// Info card's click listener
			rootView.findViewById(R.id.info_card_downloads_layout).findViewById(R.id.downloads_got_it_text)
			.setOnClickListener(new View.OnClickListener() { 	
				@Override
				public void onClick(View v) { 
					// Either slides the card off to the right or hides it at once, and in both
					// cases saves the dismissal so the card is not shown again.
					final View infoCard = rootView.findViewById(R.id.info_card_downloads_layout);
					if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
						// Moves the card from x = 0 to x = its own width, so it ends exactly one
						// width to the right, outside its bounds.
						TranslateAnimation animation = new TranslateAnimation(0, infoCard.getWidth(), 0, 0);
						animation.setDuration(300);
						// Fill-after keeps the card at its end position until onAnimationEnd hides
						// it, so it does not snap back for a frame before disappearing.
						animation.setFillAfter(true);
						animation.setFillEnabled(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) { }
							@Override
							public void onAnimationRepeat(Animation arg0) { }
							@Override
							public void onAnimationEnd(Animation arg0) {
								// In the animated path the preference is written only after the
								// slide finishes.
								infoCard.setVisibility(View.GONE);
								AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_download_is_download_info_dismissed", true));
							}
						});
						infoCard.startAnimation(animation);
					}
					else {
						infoCard.setVisibility(View.GONE);
						AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_download_is_download_info_dismissed", true));
					}
				} 
			});
		}
		
		// Adaptions for downloads item layouts
		adaptDownloadLayouts();
		
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		
		// Runs after the rows exist; it may hide the list and show the details view when exactly
		// one download is active.
		downloadDetailsCheck();
		
		return rootView;
	}
	
	/**
	 * Builds the details view for one download index: a header with pause/play and restart buttons
	 * that takes the free space, and a full row for the same item below it. It sets
	 * detailedDownloadIndex, which update() and the button listeners use to reach the item.
	 */
	public void addDownloadHeader(int index) {

		// Root and first view
		LayoutInflater vi = (LayoutInflater) appData.appContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its layout params are set by hand just below.
		dHeaderLyt = (RelativeLayout) vi.inflate(R.layout.download_header_layout, null);
		// A zero size with weight 1 makes the header take the space left over in rootView, which
		// is a LinearLayout.
		dHeaderLyt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				0, 1));
		// DownloadHeader gets appData and the index directly so it can read the item it shows.
		dHeader = new DownloadHeader(appData.appContext);
		dHeader.appData = appData;
		dHeader.dIndex = index;
		// Kept in a field because the button listeners read it at click time and update() matches
		// progress events against it.
		detailedDownloadIndex = index; 
		dHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.MATCH_PARENT));
		
		// Event handlers for pause and restart image views
		final ImageView pausePlayImgV = (ImageView) dHeaderLyt.findViewById(R.id.download_header_pause_play);
		final ImageView restartImgV = (ImageView) dHeaderLyt.findViewById(R.id.download_header_restart);
		
		// Toggles the item: a paused item is started and the icon switches to pause, a running one
		// is stopped and the icon switches to resume. Without storage permission the click does
		// nothing.
		pausePlayImgV.setOnClickListener(new View.OnClickListener() { 	
			@Override
			public void onClick(View v) {
				
				// Storage permission check
				if(PermissionManager.isStoragePermissionGranted(getActivity()) == true) {
					// The index is read from the field when the click happens, not captured when
					// the header is built.
					if(appData.dItems.get(detailedDownloadIndex).isPaused()) {
						appData.dItems.get(detailedDownloadIndex).startDownload();
						((ImageView) v).setImageResource(R.drawable.pause_second);
					}
					else {
						appData.dItems.get(detailedDownloadIndex).stopDownload();
						((ImageView) v).setImageResource(R.drawable.resume_second);
					}
				}
			} 
		});
		// A restart always leaves the item downloading, so the pause/play icon is reset to pause
		// whatever it showed before.
		restartImgV.setOnClickListener(new View.OnClickListener() { 	
			@Override
			public void onClick(View v) { 
				appData.dItems.get(detailedDownloadIndex).restartDownload();
				((ImageView) dHeaderLyt.findViewById(R.id.download_header_pause_play))
						.setImageResource(R.drawable.pause_second);
			} 
		});
		
		// Index 0 puts DownloadHeader first among dHeaderLyt's children; a RelativeLayout draws
		// later children on top, so the inflated buttons stay above it.
		dHeaderLyt.addView(dHeader, 0);
		
		((LinearLayout) rootView).addView(dHeaderLyt, 1);
		
		// Second view
		detailedDownload = new DownloadsLayout(appData.appContext);
		// The check box is hidden because selection only applies to the list rows.
		detailedDownload.checkBox.setVisibility(View.GONE);
		final DownloadItem tempDItem = appData.dItems.get(index);
		// Finished items use the finished form of the row, which takes the file path and the
		// thumbnail folder; any other item shows progress, sizes and status.
		if(tempDItem.getStatus() == DownloadStatus.finished) {
			detailedDownload.SetParametersFinished(tempDItem.fileName, tempDItem.fileType
					, tempDItem.getProgress(), tempDItem.sdCardPath
					, appData.folderPathImageThumbs, appData.appContext);
		}
		else {
			detailedDownload.SetParameters(tempDItem.fileName, tempDItem.fileType
				, tempDItem.getProgress(), tempDItem.getProgressPercentage()
				, tempDItem.downloadedSizes, tempDItem.fileSize
				, index, tempDItem.getStatus());
		}
		// The tag holds the item itself rather than its index, so the click handler reaches the
		// same item even if indexes shift.
		detailedDownload.rootView.setTag(tempDItem);
		detailedDownload.rootView.setOnClickListener(new View.OnClickListener() { 	
			@Override
			public void onClick(View v) {
				// Only completed downloads react: a video goes to the activity's fullscreen
				// player, any other file opens through openFileIntent, and the details view then
				// closes.
				if(((DownloadItem) v.getTag()).isCompleted()) {
					if(((DownloadItem) v.getTag()).fileType == FileTypes.video) {
						System.out.println("****** CLICKED");
						// myCallback is filled from the hosting activity when it has not been set
						// yet.
						if(myCallback == null) {
							System.out.println("****** CLICKE1D1");
							myCallback = (MainActivity) getActivity();
						}
						if(myCallback != null) {
							System.out.println("****** CLICKED2");
							myCallback.sendToActivity(((DownloadItem) v.getTag()).sdCardPath
									, "startVideoAtFullscreenPlayer");
						}
					}
					else
						openFileIntent(((DownloadItem) v.getTag()).sdCardPath);
					closeDownloadDetails();
				}
			}
		});
		
		((LinearLayout) rootView).addView(detailedDownload, 2);
	}
	
	/**
	 * Opens the details view when exactly one download is neither completed nor paused. Example:
	 * running, paused, running counts 2 and opens nothing; running, paused, completed counts 1 and
	 * opens index 0.
	 */
	public void downloadDetailsCheck() {
		// Does nothing before the view exists, before appData is set, or when the list is empty.
		if(rootView != null && appData != null && appData.dItems != null
				&& appData.dItems.size() > 0) {
			int totalDownloading = 0;
			int downloadingAtIndex = 0;
			for(int i = 0; i < appData.dItems.size(); i++) {
				if(appData.dItems.get(i).isCompleted() == false
						&& appData.dItems.get(i).isPaused() == false) {
					totalDownloading ++;
					// Holds the last active index, which only matters when the count ends at 1.
					downloadingAtIndex = i;
				}
			}
			// The opened flag keeps repeated checks from onCreateView, onResume and showCalled
			// from adding a second header.
			if(totalDownloading == 1 && !downloadDetailsOpened) {
				openDownloadDetails(downloadingAtIndex);
			}
		}
	}
	
	/**
	 * Hides the scrolling list and inserts the header and row for this index at rootView positions
	 * 1 and 2.
	 */
	public void openDownloadDetails(int index) {
		rootView.findViewById(R.id.scrollView1).setVisibility(View.GONE);
		addDownloadHeader(index);
		downloadDetailsOpened = true;
		rootView.invalidate();
	}
	
	/**
	 * Reverses openDownloadDetails: shows the list again and removes both views. dHeaderLyt and
	 * detailedDownload keep pointing at the removed views until the next open replaces them.
	 */
	public void closeDownloadDetails() {
		rootView.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
		((LinearLayout) rootView).removeView(dHeaderLyt);
		((LinearLayout) rootView).removeView(detailedDownload);
		downloadDetailsOpened = false;
		rootView.invalidate();
	}
	
	/**
	 * Rebuilds every row from appData.dItems and replaces downsLayouts with a new list, so index i
	 * of both matches again. Each row gets a click listener that opens the file or the details
	 * view, and a check box listener that reports selection. With no items, the empty-list text is
	 * shown instead.
	 */
	public void adaptDownloadLayouts() {
		
		// Getting variables
		downsLayouts = new ArrayList<DownloadsLayout>();
		// The old rows are removed from this parent before the new ones are added, so rows are
		// never duplicated.
		LinearLayout parentLayout = (LinearLayout) rootView.findViewById(R.id.downloadListLayoutParent);
		TextView emptyListTV = (TextView) rootView.findViewById(R.id.downloadListEmptyText);
				
		// Removing all previous layouts
		parentLayout.removeAllViews();
		
		// Adding all layouts
		if(appData != null && appData.dItems != null && appData.dItems.size() > 0 ) {
			emptyListTV.setVisibility(View.GONE);
			for(int i = 0; i < appData.dItems.size(); i++) {
				DownloadsLayout lytTemp = new DownloadsLayout(appData.appContext);
				
				// Event handles
				lytTemp.checkBox.setOnClickListener(new View.OnClickListener() { 	
					@Override
					public void onClick(View v) {
						// The item is found in dItems at click time and its current index is
						// passed on, so the index stays right after the list changes; a row whose
						// item is gone is ignored.
						final DownloadItem tempDItem = (DownloadItem) v.getTag();
						if(tempDItem != null) {
							if(appData.dItems.contains(tempDItem) != false) {
								onDownloadItemCheckChanged(appData.dItems.indexOf(tempDItem)
										, ((CheckBox) v).isChecked());
							}
						}
					}
				});
				
				final DownloadItem tempDItem = appData.dItems.get(i);
				// Same choice as in the details view: finished items get the thumbnail form and
				// all others the progress form.
				if(tempDItem.getStatus() == DownloadStatus.finished) {
					lytTemp.SetParametersFinished(tempDItem.fileName, tempDItem.fileType
							, tempDItem.getProgress(), tempDItem.sdCardPath
							, appData.folderPathImageThumbs, appData.appContext);
				}
				else {
					lytTemp.SetParameters(tempDItem.fileName, tempDItem.fileType
						, tempDItem.getProgress(), tempDItem.getProgressPercentage()
						, tempDItem.downloadedSizes, tempDItem.fileSize
						, i, tempDItem.getStatus());
				}
				lytTemp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT));
				// Both the row and its check box carry the item, so both listeners can recover it
				// from the clicked view.
				lytTemp.rootView.setTag(tempDItem);
				lytTemp.checkBox.setTag(tempDItem);
				lytTemp.rootView.setOnClickListener(new View.OnClickListener() { 	
					@Override
					public void onClick(View v) {
						// Completed items open directly, videos in the fullscreen player and other
						// files through openFileIntent; any other item opens the details view.
						if(((DownloadItem) v.getTag()).isCompleted()) {
							if(((DownloadItem) v.getTag()).fileType == FileTypes.video) {
								if(myCallback == null)
									myCallback = (MainActivity) getActivity();
								if(myCallback != null)
									myCallback.sendToActivity(((DownloadItem) v.getTag()).sdCardPath
											, "startVideoAtFullscreenPlayer");
							}
							else
								openFileIntent(((DownloadItem) v.getTag()).sdCardPath);
						}
						else {
							// indexOf recomputes the position from the tag at click time, since
							// the loop's i may no longer match the item.
							openDownloadDetails(appData.dItems.indexOf(v.getTag()));
						}
					}
				});
				downsLayouts.add(lytTemp);
				parentLayout.addView(lytTemp);
			}
		}
		else {
			emptyListTV.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Adds or removes one index from the selection, expands or collapses its row, and then
	 * rebuilds or finishes the action mode to fit the new selection.
	 */
	public void onDownloadItemCheckChanged(Integer dIndex, Boolean isChecked) {
		downsSelectedAll = false;
		if(isChecked == true) {
			selectedDownloadIndexes.add(dIndex);
			downsLayouts.get(dIndex).SetExpanded();
		}
		else {
			downsLayouts.get(dIndex).SetCollapsed();
			// dIndex is an Integer, so this calls remove(Object) and removes the matching value,
			// not the element at that position. Example: with a selection of [3, 0], unchecking
			// row 0 leaves [3].
			selectedDownloadIndexes.remove(dIndex);
		}
		// Equal counts mean every item is selected; the select-all action reads this flag to
		// decide which way to toggle.
		if(selectedDownloadIndexes.size() == appData.dItems.size())
			downsSelectedAll = true;
		
		// Any selection runs decideActionMode again, so the menu is rebuilt for the new mix of
		// items.
		if(selectedDownloadIndexes.size() >= 1)
			decideActionMode();
		else if(myActMode != null)
			myActMode.finish();
	}
	
	/**
	 * Picks a menu type from the selection. For a single item, a completed one is sorted by file
	 * type and an unfinished one by whether it is paused. For several items, it checks whether
	 * all, none or some are completed, and among unfinished ones whether all are paused or all
	 * running.
	 */
	private void decideActionMode() {
		if(selectedDownloadIndexes.size() == 1) {
			if(appData.dItems.get(selectedDownloadIndexes.get(0)).isCompleted()) {
				final DownloadItem tempDItem = appData.dItems.get(selectedDownloadIndexes.get(0));
				if(tempDItem.fileType == FileTypes.music)
					startActionModeType(ActionModTypes.downMusicMenu);
				else if(tempDItem.fileType == FileTypes.video)
					startActionModeType(ActionModTypes.downVideoMenu);
				else if(tempDItem.fileType == FileTypes.image)
					startActionModeType(ActionModTypes.downImageMenu);
				else if(tempDItem.fileType == FileTypes.apk)
					startActionModeType(ActionModTypes.downApkMenu);
				else if(tempDItem.fileType == FileTypes.zip)
					startActionModeType(ActionModTypes.downZipMenu);
				else
					startActionModeType(ActionModTypes.downOtherMenu);
			}
			else {
				// An unfinished single item that is paused gets the paused menu with resume; any
				// other unfinished item gets the continuing menu with pause.
				if(appData.dItems.get(selectedDownloadIndexes.get(0)).isPaused())
					startActionModeType(ActionModTypes.downPausedMenu);
				else {
					if(appData.dItems.get(selectedDownloadIndexes.get(0)).getProgressPercentage() == 0)
						startActionModeType(ActionModTypes.downContinuesMenu);
					startActionModeType(ActionModTypes.downContinuesMenu);
				}
			}
		}
		else if(selectedDownloadIndexes.size() > 1) {
			// Each flag starts true and is cleared by any item that breaks it, so after the loop a
			// flag holds only if every selected item matches it.
			boolean isCompleted = true;
			boolean isNoneCompleted = true;
			boolean isPaused = true;
			boolean isDownloading = true;
			
			boolean isAllMusic = true;
			
			// Checking incomplete downloads
			for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
				final DownloadItem tempDItem = appData.dItems.get(selectedDownloadIndexes.get(i));
				
				// Example: a completed item clears isPaused, isDownloading and isNoneCompleted,
				// and a paused item then clears isCompleted; neither all-completed nor
				// none-completed holds, so the mixed menu is chosen.
				if(tempDItem.isCompleted()) {
					isPaused = false;
					isDownloading = false;
					isNoneCompleted = false;
				}
				else if(tempDItem.isPaused()) {
					isDownloading = false;
					isCompleted = false;
				}
				else {
					isCompleted = false;
					isPaused = false;
				}
				
				// A single non-music item clears isAllMusic, so the add-to-playlist menu appears
				// only when every completed item is music.
				if(tempDItem.fileType != FileTypes.music)
					isAllMusic = false;
			}
			
			// Decision Time
			if(isCompleted) {
				if(isAllMusic)
					startActionModeType(ActionModTypes.downMultiFMusicMenu);
				else
					startActionModeType(ActionModTypes.downMultiFMenu);
			}
			else if(isNoneCompleted) {
				// With nothing completed, all running picks the continuing menu and all paused the
				// paused menu. A mix of paused and running clears both flags and picks the
				// downloading menu, which offers both resume and pause.
				if(isDownloading)
					startActionModeType(ActionModTypes.downMultiContinuesMenu);
				else if(isPaused)
					startActionModeType(ActionModTypes.downMultiPausedMenu);
				else
					startActionModeType(ActionModTypes.downMultiDownloadingMenu);
			}
			else
				startActionModeType(ActionModTypes.downMultiMixedMenu);
		}
	}
	
	/********** Action Mode */
	public void startActionModeType(ActionModTypes actModType) {
		// Collects the menu ids for the chosen menu type and starts a new action mode titled
		// selected over total; for example, 2 checked of 5 downloads gives 2/5. An unknown type
		// leaves the list empty.
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		switch(actModType) {
		case downApkMenu:
			// Single-item menus offer select-all only when there is more than one download to
			// select; the multi-item menus always include it.
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downRenameFile);
			tempList.add(MenuItemTypes.downSetupApk);
			break;
		case downImageMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downRenameFile);
			tempList.add(MenuItemTypes.downViewImage);
			tempList.add(MenuItemTypes.downSetWallpapaer);
			break;
		case downMusicMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downRenameFile);
			tempList.add(MenuItemTypes.downPlayMusic);
			tempList.add(MenuItemTypes.downAddToPlaylist);
			tempList.add(MenuItemTypes.downSetRingtone);
			tempList.add(MenuItemTypes.downSetAlarm);
			tempList.add(MenuItemTypes.downSetNotification);
			break;
		case downVideoMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downRenameFile);
			tempList.add(MenuItemTypes.downWatchVideo);
			break;
		case downOtherMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downRenameFile);
			tempList.add(MenuItemTypes.downOpenFile);
			break;
		case downZipMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downRenameFile);
			tempList.add(MenuItemTypes.downUnzipFile);
			tempList.add(MenuItemTypes.downOpenFile);
			break;
		case downMultiFMenu:
			tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		case downMultiFMusicMenu:
			tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downZipFile);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			tempList.add(MenuItemTypes.downAddToPlaylist);
			break;
		case downContinuesMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downPauseDownload);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		case downMultiContinuesMenu:
			tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downPauseDownload);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		case downMultiDownloadingMenu:
			tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downResumeDownload);
			tempList.add(MenuItemTypes.downPauseDownload);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		case downMultiMixedMenu:
			tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downResumeDownload);
			tempList.add(MenuItemTypes.downPauseDownload);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		case downMultiPausedMenu:
			tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downResumeDownload);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		case downPausedMenu:
			if(appData.dItems.size() > 1)
				tempList.add(MenuItemTypes.downSelectAll);
			tempList.add(MenuItemTypes.downDeleteFile);
			tempList.add(MenuItemTypes.downShareFile);
			tempList.add(MenuItemTypes.downResumeDownload);
			tempList.add(MenuItemTypes.downRestartDownload);
			tempList.add(MenuItemTypes.downRemoveDownload);
			break;
		default:
			break;
		}
		
		// onMyFragmentCreateActionMode reads this list, so it is assigned before the mode starts.
		actModeItemList = tempList;
		myActMode = mActivity.startSupportActionMode(myFragmentActionModeCallback);
		// If no mode starts, no title is set.
		if(myActMode != null)
			myActMode.setTitle(selectedDownloadIndexes.size() + "/"
					+ appData.dItems.size());
	}
		
	/********** Other Actions */
	private void openFileIntent(String filePathStr) {
		
		// Log
		System.out.println("***CONTENT " + filePathStr);
		
		// Opens a file in any app that handles ACTION_VIEW for the MIME type derived from its
		// extension; if no app accepts it or anything else fails, a not-supported toast is shown.
		File file = new File(filePathStr);
		if (Build.VERSION.SDK_INT >= 24) {
		    try {
		        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
		        m.invoke(null);
		    } catch(Exception e) {
		        e.printStackTrace();
		    }
		}
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			String mimetype = "";
		 	MimeTypeMap mime = MimeTypeMap.getSingleton();
		 	System.out.println("***CONTENT " + Uri.fromFile(file));
		 	// fileExt returns the extension with its dot, so substring(1) drops the dot; for
		 	// example /sd/clip.MP4 gives .mp4 and the lookup uses mp4.
		 	mimetype = mime.getMimeTypeFromExtension(fileExt(file.getAbsolutePath()).substring(1));
		 	intent.setDataAndType(Uri.fromFile(file), mimetype);
			// The OPENWITH result code lets the activity tell this request apart when the other
			// app returns.
			mActivity.startActivityForResult(intent, ResultCodes.OPENWITH_RESULTCODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(appData.appContext, appData.appRes.getString(R.string.toast_not_supported), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appData.appContext, appData.appRes.getString(R.string.toast_not_supported), Toast.LENGTH_SHORT).show();
		}
		 
	    }
	 /**
	  * Returns the lowercase extension including its dot, or none when there is no dot. A query
	  * after ? is cut first, then anything from % or / inside the extension. Example: a/b.JPG?x=1
	  * gives .jpg, and a.b/c gives .b.
	  */
	 private String fileExt(String url) {
		    if (url == null) 	return "none";
		    // A ? at position 0 is not treated as the start of a query.
		    if (url.indexOf("?") > 0) 	url = url.substring(0, url.indexOf("?"));
		    if (url.lastIndexOf(".") == -1) 	return "none";
		    else {
		        String ext = url.substring(url.lastIndexOf("."));
		        if (ext.indexOf("%") > -1) 	ext = ext.substring(0, ext.indexOf("%"));
		        if (ext.indexOf("/") > -1) 	ext = ext.substring(0, ext.indexOf("/"));
		        return ext.toLowerCase(Locale.getDefault());
		    }
		}
	
	/*************** Fragment Callbacks */
	@Override
	public void onResume() {
		// Rows are rebuilt on every resume so changes to dItems made while the fragment was away
		// are shown; the details check then runs against the new rows.
		isPaused = false;
		adaptDownloadLayouts();
		downloadDetailsCheck();
		// As long as initialized is false, each resume tells the activity that the downloads
		// fragment has loaded.
		if(!initialized) {
			if(myCallback == null)
				myCallback = (MainActivity) getActivity();
			if(myCallback != null)
				myCallback.sendToActivity(null, "fragmentLoadedDownloads");
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	/**
	 * Rebuilds the action bar for this tab: a settings entry, rate and remove-ads entries
	 * depending on preferences, the downloads colors, a new-download button, and a pause button
	 * while music plays.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any entries already in the menu, so items are not added twice.
		menu.clear();
		MenuItem itemSettings = menu.add(100, MenuItemTypes.mainOptions, MenuItemTypes.mainOptions,  R.string.menu_settings);
		MenuItemCompat.setShowAsAction(itemSettings, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		// Rating is offered only when the publishing-network preference equals
		// PublishingNetworks.google.
		if(appData != null && appData.appPrefs.getString("pref_app_publishing_network"
				, ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
			MenuItem itemRateApp = menu.add(100, MenuItemTypes.mainRateUs, MenuItemTypes.mainRateUs,  R.string.menu_rate_app);
			MenuItemCompat.setShowAsAction(itemRateApp, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}
		// Remove-ads also needs that network, a minimum API level preference other than 7, and no
		// purchase of ad removal yet.
		if((appData != null && appData.appPrefs.getString("pref_app_publishing_network"
				, ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google))
			&& appData.appPrefs.getInt("pref_app_publishing_min_api_level"
				, ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) != 7
			&& !appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased"
					, ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
			MenuItem itemRemoveAds = menu.add(100, 909, 909,  R.string.menu_remove_ads);
			MenuItemCompat.setShowAsAction(itemRemoveAds, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}
		
		// The styling, the new-download button and the music pause item are all added only when an
		// action bar exists.
		final ActionBar myAB = getActionBar();
		if(myAB != null) {
			myAB.setDisplayShowCustomEnabled(false);
			myAB.setSubtitle(null);
			myAB.setTitle(R.string.tab_text_downloads);
			
			myAB.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.c_ld_action_bar_downloads_background)));
			final int SDK_INT = Build.VERSION.SDK_INT;
			// The status bar color can only be set from API 21; the translucent flag is cleared so
			// the color is drawn.
			if(SDK_INT >= 21) {
				Window window = mActivity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(getResources().getColor(R.color.c_ld_status_bar_downloads_background));
			}
			
			MenuItem downloadItem = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downStartNewDownload, MenuItemTypes.downStartNewDownload,  R.string.start_download_title);
			downloadItem.setIcon(R.drawable.add_download_second);
			MenuItemCompat.setShowAsAction(downloadItem, 10);
			
			// The pause item appears only while the player mode is playing; choosing it sends
			// musicPlayerRemoteMediaPause to the activity.
			if(appData != null && appData.playerMode != null && appData.playerMode == PlayModeTypes.player_playing) {
				MenuItem itemPause = menu.add(MenuItemTypes.musicRoot, MenuItemTypes.musicPauseMusic, MenuItemTypes.musicPauseMusic, "Pause");
				itemPause.setIcon(R.drawable.pause_second);
				MenuItemCompat.setShowAsAction(itemPause, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onBackPressed() {
		// Consumes back only while this fragment is visible with the details open, closing them;
		// false lets the caller handle back as usual.
		if(isVisible() && downloadDetailsOpened) {
			closeDownloadDetails();
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handles the new-download and music pause items, and always passes the item on to the
		// superclass as well.
		if(item.getItemId() == MenuItemTypes.downStartNewDownload) {
			if(appData == null)
				appData = AD.getInstance(getActivity().getBaseContext());
			if(appData.appContext != null) {
				// Opens DownloadFileDialog with empty url, name, referrer and cookie fields and
				// the app's user agent; all extras are strings, including the fromApp and
				// startNewDownload flags.
				Intent liDownloadDialogShowIntent = new Intent(appData.appContext, DownloadFileDialog.class);
				// The component is set by explicit package and class name as well as by class.
				liDownloadDialogShowIntent.setClassName(appData.appContext.getPackageName(), "com.lanvilia.dmfa.downloadmanager" + ".DownloadFileDialog");
				liDownloadDialogShowIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				liDownloadDialogShowIntent.putExtra("url", "");
				liDownloadDialogShowIntent.putExtra("fileName", "");
				liDownloadDialogShowIntent.putExtra("referrer", "");
				liDownloadDialogShowIntent.putExtra("auth", ".");
				liDownloadDialogShowIntent.putExtra("cookie", "");
				liDownloadDialogShowIntent.putExtra("userAgent", appData.getUserAgent());
				liDownloadDialogShowIntent.putExtra("fromApp", "true");
				liDownloadDialogShowIntent.putExtra("startNewDownload", "true");
				liDownloadDialogShowIntent.setData(null);
				mActivity.startActivityForResult(liDownloadDialogShowIntent, ResultCodes.DOWNLOADDIALOG_RESULTCODE);
			}
			
		}
		
		// Music Remote Item
		if(item.getItemId() == MenuItemTypes.musicPauseMusic) {
			if(myCallback == null)
				myCallback = (MainActivity) getActivity();
			if(myCallback != null) {
				myCallback.sendToActivity(null, "musicPlayerRemoteMediaPause");
			}
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Simulates a tap on the field 50 ms later by sending a down event and then an up event at its
	 * top-left corner, which gives it focus. new Handler() binds to the calling thread's Looper,
	 * so this must be called from a thread that has one.
	 */
	public static void setKeyboardFocus(final EditText primaryTextField) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				primaryTextField.dispatchTouchEvent(
						MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(
						MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 50);
	}
	
	/**
	 * Hides the keyboard using the focused view's window token; called after a rename is
	 * confirmed.
	 */
	private void hideSoftKeyboard(){
		// With no focused view in the activity there is no keyboard of its own to hide.
		if(getActivity().getCurrentFocus() != null)
		((InputMethodManager)appData.appContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
		              getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/********** Action Bar */
	@Override
	public boolean onMyFragmentCreateActionMode(ActionMode mode, Menu menu) {
		// Adds one menu entry per id in actModeItemList, in list order; each entry's order value
		// equals its id, so the bar sorts them by id. Main actions are shown always or when there
		// is room, and the rest go to the overflow. Ids without a case are skipped.
		for(int i = 0; i < actModeItemList.size(); i++) {
			switch(actModeItemList.get(i)) {
				case MenuItemTypes.downSetupApk: // setup
					MenuItem itemSetup = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downSetupApk, MenuItemTypes.downSetupApk,  R.string.file_setup);
					itemSetup.setIcon(R.drawable.apk_file_second);
					MenuItemCompat.setShowAsAction(itemSetup, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					break;
				case MenuItemTypes.downSetRingtone: // ringtone
					MenuItem itemRingtone = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downSetRingtone, MenuItemTypes.downSetRingtone,  R.string.file_ringtone);
					MenuItemCompat.setShowAsAction(itemRingtone, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downSetNotification: // notification
					MenuItem itemNotification = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downSetNotification, MenuItemTypes.downSetNotification,  R.string.file_notification);
					MenuItemCompat.setShowAsAction(itemNotification, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downSetAlarm: // alarm
					MenuItem itemAlarm = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downSetAlarm, MenuItemTypes.downSetAlarm,  R.string.file_alarm);
					MenuItemCompat.setShowAsAction(itemAlarm, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downSetWallpapaer: // wallpaper
					MenuItem itemWallpaper= menu.add(MenuItemTypes.downRoot, MenuItemTypes.downSetWallpapaer, MenuItemTypes.downSetWallpapaer,  R.string.file_wallpaper);
					MenuItemCompat.setShowAsAction(itemWallpaper, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downZipFile: // pack
					MenuItem itemPack = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downZipFile, MenuItemTypes.downZipFile,  R.string.file_zip);
					MenuItemCompat.setShowAsAction(itemPack, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downUnzipFile: // unpack
					MenuItem itemUnpack = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downUnzipFile, MenuItemTypes.downUnzipFile,  R.string.file_unzip);
					MenuItemCompat.setShowAsAction(itemUnpack, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downRenameFile: // rename
					MenuItem itemRename = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downRenameFile, MenuItemTypes.downRenameFile,  R.string.file_rename);
					MenuItemCompat.setShowAsAction(itemRename, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downRemoveDownload: // remove
					MenuItem itemRemove = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downRemoveDownload, MenuItemTypes.downRemoveDownload,  R.string.file_remove);
					MenuItemCompat.setShowAsAction(itemRemove, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downDeleteFile: // delete
					MenuItem itemDelete = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downDeleteFile, MenuItemTypes.downDeleteFile,  R.string.file_delete);
					MenuItemCompat.setShowAsAction(itemDelete, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downShareFile: // share
					MenuItem item = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downShareFile, MenuItemTypes.downShareFile,  R.string.file_share);
					MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downOpenFile: // open
					MenuItem itemOpen = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downOpenFile, MenuItemTypes.downOpenFile,  R.string.file_open);
					itemOpen.setIcon(R.drawable.open_second);
					MenuItemCompat.setShowAsAction(itemOpen, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					break;
				case MenuItemTypes.downViewImage: // view
					MenuItem itemViewImage = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downViewImage, MenuItemTypes.downViewImage,  R.string.file_view);
					itemViewImage.setIcon(R.drawable.image_file_second);
					MenuItemCompat.setShowAsAction(itemViewImage, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					break;
				case MenuItemTypes.downWatchVideo: // watch
					MenuItem itemWatch = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downWatchVideo, MenuItemTypes.downWatchVideo,  R.string.file_watch);
					itemWatch.setIcon(R.drawable.video_file_second);
					MenuItemCompat.setShowAsAction(itemWatch, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					break;
				case MenuItemTypes.downPlayMusic: // play
					MenuItem itemPlay = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downPlayMusic, MenuItemTypes.downPlayMusic,  R.string.file_play);
					MenuItemCompat.setShowAsAction(itemPlay, MenuItemCompat.SHOW_AS_ACTION_NEVER);
					break;
				case MenuItemTypes.downAddToPlaylist: // playlist
					MenuItem itemPlaylist = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downAddToPlaylist, MenuItemTypes.downAddToPlaylist,  R.string.file_playlist);
					itemPlaylist.setIcon(R.drawable.add_to_playlist_second);
					MenuItemCompat.setShowAsAction(itemPlaylist, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					break;
				case MenuItemTypes.downSelectAll: // select all
					MenuItem itemSelectAll = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downSelectAll, MenuItemTypes.downSelectAll,  R.string.downloads_select_all_text);
					itemSelectAll.setIcon(R.drawable.select_all_second);
					MenuItemCompat.setShowAsAction(itemSelectAll, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
					break;
				case MenuItemTypes.downResumeDownload: // resume
					MenuItem resume = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downResumeDownload, MenuItemTypes.downResumeDownload,  R.string.download_resume);
					resume.setIcon(R.drawable.resume_second);
					MenuItemCompat.setShowAsAction(resume, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
					break;
				case MenuItemTypes.downPauseDownload: // pause
					MenuItem pause = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downPauseDownload, MenuItemTypes.downPauseDownload,  R.string.download_pause);
					pause.setIcon(R.drawable.pause_second);
					MenuItemCompat.setShowAsAction(pause, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
					break;
				case MenuItemTypes.downRestartDownload: // restart
					MenuItem restart = menu.add(MenuItemTypes.downRoot, MenuItemTypes.downRestartDownload, MenuItemTypes.downRestartDownload,  R.string.download_restart);
					restart.setIcon(R.drawable.restart_second);
					MenuItemCompat.setShowAsAction(restart, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
					break;
					
			}
		}
		// Returning true lets the action mode be created with these entries.
		return true;
	}
	
	@Override
	public boolean onMyFragmentActionItemClicked(ActionMode mode, MenuItem item) {
		// Runs the chosen action on the selected items, then finishes the mode and clears every
		// check box with onDownloadSelectAllCheckedChange(false). Single-file actions use only the
		// first selected index.
		switch(item.getItemId()) {
			// Select all button at Action Bar
			case MenuItemTypes.downSelectAll:
				// Toggles select-all: selecting checks every row and rebuilds the menu for the
				// whole list, while unselecting clears all rows and finishes the mode.
				downsSelectedAll = !downsSelectedAll;
				onDownloadSelectAllCheckedChange();
				if(downsSelectedAll == false)
					mode.finish();
				return false;
			case MenuItemTypes.downResumeDownload: // resume
				resumeDownloads();
				mode.finish();
				// The mode is finished first; passing false then clears the boxes without touching
				// the action mode again.
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downPauseDownload: // pause
				pauseDownloads();
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downRestartDownload: // restart
				restartDownloads();
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downSetupApk: // setup
				// The package file is opened like any other file, by its MIME type.
				openFileIntent(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downPlayMusic: // play
				openFileIntent(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downWatchVideo: // watch
				openFileIntent(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downViewImage: // view
				openFileIntent(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downOpenFile: // open
				openFileIntent(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downShareFile: // share
				shareFileFromDownloads();
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downSetRingtone: // ringtone
				setMusicRingtoneFromFiles(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath));
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downSetNotification: // notification
				setMusicNotificationFromFiles(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath));
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downSetAlarm: // alarm
				setMusicAlarmFromFiles(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath));
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downSetWallpapaer: // wallpaper
				setImageWallpaper(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath).getAbsolutePath());
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downZipFile: // pack
				packDownloadsZip();
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downUnzipFile: // unpack
				unPackZipFile(new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath));
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downRenameFile: // rename
				// The dialog opens only while the activity is not finishing; the mode ends at
				// once, and the rename itself happens later when OK is tapped.
				if(!getActivity().isFinishing()) {
					File fileToBeRenamed = new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath);
					String oldFileName = fileToBeRenamed.getName();
					appData.writePrefs();
					final String dialogTitle;
					// Titles longer than 35 characters are cut to 30 plus an ellipsis; for
					// example, a 40-character name shows its first 30 characters followed by ....
					if(oldFileName.length() > 35) dialogTitle = oldFileName.substring(0, 30) + "...";
					else dialogTitle = oldFileName;
					
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle(dialogTitle);
					alert.setMessage(appData.appRes.getString(R.string.rename_dialog_title));
	
					// Set an EditText view to get user input 
					final EditText input = new EditText(appData.appContext);
					input.setText(oldFileName);
					// The file is stored in the input's tag so the OK handler renames the file
					// chosen now, even though the selection is cleared before OK is tapped.
					input.setTag(fileToBeRenamed);
					alert.setView(input);
					alert.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String newFileName = input.getText().toString();
						File fileToBeRenamed = (File) input.getTag();
						renameFile(fileToBeRenamed, newFileName);
						hideSoftKeyboard();
					  }
					});
	
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					  // Canceled.
					  }
					});
					// Asks for the keyboard to open together with the dialog.
					alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					alert.show();
	
					// Selecting the name without its extension
					int lastPeriod = input.getText().toString().lastIndexOf(".");
					if(lastPeriod > 0) {
						input.setSelection(0, lastPeriod);
					}
					else {
						input.selectAll();
					}
				}
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				return false;
			case MenuItemTypes.downRemoveDownload: // remove
				removeFromDownloads();
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
			case MenuItemTypes.downDeleteFile: // delete
				if(!getActivity().isFinishing()) {
					// The title names the first selected file, or the count when several are
					// selected, e.g. 3 followed by the plural text.
					String title = appData.dItems.get(selectedDownloadIndexes.get(0)).fileName;
					if(selectedDownloadIndexes.size() > 1)	title = selectedDownloadIndexes.size()
							+ " " + appData.appRes.getString(R.string.action_menu_title_multiple);
					appData.writePrefs();
					final String dialogTitle;
					if(title.length() > 35) dialogTitle = title.substring(0, 30) + "...";
					else dialogTitle = title;
					
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle(appData.appRes.getString(R.string.delete_file_title_text)
							+ dialogTitle);
					alert.setMessage(appData.appRes.getString(R.string.delete_file_warning_text));
					// Yes deletes the files and removes their entries; No only clears the check
					// boxes.
					alert.setButton(DialogInterface.BUTTON_POSITIVE, appData.appRes.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteFromDownloads();
						  }
						});

					alert.setButton(DialogInterface.BUTTON_NEGATIVE, appData.appRes.getString(R.string.no_text) 
							, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onDownloadSelectAllCheckedChange(false);
						  // Canceled.
						  }
						});
					alert.show();
					// Unlike the other actions, the boxes are not cleared here; the dialog's
					// buttons do that.
					mode.finish();
				}
				return false;
			case MenuItemTypes.downAddToPlaylist: // playlist
				addFilesToPlaylist();
				mode.finish();
				onDownloadSelectAllCheckedChange(false);
				break;
		}
		// Every case that breaks out of the switch reaches the superclass; select-all, rename and
		// delete return false before it.
		return super.onMyFragmentActionItemClicked(mode, item);
	}
	
	/**
	 * Stops each unfinished selected download, deletes its file if present, shows a toast with the
	 * name or the count, and then removes the entries through removeFromDownloads. The toast comes
	 * before the removal because it reads names through the selected indexes.
	 */
	private void deleteFromDownloads() {
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			final DownloadItem tempDItem = appData.dItems.get(selectedDownloadIndexes.get(i));
			if(!tempDItem.isCompleted())
				tempDItem.stopDownload();
			File deletedFile = new File(tempDItem.sdCardPath);
			if(deletedFile.exists()) {
				deletedFile.delete();
			}
		}
		if(selectedDownloadIndexes.size() == 1)
			Toast.makeText(appData.appContext, appData.appRes.getString(R.string.toast_delete)
					+ appData.dItems.get(selectedDownloadIndexes.get(0)).fileName, Toast.LENGTH_SHORT).show();
		else if(selectedDownloadIndexes.size() > 1)
			Toast.makeText(appData.appContext, appData.appRes.getString(R.string.toast_delete)
					+ selectedDownloadIndexes.size() + " " + appData.appRes.getString(R.string.action_menu_title_multiple)
					, Toast.LENGTH_SHORT).show();
		
		removeFromDownloads();
		onDownloadSelectAllCheckedChange(false);
	}
	
	private void removeFromDownloads() {
		// Paths are gathered first because each removal shifts later indexes, so the selected
		// indexes can no longer be used once removing has started.
		ArrayList<String> itemsToBeDeleted = new ArrayList<String>();
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			itemsToBeDeleted.add(appData.dItems.get(selectedDownloadIndexes.get(i)).sdCardPath);
		}
		for(int j = 0; j < itemsToBeDeleted.size(); j++) {
			for(int i = 0; i < appData.dItems.size(); i++) {
				if(appData.dItems.get(i).sdCardPath.equals(itemsToBeDeleted.get(j))) {
					// Each matching item is stopped before it is removed, so no download keeps
					// running for an entry that is no longer in the list.
					appData.dItems.get(i).stopDownload();
					appData.dItems.remove(i);
					((LinearLayout) rootView.findViewById(R.id.downloadListLayoutParent)).removeViewAt(i);
					// The row view and the downsLayouts entry at the same index are removed too,
					// keeping the three lists aligned until the rebuild below.
					downsLayouts.remove(i);
				}
			}
		}
		// The rebuild gives every remaining row fresh listeners and tags.
		adaptDownloadLayouts();
		selectedDownloadIndexes.clear();
		downsSelectedAll = false;
		// With the flag false and the selection empty, this unchecks every box and finishes the
		// action mode.
		onDownloadSelectAllCheckedChange();
		
		// Persists the shortened download list.
		appData.writePrefs();
	}
	
	public void onDownloadSelectAllCheckedChange() {
		// The select-all path that also updates the action mode afterwards.
		onDownloadSelectAllCheckedChange(true);
	}
	/**
	 * Checks or clears every row and rebuilds selectedDownloadIndexes to match: all indexes from 0
	 * to n-1 when selecting, none otherwise. With setMenu the action mode is then rebuilt or
	 * finished; without it the mode is left as it is.
	 */
	public void onDownloadSelectAllCheckedChange(boolean setMenu) {
		
		if(downsLayouts != null) {
			CheckBox tempCb;
			// The boxes are driven from downsSelectedAll, so callers must set that flag before
			// calling; the action-bar case toggles it first for this reason. After an action (false)
			// the boxes are cleared even when every item was selected.
			Boolean shouldSelect = setMenu && downsSelectedAll;
			selectedDownloadIndexes.clear();
			for(int i = 0; i < downsLayouts.size(); i++) {
				tempCb = downsLayouts.get(i).checkBox;
				tempCb.setChecked(shouldSelect);
				if(shouldSelect)
					downsLayouts.get(i).SetExpanded();
				else
					downsLayouts.get(i).SetCollapsed();
			}
			if(shouldSelect) {
				// Example: with 3 downloads the selection becomes 0, 1, 2, so its size equals the
				// list size.
				for(int i = 0; i < appData.dItems.size(); i++) {
					selectedDownloadIndexes.add(i);
				}
			}
		}
		
		if(setMenu) {
			if(selectedDownloadIndexes.size() >= 1)
				decideActionMode();
			else if(myActMode != null)
				myActMode.finish();
		}
	}
	
	/***************************** Receiving Data */
	@Override
	public Object sendToFragment(Object object, String method) {
		return null;
	}
	
	@Override
	public void update(Observable observable, Object obj)
	{ 
        // obj is expected to be an ObserverData: mState names the source, mAction the event,
        // mInteger an item index and mString a file path. Each branch first rebuilds the rows if
        // their count no longer matches dItems.
        ObserverData data = (ObserverData)obj;
        
        // Download Manager updates
        if(data.mState == ModelStates.downloads) {
        	
        	// Download temp item manager
        	if(data.mAction == LauncherModelActions.downloadUpdate) {
        		
        		// Rebuilding when the counts differ keeps the index lookups below in range after
        		// items were added or removed.
        		checkDownloadLayouts();

    			if(downsLayouts == null)
    				return;

        		final int index = data.mInteger;
    			// Indexes outside either list are ignored.
    			if(index < appData.dItems.size() && index >= 0
    					&& index < downsLayouts.size()) {
    				DownloadItem tempDItem = appData.dItems.get(index);
    				
    				// Expandable list's child view update
    				downsLayouts.get(index).SetParameters(tempDItem.fileName, tempDItem.fileType, tempDItem.getProgress()
						, tempDItem.getProgressPercentage()
						, tempDItem.downloadedSizes, tempDItem.fileSize, index
						, tempDItem.getStatus()); 
					if(Build.VERSION.SDK_INT >= 16) {
						downloadNotificate(tempDItem.fileName, tempDItem.getProgress(), tempDItem.fileType);
					}
					
					// Details view update
					if(downloadDetailsOpened && detailedDownloadIndex == index) {
						// A finished status that arrives with a progress update is handled like a
						// finish: the header buttons are hidden and the details close after 3000
						// ms.
						if(tempDItem.getStatus() == DownloadStatus.finished) {
							detailedDownload.SetParametersFinished(tempDItem.fileName, tempDItem.fileType
									, tempDItem.getProgress(), tempDItem.sdCardPath
									, appData.folderPathImageThumbs, appData.appContext); 
							
							// Closing header buttons
							final ImageView pausePlayImgV = (ImageView) dHeaderLyt.findViewById(R.id.download_header_pause_play);
							final ImageView restartImgV = (ImageView) dHeaderLyt.findViewById(R.id.download_header_restart);
							pausePlayImgV.setVisibility(View.GONE);
							restartImgV.setVisibility(View.GONE);
							
							// Closing details view after a delay
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											closeDownloadDetails();
										}
									});
								}
							}, 3000);
						}
						else {
							detailedDownload.SetParameters(tempDItem.fileName, tempDItem.fileType
							, tempDItem.getProgress(), tempDItem.getProgressPercentage()
							, tempDItem.downloadedSizes, tempDItem.fileSize
							, index, tempDItem.getStatus());
						}
					}
        		}
        	}
        	
        	// Downloaded item
        	else if(data.mAction == LauncherModelActions.downloadFinished) {
        		
        		checkDownloadLayouts();
        		
        		final int index = data.mInteger;
    			// Skipped when the list or the rows are missing, or when the index lies beyond
    			// either list.
    			if(appData.dItems != null && downsLayouts != null && index < downsLayouts.size()
    					&& index < appData.dItems.size()) {
    				final DownloadItem tempDItem = appData.dItems.get(index);
    				downsLayouts.get(index).SetParametersFinished(tempDItem.fileName, tempDItem.fileType, tempDItem.getProgress(), tempDItem.sdCardPath
    						, appData.folderPathImageThumbs, appData.appContext); 
    				
    				// Re-evaluates the action mode, since a selected item may have changed from
    				// running to completed and now need a different menu.
    				onDownloadItemRefresh();
    				
    				if(downloadDetailsOpened && detailedDownloadIndex == index) {
						detailedDownload.SetParametersFinished(tempDItem.fileName, tempDItem.fileType
								, tempDItem.getProgress(), tempDItem.sdCardPath
								, appData.folderPathImageThumbs, appData.appContext); 
						
						// Closing header buttons
						final ImageView pausePlayImgV = (ImageView) dHeaderLyt.findViewById(R.id.download_header_pause_play);
						final ImageView restartImgV = (ImageView) dHeaderLyt.findViewById(R.id.download_header_restart);
						pausePlayImgV.setVisibility(View.GONE);
						restartImgV.setVisibility(View.GONE);
						
						// Closing details view after a delay
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeDownloadDetails();
									}
								});
							}
						}, 3000);
					}
    				
    				// Builds a custom toast with the file name and enter and icon animations;
    				// tapping it opens the file the same way a tap on a finished row does.
    				LayoutInflater inflater = mActivity.getLayoutInflater();
					View layout = inflater.inflate(R.layout.download_finished_toast_layout
							, (ViewGroup)mActivity.findViewById(R.id.toast_layout_root));
					RelativeLayout rootLyt = (RelativeLayout) layout.findViewById(R.id.toast_layout_container);
					Animation toastAnim = AnimationUtils.loadAnimation(mActivity, R.anim.toast_in_wait_out);
					rootLyt.setAnimation(toastAnim);
					
					// icon
					ImageView iconIV = (ImageView) layout.findViewById(R.id.toast_icon);
					Animation iconAnim = AnimationUtils.loadAnimation(mActivity, R.anim.toast_icon_wait_down);
					iconIV.setAnimation(iconAnim);
					
					TextView fileNameTV = (TextView) layout.findViewById(R.id.toast_download_finished_text);
					fileNameTV.setText(tempDItem.fileName);
					
					TextView actionTV = (TextView) layout.findViewById(R.id.toast_download_finished_open_text);
					layout.setTag(tempDItem);
					layout.setOnClickListener(new View.OnClickListener() { 	
						@Override
						public void onClick(View v) {
							System.out.println("******CLICKED ");
							if(((DownloadItem) v.getTag()).fileType == FileTypes.video) {
								if(myCallback == null) {
									System.out.println("********** 1 ");
									myCallback = (MainActivity) getActivity();
								}
								if(myCallback != null) {
									System.out.println("********** 2 ");
									myCallback.sendToActivity(((DownloadItem) v.getTag()).sdCardPath
											, "startVideoAtFullscreenPlayer");
								}
							}
		    				else
		    					openFileIntent(((DownloadItem) v.getTag()).sdCardPath);
						}
					});
					
					Toast toast= new Toast(appData.appContext);
					// Stretched across the bottom of the screen and raised by 50 dp;
					// applyDimension turns dp into pixels, e.g. 150 px at a display density of 3.
					toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0
							, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
							, 50, appData.appRes.getDisplayMetrics()));
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
					// "Open when finished" in the download dialog opens the file as a tap on the toast does.
					if(appData.appPrefs.getBoolean("pref_download_dialog_auto_open", ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN))
						layout.performClick();
					
					// Notification
    				if(Build.VERSION.SDK_INT >= 16) {
    					downloadFinishNotificate(tempDItem.fileName, tempDItem.getProgress(), tempDItem.fileType);
					}
    				
    				// Playing the completion sound
    				if(appData.appPrefs.getBoolean("pref_download_is_completed_sound_enabled"
    						, ADDef.DEFLT_DOWNLOAD_IS_COMPLETED_SOUND_ENABLED)) {
    					// MediaPlayer.create returns null when the sound cannot be prepared; the
    					// try keeps any failure in playback from stopping the rest of the handler.
    					try {
	    					MediaPlayer mp = MediaPlayer.create(appData.appContext, R.raw.beep);
	    		            mp.start();
    					} catch(Exception e) {
    		            	e.printStackTrace();
    		            }
    				}
    				// Asks the activity to create a thumbnail for the finished file; the
    				// fileManager branch below refreshes any row whose path matches an incoming
    				// thumbnail event.
    				if(myCallback == null)
    					myCallback = (MainActivity) getActivity();
    				if(myCallback != null) {
    					myCallback.sendToActivity(tempDItem.sdCardPath
            					, "startFileThumbCreation");
    				}
    			}
        	}
        	
        }
        else if(data.mState == ModelStates.fileManager) {
        	if(data.mAction == LauncherModelActions.fileThumbImageUpdate) {
        		
        		checkDownloadLayouts();
        		
        		// Paths are compared ignoring case, and every matching row reloads its thumbnail.
        		for(int i = 0; i < downsLayouts.size(); i++) {
        			if(downsLayouts != null && downsLayouts.get(i) != null 
        					&& downsLayouts.get(i).absolutePath != null &&
        					downsLayouts.get(i).absolutePath.equalsIgnoreCase(data.mString)) {
        				downsLayouts.get(i).updateThumbImage();
        			}
        		}
        	}
        }
	} 
	
	/**************************** Custom ADT Reaction Methods ********************************/
	
	public void checkDownloadLayouts() {
		// Rebuilds all rows when appData or its list is missing, no rows exist yet, or the row
		// count differs from dItems; equal counts are taken as aligned.
		if(appData == null || appData.dItems == null
				|| downsLayouts == null
				|| appData.dItems.size() != downsLayouts.size()) {
			adaptDownloadLayouts();
		}
	}
	/**
	 * Recomputes the select-all flag and the action mode from the current selection without
	 * touching any check box.
	 */
	public void onDownloadItemRefresh() {
		// Getting variables
		downsSelectedAll = false;
		
		if(selectedDownloadIndexes.size() == appData.dItems.size())
			downsSelectedAll = true;
		
		if(selectedDownloadIndexes.size() >= 1)
			decideActionMode();
		else if(myActMode != null)
			myActMode.finish();
	}
	
	private void shareFilesFromDownloads() {
		String fileNames = "";
		String fileNamesTitle = " ";

		
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			fileNames = fileNames + appData.dItems.get(selectedDownloadIndexes.get(i)).fileName + "\n\n";
			fileNamesTitle = fileNamesTitle + appData.dItems.get(selectedDownloadIndexes.get(i)).fileName
					+ ", ";
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, fileNames + " ( "
		 + appData.appRes.getString(R.string.share_text_title)
		 + " " + appData.appPrefs.getString("pref_app_market_url"
				 , "market://details?id=com.example.app") + " )");
		i.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.share_text_content) + fileNamesTitle);
		i.setType("text/plain");
		mActivity.startActivityForResult(i, ResultCodes.SHAREFILE_RESULTCODE);
	}
	
	/**
	 * Starts each selected item in selection order.
	 */
	private void resumeDownloads() {
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			appData.dItems.get(selectedDownloadIndexes.get(i)).startDownload();
		}
	}
	/**
	 * Stops each selected item in selection order.
	 */
	private void pauseDownloads() {
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			appData.dItems.get(selectedDownloadIndexes.get(i)).stopDownload();
		}
	}
	/**
	 * Restarts each selected item in selection order.
	 */
	private void restartDownloads() {
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			appData.dItems.get(selectedDownloadIndexes.get(i)).restartDownload();
		}
	}
	
	/**
	 * Strips slashes and backslashes so the new name stays in the same folder, repoints every
	 * entry that had the old path, renames the file on disk, rebuilds the rows and saves. Example:
	 * /sd/a/song.mp3 with the input x/y.mp3 becomes /sd/a/xy.mp3.
	 */
	private void renameFile(File file, String newName) {
		// Removing path dividers from the new file name
		newName = newName.replace("/", "");
		newName = newName.replace("\\", "");
		
		for(int i = 0; i < appData.dItems.size(); i++) {
			// Entries are matched by full path, so every item that stored this file is updated.
			if(appData.dItems.get(i).sdCardPath.equals(file.getAbsolutePath())) {
				appData.dItems.get(i).sdCardPath = file.getParent() + "/" + newName;
				appData.dItems.get(i).fileName = newName;
			}
		}
		
		file.renameTo(new File(file.getParent() + "/" + newName));
		
		adaptDownloadLayouts();
		
		// Saving prefs
		appData.writePrefs();
	}
	
	private void shareFileFromDownloads() {
		if(selectedDownloadIndexes.size() == 1) {
			try {
				File clickedFile = new File(appData.dItems.get(selectedDownloadIndexes.get(0)).sdCardPath);
				String fileName = clickedFile.getName();
				String fileNameTitle = clickedFile.getName();

				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clickedFile));
				i.putExtra(Intent.EXTRA_TEXT, fileName);
				i.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.share_text_content) + " " + fileNameTitle);
				String mimetype = "file/*";
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				if(mime != null && fileExt(clickedFile.getName()) != null)
					mimetype = mime.getMimeTypeFromExtension(fileExt(clickedFile.getName()).substring(1));
				i.setType(mimetype);
				mActivity.startActivityForResult(i, ResultCodes.SHAREFILE_RESULTCODE);
			} catch(Exception e) {
				// Information
				Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_not_supported), Toast.LENGTH_SHORT).show();
			}
		}
		else if(selectedDownloadIndexes.size() > 1) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> files = new ArrayList<Uri>();
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String fileNames = "";
			String fileNamesTitle = "";
			for(int j = 0; j < selectedDownloadIndexes.size(); j++) {
				File file = new File(appData.dItems.get(selectedDownloadIndexes.get(j)).sdCardPath);
			    Uri uri = Uri.fromFile(file);
			    files.add(uri);
			    fileNames = fileNames + file.getName() + "\n";
			    // Subject names are joined with |, e.g. a.mp3|b.mp3|.
			    fileNamesTitle = fileNamesTitle + file.getName() + "|";
			}
			i.putExtra(Intent.EXTRA_STREAM, files);
			i.putExtra(Intent.EXTRA_TEXT, fileNames);
			i.putExtra(Intent.EXTRA_SUBJECT, appData.appRes.getString(R.string.share_text_content) + fileNamesTitle);
	        i.setType("file/*");
	        mActivity.startActivityForResult(i, ResultCodes.SHAREFILE_RESULTCODE);
		}
	}
	/**
	 * Registers the file in MediaStore as audio usable as ringtone, notification and alarm, and
	 * sets it as the default alarm. The default ringtone and notification also switch to it, but
	 * only when their current title, once unwrapped, already equals this file's name.
	 */
	private void setMusicAlarmFromFiles(File file) {
		if(file != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String mimetype = mime.getMimeTypeFromExtension(
					fileExt(file.getAbsolutePath()).substring(1));

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
			values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.app_name));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);
			
			// getContentUriForPath picks the internal or external audio table based on the path.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
					
			Ringtone myRingMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			Ringtone myNotificationMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			Ringtone myAlarmMedia =RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			
			String defaultRingtoneName = "";
			String defaultNotificationName = "";
			String defaultAlarmName = "";
			
			// A title is cut to the text between its first ( and last ), e.g. Default (beep.ogg)
			// gives beep.ogg, so it can be compared with a bare file name.
			if(myRingMedia != null) {
				defaultRingtoneName = myRingMedia.getTitle(mActivity);
				if(defaultRingtoneName.indexOf("(") != -1 && defaultRingtoneName.lastIndexOf(")") != -1)
					defaultRingtoneName =  defaultRingtoneName.substring(
							defaultRingtoneName.indexOf("(") + 1, defaultRingtoneName.lastIndexOf(")"));
			}
			if(myNotificationMedia != null) {
				defaultNotificationName = myNotificationMedia.getTitle(mActivity);
				if(defaultNotificationName.indexOf("(") != -1 && defaultNotificationName.lastIndexOf(")") != -1)
					defaultNotificationName =  defaultNotificationName.substring(
							defaultNotificationName.indexOf("(") + 1, defaultNotificationName.lastIndexOf(")"));
			}
			if(myAlarmMedia != null) {
				defaultAlarmName = myAlarmMedia.getTitle(mActivity);
				if(defaultAlarmName.indexOf("(") != -1 && defaultAlarmName.lastIndexOf(")") != -1)
					defaultAlarmName =  defaultAlarmName.substring(
							defaultAlarmName.indexOf("(") + 1, defaultAlarmName.lastIndexOf(")"));
			}
			
			boolean isRingtoneAlarm = true;
			
			if(!defaultRingtoneName.equals(file.getName()))
				isRingtoneAlarm = false;
			
			boolean isNotificationAlarm = true;
			
			if(!defaultNotificationName.equals(file.getName()))
				isNotificationAlarm = false;
			
			boolean isAlarmAlarm = true;
			
			if(!defaultAlarmName.equals(file.getName()))
				isAlarmAlarm = false;
			
			// Any earlier row for the same path is deleted first, so the insert does not leave two
			// entries for one file.
			mActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA
					+ "=?", new String[]{file.getAbsolutePath()});
			Uri newUri = mActivity.getContentResolver().insert(uri, values);
			
			// The alarm is always set; notification and ringtone follow only when they already
			// used this file's name.
			RingtoneManager.setActualDefaultRingtoneUri(
					mActivity, RingtoneManager.TYPE_ALARM, newUri);	
			
			if(isNotificationAlarm) {
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
			}
			if(isRingtoneAlarm) {
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity, RingtoneManager.TYPE_RINGTONE, newUri);
			}
			
			Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_alarm), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same registration as the alarm method, but here the ringtone is always set and notification
	 * and alarm follow only when their current title matches this file's name.
	 */
	private void setMusicRingtoneFromFiles(File file) {
		if(file != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String mimetype = mime.getMimeTypeFromExtension(
					fileExt(file.getAbsolutePath()).substring(1));

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
			values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.app_name));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);
			
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
					
			Ringtone myRingMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			Ringtone myNotificationMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			Ringtone myAlarmMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			
			String defaultRingtoneName = "";
			String defaultNotificationName = "";
			String defaultAlarmName = "";
			
			if(myRingMedia != null) {
				defaultRingtoneName = myRingMedia.getTitle(mActivity);
				if(defaultRingtoneName.indexOf("(") != -1 && defaultRingtoneName.lastIndexOf(")") != -1)
					defaultRingtoneName =  defaultRingtoneName.substring(
							defaultRingtoneName.indexOf("(") + 1, defaultRingtoneName.lastIndexOf(")"));
			}
			if(myNotificationMedia != null) {
				defaultNotificationName = myNotificationMedia.getTitle(mActivity);
				if(defaultNotificationName.indexOf("(") != -1 && defaultNotificationName.lastIndexOf(")") != -1)
					defaultNotificationName =  defaultNotificationName.substring(
							defaultNotificationName.indexOf("(") + 1, defaultNotificationName.lastIndexOf(")"));
			}
			if(myAlarmMedia != null) {
				defaultAlarmName = myAlarmMedia.getTitle(mActivity);
				if(defaultAlarmName.indexOf("(") != -1 && defaultAlarmName.lastIndexOf(")") != -1)
					defaultAlarmName =  defaultAlarmName.substring(
							defaultAlarmName.indexOf("(") + 1, defaultAlarmName.lastIndexOf(")"));
			}
			
			boolean isRingtoneAlarm = true;
			
			if(!defaultRingtoneName.equals(file.getName()))
				isRingtoneAlarm = false;
			
			boolean isNotificationAlarm = true;
			
			if(!defaultNotificationName.equals(file.getName()))
				isNotificationAlarm = false;
			
			boolean isAlarmAlarm = true;
			
			if(!defaultAlarmName.equals(file.getName()))
				isAlarmAlarm = false;
			
			mActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA
					+ "=?", new String[]{file.getAbsolutePath()});
			Uri newUri = mActivity.getContentResolver().insert(uri, values);
			
			if(isAlarmAlarm) {
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity, RingtoneManager.TYPE_ALARM, newUri);
			}
			if(isNotificationAlarm)	{
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
			}
			
			// The ringtone is set unconditionally, after the optional alarm and notification
			// updates.
			RingtoneManager.setActualDefaultRingtoneUri(
					mActivity, RingtoneManager.TYPE_RINGTONE, newUri);
			
			Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_ringtone), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same registration again, with the notification always set and ringtone and alarm following
	 * only when their current title matches this file's name.
	 */
	private void setMusicNotificationFromFiles(File file) {
		if(file != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String mimetype = mime.getMimeTypeFromExtension(
					fileExt(file.getAbsolutePath()).substring(1));

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
			values.put(MediaStore.Audio.Media.ARTIST, appData.appRes.getString(R.string.app_name));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, true);
			
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
					
			Ringtone myRingMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			Ringtone myNotificationMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			Ringtone myAlarmMedia = RingtoneManager.getRingtone
					(mActivity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			
			String defaultRingtoneName = "";
			String defaultNotificationName = "";
			String defaultAlarmName = "";
			
			if(myRingMedia != null) {
				defaultRingtoneName = myRingMedia.getTitle(mActivity);
				if(defaultRingtoneName.indexOf("(") != -1 && defaultRingtoneName.lastIndexOf(")") != -1)
					defaultRingtoneName =  defaultRingtoneName.substring(
							defaultRingtoneName.indexOf("(") + 1, defaultRingtoneName.lastIndexOf(")"));
			}
			if(myNotificationMedia != null) {
				defaultNotificationName = myNotificationMedia.getTitle(mActivity);
				if(defaultNotificationName.indexOf("(") != -1 && defaultNotificationName.lastIndexOf(")") != -1)
					defaultNotificationName =  defaultNotificationName.substring(
							defaultNotificationName.indexOf("(") + 1, defaultNotificationName.lastIndexOf(")"));
			}
			if(myAlarmMedia != null) {
				defaultAlarmName = myAlarmMedia.getTitle(mActivity);
				if(defaultAlarmName.indexOf("(") != -1 && defaultAlarmName.lastIndexOf(")") != -1)
					defaultAlarmName =  defaultAlarmName.substring(
							defaultAlarmName.indexOf("(") + 1, defaultAlarmName.lastIndexOf(")"));
			}
			
			boolean isRingtoneAlarm = true;
			
			if(!defaultRingtoneName.equals(file.getName()))
				isRingtoneAlarm = false;
			
			boolean isNotificationAlarm = true;
			
			if(!defaultNotificationName.equals(file.getName()))
				isNotificationAlarm = false;
			
			boolean isAlarmAlarm = true;
			
			if(!defaultAlarmName.equals(file.getName()))
				isAlarmAlarm = false;
			
			mActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA
					+ "=?", new String[]{file.getAbsolutePath()});
			
			Uri newUri = mActivity.getContentResolver().insert(uri, values);
			
			if(isAlarmAlarm) {
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity, RingtoneManager.TYPE_ALARM, newUri);	
			}
			// The notification is set unconditionally, between the optional alarm and ringtone
			// updates.
			RingtoneManager.setActualDefaultRingtoneUri(
					mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
			
			if(isRingtoneAlarm) {
				RingtoneManager.setActualDefaultRingtoneUri(
						mActivity, RingtoneManager.TYPE_RINGTONE, newUri);
			}
			
			Toast.makeText(mActivity, appData.appRes.getString(R.string.toast_notification), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Offers the image through a chooser to apps that accept ACTION_ATTACH_DATA, such as those
	 * setting wallpaper; the MIME type goes both into the intent type and into a mimeType extra.
	 */
	private void setImageWallpaper(String filePath) {
		File wallpaperImage = new File(filePath);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimetype = mime.getMimeTypeFromExtension(
				fileExt(wallpaperImage.getAbsolutePath()).substring(1));
		Uri uri = Uri.fromFile(wallpaperImage);
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, mimetype);
		intent.putExtra("mimeType", mimetype);
		mActivity.startActivityForResult(Intent.createChooser(intent, getText(R.string.set_image_as)), ResultCodes.SETIMAGE_RESULTCODE);
	}
	/**
	 * Zips the selected files that still exist on disk into the download folder from preferences,
	 * on a background AsyncTask; missing files are skipped.
	 */
	@SuppressLint("NewApi")
	private void packDownloadsZip() {

		
		// Creating Files
		ArrayList<String> file_arr = new ArrayList<String>();
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			if(new File(appData.dItems.get(selectedDownloadIndexes.get(i)).sdCardPath).exists())
				file_arr.add(appData.dItems.get(selectedDownloadIndexes.get(i)).sdCardPath); 
		}
		String[] filesToPack = new String[file_arr.size()];
		for(int i = 0; i < file_arr.size(); i++) {
			filesToPack[i] = file_arr.get(i);
		}
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
		String downloadDirectory;
		// Both branches read the same preference and differ only in the default folder used when
		// it is unset.
		if (SDK_INT >= 8) {
			downloadDirectory = appData.appPrefs.getString("pref_download_root_download_folder"
					, appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
		}
		else {
			downloadDirectory = appData.appPrefs.getString("pref_download_root_download_folder"
					, ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		}
		
		ZipPacker myZipPacker = new ZipPacker(appData.appContext, downloadDirectory);
		// From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run alongside
		// other AsyncTasks, instead of queuing behind them as plain execute does on newer
		// versions.
		if (SDK_INT >= 11) {
			myZipPacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesToPack);
		} else {
			myZipPacker.execute(filesToPack);
		} 
	}
	/**
	 * Unpacks the given zip on a background AsyncTask, with the same choice of executor as
	 * packing.
	 */
	@SuppressLint("NewApi")
	private void unPackZipFile(File zipFile) {
		ZipUnpacker myZipUnpacker = new ZipUnpacker(mActivity);
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= 11) {
			myZipUnpacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{zipFile.getAbsolutePath()});
		} else { 
			myZipUnpacker.execute(new String[]{zipFile.getAbsolutePath()});
		} 
	}
	/**
	 * Each existing selected file is moved or added to position 0 in turn, so the file processed
	 * last ends up first; for example, selecting a then b gives b, a followed by the rest. The
	 * play position is then set to 0 and the activity is told to update the playlist.
	 */
	public void addFilesToPlaylist() {
		// Moving selected files to the top of the play list, adding those not yet in it
		ArrayList<File> filesToAdd = new ArrayList<File>();
		for(int i = 0; i < selectedDownloadIndexes.size(); i++) {
			File addedFile = new File(appData.dItems.get(selectedDownloadIndexes.get(i)).sdCardPath);
			if(addedFile.exists())
				filesToAdd.add(addedFile);
		}

		int filesBeenAdded = 0;
		int filesBeenAddedWhere = -1;
		for(int i = 0; i < filesToAdd.size(); i++) {
			
			File currentFile = filesToAdd.get(i);
			
			boolean fileAlreadyExist = false;
			int fileAlreadyExistAt = -1;
			
			// Checking whether the file is already in the play list
			if(appData.playlist != null && currentFile != null) {
				for(int j = 0; j < appData.playlist.size(); j++) {
					// If a path occurs more than once, the last match is the one that gets moved.
					if(appData.playlist.get(j) != null && appData.playlist.get(j).filePath.equals(currentFile.getAbsolutePath())) {
						fileAlreadyExist = true;
						fileAlreadyExistAt = j;
					}
				}
			}

			// If it is not found, it will be added at the top
			if(!fileAlreadyExist) {

				PlaylistItem newAddedItem = new PlaylistItem();
				newAddedItem.filePath = currentFile.getAbsolutePath();
				appData.playlist.add(0, newAddedItem);
			}

			// But if it is found, it will be moved to the top
			else	{

				PlaylistItem newAddedItem = appData.playlist.get(fileAlreadyExistAt);
				appData.playlist.remove(fileAlreadyExistAt);
				appData.playlist.add(0, newAddedItem);
			}
			
			filesBeenAdded++;
			filesBeenAddedWhere = 0;
		}

		
		// The added file will be selected
		if(filesBeenAddedWhere != -1) {
			// Points playback at the first entry, which is the last file moved or added; with no
			// existing files nothing changes.
			appData.playListPos = filesBeenAddedWhere;
		}
		
		// The playlist is saved before the activity is told about it.
		appData.writePrefs();
		
		// Telling Activity to Add files to playlist
		if(myCallback == null)
			myCallback = (MainActivity) getActivity();
		if(myCallback != null)
			myCallback.sendToActivity(null, "addFilesToPlaylist");
	}
	
	private void initViews() {
	}
	@Override
	public void showCalled() {
		// Runs the single-download check each time the fragment is shown, so switching to this tab
		// may open the details view.
		downloadDetailsCheck();
		super.showCalled();
	}

	
	/*********************************************** Notifications ******************************************************/

	@TargetApi(16)
	private void downloadNotificate(String fileName, String progress, FileTypes fileType) {
	}
	@TargetApi(16)
	private void downloadFinishNotificate(String fileName, String progress, FileTypes fileType) {
	}
}
