/*
 * Bridges app code to a native chat library. Each public request method queues a call to a
 * matching native method on a single-thread executor and passes the caller's callback through,
 * sometimes wrapping it so ChannelRepository or currentUser is updated first. Most requests share
 * clientExecutor and so reach native code in call order. Message sends use messageSenderExecutor
 * and move their replies to messageReceiverExecutor, and uploads use senderExecutor. The static
 * nOn* handlers re-queue incoming events on receiverExecutor, sometimes fetch and save the
 * affected channel, and then fan each event out to the shared listener maps or, for transfer
 * progress, to callbacks looked up by transfer id.
 */
package com.sytelin.chat;

import android.content.Context;
import android.util.Log;

import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.callback.VFileProgressCallback;
import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.callback.VMessageListMarkerCallback;
import com.sytelin.chat.callback.VMessageMarkerMapsCallback;
import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.callback.VRolesCallback;
import com.sytelin.chat.callback.VSettingsCallback;
import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.callback.VUnreadCountCallback;
import com.sytelin.chat.callback.VUserCallback;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.attachment.AttachmentProgress;
import com.sytelin.chat.models.attachment.Progress;
import com.sytelin.chat.models.channel.ArchivedChannelsQuery;
import com.sytelin.chat.models.channel.BlockedChannelListQuery;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelListQuery;
import com.sytelin.chat.models.channel.ChannelRepository;
import com.sytelin.chat.models.channel.GetChannelRequest;
import com.sytelin.chat.models.channel.GroupChannel;
import com.sytelin.chat.models.channel.HiddenChannelListQuery;
import com.sytelin.chat.models.channel.IRepository;
import com.sytelin.chat.models.member.BlockedMemberListQuery;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.member.MemberListQuery;
import com.sytelin.chat.models.message.DeliveryStatus;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageAction;
import com.sytelin.chat.models.message.MessageActionType;
import com.sytelin.chat.models.message.MessageListMarker;
import com.sytelin.chat.models.message.MessageMarkerListQuery;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.MessagesListQueryByType;
import com.sytelin.chat.models.settings.Settings;
import com.sytelin.chat.models.system.ChannelSystemMessage;
import com.sytelin.chat.models.system.SystemMessage;
import com.sytelin.chat.models.user.BlockedUserListQuery;
import com.sytelin.chat.models.user.MemberTyping;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.models.user.UserListQuery;
import com.sytelin.chat.models.user.UserPresenceStatus;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;
import com.sytelin.chat.sytelin_listeners.SytelinUserListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Static facade over the native "sytelin" library. Public calls are queued on single-thread
 * executors. Events coming back from native code are re-queued onto receiverExecutor, so listeners
 * run one at a time in arrival order.
 */
public class ClientWrapper {

    static {
        // The static initializer loads the native library when the class is first initialized,
        // before any native method below can be called. If loading fails, class initialization
        // fails with an error and none of the methods here can be used.
        System.loadLibrary("sytelin");
    }

    /**
     * Log tag taken from the simple class name, so every log line written here is tagged
     * "ClientWrapper".
     */
    private static final String TAG = ClientWrapper.class.getSimpleName();

    /**
     * Runs almost every request method in order on one background thread. Because init also queues
     * _init here, requests queued after init reach native code only after ninit has returned.
     */
    static Executor clientExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used only by upload, so file transfers queue separately from clientExecutor and do not wait
     * behind channel or user requests.
     */
    static Executor senderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries every nOn* event task and the re-queued results of getMembers,
     * markMessagesAsReceived, markMessagesAsDisplayed and getMessages, so all of these run on one
     * thread in submission order.
     */
    static Executor receiverExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs nsendMessage and nsendDirectMessage one at a time in call order, independently of
     * clientExecutor, so a slow channel request does not hold up sends.
     */
    static Executor messageSenderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Receives send results from the native send callbacks. The repository update for a sent
     * message and the caller's callback both run here, one result at a time.
     */
    static Executor messageReceiverExecutor = Executors.newSingleThreadExecutor();

    /**
     * Name of the file, under the app's private files directory, where the bundled certificate
     * resource is written and whose path is later handed to native code.
     */
    private static final String CERT_FILE_NAME = "cacert.pem";
    /**
     * Expected byte length of the copied certificate file. A file whose length differs from this
     * count is treated as stale and overwritten from the raw resource on the next init.
     */
    private static final int CERT_FILE_LENGTH = 250607;

    /**
     * Listener registries keyed by string. The event handlers here only iterate values().
     * Iterating a ConcurrentHashMap does not throw ConcurrentModificationException if entries
     * change during a loop, though the loop may or may not see the change.
     */
    public static Map<String, ClientListener> clientListeners = new ConcurrentHashMap<>();
    public static Map<String, ChannelListener> channelListeners = new ConcurrentHashMap<>();
    public static Map<String, MessageListener> messageListeners = new ConcurrentHashMap<>();
    public static Map<String, SytelinUserListener> sytelinUserListener = new ConcurrentHashMap<>();
    /**
     * Keyed by the transfer id carried in AttachmentProgress.tid. nOnReceiveAttachmentProgress
     * reads entries from it but does not remove them.
     */
    public static Map<Long, ProgressCallback> attachmentProgressCallbacks = new ConcurrentHashMap<>();
    /**
     * Uses the same transfer-id key as attachmentProgressCallbacks. Each entry gets onSuccess when
     * its transfer reports done, or onError when the progress status carries an error.
     */
    public static Map<Long, ActionCallback> attachmentActionCallbacks = new ConcurrentHashMap<>();

    /**
     * Cached profile of the signed-in user. getUser and setProfile refresh it from ngetUser, and
     * so does each connected status. It is written from both clientExecutor and receiverExecutor
     * and stays null until one of those paths has run.
     */
    public static User currentUser = null;

    /**
     * Returns at once. The certificate check and native initialization run later on
     * clientExecutor, ahead of every client request queued after this call.
     */
    public static void init(Context context, String url, String appKey, String clientId,
                            boolean auto_connect, int connectionTimeout, int uploadFileTimeout) {
        clientExecutor.execute(() ->
                _init(context, url, appKey, clientId, auto_connect, connectionTimeout, uploadFileTimeout));
    }

    /**
     * Public and not queued, so calling it directly runs the file I/O and ninit on the caller's
     * thread, without the ordering that init provides.
     */
    public static void _init(Context context, String url, String appKey, String clientId,
                             boolean auto_connect, int connectionTimeout, int uploadFileTimeout) {
        // Example: a files directory of "/x/files" gives a certFilePath of "/x/files/cacert.pem".
        String certFilePath = context.getFilesDir().getAbsolutePath() + File.separator + CERT_FILE_NAME;
        // Cuts at the last separator, so "/x/files/cacert.pem" gives "/x/files", which is the
        // files directory itself.
        String certFileParentPath = certFilePath.substring(0, certFilePath.lastIndexOf(File.separator));
        File certFile = new File(certFilePath);

        // Copies when the file is missing or its size differs from CERT_FILE_LENGTH. A file of the
        // right length is reused as it is, without its contents being compared.
        if (!certFile.exists() || CERT_FILE_LENGTH != certFile.length()) {
            // Any failure while opening or copying is swallowed. ninit below still runs with the
            // same path whether or not the file was written.
            try {
                InputStream inputStream = context.getResources().openRawResource(R.raw.cacert);
                // MODE_PRIVATE opens the file for replacement, so a file of the wrong length is
                // overwritten rather than appended to.
                FileOutputStream fileOutputStream = context.openFileOutput(CERT_FILE_NAME, Context.MODE_PRIVATE);
                Common.copy(inputStream, fileOutputStream);
            } catch (Exception ignore) {
            }
        }
        // Passes both the certificate directory and the full certificate file path, along with the
        // server and connection settings.
        ninit(url, appKey, clientId, certFileParentPath, certFilePath, auto_connect, connectionTimeout, uploadFileTimeout);
    }

    /**
     * Runs at once on the caller's thread, not on an executor, so it can take effect before init's
     * queued task. Only the ordinal is sent, so reordering the SCTLogLevel constants changes the
     * level that native code receives.
     */
    public static void setLogLevel(SCTLogLevel level) {
        nsetLogLevel(level.ordinal());
    }

    /**
     * Queued behind init on clientExecutor, so a connect issued right after init runs only after
     * native initialization has finished.
     */
    public static void connect(String token) {
        clientExecutor.execute(() ->
                nconnect(token));
    }

    /**
     * The status callback goes straight to native code, so it runs on whichever thread native code
     * uses to report the result.
     */
    public static void updateToken(String token, VStatusCallback vStatusCallback) {
        clientExecutor.execute(() ->
                nupdateToken(token, vStatusCallback));
    }

    public static void disconnect() {
        // Queued like connect, so a disconnect follows any connect or request that was already
        // queued.
        clientExecutor.execute(ClientWrapper::ndisconnect);
    }

    public static void reconnect() {
        clientExecutor.execute(() ->
                nreconnect());
    }

    /**
     * The wrapper callback saves the new channel to ChannelRepository before the caller hears
     * back, so the caller can already read it from the repository inside its own callback.
     */
    public static void createDirectChannel(String uri, String subject, String member, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                ncreateDirectChannel(uri, subject, member, new VChannelCallback() {
                    @Override
                    public void onResult(Channel channel, Status status) {
                        // A null status counts as success, as does an ok one. On failure nothing
                        // is saved, but the caller's callback is still called with the failing
                        // status.
                        if (status == null || status.isOk()) {
                            saveChannelInRepo(channel);
                        }
                        vChannelCallback.onResult(channel, status);
                    }
                }));
    }

    /**
     * The members list becomes an array inside the queued task, so changes made to the list before
     * the task runs are included. A null list would throw inside that task, and then the callback
     * is never called.
     */
    public static void createPrivateChannel(String subject, String metadata, String uri, String avatarURL
            , List<Member> members, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                ncreatePrivateChannel(subject, metadata, uri, avatarURL, members.toArray(new Member[]{}),
                        new VChannelCallback() {
                            @Override
                            public void onResult(Channel channel, Status status) {
                                // Uses the same success rule as createDirectChannel, so a null or
                                // ok status saves the channel before the caller is told.
                                if (status == null || status.isOk()) {
                                    saveChannelInRepo(channel);
                                }
                                vChannelCallback.onResult(channel, status);
                            }
                        }));
    }

    /**
     * Takes both uri and channelURI and passes them to native code in that order, together with
     * the member array built when the task runs.
     */
    public static void createPublicChannel(String uri, String subject, String metadata, String channelURI, String avatarURL,
                                           List<Member> members, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                ncreatePublicChannel(uri, subject, metadata, channelURI, avatarURL, members.toArray(new Member[]{}),
                        new VChannelCallback() {
                            @Override
                            public void onResult(Channel channel, Status status) {
                                if (status == null || status.isOk()) {
                                    saveChannelInRepo(channel);
                                }
                                vChannelCallback.onResult(channel, status);
                            }
                        }));
    }

    /**
     * Shared by the three create methods. It writes through the ChannelRepository instance
     * returned by getInstance.
     */
    private static void saveChannelInRepo(Channel channel) {
        IRepository repository = ChannelRepository.getInstance();
        repository.saveChannels(channel);
    }

    /**
     * Unlike the create methods, the update methods do not save their results to
     * ChannelRepository. Within this class, updated channels are stored only by
     * nOnReceiveChannelUpdate.
     */
    public static void updateDirectChannel(long id, String channelURI, String metaData, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nupdateDirectChannel(id, channelURI, metaData, vChannelCallback));
    }

    public static void updatePrivateChannel(long id, String subject, String metaData, String channelURI, String avatarURL
            , VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nupdatePrivateChannel(id, subject, metaData, channelURI, avatarURL, vChannelCallback));
    }

    public static void updatePublicChannel(long id, String uri, String subject, String metaData, String channelURI, String avatarURL,
                                           VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nupdatePublicChannel(id, uri, subject, metaData, channelURI, avatarURL, vChannelCallback));
    }

    /**
     * The member list becomes an array when the task runs on clientExecutor, and historyVisibility
     * is passed through unchanged.
     */
    public static void addUsersToChannel(long channelId, List<Member> members, boolean historyVisibility, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                naddMembersToChannel(channelId, members.toArray(new Member[]{}), historyVisibility, vChannelCallback));
    }

    /**
     * Removes members by id string, whereas addUsersToChannel takes whole Member objects.
     */
    public static void deleteUsersFromChannel(long channelId, List<String> members, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                ndeleteUsersFromChannel(channelId, members.toArray(new String[]{}), vChannelCallback));
    }

    public static void joinChannel(long id, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                njoinChannel(id, vChannelCallback));
    }

    public static void leaveChannel(long id, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nleaveChannel(id, vChannelCallback));
    }

    public static void deleteChannel(long id, VStatusCallback vStatusCallback) {
        clientExecutor.execute(() ->
                ndeleteChannel(id, vStatusCallback));
    }

    /**
     * Builds the outgoing message at once on the caller's thread with ncreateMessage and returns
     * it before the send starts. The native send is queued on messageSenderExecutor, and its
     * result is moved to messageReceiverExecutor before anything else happens.
     */
    public static Message sendMessage(long id, Message message, VMessageCallback vMessageCallback) {
        // ncreateMessage runs outside every executor, so it is not ordered after init's queued
        // task.
        Message messageToSend = ncreateMessage(id, message);
        messageSenderExecutor.execute(() -> nsendMessage(id, messageToSend, new VMessageCallback() {
            @Override
            public void onResult(Message message, Status status) {
                // Result handling leaves the native callback thread here, so the repository update
                // and the caller's callback run one result at a time, in the order the results
                // arrive.
                messageReceiverExecutor.execute(() -> {
                    // Only a result with a null or ok status and a delivery status of Sent updates
                    // the channel. A failed result, or one with any other delivery status, leaves
                    // the stored last message as it was.
                    if ((status == null || status.isOk()) && message.getDeliveryStatus() == DeliveryStatus.Sent) {
                        IRepository repository = ChannelRepository.getInstance();
                        repository.getChannelById(message.getChannelId(), new VChannelCallback() {
                            @Override
                            public void onResult(Channel channel, Status status) {
                                // A channel that is not found is skipped silently. The caller's
                                // callback below still runs.
                                if (channel != null) {
                                    channel.setLastMessage(message);
                                    repository.saveChannels(channel);
                                }
                            }
                        });
                    }
                    // Runs for every result, success or failure, once getChannelById has been
                    // called.
                    vMessageCallback.onResult(message, status);
                });
            }
        }));
        return messageToSend;
    }

    /**
     * @param userId          - user id who you want to send DM
     * @param message         - the message payload
     */
    public static Message sendDirectMessage(String userId, Message message, VMessageCallback vMessageCallback) {
        // Passes 0 as the channel id, because nsendDirectMessage identifies the target by userId.
        // The created message is returned before the send runs.
        Message messageToSend = ncreateMessage(0, message);
        messageSenderExecutor.execute(() -> nsendDirectMessage(userId, messageToSend, new VMessageCallback() {
            @Override
            public void onResult(Message message, Status status) {
                // As in sendMessage, the result moves onto messageReceiverExecutor. No repository
                // update is made for direct messages.
                messageReceiverExecutor.execute(() -> {
                    if (status != null && !status.isOk() || (message.getDeliveryStatus() == DeliveryStatus.Sent)) {
                    }
                    // Called for every result, whatever its status.
                    vMessageCallback.onResult(message, status);
                });
            }
        }));
        return messageToSend;
    }

    /**
     * The query object is handed to native code whole. The callback runs on the thread that native
     * code reports on, with no hop onto receiverExecutor.
     */
    public static void getChannels(ChannelListQuery query, VChannelsCallback vChannelsCallback) {
        clientExecutor.execute(() ->
                ngetChannels(query, vChannelsCallback));
    }

    public static void getChannel(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                ngetChannel(channelId, vChannelCallback));
    }

    /**
     * Takes a batch of channel ids in one call, and the callback receives a list of channels.
     */
    public static void blockChannel(long[] channelIds, VChannelsCallback vChannelsCallback) {
        clientExecutor.execute(() ->
                nblockChannel(channelIds, vChannelsCallback));
    }

    public static void unblockChannel(long[] channelIds, VChannelsCallback vChannelsCallback) {
        clientExecutor.execute(() ->
                nunblockChannel(channelIds, vChannelsCallback));
    }

    /**
     * Only limit and offset are read from the query.
     */
    public static void getBlockedChannels(BlockedChannelListQuery query, VChannelsCallback vChannelsCallback) {
        clientExecutor.execute(() ->
                ngetBlockedChannels(query.getLimit(), query.getOffset(), vChannelsCallback));
    }

    public static void hideChannel(long id, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nhideChannel(id, vChannelCallback));
    }

    public static void unhideChannel(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nunhideChannel(channelId, vChannelCallback));
    }

    /**
     * muteUntil is passed to native code unchanged, and no conversion is made here.
     */
    public static void muteChannel(long id, long muteUntil, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nmuteChannel(id, muteUntil, vChannelCallback));
    }

    public static void unmuteChannel(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nunmuteChannel(channelId, vChannelCallback));
    }

    /**
     * Only limit and offset are read from the query, the same as for blocked channels.
     */
    public static void getHiddenChannels(HiddenChannelListQuery query, VChannelsCallback vChannelsCallback) {
        clientExecutor.execute(() ->
                ngetHiddenChannels(query.getLimit(), query.getOffset(), vChannelsCallback));
    }

    public static void archiveChannel(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                narchiveChannel(channelId, vChannelCallback));
    }

    public static void unarchiveChannel(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nunarchiveChannel(channelId, vChannelCallback));
    }

    /**
     * The query's position is passed as the native "from" argument, not as limit or offset.
     */
    public static void getArchivedChannels(ArchivedChannelsQuery query, VChannelsCallback vChannelsCallback) {
        clientExecutor.execute(() ->
                ngetArchivedChannels(query.getLimit(), query.getPosition(), vChannelsCallback));
    }

    // channel members
    public static void blockChannelMember(long channelId, List<String> members, VChannelCallback vChannelCallback) {
        // Member ids become an array when the task runs, not when this method is called.
        clientExecutor.execute(() ->
                nblockChannelMember(channelId, members.toArray(new String[]{}), vChannelCallback));
    }

    public static void unblockChannelMember(long id, List<String> members, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nunblockChannelMember(id, members.toArray(new String[]{}), vChannelCallback));
    }

    /**
     * Sends the query's channel id, limit and position, with position taking the native offset
     * slot.
     */
    public static void getBlockedChannelMembers(BlockedMemberListQuery query, VMembersCallback vMembersCallback) {
        clientExecutor.execute(() ->
                ngetBlockedChannelMembers(query.getChannelId(), query.getLimit(), query.getPosition(), vMembersCallback));
    }

    /**
     * The native result is re-queued on receiverExecutor, so the caller's callback runs on the
     * same thread as incoming events and after any events queued before it.
     */
    public static void getMembers(MemberListQuery query, VMembersCallback vMembersCallback) {
        clientExecutor.execute(() ->
                ngetMembers(query, (members, page, status) -> receiverExecutor.execute(
                        () -> vMembersCallback.onResult(members, page, status))));
    }

    /**
     * The result moves to receiverExecutor as in getMembers, so this callback and the delivery
     * events handled by nOnChannelUpdateDelivery run in one order on one thread.
     */
    public static void markMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback vMessageListMarkerCallback) {
        clientExecutor.execute(() ->
                nmarkMessagesAsReceived(channelId, messageIds, (messageListMarker, status) -> receiverExecutor.execute(
                        () -> vMessageListMarkerCallback.onResult(messageListMarker, status))));
    }


    /**
     * Hands off the result the same way as markMessagesAsReceived.
     */
    public static void markMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback vMessageListMarkerCallback) {
        clientExecutor.execute(() ->
                nmarkMessagesAsDisplayed(channelId, messageIds, (messageListMarker, status) -> receiverExecutor.execute(
                        () -> vMessageListMarkerCallback.onResult(messageListMarker, status))));
    }

    /**
     * Re-queued onto receiverExecutor, the same way as getMembers.
     */
    public static void getMessages(MessagesListQuery messagesListQuery, VMessagesCallback callback) {
        clientExecutor.execute(() ->
                ngetMessages(messagesListQuery, (messages, page, status) -> receiverExecutor.execute(
                        () -> callback.onResult(messages, page, status))));
    }

    /**
     * Unlike getMessages, the callback goes straight to native code, with no hop onto
     * receiverExecutor.
     */
    public static void getMessagesByType(MessagesListQueryByType messagesListQueryByType, VMessagesCallback callback) {
        clientExecutor.execute(() ->
                ngetMessagesByType(messagesListQueryByType, callback));
    }

    /**
     * The callback goes straight to native code.
     */
    public static void getMessageMarkers(MessageMarkerListQuery messageMarkerListQuery, VMessageMarkerMapsCallback callback) {
        clientExecutor.execute(() ->
                ngetMessageMarkers(messageMarkerListQuery, callback));
    }

    /**
     * ngetUser returns synchronously on clientExecutor. The result is cached in currentUser before
     * the callback runs on that same thread with a null status.
     */
    public static void getUser(VUserCallback callback) {
        clientExecutor.execute(() -> {
            currentUser = ngetUser();
            callback.onResult(currentUser, null);
        });
    }

    /**
     * nsettings returns synchronously, and the callback runs on clientExecutor with whatever it
     * returns.
     */
    public static void getSettings(VSettingsCallback callback) {
        clientExecutor.execute(() -> callback.onResult(nsettings()));
    }

    /**
     * Once native code reports the change, currentUser is reloaded with ngetUser whatever the
     * status. The caller then receives the user from the native result, not the reloaded copy.
     */
    public static void setProfile(String firstName, String lastName, String avatarURL, String metaData, VUserCallback callback) {
        clientExecutor.execute(() ->
                nsetProfile(firstName, lastName, avatarURL, metaData, new VUserCallback() {
                    @Override
                    public void onResult(User user, Status status) {
                        currentUser = ngetUser();
                        callback.onResult(user, status);
                    }
                }));
    }

    /**
     * The duration value is handed to nmute unchanged.
     */
    public static void mute(long durationMillis, VStatusCallback callback) {
        clientExecutor.execute(() ->
                nmute(durationMillis, callback));
    }

    public static void unMute(VStatusCallback callback) {
        clientExecutor.execute(() ->
                nunMute(callback));
    }

    /**
     * The whole message goes to nupdateMessage, and no repository update happens here.
     */
    public static void updateMessage(Message message, VMessageCallback vMessageCallback) {
        clientExecutor.execute(() ->
                nupdateMessage(message, vMessageCallback));
    }

    public static void registerDevicePushToken(String token, VStatusCallback vStatusCallback) {
        clientExecutor.execute(() ->
                nregisterDevicePushToken(token, vStatusCallback));
    }

    public static void unRegisterDevicePushToken(VStatusCallback vStatusCallback) {
        clientExecutor.execute(() ->
                nunregisterDevicePushToken(vStatusCallback));
    }

    /**
     * One of two overloads: this one looks users up by explicit ids, and the other takes a query
     * object and goes through ngetUsersq.
     */
    public static void getUsers(List<String> userIds, VUsersCallback vUsersCallback) {
        clientExecutor.execute(() ->
                ngetUsers(userIds.toArray(new String[]{}), vUsersCallback));
    }

    public static void getUsers(UserListQuery query, VUsersCallback vUsersCallback) {
        clientExecutor.execute(() ->
                ngetUsersq(query, vUsersCallback));
    }

    public static void blockUsers(List<String> userIds, VUsersCallback vUsersCallback) {
        clientExecutor.execute(() ->
                nblockUsers(userIds.toArray(new String[]{}), vUsersCallback));
    }

    public static void unblockUsers(List<String> userIds, VUsersCallback vUsersCallback) {
        clientExecutor.execute(() ->
                nunblockUsers(userIds.toArray(new String[]{}), vUsersCallback));
    }

    public static void getBlockedUsers(BlockedUserListQuery query, VUsersCallback vUsersCallback) {
        clientExecutor.execute(() ->
                ngetBlockedUsers(query, vUsersCallback));
    }

    /**
     * Fire-and-forget: there is no callback, so nothing reports back to the caller from here.
     */
    public static void startTyping(long channelId) {
        clientExecutor.execute(() ->
                nstartTyping(channelId));
    }

    public static void stopTyping(long channelId) {
        clientExecutor.execute(() ->
                nstopTyping(channelId));
    }

    /**
     * Queued on senderExecutor, so uploads run one after another without delaying clientExecutor
     * requests. Progress goes to the callback passed in.
     */
    public static void upload(String path, VFileProgressCallback vFileProgressCallback) {
        senderExecutor.execute(() ->
                nupload(path, vFileProgressCallback));
    }

    /**
     * The callback goes straight to native code. Incoming clear-history events are handled
     * separately by nOnReceiveChannelClearHistory.
     */
    public static void clearHistory(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nclearHistory(channelId, vChannelCallback));
    }

    public static void markChannelAsRead(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nmarkChannelAsRead(channelId, vChannelCallback));
    }

    public static void markChannelAsUnread(long channelId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nmarkChannelAsUnread(channelId, vChannelCallback));
    }

    public static void getRoles(VRolesCallback vRolesCallback) {
        clientExecutor.execute(() ->
                ngetRoles(vRolesCallback));
    }

    /**
     * Only the ordinal of the presence enum is sent, so reordering the UserPresenceStatus
     * constants changes the number that native code receives. The free-text status goes as the
     * message argument.
     */
    public static void updatePresence(UserPresenceStatus userPresenceStatus, String status, VStatusCallback vStatusCallback) {
        clientExecutor.execute(() ->
                nupdatePresence(userPresenceStatus.ordinal(), status, vStatusCallback));
    }

    /**
     * The members carry their new roles, and the list becomes an array when the task runs.
     */
    public static void changeRoles(long channelId, List<Member> members, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nchangeRoles(channelId, members.toArray(new Member[]{}), vChannelCallback));
    }

    public static void changeOwner(long channelId, String userId, VChannelCallback vChannelCallback) {
        clientExecutor.execute(() ->
                nchangeOwner(channelId, userId, vChannelCallback));
    }

    public static void getTotalUnreads(VUnreadCountCallback vUnreadCountCallback) {
        clientExecutor.execute(() ->
                ngetTotalUnreads(vUnreadCountCallback));
    }

    /**
     * Every reaction argument, including score and enforceUnique, is passed through unchanged.
     */
    public static void addReaction(long channelId, long messageId, String reactionKey, int score, String reason, boolean enforceUnique, VMessageCallback vMessageCallback) {
        clientExecutor.execute(() ->
                naddReaction(channelId, messageId, reactionKey, score, reason, enforceUnique, vMessageCallback));
    }

    public static void deleteReaction(long channelId, long messageId, String reactionKey, VMessageCallback vMessageCallback) {
        clientExecutor.execute(() ->
                ndeleteReaction(channelId, messageId, reactionKey, vMessageCallback));
    }

    // JNI
    public static native void ninit(String url, String appKey, String clientId, String certFileParentPath, String certFilePath,
                                    boolean auto_connect, int connectionTimeout, int uploadFileTimeout);

    /**
     * Receives the ordinal of an SCTLogLevel constant.
     */
    public static native void nsetLogLevel(int level);

    public static native void nconnect(String token);

    public static native void nupdateToken(String token, VStatusCallback vStatusCallback);

    public static native void ndisconnect();

    public static native void nreconnect();

    /**
     * Returns synchronously. It is called from clientExecutor tasks and from the connection-status
     * handler on receiverExecutor.
     */
    public static native User ngetUser();

    public static native Settings nsettings();

    public static native void nmute(long durationSeconds, VStatusCallback callback);

    public static native void nunMute(VStatusCallback callback);

    public static native void ncreateDirectChannel(String uri, String channelURI, String members, VChannelCallback vChannelCallback);

    public static native void ncreatePrivateChannel(String subject, String metadata, String audienceURI, String avatarURL, Member[] members, VChannelCallback vChannelCallback);

    public static native void ncreatePublicChannel(String uri, String subject, String metadata, String channelURI, String avatarURL, Member[] members, VChannelCallback vChannelCallback);

    public static native void nupdateDirectChannel(long Id, String channelURI, String metaData, VChannelCallback vChannelCallback);

    public static native void nupdatePrivateChannel(long Id, String subject, String metaData, String channelURI, String avatarURL, VChannelCallback vChannelCallback);

    public static native void nupdatePublicChannel(long Id, String uri, String subject, String metaData, String channelURI, String avatarURL, VChannelCallback vChannelCallback);

    public static native void naddMembersToChannel(long channelId, Member[] members, boolean historyVisibility, VChannelCallback vChannelCallback);

    public static native void ndeleteUsersFromChannel(long channelId, String[] members, VChannelCallback vChannelCallback);

    public static native void njoinChannel(long Id, VChannelCallback vChannelCallback);

    public static native void nleaveChannel(long Id, VChannelCallback vChannelCallback);

    public static native void ndeleteChannel(long Id, VStatusCallback vStatusCallback);

    public static native void nsendMessage(long Id, Message message, VMessageCallback vMessageCallback);

    public static native void nsendDirectMessage(String userId, Message message, VMessageCallback vMessageCallback);

    /**
     * Returns synchronously. Both send methods call it on the caller's thread, before queuing the
     * send.
     */
    public static native Message ncreateMessage(long Id, Message message);

    public static native void ngetChannels(ChannelListQuery query, VChannelsCallback vChannelsCallback);

    public static native void ngetChannel(long channelId, VChannelCallback vChannelCallback);

    public static native void nblockChannel(long[] channelIds, VChannelsCallback vChannelsCallback);

    public static native void nunblockChannel(long[] channelIds, VChannelsCallback vChannelsCallback);

    /**
     * Receives plain limit and offset values taken from the query.
     */
    public static native void ngetBlockedChannels(int limit, int offset, VChannelsCallback vChannelsCallback);

    public static native void nhideChannel(long Id, VChannelCallback vChannelCallback);

    public static native void nunhideChannel(long channelId, VChannelCallback vChannelCallback);

    public static native void ngetHiddenChannels(int limit, int offset, VChannelsCallback vChannelsCallback);

    public static native void narchiveChannel(long channelId, VChannelCallback vChannelCallback);

    public static native void nunarchiveChannel(long channelId, VChannelCallback vChannelCallback);

    public static native void nmuteChannel(long Id, long muteUntil, VChannelCallback vChannelCallback);

    public static native void nunmuteChannel(long channelId, VChannelCallback vChannelCallback);

    public static native void ngetArchivedChannels(int limit, int from, VChannelsCallback vChannelsCallback);

    public static native void nblockChannelMember(long channelId, String[] members, VChannelCallback vChannelCallback);

    public static native void nunblockChannelMember(long channelId, String[] members, VChannelCallback vChannelCallback);

    public static native void ngetBlockedChannelMembers(long channelId, int limit, int offset, VMembersCallback vMembersCallback);

    public static native void ngetMembers(MemberListQuery query, VMembersCallback vMembersCallback);

    public static native void nmarkMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback vMessageListMarkerCallback);

    public static native void nmarkMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback vMessageListMarkerCallback);

    public static native void ngetMessages(MessagesListQuery messagesListQuery, VMessagesCallback callback);

    public static native void ngetMessagesByType(MessagesListQueryByType messagesListQueryByType, VMessagesCallback callback);

    public static native void ngetMessageMarkers(MessageMarkerListQuery messageMarkerListQuery, VMessageMarkerMapsCallback callback);

    public static native void nregisterDevicePushToken(String token, VStatusCallback vStatusCallback);

    public static native void nunregisterDevicePushToken(VStatusCallback vStatusCallback);

    public static native void nsetProfile(String firstName, String lastName, String avatarURL, String metaData, VUserCallback callback);

    public static native void nupdateMessage(Message message, VMessageCallback vMessageCallback);

    public static native void ngetUsers(String[] userIds, VUsersCallback vUsersCallback);

    public static native void ngetUsersq(UserListQuery query, VUsersCallback vUsersCallback);

    public static native void nblockUsers(String[] userIds, VUsersCallback vUsersCallback);

    public static native void nunblockUsers(String[] userIds, VUsersCallback vUsersCallback);

    public static native void ngetBlockedUsers(BlockedUserListQuery query, VUsersCallback vUsersCallback);

    public static native void nstartTyping(long channelId);

    public static native void nstopTyping(long channelId);

    /**
     * Called only from senderExecutor tasks.
     */
    public static native void nupload(String path, VFileProgressCallback vFileProgressCallback);

    public static native void nclearHistory(long channelId, VChannelCallback vChannelCallback);

    public static native void nmarkChannelAsRead(long channelId, VChannelCallback vChannelCallback);

    public static native void nmarkChannelAsUnread(long channelId, VChannelCallback vChannelCallback);

    public static native void ngetRoles(VRolesCallback vRolesCallback);

    public static native void nupdatePresence(int status, String message, VStatusCallback vStatusCallback);

    public static native void nchangeRoles(long channelId, Member[] members, VChannelCallback vChannelCallback);

    public static native void nchangeOwner(long channelId, String userId, VChannelCallback vChannelCallback);

    public static native void ngetTotalUnreads(VUnreadCountCallback vUnreadCountCallback);

    public static native void naddReaction(long channelId, long messageId, String reactionKey, int score, String reason, boolean enforceUnique, VMessageCallback vMessageCallback);

    public static native void ndeleteReaction(long channelId, long messageId, String reactionKey, VMessageCallback vMessageCallback);

    // CallBacks
    public static void nOnChangeConnectionStatus(Types.ConnectStatus connectStatus, Status status) {
        // On StatusConnected the cached user is refreshed before any listener runs, so listeners
        // that read currentUser see the connected account.
        receiverExecutor.execute(() -> {
            if (connectStatus.equals(Types.ConnectStatus.StatusConnected)) {
                currentUser = ngetUser();
            }
            for (ClientListener clientListener : clientListeners.values()) {
                // Logged once per listener, so nothing is logged when no client listener is
                // registered.
                Log.w(TAG, connectStatus.name());
                clientListener.onChangedConnectStatus(connectStatus, status);
            }
        });
    }

    /**
     * An expireTime of 0 means the token has expired. For example, 0 calls onTokenExpired, while
     * 300 calls onTokenWillExpire(300) with the value unchanged.
     */
    public static void nOnAlertTokenExpireTime(long expireTime) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "token expire in: " + expireTime);
            for (ClientListener clientListener : clientListeners.values()) {
                if (expireTime == 0) {
                    clientListener.onTokenExpired();
                } else {
                    clientListener.onTokenWillExpire(expireTime);
                }
            }
        });
    }

    /**
     * Callback triggered on error
     *
     * @param error - sytelinException error
     */
    public static void nOnError(SytelinException error) {
        // Errors are only logged, and no listener is notified.
        receiverExecutor.execute(() -> Log.w(TAG, error.getMessage()));
    }

    /**
     * Callback triggered when a message is received.
     */
    public static void nOnReceiveMessage(Message message) {
        // Listeners hear about the message only after the channel lookup succeeds. If the lookup
        // fails, the message is dropped without updating the repository or notifying anyone.
        receiverExecutor.execute(() -> {
            new GetChannelRequest(message.getChannelId()).execute(new ChannelCallback() {
                @Override
                public void onResult(Channel channel) {
                    // The channel's last message is set and saved before the listeners run, so a
                    // listener that reads ChannelRepository sees the new message.
                    channel.setLastMessage(message);
                    ChannelRepository.getInstance().saveChannels(channel);
                    for (MessageListener messageListener : messageListeners.values()) {
                        messageListener.onMessage(channel, message);
                        // The message body is logged once per listener.
                        Log.w(TAG, message.getBody());
                    }
                }

                @Override
                public void onError(SytelinException e) {
                }
            });
        });
    }

    /**
     * Callback triggered when channel messages delivery status change
     *
     * @param messageAction - status type - received or displayed
     */
    private static void nOnChannelUpdateDelivery(MessageAction messageAction) {
        // Runs as its own receiverExecutor task. When nOnReceiveMessageAction calls it, it runs
        // after that task and after anything else already queued.
        receiverExecutor.execute(() -> {
            MessageListMarker markerList = messageAction.getMessageListMarker();
            // Actions without a marker list are dropped silently.
            if (markerList == null)
                return;
            User from = messageAction.getFrom();

            long channelId = markerList.getChannelId();
            new GetChannelRequest(channelId).execute(new ChannelCallback() {
                @Override
                public void onResult(Channel channel) {
                    DeliveryStatus deliveryStatus = null;
                    // Maps the marker name: "received" gives Delivered and "displayed" gives Read.
                    // Any other name leaves the status null, and the action is dropped before the
                    // repository or listeners are touched.
                    switch (markerList.getName()) {
                        case "received":
                            deliveryStatus = DeliveryStatus.Delivered;
                            break;
                        case "displayed":
                            deliveryStatus = DeliveryStatus.Read;
                            break;
                    }
                    if (deliveryStatus == null)
                        return;

                    //update db
                    Message m = channel.getLastMessage();
                    // The stored status changes only when the channel's last message is the first
                    // id in the marker list. Example: a last message of 42 is updated by ids [42,
                    // 41] but not by [41, 42]. A non-empty id list is expected whenever a last
                    // message exists.
                    if (m != null) {
                        if (m.getId() == markerList.getMessageIds().get(0)) {
                            m.setDeliveryStatus(deliveryStatus);
                            ChannelRepository.getInstance().saveChannels(channel);
                        }
                    }

                    //send callback
                    for (ChannelListener channelListener : channelListeners.values()) {
                        // Listeners receive the full id list, not just the first id that was
                        // checked above.
                        switch (deliveryStatus) {
                            case Delivered:
                                channelListener.onDeliveryReceiptReceived(channel, from, markerList.getMessageIds());
                                break;
                            case Read:
                                channelListener.onReadReceiptReceived(channel, from,markerList.getMessageIds());
                                break;
                        }
                    }
                }

                @Override
                public void onError(SytelinException e) {
                }
            });

            // Logged once the channel request has been started, not when its result arrives.
            Log.w(TAG, "received message action: " + messageAction);
        });
    }

    /**
     * Callback triggered when an action is performed on a message
     *
     * @param messageAction - Actions for Message
     */
    public static void nOnReceiveMessageAction(MessageAction messageAction) {
        receiverExecutor.execute(() -> {
            // AddMarker actions go to nOnChannelUpdateDelivery, and all other types fan out to the
            // message listeners.
            MessageActionType actionType = messageAction.getEvent();
            if (actionType.equals(MessageActionType.AddMarker)) {
                // Queues a further receiverExecutor task instead of handling the marker inline.
                nOnChannelUpdateDelivery(messageAction);
            } else {
                for (MessageListener messageListener : messageListeners.values()) {
                    // Action types with no case here reach no listener.
                    switch (actionType) {
                        case EditMessage:
                            messageListener.onMessageEdited(messageAction.getMessage());
                            break;
                        case DeleteMessage:
                            messageListener.onMessageDeleted(messageAction.getMessage());
                            break;
                        case AddReaction:
                            messageListener.onReactionAdded(messageAction.getMessage(), messageAction.getReaction());
                            break;
                        case DeleteReaction:
                            messageListener.onReactionDeleted(messageAction.getMessage(), messageAction.getReaction());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Callback triggered when a channel created
     */
    public static void nOnReceiveChannelNewCreate(Channel channel) {
        // Newly created channels are not saved to ChannelRepository, unlike updated ones.
        receiverExecutor.execute(() -> {
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelCreated(channel);
            }
        });
    }

    /**
     * Callback triggered when a channel updated
     */
    public static void nOnReceiveChannelUpdate(Channel channel) {
        receiverExecutor.execute(() -> {
            // Saved before the listeners run, so a listener that reads the repository sees the
            // updated channel.
            ChannelRepository.getInstance().saveChannels(channel);
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelUpdated(channel);
            }
        });
    }

    /**
     * Callback triggered when a user joins channel
     */
    public static void nOnReceiveChannelJoin(Channel channel) {
        // Join and leave events are passed to listeners only, and nothing is stored.
        receiverExecutor.execute(() -> {
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelJoined(channel);
            }
        });
    }

    /**
     * Callback triggered when a user leaves a channel
     */
    public static void nOnReceiveChannelLeave(Channel channel) {
        receiverExecutor.execute(() -> {
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelLeft(channel);
            }
        });
    }

    /**
     * Callback triggered when a channel removed
     */
    public static void nOnReceiveChannelDelete(long channelId) {
        // Listeners get only the id, because that is all this event carries.
        receiverExecutor.execute(() -> {
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelDeleted(channelId);
            }
        });
    }

    /**
     * Callback triggered when any user in any channel start writing or pause
     */
    public static void nOnReceiveUserTyping(MemberTyping memberTyping) {
        receiverExecutor.execute(() -> {
            // Looks up the channel first. If the lookup fails, no typing event is delivered.
            Channel.getChannelRequest(memberTyping.getChannelId()).execute(new ChannelCallback() {
                @Override
                public void onResult(Channel channel) {
                    // The typing flag picks onMemberStartedTyping or onMemberStoppedTyping for
                    // every listener.
                    if (memberTyping.isTyping()) {
                        for (ChannelListener channelListener : channelListeners.values()) {
                            channelListener.onMemberStartedTyping(channel, memberTyping.getMember());
                        }
                    } else {
                        for (ChannelListener channelListener : channelListeners.values()) {
                            channelListener.onMemberStoppedTyping(channel, memberTyping.getMember());
                        }
                    }
                }

                @Override
                public void onError(SytelinException e) {
                }
            });
            // Logged once the lookup has been started, not when its result arrives.
            Log.w(TAG, "user typing" + memberTyping.toString());
        });
    }

    /**
     * Callback triggered when any channel is blocked
     */
    public static void nOnReceiveChannelBlock(Channel channel) {
        receiverExecutor.execute(() -> {
            // Listeners receive only the channel id, not the channel object.
            Log.w(TAG, "channel block" + channel.getId());
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelBlocked(channel.getId());
            }
        });
    }

    /**
     * Callback triggered when any channel is unblocked
     */
    public static void nOnReceiveChannelUnblock(Channel channel) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "channel unblock" + channel.getId());
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelUnBlocked(channel.getId());
            }
        });
    }

    /**
     * Callback triggered when upload file progress
     *
     * @param attachmentProgress - download or upload file, which file,  and progress details
     */
    public static void nOnReceiveAttachmentProgress(AttachmentProgress attachmentProgress) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "attachment progress" + attachmentProgress);
            // done and progress are read through the Progress type of the same object.
            Progress progress = attachmentProgress;
            ProgressCallback progressCallback = attachmentProgressCallbacks.get(attachmentProgress.tid);
            ActionCallback actionCallback = attachmentActionCallbacks.get(attachmentProgress.tid);
            // An error status sends the error to each callback that is present and then returns,
            // so that event delivers no progress value and no success.
            if (attachmentProgress.status.getError() != null) {
                if (progressCallback != null)
                    progressCallback.onError(attachmentProgress.status.getError());
                if (actionCallback != null)
                    actionCallback.onError(attachmentProgress.status.getError());
                return;
            }
            // On completion, onSuccess runs before the final progress value. Example: done true
            // with progress p calls actionCallback.onSuccess and then
            // progressCallback.onResult(p).
            if (progress.done && actionCallback != null)
                actionCallback.onSuccess();
            if (progressCallback != null)
                progressCallback.onResult(progress.progress);
        });
    }

    /**
     * Callback triggered when receive system message
     *
     * @param systemMessage - system message details
     */
    public static void nOnReceiveSystemMessage(SystemMessage systemMessage) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "system message");
            // Only channel system messages are handled, and any other kind is only logged.
            if (systemMessage instanceof ChannelSystemMessage) {
                ChannelSystemMessage channelSystemMessage = (ChannelSystemMessage) systemMessage;
                // Looks up the channel first. If the lookup fails, the unread counts are dropped.
                Channel.getChannelRequest(channelSystemMessage.channelId).execute(new ChannelCallback() {
                    @Override
                    public void onResult(Channel channel) {
                        for (ChannelListener channelListener : channelListeners.values()) {
                            // Each listener gets the channel's unread count and the total unread
                            // count carried by the system message.
                            channelListener.onTotalUnreadCountUpdated(channel, channelSystemMessage.unreadChannelCount, channelSystemMessage.totalUnreadCount);
                        }
                    }

                    @Override
                    public void onError(SytelinException e) {
                    }
                });
            }
        });
    }

    /**
     * Callback triggered when any channel is clear history
     */
    public static void nOnReceiveChannelClearHistory(Channel channel) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "clear history");
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onClearedHistory(channel);
            }
        });
    }

    /**
     * Hide and unhide events go to listeners only, and nothing is stored.
     */
    public static void nOnReceiveChannelHide(Channel channel) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "channel hide");
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelHidden(channel);
            }
        });
    }

    public static void nOnReceiveChannelUnhide(Channel channel) {
        receiverExecutor.execute(() -> {
            Log.w(TAG, "channel unhide");
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelUnHidden(channel);
            }
        });
    }

    public static void nOnReceiveChannelAddMember(Channel channel) {
        receiverExecutor.execute(() -> {
            // Only group channels carry members, so this event is ignored for every other channel
            // type. Listeners get the channel's whole member list as it arrived.
            if (channel instanceof GroupChannel) {
                for (ChannelListener channelListener : channelListeners.values()) {
                    channelListener.onMembersAdded(channel, ((GroupChannel) channel).getMembers());
                }
            }
        });
    }

    public static void nOnReceiveChannelKickMember(Channel channel) {
        receiverExecutor.execute(() -> {
            // Follows the same group-channel rule as adding members, and passes on the channel's
            // full member list.
            if (channel instanceof GroupChannel) {
                for (ChannelListener channelListener : channelListeners.values()) {
                    channelListener.onMembersKicked(channel, ((GroupChannel) channel).getMembers());
                }
            }
        });
    }

    public static void nOnReceiveChannelMemberBlock(Channel channel) {
        receiverExecutor.execute(() -> {
            // Follows the same group-channel rule, with the full member list handed to
            // onMembersBlocked.
            if (channel instanceof GroupChannel) {
                for (ChannelListener channelListener : channelListeners.values()) {
                    channelListener.onMembersBlocked(channel, ((GroupChannel) channel).getMembers());
                }
            }
        });
    }

    public static void nOnReceiveChannelMemberUnblock(Channel channel) {
        receiverExecutor.execute(() -> {
            if (channel instanceof GroupChannel) {
                for (ChannelListener channelListener : channelListeners.values()) {
                    channelListener.onMembersUnblocked(channel, ((GroupChannel) channel).getMembers());
                }
            }
        });
    }

    public static void nOnReceiveChannelChangeOwner(Channel channel) {
        receiverExecutor.execute(() -> {
            if (channel instanceof GroupChannel) {
                Member newOwner = null;
                Member oldOwner = null;
                // The owner is found by role name, ignoring case. Every other member overwrites
                // oldOwner, so the last non-owner in the list wins. For example, members
                // [A(owner), B(admin), C(member)] give newOwner A and oldOwner C. Either value stays
                // null if no member matches.
                for (Member m : ((GroupChannel) channel).getMembers()) {
                    if (m.getRole().getName().equalsIgnoreCase("owner")) {
                        newOwner = m;
                    } else {
                        oldOwner = m;
                    }
                }

                // Listeners are called even when newOwner, oldOwner or both are still null.
                for (ChannelListener channelListener : channelListeners.values()) {
                    channelListener.onOwnerChanged(channel, newOwner, oldOwner);
                }
            }
        });
    }

    public static void nOnReceiveChannelChangeMembersRole(Channel channel) {
        receiverExecutor.execute(() -> {
            // Follows the same group-channel rule, and every member is passed, not only those
            // whose role changed.
            if (channel instanceof GroupChannel) {
                for (ChannelListener channelListener : channelListeners.values()) {
                    channelListener.onChangedMembersRole(channel, ((GroupChannel) channel).getMembers());
                }
            }
        });
    }

    /**
     * Mute and unmute events go to listeners only, and nothing is stored.
     */
    public static void nOnReceiveChannelMute(Channel channel) {
        receiverExecutor.execute(() -> {
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelMuted(channel);
            }
        });
    }

    public static void nOnReceiveChannelUnmute(Channel channel) {
        receiverExecutor.execute(() -> {
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onChannelUnMuted(channel);
            }
        });
    }

    public static void nOnReceiveChannelMark(Channel channel) {
        receiverExecutor.execute(() -> {
            // Every mark event is reported through onMarkedUsUnread.
            for (ChannelListener channelListener : channelListeners.values()) {
                channelListener.onMarkedUsUnread(channel);
            }
        });
    }
}
