/*
 * Shows one recent-file entry on the home page as a file name plus an icon chosen from the file's
 * extension. The constructor inflates the item layout and keeps its text and image views.
 * SetParameters then fills them for a given File, using fileExt and the platform MIME map to pick
 * the icon and background.
 */
package com.lanvilia.dmfa.filemanager.structs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.Locale;

public class HomePageRecentFileLayout extends LinearLayout {

	public View rootView;
	public ImageView fileTypeImage;
	public TextView fileNameText;

	public HomePageRecentFileLayout(Context context) {
		this(context, null);
	}

	public HomePageRecentFileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// View.inflate with this view as root attaches the layout to it and returns it, so
		// rootView is this same object.
		rootView = inflate(context, R.layout.file_manager_recent_item_layout, this);
		
		fileNameText = (TextView) rootView.findViewById(R.id.filemanager_recent_filename_text);
		fileTypeImage = (ImageView) rootView.findViewById(R.id.filemanager_recent_item_image);
	}
	
	public void SetParameters(File file) {
		
		// Stores the File as the view's tag so code that holds the view can get the file back with
		// getTag().
		rootView.setTag(file);
		String fileName = file.getName();
		fileNameText.setText(fileName);
		
		String mimeType = "none/none";
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		if (myMime != null && fileExt(fileName) != null) {
			// The lookup takes the extension without its dot: "song.MP3" gives ".mp3", then "mp3",
			// which maps to a type like audio/mpeg.
			mimeType = myMime.getMimeTypeFromExtension(fileExt(fileName).substring(1));
		}
		String mimeTypeName = "none";
			if (mimeType != null) {
			// Keeps the part before the slash, so audio/mpeg becomes audio; an unknown extension
			// returns null and leaves "none".
			mimeTypeName = mimeType.substring(0,mimeType.indexOf("/"));
		}
		
		// Checks run in order: audio, then video (a .ts extension counts as video whatever its
		// MIME type), then image, then .apk and .zip; anything else gets the generic icon.
		if (mimeTypeName.equalsIgnoreCase("audio")) {
			fileTypeImage.setImageResource(R.drawable.music_file_second);
			fileTypeImage.setBackgroundResource(R.drawable.app_ld_icon_background_music);
		} else if (mimeTypeName.equalsIgnoreCase("video") || (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".ts"))) {
			fileTypeImage.setImageResource(R.drawable.video_file_second);
			fileTypeImage.setBackgroundResource(R.drawable.app_ld_icon_background_videos);
		} else if (mimeTypeName.equalsIgnoreCase("image")) {
			fileTypeImage.setImageResource(R.drawable.image_file_second);
			fileTypeImage.setBackgroundResource(R.drawable.app_ld_icon_background_images);
		} else if (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".apk")) {
			fileTypeImage.setImageResource(R.drawable.apk_file_second);
			fileTypeImage.setBackgroundResource(R.drawable.app_ld_icon_background_downloads);
		} else if (fileExt(fileName) != null && fileExt(fileName).equalsIgnoreCase(".zip")) {
			fileTypeImage.setImageResource(R.drawable.file_zip_second);
			fileTypeImage.setBackgroundResource(R.drawable.app_ld_icon_background_browser);
		} else {
			fileTypeImage.setImageResource(R.drawable.open_second);
			fileTypeImage.setBackgroundResource(R.drawable.app_ld_icon_background_files);
		}
	}

	/**
	 * Returns the lowercased extension with its dot, or "none" when there is no dot. Text after a
	 * '?' is dropped when the '?' is past the first character, and the extension is cut at any '%'
	 * or '/'. For example, "a.b/clip.MP4?x=1" gives ".mp4".
	 */
	private String fileExt(String url) {
		String selectedFileExt = "none";
		if (url != null) {
			if (url.indexOf("?") > 0) {
				url = url.substring(0, url.indexOf("?"));
			}
			if (url.lastIndexOf(".") == -1 || url.lastIndexOf(".") == -1) {
				return selectedFileExt;
			} else {
				String ext = url.substring(url.lastIndexOf("."));

				if (ext.indexOf("%") > -1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/") > -1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				selectedFileExt = ext.toLowerCase(Locale.getDefault());
			}
		}
		return selectedFileExt;
	}
}
