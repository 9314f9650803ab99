// Stand-in for Google Play services' GoogleApiClient (a device service that can't be had here):
// connecting always succeeds; onConnected is posted on the main thread, as the real client
// connects asynchronously. The client keeps its context for the location stand-ins.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Every API of these stand-ins is served by the same client, so nothing is kept.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * Connecting never fails here, so the listener is never called and is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            mConnected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = new ArrayList<ConnectionCallbacks>(callbacks);
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mHandler.post(mConnectTask);
    }

    /**
     * A connection still pending is dropped, so onConnected does not follow a disconnect.
     */
    public void disconnect() {
        mHandler.removeCallbacks(mConnectTask);
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
