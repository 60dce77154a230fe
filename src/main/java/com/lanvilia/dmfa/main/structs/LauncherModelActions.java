package com.lanvilia.dmfa.main.structs;

/**
 * What changed in the application model; sent to the fragments inside an ObserverData together
 * with the ModelStates screen it is meant for.
 */
public enum LauncherModelActions
{
	webThumbImageUpdate,
	bookmarkImagesUpdate,
	/**
	 * The download events carry their download index in ObserverData.mInteger.
	 */
	downloadUpdate,
	downloadFinished,
	fileThumbImageUpdate,
	fileManagerHomePageDataUpdate,
	musicPlayerProgressUpdate,
	musicPlayerClearList,
	musicPlayerFileUpdate
}
