/*
 * Declares, package-private, the operations ChatClient exposes: connection control, keyed listener
 * registration and removal, user lookup and blocking, file upload, push token registration,
 * profile updates and direct messages. Methods that ChatClient adds outside this set, such as
 * contacts, reports and settings, are public on the class only.
 */
package com.sytelin.chat;

import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_callbacks.UrlCallback;
import com.sytelin.chat.sytelin_callbacks.UserCallback;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;
import com.sytelin.chat.sytelin_listeners.SytelinUserListener;
import com.sytelin.chat.sytelin_listeners.SignalListener;

import java.util.List;

interface IChatClient {
    void disconnect();

    /**
     * ChatClient also keeps this token for getAuthToken.
     */
    void connect(String token);

    void reconnect();

    /**
     * A listener added under a key is removed by passing the same key to the matching remove
     * method for that listener kind.
     */
    void addClientListener(String listenerKey, ClientListener clientListener);

    void addChannelListener(String listenerKey, ChannelListener channelListener);

    void addMessageListener(String listenerKey, MessageListener messageListener);

    void addSytelinUserListener(String listenerKey, SytelinUserListener sytelinUserListener);

    void addSignalListener(String listenerKey, SignalListener signalListener);

    void removeClientListener(String listenerKey);

    void removeChannelListener(String listenerKey);

    void removeMessageListener(String listenerKey);

    void removeSytelinUserListener(String listenerKey);

    void removeSignalListener(String listenerKey);

    User getUser();

    /**
     * Results arrive through the callback, not as a return value.
     */
    void getUsers(List<String> userIds, UsersCallback usersCallback);

    void blockUsers(List<String> userIds, UsersCallback usersCallback);

    void unblockUsers(List<String> userIds, UsersCallback usersCallback);

    /**
     * Progress goes to progressCallback. The final URL, or an error, goes to urlCallback.
     */
    void upload(String filePath, ProgressCallback progressCallback, UrlCallback urlCallback);

    void registerPushToken(String token, String pushType, ActionCallback actionCallback);

    void unregisterPushToken(ActionCallback actionCallback);

    void setUserProfile(String firstName, String lastName, String avatarUrl, String metadata, UserCallback callback);

    ConnectionState connectionState();

    /**
     * Returns a Message immediately and also reports the send outcome to messageCallback.
     */
    Message sendDirectMessage(User user, Message message, MessageCallback messageCallback);
}
