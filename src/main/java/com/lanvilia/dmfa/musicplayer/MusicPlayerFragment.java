/*
 * Runs a playlist-based media player screen: it builds a header with transport buttons, lists the
 * tracks held in appData.playlist, and drives one MediaPlayer through them. Header buttons, menu
 * items, activity commands from sendToFragment and media-button broadcasts all lead to the same
 * few steps: they move appData.playListPos and call initPlaylist. initPlaylist calls playThis to
 * reset, load and asynchronously prepare the current file, then rebuilds the row views. The
 * prepared listener starts playback, and the completion listener picks the next position from the
 * shuffle and repeat modes. Play state lives in shared appData fields (playerMode, playListPos,
 * shuffleMode, repeatMode, playerIsActive) and in isMusicPlayerActive and playedCount here.
 * onCreateView must set playerListView and run addMusicHeader before initMusicPlayer, because the
 * listeners use the views those steps assign.
 */
package com.lanvilia.dmfa.musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.MenuItemTypes;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Random;

public class MusicPlayerFragment extends MyFragment {

	/**
	 * Inflated layout from onCreateView; the info card, the playlist container and the header
	 * container are all looked up under it.
	 */
	private View rootView;
	/**
	 * Single player, also handed to mHeader; it is null only between onDetach and the next
	 * onAttach, which is why many paths test it before use.
	 */
	private MediaPlayer musicPlayer;
	/**
	 * Container the playlist rows are inflated into; it stays null until onCreateView, and
	 * sendToFragment uses that to decide whether to play now or defer through playAtStart.
	 */
	private LinearLayout playerListView;
	/**
	 * Set by playThis once an existing file is loaded, and cleared by refreshPlaylist after a
	 * reset and by onAttach with a new player. playMusic uses it to choose between loading the
	 * current track and resuming with start(), and the completion listener only advances while it
	 * is set.
	 */
	private boolean isMusicPlayerActive;
	private ImageView shuffleBtn;
	private ImageView repeatBtn;
	private ImageView playPauseBtn;
	private ImageView prevBtn;
	private ImageView nextBtn;
	/**
	 * Overlays that stay visible while shuffle or repeat is off; hiding one marks that mode as on.
	 */
	private ImageView shuffleBtnOverlay;
	private ImageView repeatBtnOverlay;
	/**
	 * Custom view added behind the header controls; it is given appData, the player and the name
	 * of each loaded song.
	 */
	private MusicHeader mHeader;

	// set when files are added before the list view exists, so the playlist
	// is started once the player is initialized
	private boolean playAtStart;

	private int playedCount; // to consume all playlist at repeat off mode

	/**
	 * The player is made here, not in onCreateView, so it exists before any "addFilesToPlaylist"
	 * command arrives. onDetach releases it, and onAttach makes a new one if the fragment is
	 * attached again.
	 */
	public MusicPlayerFragment() {
		// CONSTRUCTOR
		musicPlayer = new MediaPlayer();
		isMusicPlayerActive = false;
		playAtStart = false;
	}

	/**
	 * Builds the screen in a fixed order: the dismissible info card, then playerListView, then the
	 * header, then initMusicPlayer, which needs both the header buttons and the list container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.player_layout, container, false);

		// appData is filled here when it is still null, since every later step reads preferences
		// or resources through it.
		if (appData == null) {
			appData = AD.getInstance(getActivity().getBaseContext());
		}

		// The card is shown until its got-it text is tapped once; the flag then persists in
		// preferences across launches.
		if (appData.appPrefs.getBoolean("pref_music_is_music_info_dismissed",
				ADDef.DEFLT_MUSIC_IS_MUSIC_INFO_DISMISSED)) {

			rootView.findViewById(R.id.info_card_music_layout).setVisibility(
					View.GONE);
		} else {
			rootView.findViewById(R.id.info_card_music_layout).setVisibility(
					View.VISIBLE);
			// add listener to got it button
			View gotIt = rootView.findViewById(
					R.id.info_card_music_layout).findViewById(
					R.id.music_got_it_text);
			gotIt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final View infoCard = rootView
							.findViewById(R.id.info_card_music_layout);

					// With animations on, the card slides right by its own width over 300 ms, and
					// it is hidden and the flag saved only when the slide ends; without animations
					// both happen at once.
					if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
						TranslateAnimation trnsltAnimation = new TranslateAnimation(
								0, infoCard.getWidth(), 0, 0);
						trnsltAnimation.setDuration(300);
						// Fill-after holds the card at its slid-out position until onAnimationEnd
						// hides it, so it does not snap back for a frame.
						trnsltAnimation.setFillAfter(true);
						trnsltAnimation.setFillEnabled(true);
						trnsltAnimation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
										// do nothing
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
										// do nothing
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										infoCard.setVisibility(View.GONE);

										// write info card visibility flag to
										// preferences
										AD.applyPrefs(appData.appPrefs
												.edit()
												.putBoolean(
														"pref_music_is_music_info_dismissed",
														true));
									}
								});
						infoCard.startAnimation(trnsltAnimation);
					} else {
						infoCard.setVisibility(View.GONE);
						AD.applyPrefs(appData.appPrefs
								.edit()
								.putBoolean(
										"pref_music_is_music_info_dismissed",
										true));
					}

				}

			});
		}

		playerListView = (LinearLayout) rootView
				.findViewById(R.id.playerPlayList);

		addMusicHeader();

		initMusicPlayer();
		setHasOptionsMenu(true);

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		return rootView;
	}

	/**
	 * Inflates the header and gives it a fixed height of 270 dp, converted to pixels with the
	 * current display density. It then stores the control references and inserts the header at the
	 * top of the container. It must run before initMusicPlayer, which attaches listeners to these
	 * controls.
	 */
	public void addMusicHeader() {
		// add header
		LayoutInflater inflater = (LayoutInflater) appData.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout headerLayout = (RelativeLayout) inflater.inflate(
				R.layout.music_player_header_layout, null);
		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270,
								appData.appRes.getDisplayMetrics())));

		shuffleBtn = (ImageView) headerLayout.findViewById(R.id.music_player_shuffle_btn);
		repeatBtn = (ImageView) headerLayout.findViewById(R.id.music_player_repeat_btn);

		shuffleBtnOverlay = (ImageView) headerLayout
				.findViewById(R.id.music_player_shuffle_btn_overlay);
		repeatBtnOverlay = (ImageView) headerLayout
				.findViewById(R.id.music_player_repeat_btn_overlay);

		// set initial values
		if (appData.shuffleMode.equals(PlayModeTypes.shuffle_on)) {
			shuffleBtnOverlay.setVisibility(View.GONE);
		}
		if (appData.repeatMode.equals(PlayModeTypes.repeat_on)) {
			repeatBtnOverlay.setVisibility(View.GONE);
		}
		playPauseBtn = (ImageView) headerLayout
				.findViewById(R.id.music_player_play_pause_btn);

		prevBtn = (ImageView) headerLayout.findViewById(R.id.music_player_prev_btn);

		nextBtn = (ImageView) headerLayout.findViewById(R.id.music_player_next_btn);

		mHeader = new MusicHeader(appData.appContext);
		mHeader.appData = appData;
		mHeader.musicPlayer = musicPlayer;
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Index 0 places mHeader first among the header's children, so the controls added by the
		// layout are drawn over it.
		headerLayout.addView(mHeader, 0);

		LinearLayout headerContainer = (LinearLayout) rootView
				.findViewById(R.id.playerLayoutContainer);
		// Index 0 puts the header above whatever the container layout already holds.
		headerContainer.addView(headerLayout, 0);

	}

	/**
	 * While the inherited initialized flag is false, it tells the activity the music screen has
	 * loaded. If playback is already running, for example on return to this screen, it also asks
	 * the activity to start the progress updater.
	 */
	@Override
	public void onResume() {

		if (!initialized) {
			if (myCallback == null) {
				myCallback = (MainActivity) getActivity();
			}
			if (myCallback != null) {
				myCallback.sendToActivity(null, "fragmentLoadedMusic");
			}

		}

		// if music playing, then autostart progress bar updater
		if (musicPlayer != null && appData != null
				&& appData.playerMode == PlayModeTypes.player_playing) {
			if (myCallback == null) {
				myCallback = (MainActivity) getActivity();
			}
			// This is the same playerIsActive guard used in playThis and playMusic, so the updater
			// command is sent only while that flag is clear.
			if (!appData.playerIsActive && myCallback != null) {
				myCallback.sendToActivity(null,
						"startPlayerProgressBarUpdater");
			}
		}

		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Replaces the menu with a settings item, plus rate and remove-ads items that depend on
	 * preferences. It then themes the action bar and, on Lollipop or later, the status bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();

		MenuItemCompat.setShowAsAction(menu.add(100, MenuItemTypes.mainOptions, MenuItemTypes.mainOptions,
				R.string.menu_settings),
				MenuItemCompat.SHOW_AS_ACTION_NEVER);

		// set rate this app option menu
		boolean rateThisAppEnabled = true;
		// The rate item appears only when the publishing network preference equals
		// PublishingNetworks.google; a null appData also hides it.
		if (appData == null
				|| !appData.appPrefs.getString("pref_app_publishing_network",
						ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(
						PublishingNetworks.google)) {
			rateThisAppEnabled = false;
		}
		if (rateThisAppEnabled) {
			MenuItemCompat.setShowAsAction(menu.add(100, MenuItemTypes.mainRateUs, MenuItemTypes.mainRateUs,
					R.string.menu_rate_app),
					MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}

		// set upgrade premium option menu
		boolean upgradePremiumEnabled = true;
		// The remove-ads item (id 909) needs the google network, a minimum API level preference
		// other than 7, and no recorded remove-ads purchase; any failing check hides it.
		if (appData == null
				|| !appData.appPrefs.getString("pref_app_publishing_network",
						ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(
						PublishingNetworks.google)) {
			upgradePremiumEnabled = false;
		} else if (appData.appPrefs.getInt(
						"pref_app_publishing_min_api_level",
						ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL) == 7) {
			upgradePremiumEnabled = false;
		} else if (appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased",
				ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED)) {
			upgradePremiumEnabled = false;
		}

		if (upgradePremiumEnabled) {
			MenuItemCompat.setShowAsAction(menu.add(100, 909, 909,
					R.string.menu_remove_ads),
					MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}

		// The title and music colours are reapplied each time the menu is rebuilt, which the
		// transport methods trigger through supportInvalidateOptionsMenu.
		final ActionBar ab = getActionBar();
		ab.setDisplayShowCustomEnabled(false);

		ab.setTitle(R.string.tab_text_player);
		ab.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(
				R.color.c_ld_action_bar_music_background)));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor only takes effect when the window draws system bar backgrounds and
			// the status bar is not translucent, so the flags are changed first.
			Window window = mActivity.getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.c_ld_status_bar_music_background));
		}

		// An empty playlist clears any subtitle left on the shared action bar.
		if (appData.playlist.size() <= 0) {
			getActionBar().setSubtitle(null);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Each menu id maps to one mode change or one transport call. Every item is reported as
	 * handled by returning true, including ids not listed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MenuItemTypes.musicShuffleOnMode) {
			appData.shuffleMode = PlayModeTypes.shuffle_on;
		} else if (item.getItemId() == MenuItemTypes.musicShuffleOffMode) {
			appData.shuffleMode = PlayModeTypes.shuffle_off;
		} else if (item.getItemId() == MenuItemTypes.musicRepeatOnMode) {
			appData.repeatMode = PlayModeTypes.repeat_on;
		} else if (item.getItemId() == MenuItemTypes.musicRepeatOffMode) {
			appData.repeatMode = PlayModeTypes.repeat_off;
		} else if (item.getItemId() == MenuItemTypes.musicPlayMusic) {
			playMusic();
		} else if (item.getItemId() == MenuItemTypes.musicPauseMusic) {
			pauseMusic();
		} else if (item.getItemId() == MenuItemTypes.musicNextMusic) {
			nextMusic();
		} else if (item.getItemId() == MenuItemTypes.musicPrevMusic) {
			previousMusic();
		}
		return true;
	}

	/**
	 * Moves playListPos to a random other track under shuffle, or otherwise to the next track in
	 * order, wrapping at the end, and then restarts through initPlaylist. Example without shuffle:
	 * size 5 and position 4 give 5, and 5 % 5 = 0, the first track.
	 */
	private void nextMusic() {

		if (appData.playlist.size() > 0 && musicPlayer != null) {

			if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
				// A fresh Random seeded from the current time is made on each call. The draw is
				// made non-negative, reduced modulo the size, and moved one step when it lands on
				// the current track. Example: size 5, position 2 and draw 12 give 12 % 5 = 2,
				// equal to the current track, so 3 is chosen. With one track the step wraps back
				// to 0.
				Random randomGenerator = new Random(Calendar.getInstance()
						.getTimeInMillis());
				int rndPos = randomGenerator.nextInt();
				if (rndPos < 0) {
					rndPos *= -1;
				}
				rndPos = rndPos % appData.playlist.size();
				if (rndPos == appData.playListPos) {
					rndPos++;
					rndPos = rndPos % appData.playlist.size();
				}
				appData.playListPos = rndPos;
			} else {
				appData.playListPos = appData.playListPos + 1;
			}
			// The sign guard and the final modulo keep the position inside 0 to size-1, whichever
			// branch ran.
			if (appData.playListPos < 0) {
				appData.playListPos = appData.playListPos * -1;
			}
			appData.playListPos = appData.playListPos % appData.playlist.size();
			// A manual skip restarts the repeat-off count, so a full pass of the list follows from
			// this track.
			playedCount = 0;
			initPlaylist();
		}

		// The mode becomes playing and the menu is rebuilt even when the list is empty or the
		// player has been released.
		appData.playerMode = PlayModeTypes.player_playing;
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * Mirror of nextMusic. Shuffle picks a random other track in the same way; otherwise the
	 * position steps back and wraps from 0 to the last index, so position 0 in a list of 5 becomes
	 * 4.
	 */
	private void previousMusic() {

		if (appData.playlist.size() > 0 && musicPlayer != null) {

			if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
				Random randomGenerator = new Random(Calendar.getInstance()
						.getTimeInMillis());
				int rndPos = randomGenerator.nextInt();
				if (rndPos < 0) {
					rndPos *= -1;
				}
				rndPos = rndPos % appData.playlist.size();
				if (rndPos == appData.playListPos) {
					rndPos++;
					rndPos = rndPos % appData.playlist.size();
				}
				appData.playListPos = rndPos;
			} else {
				if (appData.playListPos != 0) {
					appData.playListPos = appData.playListPos - 1;
				} else {
					appData.playListPos = appData.playlist.size() - 1;
				}
			}
			if (appData.playListPos < 0) {
				appData.playListPos = appData.playListPos * -1;
			}
			appData.playListPos = appData.playListPos % appData.playlist.size();
			playedCount = 0;
			initPlaylist();

		}

		appData.playerMode = PlayModeTypes.player_playing;
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * Handles string commands from the activity, ignores null or unknown commands, and always
	 * returns null. The next and previous commands repeat the steps of nextMusic and previousMusic
	 * inline.
	 */
	@Override
	public Object sendToFragment(Object data, String command) {

		if (command != null) {
			if (command.equals("addFilesToPlaylist")) {

				// Before onCreateView the row container does not exist, so playback is deferred
				// and initMusicPlayer starts it through playAtStart.
				if (playerListView != null) {
					initPlaylist();
				} else {
					playAtStart = true;
				}

			} else if (command.equals("musicPlayerRemoteMediaPlay")) {
				playMusic();
			} else if (command.equals("musicPlayerRemoteMediaPause")) {
				pauseMusic();
			} else if (command.equals("musicPlayerRemoteMediaNext")) {
				if (appData.playlist.size() > 0 && musicPlayer != null) {

					if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
						Random randomGenerator = new Random(Calendar
								.getInstance().getTimeInMillis());
						int rndPos = randomGenerator.nextInt();
						if (rndPos < 0) {
							rndPos *= -1;
						}
						rndPos = rndPos % appData.playlist.size();
						if (rndPos == appData.playListPos) {
							rndPos++;
							rndPos = rndPos % appData.playlist.size();
						}
						appData.playListPos = rndPos;
					} else {
						appData.playListPos = appData.playListPos + 1;
					}
					if (appData.playListPos < 0) {
						appData.playListPos = appData.playListPos * -1;
					}
					appData.playListPos = appData.playListPos
							% appData.playlist.size();
					playedCount = 0;
					initPlaylist();
				}

				appData.playerMode = PlayModeTypes.player_playing;
				mActivity.supportInvalidateOptionsMenu();
			} else if (command.equals("musicPlayerRemoteMediaPrev")) {
				if (appData.playlist.size() > 0 && musicPlayer != null) {

					if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
						Random randomGenerator = new Random(Calendar
								.getInstance().getTimeInMillis());
						int rndPos = randomGenerator.nextInt();
						if (rndPos < 0) {
							rndPos *= -1;
						}
						rndPos = rndPos % appData.playlist.size();
						if (rndPos == appData.playListPos) {
							rndPos++;
							rndPos = rndPos % appData.playlist.size();
						}
						appData.playListPos = rndPos;
					} else {
						if (appData.playListPos != 0) {
							appData.playListPos = appData.playListPos - 1;
						} else {
							appData.playListPos = appData.playlist.size() - 1;
						}
					}
					if (appData.playListPos < 0) {
						appData.playListPos = appData.playListPos * -1;
					}
					appData.playListPos = appData.playListPos
							% appData.playlist.size();
					playedCount = 0;
					initPlaylist();

				}

				appData.playerMode = PlayModeTypes.player_playing;
				mActivity.supportInvalidateOptionsMenu();
			}
		}
		return null;
	}

	/**
	 * Replaces a player released by onDetach. The new player gets its listeners only in
	 * initMusicPlayer and is handed to mHeader only in addMusicHeader, so both wait for the next
	 * onCreateView.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (musicPlayer == null) {
			musicPlayer = new MediaPlayer();
			isMusicPlayerActive = false;
		}
	}

	/**
	 * Stops and releases the player when the fragment detaches. The released MediaPlayer is
	 * dropped and the mode set to paused, and playerIsActive is cleared so the activity's updater
	 * state matches.
	 */
	@Override
	public void onDetach() {

		// isPlaying and stop can throw IllegalStateException in some player states; the catch lets
		// detach finish regardless.
		try {
			if (musicPlayer != null) {
				if (musicPlayer.isPlaying()) {
					musicPlayer.stop();
				}
				musicPlayer.release();
				musicPlayer = null;
				appData.playerMode = PlayModeTypes.player_paused;
				appData.playerIsActive = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDetach();
	}

	/**
	 * Observer callback. A music-player clear notice rebuilds the list, and a music file update
	 * seeds an empty playlist from the scanned files. A file-manager home page update also
	 * rebuilds the list. Progress notices are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {

		ObserverData observerData = (ObserverData) data;

		if (observerData.mState == ModelStates.musicplayer) {
			if (observerData.mAction == LauncherModelActions.musicPlayerProgressUpdate) {
				// do nothing
			}
			if (observerData.mAction == LauncherModelActions.musicPlayerClearList) {
				refreshPlaylist();
			}
			if (observerData.mAction == LauncherModelActions.musicPlayerFileUpdate) {
				// this is fired when auto added files finished

				// copy musics found to default playlist
				if (appData.playlist.size() == 0) {
					for (int i = 0; i < appData.audioFiles.size(); i++) {
						if (appData.audioFiles.get(i).length() > 1024 * 1024) {
							// if music file bigger than 1024kb
							PlaylistItem item = new PlaylistItem();
							item.filePath = appData.audioFiles.get(i)
									.getAbsolutePath();
							appData.playlist.add(0, item);
						}
					}
					// The new list is written to preferences once, after the loop.
					appData.writePrefs();
				}

			}
		}
		if (observerData.mState == ModelStates.fileManager) {
			if (observerData.mAction == LauncherModelActions.fileManagerHomePageDataUpdate) {
				refreshPlaylist();
			}
		}
	}

	/**
	 * Pause playing media
	 */
	private void pauseMusic() {
		// The mode becomes paused even when nothing is loaded, and the play/pause button reads
		// that mode to decide its next action.
		if (appData.playlist.size() > 0) {
			if (musicPlayer != null) {
				musicPlayer.pause();
			}
		}
		appData.playerMode = PlayModeTypes.player_paused;
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * Start playing media or resume playback
	 */
	private void playMusic() {
		// The first play after setup or a reset loads the current track through initPlaylist.
		// Later plays resume the prepared player with start() and first restart the progress
		// updater if its flag is clear.
		if (appData.playlist.size() > 0 && musicPlayer != null) {
			if (!isMusicPlayerActive) {
				initPlaylist();
				isMusicPlayerActive = true;
			} else {
				if (!appData.playerIsActive) {
					myCallback.sendToActivity(null,
							"startPlayerProgressBarUpdater");
				}
				musicPlayer.start();
			}

		}
		appData.playerMode = PlayModeTypes.player_playing;
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * Initialize Music Player
	 */
	@SuppressLint("NewApi")
	private void initMusicPlayer() {

		// prepareAsync in playThis returns at once, and playback only begins here, when
		// preparation completes.
		musicPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});

		// Auto-advance runs only while the mode is playing and a track has been loaded, so a pause
		// or a reset stops it.
		musicPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (appData.playerMode == PlayModeTypes.player_playing
						&& isMusicPlayerActive) {
					if (appData.playlist.size() > 0) {
						// Repeat off: each finished track raises playedCount, and the next track
						// is loaded only while the count is below the list size. Example with
						// three tracks after a skip sets the count to 0: finishing tracks gives
						// counts 1 and 2, so two more tracks play, and then 3, which stops after
						// the third track.
						if (appData.repeatMode == PlayModeTypes.repeat_off) {
							if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
								Random randomGenerator = new Random(Calendar
										.getInstance().getTimeInMillis());
								int rndPos = randomGenerator.nextInt();
								if (rndPos < 0) {
									rndPos *= -1;
								}
								rndPos = rndPos
										% appData.playlist.size();
								if (rndPos == appData.playListPos) {
									rndPos++;
									rndPos = rndPos
											% appData.playlist.size();
								}
								appData.playListPos = rndPos;
								playedCount++;

							} else {
								appData.playListPos = appData.playListPos + 1;
								playedCount++;
							}
							if (appData.playListPos < 0) {
								appData.playListPos = appData.playListPos * -1;
							}
							appData.playListPos = appData.playListPos
									% appData.playlist.size();
							if (playedCount < appData.playlist.size()) {
								initPlaylist();
							}
						} else if (appData.repeatMode == PlayModeTypes.repeat_on) {
							if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
								Random randomGenerator = new Random(Calendar
										.getInstance().getTimeInMillis());
								int rndPos = randomGenerator.nextInt();
								if (rndPos < 0) {
									rndPos *= -1;
								}
								rndPos = rndPos
										% appData.playlist.size();
								if (rndPos == appData.playListPos) {
									rndPos++;
									rndPos = rndPos
											% appData.playlist.size();
								}
								appData.playListPos = rndPos;
							} else {
								appData.playListPos = appData.playListPos + 1;
							}
							if (appData.playListPos < 0) {
								appData.playListPos = appData.playListPos * -1;
							}
							appData.playListPos = appData.playListPos
									% appData.playlist.size();
							initPlaylist();
						}
					}
				}
			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				previousMusic();

			}
		});

		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				nextMusic();

			}
		});

		// Each toggle flips the shared mode and shows the overlay when the mode turns off.
		shuffleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (appData.shuffleMode.equals(PlayModeTypes.shuffle_off)) {
					appData.shuffleMode = PlayModeTypes.shuffle_on;
					shuffleBtnOverlay.setVisibility(View.GONE);
				} else {
					appData.shuffleMode = PlayModeTypes.shuffle_off;
					shuffleBtnOverlay.setVisibility(View.VISIBLE);
				}

			}
		});

		repeatBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (appData.repeatMode.equals(PlayModeTypes.repeat_off)) {
					appData.repeatMode = PlayModeTypes.repeat_on;
					repeatBtnOverlay.setVisibility(View.GONE);
				} else {
					appData.repeatMode = PlayModeTypes.repeat_off;
					repeatBtnOverlay.setVisibility(View.VISIBLE);
				}

			}
		});

		// The branch follows the shared playerMode, and the button image is swapped after the
		// call.
		playPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// decide what to do
				if (appData.playerMode == PlayModeTypes.player_playing) {
					// player is playing, so pause music
					pauseMusic();

					playPauseBtn.setImageResource(R.drawable.resume_second);

				} else {
					// player is not playing, so play music if available
					playMusic();
					// change play pause btn image to paused icon
					playPauseBtn.setImageResource(R.drawable.pause_second);
				}

			}
		});

		// Rows are built here for the first time; initPlaylist and refreshPlaylist rebuild them
		// with the same loop.
		playerListView.removeAllViews();

		if (appData != null && appData.playlist != null
				&& appData.playlist.size() > 0) {
			for (int i = 0; i < appData.playlist.size(); i++) {
				LinearLayout.inflate(appData.appContext,
						R.layout.playlist_item_layout, playerListView);

				// Each inflated row keeps the layout's ids, and findViewById returns the first
				// match. Every child is renamed to R.id.unique_id once configured, which leaves
				// the newest row as the only match on the next pass.
				LinearLayout itmLayout = (LinearLayout) playerListView
						.findViewById(R.id.playlistItem);
				itmLayout.setId(R.id.unique_id);
				// The row's index is kept in its tag, read back on click, and reduced modulo the
				// current list size.
				itmLayout.setTag(i);
				itmLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						appData.playListPos = (Integer) v.getTag();
						appData.playListPos = appData.playListPos
								% appData.playlist.size();
						appData.playerMode = PlayModeTypes.player_playing;

						initPlaylist();
						mActivity.supportInvalidateOptionsMenu();
					}
				});

				ImageView itmIcon = (ImageView) playerListView
						.findViewById(R.id.playlistItemIconImageView);
				itmIcon.setId(R.id.unique_id);
				// The icon comes from getMimeTypeCategory: video, music, or a generic icon for
				// anything else.
				if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
					itmIcon.setImageResource(R.drawable.video_file_second);
				} else if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.music) {
					itmIcon.setImageResource(R.drawable.music_file_second);
				} else {
					itmIcon.setImageResource(R.drawable.open_second);
				}

				// A failure while naming this row is printed and the loop goes on, leaving the
				// row's text unset.
				try {
					File dSong = new File(appData.playlist.get(i).filePath);
					TextView itmTxt = (TextView) playerListView
							.findViewById(R.id.playlistItemTextView);
					itmTxt.setId(R.id.unique_id);
					itmTxt.setText(dSong.getName());
					// The row at playListPos gets the selected background.
					if (i == appData.playListPos) {
						itmLayout
								.setBackgroundResource(R.color.c_ld_music_item_selected_background);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
					// check if media that is being played is video and
					// device greater equal than honeycomb
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					}
				}

				ImageButton playlistItmDeleteBtn = (ImageButton) playerListView
						.findViewById(R.id.playlistItemDeleteBtn);
				playlistItmDeleteBtn.setId(R.id.unique_id);
				playlistItmDeleteBtn.setTag(i);
				playlistItmDeleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						removeFromPlayList((Integer) v.getTag());

					}
				});

			}
		}

		// A play request that arrived before the view existed is carried out now, then cleared.
		if (playAtStart) {
			initPlaylist();
			playAtStart = false;
		}

	}

	/**
	 * Initiate playlist
	 */
	@SuppressLint("NewApi")
	private void initPlaylist() {

		// Loads the current track first and then rebuilds every row, so the highlight follows
		// playListPos. playThis may remove a missing or failing track before the rebuild.
		playThis();

		playerListView.removeAllViews();

		for (int i = 0; i < appData.playlist.size(); i++) {
			LinearLayout.inflate(appData.appContext,
					R.layout.playlist_item_layout, playerListView);

			LinearLayout itmLayout = (LinearLayout) playerListView
					.findViewById(R.id.playlistItem);
			itmLayout.setId(R.id.unique_id);
			itmLayout.setTag(i);
			itmLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping a row built here resets playedCount, so the chosen track starts a
					// new repeat-off pass.
					playedCount = 0;
					appData.playListPos = (Integer) v.getTag();
					appData.playListPos = appData.playListPos
							% appData.playlist.size();
					appData.playerMode = PlayModeTypes.player_playing;

					initPlaylist();
					mActivity.supportInvalidateOptionsMenu();
				}
			});

			ImageView itmIcon = (ImageView) playerListView
					.findViewById(R.id.playlistItemIconImageView);
			itmIcon.setId(R.id.unique_id);
			if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
				itmIcon.setImageResource(R.drawable.video_file_second);
			} else if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.music) {
				itmIcon.setImageResource(R.drawable.music_file_second);
			} else {
				itmIcon.setImageResource(R.drawable.open_second);
			}

			File dSong = new File(appData.playlist.get(i).filePath);
			TextView itmTxt = (TextView) playerListView
					.findViewById(R.id.playlistItemTextView);
			itmTxt.setId(R.id.unique_id);
			itmTxt.setText(dSong.getName());
			if (i == appData.playListPos) {
				itmLayout
						.setBackgroundResource(R.color.c_ld_music_item_selected_background);
			}

			if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
				// check if media that is being played is video and device
				// greater equal than honeycomb
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				}
			}

			ImageButton playlistItmDeleteBtn = (ImageButton) playerListView
					.findViewById(R.id.playlistItemDeleteBtn);
			playlistItmDeleteBtn.setId(R.id.unique_id);
			playlistItmDeleteBtn.setTag(i);
			playlistItmDeleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Deleting through a row built here also resets the repeat-off count.
					playedCount = 0;
					removeFromPlayList((Integer) v.getTag());

				}
			});

		}

	}

	/**
	 * Plays track which defined by positon (appData.playListPos)
	 */
	private void playThis() {
		try {
			// Only a position inside the list is loaded. Otherwise the player is reset and the
			// mode set to paused; removing the last track ends up here.
			if (appData.playlist.size() > appData.playListPos) {
				File song = new File(
						appData.playlist.get(appData.playListPos).filePath);

				// A missing file is dropped from the list. While playing, that removal calls
				// initPlaylist again and tries whatever now sits at the same position.
				if (song.exists()) {
					isMusicPlayerActive = true;
					playPauseBtn.setImageResource(R.drawable.pause_second);

					if (musicPlayer != null) {
						// reset returns the player to the idle state, the only state in which
						// setDataSource is accepted, so every track switch needs it first.
						musicPlayer.reset();
					}

					musicPlayer.setDataSource(appData.appContext,
							Uri.fromFile(song));

					musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					musicPlayer.prepareAsync();

					// increment played music count
					int playedMusicCount = appData.appPrefs.getInt(
							"pref_music_played_music_count",
							ADDef.DEFLT_MUSIC_PLAYED_MUSIC_COUNT) + 1;
					// updated played music count
					AD.applyPrefs(appData.appPrefs
							.edit()
							.putInt("pref_music_played_music_count",
									playedMusicCount));

					// update main view song progress bar
					if (!appData.playerIsActive) {
						// if progress bar updater isn't active, then init
						// progress bar updater
						myCallback.sendToActivity(null,
								"startPlayerProgressBarUpdater");
					}

					// After a successful load the mode is playing, the header gets the file name,
					// and the menu is rebuilt.
					appData.playerMode = PlayModeTypes.player_playing;
					getActionBar().setSubtitle(null);
					mHeader.songName = song.getName();
					mActivity.supportInvalidateOptionsMenu();

				} else {
					removeFromPlayList(appData.playListPos);
				}

			} else {
				if (appData.playlist.size() == 0) {
					getActionBar().setSubtitle(null);
					getActivity().supportInvalidateOptionsMenu();
				}
				// no media to play, so, reset music player
				musicPlayer.reset();
				appData.playerMode = PlayModeTypes.player_paused;
				mActivity.supportInvalidateOptionsMenu();
			}

		} catch (Exception ex) {
			// Any failure while loading, such as an unreadable file, drops the current entry the
			// same way as a missing file. While playing, a run of bad entries is therefore removed
			// one after another.
			ex.printStackTrace();
			removeFromPlayList(appData.playListPos);
		}
	}

	/**
	 * Remove song from play list at given index
	 * 
	 * @param index
	 *            The index no of item to remove
	 */
	private void removeFromPlayList(Integer index) {
		// An out-of-range index removes nothing but still goes through the refresh steps below.
		if (index > -1 && index < appData.playlist.size()) {
			// intValue() makes this a removal by position rather than by object.
			appData.playlist.remove(index.intValue());
		}

		// When the current track is removed and items remain, initPlaylist loads the item that
		// moved into its place while playing; otherwise refreshPlaylist resets the player and
		// redraws the rows.
		if (index == appData.playListPos && appData.playlist.size() > 0) {
			if (appData.playerMode == PlayModeTypes.player_playing) {
				initPlaylist();
			} else {
				refreshPlaylist();
			}
		} else {
			// Removing an earlier track shifts the position down by one, so it still points at the
			// same file. Example: at position 3, removing index 1 gives position 2. Removing a
			// later track leaves the position unchanged.
			if (appData.playListPos > index) {
				appData.playListPos = appData.playListPos - 1;
			}
			refreshPlaylist();
		}

		// The header's song name is updated only while playing and only for a position from 1 to
		// size-1. Position 0, an out-of-range position and the paused case just clear the subtitle
		// and rebuild the menu.
		if (appData.playListPos > 0
				&& appData.playListPos < appData.playlist.size()) {
			if (appData.playerMode == PlayModeTypes.player_playing) {
				File song = new File(
						appData.playlist.get(appData.playListPos).filePath);

				getActionBar().setSubtitle(null);
				mHeader.songName = song.getName();
				getActivity().supportInvalidateOptionsMenu();
			} else {
				getActionBar().setSubtitle(null);
				getActivity().supportInvalidateOptionsMenu();
			}
		} else {
			getActionBar().setSubtitle(null);
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * The reset also happens when the list is empty, even while playing. It clears
	 * isMusicPlayerActive, so the next playMusic reloads the current track instead of resuming.
	 */
	@SuppressLint("NewApi")
	public void refreshPlaylist() {
		// rebuilds the list view; resets the player unless it is playing

		if (musicPlayer != null) {
			if (appData.playerMode != PlayModeTypes.player_playing
					|| appData.playlist.size() == 0) {
				if (musicPlayer != null) {
					musicPlayer.reset();
					appData.playerMode = PlayModeTypes.player_paused;
					isMusicPlayerActive = false;
				}
			}
		}

		playerListView.removeAllViews();

		for (int i = 0; i < appData.playlist.size(); i++) {
			LinearLayout.inflate(appData.appContext,
					R.layout.playlist_item_layout, playerListView);

			LinearLayout itmLayout = (LinearLayout) playerListView
					.findViewById(R.id.playlistItem);
			itmLayout.setId(R.id.unique_id);
			itmLayout.setTag(i);
			itmLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					appData.playListPos = (Integer) v.getTag();
					appData.playListPos = appData.playListPos
							% appData.playlist.size();

					// Tapping a row built here resets playedCount and sets the mode after
					// initPlaylist, which already sets it to playing once a file loads.
					playedCount = 0;
					initPlaylist();

					appData.playerMode = PlayModeTypes.player_playing;
					mActivity.supportInvalidateOptionsMenu();
				}
			});

			ImageView itmIcon = (ImageView) playerListView
					.findViewById(R.id.playlistItemIconImageView);
			itmIcon.setId(R.id.unique_id);
			if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
				itmIcon.setImageResource(R.drawable.video_file_second);
			} else if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.music) {
				itmIcon.setImageResource(R.drawable.music_file_second);
			} else {
				itmIcon.setImageResource(R.drawable.open_second);
			}

			TextView itmTxt = (TextView) playerListView
					.findViewById(R.id.playlistItemTextView);
			itmTxt.setId(R.id.unique_id);
			if (appData.playlist.get(i) != null) {
				itmTxt.setText(new File(appData.playlist.get(i).filePath)
						.getName());
			} else {
				itmTxt.setText(appData.appRes.getString(R.string.file));
			}
			if (i == appData.playListPos) {
				itmLayout
						.setBackgroundResource(R.color.c_ld_music_item_selected_background);
			}

			if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
				// check if media that is being played is video and device
				// greater equal than honeycomb
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				}
			}

			ImageButton playlistItmDeleteBtn = (ImageButton) playerListView
					.findViewById(R.id.playlistItemDeleteBtn);
			playlistItmDeleteBtn.setId(R.id.unique_id);
			playlistItmDeleteBtn.setTag(i);
			playlistItmDeleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					removeFromPlayList((Integer) v.getTag());

				}
			});

		}

		if (appData.playlist.size() <= 0) {
			getActionBar().setSubtitle(null);
		}

		getActivity().supportInvalidateOptionsMenu();

	}

	/**
	 * Media-button receiver declared as an inner class so it can reach the fragment's player and
	 * methods. Play goes through playMusic. Pause, next and previous repeat the steps of
	 * pauseMusic, nextMusic and previousMusic inline.
	 */
	public class RemoteControlReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

				// The key event is read from the intent's EXTRA_KEY_EVENT extra; only the four
				// media key codes are handled and any other is ignored.
				KeyEvent event = intent
						.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
					playMusic();
				} else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
					if (appData.playlist.size() > 0) {
						if (musicPlayer != null) {
							musicPlayer.pause();
						}
					}
					appData.playerMode = PlayModeTypes.player_paused;
					mActivity.supportInvalidateOptionsMenu();
				} else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
					if (appData.playlist.size() > 0 && musicPlayer != null) {

						if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
							Random randomGenerator = new Random(Calendar
									.getInstance().getTimeInMillis());
							int rndPos = randomGenerator.nextInt();
							if (rndPos < 0) {
								rndPos *= -1;
							}
							rndPos = rndPos
									% appData.playlist.size();
							if (rndPos == appData.playListPos) {
								rndPos++;
								rndPos = rndPos
										% appData.playlist.size();
							}
							appData.playListPos = rndPos;
						} else {
							appData.playListPos = appData.playListPos + 1;
						}
						if (appData.playListPos < 0) {
							appData.playListPos = appData.playListPos * -1;
						}
						appData.playListPos = appData.playListPos
								% appData.playlist.size();
						playedCount = 0;
						initPlaylist();
					}

					appData.playerMode = PlayModeTypes.player_playing;
					mActivity.supportInvalidateOptionsMenu();
				} else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event
						.getKeyCode()) {
					if (appData.playlist.size() > 0 && musicPlayer != null) {

						if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
							Random randomGenerator = new Random(Calendar
									.getInstance().getTimeInMillis());
							int rndPos = randomGenerator.nextInt();
							if (rndPos < 0) {
								rndPos *= -1;
							}
							rndPos = rndPos
									% appData.playlist.size();
							if (rndPos == appData.playListPos) {
								rndPos++;
								rndPos = rndPos
										% appData.playlist.size();
							}
							appData.playListPos = rndPos;
						} else {
							if (appData.playListPos != 0) {
								appData.playListPos = appData.playListPos - 1;
							} else {
								appData.playListPos = appData.playlist.size() - 1;
							}
						}
						if (appData.playListPos < 0) {
							appData.playListPos = appData.playListPos * -1;
						}
						appData.playListPos = appData.playListPos
								% appData.playlist.size();
						playedCount = 0;
						initPlaylist();
					}
					appData.playerMode = PlayModeTypes.player_playing;
					mActivity.supportInvalidateOptionsMenu();
				}

			}
		}
	}

	/**
	 * Classifies a path by its extension through Android's MimeTypeMap. The top-level MIME type
	 * picks music, video or image; .ts, .apk and .zip are recognised by extension alone, and
	 * everything else is other. Example: "/sdcard/Song.MP3" gives ".mp3", the lookup uses "mp3",
	 * the map answers "audio/mpeg", and the result is music.
	 */
	private FileTypes getMimeTypeCategory(final String path) {

		FileTypes ans = FileTypes.other;

		MimeTypeMap typemap = MimeTypeMap.getSingleton();
		String fileExt = "none";
		if (path != null) {
			fileExt = fileExt(path);
		}
		String mimeType = null;
		if (fileExt != null) {
			// substring(1) drops the leading dot that fileExt keeps.
			mimeType = typemap.getMimeTypeFromExtension(fileExt.substring(1));
		}
		String mediaType = "none";
		if (mimeType != null) {
			// The part before the slash is the top-level type, for example "audio" from
			// "audio/mpeg".
			mediaType = mimeType.substring(0, mimeType.indexOf("/"));
		}
		if (mediaType.equalsIgnoreCase("audio")) {
			ans = FileTypes.music;
		} else if (mediaType.equalsIgnoreCase("video")
				|| (fileExt != null && fileExt.equalsIgnoreCase(".ts"))) {
			ans = FileTypes.video;
		} else if (mediaType.equalsIgnoreCase("image")) {
			ans = FileTypes.image;
		} else if (fileExt != null && fileExt.equalsIgnoreCase(".apk")) {
			ans = FileTypes.apk;
		} else if (fileExt != null && fileExt.equalsIgnoreCase(".zip")) {
			ans = FileTypes.zip;
		}
		return ans;
	}

	private String fileExt(String url) {
		String ext = "none";
		if (url != null) {
			// The test is > 0, so a ? at index 0 is left in place.
			if (url.indexOf("?") > 0) {
				url = url.substring(0, url.indexOf("?"));
			}
			if (url.lastIndexOf(".") == -1) {
				return ext;
			} else {
				ext = url.substring(url.lastIndexOf("."));
				if (ext.indexOf("%") > -1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/") > -1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				ext = ext.toLowerCase(Locale.ENGLISH);
			}
		}

		return ext;
	}

}
