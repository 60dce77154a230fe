/*
 * Builds a folder browser entirely in code. onCreate reads the stored root folder, walks up to a
 * folder that exists, and lays out a path label, a list and two buttons. showFolder refills two
 * parallel lists from currentFolder: the File objects and their row labels. Because the lists stay
 * in step, a tapped row's position indexes directly into the File list. chooseFolder writes the
 * folder's absolute path to the preference and finishes with RESULT_OK, while cancel finishes with
 * RESULT_CANCELED.
 */
package com.lanvilia.dmfa.filemanager;

import android.app.Activity;
import android.os.Build;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilia.dmfa.main.common.MyFileNameFilter;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick the download root folder. The choice is stored under
 * pref_download_root_download_folder here, since the caller only re-reads that preference;
 * cancel leaves it untouched. The list shows ".." (up) and the subfolders of the current folder.
 */
public class FolderPickDialog extends Activity {

	/**
	 * Fetched lazily at the start of onCreate, because the theme is read from it before
	 * super.onCreate.
	 */
	private AD appData;

	/**
	 * The folder currently listed. Tapping a row moves it, and the OK button saves it.
	 */
	private File currentFolder;
	/**
	 * Kept parallel to folderAdapter's labels: entry i is the File for row i, which the item click
	 * listener relies on.
	 */
	private ArrayList<File> folders = new ArrayList<File>();
	private ArrayAdapter<String> folderAdapter;
	private TextView folderPathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate for the dialog theme to reach the window, so
		// appData is needed this early.
		if (appData == null) {
			appData = AD.getInstance(getBaseContext());
		}

		setTheme(appData.getSelectedApplicationTheme_Dialog());

		super.onCreate(savedInstanceState);

		setTitle(R.string.set_download_folder);

		// The default depends on the SDK level: FROYO and later use appData's FROYO default, and
		// older levels use the ADDef constant.
		String downloadRootFolderpath = appData.appPrefs.getString("pref_download_root_download_folder",
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO : ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);

		// A stored folder that no longer exists is shown from its nearest existing parent.
		currentFolder = new File(downloadRootFolderpath);
		// Stops at an existing directory or at the filesystem root, whichever comes first. For
		// example, a missing "/a/b/c" is shown as "/a/b" if that folder exists.
		while (currentFolder.getParentFile() != null && !currentFolder.isDirectory()) {
			currentFolder = currentFolder.getParentFile();
		}

		LinearLayout root = new LinearLayout(this);
		root.setBackgroundColor(Color.WHITE);
		root.setOrientation(LinearLayout.VERTICAL);

		folderPathText = new TextView(this);
		// Converts 8 dp to pixels, rounding to nearest. A density of 1.5 gives 12.5, which is cut
		// to 12; a density of 2 gives 16.5, which becomes 16.
		int pad = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
		folderPathText.setPadding(pad, pad, pad, pad);
		root.addView(folderPathText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView folderList = new ListView(this);
		folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When ".." is present it is row 0, so position 0 moves up to the parent.
				currentFolder = folders.get(position);
				showFolder();
			}
		});
		// Height 0 with weight 1 lets the list take all the space between the path label and the
		// buttons.
		root.addView(folderList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Both buttons get weight 1 and width 0, so they split the row equally.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button okButton = new Button(this);
		okButton.setText(R.string.dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFolder();
			}
		});
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);

		// Fills the list for the folder chosen above.
		showFolder();
	}

	private void showFolder() {
		folderPathText.setText(currentFolder.getAbsolutePath());

		// Both lists are cleared together so they stay parallel.
		folders.clear();
		folderAdapter.clear();

		// The ".." row exists only when there is a parent, so the filesystem root has no up row.
		if (currentFolder.getParentFile() != null) {
			folders.add(currentFolder.getParentFile());
			folderAdapter.add("..");
		}

		// listFiles returns null when the folder cannot be read, which is why the result is
		// checked. Plain files are filtered out below, so only directories become rows.
		File[] files = currentFolder.listFiles(new MyFileNameFilter());
		if (files != null) {
			// File.compareTo orders by pathname, so the subfolders appear sorted by name.
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					folders.add(files[i]);
					folderAdapter.add(files[i].getName());
				}
			}
		}
		folderAdapter.notifyDataSetChanged();
	}

	private void chooseFolder() {
		// Creates the folder with any missing parents, as the file manager does for its root.
		if (!currentFolder.exists()) { currentFolder.mkdirs(); }

		// The absolute path is saved, even for a folder reached through "..".
		AD.applyPrefs(appData.appPrefs.edit().putString("pref_download_root_download_folder", currentFolder.getAbsolutePath()));

		// RESULT_OK is the caller's signal to re-read the preference.
		setResult(RESULT_OK);
		finish();
	}
}
