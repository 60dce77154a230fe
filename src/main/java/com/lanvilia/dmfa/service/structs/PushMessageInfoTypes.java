package com.lanvilia.dmfa.service.structs;

/**
 * <pre>
 * what the client reports back to the server about a push message
 * </pre>
 */
public class PushMessageInfoTypes 
{
	public static String notificationCreated = "notificationCreated";
	public static String notificationDeleted = "notificationDeleted";
	public static String applicationAlreadyInstalled = "applicationAlreadyInstalled";
	public static String clientDisabledNotifications = "clientDisabledNotifications";
	public static String noActionRequired = "noActionRequired";
	/**
	 * The spelling is the exact value reported to the server; keep it as it is.
	 */
	public static String dublicatedMessageID = "dublicatedMessageID";
}
