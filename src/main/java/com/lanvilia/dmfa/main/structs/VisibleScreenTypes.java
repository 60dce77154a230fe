package com.lanvilia.dmfa.main.structs;

/**
 * whilst managing application state it determines which screen was used
 */
public enum VisibleScreenTypes
{
	/**
	 * The five webView entries sit between browserhomepage and downloadManager, so their ordinals
	 * run from 1 to 5.
	 */
	browserhomepage,
	webView1,
	webView2,
	webView3,
	webView4,
	webView5,
	downloadManager,
	fileManager,
	musicPlayer
}
