package com.lanvilia.dmfa.main.structs;

/**
 * application theme
 */
public class ThemeTypes 
{
	/**
	 * Theme selectors are small ints from 1 to 3. They are separate from the resource ids below.
	 */
	public static int dmfa_apptheme_light = 1;
	public static int dmfa_apptheme_dark = 2;
	public static int dmfa_apptheme_lightwithdarkactionbar = 3;
	
	// style resource ids
	public static int dmfa_apptheme_light_resource_id = 2131689674;
	/**
	 * All three variants of each style family share one resource id, so choosing a theme here does
	 * not change which style is loaded.
	 */
	public static int dmfa_apptheme_dark_resource_id = 2131689674;
	public static int dmfa_apptheme_lightwithdarkactionbar_resource_id = 2131689674;
	
	/**
	 * The resource ids are fixed numbers. They must match the generated resources of the build
	 * that uses them.
	 */
	public static int dmfa_apptheme_dialog_light_resource_id = 2131689676;
	public static int dmfa_apptheme_dialog_dark_resource_id = 2131689676;
	public static int dmfa_apptheme_dialog_lightwithdarkactionbar_resource_id = 2131689676;
	
	public static int dmfa_apptheme_fullscreen_light_resource_id = 2131689677;
	public static int dmfa_apptheme_fullscreen_dark_resource_id = 2131689677;
	public static int dmfa_apptheme_fullscreen_lightwithdarkactionbar_resource_id = 2131689677;
	
	public static int dmfa_apptheme_preferences_light_resource_id = 2131689678;
	public static int dmfa_apptheme_preferences_dark_resource_id = 2131689678;
	public static int dmfa_apptheme_preferences_lightwithdarkactionbar_resource_id = 2131689678;
	
	public static int dmfa_apptheme_splash_light_resource_id = 2131689679;
	public static int dmfa_apptheme_splash_dark_resource_id = 2131689679;
	public static int dmfa_apptheme_splash_lightwithdarkactionbar_resource_id = 2131689679;
}
