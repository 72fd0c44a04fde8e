/*
 * Receives client-level events, namely changes in connection status and the expiry of the access
 * token, each through an empty default body.
 */
package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.Types;
import com.sytelin.chat.models.Status;

public interface ClientListener {

    default void onChangedConnectStatus(Types.ConnectStatus connectStatus, Status status) {
    }

    /**
     * expireTime is a long; its unit is not stated here.
     */
    default void onTokenWillExpire(long expireTime) {
    }

    default void onTokenExpired() {
    }

}
