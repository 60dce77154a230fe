/*
 * A LinearLayout that shows one pending download's name, byte size and file-type icon, plus an
 * action button area that can be shown or hidden. The constructor inflates its child layout into
 * itself and keeps references to the child views. SetParameters fills those views from a
 * DownloadStartData, and SetCollapsed and SetExpanded toggle the buttons area.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;

import idm.full.downloader.download.manager.R;

public class DownloadStartDataLayout extends LinearLayout {
	
	private TextView nameLabel;
	private TextView sizeLabel;
	private ImageView fileTypeImage;
	public View rootView;
	private FileTypes fType;
 	private View buttons;

	public DownloadStartDataLayout(Context context) {
		this(context, null);
	}

	/**
	 * Both constructors end here. The layout is inflated with this view as its parent before
	 * findViewById, which would otherwise find no children and return null for these ids.
	 */
	public DownloadStartDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.download_start_data_item_layout, this);

		this.nameLabel = (TextView) findViewById(R.id.downloadStartDataNameLabel);
		this.sizeLabel = (TextView) findViewById(R.id.downloadStartDataSizeLabel);
		this.fileTypeImage = (ImageView) findViewById(R.id.downloadStartDataFileTypeImage);
		this.rootView = findViewById(R.id.downloadStartDataItemRoot);
		this.buttons = findViewById(R.id.downloadStartDataActionButtons);
	}
	
	public void SetParameters(DownloadStartData ds)
	{
		this.nameLabel.setText(ds.fileName);
		// The size is shown as raw bytes with no unit scaling, so 2048 shows as "2048 byte".
		this.sizeLabel.setText(ds.fileSize + " byte");
		
		// Each type sets an icon and a matching background. A type that matches none of these
		// branches leaves both as they were.
		if(ds.fileType == FileTypes.apk)
		{
			this.fileTypeImage
					.setImageResource(R.drawable.apk_file_second);
			this.fileTypeImage
					.setBackgroundResource(R.drawable.app_ld_icon_background_downloads);
		}
		else if(ds.fileType == FileTypes.music)
		{
			this.fileTypeImage
					.setImageResource(R.drawable.music_file_second);
			this.fileTypeImage
					.setBackgroundResource(R.drawable.app_ld_icon_background_music);
		}
		else if(ds.fileType == FileTypes.video)
		{
			this.fileTypeImage
					.setImageResource(R.drawable.video_file_second);
			this.fileTypeImage
					.setBackgroundResource(R.drawable.app_ld_icon_background_videos);
		}
		else if(ds.fileType == FileTypes.image)
		{
			this.fileTypeImage
					.setImageResource(R.drawable.image_file_second);
			this.fileTypeImage
					.setBackgroundResource(R.drawable.app_ld_icon_background_images);
		}
		else if(ds.fileType == FileTypes.zip)
		{
			this.fileTypeImage
					.setImageResource(R.drawable.file_zip_second);
			this.fileTypeImage
					.setBackgroundResource(R.drawable.app_ld_icon_background_files);
		}
		else if(ds.fileType == FileTypes.other)
		{
			this.fileTypeImage
					.setImageResource(R.drawable.open_second);
			this.fileTypeImage
					.setBackgroundResource(R.drawable.app_ld_icon_background_files);
		}
	}
	
	public void SetCollapsed(){
		// GONE removes the buttons from layout so the item takes less space; SetExpanded restores
		// them with VISIBLE.
		this.buttons.setVisibility(View.GONE);
	}
	
	public void SetExpanded(){
		this.buttons.setVisibility(View.VISIBLE);
	}
}
