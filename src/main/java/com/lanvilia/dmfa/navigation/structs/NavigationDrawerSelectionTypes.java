/*
 * Gives every drawer item a distinct int: main screens 0 to 4, browser tabs 5 to 9, their close
 * buttons 10 to 14, bottom items 15 and 16.
 */
package com.lanvilia.dmfa.navigation.structs;

/**
 * Items of the left navigation drawer. Sent boxed to the activity with
 * "onLeftNavigationDrawerItemSelected", so they are distinct ints.
 */
public class NavigationDrawerSelectionTypes 
{
	public static final int main_home_page = 0;
	public static final int main_downloads = 1;
	public static final int main_files = 2;
	public static final int main_music_player = 3;
	public static final int main_video_player = 4;

	/**
	 * Tab n has code 4 + n, so tab 3 is 7.
	 */
	public static final int sub_browser_tab_1 = 5;
	public static final int sub_browser_tab_2 = 6;
	public static final int sub_browser_tab_3 = 7;
	public static final int sub_browser_tab_4 = 8;
	public static final int sub_browser_tab_5 = 9;

	/**
	 * Each close code is its tab's code plus 5: tab 2 is 6 and closes with 11.
	 */
	public static final int sub_browser_tab_1_close = 10;
	public static final int sub_browser_tab_2_close = 11;
	public static final int sub_browser_tab_3_close = 12;
	public static final int sub_browser_tab_4_close = 13;
	public static final int sub_browser_tab_5_close = 14;

	public static final int bottom_options = 15;
	public static final int bottom_help = 16;
}
