/*
 * Static helpers for loading a drawable from a URL, formatting a timestamp given in seconds, and
 * checking network connectivity.
 */
package tun.app.som.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

	/**
	 * Any failure, from a bad URL to an undecodable stream, is swallowed and yields null, and
	 * try-with-resources closes the stream either way.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
		Drawable d = null;
		try (InputStream is = (InputStream) new URL(url).getContent()) {
			d = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
		}
		return d;
	}

	public static String getDateCurrentTimeZone(long timestamp, String pattern) {
		String result = "";
		try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("GMT+0");
			// The input is in seconds, so 1500 becomes 1500000 milliseconds.
			calendar.setTimeInMillis(timestamp * 1000);
			calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar
					.getTimeInMillis()));
			// An invalid pattern throws here, and the catch makes the method return an empty
			// string.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date currentTimeZone = calendar.getTime();
			result = sdf.format(currentTimeZone);
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		// A network that is still connecting counts as online, and no active network gives null
		// and so false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
