package com.lanvilia.dmfa.main.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.AD;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads and stores the favorites icon for the domain of the given url
 */
public class FavoritesIconDownloadTask extends AsyncTask<String, Integer, Long>
{
	private AD appData;

	public FavoritesIconDownloadTask(AD appData)
	{
		this.appData = appData;
	}

	@Override
	protected Long doInBackground(String... params)
	{
		Bitmap favoritesImg = null;
		String favoritesDwnldImgPath = "";
		
		try
		{
				// Only the first argument is used. With no arguments, the resulting exception is
				// swallowed.
				favoritesDwnldImgPath = ApplicationModel.getDomain(params[0]).replace('.', '_');
				if(!(new File(appData.folderPathImageThumbs, getPathHash(favoritesDwnldImgPath, "favorites") + ".png")).exists()){
					favoritesImg = ApplicationModel.getBitmapFromURL(appData.appPrefs.getString("pref_app_favorites_image_folder_path", " ") + favoritesDwnldImgPath+".png");
					if(favoritesImg != null)
					{
						FileOutputStream iconOut = new FileOutputStream(appData.folderPathImageThumbs + getPathHash(favoritesDwnldImgPath, "favorites") + ".png");
						favoritesImg.compress(Bitmap.CompressFormat.PNG, 100, iconOut);
						iconOut.close();
						if(favoritesImg != null && !favoritesImg.isRecycled())
						{
							favoritesImg.recycle();
						}
					}
				}
		}
		catch (Exception e1) 
		{}
		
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

		String resultString = folderName + "123456789" + folderName;
		
		if(baseUrl != null)
		{
			resultString = folderName + baseUrl.hashCode() + folderName;
		}
	
		return resultString;
	}

}
