/*
 * Declares the package-private contract ChatClient implements: connection control, keyed listener
 * registration and removal, and asynchronous user, upload, push-token and profile calls that
 * report through callbacks. Each add method registers a listener under a caller-chosen string key,
 * and the matching remove method takes that key back out. The roles, unread-count, channel, mute
 * and settings calls are public on ChatClient but not declared here.
 */
package com.sytelin.chat;

import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_callbacks.UrlCallback;
import com.sytelin.chat.sytelin_callbacks.UserCallback;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;
import com.sytelin.chat.sytelin_listeners.SytelinUserListener;

import java.util.List;

interface  IChatClient {
    void connect(String token);
    void disconnect();
    void reconnect();
    void addClientListener(String key,ClientListener clientListener);
    void addChannelListener(String key,ChannelListener sytelinChannelListener);
    void addMessageListener(String key,MessageListener sctMessageListener);
    void addSytelinUserListener(String key,SytelinUserListener sytelinUserListener);
    /**
     * Undoes addClientListener; the name differs, but it takes the same key that addClientListener
     * used.
     */
    void removeConnectionListener(String key);
    void removeChannelListener(String key);
    void removeMessageListener(String key);
    void removeSytelinUserListener(String key);
    User getUser();
    void getUsers(List<String> ids,UsersCallback callback);
    void blockUsers(List<String> ids, UsersCallback callback);
    void unblockUsers(List<String> ids, UsersCallback callback);
    void upload(String filePath, ProgressCallback progressCallback, UrlCallback callback);
    void registerPushToken(String token,ActionCallback callback);
    void unregisterPushToken(ActionCallback callback);
    void setUserProfile(String firstName,String lastName,String avatarUrl,String metadata,UserCallback userCallback);
}
