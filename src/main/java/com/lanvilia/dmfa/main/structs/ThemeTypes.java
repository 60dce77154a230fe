/*
 * Integer ids for three app themes, plus a style resource id for each theme in each of five window
 * kinds: normal, dialog, fullscreen, preferences and splash. Within each kind, all three themes
 * currently point to the same style, so choosing a theme does not change which style is applied.
 */
package com.lanvilia.dmfa.main.structs;

import idm.full.downloader.download.manager.R;

/**
 * application theme
 */
public class ThemeTypes 
{
	/**
	 * Theme ids run 1 to 3.
	 */
	public static int dmfa_apptheme_light = 1;
	public static int dmfa_apptheme_dark = 2;
	public static int dmfa_apptheme_lightwithdarkactionbar = 3;
	
	// style resource ids
	public static int dmfa_apptheme_light_resource_id = R.style.AppTheme;
	public static int dmfa_apptheme_dark_resource_id = R.style.AppTheme;
	public static int dmfa_apptheme_lightwithdarkactionbar_resource_id = R.style.AppTheme;
	
	/**
	 * The three dialog entries all resolve to one style. A theme-specific look needs the
	 * right-hand resource to be changed per line.
	 */
	public static int dmfa_apptheme_dialog_light_resource_id = R.style.DialogTheme;
	public static int dmfa_apptheme_dialog_dark_resource_id = R.style.DialogTheme;
	public static int dmfa_apptheme_dialog_lightwithdarkactionbar_resource_id = R.style.DialogTheme;
	
	public static int dmfa_apptheme_fullscreen_light_resource_id = R.style.FullscreenTheme;
	public static int dmfa_apptheme_fullscreen_dark_resource_id = R.style.FullscreenTheme;
	public static int dmfa_apptheme_fullscreen_lightwithdarkactionbar_resource_id = R.style.FullscreenTheme;
	
	public static int dmfa_apptheme_preferences_light_resource_id = R.style.PreferencesTheme;
	public static int dmfa_apptheme_preferences_dark_resource_id = R.style.PreferencesTheme;
	public static int dmfa_apptheme_preferences_lightwithdarkactionbar_resource_id = R.style.PreferencesTheme;
	
	public static int dmfa_apptheme_splash_light_resource_id = R.style.SplashTheme;
	public static int dmfa_apptheme_splash_dark_resource_id = R.style.SplashTheme;
	public static int dmfa_apptheme_splash_lightwithdarkactionbar_resource_id = R.style.SplashTheme;
}
