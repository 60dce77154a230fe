package com.lanvilia.dmfa.main.structs;

/**
 * <pre>
 * to identify the market the app is published on; compared with pref_app_publishing_network
 * </pre>
 */
public class PublishingNetworks 
{
	/**
	 * This is compared with a stored string, so use equals, not ==.
	 */
	public static String google = "google";
}
