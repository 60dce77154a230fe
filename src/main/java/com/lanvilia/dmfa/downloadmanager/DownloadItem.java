/*
 * Holds the state of one download and drives it. startDownload and restartDownload read
 * preferences, check Wi-Fi when mobile data is disallowed and launch a FirstDownloaderTask, while
 * stopDownload and updateViewStopped cancel that task and its pdts part tasks. Per-part byte
 * counts and statuses live in two parallel lists; setCompleted and setInterupted update them by
 * part index, and the progress getters sum them. Items are saved as text: Serialize joins fields
 * with "#divs#", MassSerialize joins items with "#dils#", and Deserialize reads the same layout
 * back. Changes are reported through the shared ApplicationModel.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.downloadmanager.tasks.FirstDownloaderTask;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.ADDef;

import idm.full.downloader.download.manager.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadItem {
  
  public String url;
  public String fileName;
  public String sdCardPath;
  public FileTypes fileType;
  /**
   * Per-part status, parallel to downloadedSizes: setCompleted writes 1 and setInterupted writes 2
   * at a part's index.
   */
  public ArrayList<Integer> downloadedStatus;
  /**
   * Bytes received per part; every progress getter works from these values.
   */
  public ArrayList<Long> downloadedSizes;
  public long fileSize;
  public boolean downloadCompleted;
  public DownloadStatus status;
  public String progress;
  public long finishTime;
  public boolean completed;
  public boolean paused;
  /**
   * Task started by startDownload or restartDownload. Its pdts list holds part tasks, which are
   * cancelled before the task itself.
   */
  private FirstDownloaderTask firstDownloader;
  public String cookie;
  public String userAgent;
  public String auth;
  public String referer;
  public String parentFolder;
  public long remainingTime;
  public ApplicationModel aModel;

  /**
   * Text fields start as "" rather than null, so startDownload's referer.equals("") check can run.
   * finishTime and parentFolder stay at their defaults until set.
   */
  public DownloadItem(ApplicationModel aModel){
	  url = "";
	  fileName = "";
	  sdCardPath = "";
	  fileType = FileTypes.other;
	  downloadCompleted = false;
	  status = DownloadStatus.awake;
	  progress = "";
	  fileSize = 0;
	  completed = false;
	  paused = false;
	  cookie = "";
	  userAgent = "";
	  auth = "";
	  referer = "";
	  remainingTime = 0;
	  downloadedSizes = new ArrayList<Long>();
	  downloadedStatus = new ArrayList<Integer>();
	  this.aModel = aModel;
  }
  
  /**
   * An exception thrown by Deserialize for any malformed piece propagates out, and no list is
   * returned.
   */
  public static ArrayList<DownloadItem> MassDeSerialize(String DItemsText, ApplicationModel aModel){
		ArrayList<DownloadItem> DItems = new ArrayList<DownloadItem>();
		if(DItemsText == null || DItemsText.equals(""))
			return DItems;
		String[] parts = DItemsText.split("#dils#");
		for (int i = 0; i < parts.length; i++) {
			DownloadItem DItem = new DownloadItem(aModel);
			DItem.Deserialize(parts[i]);
			DItems.add(DItem);
		}
		return DItems;
  }
  
  /**
   * Layout: fields 0-12 are fixed, field 13 is the part count N, then come N size/status pairs,
   * then the referer. With N=2, sizes sit at 14 and 16 and statuses at 15 and 17, so lastIndex
   * ends at 17 and the referer is read from 18. An unknown fileType or status name makes valueOf
   * throw IllegalArgumentException.
   */
  public void Deserialize(String DItemStr){
	  	int lastIndex = 0;
		String[] fields = DItemStr.split("#divs#");
		// split drops trailing empty strings, so an item with no parts and an empty referer
		// arrives as exactly 14 fields. The count branch below is then skipped and the part lists
		// stay empty. With fewer than 14 fields the constructor defaults remain.
		if(fields.length >= 14){
			url = fields[0];
			fileName = fields[1];
			sdCardPath = fields[2];
			fileType = FileTypes.valueOf(fields[3]);
			status = DownloadStatus.valueOf(fields[4]);
			fileSize = Long.parseLong(fields[5]);
			progress = fields[6];
			finishTime = Long.parseLong(fields[7]);
			completed = Boolean.parseBoolean(fields[8]);
			paused = Boolean.parseBoolean(fields[9]);
			cookie = fields[10];
			userAgent = fields[11];
			auth = fields[12];
			lastIndex = 12;
		}
		if(fields.length > 14){
			lastIndex = 13;
			int dwStatusCount = Integer.parseInt(fields[lastIndex]);
			downloadedSizes = new ArrayList<Long>();
			downloadedStatus = new ArrayList<Integer>();
			for(int i = 0; i < dwStatusCount; i++){
				downloadedSizes.add(Long.parseLong(fields[14 + (i*2)]));
				lastIndex = 15 + (i*2);
				downloadedStatus.add(Integer.parseInt(fields[lastIndex]));
            }
		}
		// Referer sits right after the last status, or after the part count when there are no
		// parts.
		if(lastIndex > 12 && fields.length > (lastIndex + 1))
			referer = fields[lastIndex + 1];
  }
  
  /**
   * Joins each Serialize output with "#dils#". An empty list gives "", which MassDeSerialize turns
   * back into an empty list.
   */
  public static String MassSerialize(ArrayList<DownloadItem> DItems){
		String DItemsText = "";
		for (int i = 0; i < DItems.size();)
		{
			DItemsText += DItems.get(i).Serialize();
			i++;
			if(i < DItems.size())
				DItemsText += "#dils#";
		}
		return DItemsText;
  }
  
  /**
   * Writes the layout Deserialize expects and ends with a trailing separator. A null referer is
   * written as the text "null".
   */
  public String Serialize(){
	  String result = "";
	  // Empty cookie, user agent and auth are replaced by "." on this object itself, and
	  // Deserialize later reads back "." rather than "".
	  if(cookie == null || cookie.length() < 1) cookie = ".";
	  if(userAgent == null || userAgent.length() < 1) userAgent = ".";
	  if(auth == null || auth.length() < 1) auth = ".";
	  result += url + "#divs#";
	  result += fileName + "#divs#";
	  result += sdCardPath + "#divs#";
	  result += fileType + "#divs#";
	  result += status + "#divs#";
	  result += fileSize + "#divs#";
	  result += progress + "#divs#";
	  result += finishTime + "#divs#";
	  result += completed + "#divs#";
	  result += paused + "#divs#";
	  result += cookie + "#divs#";
	  result += userAgent + "#divs#";
	  result += auth + "#divs#";
	  result += downloadedSizes.size() + "#divs#";
	  for (int i = 0; i < downloadedSizes.size(); i++) {
		  result += String.valueOf(downloadedSizes.get(i)) + "#divs#";
		  result += String.valueOf(downloadedStatus.get(i)) + "#divs#";
	  }
	  result += referer + "#divs#";
	  return result;
  }
  
  public DownloadStatus getStatus(){
	  return status;
  }
  /**
   * finishTime is stamped only when finished is set through this method; writing the status field
   * directly records no time.
   */
  public void setStatus(DownloadStatus newstat){
	  status = newstat;
	  if(status == DownloadStatus.finished)
		  finishTime = System.currentTimeMillis(); 
  }
  
  public String getProgress(){
	  return progress;
  }
  
  /**
   * Multiplies before dividing to keep integer precision: parts of 500 and 300 bytes in a
   * 2000-byte file give 800*100/2000 = 40. A zero fileSize returns 0.
   */
  public int getProgressPercentage(){
	  if((fileSize > 0) & (getTotalDownloadSize() > 0))
		  return (int) (getTotalDownloadSize() * 100 / fileSize);
	  else return 0; 
  }
  
  /**
   * Returns a fraction, not a percent: the same 800 of 2000 bytes gives 0.4.
   */
  public float getProgressPercentageFloat(){
	  if((fileSize > 0) & (getTotalDownloadSize() > 0))
		  return (float)getTotalDownloadSize() / (float)fileSize;
	  else return 0; 
  }
  
  public long getTotalDownloadSize(){
	  long totalSize = 0;
	  for (int i = 0; i < downloadedSizes.size(); i++) {
		  totalSize += downloadedSizes.get(i);
	  }
	  return totalSize;
  }
  
  /**
   * Gives a part's share of the whole file, not of its own range: 500 of 2000 bytes gives 25. The
   * non-short-circuit & means downloadedSizes.get runs even when fileSize is 0, so an out-of-range
   * position throws.
   */
  public int getProgressPart(int position){
	  if((fileSize > 0) & (downloadedSizes.get(position) > 0))
		  return (int) (downloadedSizes.get(position) * 100 / fileSize);
	  else return 0; 
  }
  
  /**
   * Acts only from the initialized status; any other status makes this a no-op.
   */
  @SuppressLint("NewApi")
  public void startDownload(){
		if(status == DownloadStatus.initialized){
			boolean isMobile = aModel.appData.appPrefs.getBoolean("pref_download_is_mobile_network_enabled",
					ADDef.DEFLT_DOWNLOAD_IS_MOBILE_NETWORK_ENABLED);
			// When mobile data is disallowed in preferences and Wi-Fi is neither connected nor
			// connecting, the start is abandoned with a toast and the item stays initialized.
			if(!isMobile){
				ConnectivityManager connectivityManager = (ConnectivityManager) 
						aModel.appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				State stat = networkInfoWifi.getState();
				if (stat != State.CONNECTED && stat != State.CONNECTING){
					status = DownloadStatus.initialized;
					Toast.makeText(aModel.appData.appContext, 
							aModel.appData.appRes.getString(R.string.toast_opencellnetwork), Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Status switches to downloading before the task exists. The catch below puts it back
			// to initialized if building or launching the task throws, for instance when a
			// preference is not an integer.
			status = DownloadStatus.downloading;
			paused = false;
			// The default download folder differs on API 8 and later; a stored preference
			// overrides either default.
			if(android.os.Build.VERSION.SDK_INT >= 8)
	   			parentFolder = aModel.appData.appPrefs.getString(
	   					"pref_download_root_download_folder",
	   					aModel.appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
			else
	   			parentFolder = aModel.appData.appPrefs.getString(
	   					"pref_download_root_download_folder",
	   					ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
			
			try {
				if(referer.equals("")) referer = url;
				// Buffer size and parallel part count come from string preferences, with defaults
				// of 1024 and 2.
				firstDownloader = new FirstDownloaderTask(this, Integer.parseInt(
								aModel.appData.appPrefs.getString(
										"pref_download_download_buffer_size", "1024")),
								Integer.parseInt(
										aModel.appData.appPrefs.getString(
												"pref_download_parallel_download_part_count",
												"2")));
				// On Honeycomb and later AsyncTask runs tasks one at a time by default, so the
				// thread pool executor lets several downloads run at once.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				    firstDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);
				else
					firstDownloader.execute((String[])null);
			} catch (Exception e) {
				e.printStackTrace();
				status = DownloadStatus.initialized;
			}
		}
  }
  
  @SuppressLint("NewApi")
  public void restartDownload(){
	  // Stops any running task and deletes the partial file at sdCardPath before starting over.
	  // Unlike startDownload, there is no status precondition.
	  stopDownload();
	  File file = new File(sdCardPath);
	  if(file.exists()) file.delete();
	  
		boolean isMobile = aModel.appData.appPrefs.getBoolean("pref_download_is_mobile_network_enabled",
				ADDef.DEFLT_DOWNLOAD_IS_MOBILE_NETWORK_ENABLED);
		if(!isMobile){
			ConnectivityManager connectivityManager = (ConnectivityManager) 
					aModel.appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State stat = networkInfoWifi.getState();
			if (stat != State.CONNECTED && stat != State.CONNECTING){
				status = DownloadStatus.initialized;
				Toast.makeText(aModel.appData.appContext, 
						aModel.appData.appRes.getString(R.string.toast_opencellnetwork), Toast.LENGTH_LONG).show();
				return;
			}
		}
	  status = DownloadStatus.downloading;
	  if(android.os.Build.VERSION.SDK_INT >= 8)
			parentFolder = aModel.appData.appPrefs.getString(
					"pref_download_root_download_folder",
					aModel.appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO);
	  	else
			parentFolder = aModel.appData.appPrefs.getString(
					"pref_download_root_download_folder",
					ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
	  try {
		  completed = false;
		  paused = false;
		  // Cancels the task and its parts whatever the status, because stopDownload above did so
		  // only for a downloading item.
		  if((firstDownloader != null) && (!firstDownloader.isCancelled())){
			  if(firstDownloader.pdts != null && firstDownloader.pdts.size() > 0){
				  for (int i = 0; i < firstDownloader.pdts.size(); i++) {
					  firstDownloader.pdts.get(i).cancel(true);
				  }
			  }
			  firstDownloader.cancel(true);
		  }
		  // Emptying both part lists resets all progress to zero for the new task.
		  downloadedSizes = new ArrayList<Long>();
		  downloadedStatus = new ArrayList<Integer>();
		  url = url.replaceFirst("vd://", "http://");
		  url = url.replaceFirst("fddm://", "http://");
		  url = url.replaceFirst("dmfa://", "http://");
		  url = url.replaceFirst("cb://", "http://");
		  if(referer.equals("")) referer = url;
		  firstDownloader = new FirstDownloaderTask(this, Integer.parseInt(
				  			aModel.appData.appPrefs.getString(
									"pref_download_download_buffer_size", "1024")),
							Integer.parseInt(
									aModel.appData.appPrefs.getString(
											"pref_download_parallel_download_part_count",
											"2")));
		  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			firstDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[])null);
		  else
			  firstDownloader.execute(new String[]{null});
	} catch (Exception e) {
		e.printStackTrace();
		status = DownloadStatus.initialized;
	}
	
  }
  
  /**
   * Affects only a downloading item. Part tasks are cancelled before the main task, and the item
   * returns to initialized with paused set, so startDownload accepts it again.
   */
  public void stopDownload(){
	  if(status == DownloadStatus.downloading){
		  if(firstDownloader != null){
			  if(firstDownloader.pdts != null && firstDownloader.pdts.size() > 0){
				  for (int i = 0; i < firstDownloader.pdts.size(); i++) {
					  firstDownloader.pdts.get(i).cancel(true);
				  }
			  }
			  firstDownloader.cancel(true);
		  }
		  status = DownloadStatus.initialized;
		  paused = true;
	  }
  }
  
  /**
   * Marks the part as done (1), then sets completed only if every part is 1. Statuses [1,0,1] with
   * portion 1 become [1,1,1], so completed is true. An index outside the list throws, and the
   * result is always true.
   */
  public boolean setCompleted(int portion){
	  downloadedStatus.set(portion, 1);
	  completed = true;
	  for (int i = 0; i < downloadedStatus.size(); i++) {
		if(downloadedStatus.get(i) != 1) completed = false;
	  }
	  return true;
  }
  
  /**
   * Bounds-checked, unlike setCompleted: an out-of-range portion only clears completed.
   */
  public void setInterupted(int portion){
	  if(downloadedStatus != null && downloadedStatus.size() > portion)
		  downloadedStatus.set(portion, 2);
	  completed = false;
  }
  
  public void updateView(){
	  aModel.updateDItem(this);
  }
  
  public void updateViewStopped()
  {
	  // A stoped item has its tasks cancelled and becomes initialized and paused, as in
	  // stopDownload. The model is notified in every case.
	  if(status == DownloadStatus.stoped){
		  if(firstDownloader != null){
			  if(firstDownloader.pdts != null && firstDownloader.pdts.size() > 0){
				  for (int i = 0; i < firstDownloader.pdts.size(); i++) {
					  firstDownloader.pdts.get(i).cancel(true);
				  }
			  }
			  firstDownloader.cancel(true);
		  }
		  status = DownloadStatus.initialized;
		  paused = true;
	  }
	  aModel.updateStoppedDItem(this);
  }
  
  public void updateViewFinished()
  {
	  aModel.updateFinishedDItem(this);
  }
  
  public boolean isCompleted(){
	  return completed;
  }
  
  public boolean isPaused(){
	  return paused;
  }
}
