/*
 * Watches connectivity changes for the backup SDK through one shared instance and passes them on
 * to a NetworkUtil. register picks a path by API level. From Lollipop up it attaches an inner
 * ConnectivityManager.NetworkCallback; below that it registers the NetworkUtil itself as a
 * broadcast receiver for CONNECTIVITY_ACTION. unregister must follow register on the same
 * instance, because it relies on the application context stored there. It removes whichever
 * listener matches the running API level.
 */
package com.chinamobile.mcloud.sdk.backup.comm.component.observer;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

public class NetworkObserver {
    public final static String TAG = "NetworkObserver";

    /**
     * Created on the first register on Lollipop and up, then reused, so unregister removes the
     * same object that was registered.
     */
    private NetworkCallbackImpl networkCallback;

    private NetworkUtil networkUtil;

    /**
     * Set by register. Until then it is null, and an unregister call fails inside its try block
     * and is only logged.
     */
    private Context context = null;

    private NetworkObserver() {
        networkUtil = new NetworkUtil();
    }


    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static NetworkObserver instance = new NetworkObserver();
    }

    public static NetworkObserver getInstance() {
        return NetworkObserver.SingletonHolder.instance;
    }

    public void register(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest request = new NetworkRequest.Builder().build();
                ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (networkCallback == null) {
                    networkCallback = new NetworkCallbackImpl(this.context);
                }
                connectivityManager.registerNetworkCallback(request, networkCallback);
            } else {
                if (networkUtil != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Below Lollipop the NetworkUtil itself is the receiver, so it gets each
                    // connectivity broadcast directly.
                    this.context.registerReceiver(networkUtil, filter);
                }
            }
        } catch (Exception e) {
            // Any failure while registering is logged rather than thrown, leaving the caller
            // running without network updates.
            LogUtil.e(TAG, "register network state fail:", e);
        }

    }

    public void unregister() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Skipped when register never created the callback on this API level.
                if (networkCallback != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } else {
                if (networkUtil != null) {
                    context.unregisterReceiver(networkUtil);
                }
            }
        } catch (Exception e) {
            // Unregistering a listener that was never registered, or calling before register set
            // the context, ends here and is only logged.
            LogUtil.e(TAG, "unregister network state fail:", e);
        }

    }

    /**
     * A non-static inner class, so it reads and may replace the outer networkUtil. Only
     * availability, loss and unavailability reach handleNetworkChange; the other callbacks just
     * log.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        private Context context;

        public NetworkCallbackImpl(Context context) {
            this.context = context;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            LogUtil.i(TAG, "network onAvailable");
            // With no context there is nothing to pass on. A null networkUtil also stops the
            // forward here, unlike onUnavailable, which rebuilds it.
            if (context != null) {
                if (networkUtil == null) {
                    return;
                }
                networkUtil.handleNetworkChange(context);
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            LogUtil.i(TAG, "network onCapabilitiesChanged:" + (networkCapabilities == null ? "" : networkCapabilities.toString()));
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            LogUtil.i(TAG, "network onLinkPropertiesChanged");
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            LogUtil.i(TAG, "network onLosing");
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            LogUtil.i(TAG, "network onLost");
            if (context != null) {
                if (networkUtil == null) {
                    return;
                }
                networkUtil.handleNetworkChange(context);
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            LogUtil.i(TAG, "network onUnavailable");
            if (context != null) {
                // Here a missing NetworkUtil is recreated, so the unavailable state is still
                // handled.
                if (networkUtil == null) {
                    networkUtil = new NetworkUtil();
                }
                networkUtil.handleNetworkChange(context);
            }
        }
    }

}
