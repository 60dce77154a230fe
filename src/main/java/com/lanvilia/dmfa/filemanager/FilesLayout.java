/*
 * Row view for a file list that inflates file_item_layout into itself and keeps references to its
 * name, size, icon and checkbox views. SetParameters fills the row for a file or folder: a
 * formatted size or an item count, a name, and an icon chosen by FileTypes. It then picks the
 * background from the checkbox state. absolutePath and isDirectory are public so callers can read
 * which entry a row shows.
 */
package com.lanvilia.dmfa.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.filemanager.structs.FileTypes;

import idm.full.downloader.download.manager.R;

public class FilesLayout extends LinearLayout {
	public View rootView;
	public String absolutePath;
	public boolean isDirectory = false;
	public CheckBox checkBox;
	
	
	private FileTypes fType;
	private String thumbPath;
	private Context contx;
	private TextView nameLabel;
	private TextView sizeLabel;
	private ImageView fileTypeImage;

	public FilesLayout(Context context) {
		this(context, null);
		
	}
	public FilesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root makes the lookups below find the child views.
		View.inflate(context, R.layout.file_item_layout, this); 
		
		contx = context;
		nameLabel =(TextView) findViewById(R.id.fileNameLabel);
		sizeLabel =(TextView) findViewById(R.id.fileSizeLabel);
		fileTypeImage =(ImageView) findViewById(R.id.fileTypeImage);
		checkBox =(CheckBox) findViewById(R.id.fileItemCheckBox);
		rootView = findViewById(R.id.fileItemRoot); 
		
	}
	@SuppressLint("NewApi") 
	public void SetParameters(String name, float size,FileTypes type,
			boolean  isFolder, String absPath, Integer contentCount, String tPath) {
		absolutePath = absPath;
		isDirectory = isFolder;
		fType = type;
		thumbPath = tPath;
		if(isDirectory){
			// Folders always start unchecked, so they always end in SetCollapsed below.
			checkBox.setChecked(false);
			sizeLabel.setVisibility(VISIBLE);
			sizeLabel.setText(contentCount +" "+ getResources().getString(R.string.action_menu_title_multiple) );
			name=name+"/";
		}else{
		String sizeText="B";
		
		// Each step divides by 1024 only when the value is strictly larger: 5,500,000 bytes gives
		// 5371.1 KB, then 5.245 MB, and 1024 bytes stays "1024.0B".
		if(size>1024){
			size=size/1024;
			sizeText="KB";				
		}
		if(size>1024){
			size=size/1024;
			sizeText="MB";				
		}
		if(size>1024){
			size=size/1024;
			sizeText="GB";				
		}
		
		// one decimal place
		sizeText=((int)(size*10))/10.0f +sizeText;
		sizeLabel.setText( sizeText );
		
		sizeLabel.setVisibility(VISIBLE);
		}
		
		nameLabel.setText(name);
		// A type matching no branch leaves whatever image the view already had.
		if(fType == FileTypes.apk)
			
			fileTypeImage.setImageResource(R.drawable.apk_file_second);
		else if(fType == FileTypes.music)
			fileTypeImage.setImageResource(R.drawable.music_file_second);
		else if(fType == FileTypes.video )
			fileTypeImage.setImageResource(R.drawable.video_file_second);
		else if(fType == FileTypes.image )
			fileTypeImage.setImageResource(R.drawable.image_file_second);
		else if(fType == FileTypes.zip )
			fileTypeImage.setImageResource(R.drawable.file_zip_second);
		
		else if(fType ==FileTypes.other  )
			fileTypeImage.setImageResource(R.drawable.open_second);
		else if(fType ==FileTypes.folder  )
			fileTypeImage.setImageResource(R.drawable.folder_second);
	
		if(checkBox.isChecked()){
			SetExpanded();
		}else{
			SetCollapsed();
		}
	}
	/**
	 * Builds a key from the type name around the path's String hashCode, e.g. "image42image" for
	 * hash 42. Different paths can share a 32-bit hash and so a key, and a null path uses a fixed
	 * digit string.
	 */
	public String getPathHash(String path, FileTypes type){
		String typeName = type.name();
		String key = typeName +"123456789"+typeName;
		
		if(path!=null){
			int hash = path.hashCode();
			key = typeName +hash+typeName;
		}
		
		return key;
	}
     
	/**
	 * SetCollapsed only restores the plain background and leaves the visibility set here
	 * unchanged.
	 */
	public void SetExpanded() { 
		sizeLabel.setVisibility(VISIBLE);
		checkBox.setVisibility(VISIBLE);
		rootView.setBackgroundResource(R.drawable.app_ld_button_file_item_selected);
	}
	
	public void SetCollapsed() {
		
		rootView.setBackgroundResource(R.drawable.app_ld_button_file_item);
		}
	
	public void updateThumbImage() {
	}
	
}
