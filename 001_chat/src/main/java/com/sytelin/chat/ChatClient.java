/*
 * Exposes the chat SDK to an app as one process-wide singleton. Each call is forwarded to the
 * static ClientWrapper layer, and its status-bearing callbacks are split into separate success and
 * error callbacks. Configuration lives in static fields: initialize stores the URL and ids, and
 * passes the reconnection flag and both timeouts to ClientWrapper.init at that moment, so their
 * setters must run first. connect registers this object as a client listener, and each connection
 * state change then rebuilds a network monitor observer that calls ClientWrapper.reconnect
 * whenever a connection becomes available. The listener add and remove methods write straight into
 * keyed collections held by ClientWrapper.
 */
package com.sytelin.chat;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytelin.chat.callback.VUnreadCountCallback;
import com.sytelin.chat.connectivity_change.NetworkChangeDetector;
import com.sytelin.chat.connectivity_change.NetworkMonitor;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.UnreadCount;
import com.sytelin.chat.models.contact.ContactsDiscoveryRequest;
import com.sytelin.chat.models.contact.ContactsRequest;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.settings.UserSettings;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.user.SetProfileRequest;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ContactCallback;
import com.sytelin.chat.sytelin_callbacks.ContactDiscoveryCallback;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_callbacks.RolesCallback;
import com.sytelin.chat.sytelin_callbacks.SettingsCallback;
import com.sytelin.chat.sytelin_callbacks.SignalCallback;
import com.sytelin.chat.sytelin_callbacks.UnreadCountCallback;
import com.sytelin.chat.sytelin_callbacks.UrlCallback;
import com.sytelin.chat.sytelin_callbacks.UserCallback;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;
import com.sytelin.chat.sytelin_listeners.NativeLogger;
import com.sytelin.chat.sytelin_listeners.SytelinUserListener;
import com.sytelin.chat.sytelin_listeners.SignalListener;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChatClient implements IChatClient, ClientListener {
    private static final String TAG = ChatClient.class.getSimpleName();
    /**
     * Created eagerly during class initialization, while this field is still null, so the
     * constructor's guard lets this one construction through.
     */
    private static ChatClient client = new ChatClient();
    /**
     * Set only by initialize and read when network monitoring starts; while it is null,
     * onConnectionStateChanged registers its observer but never starts the monitor.
     */
    private static Context clientContext;
    /**
     * Written by initialize or connect and read back by the static getters; authToken holds the
     * token last passed to connect, and updateToken leaves it unchanged.
     */
    private static String appId, clientId, connectUrl, authToken;
    /**
     * The auto-delivered flag starts false and the other two start true. The reconnection flag is
     * read only inside initialize, so changing it afterwards does not reach the already
     * initialized wrapper, while the detection flag is read on every connection state change.
     */
    private static boolean enableAutoSendMessageStatusDelivered, enableNetworkAwarenessReconnection = true, enableNetworkChangeDetection = true;
    /**
     * Both default to 0 and are read only by initialize, which hands them to ClientWrapper.init,
     * so set them before initializing.
     */
    private static int connectionTimeout, fileTransferTimeout;
    private static SCTLogLevel sytelinLogLevel;
    /**
     * Kept so that onConnectionStateChanged can mirror its network-change warnings into the same
     * sink given to setSytelinLogLevel.
     */
    private static NativeLogger nativeLogger;

    public static String getAppId() {
        return appId;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getConnectUrl() {
        return connectUrl;
    }

    public static String getAuthToken() {
        return authToken;
    }

    /**
     * Reports the wrapper's own flag, not whether initialize was called on this class.
     */
    public static boolean isInitialized() {
        return ClientWrapper.isIsInitialized();
    }

    /**
     * A non-null error in the status goes to onError and stops there. A status with no error falls
     * through to onSuccess, and so does a null status, because its NullPointerException is caught
     * and ignored.
     */
    public static void updateToken(String token, ActionCallback actionCallback) {
        ClientWrapper.updateToken(token, status -> {
            try {
                if (status.getError() != null) {
                    actionCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: token update succeed");
            actionCallback.onSuccess();
        });
    }

    public static boolean isEnableAutoSendMessageStatusDelivered() {
        return enableAutoSendMessageStatusDelivered;
    }

    public static void setEnableAutoSendMessageStatusDelivered(boolean enableAutoSendMessageStatusDelivered) {
        ChatClient.enableAutoSendMessageStatusDelivered = enableAutoSendMessageStatusDelivered;
    }

    public static void setEnableNetworkAwarenessReconnection(boolean enableNetworkAwarenessReconnection) {
        ChatClient.enableNetworkAwarenessReconnection = enableNetworkAwarenessReconnection;
    }

    public static void setEnableNetworkChangeDetection(boolean enableNetworkChangeDetection) {
        ChatClient.enableNetworkChangeDetection = enableNetworkChangeDetection;
    }

    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        ChatClient.connectionTimeout = connectionTimeout;
    }

    public static int getFileTransferTimeout() {
        return fileTransferTimeout;
    }

    public static void setFileTransferTimeout(int fileTransferTimeout) {
        ChatClient.fileTransferTimeout = fileTransferTimeout;
    }

    /**
     * Any construction after class initialization finds client already set and throws, so the
     * instance from getClient stays the only one.
     */
    private ChatClient() {
        if (client != null)
            throw new RuntimeException("The instance of this class created by class loader");
    }

    public static ChatClient getClient() {
        return client;
    }

    /**
     * Stores the context, URL and ids for the getters, then initializes the wrapper with the
     * current reconnection flag and timeouts; returns the same singleton as getClient.
     */
    public static ChatClient initialize(Context context, String connectUrl,
                                        String appId, String clientId) {
        clientContext = context;
        ChatClient.appId = appId;
        ChatClient.connectUrl = connectUrl;
        ChatClient.clientId = clientId;
        ClientWrapper.init(clientContext, connectUrl, appId, clientId, enableNetworkAwarenessReconnection,
                connectionTimeout, fileTransferTimeout);
        return client;
    }

    public static SCTLogLevel getSytelinLogLevel() {
        return sytelinLogLevel;
    }

    /**
     * The logger is stored and, when present, its onNativeLog is passed to the wrapper as a method
     * reference; a null logger passes null, so the wrapper receives only the level.
     */
    public static void setSytelinLogLevel(SCTLogLevel sytelinLogLevel, @Nullable NativeLogger nativeLogger) {
        ChatClient.sytelinLogLevel = sytelinLogLevel;
        ChatClient.nativeLogger = nativeLogger;
        if (nativeLogger == null) {
            ClientWrapper.setLogLevel(sytelinLogLevel, null);
        } else {
            ClientWrapper.setLogLevel(sytelinLogLevel, nativeLogger::onNativeLog);
        }
    }

    @Override
    public void disconnect() {
        ClientWrapper.disconnect();
    }

    @Override
    public void connect(String token) {
        authToken = token;
        // Fixed key "chat_client". Repeated connects replace this entry instead of adding another
        // one. A caller registering or removing a client listener under the same key would replace
        // or drop network-change handling. It is added before connecting, so it hears every state.
        addClientListener("chat_client", this);
        ClientWrapper.connect(token);
    }

    /**
     * Runs on every state change, whatever the state or exception, as long as detection is
     * enabled. It stops the monitor, adds a fresh observer and restarts monitoring, so the monitor
     * is reset on each change.
     */
    @Override
    public void onConnectionStateChanged(ConnectionState state, SytelinException exception) {
        if (!enableNetworkChangeDetection) return;

        NetworkMonitor.getInstance().stopMonitoring(true);
        NetworkMonitor.getInstance().addObserver(connectionType -> {
            Log.w(TAG, "NetworkChangeDetector: " + connectionType);
            if (nativeLogger != null)
                nativeLogger.onNativeLog(SCTLogLevel.Warning.ordinal(), TAG, "NetworkChangeDetector: " + connectionType);
            // For example, a change to any connection type other than CONNECTION_NONE triggers
            // ClientWrapper.reconnect, while CONNECTION_NONE is only logged.
            if (connectionType != NetworkChangeDetector.ConnectionType.CONNECTION_NONE) {
                Log.w(TAG, "NetworkChangeDetector: reconnecting");
                ClientWrapper.reconnect();
            }
        });
        // Without a context from initialize there is nothing to monitor with, so the observer
        // stays registered but monitoring remains stopped.
        if (clientContext == null)
            return;
        NetworkMonitor.getInstance().startMonitoring(clientContext);
    }

    /**
     * Both token notices are ignored by this listener; updateToken is the method that replaces the
     * token.
     */
    @Override
    public void onTokenWillExpire(long expiresAt) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void reconnect() {
        ClientWrapper.reconnect();
    }

    @Override
    public void addClientListener(String listenerKey, ClientListener clientListener) {
        // Registers under listenerKey in the wrapper's client listener collection;
        // removeClientListener with the same key undoes it, including the "chat_client" entry that
        // connect adds.
        ClientWrapper.clientListeners.put(listenerKey, clientListener);
    }

    @Override
    public void addChannelListener(String listenerKey, ChannelListener channelListener) {
        // Channel, message, user and signal listeners follow the same keyed pattern, each in its
        // own collection in ClientWrapper, so one key string can be used in several collections at
        // once.
        ClientWrapper.channelListeners.put(listenerKey, channelListener);
    }

    @Override
    public void addMessageListener(String listenerKey, MessageListener messageListener) {
        ClientWrapper.messageListeners.put(listenerKey, messageListener);
    }

    @Override
    public void addSytelinUserListener(String listenerKey, SytelinUserListener sytelinUserListener) {
        ClientWrapper.sytelinUserListener.put(listenerKey, sytelinUserListener);
    }

    @Override
    public void addSignalListener(String listenerKey, SignalListener signalListener) {
        ClientWrapper.signalListeners.put(listenerKey, signalListener);
    }

    @Override
    public void removeClientListener(String key) {
        ClientWrapper.clientListeners.remove(key);
    }

    @Override
    public void removeChannelListener(String key) {
        ClientWrapper.channelListeners.remove(key);
    }

    @Override
    public void removeMessageListener(String key) {
        ClientWrapper.messageListeners.remove(key);
    }

    @Override
    public void removeSytelinUserListener(String key) {
        ClientWrapper.sytelinUserListener.remove(key);
    }

    @Override
    public void removeSignalListener(String key) {
        ClientWrapper.signalListeners.remove(key);
    }

    @Override
    public User getUser() {
        // Returns the wrapper's currentUser field directly, with no network call.
        return ClientWrapper.currentUser;
    }

    @Override
    public void getUsers(List<String> userIds, UsersCallback usersCallback) {
        // Same status handling as updateToken, including the null-status fall-through; the users
        // array is wrapped as a fixed-size list by Arrays.asList.
        ClientWrapper.getUsers(userIds, (users, status) -> {
            try {
                if (status.getError() != null) {
                    usersCallback.onError(status.getError());
                    Log.e(TAG, "getUsers:onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "getUsers:onStatus: users retrieved by ids");
            usersCallback.onResult(Arrays.asList(users));
        });
    }

    @Override
    public void blockUsers(List<String> userIds, UsersCallback usersCallback) {
        // Same flow as getUsers, resolving with the users array the wrapper reports.
        ClientWrapper.blockUsers(userIds, (users, status) -> {
            try {
                if (status.getError() != null) {
                    usersCallback.onError(status.getError());
                    Log.e(TAG, "blockUsers:onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "blockUsers:onStatus: users retrieved by ids");
            usersCallback.onResult(Arrays.asList(users));
        });
    }

    @Override
    public void unblockUsers(List<String> userIds, UsersCallback usersCallback) {
        // Mirrors blockUsers, with identical error and result handling.
        ClientWrapper.unblockUsers(userIds, (users, status) -> {
            try {
                if (status.getError() != null) {
                    usersCallback.onError(status.getError());
                    Log.e(TAG, "unblockUsers:onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "unblockUsers:onStatus: users retrieved by ids");
            usersCallback.onResult(Arrays.asList(users));
        });
    }

    @Override
    public void upload(String filePath, ProgressCallback progressCallback, UrlCallback urlCallback) {
        // An error in a progress event goes to both callbacks and ends handling of that event.
        // Otherwise a done event delivers the URL first and still reports its progress value, so
        // progressCallback also sees the final event. Events with a null status count as
        // successful.
        ClientWrapper.upload(filePath, progress -> {
            if (progress.status != null && progress.status.getError() != null) {
                progressCallback.onError(progress.status.getError());
                urlCallback.onError(progress.status.getError());
                return;
            }
            if (progress.done)
                urlCallback.onResult(progress.url);

            progressCallback.onResult(progress.progress);
        });
    }

    @Override
    public void registerPushToken(String token, String pushType, ActionCallback actionCallback) {
        // Unlike the other wrappers, the status is read without a null check; isOk alone decides
        // between onSuccess and onError.
        ClientWrapper.registerDevicePushToken(token, pushType, status -> {
            if (status.isOk())
                actionCallback.onSuccess();
            else
                actionCallback.onError(status.getError());
        });
    }

    @Override
    public void unregisterPushToken(ActionCallback actionCallback) {
        // Same isOk-based branching as registerPushToken.
        ClientWrapper.unRegisterDevicePushToken(status -> {
            if (status.isOk())
                actionCallback.onSuccess();
            else
                actionCallback.onError(status.getError());
        });
    }

    @Override
    public void setUserProfile(String firstName, String lastName, String avatarUrl, String metadata,
                               UserCallback callback) {
        // The profile is sent through a SetProfileRequest, and the result arrives in callback. A
        // metadata string is kept in the metadata map under "metadata".
        SetProfileRequest request = User.setProfileRequest();
        // A null metadata leaves the request's metadata map as User.setProfileRequest created it.
        if (metadata != null)
            request.setMetadataMap(Collections.singletonMap("metadata", metadata));

        request.setFirstName(firstName)
                .setLastName(lastName)
                .setAvatar(avatarUrl)
                .execute(callback);
    }

    @Override
    public ConnectionState connectionState() {
        return ClientWrapper.getConnectionState();
    }

    @Override
    public Message sendDirectMessage(User to, Message message, MessageCallback messageCallback) {
        // The Message returned here comes straight from the wrapper's return value, separately
        // from the sentMessage that the callback receives; a null status counts as success.
        return ClientWrapper.sendDirectMessage(to.getId(), message, (sentMessage, status) -> {
            if (status != null && status.getError() != null) {
                messageCallback.onError(status.getError());
                return;
            }
            messageCallback.onResult(sentMessage);
        });
    }

    public void getRoles(RolesCallback rolesCallback) {
        ClientWrapper.getRoles((roles, status) -> {
            try {
                if (status.getError() != null) {
                    rolesCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: get rolees succeed");
            rolesCallback.onResult(Arrays.asList(roles));
        });
    }

    public void getTotalUnreads(UnreadCountCallback callback) {
        ClientWrapper.getTotalUnreads(new VUnreadCountCallback() {
            @Override
            public void onResult(UnreadCount result, Status status) {
                try {
                    if (status.getError() != null) {
                        callback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: get unreads succeed");
                callback.onResult(result);
            }
        });
    }

    public void getChannel(long channelId, ChannelCallback callback) {
        // Builds a channel request for the id and executes it, so the channel result comes from
        // ChannelOperator rather than ClientWrapper.
        ChannelOperator.getChannelRequest(channelId).execute(callback);
    }

    /**
     * interval is passed to the wrapper unchanged; its unit is set by ClientWrapper.mute.
     */
    public void mute(long interval, ActionCallback actionCallback) {
        ClientWrapper.mute(interval, status -> {
            // From here on the wrappers branch the same way: a null status or an OK status means
            // success, and only a non-null, non-OK status reaches onError.
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void updateUserSettings(UserSettings userSettings, SettingsCallback settingsCallback) {
        // The settings object reported by the wrapper, not the one passed in, goes to onResult.
        ClientWrapper.updateUserSettings(userSettings, (us, status) -> {
            if (status != null && !status.isOk())
                settingsCallback.onError(status.getError());
            else
                settingsCallback.onResult(us);
        });
    }

    public void getUserSettings(SettingsCallback settingsCallback) {
        ClientWrapper.getUserSettings((userSettings, status) -> {
            if (status != null && !status.isOk())
                settingsCallback.onError(status.getError());
            else
                settingsCallback.onResult(userSettings);
        });
    }

    public void unMute(ActionCallback actionCallback) {
        ClientWrapper.unMute(status -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void getSettings(SettingsCallback settingsCallback) {
        // Forwards whatever ClientWrapper.getSettings reports; it is a separate call from
        // getUserSettings.
        ClientWrapper.getSettings((settings, status) -> {
            if (status != null && !status.isOk())
                settingsCallback.onError(status.getError());
            else
                settingsCallback.onResult(settings);
        });
    }

    public void reportChannel(long channelId, List<Long> messageIds, @NonNull String reason, String reasonDescription, ActionCallback actionCallback) {
        // A null messageIds is passed on as a null array. For example, [5, 7] becomes long[]{5,
        // 7}, and a null element would throw when unboxed.
        long[] ids = null;
        if (messageIds != null) {
            ids = new long[messageIds.size()];
            for (int i = 0; i < messageIds.size(); i++)
                ids[i] = messageIds.get(i);
        }
        ClientWrapper.reportChannel(channelId, ids, reason, reasonDescription, status -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void reportMessages(long channelId, @NonNull List<Long> messageIds, @NonNull String reason, String reasonDescription, ActionCallback actionCallback) {
        // Unlike reportChannel, messageIds is dereferenced directly, so it must be non-null; an
        // empty list gives an empty array.
        long[] ids = new long[messageIds.size()];
        for (int i = 0; i < messageIds.size(); i++)
            ids[i] = messageIds.get(i);

        ClientWrapper.reportMessages(channelId, ids, reason, reasonDescription, status -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void reportUser(String userId, List<Long> messageIds, @NonNull String reason, String reasonDescription, ActionCallback actionCallback) {
        // Although it is not annotated, messageIds is dereferenced here, so null cannot be passed.
        long[] ids = new long[messageIds.size()];
        for (int i = 0; i < messageIds.size(); i++)
            ids[i] = messageIds.get(i);

        ClientWrapper.reportUser(userId, ids, reason, reasonDescription, status -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void addContactDiscoveries(ContactsDiscoveryRequest request, ContactDiscoveryCallback contactDiscoveryCallback) {
        // Contact-discovery, contact and signal calls all resolve with the wrapper's response
        // whenever the status is null or OK.
        ClientWrapper.addContactDiscoveries(request, (response, status) -> {
            if (status != null && !status.isOk())
                contactDiscoveryCallback.onError(status.getError());
            else
                contactDiscoveryCallback.onResult(response);
        });
    }

    public void deleteContactDiscoveries(ContactsDiscoveryRequest request, ActionCallback actionCallback) {
        ClientWrapper.deleteContactDiscoveries(request, status -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void getAllContactDiscoveries(ContactDiscoveryCallback contactDiscoveryCallback) {
        ClientWrapper.getAllContactDiscoveries((response, status) -> {
            if (status != null && !status.isOk())
                contactDiscoveryCallback.onError(status.getError());
            else
                contactDiscoveryCallback.onResult(response);
        });
    }

    public void deleteAllContactDiscoveries(ActionCallback actionCallback) {
        ClientWrapper.deleteAllContactDiscoveries(status -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else
                actionCallback.onSuccess();
        });
    }

    public void addContacts(ContactsRequest request, ContactCallback contactCallback) {
        ClientWrapper.addContacts(request, ((response, status) -> {
            if (status != null && !status.isOk())
                contactCallback.onError(status.getError());
            else contactCallback.onResult(response);
        }));
    }

    public void deleteContacts(ContactsRequest request, ActionCallback actionCallback) {
        ClientWrapper.deleteContacts(request, (status) -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else actionCallback.onSuccess();
        });
    }

    public void getAllContacts(ContactCallback contactCallback) {
        ClientWrapper.getAllContacts(((response, status) -> {
            if (status != null && !status.isOk())
                contactCallback.onError(status.getError());
            else contactCallback.onResult(response);
        }));
    }

    public void deleteAllContacts(boolean purge, ActionCallback actionCallback) {
        // purge is passed through unchanged to the wrapper.
        ClientWrapper.deleteAllContacts(purge, (status) -> {
            if (status != null && !status.isOk())
                actionCallback.onError(status.getError());
            else actionCallback.onSuccess();
        });
    }

    public void sendSignal(Signal signal, SignalCallback signalCallback) {
        ClientWrapper.sendSignal(signal, ((response, status) -> {
            if (status != null && !status.isOk())
                signalCallback.onError(status.getError());
            else signalCallback.onResult(response);
        }));
    }
}
