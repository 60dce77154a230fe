package com.lanvilia.dmfa.main.ads.structs;

/**
 * <pre>
 * native ad networks; values of pref_ads_native_selected_network
 * </pre>
 */
public class AdNetworkNativeTypes 
{
	/**
	 * These are saved as text, so changing a value stops stored settings from matching.
	 */
	public static String nativeFacebook = "nativeFacebook";
	public static String nativeEmpty = "nativeEmpty";
}
