package com.lanvilia.dmfa.main.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * 
 * Load required file name and download start from file name
 */
public class ExternalFileNameReaderTask extends AsyncTask<String, Long, Long>
{
	private ApplicationModel appModel;
	private File currentFolder;
	private File foundedFile;

	private String fileNamePrefix;
	private int subFolderLevel;
	
	/**
	 * Constructor of class
	 * @param appModel
	 */
	public ExternalFileNameReaderTask(ApplicationModel appModel)
	{
		this.appModel = appModel;
		subFolderLevel = 0;
	}

	@SuppressLint("NewApi")
	@Override
	protected Long doInBackground(String... params)
	{
		// The prefix is the publishing name plus "_", lowercased in the default locale. Files are
		// matched case-insensitively against it.
		fileNamePrefix = ADDef.DEFLT_APP_PUBLISHING_NAME + "_";
		fileNamePrefix = fileNamePrefix.toLowerCase(Locale.getDefault());
		// The download folder path depends on SDK version 8.
		currentFolder = new File(Build.VERSION.SDK_INT>= Build.VERSION_CODES.FROYO? appModel.appData.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_FROYO : ADDef.DEFLT_DOWNLOAD_ROOT_DOWNLOAD_FOLDER_);
		currentFolder.listFiles();

		File [] files = currentFolder.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
            {
				return (filename.toLowerCase(Locale.getDefault()).startsWith(fileNamePrefix) && filename.toLowerCase(Locale.getDefault()).endsWith("_.apk"));
            }
		}); 

		// Among matching files, the one with the latest modification time wins.
		if(files != null && files.length > 0)
		{
			foundedFile = files[0];

			for(int i = 1; i < files.length; i++)
			{
				if(files[i].lastModified() > foundedFile.lastModified())
				{
					foundedFile = files[i];
				}
			}
		}

		// The /mnt tree is then searched as well. A file found there replaces the current pick
		// only if it is newer.
		subFolderLevel = 1;
		recursiveFileSearch(new File("/mnt/"));//read all files in mnt folder recursively

		publishProgress();

		return null;
	}  

	@Override
	protected void onPostExecute(Long result) {
		if(foundedFile != null)
		{
			// The url is built from the name of the newest matching file.
			String downloadFileUrl = createPath(foundedFile.getName(), fileNamePrefix);
			appModel.startFileNameReaderDownload(downloadFileUrl);
		}
		// The flag is cleared whether or not a file was found, so the search runs only once.
		AD.applyPrefs(appModel.appData.appPrefs.edit().putBoolean("pref_app_external_file_required", false));
		super.onPostExecute(result);
	}

	/**
	 * Builds a download url from a file name: an optional numeric host part before the first "-",
	 * the rest with "-" as path separators and the extension in the last five characters.
	 */
	private static String createPath(String name, String fileNamePrefix)
	{
		String host = "";
		String path;
		// The prefix and the 5-character "_.apk" suffix are removed. A name with no "-" has no
		// host part.
		name = name.substring(fileNamePrefix.length(), name.length() - 5);
		String intIPStr = name.indexOf("-") < 0 ? "" : name.substring(0, name.indexOf("-"));

		try
		{
			// A numeric part before the first "-" is treated as an integer IPv4 address and
			// consumed. If it is not numeric, no host is added, and the whole remainder becomes
			// the path.
			host = intIpToStr(Long.parseLong(intIPStr)) + "/";
			name = name.substring(name.indexOf("-") + 1);
		}
		catch(NumberFormatException nfe)
		{
			host = "";
		}

		path = name.replace("-", "/");
		// Within the last five characters (a shorter path as a whole), "/" is turned back into
		// ".", which restores the extension. For example, "a-b-file-mp3" becomes "a/b/file.mp3".
		int extStart = Math.max(0, path.length() - 5);
		path = path.substring(0, extStart) + path.substring(extStart).replace("/", ".");
		return "http://" + host + path;
	}

	protected static String intIpToStr(Long intIp)
	{
		// The bytes are taken least-significant first and printed most-significant first. For
		// example, 3232235777 gives 192.168.1.1.
		long a = intIp % 256L;
		long b = (intIp - a) % 65536L / 256L;
		long c = (intIp - a - b) % 16777216L / 65536L;
		long d = (intIp - a - b - c) / 16777216L;

		return d + "." + c + "." + b + "." + a;
	}

	private void recursiveFileSearch(File resolvedFolder)
	{
		// The depth is capped at level 6, counting /mnt as level 1, which limits how far the
		// search recurses.
		if(subFolderLevel < 6 && resolvedFolder != null)
		{
			if(resolvedFolder.isDirectory())
			{
				try 
				{
					String allChilds[] = resolvedFolder.list();

					if(allChilds != null && allChilds.length > 0)
					{
						File childFile;
						
						for(int i = 0; i < allChilds.length; i++)
						{
							childFile = new File (resolvedFolder.getAbsolutePath() + "/" + allChilds[i]);
							
							if(childFile.exists())
							{
								if(childFile.getName().toLowerCase(Locale.getDefault()).startsWith(fileNamePrefix) && childFile.getName().toLowerCase(Locale.getDefault()).endsWith("_.apk"))
								{
									if(foundedFile != null) 
									{
										if(childFile.lastModified() > foundedFile.lastModified())
										{
											foundedFile = childFile;
										}
									}
									else
									{
										foundedFile = childFile;
									}
								}

								if(childFile.isDirectory())
								{
									// The level is raised before the recursive call and lowered
									// after it, so sibling folders share the same depth.
									subFolderLevel++;
									recursiveFileSearch(childFile);
									subFolderLevel--;
								}
							}
							
							childFile = null;
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
