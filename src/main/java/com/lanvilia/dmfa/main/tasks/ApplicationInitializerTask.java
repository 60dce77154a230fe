/*
 * Runs in the background at start-up to cache a PNG icon for each site in the bookmark and
 * visited-site lists. It reads both lists from preferences, falling back to built-in lists when
 * none are stored. For each site it derives a name from the site's domain, skips it if the hashed
 * file already exists, and otherwise fetches it from a base location held in preferences. When the
 * work finishes, onPostExecute tells the model to refresh bookmark images on the UI thread.
 */
package com.lanvilia.dmfa.main.tasks;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.main.ApplicationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 
 * Task for application initialization
 */
public class ApplicationInitializerTask extends AsyncTask<String, Integer, Long>
{
	/**
	 * The model is read from the background thread for its folder path and preferences, and called
	 * from the UI thread at the end.
	 */
	private ApplicationModel appModel;
	
	/**
	 * Creates background task.
	 * @param appModel
	 */
	public ApplicationInitializerTask(ApplicationModel appModel)
	{
		this.appModel = appModel;
	}

	@SuppressLint("NewApi")
	@Override
	protected Long doInBackground(String... params)
	{
		// The folder must exist before FileOutputStream can write into it. mkdirs returns false
		// when the folder already exists, and that result is ignored.
		new File(appModel.appData.folderPathImageThumbs).mkdirs();

		int i = 0;
		Bitmap favoritesImg = null;
		String favoritesDwnldImgPath = null;
		
		// The long literal is only the fallback, used when the preference is absent.
		// MassDeSerialize parses whichever string is returned.
		ArrayList<BookmarkSites> bookmarkList = BookmarkSites.MassDeSerialize(appModel.appData.appPrefs.getString("pref_browser_bookmark_site_list", "http://www.google.com#bsvs#Google#bsls#http://m.facebook.com/#bsvs#Facebook#bsls#http://mobile.twitter.com/#bsvs#Twitter#bsls#http://www.pinterest.com/#bsvs#Pinterest#bsls#http://www.dailymotion.com/#bsvs#Dailymotion#bsls#http://www.tumblr.com/#bsvs#Tumblr#bsls#http://login.live.com/#bsvs#Outlook#bsls#http://www.msn.com/#bsvs#Msn#bsls#http://www.bing.com/#bsvs#Bing#bsls#http://www.yahoo.com/#bsvs#Yahoo#bsls#http://www.linkedin.com/#bsvs#Linkedin#bsls#http://www.wikipedia.org/#bsvs#Wikipedia#bsls#http://www.gmail.com/#bsvs#Gmail#bsls#"));
		ArrayList<VisitedSites> visitedSiteList = VisitedSites.MassDeSerialize(appModel.appData.appPrefs.getString("pref_browser_visited_site_list", "http://www.dailymotion.com/#vsvs#null#vsvs#Dailymotion#vsvs#0#vsvs#0#vsvs#0#vsls#https://mobile.twitter.com/#vsvs#null#vsvs#Twitter#vsvs#0#vsvs#0#vsvs#0#vsls#https://m.facebook.com/#vsvs#null#vsvs#Facebook#vsvs#0#vsvs#0#vsvs#0#vsls#http://www.google.com/#vsvs#null#vsvs#Google#vsvs#0#vsvs#0#vsvs#0#vsls#http://www.wikipedia.org/#vsvs#null#vsvs#Wikipedia#vsvs#0#vsvs#0#vsvs#0#vsls#https://www.gmail.com/#vsvs#null#vsvs#Gmail#vsvs#0#vsvs#0#vsvs#0"));
		
		for (i = 0; i < bookmarkList.size(); i++) 
		{
			try
			{
				// Dots become underscores, so "a.b.c" becomes "a_b_c". This text serves both as
				// the remote file name and as the input to getPathHash.
				favoritesDwnldImgPath = ApplicationModel.getDomain(bookmarkList.get(i).url).replace('.', '_');
				// A cached file stops a second download, so an icon is fetched once. Deleting the
				// file forces it to be fetched again.
				if(!(new File(appModel.appData.folderPathImageThumbs, getPathHash(favoritesDwnldImgPath, "favorites") + ".png")).exists())
				{
					// The URL is the stored base text followed by the name and ".png". For
					// example, a base ending in "/" with name "a_b" gives ".../a_b.png".
					favoritesImg = ApplicationModel.getBitmapFromURL(appModel.appData.appPrefs.getString("pref_app_favorites_image_folder_path", " ") + favoritesDwnldImgPath+".png");
					if(favoritesImg != null)
					{
						// This path is built by plain concatenation, while the check above uses
						// File(parent, child). Both name the same file only if
						// folderPathImageThumbs ends with a separator.
						FileOutputStream iconOut = new FileOutputStream(appModel.appData.folderPathImageThumbs + getPathHash(favoritesDwnldImgPath, "favorites") + ".png");
						favoritesImg.compress(Bitmap.CompressFormat.PNG, 100, iconOut);
						iconOut.close();
						// Recycling frees the bitmap's pixel memory once it has been saved,
						// because nothing reads it afterwards.
						if(favoritesImg != null && !favoritesImg.isRecycled())
						{
							favoritesImg.recycle();
						}
					}
				}
			}
			catch (Exception e1) 
			{}
		}

		// Only the first 20 visited sites are considered, while every bookmark is.
		for (i = 0; i < visitedSiteList.size() && i < 20; i++) 
		{
			try
			{
				favoritesDwnldImgPath = ApplicationModel.getDomain(visitedSiteList.get(i).url).replace('.', '_');
				if(!(new File(appModel.appData.folderPathImageThumbs, getPathHash(favoritesDwnldImgPath, "favorites") + ".png")).exists())
				{
					favoritesImg = ApplicationModel.getBitmapFromURL(appModel.appData.appPrefs.getString("pref_app_favorites_image_folder_path", " ") + favoritesDwnldImgPath+".png");
					if(favoritesImg != null)
					{
						FileOutputStream iconOut = new FileOutputStream(appModel.appData.folderPathImageThumbs + getPathHash(favoritesDwnldImgPath, "favorites") + ".png");
						favoritesImg.compress(Bitmap.CompressFormat.PNG, 100, iconOut);
						iconOut.close();
						if(favoritesImg != null && !favoritesImg.isRecycled())
						{
							favoritesImg.recycle();
						}
					}
				}
			}
			catch (Exception e) 
			{}
		}
		
		return null;
	}

	/**
	 * <pre>
	 * Builds a file name from the hash code of the given text, surrounded by the given folder name.
	 * @param baseUrl
	 * @param folderName
	 * @return file name to be used for saving file
	 * </pre>
	 */
	public String getPathHash(String baseUrl, String folderName)
	{

		// A null input gives the fixed name "favorites123456789favorites".
		String resultString = folderName + "123456789" + folderName;
		
		if(baseUrl != null)
		{
			// String.hashCode can be negative, so the name may contain a "-". For example, "a"
			// hashes to 97, giving "favorites97favorites".
			resultString = folderName + baseUrl.hashCode() + folderName;
		}
	
		return resultString;
	}

	@Override
	protected void onPostExecute(Long result) {
		// Runs on the UI thread only after doInBackground returns, so every icon written by then
		// is on disk.
		appModel.updateBookmarkImages();
	    super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) 
	{
	    // Nothing in this task calls publishProgress, so this override receives no updates.
	    super.onProgressUpdate(values);
	}

}
