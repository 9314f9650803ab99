package tun.app.som.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in SharedPreferences, one entry per cookie, so the server's session cookie
 * goes out with later calls and is still there after a restart. Nothing is cached here: every
 * call reads the preferences, so all instances (each RestClient makes one) see the same cookies.
 * A cookie is identified, as HttpCookie.equals does, by its name and domain (case ignored) and its
 * path; adding one with the same identity replaces it. Expired cookies are dropped when met.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "COOKIE_PREFS";

	private SharedPreferences cookiePrefs;
	private Gson gson = new Gson();

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * A cookie that has already expired (for instance Max-Age=0) is not stored, and removes the
	 * stored cookie it replaces.
	 */
	@Override
	public void add(URI uri, HttpCookie cookie) {
		String key = keyOf(cookie);
		if (cookie.hasExpired()) {
			cookiePrefs.edit().remove(key).commit();
		} else {
			cookiePrefs.edit().putString(key, gson.toJson(new StoredCookie(uri, cookie))).commit();
		}
	}

	/**
	 * The cookies whose domain matches the URI's host, and those added for a URI with that host.
	 * The CookieManager then keeps those whose path and secure flag suit the request.
	 */
	@Override
	public List<HttpCookie> get(URI uri) {
		String host = uri.getHost();
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		for (StoredCookie stored : readAll()) {
			boolean domainMatches = stored.domain != null && host != null
					&& HttpCookie.domainMatches(stored.domain, host);
			boolean sameHost = stored.uri != null && host != null
					&& host.equalsIgnoreCase(URI.create(stored.uri).getHost());
			if (domainMatches || sameHost) {
				cookies.add(stored.toHttpCookie());
			}
		}
		return cookies;
	}

	@Override
	public List<HttpCookie> getCookies() {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		for (StoredCookie stored : readAll()) {
			cookies.add(stored.toHttpCookie());
		}
		return cookies;
	}

	/**
	 * The URIs the stored cookies were added for, each once.
	 */
	@Override
	public List<URI> getURIs() {
		List<URI> uris = new ArrayList<URI>();
		for (StoredCookie stored : readAll()) {
			if (stored.uri != null) {
				URI uri = URI.create(stored.uri);
				if (!uris.contains(uri)) {
					uris.add(uri);
				}
			}
		}
		return uris;
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		String key = keyOf(cookie);
		if (!cookiePrefs.contains(key)) {
			return false;
		}
		cookiePrefs.edit().remove(key).commit();
		return true;
	}

	@Override
	public boolean removeAll() {
		if (cookiePrefs.getAll().isEmpty()) {
			return false;
		}
		cookiePrefs.edit().clear().commit();
		return true;
	}

	/**
	 * Every stored cookie that has not expired; the expired ones are removed from the
	 * preferences on the way.
	 */
	private List<StoredCookie> readAll() {
		List<StoredCookie> cookies = new ArrayList<StoredCookie>();
		List<String> expiredKeys = new ArrayList<String>();
		long now = System.currentTimeMillis();

		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			StoredCookie stored = gson.fromJson((String) entry.getValue(), StoredCookie.class);
			if (stored.isExpired(now)) {
				expiredKeys.add(entry.getKey());
			} else {
				cookies.add(stored);
			}
		}

		if (!expiredKeys.isEmpty()) {
			SharedPreferences.Editor editor = cookiePrefs.edit();
			for (String key : expiredKeys) {
				editor.remove(key);
			}
			editor.commit();
		}
		return cookies;
	}

	private static String keyOf(HttpCookie cookie) {
		String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase();
		String path = cookie.getPath() == null ? "" : cookie.getPath();
		return cookie.getName().toLowerCase() + "|" + domain + "|" + path;
	}

	/**
	 * The saved form of a cookie. The lifetime is kept as an absolute time, because an
	 * HttpCookie counts its max-age from when the object was made.
	 */
	private static class StoredCookie {

		String uri;
		String name;
		String value;
		String domain;
		String path;
		/**
		 * Milliseconds since the epoch, or -1 for a cookie that lasts as long as the session.
		 */
		long expiresAt;
		boolean secure;
		boolean httpOnly;
		int version;

		StoredCookie(URI uri, HttpCookie cookie) {
			this.uri = uri == null ? null : uri.toString();
			name = cookie.getName();
			value = cookie.getValue();
			domain = cookie.getDomain();
			path = cookie.getPath();
			expiresAt = cookie.getMaxAge() < 0 ? -1
					: System.currentTimeMillis() + cookie.getMaxAge() * 1000;
			secure = cookie.getSecure();
			httpOnly = cookie.isHttpOnly();
			version = cookie.getVersion();
		}

		boolean isExpired(long now) {
			return expiresAt != -1 && now >= expiresAt;
		}

		HttpCookie toHttpCookie() {
			HttpCookie cookie = new HttpCookie(name, value);
			cookie.setDomain(domain);
			cookie.setPath(path);
			cookie.setSecure(secure);
			cookie.setHttpOnly(httpOnly);
			cookie.setVersion(version);
			cookie.setMaxAge(expiresAt == -1 ? -1
					: Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
			return cookie;
		}
	}
}
