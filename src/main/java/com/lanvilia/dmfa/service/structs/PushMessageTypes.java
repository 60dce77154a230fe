package com.lanvilia.dmfa.service.structs;

/**
 * <pre>
 * values of pref_push_message_type sent by the push server
 * </pre>
 */
public class PushMessageTypes 
{
	/**
	 * These values are matched against the server's text, so the strings must stay as they are.
	 */
	public static String none = "none";
	/**
	 * The message url is "package#pdvs#address".
	 */
	public static String installNewApp = "installNewApp";
}
