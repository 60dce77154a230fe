/*
 * Scans storage under /mnt/ on a background thread and sorts files by extension into audio, video,
 * image, apk, archive and document lists in the shared application model, with a byte total for
 * each. doInBackground clears those lists and walks the folder tree through
 * recursiveFileDataCollection. orderFiles then sorts each list newest first and builds the capped
 * recent lists. One progress update afterwards makes the UI thread refresh the file-manager home
 * page, and the task then fills an empty playlist from the audio list and writes preferences. The
 * walk shares a depth counter and a last-extension cache across all recursive calls.
 */
package com.lanvilia.dmfa.filemanager.tasks;

import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileManagerDataCollector extends
		AsyncTask<String, Long, Long> {

	/**
	 * Shared model whose appData lists and totals this task overwrites on each run.
	 */
	private ApplicationModel appModel;
	
	private File currentFolder;
	private MimeTypeMap myMime;
	/**
	 * Current depth below /mnt/. It is raised before a child folder is walked and lowered after,
	 * and a call at depth 6 returns at once, so folders down to five levels below /mnt/ are read.
	 */
	private int subFolderLevel = 0;
	private long timer = 0;
	/**
	 * Counts every non-folder entry reached, including files later left out of the lists.
	 */
	private long scannedFile = 0;
	
	/**
	 * Extension and type of the last file classified. A file with the same extension reuses that
	 * type and skips the MIME lookup; both values persist across folders for the whole run.
	 */
	private String prevExt = "";
	private FileTypes prevType = FileTypes.other; 
	
	
	public FileManagerDataCollector(ApplicationModel model){
		appModel = model;
	}
	
	@Override
	protected Long doInBackground(String... params) {
		
		// The walk always starts at /mnt/, and the String params are not read.
		currentFolder = new File("/mnt/");
		myMime = MimeTypeMap.getSingleton();
		timer = System.currentTimeMillis();
		
		// Lists and totals are reset first so the results describe only this scan; they are filled
		// from the background thread.
		appModel.appData.audioFiles.clear();
		appModel.appData.videoFiles.clear();
		appModel.appData.imageFiles.clear();
		appModel.appData.apkFiles.clear();
		appModel.appData.zipFiles.clear();
		appModel.appData.documentFiles.clear();
		
		appModel.appData.audioFilesSize = 0;
		appModel.appData.videoFilesSize = 0;
		appModel.appData.imageFilesSize = 0;
		appModel.appData.apkFilesSize = 0;
		appModel.appData.zipFilesSize = 0;
		appModel.appData.documentFilesSize = 0;
		
		// orderFiles needs complete lists, so it runs only after the whole walk returns.
		recursiveFileDataCollection(currentFolder);
		orderFiles();
		
		// Progress in 100%
		publishProgress((long) 100);
		
		// Fill an empty playlist with audio files between 2 MB and 20 MB
		if(appModel.appData.playlist != null && appModel.appData.playlist.size() <= 0){
			// Both bounds are strict: 2097152 is 2 x 1024 x 1024 and 20971520 is 20 x 1024 x 1024,
			// so a file of exactly 2 MB is left out. Files are added in the newest-first order
			// that orderFiles gave the list, and a null playlist is left alone.
			for(int i=0; i<appModel.appData.audioFiles.size();i++){
				if(appModel.appData.audioFiles.get(i).length() > 2097152L 
						&& appModel.appData.audioFiles.get(i).length() < 20971520L ){
					PlaylistItem item = new PlaylistItem();
					item.filePath = appModel.appData.audioFiles.get(i).getAbsolutePath();
					appModel.appData.playlist.add(item);
				}
			}
		}
		
		appModel.appData.writePrefs();
		
		// onPostExecute receives this null and does nothing with it.
		return null;
	}
	
	/**
	 * Adds every matching file under the given folder to the model's lists, recursing into
	 * subfolders while the depth limit allows.
	 */
	private void recursiveFileDataCollection(File folder) {
		if (subFolderLevel < 6) {
			// Only existing, non-hidden folders whose name has no dot are entered, so a folder
			// such as "backup.old" and everything below it are skipped.
			if (folder != null && folder.isDirectory() && !folder.isHidden()
					&& !folder.getName().contains(".")) {
				// One try covers the whole listing, so an exception on any entry ends the rest of
				// this folder. Exceptions deeper down are caught by the deeper call, and the walk
				// goes on here.
				try {
					String[] fileNames = folder.list();
					// list() returns null for a folder that can't be read, and then nothing is
					// added.
					if (fileNames != null && fileNames.length > 0) {
						for (int i = 0; i < fileNames.length; i++) {
							File selectedfile = new File(folder.getAbsolutePath()
									+ "/" + fileNames[i]);

							if (selectedfile.exists()) {
								if (selectedfile.isDirectory()) {
									// folder
									subFolderLevel++;
									recursiveFileDataCollection(selectedfile);
									subFolderLevel--;
								} else {
									// file
									scannedFile++;
									
									FileTypes selectedType = FileTypes.other;
									String fileName = selectedfile.getName();
									// Two .mp3 files in a row, for example, let the second reuse
									// music without a lookup.
									if(fileExt(fileName).equals(prevExt)){
										selectedType = prevType;
									}else{
										String mimeType = "none/none";
										if (myMime != null
												&& fileExt(fileName) != null) {
											// The lookup takes the extension without its dot. An
											// unknown one returns null and leaves the name "none",
											// which falls through to the extension checks below.
											mimeType = myMime
													.getMimeTypeFromExtension(fileExt(
															fileName).substring(
															1));
										}
										String mimeTypeName = "none";
										if (mimeType != null) {
											mimeTypeName = mimeType.substring(0,
													mimeType.indexOf("/"));
										}
										
										// MIME categories are tried first, and a .ts file counts
										// as video regardless. Next come the .apk, archive (.zip,
										// .gzip, .rar) and document extension lists; anything else
										// is other.
										if(mimeTypeName.equalsIgnoreCase("audio")){
											selectedType = FileTypes.music;
										}else if(mimeTypeName.equalsIgnoreCase("video")
													|| (fileExt(fileName)!=null && fileExt(fileName).equalsIgnoreCase(".ts"))){
											selectedType = FileTypes.video;
										}else if(mimeTypeName.equalsIgnoreCase("image")){
											selectedType = FileTypes.image;
										}else if(fileExt(fileName)!=null && fileExt(fileName).equalsIgnoreCase(".apk")){
											selectedType = FileTypes.apk;
										}else if(fileExt(fileName)!=null 
												&& (fileExt(fileName).equalsIgnoreCase(".zip")
													|| fileExt(fileName).equalsIgnoreCase(".gzip")
													|| fileExt(fileName).equalsIgnoreCase(".rar"))){
											selectedType = FileTypes.zip;
										}else if(fileExt(fileName)!=null
												&& (fileExt(fileName).equalsIgnoreCase(".doc")
												|| fileExt(fileName).equalsIgnoreCase(".docx")
												|| fileExt(fileName).equalsIgnoreCase(".log")
												|| fileExt(fileName).equalsIgnoreCase(".odt")
												|| fileExt(fileName).equalsIgnoreCase(".rtf")
												|| fileExt(fileName).equalsIgnoreCase(".txt")
												|| fileExt(fileName).equalsIgnoreCase(".xls")
												|| fileExt(fileName).equalsIgnoreCase(".xlsx")
												|| fileExt(fileName).equalsIgnoreCase(".pdf")
												|| fileExt(fileName).equalsIgnoreCase(".ppt")
												|| fileExt(fileName).equalsIgnoreCase(".pptx")
												|| fileExt(fileName).equalsIgnoreCase(".asc")
												|| fileExt(fileName).equalsIgnoreCase(".pages")
												|| fileExt(fileName).equalsIgnoreCase(".inf")
												|| fileExt(fileName).equalsIgnoreCase(".asc")
												|| fileExt(fileName).equalsIgnoreCase(".asc")
												|| fileExt(fileName).equalsIgnoreCase(".asc")
												|| fileExt(fileName).equalsIgnoreCase(".html"))){
											selectedType = FileTypes.document;
										}else{
											selectedType = FileTypes.other;
										}
									}
									
									// Files of 16 bytes or less are classified but neither listed
									// nor counted, and type other is never listed. Sizes add up in
									// bytes.
									if (selectedType == FileTypes.music) {
										// audio
										if(selectedfile.length() > 16){
											appModel.appData.audioFiles.add(selectedfile);
											appModel.appData.audioFilesSize += selectedfile.length();
										}
									}else if (selectedType == FileTypes.video) {
										// video
										if(selectedfile.length() > 16){
											appModel.appData.videoFiles.add(selectedfile);	
											appModel.appData.videoFilesSize += selectedfile.length();
										}
									}else if (selectedType == FileTypes.image) {
										// image
										if(selectedfile.length() > 16){
											appModel.appData.imageFiles.add(selectedfile);
											appModel.appData.imageFilesSize += selectedfile.length();
										}
									}else if (selectedType == FileTypes.apk) {
										// apk
										if(selectedfile.length() > 16){
											appModel.appData.apkFiles.add(selectedfile);
											appModel.appData.apkFilesSize += selectedfile.length();
										}
									}else if (selectedType == FileTypes.zip) {
										// zip
										if(selectedfile.length() > 16){
											appModel.appData.zipFiles.add(selectedfile);
											appModel.appData.zipFilesSize += selectedfile.length();
										}
									}else if (selectedType == FileTypes.document) {
										// document
										if(selectedfile.length() > 16){
											appModel.appData.documentFiles.add(selectedfile);
											appModel.appData.documentFilesSize += selectedfile.length();
										}
									}
									
									// The cache is updated even for files skipped for their size.
									prevType = selectedType;
									prevExt = fileExt(fileName);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sorts each category newest first and copies at most 12 of each into its recent list. It then
	 * builds recentFiles by taking the i-th newest of every category in turn and keeping the first
	 * 12. With 3 audio and 12 video files, for example, the result is audio0, video0, audio1,
	 * video1, audio2, video2, then video3 to video8.
	 */
	private void orderFiles() {

		Collections.sort(appModel.appData.audioFiles, new FileLastModifiedCompare());
		Collections.sort(appModel.appData.videoFiles, new FileLastModifiedCompare());
		Collections.sort(appModel.appData.imageFiles, new FileLastModifiedCompare());
		Collections.sort(appModel.appData.apkFiles, new FileLastModifiedCompare());
		Collections.sort(appModel.appData.zipFiles, new FileLastModifiedCompare());
		Collections.sort(appModel.appData.documentFiles, new FileLastModifiedCompare());
		
		int recentFileCount = 12;
		
		int recentaudio = 0;
		int recentvideo = 0;
		int recentimage = 0;
		int recentapk = 0;
		int recentzip = 0;
		int recentdoc = 0;
		
		// Each count is min(size, 12), or 0 for an empty list, where subList(0, 0) yields an empty
		// recent list. new ArrayList copies the range, so the recent list does not follow later
		// changes to the full list.
		if (appModel.appData.audioFiles.size() > 0) {
			if (appModel.appData.audioFiles.size() < recentFileCount) {
				recentaudio = appModel.appData.audioFiles.size();
			} else{
				recentaudio = recentFileCount;
			}
		}
		appModel.appData.recentAudioFiles = new ArrayList<File>(appModel.appData.audioFiles.subList(0, recentaudio));

		if (appModel.appData.videoFiles.size() > 0) {
			if (appModel.appData.videoFiles.size() < recentFileCount) {
				recentvideo = appModel.appData.videoFiles.size();
			} else{
				recentvideo = recentFileCount;
			}
		}
		appModel.appData.recentVideoFiles = new ArrayList<File>(appModel.appData.videoFiles.subList(0, recentvideo));
		
		if (appModel.appData.imageFiles.size() > 0) {
			if (appModel.appData.imageFiles.size() < recentFileCount) {
				recentimage = appModel.appData.imageFiles.size();
			} else{
				recentimage = recentFileCount;
			}
		}
		appModel.appData.recentImageFiles = new ArrayList<File>(appModel.appData.imageFiles.subList(0, recentimage));

		if (appModel.appData.apkFiles.size() > 0) {
			if (appModel.appData.apkFiles.size() < recentFileCount) {
				recentapk = appModel.appData.apkFiles.size();
			} else{
				recentapk = recentFileCount;
			}
		}
		appModel.appData.recentApkFiles = new ArrayList<File>(appModel.appData.apkFiles.subList(0, recentapk));

		if (appModel.appData.zipFiles.size() > 0) {
			if (appModel.appData.zipFiles.size() < recentFileCount) {
				recentzip = appModel.appData.zipFiles.size();
			} else{
				recentzip = recentFileCount;
			}
		}
		appModel.appData.recentZipFiles = new ArrayList<File>(appModel.appData.zipFiles.subList(0, recentzip));

		if (appModel.appData.documentFiles.size() > 0) {
			if (appModel.appData.documentFiles.size() < recentFileCount) {
				recentdoc = appModel.appData.documentFiles.size();
			} else{
				recentdoc = recentFileCount;
			}
		}
		appModel.appData.recentDocumentFiles = new ArrayList<File>(appModel.appData.documentFiles.subList(0, recentdoc));
		
		// Interleave the newest files of each type, in a new list (the old one holds the last scan's)
		appModel.appData.recentFiles = new ArrayList<File>();
		// Within each round the order is fixed: audio, video, image, apk, zip, document.
		for(int i=0;i<recentFileCount;i++){
			if(i < recentaudio){
				appModel.appData.recentFiles.add(appModel.appData.audioFiles.get(i));
			}
			if(i < recentvideo){
				appModel.appData.recentFiles.add(appModel.appData.videoFiles.get(i));
			}
			if(i < recentimage){
				appModel.appData.recentFiles.add(appModel.appData.imageFiles.get(i));
			}
			if(i < recentapk){
				appModel.appData.recentFiles.add(appModel.appData.apkFiles.get(i));
			}
			if(i < recentzip){
				appModel.appData.recentFiles.add(appModel.appData.zipFiles.get(i));
			}
			if(i < recentdoc){
				appModel.appData.recentFiles.add(appModel.appData.documentFiles.get(i));
			}
		}
		
		// Interleaving can produce up to 72 entries (6 types x 12), so the list is cut back to 12.
		int recentcount = 0;
		if (appModel.appData.recentFiles.size() > 0) {
			if (appModel.appData.recentFiles.size() < recentFileCount) {
				recentcount = appModel.appData.recentFiles.size();
			} else{
				recentcount = recentFileCount;
			}
		}
		appModel.appData.recentFiles = new ArrayList<File>(appModel.appData.recentFiles.subList(0, recentcount));

	}
	
	// Newest first
	public class FileLastModifiedCompare implements Comparator<File>{
	    /**
	     * Returns 1 when f2 is newer, which puts newer files first. Equal times give 0, and
	     * Collections.sort is stable, so those keep scan order. Each comparison reads modification
	     * times from the file system, and a missing file reads as 0, so it sorts last.
	     */
	    @Override
	    public int compare(File f1, File f2) {
	        return (f2.lastModified() > f1.lastModified()) ? 1 : 
	            (f2.lastModified() < f1.lastModified()) ? -1 : 0;
	    }
	};
	
	/**
	 * Runs on the UI thread; the value passed is ignored and the call only refreshes the home
	 * page.
	 */
	@Override
	protected void onProgressUpdate(Long... values) {
		appModel.updateFileManagerHomePage();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Same extension rule as the layout class: lowercased text from the last dot, any query past
	 * the first character dropped, the result cut at '%' or '/', and "none" without a dot.
	 * "Track.Mp3" gives ".mp3"; the result is never null.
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
