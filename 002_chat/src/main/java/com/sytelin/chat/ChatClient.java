/*
 * Exposes the chat SDK through one process-wide ChatClient whose state is all static, and forwards
 * nearly all work to ClientWrapper. Callers configure the static options, call setup to pass the
 * connection details and options to ClientWrapper.init, then call connect. ClientWrapper reports
 * results through V-prefixed callbacks, and each method turns them into the public callback types,
 * choosing onError or the success method from the Status it gets back. The client also registers
 * itself as a ClientListener, so every connection status change re-arms a network monitor that
 * calls reconnect once any connection type other than none is seen.
 */
package com.sytelin.chat;

import android.content.Context;
import android.util.Log;

import com.sytelin.chat.callback.VFileProgressCallback;
import com.sytelin.chat.callback.VRolesCallback;
import com.sytelin.chat.callback.VSettingsCallback;
import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.callback.VUnreadCountCallback;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.connectivity_change.NetworkChangeDetector;
import com.sytelin.chat.connectivity_change.NetworkMonitor;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.attachment.FileProgress;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.UnreadCount;
import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.settings.Settings;
import com.sytelin.chat.models.user.SetProfileRequest;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_callbacks.RolesCallback;
import com.sytelin.chat.sytelin_callbacks.SettingsCallback;
import com.sytelin.chat.sytelin_callbacks.UnreadCountCallback;
import com.sytelin.chat.sytelin_callbacks.UrlCallback;
import com.sytelin.chat.sytelin_callbacks.UserCallback;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;
import com.sytelin.chat.sytelin_listeners.SytelinUserListener;

import java.util.Arrays;
import java.util.List;

/**
 * Singleton holding no instance state; every field is static, so getClient and any reference to
 * the class see the same configuration.
 */
public class ChatClient implements IChatClient, ClientListener {
    private static final String TAG = ChatClient.class.getSimpleName();
    /**
     * Built eagerly by the class initializer; at that moment client is still null, so the
     * constructor check passes exactly once.
     */
    private static ChatClient client = new ChatClient();
    /**
     * Set only by setup and later handed to NetworkMonitor.startMonitoring, so it stays null until
     * setup has run.
     */
    private static Context clientContext;
    private static String appId;
    private static Types.ConnectStatus connectStatus;
    private static String connectUrl;
    private static String clientId;
    /**
     * Written by connect only; updateToken sends a new token to ClientWrapper but leaves this
     * field at the value given to connect.
     */
    private static String authToken;

    /**
     * Unset static booleans default to false and ints to 0, so these options read as false or 0
     * until their setters run.
     */
    private static boolean enableAutoSendMessageStatusDelivered;
    private static SCTLogLevel sytelinLogLevel;
    private static boolean enableNetworkAwarenessReconnection;
    private static int connectionTimeout;
    private static int fileTransferTimeout;

    /**
     * Any second construction, for example through reflection, finds client already set and
     * throws, keeping a single instance.
     */
    private ChatClient() {
        if (client != null) {
            throw new RuntimeException("The instance of this class created by class loader");
        }
    }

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

    public static ChatClient getClient() {
        return client;
    }

    /**
     * Stores the connection details in static fields and then initialises ClientWrapper with them.
     * The network-awareness flag and both timeouts are read as they stand when this runs, so their
     * setters need calling first for ClientWrapper.init to receive them. Returns the shared
     * instance so calls can be chained.
     */
    public static ChatClient setup(Context context, String connectUrl, String appId, String clientId) {
        ChatClient.clientContext = context;
        ChatClient.appId = appId;
        ChatClient.connectUrl = connectUrl;
        ChatClient.clientId = clientId;
        ClientWrapper.init(clientContext, connectUrl, appId, clientId, enableNetworkAwarenessReconnection,
                connectionTimeout, fileTransferTimeout);
        return client;
    }

    /**
     * Reports the outcome of the token update through actionCallback: onError when the Status
     * carries an error, otherwise onSuccess.
     */
    public static void updateToken(String token, ActionCallback actionCallback) {
        ClientWrapper.updateToken(token, new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                // A null status makes getError throw NullPointerException, which is caught, so the
                // call falls through to the success path below.
                try {
                    if (status.getError() != null) {
                        actionCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                Log.i(TAG, "onStatus: token update succeed");
                actionCallback.onSuccess();
            }
        });
    }

    public static boolean isEnableAutoSendMessageStatusDelivered() {
        return enableAutoSendMessageStatusDelivered;
    }

    public static void setEnableAutoSendMessageStatusDelivered(boolean enableAutoSendMessageStatusDelivered) {
        ChatClient.enableAutoSendMessageStatusDelivered = enableAutoSendMessageStatusDelivered;
    }

    public static SCTLogLevel getSytelinLogLevel() {
        return sytelinLogLevel;
    }

    /**
     * Unlike the other setters, this one forwards the level to ClientWrapper at once as well as
     * storing it.
     */
    public static void setSytelinLogLevel(SCTLogLevel sytelinLogLevel) {
        ChatClient.sytelinLogLevel = sytelinLogLevel;
        ClientWrapper.setLogLevel(sytelinLogLevel);
    }

    public static void setEnableNetworkAwarenessReconnection(boolean enableNetworkAwarenessReconnection) {
        ChatClient.enableNetworkAwarenessReconnection = enableNetworkAwarenessReconnection;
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

    @Override
    public void disconnect() {
        ClientWrapper.disconnect();
    }

    /**
     * Saves the token for getAuthToken, starts the connection, then registers this client under
     * the fixed key chat_client so onChangedConnectStatus is called for later status changes.
     */
    @Override
    public void connect(String token) {
        ChatClient.authToken = token;
        ClientWrapper.connect(token);
        addClientListener("chat_client", this);
    }

    /**
     * Ignores the status and error it is given; each call stops the monitor, attaches a fresh
     * observer and starts monitoring again with the context from setup.
     */
    @Override
    public void onChangedConnectStatus(Types.ConnectStatus status, Status error) {
        NetworkMonitor.getInstance().stopMonitoring(true);
        NetworkMonitor.getInstance().addObserver(new NetworkMonitor.NetworkObserver() {
            @Override
            public void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType connectionType) {
                Log.e(TAG, "onConnectionTypeChanged: " + connectionType);
                // Losing the network (CONNECTION_NONE) does nothing here; any other connection
                // type asks ClientWrapper to reconnect.
                if (connectionType != NetworkChangeDetector.ConnectionType.CONNECTION_NONE) {
                    ClientWrapper.reconnect();
                }
            }
        });
        NetworkMonitor.getInstance().startMonitoring(clientContext);
    }

    @Override
    public void reconnect() {
        ClientWrapper.reconnect();
    }

    /**
     * Listeners are stored by key in ClientWrapper's static collections, and the matching remove
     * method takes the same key.
     */
    @Override
    public void addClientListener(String key, ClientListener clientListener) {
        ClientWrapper.clientListeners.put(key, clientListener);
    }

    @Override
    public void addChannelListener(String key, ChannelListener channelListener) {
        ClientWrapper.channelListeners.put(key, channelListener);
    }

    @Override
    public void addMessageListener(String key, MessageListener messageListener) {
        ClientWrapper.messageListeners.put(key, messageListener);
    }

    @Override
    public void addSytelinUserListener(String key, SytelinUserListener userListener) {
        ClientWrapper.sytelinUserListener.put(key, userListener);
    }

    /**
     * Takes entries out of the same collection addClientListener and connect fill, so passing
     * chat_client detaches this client's network-reconnect handling.
     */
    @Override
    public void removeConnectionListener(String key) {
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

    /**
     * Returns the user ClientWrapper currently holds, without any network request.
     */
    @Override
    public User getUser() {
        return ClientWrapper.currentUser;
    }

    /**
     * Converts the user array to a List for usersCallback; an error in the Status goes to onError
     * instead and stops there.
     */
    @Override
    public void getUsers(List<String> ids, UsersCallback usersCallback) {
        ClientWrapper.getUsers(ids, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                try {
                    if (status.getError() != null) {
                        usersCallback.onError(status.getError());
                        Log.e(TAG, "getUsers:onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                Log.i(TAG, "getUsers:onStatus: users retrieved by ids");
                usersCallback.onResult(Arrays.asList(users));
            }
        });
    }

    /**
     * Uses the same status handling as getUsers, but sends the ids to ClientWrapper.blockUsers and
     * hands back the users returned in the result.
     */
    @Override
    public void blockUsers(List<String> ids, UsersCallback usersCallback) {
        ClientWrapper.blockUsers(ids, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                try {
                    if (status.getError() != null) {
                        usersCallback.onError(status.getError());
                        Log.e(TAG, "blockUsers:onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                Log.i(TAG, "blockUsers:onStatus: users retrieved by ids");
                usersCallback.onResult(Arrays.asList(users));
            }
        });
    }

    /**
     * Mirrors blockUsers, with the ids passed to ClientWrapper.unblockUsers instead.
     */
    @Override
    public void unblockUsers(List<String> ids, UsersCallback usersCallback) {
        ClientWrapper.unblockUsers(ids, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                try {
                    if (status.getError() != null) {
                        usersCallback.onError(status.getError());
                        Log.e(TAG, "unblockUsers:onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                Log.i(TAG, "unblockUsers:onStatus: users retrieved by ids");
                usersCallback.onResult(Arrays.asList(users));
            }
        });
    }

    /**
     * Called once per progress report. An error goes to both callbacks and ends that report, so no
     * progress value is passed on for it.
     */
    @Override
    public void upload(String filePath, ProgressCallback progressCallback, UrlCallback urlCallback) {
        ClientWrapper.upload(filePath, new VFileProgressCallback() {
            @Override
            public void onResult(FileProgress fileProgress) {
                // A null status is read as no error, so the report is handled as progress.
                if (fileProgress.status != null && fileProgress.status.getError() != null) {
                    progressCallback.onError(fileProgress.status.getError());
                    urlCallback.onError(fileProgress.status.getError());
                    return;
                }

                // The URL is delivered before the final progress value, so urlCallback fires
                // ahead of the last progressCallback.onResult.
                if (fileProgress.done)
                    urlCallback.onResult(fileProgress.url);

                progressCallback.onResult(fileProgress.progress);
            }
        });
    }

    /**
     * Success here depends on status.isOk(), not on a null error as in the other methods; any
     * other status passes its error to onError.
     */
    @Override
    public void registerPushToken(String token, ActionCallback actionCallback) {
        ClientWrapper.registerDevicePushToken(token, new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                if (status.isOk()) actionCallback.onSuccess();
                else actionCallback.onError(status.getError());
            }
        });
    }

    /**
     * Uses the same isOk check as registerPushToken, but calls
     * ClientWrapper.nunregisterDevicePushToken, which takes no token.
     */
    @Override
    public void unregisterPushToken(ActionCallback actionCallback) {
        ClientWrapper.nunregisterDevicePushToken(new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                if (status.isOk()) actionCallback.onSuccess();
                else actionCallback.onError(status.getError());
            }
        });
    }

    /**
     * Builds a profile request with all four fields set in one chain; execute receives
     * userCallback as it is, so the request itself reports the result.
     */
    @Override
    public void setUserProfile(String firstName, String lastName, String avatarUrl, String metadata, UserCallback userCallback) {
        SetProfileRequest request = User.setProfileRequest();
        request.setFirstName(firstName).setLastName(lastName).setAvatar(avatarUrl).setMetadata(metadata);
        request.execute(userCallback);
    }

    /**
     * Not declared in IChatClient, so it can be reached only through the ChatClient type; it wraps
     * the roles in a List on success, with the same null-status handling as getUsers.
     */
    public void getRoles(RolesCallback rolesCallback) {
        ClientWrapper.getRoles(new VRolesCallback() {
            @Override
            public void onResult(Role[] roles, Status status) {
                try {
                    if (status.getError() != null) {
                        rolesCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                Log.i(TAG, "onStatus: get rolees succeed");
                rolesCallback.onResult(Arrays.asList(roles));
            }
        });
    }

    /**
     * Passes the UnreadCount through unchanged; the error and null-status handling match getRoles.
     */
    public void getTotalUnreads(UnreadCountCallback unreadCountCallback) {
        ClientWrapper.getTotalUnreads(new VUnreadCountCallback() {
            @Override
            public void onResult(UnreadCount result, Status status) {
                try {
                    if (status.getError() != null) {
                        unreadCountCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                Log.i(TAG, "onStatus: get unreads succeed");
                unreadCountCallback.onResult(result);
            }
        });
    }

    /**
     * Lets the Channel request report straight to channelCallback, with no status handling in this
     * class.
     */
    public void getChannel(long channelId, ChannelCallback channelCallback) {
        Channel.getChannelRequest(channelId).execute(channelCallback);
    }

    /**
     * Sends muteUntil to ClientWrapper unchanged. Here a null status is checked explicitly and
     * counts as success, so onError is called only when a non-null status carries an error.
     */
    public void mute(long muteUntil, ActionCallback actionCallback) {
        ClientWrapper.mute(muteUntil, new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                if (status != null && status.getError() != null) {
                    actionCallback.onError(status.getError());
                } else {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Same null-status and error rules as mute, without an end value.
     */
    public void unMute(ActionCallback actionCallback) {
        ClientWrapper.unMute(new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                if (status != null && status.getError() != null) {
                    actionCallback.onError(status.getError());
                } else {
                    actionCallback.onSuccess();
                }
            }
        });
    }

    /**
     * VSettingsCallback delivers no Status, so there is no error path here and the result is
     * forwarded as it is.
     */
    public void getSettings(SettingsCallback settingsCallback) {
        ClientWrapper.getSettings(new VSettingsCallback() {
            @Override
            public void onResult(Settings result) {
                settingsCallback.onResult(result);
            }
        });
    }
}
