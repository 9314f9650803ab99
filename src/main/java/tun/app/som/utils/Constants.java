/*
 * Collects app-wide constants: activity request codes, Intent extra keys, timer and ad-count
 * values, and preference keys.
 */
package tun.app.som.utils;

public class Constants {

	/**
	 * The request codes are all distinct, so a result handler can tell which request a returning
	 * activity answers.
	 */
	public final static int REQUEST_CHECK_SETTINGS = 100;
	public final static int REQUEST_PROFILE_PIC = 200;
	public final static int REQUEST_ACCOUNT_PREF = 300;
	public final static int REQUEST_CHAT = 400;
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// Intent
	public final static int REQUEST_CODE_ADD_PIC = 1000;
	public final static int REQUEST_CODE_PICK_IMAGE = 2000;

	/**
	 * Sender and receiver must use these same keys, because an extra put under one string is found
	 * only under that exact string.
	 */
	public final static String INTENT_EXTRA_ALBUM_NAME = "NAME_ALBUM";
	public final static String INTENT_EXTRA_ALBUM_ID = "ID_ALBUM";
	public final static String INTENT_EXTRA_PIC_LINK = "PIC_LINK";
	public final static String INTENT_EXTRA_PIC_NAME = "PIC_NAME";
	public final static String INTENT_EXTRA_ME_ID = "ME_ID";
	public final static String INTENT_EXTRA_SO_MUSLIM_PROFILE = "SO_MUSLIM_PROFILE";
	public final static String INTENT_EXTRA_SO_MUSLIM_NOTIF = "SO_MUSLIM_NOTIF";

	public final static int TIMER_SEARCH_PROFILES = 5000;
	public final static int TIMER_CHECK_NOTIF = 30000;
	public final static int NBR_ADS_PROFILE = 5;
	public final static int NBR_ADS_HOME = 10;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";

}
