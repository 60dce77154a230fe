/*
 * Shows a dialog-themed screen for a single URL, lets the user pick how to handle it, and hands
 * that choice on. controlUrl reads the starting intent, which may carry a data URI, shared text,
 * or a request to start a blank download. It maps the custom schemes to http, guesses a MIME type
 * from the URL's extension and decides which of the download, browse, watch and search buttons
 * appear. Each button handler either returns a result intent with a "type" extra to the caller,
 * when "fromApp" was "true", or starts MainActivity with the same extras. The flags and the auth,
 * cookie, userAgent and referer strings are set by controlUrl and read later by the handlers,
 * while part count, root folder and auto-open come from appData.appPrefs and are written back on
 * change.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.FolderPickDialog;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.main.structs.ResultCodes;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.Locale;

/**
 * Runs as its own Activity with a dialog theme, so every way out ends in finish(), with
 * setResult() telling the caller what happened.
 */
public class DownloadFileDialog extends Activity {

	/**
	 * Parallel part count, cycled through 1, 2, 4 and 8 by the part-count button; the initial 4 is
	 * replaced in onCreate by the stored preference before it is shown.
	 */
	private Integer partCount = 4;
	/**
	 * True only when the starting intent carried "fromApp" equal to "true"; then the actions
	 * return a result intent instead of starting MainActivity.
	 */
	private boolean calledFromApp = false;
	/**
	 * Set from the "startNewDownload" extra; when true and no URL is taken, the dialog opens with
	 * an empty URL field and a hidden file name holding a marker that downloadFile replaces.
	 */
	private boolean startNewDownload = false;
	
	/**
	 * Request credentials copied from intent extras in controlUrl, so each is null when its extra
	 * is missing; downloadFile treats null, "" and "." as unset, and auth can also be set by
	 * authorizationCredentialsOK.
	 */
	private String auth = "";
	private String cookie = "";
	private String userAgent = "";
	private String referer = "";
	
	Button btnDownload;
	Button btnBrowse;
	Button btnSearch;
	Button btnWatch;
	Button btnAuthCancel;
	Button btnAuthOK;
	/**
	 * Holds this activity so the download button listener can pass it to the permission check.
	 */
	Activity act;
		
	TextView txtPart;
	TextView txtFolder;
	
	/**
	 * Besides the name the user edits, this field can hold the blank-download marker set by
	 * controlUrl.
	 */
	EditText edtxFileName;
	EditText edtxUrl;
	LinearLayout lytFileName;

	ImageView imgFileType;
	
	/**
	 * Layouts whose visibility controlUrl and the credential handlers switch between VISIBLE and
	 * GONE.
	 */
	LinearLayout lytOptions;
	LinearLayout lytMore;
	LinearLayout lytAutoOpen;
	LinearLayout lytAuthPrefs;
	LinearLayout lytAuthFields;
	LinearLayout lytFolderPick;
	LinearLayout lytPartCount;
	LinearLayout lytButtonsField;
	
    CheckBox cbAutoOpen;

	/**
	 * Shared app data and preferences; loaded first in onCreate because the theme choice needs it
	 * before super.onCreate.
	 */
	private AD appData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (appData == null) {
			appData = AD.getInstance(getBaseContext());
		}
		
		// The theme must be set before super.onCreate and setContentView so the dialog theme
		// applies to the inflated layout.
		setTheme(appData.getSelectedApplicationTheme_Dialog());
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_dialog_layout);
		
		// The preference is stored as a string and parsed here; a value that is not a decimal
		// integer makes parseInt throw and onCreate fails.
		partCount = Integer.parseInt(appData.appPrefs.getString("pref_download_parallel_download_part_count", "2"));
		String strPartCount = "" + partCount;
		txtPart = (TextView) findViewById(R.id.downloadDialogPartCountText);
		txtPart.setText(strPartCount);
		
		String downloadRootFolderpath = "";
		// Devices at API level 8 (FROYO) or above fall back to the default held by appData, older
		// ones to the ADDef constant; the same choice is repeated wherever the root folder is
		// read.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
		}
		else{
			downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);			
		}

		txtFolder = (TextView) findViewById(R.id.downloadDialogFolderPathText);
		txtFolder.setText(downloadRootFolderpath);		
		
		imgFileType = (ImageView) findViewById(R.id.downloadDialogFileNameTypeImage);
		
		cbAutoOpen = (CheckBox) findViewById(R.id.downloadDialogAutoOpenCheckbox);
		cbAutoOpen.setChecked(appData.appPrefs.getBoolean("pref_download_dialog_auto_open", ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN));
		// Every check change, including ones made by setChecked in code, stores the new state at
		// once.
		cbAutoOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				 writeAutoOpenPrefsFromCheckbox();
			}
		});

		btnWatch = (Button) findViewById(R.id.downloadDialogWatchButton);
		btnWatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				watchVideo();
			}
		});
				
		act = this;
		// downloadFile runs only when the permission check returns true; otherwise this click does
		// nothing further here.
		btnDownload = (Button) findViewById(R.id.downloadDialogDownloadButton);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PermissionManager.isStoragePermissionGranted(act)){
					downloadFile();
				}
			}
		});
		
		btnBrowse = (Button) findViewById(R.id.downloadDialogBrowseButton);
		btnBrowse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				browseUrl();
			}
		});
		
		btnSearch = (Button) findViewById(R.id.downloadDialogSearchButton);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchYoutubeVideo();
			}
		});

		// A tap on the root layout, which surrounds the main window, closes the dialog without
		// setting a result.
		LinearLayout layout = (LinearLayout) findViewById(R.id.downloadDialogRootLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout mainwindow = (LinearLayout) findViewById(R.id.downloadDialogMainWindow);
		mainwindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// consume clicks inside the dialog so the root layout does not close it
			}
		});

		lytButtonsField = (LinearLayout) findViewById(R.id.downloadDialogButtons);
		lytOptions = (LinearLayout) findViewById(R.id.downloadDialogMoreOptions);
		// Extra options start collapsed and the more button below toggles them; controlUrl may
		// change this again.
		lytOptions.setVisibility(View.GONE);

		lytMore = (LinearLayout) findViewById(R.id.downloadDialogMoreButton);
		lytMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lytOptions.getVisibility() != View.VISIBLE) {
					lytOptions.setVisibility(View.VISIBLE);
				} else {
					lytOptions.setVisibility(View.GONE);
				}
			}
		});

		edtxFileName = (EditText) findViewById(R.id.downloadDialogFileNameText);
		edtxUrl = (EditText) findViewById(R.id.downloadDialogRemotePathText);

		lytAutoOpen = (LinearLayout) findViewById(R.id.downloadDialogAutoOpenButton);
		lytAutoOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoOpenPrefsChanged();
			}
		});

		lytAuthFields = (LinearLayout) findViewById(R.id.downloadDialogAuthFields);
		
		btnAuthCancel = (Button) findViewById(R.id.downloadDialogAuthCancelbutton);
		btnAuthCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorizationCredentialsCancel();
			}
		});
		
		btnAuthOK = (Button) findViewById(R.id.downloadDialogAuthOKbutton);
		btnAuthOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorizationCredentialsOK();
			}
		});
		
		lytAuthPrefs = (LinearLayout) findViewById(R.id.downloadDialogAuth);
		lytAuthPrefs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorizationCredentialsChangeClicked();
			}
		});

		lytFolderPick = (LinearLayout) findViewById(R.id.downloadDialogFolderPick);
		lytFolderPick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFolderPickIntent();
			}
		});

		lytFileName = (LinearLayout) findViewById(R.id.downloadDialogFileNameLayout);
		
		lytPartCount = (LinearLayout) findViewById(R.id.downloadDialogPartCountButton);
		// Each tap advances the count 1 to 2 to 4 to 8 and back to 1, then shows and stores it; a
		// stored value outside these four, such as 3, matches no case and is written back
		// unchanged.
		lytPartCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (partCount) {
					case 1: {
						partCount = 2;
						break;
					}
					case 2: {
						partCount = 4;
						break;
					}
					case 4: {
						partCount = 8;
						break;
					}
					case 8: {
						partCount = 1;
						break;
					}
				}    	
				String strPartCount = "" + String.valueOf(partCount);
				txtPart.setText(strPartCount);
				
				// partCount is an Integer, so toString gives the decimal text that onCreate and
				// refreshInterfaceElements parse back.
				AD.applyPrefs(appData.appPrefs.edit().putString("pref_download_parallel_download_part_count", partCount.toString()));
			}
		});

		// Runs only after every view above is found, because it sets their text and visibility; it
		// may call browseUrl, which finishes the activity, though the rest of onCreate still runs.
		controlUrl();
		
		// set filename partial selection  
		int index = edtxFileName.getText().toString().lastIndexOf(".");

		if (index > 0) {
			edtxFileName.setSelection(0, index);
		} else {
			edtxFileName.selectAll();
		}
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
	    // When the API level is 16 or below and Build.MANUFACTURER is exactly "LGE", the menu
	    // key-down is consumed here so onKeyUp can open the options menu itself.
	    if( keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0 )  
	    {
	        return true;
	    }  
	          
	    return super.onKeyDown(keyCode, event);  
	}  
	  
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event)  
	{
	    // Paired with onKeyDown: the same condition opens the options menu on key-up and reports
	    // the key as handled.
	    if( keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0 )  
	    {
	        openOptionsMenu();
	        return true;
	    }  
	          
	    return super.onKeyUp(keyCode, event);  
	}
	
	private void watchVideo() {
		if (calledFromApp){
			Intent intent = new Intent();
			String url = edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://");
			
			// From the app, the caller receives the URL both as "videoPath" and as the intent
			// data.
			intent.putExtra("videoPath", url);
			intent.setData(Uri.parse(url));
			intent.putExtra("type", "watch_video");
			setResult(RESULT_OK, intent);
			
			finish();
		}
		else{
			Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
			String url = edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://");

			intent.putExtra("videoPath", url);
			intent.setData(Uri.parse(url));
			intent.putExtra("type", "watch_video");
			// Outside the app MainActivity gets the extras directly, and the result set below
			// carries no data.
			startActivity(intent);	
			
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Hands the URL on for download with "type" set to "download", together with the chosen file
	 * name.
	 */
	private void downloadFile() {
		if (calledFromApp){
			if ((edtxUrl.getText() != null) && (edtxUrl.getText().toString() != null) && (edtxUrl.getText().toString() != "") && edtxUrl.getText().length() > 8) {
				
				Intent intent = new Intent();
				String url = edtxUrl.getText().toString()
						.replaceFirst("vd://", "http://")
						.replaceFirst("fddm://", "http://")
						.replaceFirst("dmfa://", "http://")
						.replaceFirst("cb://", "http://");
				
				intent.putExtra("url", url);
				
				// The marker comes from controlUrl's blank-download mode, where the name field is
				// hidden; it is swapped for a unique name made from the URL the user typed.
				if (edtxFileName.getText().toString().equals("startNewDownload")) {
					edtxFileName.setText(getFileName(MainActivity.getFileNameFromUrl(url)));
				}
				
				// Null, "" or "." count as unset; a missing value falls back to the stored
				// cookie, the app user agent, "." for no auth, and the URL as referer.
				if ((cookie == null) || cookie.equals("") || cookie.equals(".")) {
					cookie = appData.getCookie(url);
				}
				
				if ((userAgent == null) || userAgent.equals("") || userAgent.equals(".")) {
					userAgent = appData.getUserAgent();
				}
				
				if ((auth == null) || auth.equals("") || auth.equals(".")) {
					auth = ".";
				}
				
				if ((referer == null) || referer.equals("") || referer.equals(".")) {
					referer = url;
				}
				
				intent.putExtra("fileName", edtxFileName.getText().toString());
				intent.putExtra("auth", auth);
				intent.putExtra("referer", referer);
				intent.putExtra("cookie", cookie);
				intent.putExtra("userAgent", userAgent);
				intent.putExtra("type", "download");
				setResult(RESULT_OK, intent);
				
				finish();
			}
			else{
			    // The shake only plays when the app-wide animation flag in ADDef is on.
			    if(ADDef.DEFLT_APP_ANIMATIONS_ENABLED == true){
				    Animation shake = AnimationUtils.loadAnimation(this, R.anim.wiggle);
				    edtxUrl.startAnimation(shake);
			    }
			}
		}
		else{
			// This branch passes only url, data, fileName and type; the credential strings are not
			// sent to MainActivity.
			Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
			String url = edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://");
			
			intent.putExtra("url", url);
			intent.setData(Uri.parse(url));
			intent.putExtra("fileName", edtxFileName.getText().toString());
			intent.putExtra("type", "download");
			startActivity(intent);
			
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Both branches end in the single finish() at the bottom. controlUrl calls this for non-app
	 * URLs it offers only browse for, so such dialogs close right after opening.
	 */
	private void browseUrl() {
		if (calledFromApp){
			Intent intent = new Intent();
			String url = edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://");
			
			intent.putExtra("url", url);	
			intent.setData(Uri.parse(url));
			intent.putExtra("type", "browse");	
			setResult(RESULT_OK, intent);
		}
		else{
			Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
			String url = edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://");
			
			intent.putExtra("url", url);	
			intent.setData(Uri.parse(url));
			intent.putExtra("type", "browse");	
			startActivity(intent);

			setResult(RESULT_OK);
		}

		finish();
	}

	private void searchYoutubeVideo() {
		// From the app the caller gets url, fileName and type "youtube_search" with no intent
		// data; outside it MainActivity also gets the URL as data and under "referrer", the key
		// controlUrl reads back.
		if (calledFromApp){
			Intent intent = new Intent();
			intent.putExtra("url", edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://"));	
			
			intent.putExtra("fileName", edtxFileName.getText().toString());
			intent.putExtra("type", "youtube_search");	
			setResult(RESULT_OK, intent);
			
			finish();
		}
		else{
			Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
			String url = edtxUrl.getText().toString()
					.replaceFirst("vd://", "http://")
					.replaceFirst("fddm://", "http://")
					.replaceFirst("dmfa://", "http://")
					.replaceFirst("cb://", "http://");
			
			intent.putExtra("url", url);	
			intent.setData(Uri.parse(url));
			intent.putExtra("fileName", edtxFileName.getText().toString());
			intent.putExtra("referrer", url);
			intent.putExtra("type", "youtube_search");	
			startActivity(intent);	
			
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Makes the whole auto-open row act like the checkbox. setChecked fires the change listener,
	 * which already stores the new state, so the write below stores the same value a second time.
	 */
	private void autoOpenPrefsChanged() {
		cbAutoOpen.setChecked(!cbAutoOpen.isChecked());
		writeAutoOpenPrefsFromCheckbox();
	}
	
	/**
	 * Shows the credential fields in place of the more button, options and action buttons; cancel
	 * and OK both restore those three, with options expanded.
	 */
	private void authorizationCredentialsChangeClicked() {
		lytAuthFields.setVisibility(View.VISIBLE);
		lytMore.setVisibility(View.GONE);
		lytOptions.setVisibility(View.GONE);
		lytButtonsField.setVisibility(View.GONE);
	}

	private void authorizationCredentialsCancel() {
		lytAuthFields.setVisibility(View.GONE);
		lytMore.setVisibility(View.VISIBLE);
		lytOptions.setVisibility(View.VISIBLE);
		lytButtonsField.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins user name and password as "user:pw" only when both are non-empty; otherwise the
	 * previous auth value is kept, just as cancel leaves it untouched.
	 */
	private void authorizationCredentialsOK() {
		lytAuthFields.setVisibility(View.GONE);
		lytMore.setVisibility(View.VISIBLE);
		lytOptions.setVisibility(View.VISIBLE);
		lytButtonsField.setVisibility(View.VISIBLE);
		
		TextView userName = (TextView) findViewById(R.id.downloadDialogAuthUserName);
		String strUserName = userName.getText().toString();

		TextView password = (TextView) findViewById(R.id.downloadDialogAuthPassword);
		String strPassword = password.getText().toString();

		if ((strUserName != null) & (strPassword != null)) {
			if (!strUserName.equals("") & !strPassword.equals("")){
				auth = strUserName + ":" + strPassword;
			}
		}
	}

	private void writeAutoOpenPrefsFromCheckbox() {
	    AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_download_dialog_auto_open", cbAutoOpen.isChecked()));
	}

	/**
	 * The picker's result comes back in onActivityResult under the same request code, which
	 * reloads the displayed folder.
	 */
	private void startFolderPickIntent() {
		Intent i = new Intent(this, FolderPickDialog.class);
		startActivityForResult(i, ResultCodes.FOLDERPICK_RESULTCODE);
	}

	/**
	 * Reads the starting intent in three ways: with data, the URL is the data URI unless
	 * "startNewDownload" is "true"; without data but with that flag, no URL is taken; otherwise
	 * the URL comes from EXTRA_TEXT, as when text is shared, and the credentials keep their ""
	 * defaults. With no intent nothing is set up.
	 */
	private void controlUrl() {
		Intent intent = getIntent();
		String url = null;

		if (intent != null) {
			if (intent.getData() != null) {
				Uri data = intent.getData();
				
				String calledFromApp = intent.getStringExtra("fromApp");
				if ((calledFromApp != null) && calledFromApp.equals("true")){
					this.calledFromApp = true;
				}else{
					this.calledFromApp = false;
				}
				
				String startNewDownload = intent.getStringExtra("startNewDownload");
				if ((startNewDownload != null) && startNewDownload.equals("true")){
					this.startNewDownload = true;
					url = null;
				}else{
					this.startNewDownload = false;
					url = data.toString();
				}

				// Any of these extras may be absent, leaving its field null for downloadFile to
				// replace with a fallback.
				referer = intent.getStringExtra("referrer");
				auth = intent.getStringExtra("auth");
				cookie = intent.getStringExtra("cookie");
				userAgent = intent.getStringExtra("userAgent");
			} else {
				String startNewDownload = intent.getStringExtra("startNewDownload");
				if ((startNewDownload != null) && startNewDownload.equals("true")){
					this.startNewDownload = true;
					String calledFromApp = intent.getStringExtra("fromApp");
					if ((calledFromApp != null) && calledFromApp.equals("true")){
						this.calledFromApp = true;
					}else{
						this.calledFromApp = false;
					}
					
					referer = intent.getStringExtra("referrer");
					auth = intent.getStringExtra("auth");
					cookie = intent.getStringExtra("cookie");
					userAgent = intent.getStringExtra("userAgent");
					url = null;					
				}
				else{
					this.startNewDownload = false;
					url = intent.getStringExtra(Intent.EXTRA_TEXT);
					// Assigns the field, since the local of the same name exists only in the other
					// branch.
					calledFromApp = false;
				}
			}
			
			// With a URL the view is set up for it; with none, only the blank-download mode below
			// does anything.
			if (url != null) {
				url = url.replaceFirst("vd://", "http://")
						.replaceFirst("fddm://", "http://")
						.replaceFirst("dmfa://", "http://")
						.replaceFirst("cb://", "http://");
				
				String mimeType = null;
	
				MimeTypeMap mmt = MimeTypeMap.getSingleton();
	
				// fileExt keeps the leading dot, which substring(1) drops before the MIME lookup.
				String ext = fileExt(url);
				if (ext != null) {
					mimeType = mmt.getMimeTypeFromExtension(ext.substring(1));
				}
	
				String category = getCategory(url);
				
				// Default layout for a URL: download and more shown, everything else hidden; the
				// checks below override it.
				btnDownload.setVisibility(View.VISIBLE);
				lytMore.setVisibility(View.VISIBLE);
				lytOptions.setVisibility(View.GONE);
				btnSearch.setVisibility(View.GONE);
				btnBrowse.setVisibility(View.GONE);
				btnWatch.setVisibility(View.GONE);

				// rtsp and blob URLs get no action buttons at all at this point.
				if (url.startsWith("rtsp://") || url.startsWith("blob:")) {
					btnSearch.setVisibility(View.GONE);
					btnBrowse.setVisibility(View.GONE);
					btnDownload.setVisibility(View.GONE);
					btnWatch.setVisibility(View.GONE);
				}

				// URLs containing "youtube", when the publishing-network preference equals
				// PublishingNetworks.google, never offer download: from the app only search and
				// watch appear, otherwise only browse, and browseUrl is called, which finishes the
				// activity while this method carries on.
				if (url.toLowerCase(Locale.getDefault()).contains("youtube") && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
					btnSearch.setVisibility(View.GONE);
					btnBrowse.setVisibility(View.GONE);
					btnDownload.setVisibility(View.GONE);
					btnWatch.setVisibility(View.GONE);

					if ((calledFromApp)) {
						btnDownload.setVisibility(View.GONE);
						btnSearch.setVisibility(View.VISIBLE);
						lytMore.setVisibility(View.GONE);
						lytOptions.setVisibility(View.GONE);
						btnBrowse.setVisibility(View.GONE);
						btnWatch.setVisibility(View.VISIBLE);
					}else{
						btnDownload.setVisibility(View.GONE);
						btnSearch.setVisibility(View.GONE);
						lytMore.setVisibility(View.GONE);
						lytOptions.setVisibility(View.GONE);				
						btnBrowse.setVisibility(View.VISIBLE);
						btnWatch.setVisibility(View.GONE);	
						
						if (!calledFromApp) {
							browseUrl();
						}
					}
				}

				if ((ext != null) && (mimeType != null) && mmt.hasMimeType(mimeType) && !category.equalsIgnoreCase("text") && !mimeType.equals("application/xhtml+xml") && !mimeType.equals("application/xml") && !mimeType.equals("application/xhtml") || (category != null) && category.equalsIgnoreCase("video")) {
					// The item only holds the values shown in the dialog; it is not added to any
					// list here.
					DownloadItem newItemToAdd = new DownloadItem(null);
					
					newItemToAdd.url = url;	
					newItemToAdd.fileName = MainActivity.getFileNameFromUrl(url);
	
					String downloadRootFolderpath = "";
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
						downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
					}
					else{
						downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);			
					}
					txtFolder.setText(downloadRootFolderpath);
	
					// Category decides first, in the order audio, video, image, then the .apk or
					// .zip extension, with other as the last resort.
					if (category.equalsIgnoreCase("audio")) {
						newItemToAdd.fileType = FileTypes.music;
					} else if ((category != null) && category.equalsIgnoreCase("video")) {
						newItemToAdd.fileType = FileTypes.video;
					} else if (category.equalsIgnoreCase("image")) {
						newItemToAdd.fileType = FileTypes.image;
					} else if ((fileExt(url) != null) && fileExt(url).equalsIgnoreCase(".apk")) {
						newItemToAdd.fileType = FileTypes.apk;
					} else if ((fileExt(url) != null) && fileExt(url).equalsIgnoreCase(".zip")) {
						newItemToAdd.fileType = FileTypes.zip;
					} else {
						newItemToAdd.fileType = FileTypes.other;
					}
					newItemToAdd.setStatus(DownloadStatus.initialized);
					
					newItemToAdd.userAgent = userAgent;	
					newItemToAdd.cookie = cookie;	
					newItemToAdd.auth = auth;
					newItemToAdd.referer = referer;
	
					// A non-empty "fileName" extra wins over the name taken from the URL; either
					// way getFileName makes it unique in the root folder.
					if ((intent.getStringExtra("fileName") == null) || intent.getStringExtra("fileName").equals("")){
						edtxFileName.setText(getFileName(newItemToAdd.fileName));
					}
					else{
						edtxFileName.setText(getFileName(intent.getStringExtra("fileName")));
					}
					
					if (newItemToAdd.fileType == FileTypes.video) {
						imgFileType.setImageResource(R.drawable.video_file_second);
						// Watch appears for video unless the URL both contains "youtube" and uses
						// rtsp or blob.
						if (!(url.toLowerCase(Locale.getDefault()).contains("youtube") & (url.startsWith("rtsp://") || url.startsWith("blob:")))) {
							btnWatch.setVisibility(View.VISIBLE);
						}
						imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_videos);
					} else if (newItemToAdd.fileType == FileTypes.apk) {
						imgFileType.setImageResource(R.drawable.apk_file_second);
						imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_downloads);
					} else if (newItemToAdd.fileType == FileTypes.music) {
						imgFileType.setImageResource(R.drawable.music_file_second);
						imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_music);
					} else if (newItemToAdd.fileType == FileTypes.image) {
						imgFileType.setImageResource(R.drawable.image_file_second);
						imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_images);
					} else if (newItemToAdd.fileType == FileTypes.zip) {
						imgFileType.setImageResource(R.drawable.file_zip_second);
						imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_files);
					} else if (newItemToAdd.fileType == FileTypes.other) {
						imgFileType.setImageResource(R.drawable.browser_second);
						imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_files);
					}
					
					edtxUrl.setText(newItemToAdd.url);
				} else {
					// rtsp and blob URLs keep download and browse hidden, as above
					int fetchButtonsVisibility = url.startsWith("rtsp://") || url.startsWith("blob:") ? View.GONE : View.VISIBLE;
					btnDownload.setVisibility(fetchButtonsVisibility);
					lytMore.setVisibility(View.VISIBLE);
					lytOptions.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					btnBrowse.setVisibility(fetchButtonsVisibility);
	
					if (url.toLowerCase(Locale.getDefault()).contains("youtube") && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google)) {
						btnSearch.setVisibility(View.GONE);
						btnBrowse.setVisibility(View.GONE);
						btnDownload.setVisibility(View.GONE);
						btnWatch.setVisibility(View.GONE);

						if ((calledFromApp)) {
							btnDownload.setVisibility(View.GONE);
							btnSearch.setVisibility(View.VISIBLE);
							lytMore.setVisibility(View.GONE);
							lytOptions.setVisibility(View.GONE);
							btnBrowse.setVisibility(View.GONE);
							btnWatch.setVisibility(View.VISIBLE);
						}else{
							btnDownload.setVisibility(View.GONE);
							btnSearch.setVisibility(View.GONE);
							lytMore.setVisibility(View.GONE);
							lytOptions.setVisibility(View.GONE);				
							btnBrowse.setVisibility(View.VISIBLE);
							btnWatch.setVisibility(View.GONE);	
						}
					}					
					
					// Again only a holder: the type is fixed to other and the browser icon is
					// shown.
					DownloadItem newItemToAdd = new DownloadItem(null);
					newItemToAdd.url = url;	
					newItemToAdd.fileName = MainActivity.getFileNameFromUrl(url);
	
					String downloadRootFolderpath = "";
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
						downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
					}
					else{
						downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);			
					}
					txtFolder.setText(downloadRootFolderpath);
					
					newItemToAdd.setStatus(DownloadStatus.initialized);
					
					newItemToAdd.userAgent = userAgent;	
					newItemToAdd.cookie = cookie;	
					newItemToAdd.auth = auth;
					newItemToAdd.referer = referer;
	
					newItemToAdd.fileType = FileTypes.other;
					if ((intent.getStringExtra("fileName") == null) || intent.getStringExtra("fileName").equals("")){
						edtxFileName.setText(getFileName(newItemToAdd.fileName));
					}
					else{
						edtxFileName.setText(getFileName(intent.getStringExtra("fileName")));
					}
					
					imgFileType.setImageResource(R.drawable.browser_second);
					imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_browser);
					
					edtxUrl.setText(newItemToAdd.url);

					// Outside the app a non-downloadable URL goes straight to browseUrl, which
					// finishes the dialog.
					if (!calledFromApp) {
						browseUrl();
					}
				}
			} 
			else if (startNewDownload) {
				// Blank-download mode: the name row is hidden and options are open, so the user
				// types only the URL and picks settings.
				lytFileName.setVisibility(View.GONE);
				btnDownload.setVisibility(View.VISIBLE);
				lytMore.setVisibility(View.GONE);
				lytOptions.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.GONE);
				btnBrowse.setVisibility(View.GONE);
				btnWatch.setVisibility(View.GONE);
				
				String downloadRootFolderpath = "";
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
				}
				else{
					downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);			
				}
				txtFolder.setText(downloadRootFolderpath);
				
				// Marker that downloadFile checks to build the real file name from the URL entered
				// later.
				edtxFileName.setText("startNewDownload");
				edtxFileName.setVisibility(View.GONE);
				imgFileType.setImageResource(R.drawable.browser_second);
				imgFileType.setBackgroundResource(R.drawable.app_ld_icon_background_browser);
				edtxUrl.setText("");
			}
		}
	}

	/**
	 * Strips any directory part, then finds a name not yet used in the root download folder.
	 * Example: if "a.mp4" and "a1.mp4" exist there, the result is "a2.mp4". Numbered candidates
	 * are also rejected when an entry in appData.dItems has that fileName and the root folder as
	 * parentFolder; the first name is kept whenever no file with it exists.
	 */
	private String getFileName(String name) {
		int index = 0;
		String baseFileName = "";
		String extension = "";

		// Cuts after the last '/' or '\\'; when neither occurs the max is -1 and the whole name is
		// kept.
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (name.equals(".") || name.equals("..")) {
			// "." and ".." become "_" and "__", so the name never points at the folder itself or
			// its parent.
			name = name.replace('.', '_');
		}

		// For a name without a dot, the whole name is the base and the extension stays empty, so
		// the counter loop yields "notes1", "notes2", ...
		baseFileName = name;
		if (name.contains(".")) {
			// Only the last dot splits: "archive.tar.gz" gives base "archive.tar" and extension
			// ".gz", so the first numbered try is "archive.tar1.gz".
			index = name.lastIndexOf('.');
			baseFileName = name.substring(0, index);
			extension = name.substring(name.lastIndexOf('.'));
		}
		
		String path = "";
		
		if (( appData != null) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)) {
			path = appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
		}
		else{
			path = appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);			
		}

		if (new File(path + "/" + name).exists()) {
			boolean nameTaken = true;
			int i = 0;

			// The loop ends at the first number whose file is absent and which no tracked item
			// claims; the counter grows by one per try.
			while (nameTaken) {
				i++;
				name = baseFileName + i + extension;
				nameTaken = false;

				File f = new File(path + "/" + name);
				if (f.exists()) {
					nameTaken = true;
				} else {
					if ((appData != null) && (appData.dItems != null)){
						for (int k = 0; k < appData.dItems.size(); k++) {
							if (name.equals(appData.dItems.get(k).fileName)
									&& path.equals(appData.dItems.get(k).parentFolder)) {
								nameTaken = true;
							}
						}
					}
				}
			}
		}

		return name;
	}

	private String fileExt(String url) {
		String ext = "none";
		if (url == null) {
			return ext;
		}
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
			ext = ext.toLowerCase(Locale.getDefault());
			return ext;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The folder picker may have changed the stored root folder, so the displayed prefs are
		// reloaded.
		if (requestCode == ResultCodes.FOLDERPICK_RESULTCODE) {
			refreshInterfaceElements();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reloads part count, root folder and auto-open from preferences into the views; setChecked
	 * here can fire the listener, which stores the same value back.
	 */
	private void refreshInterfaceElements(){
		partCount = Integer.parseInt(appData.appPrefs.getString("pref_download_parallel_download_part_count", "2"));
		String strPartCount = "" + partCount;
		txtPart.setText(strPartCount);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			txtFolder.setText(appData.appPrefs.getString("pref_download_root_download_folder", appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO));		
		}
		else{
			txtFolder.setText(appData.appPrefs.getString("pref_download_root_download_folder", ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_));						
		}
		cbAutoOpen.setChecked(appData.appPrefs.getBoolean("pref_download_dialog_auto_open", ADDef.DEFLT_DOWNLOAD_DIALOG_AUTO_OPEN));
	}

	private String fileName(String url) {
		if (url.indexOf("?") > -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		url = url.substring(url.lastIndexOf("/") + 1).toLowerCase(Locale.getDefault());
		return url;
	}

	private String getCategory(String url) {
		String category = "other";
		boolean hasUrl = ((url != null) & (url != ""));
		
		if (hasUrl) {
			MimeTypeMap mmt = MimeTypeMap.getSingleton();
			String mimeType = null;
			
			String ext = fileExt(url);
			if (ext != null) {
				mimeType = mmt.getMimeTypeFromExtension(ext.substring(1));
			}

			if (mimeType != null) {
				category = mimeType.substring(0, mimeType.indexOf("/"));
			}
		}

		return category;
	}
}
