/*
 * Groups the error code strings used to tell web-service failures apart, such as a banned or
 * unregistered user or a username or email already taken.
 */
package tun.app.som.network.ws;

public class WsConstants {

	public static String WS_ERROR_CODE_ERROR_CONNECTION = "ERROR_CONNECTION";
	public static String WS_ERROR_CODE_USER_BANNED = "USER_BANNED";
	public static String WS_ERROR_CODE_USER_UNREGISTER = "USER_UNREGISTER";
	public static String WS_ERROR_CODE_USERNAME_USED = "USERNAME_USED";
	public static String WS_ERROR_CODE_EMAIL_USED = "EMAIL_USED";
	public static String WS_ERROR_CODE_REFUSED = "REFUSED";
}
