package com.sytelin.chat.connectivity_change;

/**
 * The kinds of connection a device can have, and the observer that hears when it changes.
 */
public interface NetworkChangeDetector {

    enum ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_CELLULAR,
        CONNECTION_VPN, CONNECTION_NONE
    }

    interface Observer {
        void onConnectionTypeChanged(ConnectionType connectionType);
    }
}
