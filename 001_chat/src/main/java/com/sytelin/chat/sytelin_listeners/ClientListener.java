package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SytelinException;

/**
 * Connection state changes arrive together with a SytelinException.
 */
public interface ClientListener {
    void onConnectionStateChanged(ConnectionState state, SytelinException e);

    /**
     * Announces that the token will expire, passing the expiration time.
     */
    void onTokenWillExpire(long expirationTime);

    void onTokenExpired();
}
