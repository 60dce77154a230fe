package com.lanvilia.dmfa.main.structs;

/**
 * state definition for application 
 */
public enum ModelStates
{
	/**
	 * The order of the constants fixes their ordinal values.
	 */
	mainActivity,
	browser,
	homepage,
	downloads, 
	options,
	musicplayer,
	videoplayer,
	fileManager
}
