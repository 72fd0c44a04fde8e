/*
 * Bridges a Java chat API to a native library that is loaded when the class initializes. Most
 * public methods queue a task on a single-thread executor, call the matching native n-method, and
 * pass the caller's callback back through receiverExecutor. Channel and message results usually go
 * to channelUseCase first, so shared channel state is updated before the caller's callback runs.
 * The static nOn methods take events and also queue them on receiverExecutor, then hand them to
 * channelUseCase or loop over the listener maps. init and most requests share clientExecutor, so a
 * request submitted after init runs only once native initialization has finished.
 */
package com.sytelin.chat.wrapper;

import android.content.Context;
import android.util.Log;

import com.sytelin.chat.Common;
import com.sytelin.chat.R;
import com.sytelin.chat.callback.VAttachmentsCallback;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.callback.VContactCallback;
import com.sytelin.chat.callback.VContactDiscoveryCallback;
import com.sytelin.chat.callback.VFileProgressCallback;
import com.sytelin.chat.callback.VLinkDetailsCallback;
import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.callback.VMessageListMarkerCallback;
import com.sytelin.chat.callback.VMessageMarkersCallback;
import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.callback.VNativeLogger;
import com.sytelin.chat.callback.VPrivacyExceptionsCallback;
import com.sytelin.chat.callback.VReactionsCallback;
import com.sytelin.chat.callback.VRolesCallback;
import com.sytelin.chat.callback.VSettingsCallback;
import com.sytelin.chat.callback.VSignalCallback;
import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.callback.VUnreadCountCallback;
import com.sytelin.chat.callback.VUserCallback;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.attachment.AttachmentListQuery;
import com.sytelin.chat.models.attachment.AttachmentProgress;
import com.sytelin.chat.models.channel.ArchivedChannelsQuery;
import com.sytelin.chat.models.channel.BlockedChannelListQuery;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelEvent;
import com.sytelin.chat.models.channel.ChannelListQuery;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.channel.HiddenChannelListQuery;
import com.sytelin.chat.models.contact.ContactsDiscoveryRequest;
import com.sytelin.chat.models.contact.ContactsRequest;
import com.sytelin.chat.models.member.BlockedMemberListQuery;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.member.MemberListQuery;
import com.sytelin.chat.models.message.DeleteMessageType;
import com.sytelin.chat.models.message.DeliveryStatus;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageAction;
import com.sytelin.chat.models.message.MessageActionType;
import com.sytelin.chat.models.message.MessageMarkerListQuery;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.MessagesListQueryByType;
import com.sytelin.chat.models.message.ReactionsListQuery;
import com.sytelin.chat.models.settings.PrivacyExceptionListQuery;
import com.sytelin.chat.models.settings.PrivacyExceptionType;
import com.sytelin.chat.models.settings.UserSettings;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.system.ChannelSystemMessage;
import com.sytelin.chat.models.system.SystemMessage;
import com.sytelin.chat.models.user.BlockedUserListQuery;
import com.sytelin.chat.models.user.MemberTyping;
import com.sytelin.chat.models.user.PresenceState;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.models.user.UserListQuery;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;
import com.sytelin.chat.sytelin_listeners.SytelinUserListener;
import com.sytelin.chat.sytelin_listeners.SignalListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static, so the class works as one process-wide client. Callers reach it through
 * static methods and the public listener maps, never through instances.
 */
public class ClientWrapper {

    private static final String TAG = ClientWrapper.class.getSimpleName();
    /**
     * Cached result of ngetUser(). It is refreshed by getUser, after setProfile and setPresence
     * complete, and when the connection state becomes Connected. It stays null until one of these
     * runs. Tasks on both clientExecutor and receiverExecutor write it.
     */
    public static User currentUser = null;
    private static final String CERT_FILE_NAME = "cacert.pem";
    /**
     * Expected size in bytes of the copied certificate file. _init compares it with File.length()
     * to decide whether the copy in app storage can stay or must be written again.
     */
    private static final int CERT_FILE_LENGTH = 250607;
    /**
     * Each executor is single-threaded, so its tasks run one at a time in the order they were
     * submitted. clientExecutor carries most requests. messageSenderExecutor and
     * messageReceiverExecutor carry message sends and their results. senderExecutor carries
     * uploads. receiverExecutor delivers most results and all pushed events.
     */
    static Executor clientExecutor, senderExecutor, receiverExecutor, messageSenderExecutor, messageReceiverExecutor;
    /**
     * Target for native log lines that nOnNativeLog forwards. While it is null, nOnNativeLog
     * forwards nothing.
     */
    static VNativeLogger _nativeLogger;

    /**
     * The nOn handlers loop over these maps on receiverExecutor. ConcurrentHashMap lets entries be
     * added or removed during a loop over values() without a ConcurrentModificationException. A
     * loop may or may not see such a change.
     */
    public static Map<String, ClientListener> clientListeners;
    public static Map<String, ChannelListener> channelListeners;
    public static Map<String, MessageListener> messageListeners;
    public static Map<String, SytelinUserListener> sytelinUserListener;
    /**
     * Keyed by the tid carried in AttachmentProgress. nOnReceiveAttachmentProgress looks up both
     * maps on each progress event and never removes an entry.
     */
    public static Map<Long, ProgressCallback> attachmentProgressCallbacks;
    public static Map<Long, ActionCallback> attachmentActionCallbacks;
    public static Map<String, SignalListener> signalListeners;

    static {
        // Must run before any native method in this class is used. If loading fails, class
        // initialization fails, and later uses of the class fail as well.
        System.loadLibrary("sytelin");
        // All five executors are created once, here, and last as long as the class does. A task
        // that blocks on one of them delays every later task on that executor.
        clientExecutor = Executors.newSingleThreadExecutor();
        senderExecutor = Executors.newSingleThreadExecutor();
        receiverExecutor = Executors.newSingleThreadExecutor();

        // Because messages have their own executor pair, a send is not queued behind pending
        // clientExecutor requests. Its result is not queued behind receiverExecutor work either.
        messageSenderExecutor = Executors.newSingleThreadExecutor();
        messageReceiverExecutor = Executors.newSingleThreadExecutor();

        clientListeners = new ConcurrentHashMap<>();
        channelListeners = new ConcurrentHashMap<>();
        messageListeners = new ConcurrentHashMap<>();
        sytelinUserListener = new ConcurrentHashMap<>();
        attachmentProgressCallbacks = new ConcurrentHashMap<>();
        attachmentActionCallbacks = new ConcurrentHashMap<>();
        signalListeners = new ConcurrentHashMap<>();
    }

    /**
     * Receives request results and pushed events and keeps channel state from them. It is called
     * from receiverExecutor, from messageReceiverExecutor, and directly inside some native
     * callbacks.
     */
    private static final ChannelUseCase channelUseCase = new ChannelUseCase();
    /**
     * Becomes true only after the queued _init task finishes, not when init returns.
     * isIsInitialized reads it.
     */
    private static final AtomicBoolean isInitialized = new AtomicBoolean();

    /**
     * Returns at once. The certificate copy and ninit run later on clientExecutor. Requests queued
     * on clientExecutor after this call run after it, so they find the native client initialized.
     */
    public static void init(Context context, String servUrl, String appId, String deviceId,
                            boolean reconnect, int connectTimeoutInSeconds, int fileTransferTimeoutInSeconds) {
        clientExecutor.execute(() -> {
            _init(context, servUrl, appId, deviceId, reconnect, connectTimeoutInSeconds, fileTransferTimeoutInSeconds);
            // This line runs only if _init returns normally. If _init throws, the flag stays
            // false.
            isInitialized.set(true);
        });
    }


    /**
     * Writes the certificate file into app-private storage if needed, then calls ninit with the
     * file's path and its directory. The method is public and synchronous: calling it directly
     * skips clientExecutor and leaves isInitialized unchanged.
     */
    public static void _init(Context context, String servUrl, String appId, String deviceId,
                             boolean reconnect, int connectTimeoutInSeconds, int fileTransferTimeoutInSeconds) {
        // Example: if the files directory is /x/files, the path is /x/files/cacert.pem. The
        // substring up to the last separator gives back /x/files as the directory.
        String sslFilePath = context.getFilesDir().getAbsolutePath() + File.separator + CERT_FILE_NAME;
        String sslFileDirPath = sslFilePath.substring(0, sslFilePath.lastIndexOf(File.separator));
        File sslFile = new File(sslFilePath);
        // An existing file of exactly CERT_FILE_LENGTH bytes is kept as it is. A missing file, or
        // a file of any other size, is written again from the raw resource.
        if (sslFile.exists() && CERT_FILE_LENGTH == sslFile.length()) {
        } else {
            try {
                // openFileOutput writes inside getFilesDir() and, in MODE_PRIVATE, replaces any
                // existing content, so the copy lands at sslFilePath. ninit is called next whether
                // or not the copy succeeded.
                InputStream inputStream = context.getResources().openRawResource(R.raw.cacert);
                FileOutputStream fileOutputStream = context.openFileOutput(CERT_FILE_NAME, Context.MODE_PRIVATE);
                Common.copy(inputStream, fileOutputStream);
            } catch (Exception e) {
            }
        }

        // Both the full certificate path and its directory are passed on. The reconnect flag and
        // both timeouts, in seconds, are passed unchanged.
        ninit(servUrl, appId, deviceId, sslFileDirPath, sslFilePath,
                reconnect, connectTimeoutInSeconds, fileTransferTimeoutInSeconds);
    }

    /**
     * Runs on the caller's thread, not on an executor. The logger is stored before native code is
     * told whether one exists, so a native log that follows the flag finds _nativeLogger already
     * set. Passing null turns forwarding off. The level is sent as its enum ordinal, so reordering
     * SCTLogLevel changes the number native code receives.
     */
    public static void setLogLevel(SCTLogLevel level, VNativeLogger logger) {
        _nativeLogger = logger;
        nsetLogLevel(level.ordinal(), _nativeLogger != null);
    }

    public static native void ninit(String servUrl, String appId, String deviceId, String sslFileDirPath,
                                    String sslFilePath, boolean reconnect, int connectTimeoutInSeconds, int fileTransferTimeoutInSeconds);

    public static native void nsetLogLevel(int level, boolean hasNativeLogger);

    /**
     * Queued on clientExecutor, so a connect issued after init runs after ninit. The JWT is passed
     * to native code unchanged.
     */
    public static void connect(String jwt) {
        clientExecutor.execute(() -> nconnect(jwt));
    }

    public static native void nconnect(String jwt);

    /**
     * Reads the state synchronously on the caller's thread. It does not wait for any request
     * queued on the executors.
     */
    public static ConnectionState getConnectionState() {
        return nconnectionState();
    }

    public static native ConnectionState nconnectionState();

    /**
     * Follows the two-step pattern most requests use. The native call runs on clientExecutor. Its
     * callback, fired on whatever thread native code uses, only queues the caller's callback on
     * receiverExecutor. As a result, callbacks run one at a time on receiverExecutor, in the order
     * they were posted.
     */
    public static void updateToken(String jwt, VStatusCallback statusCallback) {
        clientExecutor.execute(() -> {
            nupdateToken(jwt, status -> {
                receiverExecutor.execute(() -> statusCallback.onStatus(status));
            });
        });
    }

    public static native void nupdateToken(String jwt, VStatusCallback statusCallback);

    /**
     * disconnect and reconnect are queued behind earlier clientExecutor work, so a connect
     * followed by a disconnect runs in that order.
     */
    public static void disconnect() {
        clientExecutor.execute(ClientWrapper::ndisconnect);
    }

    public static native void ndisconnect();

    public static void reconnect() {
        clientExecutor.execute(ClientWrapper::nreconnect);
    }

    public static native void nreconnect();

    /**
     * Synchronous read of the current user. Methods in this class call it from clientExecutor
     * tasks, receiverExecutor tasks and native callbacks, then store the result in currentUser.
     */
    public static native User ngetUser();

    public static native void nreportChannel(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback);

    public static native void nreportMessages(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback);

    public static native void nreportUser(String userId, long[] messageIds, String reason, String description, VStatusCallback callback);

    /**
     * Synchronous read. getSettings calls it inside a receiverExecutor task rather than through a
     * callback.
     */
    public static native UserSettings nsettings();

    public static native void nmute(long mute, VStatusCallback statusCallback);

    public static native void nunMute(VStatusCallback statusCallback);

    public static native void nupdateUserSettings(UserSettings userSettings, VSettingsCallback callback);

    public static native void ngetUserSettings(VSettingsCallback callback);

    /**
     * The member list is converted to an array inside the clientExecutor task. Changes the caller
     * makes to the list before that task runs are therefore included. On receiverExecutor,
     * createChannelResponse updates channel state before the caller's callback runs.
     */
    public static void createChannel(String type, String uri, String subject, String metadata, String avatarUrl, List<Member> members
            , VChannelCallback callback) {
        clientExecutor.execute(() -> {
            // toArray(new Member[0]) returns an array of the list's exact size. An empty list
            // gives an empty array.
            ncreateChannel(type, uri, subject, metadata, avatarUrl, members.toArray(new Member[0]), (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.createChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void ncreateChannel(String type, String uri, String subject, String metadata, String avatarUrl,
                                             Member[] members, VChannelCallback callback);

    /**
     * Same order as createChannel: updateChannelResponse runs first, then the caller's callback,
     * both on receiverExecutor.
     */
    public static void updateChannel(long channelId, String uri, String subject, String metadata, String avatarUri
            , VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nupdateChannel(channelId, uri, subject, metadata, avatarUri, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.updateChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nupdateChannel(long channelId, String uri, String subject, String metadata, String avatarUri, VChannelCallback callback);

    /**
     * Converts the Member list to an array and passes the shouldHistory flag unchanged to
     * naddMembersToChannel. The resulting channel goes to addUsersToChannelResponse before the
     * callback.
     */
    public static void addUsersToChannel(long channelId, List<Member> users, boolean shouldHistory,
                                         VChannelCallback callback) {
        clientExecutor.execute(() -> {
            naddMembersToChannel(channelId, users.toArray(new Member[0]), shouldHistory, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.addUsersToChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void naddMembersToChannel(long channelId, Member[] members, boolean shouldHistory, VChannelCallback callback);

    /**
     * The user ids become a String array. The returned channel goes to
     * deleteUsersFromChannelResponse before the callback runs.
     */
    public static void deleteUsersFromChannel(long channelId, List<String> userIds, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteUsersFromChannel(channelId, userIds.toArray(new String[0]), (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.deleteUsersFromChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void ndeleteUsersFromChannel(long channelId, String[] userIds, VChannelCallback callback);

    /**
     * The channel native code returns goes to onJoinChannelResponse before the caller's callback,
     * both on receiverExecutor.
     */
    public static void joinChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            njoinChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.onJoinChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void njoinChannel(long channelId, VChannelCallback callback);

    /**
     * Mirrors joinChannel: onLeaveChannelResponse runs on receiverExecutor before the callback.
     */
    public static void leaveChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nleaveChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.onLeaveChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nleaveChannel(long channelId, VChannelCallback callback);

    /**
     * Native code returns only a status, so channelUseCase receives the requested channelId rather
     * than a channel object.
     */
    public static void deleteChannel(long channelId, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteChannel(channelId, status -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.onDeleteChannelChannelResponse(channelId, status);
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void ndeleteChannel(long channelId, VStatusCallback callback);

    /**
     * ncreateMessage runs synchronously on the caller's thread. Its result is returned before the
     * send is attempted on messageSenderExecutor, and that same object is what nsendMessage
     * receives.
     */
    public static Message sendMessage(long channelId, Message message, VMessageCallback callback) {
        Message messageToSend = ncreateMessage(channelId, message);
        messageSenderExecutor.execute(() -> {
            nsendMessage(channelId, messageToSend,
                    (mes, status) -> {
                        // The result is queued on messageReceiverExecutor, and that task queues
                        // the work again on the same executor. The update and callback therefore
                        // run after any tasks already waiting there when the first task ran.
                        // sendMessageResponse runs before the caller's callback.
                        messageReceiverExecutor.execute(() ->
                                messageReceiverExecutor.execute(() -> {
                                    channelUseCase.sendMessageResponse(mes, status);
                                    callback.onResult(mes, status);
                                }));
                    });
        });
        return messageToSend;
    }

    /**
     * Channel id 0 goes to ncreateMessage because the target is a user, not a channel. Unlike
     * sendMessage, the result skips channelUseCase and goes straight to the callback on
     * messageReceiverExecutor.
     */
    public static Message sendDirectMessage(String userId, Message message, VMessageCallback callback) {
        Message messageToSend = ncreateMessage(0, message);
        messageSenderExecutor.execute(() -> {
            nsendDirectMessage(userId, messageToSend,
                    (mes, status) -> {
                        messageReceiverExecutor.execute(() ->
                                callback.onResult(mes, status));
                    });
        });
        return messageToSend;
    }

    public static native void nsendMessage(long channelId, Message message, VMessageCallback callback);

    public static native void nsendDirectMessage(String userId, Message message, VMessageCallback callback);

    public static native Message ncreateMessage(long channelId, Message message);

    /**
     * Each fetched page goes to getChannelsResponse before the callback. The callback also
     * receives channelsPage, which channelUseCase is not given.
     */
    public static void getChannels(ChannelListQuery channelListQuery, VChannelsCallback callback) {
        clientExecutor.execute(() -> {
            ngetChannels(channelListQuery, (channels, channelsPage, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.getChannelsResponse(channels, status);
                    callback.onResult(channels, channelsPage, status);
                });
            });
        });
    }

    public static native void ngetChannels(ChannelListQuery channelListQuery, VChannelsCallback callback);

    public static void getChannel(long channelId, ChannelQueryParam queryParam, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            ngetChannel(channelId, queryParam, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.getChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void ngetChannel(long channelId, ChannelQueryParam queryParam, VChannelCallback callback);

    /**
     * blockChannel and unblockChannel both pass the channels native code returns for the id array
     * to blockUnBlockChannelResponse.
     */
    public static void blockChannel(long[] channelIds, VChannelsCallback callback) {
        clientExecutor.execute(() -> {
            nblockChannel(channelIds, (channels, channelsPage, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.blockUnBlockChannelResponse(channels, status);
                    callback.onResult(channels, channelsPage, status);
                });
            });
        });
    }

    public static native void nblockChannel(long[] channelIds, VChannelsCallback callback);

    public static void unblockChannel(long[] channelIds, VChannelsCallback callback) {
        clientExecutor.execute(() -> {
            nunblockChannel(channelIds, (channels, channelsPage, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.blockUnBlockChannelResponse(channels, status);
                    callback.onResult(channels, channelsPage, status);
                });
            });
        });
    }

    public static native void nunblockChannel(long[] channelIds, VChannelsCallback callback);

    /**
     * Only the query's limit and offset reach native code. The result goes through
     * getChannelsResponse, like an ordinary channel list.
     */
    public static void getBlockedChannels(BlockedChannelListQuery blockedChannelListQuery, VChannelsCallback callback) {
        clientExecutor.execute(() -> {
            ngetBlockedChannels(blockedChannelListQuery.getLimit(), blockedChannelListQuery.getOffset(), (channels, channelsPage, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.getChannelsResponse(channels, status);
                    callback.onResult(channels, channelsPage, status);
                });
            });
        });
    }

    public static native void ngetBlockedChannels(int limit, int offset, VChannelsCallback callback);

    /**
     * hideChannel and unhideChannel both report to hideUnHideChannelResponse, which gets the
     * returned channel and status.
     */
    public static void hideChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nhideChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.hideUnHideChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    /**
     * No channelUseCase step: the thread channel goes straight to the callback on
     * receiverExecutor. Thread creations pushed by the server arrive separately through
     * nOnReceiveThreadCreated.
     */
    public static void createThread(long channelId, long messageId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            ncreateThread(channelId, messageId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void ncreateThread(long channelId, long messageId, VChannelCallback callback);

    public static native void nhideChannel(long channelId, VChannelCallback callback);

    public static void unhideChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nunhideChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.hideUnHideChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nunhideChannel(long channelId, VChannelCallback callback);

    /**
     * The mute value is a long passed through unchanged from muteChannel.
     */
    public static native void nmuteChannel(long channelId, long mute, VChannelCallback callback);

    public static native void nunmuteChannel(long channelId, VChannelCallback callback);

    public static native void npinChannel(long channelId, VChannelCallback callback);

    public static native void nunpinChannel(long channelId, VChannelCallback callback);

    /**
     * muteChannel and unmuteChannel share muteUnMuteChannelResponse, which runs on
     * receiverExecutor before the callback.
     */
    public static void muteChannel(long channelId, long mute, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nmuteChannel(channelId, mute, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.muteUnMuteChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static void unmuteChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nunmuteChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.muteUnMuteChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    /**
     * Same shape as getBlockedChannels: limit and offset are unpacked, and the result passes
     * through getChannelsResponse.
     */
    public static void getHiddenChannels(HiddenChannelListQuery hiddenChannelListQuery, VChannelsCallback callback) {
        clientExecutor.execute(() -> {
            ngetHiddenChannels(hiddenChannelListQuery.getLimit(), hiddenChannelListQuery.getOffset(), (channels, channelsPage, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.getChannelsResponse(channels, status);
                    callback.onResult(channels, channelsPage, status);
                });
            });
        });
    }

    public static native void ngetHiddenChannels(int limit, int offset, VChannelsCallback callback);

    public static void archiveChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            narchiveChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.archiveUnArchiveChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void narchiveChannel(long channelId, VChannelCallback callback);

    public static void unarchiveChannel(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nunarchiveChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.archiveUnArchiveChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nunarchiveChannel(long channelId, VChannelCallback callback);

    /**
     * The query's position is passed as the native offset argument, and its limit as the native
     * limit.
     */
    public static void getArchivedChannels(ArchivedChannelsQuery archivedChannelsQuery, VChannelsCallback callback) {
        clientExecutor.execute(() -> {
            ngetArchivedChannels(archivedChannelsQuery.getLimit(), archivedChannelsQuery.getPosition(), (channels, channelsPage, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.getChannelsResponse(channels, status);
                    callback.onResult(channels, channelsPage, status);
                });
            });
        });
    }

    public static native void ngetArchivedChannels(int limit, int offset, VChannelsCallback callback);

    /**
     * blockChannelMember and unblockChannelMember convert the id list to an array and share
     * blockUnBlockChannelMember before the callback.
     */
    public static void blockChannelMember(long channelId, List<String> userIds, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nblockChannelMember(channelId, userIds.toArray(new String[0]), (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.blockUnBlockChannelMember(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nblockChannelMember(long channelId, String[] userIds, VChannelCallback callback);

    public static void unblockChannelMember(long channelId, List<String> userIds, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nunblockChannelMember(channelId, userIds.toArray(new String[0]), (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.blockUnBlockChannelMember(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nunblockChannelMember(long channelId, String[] userIds, VChannelCallback callback);

    /**
     * Unpacks the channel id, limit and position from the query. The result goes straight to the
     * callback without a channelUseCase step.
     */
    public static void getBlockedChannelMembers(BlockedMemberListQuery param, VMembersCallback callback) {
        clientExecutor.execute(() -> {
            ngetBlockedChannelMembers(param.getChannelId(), param.getLimit(), param.getPosition(), (members, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(members, page, status);
                });
            });
        });
    }

    public static native void ngetBlockedChannelMembers(long channelId, int limit, int position, VMembersCallback callback);

    /**
     * The whole query object goes to native code. The member list and page reach the callback
     * without a channelUseCase step.
     */
    public static void getMembers(MemberListQuery param, VMembersCallback callback) {
        clientExecutor.execute(() -> {
            ngetMembers(param, (members, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(members, page, status);
                });
            });
        });
    }

    public static native void ngetMembers(MemberListQuery memberListQuery, VMembersCallback callback);

    /**
     * The result has four values, attachments, page, a user map and status, all passed to the
     * callback unchanged on receiverExecutor.
     */
    public static void getChannelAttachments(AttachmentListQuery attachmentListQuery, VAttachmentsCallback callback) {
        clientExecutor.execute(() -> {
            ngetChannelAttachments(attachmentListQuery, (attachments, page, userMap, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(attachments, page, userMap, status);
                });
            });
        });
    }

    public static native void ngetChannelAttachments(AttachmentListQuery attachmentListQuery, VAttachmentsCallback callback);

    /**
     * The marker list goes to markMessagesAsReceivedResponse before the callback.
     * markMessagesAsDisplayed below does the same with the displayed handler.
     */
    public static void markMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        clientExecutor.execute(() -> {
            nmarkMessagesAsReceived(channelId, messageIds, (messageListMarker, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.markMessagesAsReceivedResponse(messageListMarker, status);
                    callback.onResult(messageListMarker, status);
                });
            });
        });
    }

    public static native void nmarkMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback callback);

    public static void markMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        clientExecutor.execute(() -> {
            nmarkMessagesAsDisplayed(channelId, messageIds, (messageListMarker, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.markMessagesAsDisplayedResponse(messageListMarker, status);
                    callback.onResult(messageListMarker, status);
                });
            });
        });
    }

    public static native void nmarkMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback callback);

    /**
     * Picks the channelUseCase handler by comparing marker with the lowercased DeliveryStatus
     * names. "displayed" goes to the displayed handler and "received" to the received handler. Any
     * other marker reaches only the callback. The comparison is case-sensitive, so "Displayed"
     * matches neither.
     */
    public static void markMessages(long channelId, long[] messageIds, String marker, VMessageListMarkerCallback callback) {
        clientExecutor.execute(() -> {
            nmarkMessages(channelId, messageIds, marker, (messageListMarker, status) -> {
                receiverExecutor.execute(() -> {
                    if (marker.equals(DeliveryStatus.Displayed.name().toLowerCase())) {
                        channelUseCase.markMessagesAsDisplayedResponse(messageListMarker, status);
                    } else if (marker.equals(DeliveryStatus.Received.name().toLowerCase())) {
                        channelUseCase.markMessagesAsReceivedResponse(messageListMarker, status);
                    }
                    callback.onResult(messageListMarker, status);
                });
            });
        });
    }

    public static native void nmarkMessages(long channelId, long[] messageIds, String marker, VMessageListMarkerCallback callback);

    /**
     * Message list reads skip channelUseCase. The messages and page go to the callback on
     * receiverExecutor unchanged.
     */
    public static void getMessages(MessagesListQuery messagesListQuery, VMessagesCallback callback) {
        clientExecutor.execute(() -> {
            ngetMessages(messagesListQuery, (messages, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(messages, page, status);
                });
            });
        });
    }

    public static native void ngetMessages(MessagesListQuery messagesListQuery, VMessagesCallback callback);

    /**
     * Like getMessages, but with a typed query object that native code reads.
     */
    public static void getMessagesByType(MessagesListQueryByType messagesListQuery, VMessagesCallback callback) {
        clientExecutor.execute(() -> {
            ngetMessagesByType(messagesListQuery, (messages, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(messages, page, status);
                });
            });
        });
    }

    public static native void ngetMessagesByType(MessagesListQueryByType messagesListQuery, VMessagesCallback callback);

    /**
     * Fetches specific messages by id in one channel. An empty id array is passed to native code
     * as it is.
     */
    public static void getMessagesById(long channelId, long[] messageIds, VMessagesCallback callback) {
        clientExecutor.execute(() -> {
            ngetMessagesById(channelId, messageIds, (messages, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(messages, page, status);
                });
            });
        });
    }

    public static native void ngetMessagesById(long channelId, long[] messageIds, VMessagesCallback callback);

    /**
     * The marker list and status go straight to the callback, with no channelUseCase step.
     */
    public static void getMessageMarkers(MessageMarkerListQuery messageMarkerListQuery,
                                         VMessageMarkersCallback callback) {
        clientExecutor.execute(() -> {
            ngetMessageMarkers(messageMarkerListQuery, (messageMarkers, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(messageMarkers, status);
                });
            });
        });
    }

    public static native void ngetMessageMarkers(MessageMarkerListQuery messageMarkerListQuery,
                                                 VMessageMarkersCallback callback);

    public static native void nregisterDevicePushToken(String token, String providerName
            , VStatusCallback callback);

    public static native void nunregisterDevicePushToken(VStatusCallback callback);

    /**
     * ngetUser is read on clientExecutor and stored in currentUser. The callback always receives a
     * null status, so this path has no error report.
     */
    public static void getUser(VUserCallback callback) {
        clientExecutor.execute(() -> {
            currentUser = ngetUser();
            receiverExecutor.execute(() -> {
                // The lambda reads the static currentUser when it runs, not when it was queued. If
                // another path writes currentUser in between, the callback gets that newer value.
                callback.onResult(currentUser, null);
            });
        });
    }

    /**
     * Reaches receiverExecutor only after the clientExecutor task, so it waits behind requests
     * queued on both. nsettings is then read synchronously, and the status passed is always null.
     */
    public static void getSettings(VSettingsCallback callback) {
        clientExecutor.execute(() -> {
            receiverExecutor.execute(() -> {
                callback.onResult(nsettings(), null);
            });
        });
    }

    /**
     * The metadata map and username are passed unchanged. currentUser is refreshed in the native
     * callback, before the caller's callback is queued. The callback receives the user that native
     * code returned, not currentUser.
     */
    public static void setProfile(String firstName, String lastName, String avatar, Map<String, String> metadataMap
            , String username, VUserCallback callback) {
        clientExecutor.execute(() -> {
            nsetProfile(firstName, lastName, avatar, metadataMap, username, (user, status) -> {
                currentUser = ngetUser();
                receiverExecutor.execute(() -> {
                    callback.onResult(user, status);
                });
            });
        });
    }

    public static native void nsetProfile(String firstName, String lastName, String avatar, Map<String, String> metadataMap, String username, VUserCallback callback);

    /**
     * The report methods only return a status. That status is passed to the callback on
     * receiverExecutor without a channelUseCase step.
     */
    public static void reportChannel(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nreportChannel(channelId, messageIds, reason, description, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    /**
     * Same pattern as reportChannel, for a set of messages in one channel.
     */
    public static void reportMessages(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nreportMessages(channelId, messageIds, reason, description, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    /**
     * Same pattern, but the target is a user id and messageIds are passed as supporting context.
     */
    public static void reportUser(String userId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nreportUser(userId, messageIds, reason, description, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    /**
     * The long mute value is passed unchanged. unMute below takes no value. Neither refreshes
     * currentUser.
     */
    public static void mute(long mute, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nmute(mute, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static void unMute(VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nunMute((status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    /**
     * pin and unpin both report to pinUnpinChannelResponse on receiverExecutor before the callback
     * runs.
     */
    public static void pin(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            npinChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.pinUnpinChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static void unpin(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nunpinChannel(channelId, (channel, status) -> {
                receiverExecutor.execute(() -> {
                    channelUseCase.pinUnpinChannelResponse(channel, status);
                    callback.onResult(channel, status);
                });
            });
        });
    }

    /**
     * The returned settings go to the callback. currentUser is not refreshed here, unlike in
     * setProfile and setPresence.
     */
    public static void updateUserSettings(UserSettings userSettings, VSettingsCallback callback) {
        clientExecutor.execute(() -> {
            nupdateUserSettings(userSettings, (updatedSettings, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(updatedSettings, status);
                });
            });
        });
    }

    /**
     * Reads settings through a native callback, so unlike getSettings the status comes from native
     * code.
     */
    public static void getUserSettings(VSettingsCallback callback) {
        clientExecutor.execute(() -> {
            ngetUserSettings((userSettings, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(userSettings, status);
                });
            });
        });
    }

    /**
     * editMessageResponse runs inside the native callback, on native code's thread, before the
     * caller's callback is queued. The state update is therefore done before the callback is
     * queued.
     */
    public static void editMessage(Message message, VMessageCallback callback) {
        clientExecutor.execute(() -> {
            neditMessage(message, (editedMessage, status) -> {
                channelUseCase.editMessageResponse(editedMessage, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(editedMessage, status);
                });
            });
        });
    }

    /**
     * The native callback is built once and shared by all three switch cases. It updates
     * channelUseCase on the native thread, then queues the caller's callback on receiverExecutor.
     */
    public static void deleteMessage(Message message, DeleteMessageType deleteType, VMessageCallback callback) {
        clientExecutor.execute(() -> {
            VMessageCallback deleteResultCallback = (deletedMessage, status) -> {
                channelUseCase.deleteMessageResponse(deletedMessage, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(deletedMessage, status);
                });
            };
            // Maps the enum to the native flags (onlyForMe, permanently): DeleteHard gives (false,
            // true), DeleteForEveryone gives (false, false), DeleteForMe gives (true, false). A
            // value that matches none of these cases makes no native call, so the callback does
            // not fire.
            switch (deleteType) {
                case DeleteHard:
                    ndeleteMessage(message, false, true, deleteResultCallback);
                    break;
                case DeleteForEveryone:
                    ndeleteMessage(message, false, false, deleteResultCallback);
                    break;
                case DeleteForMe:
                    ndeleteMessage(message, true, false, deleteResultCallback);
                    break;

            }
        });
    }

    public static native void nsetPresence(int state, String status, VStatusCallback callback);

    /**
     * The state is sent as its ordinal, so reordering PresenceState changes the number sent.
     * currentUser is refreshed in the native callback before the status callback is queued, so the
     * callback already sees the new presence.
     */
    public static void setPresence(PresenceState state, String status, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nsetPresence(state.ordinal(), status, (resultStatus) -> {
                currentUser = ngetUser();
                receiverExecutor.execute(() -> {
                    callback.onStatus(resultStatus);
                });
            });
        });
    }

    public static native void neditMessage(Message message, VMessageCallback callback);

    public static native void ndeleteMessage(Message message, boolean onlyForMe, boolean permanently, VMessageCallback callback);

    /**
     * The token and provider name are passed unchanged. The status goes to the callback on
     * receiverExecutor.
     */
    public static void registerDevicePushToken(String token, String providerName, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nregisterDevicePushToken(token, providerName, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static void unRegisterDevicePushToken(VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nunregisterDevicePushToken((status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    /**
     * Looks users up by id. The list becomes an array on clientExecutor, and the result skips
     * channelUseCase.
     */
    public static void getUsers(List<String> userIds, VUsersCallback callback) {
        clientExecutor.execute(() -> {
            ngetUsers(userIds.toArray(new String[0]), (users, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(users, status);
                });
            });
        });
    }

    /**
     * Same as getUsers, but the lookup is by username through ngetUsersByUsernames.
     */
    public static void getUsersByUsernames(List<String> usernames, VUsersCallback callback) {
        clientExecutor.execute(() -> {
            ngetUsersByUsernames(usernames.toArray(new String[0]), (users, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(users, status);
                });
            });
        });
    }

    /**
     * Overload that takes a query object. It calls ngetUsersq, not ngetUsers.
     */
    public static void getUsers(UserListQuery userListQuery, VUsersCallback callback) {
        clientExecutor.execute(() -> {
            ngetUsersq(userListQuery, (users, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(users, status);
                });
            });
        });
    }

    public static native void ngetUsers(String[] userIds, VUsersCallback callback);

    public static native void ngetUsersByUsernames(String[] usernames, VUsersCallback callback);

    public static native void ngetUsersq(UserListQuery userListQuery, VUsersCallback callback);

    /**
     * Blocking users returns the affected users. Unlike channel blocking, it does not pass through
     * channelUseCase.
     */
    public static void blockUsers(List<String> userIds, VUsersCallback callback) {
        clientExecutor.execute(() -> {
            nblockUsers(userIds.toArray(new String[0]), (users, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(users, status);
                });
            });
        });
    }

    public static void unblockUsers(List<String> userIds, VUsersCallback callback) {
        clientExecutor.execute(() -> {
            nunblockUsers(userIds.toArray(new String[0]), (users, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(users, status);
                });
            });
        });
    }

    /**
     * The query object goes to native code whole. The users and status reach the callback
     * unchanged.
     */
    public static void getBlockedUsers(BlockedUserListQuery query, VUsersCallback callback) {
        clientExecutor.execute(() -> {
            ngetBlockedUsers(query, (users, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(users, status);
                });
            });
        });
    }

    public static native void nblockUsers(String[] userIds, VUsersCallback callback);

    public static native void nunblockUsers(String[] userIds, VUsersCallback callback);

    public static native void ngetBlockedUsers(BlockedUserListQuery query, VUsersCallback callback);

    /**
     * No result or callback. Queuing on clientExecutor keeps typing start and stop in the order
     * they were called, relative to other requests.
     */
    public static void startTyping(long channelId) {
        clientExecutor.execute(() -> {
            nstartTyping(channelId);
        });
    }

    public static void stopTyping(long channelId) {
        clientExecutor.execute(() -> {
            nstopTyping(channelId);
        });
    }

    /**
     * Sends a free-form event string to a channel. There is no callback, and ordering follows
     * clientExecutor.
     */
    public static void sendEvent(long channelId, String event) {
        clientExecutor.execute(() -> {
            nsendEvent(channelId, event);
        });
    }

    public static native void nstartTyping(long channelId);

    public static native void nstopTyping(long channelId);

    public static native void nsendEvent(long channelId, String event);

    /**
     * Runs on senderExecutor, so clientExecutor requests are not queued behind the native upload
     * call. Progress callbacks run directly on native code's thread, with no step through
     * receiverExecutor.
     */
    public static void upload(String filePath, VFileProgressCallback callback) {
        senderExecutor.execute(() -> {
            nupload(filePath, (fileProgress) -> {
                callback.onResult(fileProgress);
            });
        });
    }

    public static native void nupload(String filePath, VFileProgressCallback callback);

    /**
     * The forEveryone flag is passed unchanged. deleteAllMessagesResponse runs inside the native
     * callback before the caller's callback is queued.
     */
    public static void deleteAllMessages(boolean forEveryone, long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteAllMessages(forEveryone, channelId, (channel, status) -> {
                channelUseCase.deleteAllMessagesResponse(channel, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void ndeleteAllMessages(boolean forEveryone, long channelId, VChannelCallback callback);

    /**
     * markChannelAsRead and markChannelAsUnread share markChannelResponse, which runs in the
     * native callback before the step to receiverExecutor.
     */
    public static void markChannelAsRead(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nmarkChannelAsRead(channelId, (channel, status) -> {
                channelUseCase.markChannelResponse(channel, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static void markChannelAsUnread(long channelId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nmarkChannelAsUnread(channelId, (channel, status) -> {
                channelUseCase.markChannelResponse(channel, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nmarkChannelAsRead(long channelId, VChannelCallback callback);

    public static native void nmarkChannelAsUnread(long channelId, VChannelCallback callback);

    /**
     * The role list and status are passed to the callback unchanged.
     */
    public static void getRoles(VRolesCallback callback) {
        clientExecutor.execute(() -> {
            ngetRoles((roleList, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(roleList, status);
                });
            });
        });
    }

    public static native void ngetRoles(VRolesCallback callback);

    /**
     * Each Member in the list carries its new role. changeRolesResponse runs in the native
     * callback before the caller's callback is queued.
     */
    public static void changeRoles(long channelId, List<Member> members, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nchangeRoles(channelId, members.toArray(new Member[0]), (channel, status) -> {
                channelUseCase.changeRolesResponse(channel, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    /**
     * Same order as changeRoles: changeOwnerResponse updates state first, then the callback is
     * queued.
     */
    public static void changeOwner(long channelId, String userId, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nchangeOwner(channelId, userId, (channel, status) -> {
                channelUseCase.changeOwnerResponse(channel, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nchangeRoles(long channelId, Member[] members, VChannelCallback callback);

    public static native void nchangeOwner(long channelId, String userId, VChannelCallback callback);

    /**
     * The unread count and status go straight to the callback, with no channelUseCase step.
     */
    public static void getTotalUnreads(VUnreadCountCallback callback) {
        clientExecutor.execute(() -> {
            ngetTotalUnreads((unreadCount, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(unreadCount, status);
                });
            });
        });
    }

    public static native void ngetTotalUnreads(VUnreadCountCallback callback);

    /**
     * The key, score, reason and enforceUnique flag are all passed unchanged. addReactionResponse
     * runs in the native callback before the updated message reaches the caller.
     */
    public static void addReaction(long channelId, long messageId, String key, int score, String reason, boolean enforceUnique,
                                   VMessageCallback callback) {
        clientExecutor.execute(() -> {
            naddReaction(channelId, messageId, key, score, reason, enforceUnique, (message, status) -> {
                channelUseCase.addReactionResponse(message, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(message, status);
                });
            });
        });
    }

    /**
     * Removes the reaction with the given key. deleteReactionResponse runs first, then the
     * callback is queued.
     */
    public static void deleteReaction(long channelId, long messageId, String key, VMessageCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteReaction(channelId, messageId, key, (message, status) -> {
                channelUseCase.deleteReactionResponse(message, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(message, status);
                });
            });
        });
    }

    public static native void naddReaction(long channelId, long messageId, String key, int score, String reason, boolean enforceUnique,
                                           VMessageCallback callback);

    public static native void ndeleteReaction(long channelId, long messageId, String key, VMessageCallback callback);

    /**
     * The reactions and page go to the callback unchanged.
     */
    public static void getReactions(ReactionsListQuery reactionsListQuery, VReactionsCallback callback) {
        clientExecutor.execute(() -> {
            ngetReactions(reactionsListQuery, (reactions, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(reactions, page, status);
                });
            });
        });
    }

    public static native void ngetReactions(ReactionsListQuery reactionsListQuery, VReactionsCallback callback);


    /**
     * The query goes to native code whole. The exceptions, page and status reach the callback
     * unchanged.
     */
    public static void getPrivacyExceptions(PrivacyExceptionListQuery privacyExceptionListQuery
            , VPrivacyExceptionsCallback callback) {
        clientExecutor.execute(() -> {
            ngetPrivacyExceptions(privacyExceptionListQuery, (privacyExceptions, page, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(privacyExceptions, page, status);
                });
            });
        });
    }

    public static native void ngetPrivacyExceptions(PrivacyExceptionListQuery privacyExceptionListQuery, VPrivacyExceptionsCallback callback);

    /**
     * The exception type is sent as its ordinal, so reordering PrivacyExceptionType changes the
     * number sent. The add and remove arrays are passed as given.
     */
    public static void updatePrivacyExceptions(String privacyKey, PrivacyExceptionType exceptionType, String[] addUsers
            , String[] removeUsers, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nupdatePrivacyExceptions(privacyKey, exceptionType.ordinal(), addUsers, removeUsers, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void nupdatePrivacyExceptions(String privacyKey, int exceptionType, String[] addUsers
            , String[] removeUsers, VStatusCallback callback);

    /**
     * Like updatePrivacyExceptions, sends the type as its ordinal, but with no user arrays.
     */
    public static void resetPrivacyExceptions(String privacyKey, PrivacyExceptionType exceptionType, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            nresetPrivacyExceptions(privacyKey, exceptionType.ordinal(), (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void nresetPrivacyExceptions(String privacyKey, int exceptionType, VStatusCallback callback);


    /**
     * The contact-discovery methods pass the request unchanged and return only the response and
     * status, with no channelUseCase step.
     */
    public static void addContactDiscoveries(ContactsDiscoveryRequest
                                                     request, VContactDiscoveryCallback callback) {
        clientExecutor.execute(() -> {
            naddContactDiscoveries(request, (response, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(response, status);
                });
            });
        });
    }

    public static native void naddContactDiscoveries(ContactsDiscoveryRequest request, VContactDiscoveryCallback callback);

    public static void getAllContactDiscoveries(VContactDiscoveryCallback callback) {
        clientExecutor.execute(() -> {
            ngetAllContactDiscoveries((contactsDiscoveryResponse, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(contactsDiscoveryResponse, status);
                });
            });
        });
    }

    public static native void ngetAllContactDiscoveries(VContactDiscoveryCallback callback);

    /**
     * Deletes discoveries named in the request. Only a status comes back.
     */
    public static void deleteContactDiscoveries(ContactsDiscoveryRequest request, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteContactDiscoveries(request, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void ndeleteContactDiscoveries(ContactsDiscoveryRequest request, VStatusCallback callback);

    /**
     * No request object: all discoveries are removed, and a status is returned.
     */
    public static void deleteAllContactDiscoveries(VStatusCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteAllContactDiscoveries((status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void ndeleteAllContactDiscoveries(VStatusCallback callback);


    /**
     * Adds contacts from the request. The response and status are passed to the callback
     * unchanged.
     */
    public static void addContacts(ContactsRequest
                                           request, VContactCallback callback) {
        clientExecutor.execute(() -> {
            naddContacts(request, (response, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(response, status);
                });
            });
        });
    }

    public static native void naddContacts(ContactsRequest request, VContactCallback callback);

    public static void getAllContacts(VContactCallback callback) {
        clientExecutor.execute(() -> {
            ngetAllContacts((response, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(response, status);
                });
            });
        });
    }

    public static native void ngetAllContacts(VContactCallback callback);

    public static void deleteContacts(ContactsRequest request, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteContacts(request, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void ndeleteContacts(ContactsRequest request, VStatusCallback callback);

    /**
     * The isDiscoveries flag is passed unchanged to the native delete-all call.
     */
    public static void deleteAllContacts(boolean isDiscoveries, VStatusCallback callback) {
        clientExecutor.execute(() -> {
            ndeleteAllContacts(isDiscoveries, (status) -> {
                receiverExecutor.execute(() -> {
                    callback.onStatus(status);
                });
            });
        });
    }

    public static native void ndeleteAllContacts(boolean isDiscoveries, VStatusCallback callback);

    public static native long ngenerateTid();

    /**
     * The period is a long passed unchanged. setMessageRetentionPeriodResponse runs in the native
     * callback before the caller is notified.
     */
    public static void setMessageRetentionPeriod(long channelId, long period, VChannelCallback callback) {
        clientExecutor.execute(() -> {
            nsetMessageRetentionPeriod(channelId, period, (channel, status) -> {
                channelUseCase.setMessageRetentionPeriodResponse(channel, status);
                receiverExecutor.execute(() -> {
                    callback.onResult(channel, status);
                });
            });
        });
    }

    public static native void nsetMessageRetentionPeriod(long channelId, long period, VChannelCallback callback);

    /**
     * The URL goes to native code as it is. The link details and status are passed to the callback
     * on receiverExecutor.
     */
    public static void loadLinkDetails(String url, VLinkDetailsCallback callback) {
        clientExecutor.execute(() -> {
            nloadLinkDetails(url, (linkDetails, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(linkDetails, status);
                });
            });
        });
    }

    public static native void nloadLinkDetails(String url, VLinkDetailsCallback callback);

    /**
     * Outgoing signals go through clientExecutor. Incoming ones arrive separately through
     * nOnSignal.
     */
    public static void sendSignal(Signal signal, VSignalCallback callback) {
        clientExecutor.execute(() -> {
            nsendSignal(signal, (sentSignal, status) -> {
                receiverExecutor.execute(() -> {
                    callback.onResult(sentSignal, status);
                });
            });
        });
    }

    public static native void nsendSignal(Signal signal, VSignalCallback callback);

    /**
     * Runs synchronously on the caller's thread. The primitive result is boxed, so the returned
     * Long is never null, and its type matches the keys of the attachment callback maps.
     */
    public static Long generateTid() {
        return ngenerateTid();
    }


    // for callback
    public static void nOnNativeLog(int priority, String tag, String message) {
        // Runs on the calling thread, not on an executor. Priorities 0 to 3 are all forwarded as
        // 3, 4 to 7 pass through unchanged, and any other value is dropped. For example, priority
        // 1 reaches the logger as 3, and priority 8 is not forwarded. Nothing is forwarded while
        // _nativeLogger is null.
        if (_nativeLogger != null) {
            switch (priority) {
                case 0:
                case 1:
                case 2:
                case 3:
                    _nativeLogger.onNativeLog(3, tag, message);
                    break;
                case 4:
                    _nativeLogger.onNativeLog(4, tag, message);
                    break;
                case 5:
                    _nativeLogger.onNativeLog(5, tag, message);
                    break;
                case 6:
                    _nativeLogger.onNativeLog(6, tag, message);
                    break;
                case 7:
                    _nativeLogger.onNativeLog(7, tag, message);
                    break;
            }
        }
    }

    /**
     * When the state is Connected, currentUser is refreshed first, on receiverExecutor, so
     * listeners notified after it see the new user.
     */
    public static void nOnChangeConnectionState(ConnectionState connectionState, Status status) {
        receiverExecutor.execute(() -> {
            if (connectionState.equals(ConnectionState.Connected)) {
                currentUser = ngetUser();
            }
            Log.w(TAG, "connection state: " + connectionState.name());
            // The listener loop is queued again on the same executor, so it runs after tasks
            // already waiting there.
            receiverExecutor.execute(() -> {
                for (ClientListener listener : clientListeners.values()) {
                    // A null status or an OK status gives listeners a null error. Only a failed
                    // status passes its error on.
                    if (status != null) {
                        listener.onConnectionStateChanged(connectionState, status.isOk() ? null : status.getError());
                    } else {
                        listener.onConnectionStateChanged(connectionState, null);
                    }
                }
            });
        });
    }

    /**
     * A timestamp of 0 means the token has already expired, and listeners get onTokenExpired. Any
     * other value, including a negative one, is passed to onTokenWillExpire.
     */
    public static void nOnAlertTokenExpireTime(long timestamp) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "token expire in: " + timestamp);
            receiverExecutor.execute(() -> {
                for (ClientListener listener : clientListeners.values()) {
                    // This check is repeated for each listener, so all of them get the same call
                    // for one event.
                    if (timestamp == 0) {
                        listener.onTokenExpired();
                    } else {
                        listener.onTokenWillExpire(timestamp);
                    }
                }
            });
        });
    }

    /**
     * The error is only logged at warning level on receiverExecutor. No listener is told.
     */
    public static void nOnError(SytelinException e) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, e.getMessage());
        });
    }

    /**
     * Wraps the message in a ReceiveMessage action, with the message's user as sender and null in
     * the other two slots. This way pushed messages follow the same channelUseCase path as other
     * message actions.
     */
    public static void nOnReceiveMessage(Message message) {
        receiverExecutor.execute(() -> {
            channelUseCase.onMessageAction(new MessageAction(MessageActionType.ReceiveMessage
                    , message.getUser(), null, message,null));
        });
    }

    /**
     * Direct messages go to the messageListeners map, not to channelUseCase. The message body is
     * logged once for each listener it reaches.
     */
    public static void nOnReceiveDirectMessage(Message message) {
        receiverExecutor.execute(() -> {
            for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                messageListener.onDirectMessage(message);
                Log.w(TAG, message.getBody());
            }
        });
    }

    /**
     * Message actions from native code reach channelUseCase unchanged, in arrival order on
     * receiverExecutor.
     */
    public static void nOnReceiveMessageAction(MessageAction action) {
        receiverExecutor.execute(() -> {
            channelUseCase.onMessageAction(action);
        });
    }

    /**
     * Pushed channel events share one shape: they are queued on receiverExecutor and the payload
     * goes to channelUseCase. They are handled one at a time, in order with the request results
     * posted there.
     */
    public static void nOnReceiveChannelNewCreate(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelNewCreated(channel);
        });
    }

    public static void nOnReceiveChannelUpdate(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelUpdate(channel);
        });
    }

    /**
     * The join event gets the full channel, which is handed to onChannelJoin.
     */
    public static void nOnReceiveChannelJoin(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelJoin(channel);
        });
    }

    public static void nOnReceiveChannelLeave(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelLeave(channel);
        });
    }

    /**
     * A delete event carries only the channel id, which is passed on as it is.
     */
    public static void nOnReceiveChannelDelete(long channelId) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelDelete(channelId);
        });
    }

    /**
     * Typing updates take the same receiverExecutor path as other channel events.
     */
    public static void nOnReceiveUserTyping(MemberTyping memberTyping) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelTyping(memberTyping);
        });
    }

    public static void nOnReceiveChannelEvent(ChannelEvent event) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelEvent(event);
        });
    }

    /**
     * Block and unblock share onChannelBlockedOrUnblock: true here, false in
     * nOnReceiveChannelUnblock.
     */
    public static void nOnReceiveChannelBlock(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelBlockedOrUnblock(channel, true);
        });
    }

    public static void nOnReceiveChannelUnblock(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onChannelBlockedOrUnblock(channel, false);
        });
    }

    /**
     * Both callbacks are looked up by the event's tid. Either may be missing, and a missing one is
     * skipped.
     */
    public static void nOnReceiveAttachmentProgress(AttachmentProgress attachmentProgress) {
        receiverExecutor.execute(() -> {
            ProgressCallback progressCallback = ClientWrapper.attachmentProgressCallbacks.get(attachmentProgress.tid);
            ActionCallback actionCallback = ClientWrapper.attachmentActionCallbacks.get(attachmentProgress.tid);
            // An error goes to both callbacks, and no progress value is reported. Otherwise, done
            // fires onSuccess before the latest progress value goes to onResult. Example: done
            // with no error and progress p gives onSuccess, then onResult(p).
            if (attachmentProgress.status.getError() != null) {
                if (progressCallback != null) {
                    progressCallback.onError(attachmentProgress.status.getError());
                }
                if (actionCallback != null) {
                    actionCallback.onError(attachmentProgress.status.getError());
                }
            } else {
                if (attachmentProgress.done) {
                    if (actionCallback != null) {
                        actionCallback.onSuccess();
                    }
                }
                if (progressCallback != null) {
                    progressCallback.onResult(attachmentProgress.progress);
                }
            }
        });
    }

    /**
     * Only ChannelSystemMessage instances reach channelUseCase. Any other SystemMessage subtype is
     * dropped without notice.
     */
    public static void nOnReceiveSystemMessage(SystemMessage systemMessage) {
        receiverExecutor.execute(() -> {
            if (systemMessage instanceof ChannelSystemMessage) {
                channelUseCase.onReceiveSystemMessage((ChannelSystemMessage) systemMessage);
            }
        });
    }

    /**
     * The true flag marks a delete for the local user only.
     * nOnReceiveDeleteAllChannelMessagesForEveryone passes false.
     */
    public static void nOnReceiveDeleteAllChannelMessagesForMe(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveDeleteAllChannelMessages(channel, true);
        });
    }

    public static void nOnReceiveDeleteAllChannelMessagesForEveryone(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveDeleteAllChannelMessages(channel, false);
        });
    }

    /**
     * Pushed thread creations go to channelUseCase. The createThread request result does not.
     */
    public static void nOnReceiveThreadCreated(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveThreadCreated(channel);
        });
    }

    /**
     * Hide and unhide share one handler: true here, false for unhide.
     */
    public static void nOnReceiveChannelHide(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelHideOrUnHide(channel, true);
        });
    }

    public static void nOnReceiveChannelUnhide(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelHideOrUnHide(channel, false);
        });
    }

    /**
     * Member add and kick events each pass the updated channel to their own handler.
     */
    public static void nOnReceiveChannelAddMember(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelAddMember(channel);
        });
    }

    public static void nOnReceiveChannelKickMember(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelKickMember(channel);
        });
    }

    /**
     * Member block and unblock share one handler: true here, false for unblock.
     */
    public static void nOnReceiveChannelMemberBlock(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelMemberBlockedOrUnblock(channel, true);
        });
    }

    public static void nOnReceiveChannelMemberUnblock(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelMemberBlockedOrUnblock(channel, false);
        });
    }

    /**
     * Owner and role change events pass the updated channel to separate handlers.
     */
    public static void nOnReceiveChannelChangeOwner(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelChangeOwner(channel);
        });
    }

    public static void nOnReceiveChannelChangeMembersRole(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelChangeMembersRole(channel);
        });
    }

    /**
     * Mute and unmute share onReceiveChannelMuteOrUnMute, with true here.
     */
    public static void nOnReceiveChannelMute(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelMuteOrUnMute(channel, true);
        });
    }

    public static void nOnReceiveChannelUnmute(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelMuteOrUnMute(channel, false);
        });
    }

    /**
     * Pin and unpin share onReceiveChannelPinOrUnpin, with true here.
     */
    public static void nOnReceiveChannelPin(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelPinOrUnpin(channel, true);
        });
    }

    public static void nOnReceiveChannelUnpin(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelPinOrUnpin(channel, false);
        });
    }

    /**
     * Mark events, such as read state, pass the channel to onReceiveChannelMark.
     */
    public static void nOnReceiveChannelMark(Channel channel) {
        receiverExecutor.execute(() -> {
            channelUseCase.onReceiveChannelMark(channel);
        });
    }

    /**
     * Every registered SignalListener gets the signal, in the map's iteration order, on
     * receiverExecutor.
     */
    public static void nOnSignal(Signal signal){
        receiverExecutor.execute(()->{
            for (SignalListener signalListener : signalListeners.values()) {
                signalListener.onSignalReceived(signal);
            }
        });

    }

    /**
     * True only after the task queued by init has run _init to completion. Calling _init directly
     * does not set it.
     */
    public static boolean isIsInitialized() {
        return isInitialized.get();
    }


}
