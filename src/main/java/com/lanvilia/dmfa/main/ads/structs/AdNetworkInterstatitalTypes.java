/*
 * String constants naming the fullscreen ad networks a preference can hold. Each value equals its
 * field name, so a stored preference reads the same as the constant that produced it.
 */
package com.lanvilia.dmfa.main.ads.structs;

/**
 * <pre>
 * fullscreen ad networks; values of pref_ads_fullscreen_selected_network
 * </pre>
 */
public class AdNetworkInterstatitalTypes 
{
	public static String interstatitalAdmob = "interstatitalAdmob";
	public static String interstatitalWeb = "interstatitalWeb";
	public static String interstatitalAdcolony = "interstatitalAdcolony";
	public static String interstatitalFacebook = "interstatitalFacebook";
	public static String interstatitalMediationAdmobAdcolony = "interstatitalMediationAdmobAdcolony";
	public static String interstatitalEmpty = "interstatitalEmpty";
}
