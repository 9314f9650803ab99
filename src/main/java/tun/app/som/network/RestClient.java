/*
 * Builds the Retrofit ApiService proxy that the rest of the app calls. It wires in an OkHttp
 * client whose CookieManager is backed by PersistentCookieStore with ACCEPT_ALL, so any cookie the
 * server sets is kept and sent back on later requests. Both constructors point the adapter at the
 * endpoint in the ws_url string resource and differ only in converter and log level. A missing
 * network only triggers a short toast, and the service is still built and usable.
 */
package tun.app.som.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.Converter;

import tun.app.som.R;
import tun.app.som.utils.Utils;

public class RestClient {

	private ApiService apiService;

	/**
	 * Uses the caller's converter for every response body instead of Retrofit's default.
	 */
	public RestClient(Context ctx, Converter converter) {
		CookieManager cookieManager = new CookieManager(
				new PersistentCookieStore(ctx), CookiePolicy.ACCEPT_ALL);
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setCookieHandler(cookieManager);
		Client client = new OkClient(okHttpClient);
		// Only request and response lines are logged, so tokens and session cookies stay out of the log
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.BASIC).setConverter(converter)
				.setEndpoint(ctx.getString(R.string.ws_url)).setClient(client)
				.build();
		apiService = restAdapter.create(ApiService.class);

		// The check runs after the proxy exists, so construction never fails offline, and calls
		// made later fail through their callbacks.
		if (!Utils.isOnline(ctx)) {
			Toast.makeText(ctx, R.string.error_connection_internet,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Leaves Retrofit's default converter in place and turns request logging off entirely.
	 */
	public RestClient(Context ctx) {
		CookieManager cookieManager = new CookieManager(
				new PersistentCookieStore(ctx), CookiePolicy.ACCEPT_ALL);
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setCookieHandler(cookieManager);
		Client client = new OkClient(okHttpClient);
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(ctx.getString(R.string.ws_url)).setClient(client)
				.build();
		apiService = restAdapter.create(ApiService.class);

		if (!Utils.isOnline(ctx)) {
			Toast.makeText(ctx, R.string.error_connection_internet,
					Toast.LENGTH_SHORT).show();
		}
	}

	public ApiService getApiService() {
		return apiService;
	}

	private void dialogNoInternet(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.error_connection_internet);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
