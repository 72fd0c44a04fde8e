/*
 * Keeps one process-wide monitor that follows the default network through ConnectivityManager and
 * reports changes of connection type to its observers. startMonitoring seeds the last known type
 * and registers a NetworkCallback. onAvailable maps the network's capabilities to a ConnectionType
 * and onLost reports CONNECTION_NONE. Both go through notifyObservers, which drops a repeat of the
 * last type. Observers can be added at any time and stay across stop and start unless
 * stopMonitoring is told to drop them.
 */
package com.sytelin.chat.connectivity_change;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Watches the system's default network and tells its observers the new connection type whenever
 * it differs from the last one seen, which is kept across stop and start.
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * Copy-on-write, so observers can be added or cleared while a notification loops over its own
     * snapshot.
     */
    private final List<NetworkChangeDetector.Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * Null until the first start; shared by the seeding step and every notification.
     */
    private final AtomicReference<NetworkChangeDetector.ConnectionType> lastType = new AtomicReference<>();
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void addObserver(NetworkChangeDetector.Observer observer) {
        observers.add(observer);
    }

    public synchronized void startMonitoring(Context context) {
        // Already registered: a second start is ignored, and so is its context.
        if (networkCallback != null) return;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network active = connectivityManager.getActiveNetwork();
        // compareAndSet only fills an empty value. If the first start saw Wi-Fi and a later start
        // finds cellular, Wi-Fi stays stored, and the next onAvailable that reports cellular is
        // passed on as a change.
        lastType.compareAndSet(null, active == null ? NetworkChangeDetector.ConnectionType.CONNECTION_NONE
                : connectionType(connectivityManager.getNetworkCapabilities(active)));
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyObservers(connectionType(connectivityManager.getNetworkCapabilities(network)));
            }

            @Override
            public void onLost(Network network) {
                notifyObservers(NetworkChangeDetector.ConnectionType.CONNECTION_NONE);
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Unregisters from the connectivity service; with removeObservers the observers go too.
     */
    public synchronized void stopMonitoring(boolean removeObservers) {
        // Harmless when monitoring never started; clearing the field lets a later start register
        // again.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (removeObservers) observers.clear();
    }

    private void notifyObservers(NetworkChangeDetector.ConnectionType connectionType) {
        // getAndSet stores and compares in one atomic step: Wi-Fi followed by Wi-Fi notifies
        // nobody, while Wi-Fi followed by none notifies each observer once.
        if (lastType.getAndSet(connectionType) == connectionType) return;
        for (NetworkChangeDetector.Observer observer : observers) {
            observer.onConnectionTypeChanged(connectionType);
        }
    }

    private static NetworkChangeDetector.ConnectionType connectionType(NetworkCapabilities capabilities) {
        // Checks run in this order, so a VPN carried over Wi-Fi reports VPN; null capabilities, or
        // none of the listed transports, give unknown.
        if (capabilities == null) return NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            return NetworkChangeDetector.ConnectionType.CONNECTION_VPN;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return NetworkChangeDetector.ConnectionType.CONNECTION_WIFI;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            return NetworkChangeDetector.ConnectionType.CONNECTION_ETHERNET;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return NetworkChangeDetector.ConnectionType.CONNECTION_CELLULAR;
        return NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN;
    }
}
