package com.lanvilia.dmfa.main.ads.structs;

/**
 * <pre>
 * banner ad networks; values of pref_ads_banner_selected_network
 * </pre>
 */
public class AdNetworkBannerTypes 
{
	/**
	 * These are saved as text, so changing a string stops old settings from matching.
	 */
	public static String bannerAdmob = "bannerAdmob";
	public static String bannerWeb = "bannerWeb";
	public static String bannerFacebook = "bannerFacebook";
	public static String bannerEmpty = "bannerEmpty";
}
