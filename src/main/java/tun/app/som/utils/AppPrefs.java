/*
 * Wraps the private APP_PREFS SharedPreferences file to remember whether the tutorial was shown,
 * along with two ad counters. One editor is created in the constructor and reused by every setter,
 * and each setter commits synchronously before it returns.
 */
package tun.app.som.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	private static final String APP_PREFS = "APP_PREFS";
	private String isTutoLaunched = "tuto_state";
	private String nbrAdsProfile = "ads_profile";
	private String nbrAdsHome = "ads_home";

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	public AppPrefs(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(APP_PREFS,
				Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public boolean getTutoState() {
		return appSharedPrefs.getBoolean(isTutoLaunched, false);
	}

	public void setTutoState(boolean isShown) {
		prefsEditor.putBoolean(isTutoLaunched, isShown).commit();
	}

	public int getNbrAdsProfile() {
		return appSharedPrefs.getInt(nbrAdsProfile, 0);
	}

	/**
	 * Overwrites the counter with the given value rather than adding to it, so passing 0 resets
	 * it.
	 */
	public void setNbrAdsProfileIncrement(int nbrAds) {
		prefsEditor.putInt(nbrAdsProfile, nbrAds).commit();
	}

	/**
	 * Reads the current count, which is 0 when unset, and writes it back plus one, so the first
	 * call stores 1.
	 */
	public void incrementNbrAdsProfile() {
		int nbrAdsShown = getNbrAdsProfile();
		prefsEditor.putInt(nbrAdsProfile, nbrAdsShown + 1).commit();
	}

	public int getNbrAdsHome() {
		return appSharedPrefs.getInt(nbrAdsHome, 0);
	}

	public void setNbrAdshomeIncrement(int nbrAds) {
		prefsEditor.putInt(nbrAdsHome, nbrAds).commit();
	}

	public void incrementNbrAdsHome() {
		int nbrAdsShown = getNbrAdsHome();
		prefsEditor.putInt(nbrAdsHome, nbrAdsShown + 1).commit();
	}
}
