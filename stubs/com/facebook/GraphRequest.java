// Stand-in for the Facebook SDK's GraphRequest (the Facebook Graph service can't be had here).
// executeAsync does a real HTTP request of the path on the Graph base URL set by the system
// property facebook.graph.url (default http://localhost:18089/graph, served by the web service
// stand-in), with the token as the access_token query parameter, on a background thread, and
// hands the parsed JSON body to the callback on the main thread. The callers pass no parameters
// (the Bundle is null), so none are sent.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String path, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        String base = System.getProperty("facebook.graph.url", "http://localhost:18089/graph");
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            String url = base + (path.startsWith("/") ? "" : "/") + path
                    + "?access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod.name());
            responseCode = connection.getResponseCode();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return new GraphResponse(responseCode, new JSONObject(body.toString("UTF-8")), null);
        } catch (IOException e) {
            return new GraphResponse(responseCode, null, e.toString());
        } catch (JSONException e) {
            return new GraphResponse(responseCode, null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
