// Stand-in for Google Play services' GoogleApiClient: connect() answers on the main looper from the stand-in account
// (com.google.android.gms.games.PlayGamesServer): onConnected when an account is signed in and the service is
// available, else onConnectionFailed with the ConnectionResult code.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesServer;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public void connect() {
        if (mConnected || mConnecting) return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mConnecting) return;
            mConnecting = false;
            int code = PlayGamesServer.connectionStatus();
            if (code == ConnectionResult.SUCCESS) {
                mConnected = true;
                for (ConnectionCallbacks c : mCallbacks) c.onConnected(null);
            } else {
                for (OnConnectionFailedListener l : mFailedListeners) l.onConnectionFailed(new ConnectionResult(code));
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * The API is dropped, and build() checks nothing. The real builder records it and throws
         * on build() if no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is dropped; the real builder adds it to the scopes requested on connect.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
