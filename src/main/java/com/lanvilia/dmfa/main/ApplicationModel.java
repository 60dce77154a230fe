package com.lanvilia.dmfa.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.SearchEngineSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.downloadmanager.DownloadItem;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.downloadmanager.tasks.SendDownloadInfoTask;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.common.BitmapOperations;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

/**
 * The application model: holds appData, reads its lists back from the prefs once per process, and
 * tells its observers (the fragments) about the events the tasks report, each as an ObserverData.
 */
public class ApplicationModel extends Observable
{
	// The same defaults ApplicationInitializerTask reads these prefs with.
	private static final String DEFLT_BROWSER_BOOKMARK_SITE_LIST = "http://www.google.com#bsvs#Google#bsls#http://m.facebook.com/#bsvs#Facebook#bsls#http://mobile.twitter.com/#bsvs#Twitter#bsls#http://www.pinterest.com/#bsvs#Pinterest#bsls#http://www.dailymotion.com/#bsvs#Dailymotion#bsls#http://www.tumblr.com/#bsvs#Tumblr#bsls#http://login.live.com/#bsvs#Outlook#bsls#http://www.msn.com/#bsvs#Msn#bsls#http://www.bing.com/#bsvs#Bing#bsls#http://www.yahoo.com/#bsvs#Yahoo#bsls#http://www.linkedin.com/#bsvs#Linkedin#bsls#http://www.wikipedia.org/#bsvs#Wikipedia#bsls#http://www.gmail.com/#bsvs#Gmail#bsls#";
	/**
	 * Entries are split by "#vsls#", and each entry has six "#vsvs#" fields. This is the format
	 * VisitedSites.MassDeSerialize reads.
	 */
	private static final String DEFLT_BROWSER_VISITED_SITE_LIST = "http://www.dailymotion.com/#vsvs#null#vsvs#Dailymotion#vsvs#0#vsvs#0#vsvs#0#vsls#https://mobile.twitter.com/#vsvs#null#vsvs#Twitter#vsvs#0#vsvs#0#vsvs#0#vsls#https://m.facebook.com/#vsvs#null#vsvs#Facebook#vsvs#0#vsvs#0#vsvs#0#vsls#http://www.google.com/#vsvs#null#vsvs#Google#vsvs#0#vsvs#0#vsvs#0#vsls#http://www.wikipedia.org/#vsvs#null#vsvs#Wikipedia#vsvs#0#vsvs#0#vsvs#0#vsls#https://www.gmail.com/#vsvs#null#vsvs#Gmail#vsvs#0#vsvs#0#vsvs#0";

	/**
	 * Set and read only inside the synchronized getInstance.
	 */
	private static ApplicationModel singletonObject;

	public AD appData;

	private ApplicationModel(Context context)
	{
		// appData is set first, because storeServerPages and readPrefs both read appPrefs from it.
		appData = AD.getInstance(context);
		storeServerPages();
		readPrefs();
	}

	/**
	 * Creates the single model on first use. Needs no Looper, so a service, a receiver or a
	 * background thread may be the first caller.
	 */
	public static synchronized ApplicationModel getInstance(Context context)
	{
		if (singletonObject == null)
		{
			// The application context keeps the long-lived singleton from holding an Activity. The
			// given context is used only when that is null.
			Context appContext = context.getApplicationContext();
			singletonObject = new ApplicationModel(appContext != null ? appContext : context);
		}
		return singletonObject;
	}

	/**
	 * The server's pages are settings that only the server changes; the first start stores the
	 * defaults.
	 */
	private void storeServerPages()
	{
		String[][] pages = {
				{AD.PREF_APP_REMOTE_PREF_PAGE, ADDef.DEFLT_APP_REMOTE_PREF_PAGE},
				{AD.PREF_APP_SEND_DOWNLOAD_INFO_PAGE, ADDef.DEFLT_APP_SEND_DOWNLOAD_INFO_PAGE},
				{AD.PREF_APP_PUSH_SERVICE_PAGE, ADDef.DEFLT_APP_PUSH_SERVICE_PAGE},
				{AD.PREF_APP_SEND_PUSH_MESSAGE_INFO_PAGE, ADDef.DEFLT_APP_SEND_PUSH_MESSAGE_INFO_PAGE},
				{AD.PREF_APP_FAVORITES_IMAGE_FOLDER_PATH, ADDef.DEFLT_APP_FAVORITES_IMAGE_FOLDER_PATH}};
		SharedPreferences.Editor editor = appData.appPrefs.edit();
		for (String[] page : pages)
		{
			// Only missing keys are written, so a page the server already stored is never reset to
			// its default. All writes go out in one apply.
			if (!appData.appPrefs.contains(page[0]))
				editor.putString(page[0], page[1]);
		}
		AD.applyPrefs(editor);
	}

	/**
	 * Reads every list of appData back from the prefs, in the formats AD.writePrefs saves them in.
	 */
	private void readPrefs()
	{
		SharedPreferences prefs = appData.appPrefs;

		// Each item gets this model, which it reports its updates to.
		appData.dItems = DownloadItem.MassDeSerialize(prefs.getString(AD.PREF_DOWNLOAD_ITEM_LIST, ""), this);
		appData.dsdCurrentItems = DownloadStartData.MassDeSerialize(prefs.getString(AD.PREF_DOWNLOAD_START_DATA_CURRENT_ITEM_LIST, ""));
		appData.dsdHistoryItems = DownloadStartData.MassDeSerialize(prefs.getString(AD.PREF_DOWNLOAD_START_DATA_HISTORY_ITEM_LIST, ""));

		appData.playlist = PlaylistItem.MassDeSerialize(prefs.getString(AD.PREF_MUSIC_PLAYLIST, ""));
		appData.playListPos = prefs.getInt(AD.PREF_MUSIC_SELECTED_PLAYLIST_ITEM_INDEX, 0);

		// A default is used only when the key is missing. A saved empty string stays empty.
		appData.bookmarkSites = BookmarkSites.MassDeSerialize(prefs.getString(AD.PREF_BROWSER_BOOKMARK_SITE_LIST, DEFLT_BROWSER_BOOKMARK_SITE_LIST));
		appData.visitedSites = VisitedSites.MassDeSerialize(prefs.getString(AD.PREF_BROWSER_VISITED_SITE_LIST, DEFLT_BROWSER_VISITED_SITE_LIST));

		// "a#bsis#b" holds "a" and "b"; "" is the empty list.
		String removedSites = prefs.getString(AD.PREF_BROWSER_REMOVED_SPEEDDIAL_SITE_LIST, "");
		appData.removedSpeedDialSites = new ArrayList<String>();
		// "".split gives one empty entry, so the empty string is checked first.
		if (!removedSites.equals(""))
			appData.removedSpeedDialSites.addAll(Arrays.asList(removedSites.split("#bsis#")));

		appData.domainDetails = DomainDetails.MassDeSerialize(prefs.getString(AD.PREF_BROWSER_DOMAIN_DETAILS, ""));

		// One icon per search site, at the same index; RemotePrefsTask saves them and sets them by
		// index, so a site whose icon is not saved yet holds null.
		appData.searchSites = SearchEngineSites.MassDeSerialize(prefs.getString(AD.PREF_BROWSER_SEARCH_SITE_LIST, ADDef.DEFLT_BROWSER_SEARCH_SITE_LIST));
		appData.searchEngineDrawables = new ArrayList<Drawable>();
		for (int i = 0; i < appData.searchSites.size(); i++)
		{
			// For example, the file is "search<hash>search.png" in folderPathImageThumbs. It is
			// named per domain, so sites on one domain share an icon.
			File iconFile = new File(appData.folderPathImageThumbs, getDomainHash(appData.searchSites.get(i).url, "search") + ".png");
			if (iconFile.exists())
				appData.searchEngineDrawables.add(new BitmapDrawable(appData.appRes, BitmapOperations.decodeBitmapThumb(iconFile.getAbsolutePath())));
			else
				appData.searchEngineDrawables.add(null);
		}
	}

	/**
	 * The host of the url, e.g. "www.google.com" for "http://www.google.com/a?b". Without a host
	 * the text between "://" and the next "/" is used; never null.
	 */
	public static String getDomain(String url)
	{
		if (url == null)
			return "";

		String domain = null;
		try
		{
			domain = Uri.parse(url).getHost();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (domain == null || domain.equals(""))
		{
			domain = url;
			if (domain.indexOf("://") > -1)
				domain = domain.substring(domain.indexOf("://") + 3);
			if (domain.indexOf('/') > -1)
				domain = domain.substring(0, domain.indexOf('/'));
		}
		return domain;
	}

	/**
	 * File name part for a site's saved image: the tag, the domain's hashCode, the tag again, e.g.
	 * "favicon-123favicon".
	 */
	public static String getDomainHash(String url, String tag)
	{
		// hashCode can be negative, giving for example "favicon-123favicon". Every page of a
		// domain gives the same name.
		return tag + getDomain(url).hashCode() + tag;
	}

	/**
	 * Downloads and decodes an image; null when it cannot be fetched or decoded. Not for the UI
	 * thread.
	 */
	public static Bitmap getBitmapFromURL(String url)
	{
		try
		{
			// Only IOException is caught; MalformedURLException is one, so a bad url also gives
			// null.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return bitmap;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private void notifyModelObservers(ModelStates state, LauncherModelActions action, String text, int integer)
	{
		// Observable.notifyObservers does nothing unless setChanged was called first. It clears
		// the flag again.
		setChanged();
		// Observers run on the calling thread before this returns.
		notifyObservers(new ObserverData(state, action, text, integer));
	}

	public void updateDItem(DownloadItem item)
	{
		// The integer is the item's index in dItems, or -1 when the item is not there.
		notifyModelObservers(ModelStates.downloads, LauncherModelActions.downloadUpdate, null, appData.dItems.indexOf(item));
	}

	/**
	 * The item is already back to initialized and paused, so its row is redrawn as paused.
	 */
	public void updateStoppedDItem(DownloadItem item)
	{
		notifyModelObservers(ModelStates.downloads, LauncherModelActions.downloadUpdate, null, appData.dItems.indexOf(item));
	}

	public void updateFinishedDItem(DownloadItem item)
	{
		// Counts finished downloads; the home page's rate card waits for the first one.
		AD.applyPrefs(appData.appPrefs.edit().putInt(AD.PREF_DOWNLOAD_DOWNLOADED_ITEM_COUNT,
				appData.appPrefs.getInt(AD.PREF_DOWNLOAD_DOWNLOADED_ITEM_COUNT, ADDef.DEFLT_DOWNLOAD_DOWNLOADED_ITEM_COUNT) + 1));
		notifyModelObservers(ModelStates.downloads, LauncherModelActions.downloadFinished, null, appData.dItems.indexOf(item));
		// The server is told of each finished download, once its size is known.
		new SendDownloadInfoTask(this, item.fileName, item.url, String.valueOf(item.fileType), String.valueOf(item.fileSize)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * path is the file the thumbnail was made for.
	 */
	public void updateThumbImage(String path)
	{
		notifyModelObservers(ModelStates.fileManager, LauncherModelActions.fileThumbImageUpdate, path, 0);
	}

	public void updateFileManagerHomePage()
	{
		// The scan is done: the music player fills an empty playlist from its audio files, before the
		// screens (its playlist among them) are drawn again.
		notifyModelObservers(ModelStates.musicplayer, LauncherModelActions.musicPlayerFileUpdate, null, 0);
		notifyModelObservers(ModelStates.fileManager, LauncherModelActions.fileManagerHomePageDataUpdate, null, 0);
	}

	public void updateBookmarkImages()
	{
		notifyModelObservers(ModelStates.homepage, LauncherModelActions.bookmarkImagesUpdate, null, 0);
	}

	/**
	 * site is the page whose image was saved.
	 */
	public void updateWebThumbImage(String site)
	{
		notifyModelObservers(ModelStates.homepage, LauncherModelActions.webThumbImageUpdate, site, 0);
	}

	public void updateMusicPlayerProgress()
	{
		notifyModelObservers(ModelStates.musicplayer, LauncherModelActions.musicPlayerProgressUpdate, null, 0);
	}

	/**
	 * RemotePrefsTask has rewritten the prefs (and set the search icons and the domain details
	 * itself); the home page's tiles are drawn again with the new domain details.
	 */
	public void remotePrefFinished()
	{
		updateBookmarkImages();
	}

	/**
	 * Downloads the file whose url ExternalFileNameReaderTask built from a file name.
	 */
	public void startFileNameReaderDownload(String url)
	{
		DownloadItem item = new DownloadItem(this);
		item.url = url;
		item.fileName = MainActivity.getFileNameFromUrl(url);
		item.setStatus(DownloadStatus.initialized);
		// The item is added before updateDItem, which looks up its index in dItems.
		appData.dItems.add(item);
		item.startDownload();
		appData.writePrefs();
		updateDItem(item);
	}
}
