/*
 * Stand-in for the native library "sytelin": a Robolectric shadow of ClientWrapper's native
 * methods. Each one hands on to the in-memory chat server of this folder (ChatServer and its parts).
 */
package stubs.sytelin;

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
import com.sytelin.chat.models.attachment.AttachmentListQuery;
import com.sytelin.chat.models.channel.ChannelListQuery;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.contact.ContactsDiscoveryRequest;
import com.sytelin.chat.models.contact.ContactsRequest;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.member.MemberListQuery;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageMarkerListQuery;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.MessagesListQueryByType;
import com.sytelin.chat.models.message.ReactionsListQuery;
import com.sytelin.chat.models.settings.PrivacyExceptionListQuery;
import com.sytelin.chat.models.settings.UserSettings;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.user.BlockedUserListQuery;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.models.user.UserListQuery;
import com.sytelin.chat.wrapper.ClientWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;

@Implements(ClientWrapper.class)
public class ShadowClientWrapper {

    @Resetter
    public static void reset() {
        ChatServer.reset();
    }

    /**
     * Logging comes before delegation, so the call is recorded even when Session only logs a
     * missing certificate. Session.ninit sets the flag nconnect checks, so tests must call this
     * first or connecting fails with NOT_CONNECTED.
     */
    @Implementation
    protected static void ninit(String servUrl, String appId, String deviceId, String sslFileDirPath, String sslFilePath, boolean reconnect, int connectTimeoutInSeconds, int fileTransferTimeoutInSeconds) {
        ChatServer.logCall("ninit");
        Session.ninit(servUrl, appId, deviceId, sslFileDirPath, sslFilePath, reconnect, connectTimeoutInSeconds, fileTransferTimeoutInSeconds);
    }

    /**
     * Session only stores these two values on ChatServer; the shadow adds nothing beyond the call
     * log.
     */
    @Implementation
    protected static void nsetLogLevel(int level, boolean hasNativeLogger) {
        ChatServer.logCall("nsetLogLevel");
        Session.nsetLogLevel(level, hasNativeLogger);
    }

    /**
     * The listener hears Connecting and then either Failed with UNAUTHORIZED or Connected. Failure
     * comes from an unreadable token, a missing sub, or an exp already reached. A token within
     * EXPIRY_WARNING seconds of expiry also triggers nOnAlertTokenExpireTime after Connected.
     */
    @Implementation
    protected static void nconnect(String jwt) {
        ChatServer.logCall("nconnect");
        Session.nconnect(jwt);
    }

    /**
     * Returns the state last written by Session.setState, read under the ChatServer lock; no
     * callback is involved.
     */
    @Implementation
    protected static ConnectionState nconnectionState() {
        ChatServer.logCall("nconnectionState");
        return Session.nconnectionState();
    }

    /**
     * The callback has already been called when this returns. NOT_ALLOWED means the token's sub
     * differs from the connected user, and UNAUTHORIZED means the token is unreadable or expired.
     */
    @Implementation
    protected static void nupdateToken(String jwt, VStatusCallback statusCallback) {
        ChatServer.logCall("nupdateToken");
        Session.nupdateToken(jwt, statusCallback);
    }

    /**
     * The token and user id survive this call, which is what nreconnect below relies on.
     */
    @Implementation
    protected static void ndisconnect() {
        ChatServer.logCall("ndisconnect");
        Session.ndisconnect();
    }

    /**
     * Without a token from an earlier successful connect or update, this reports Failed with
     * UNAUTHORIZED straight away.
     */
    @Implementation
    protected static void nreconnect() {
        ChatServer.logCall("nreconnect");
        Session.nreconnect();
    }

    /**
     * Returns null until a connect has succeeded; afterwards it returns the user for the token's
     * sub.
     */
    @Implementation
    protected static User ngetUser() {
        ChatServer.logCall("ngetUser");
        return Session.ngetUser();
    }

    /**
     * Each call returns one more than the previous call did, counted on ChatServer.
     */
    @Implementation
    protected static long ngenerateTid() {
        ChatServer.logCall("ngenerateTid");
        return Session.ngenerateTid();
    }

    /**
     * The channel report and the message report take identical arguments but go to separate
     * Accounts methods, so the method a caller picks decides the handler. The message id array is
     * passed exactly as given.
     */
    @Implementation
    protected static void nreportChannel(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        ChatServer.logCall("nreportChannel");
        Accounts.nreportChannel(channelId, messageIds, reason, description, callback);
    }

    @Implementation
    protected static void nreportMessages(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        ChatServer.logCall("nreportMessages");
        Accounts.nreportMessages(channelId, messageIds, reason, description, callback);
    }

    /**
     * Unlike the two reports above, the subject here is a user id string rather than a channel id.
     */
    @Implementation
    protected static void nreportUser(String userId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        ChatServer.logCall("nreportUser");
        Accounts.nreportUser(userId, messageIds, reason, description, callback);
    }

    /**
     * Answers synchronously with the returned settings object instead of through a callback,
     * unlike ngetUserSettings below.
     */
    @Implementation
    protected static UserSettings nsettings() {
        ChatServer.logCall("nsettings");
        return Accounts.nsettings();
    }

    /**
     * The long mute value is passed through unchanged and interpreted only by Accounts.nmute;
     * unmuting takes no value at all.
     */
    @Implementation
    protected static void nmute(long mute, VStatusCallback statusCallback) {
        ChatServer.logCall("nmute");
        Accounts.nmute(mute, statusCallback);
    }

    @Implementation
    protected static void nunMute(VStatusCallback statusCallback) {
        ChatServer.logCall("nunMute");
        Accounts.nunMute(statusCallback);
    }

    /**
     * The update sends a whole UserSettings object, and the fetch sends nothing. Both answer
     * through VSettingsCallback rather than a return value.
     */
    @Implementation
    protected static void nupdateUserSettings(UserSettings userSettings, VSettingsCallback callback) {
        ChatServer.logCall("nupdateUserSettings");
        Accounts.nupdateUserSettings(userSettings, callback);
    }

    @Implementation
    protected static void ngetUserSettings(VSettingsCallback callback) {
        ChatServer.logCall("ngetUserSettings");
        Accounts.ngetUserSettings(callback);
    }

    /**
     * Registering passes the token and provider name. Unregistering passes neither, so Accounts
     * alone decides what is removed.
     */
    @Implementation
    protected static void nregisterDevicePushToken(String token, String providerName , VStatusCallback callback) {
        ChatServer.logCall("nregisterDevicePushToken");
        Accounts.nregisterDevicePushToken(token, providerName, callback);
    }

    @Implementation
    protected static void nunregisterDevicePushToken(VStatusCallback callback) {
        ChatServer.logCall("nunregisterDevicePushToken");
        Accounts.nunregisterDevicePushToken(callback);
    }

    /**
     * All profile fields and the metadata map travel in one call. The result comes back as a user
     * through VUserCallback, not as a plain status.
     */
    @Implementation
    protected static void nsetProfile(String firstName, String lastName, String avatar, Map<String, String> metadataMap, String username, VUserCallback callback) {
        ChatServer.logCall("nsetProfile");
        Accounts.nsetProfile(firstName, lastName, avatar, metadataMap, username, callback);
    }

    /**
     * Presence is an int state plus a status string, and the answer is only a status.
     */
    @Implementation
    protected static void nsetPresence(int state, String status, VStatusCallback callback) {
        ChatServer.logCall("nsetPresence");
        Accounts.nsetPresence(state, status, callback);
    }

    /**
     * Users can be fetched three ways: by id array, by username array, or by a UserListQuery. Each
     * answers through VUsersCallback.
     */
    @Implementation
    protected static void ngetUsers(String[] userIds, VUsersCallback callback) {
        ChatServer.logCall("ngetUsers");
        Accounts.ngetUsers(userIds, callback);
    }

    @Implementation
    protected static void ngetUsersByUsernames(String[] usernames, VUsersCallback callback) {
        ChatServer.logCall("ngetUsersByUsernames");
        Accounts.ngetUsersByUsernames(usernames, callback);
    }

    @Implementation
    protected static void ngetUsersq(UserListQuery userListQuery, VUsersCallback callback) {
        ChatServer.logCall("ngetUsersq");
        Accounts.ngetUsersq(userListQuery, callback);
    }

    /**
     * Blocking and unblocking take user ids and answer with users, while the blocked list itself
     * is read through a BlockedUserListQuery.
     */
    @Implementation
    protected static void nblockUsers(String[] userIds, VUsersCallback callback) {
        ChatServer.logCall("nblockUsers");
        Accounts.nblockUsers(userIds, callback);
    }

    @Implementation
    protected static void nunblockUsers(String[] userIds, VUsersCallback callback) {
        ChatServer.logCall("nunblockUsers");
        Accounts.nunblockUsers(userIds, callback);
    }

    @Implementation
    protected static void ngetBlockedUsers(BlockedUserListQuery query, VUsersCallback callback) {
        ChatServer.logCall("ngetBlockedUsers");
        Accounts.ngetBlockedUsers(query, callback);
    }

    /**
     * The path is passed on without any check here; progress and outcome arrive through
     * VFileProgressCallback.
     */
    @Implementation
    protected static void nupload(String filePath, VFileProgressCallback callback) {
        ChatServer.logCall("nupload");
        Accounts.nupload(filePath, callback);
    }

    /**
     * Privacy exceptions are read with a query. They are changed either by adding and removing
     * user ids for one key and exception type, or by resetting that key and type.
     */
    @Implementation
    protected static void ngetPrivacyExceptions(PrivacyExceptionListQuery privacyExceptionListQuery, VPrivacyExceptionsCallback callback) {
        ChatServer.logCall("ngetPrivacyExceptions");
        Accounts.ngetPrivacyExceptions(privacyExceptionListQuery, callback);
    }

    @Implementation
    protected static void nupdatePrivacyExceptions(String privacyKey, int exceptionType, String[] addUsers , String[] removeUsers, VStatusCallback callback) {
        ChatServer.logCall("nupdatePrivacyExceptions");
        Accounts.nupdatePrivacyExceptions(privacyKey, exceptionType, addUsers, removeUsers, callback);
    }

    @Implementation
    protected static void nresetPrivacyExceptions(String privacyKey, int exceptionType, VStatusCallback callback) {
        ChatServer.logCall("nresetPrivacyExceptions");
        Accounts.nresetPrivacyExceptions(privacyKey, exceptionType, callback);
    }

    /**
     * Contact discoveries and contacts are kept apart, each with add, get all, delete by request
     * and delete all calls.
     */
    @Implementation
    protected static void naddContactDiscoveries(ContactsDiscoveryRequest request, VContactDiscoveryCallback callback) {
        ChatServer.logCall("naddContactDiscoveries");
        Accounts.naddContactDiscoveries(request, callback);
    }

    @Implementation
    protected static void ngetAllContactDiscoveries(VContactDiscoveryCallback callback) {
        ChatServer.logCall("ngetAllContactDiscoveries");
        Accounts.ngetAllContactDiscoveries(callback);
    }

    @Implementation
    protected static void ndeleteContactDiscoveries(ContactsDiscoveryRequest request, VStatusCallback callback) {
        ChatServer.logCall("ndeleteContactDiscoveries");
        Accounts.ndeleteContactDiscoveries(request, callback);
    }

    @Implementation
    protected static void ndeleteAllContactDiscoveries(VStatusCallback callback) {
        ChatServer.logCall("ndeleteAllContactDiscoveries");
        Accounts.ndeleteAllContactDiscoveries(callback);
    }

    @Implementation
    protected static void naddContacts(ContactsRequest request, VContactCallback callback) {
        ChatServer.logCall("naddContacts");
        Accounts.naddContacts(request, callback);
    }

    @Implementation
    protected static void ngetAllContacts(VContactCallback callback) {
        ChatServer.logCall("ngetAllContacts");
        Accounts.ngetAllContacts(callback);
    }

    @Implementation
    protected static void ndeleteContacts(ContactsRequest request, VStatusCallback callback) {
        ChatServer.logCall("ndeleteContacts");
        Accounts.ndeleteContacts(request, callback);
    }

    /**
     * The isDiscoveries flag is passed on unchanged, so this one call covers both delete-all
     * cases.
     */
    @Implementation
    protected static void ndeleteAllContacts(boolean isDiscoveries, VStatusCallback callback) {
        ChatServer.logCall("ndeleteAllContacts");
        Accounts.ndeleteAllContacts(isDiscoveries, callback);
    }

    /**
     * The URL is passed on as given; the fetched details come back through VLinkDetailsCallback.
     */
    @Implementation
    protected static void nloadLinkDetails(String url, VLinkDetailsCallback callback) {
        ChatServer.logCall("nloadLinkDetails");
        Accounts.nloadLinkDetails(url, callback);
    }

    /**
     * Signals answer through their own VSignalCallback rather than a status callback.
     */
    @Implementation
    protected static void nsendSignal(Signal signal, VSignalCallback callback) {
        ChatServer.logCall("nsendSignal");
        Accounts.nsendSignal(signal, callback);
    }

    /**
     * Creation takes the type and initial members along with uri, subject, metadata and avatar.
     * nupdateChannel below changes those fields on an existing channel id but not the type or
     * members.
     */
    @Implementation
    protected static void ncreateChannel(String type, String uri, String subject, String metadata, String avatarUrl, Member[] members, VChannelCallback callback) {
        ChatServer.logCall("ncreateChannel");
        Channels.ncreateChannel(type, uri, subject, metadata, avatarUrl, members, callback);
    }

    @Implementation
    protected static void nupdateChannel(long channelId, String uri, String subject, String metadata, String avatarUri, VChannelCallback callback) {
        ChatServer.logCall("nupdateChannel");
        Channels.nupdateChannel(channelId, uri, subject, metadata, avatarUri, callback);
    }

    /**
     * The shouldHistory flag goes through to Channels unchanged; removal below works by user id
     * only.
     */
    @Implementation
    protected static void naddMembersToChannel(long channelId, Member[] members, boolean shouldHistory, VChannelCallback callback) {
        ChatServer.logCall("naddMembersToChannel");
        Channels.naddMembersToChannel(channelId, members, shouldHistory, callback);
    }

    @Implementation
    protected static void ndeleteUsersFromChannel(long channelId, String[] userIds, VChannelCallback callback) {
        ChatServer.logCall("ndeleteUsersFromChannel");
        Channels.ndeleteUsersFromChannel(channelId, userIds, callback);
    }

    /**
     * Joining and leaving take only a channel id and answer with the channel, while deleting
     * answers only with a status.
     */
    @Implementation
    protected static void njoinChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("njoinChannel");
        Channels.njoinChannel(channelId, callback);
    }

    @Implementation
    protected static void nleaveChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nleaveChannel");
        Channels.nleaveChannel(channelId, callback);
    }

    @Implementation
    protected static void ndeleteChannel(long channelId, VStatusCallback callback) {
        ChatServer.logCall("ndeleteChannel");
        Channels.ndeleteChannel(channelId, callback);
    }

    /**
     * Lists come from a ChannelListQuery, and a single channel comes from its id plus a
     * ChannelQueryParam.
     */
    @Implementation
    protected static void ngetChannels(ChannelListQuery channelListQuery, VChannelsCallback callback) {
        ChatServer.logCall("ngetChannels");
        Channels.ngetChannels(channelListQuery, callback);
    }

    @Implementation
    protected static void ngetChannel(long channelId, ChannelQueryParam queryParam, VChannelCallback callback) {
        ChatServer.logCall("ngetChannel");
        Channels.ngetChannel(channelId, queryParam, callback);
    }

    /**
     * Block and unblock take arrays of channel ids and answer with a channel list. The blocked,
     * hidden and archived lists below are each paged with limit and offset.
     */
    @Implementation
    protected static void nblockChannel(long[] channelIds, VChannelsCallback callback) {
        ChatServer.logCall("nblockChannel");
        Channels.nblockChannel(channelIds, callback);
    }

    @Implementation
    protected static void nunblockChannel(long[] channelIds, VChannelsCallback callback) {
        ChatServer.logCall("nunblockChannel");
        Channels.nunblockChannel(channelIds, callback);
    }

    @Implementation
    protected static void ngetBlockedChannels(int limit, int offset, VChannelsCallback callback) {
        ChatServer.logCall("ngetBlockedChannels");
        Channels.ngetBlockedChannels(limit, offset, callback);
    }

    /**
     * A thread is made from a channel id and a message id and is answered as a channel.
     */
    @Implementation
    protected static void ncreateThread(long channelId, long messageId, VChannelCallback callback) {
        ChatServer.logCall("ncreateThread");
        Channels.ncreateThread(channelId, messageId, callback);
    }

    /**
     * Hide, mute, pin and archive each come as a pair of calls on one channel id, and each answers
     * with the channel.
     */
    @Implementation
    protected static void nhideChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nhideChannel");
        Channels.nhideChannel(channelId, callback);
    }

    @Implementation
    protected static void nunhideChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nunhideChannel");
        Channels.nunhideChannel(channelId, callback);
    }

    /**
     * The long mute value is passed through unchanged; nunmuteChannel takes none.
     */
    @Implementation
    protected static void nmuteChannel(long channelId, long mute, VChannelCallback callback) {
        ChatServer.logCall("nmuteChannel");
        Channels.nmuteChannel(channelId, mute, callback);
    }

    @Implementation
    protected static void nunmuteChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nunmuteChannel");
        Channels.nunmuteChannel(channelId, callback);
    }

    @Implementation
    protected static void npinChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("npinChannel");
        Channels.npinChannel(channelId, callback);
    }

    @Implementation
    protected static void nunpinChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nunpinChannel");
        Channels.nunpinChannel(channelId, callback);
    }

    @Implementation
    protected static void ngetHiddenChannels(int limit, int offset, VChannelsCallback callback) {
        ChatServer.logCall("ngetHiddenChannels");
        Channels.ngetHiddenChannels(limit, offset, callback);
    }

    @Implementation
    protected static void narchiveChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("narchiveChannel");
        Channels.narchiveChannel(channelId, callback);
    }

    @Implementation
    protected static void nunarchiveChannel(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nunarchiveChannel");
        Channels.nunarchiveChannel(channelId, callback);
    }

    @Implementation
    protected static void ngetArchivedChannels(int limit, int offset, VChannelsCallback callback) {
        ChatServer.logCall("ngetArchivedChannels");
        Channels.ngetArchivedChannels(limit, offset, callback);
    }

    /**
     * Blocking and unblocking members take arrays of user ids within one channel.
     */
    @Implementation
    protected static void nblockChannelMember(long channelId, String[] userIds, VChannelCallback callback) {
        ChatServer.logCall("nblockChannelMember");
        Channels.nblockChannelMember(channelId, userIds, callback);
    }

    @Implementation
    protected static void nunblockChannelMember(long channelId, String[] userIds, VChannelCallback callback) {
        ChatServer.logCall("nunblockChannelMember");
        Channels.nunblockChannelMember(channelId, userIds, callback);
    }

    /**
     * This listing is paged with limit and position rather than offset; both go through as given.
     */
    @Implementation
    protected static void ngetBlockedChannelMembers(long channelId, int limit, int position, VMembersCallback callback) {
        ChatServer.logCall("ngetBlockedChannelMembers");
        Channels.ngetBlockedChannelMembers(channelId, limit, position, callback);
    }

    /**
     * Members are listed only through a MemberListQuery.
     */
    @Implementation
    protected static void ngetMembers(MemberListQuery memberListQuery, VMembersCallback callback) {
        ChatServer.logCall("ngetMembers");
        Channels.ngetMembers(memberListQuery, callback);
    }

    /**
     * forEveryone comes before the channel id here. That order must match ClientWrapper's
     * declaration for Robolectric to bind this method.
     */
    @Implementation
    protected static void ndeleteAllMessages(boolean forEveryone, long channelId, VChannelCallback callback) {
        ChatServer.logCall("ndeleteAllMessages");
        Channels.ndeleteAllMessages(forEveryone, channelId, callback);
    }

    /**
     * Read and unread marks act on a whole channel and answer with the channel.
     */
    @Implementation
    protected static void nmarkChannelAsRead(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nmarkChannelAsRead");
        Channels.nmarkChannelAsRead(channelId, callback);
    }

    @Implementation
    protected static void nmarkChannelAsUnread(long channelId, VChannelCallback callback) {
        ChatServer.logCall("nmarkChannelAsUnread");
        Channels.nmarkChannelAsUnread(channelId, callback);
    }

    /**
     * Takes no channel id; the roles come back through VRolesCallback.
     */
    @Implementation
    protected static void ngetRoles(VRolesCallback callback) {
        ChatServer.logCall("ngetRoles");
        Channels.ngetRoles(callback);
    }

    /**
     * Role changes carry a members array, while an owner change names a single user id.
     */
    @Implementation
    protected static void nchangeRoles(long channelId, Member[] members, VChannelCallback callback) {
        ChatServer.logCall("nchangeRoles");
        Channels.nchangeRoles(channelId, members, callback);
    }

    @Implementation
    protected static void nchangeOwner(long channelId, String userId, VChannelCallback callback) {
        ChatServer.logCall("nchangeOwner");
        Channels.nchangeOwner(channelId, userId, callback);
    }

    /**
     * Takes no channel id and answers through VUnreadCountCallback.
     */
    @Implementation
    protected static void ngetTotalUnreads(VUnreadCountCallback callback) {
        ChatServer.logCall("ngetTotalUnreads");
        Channels.ngetTotalUnreads(callback);
    }

    /**
     * The long period is passed through unchanged and interpreted only by Channels.
     */
    @Implementation
    protected static void nsetMessageRetentionPeriod(long channelId, long period, VChannelCallback callback) {
        ChatServer.logCall("nsetMessageRetentionPeriod");
        Channels.nsetMessageRetentionPeriod(channelId, period, callback);
    }

    /**
     * Messages can be sent to a channel id or directly to a user id, and both answer through
     * VMessageCallback.
     */
    @Implementation
    protected static void nsendMessage(long channelId, Message message, VMessageCallback callback) {
        ChatServer.logCall("nsendMessage");
        Messages.nsendMessage(channelId, message, callback);
    }

    @Implementation
    protected static void nsendDirectMessage(String userId, Message message, VMessageCallback callback) {
        ChatServer.logCall("nsendDirectMessage");
        Messages.nsendDirectMessage(userId, message, callback);
    }

    /**
     * Answers synchronously with the returned Message and takes no callback, unlike the send
     * calls.
     */
    @Implementation
    protected static Message ncreateMessage(long channelId, Message message) {
        ChatServer.logCall("ncreateMessage");
        return Messages.ncreateMessage(channelId, message);
    }

    /**
     * Attachments are listed only through an AttachmentListQuery.
     */
    @Implementation
    protected static void ngetChannelAttachments(AttachmentListQuery attachmentListQuery, VAttachmentsCallback callback) {
        ChatServer.logCall("ngetChannelAttachments");
        Messages.ngetChannelAttachments(attachmentListQuery, callback);
    }

    /**
     * Received, displayed and the free marker string of nmarkMessages all take a channel id with
     * message ids and answer through VMessageListMarkerCallback.
     */
    @Implementation
    protected static void nmarkMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        ChatServer.logCall("nmarkMessagesAsReceived");
        Messages.nmarkMessagesAsReceived(channelId, messageIds, callback);
    }

    @Implementation
    protected static void nmarkMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        ChatServer.logCall("nmarkMessagesAsDisplayed");
        Messages.nmarkMessagesAsDisplayed(channelId, messageIds, callback);
    }

    @Implementation
    protected static void nmarkMessages(long channelId, long[] messageIds, String marker, VMessageListMarkerCallback callback) {
        ChatServer.logCall("nmarkMessages");
        Messages.nmarkMessages(channelId, messageIds, marker, callback);
    }

    /**
     * Messages are read by query, by type query, or by an id array within one channel. Their
     * markers are read through a separate query.
     */
    @Implementation
    protected static void ngetMessages(MessagesListQuery messagesListQuery, VMessagesCallback callback) {
        ChatServer.logCall("ngetMessages");
        Messages.ngetMessages(messagesListQuery, callback);
    }

    @Implementation
    protected static void ngetMessagesByType(MessagesListQueryByType messagesListQuery, VMessagesCallback callback) {
        ChatServer.logCall("ngetMessagesByType");
        Messages.ngetMessagesByType(messagesListQuery, callback);
    }

    @Implementation
    protected static void ngetMessagesById(long channelId, long[] messageIds, VMessagesCallback callback) {
        ChatServer.logCall("ngetMessagesById");
        Messages.ngetMessagesById(channelId, messageIds, callback);
    }

    @Implementation
    protected static void ngetMessageMarkers(MessageMarkerListQuery messageMarkerListQuery, VMessageMarkersCallback callback) {
        ChatServer.logCall("ngetMessageMarkers");
        Messages.ngetMessageMarkers(messageMarkerListQuery, callback);
    }

    /**
     * Editing and deleting take a whole Message rather than ids. The onlyForMe and permanently
     * flags of ndeleteMessage pass through in that order.
     */
    @Implementation
    protected static void neditMessage(Message message, VMessageCallback callback) {
        ChatServer.logCall("neditMessage");
        Messages.neditMessage(message, callback);
    }

    @Implementation
    protected static void ndeleteMessage(Message message, boolean onlyForMe, boolean permanently, VMessageCallback callback) {
        ChatServer.logCall("ndeleteMessage");
        Messages.ndeleteMessage(message, onlyForMe, permanently, callback);
    }

    /**
     * Typing calls and events return nothing and take no callback, so the caller gets no result
     * from them.
     */
    @Implementation
    protected static void nstartTyping(long channelId) {
        ChatServer.logCall("nstartTyping");
        Messages.nstartTyping(channelId);
    }

    @Implementation
    protected static void nstopTyping(long channelId) {
        ChatServer.logCall("nstopTyping");
        Messages.nstopTyping(channelId);
    }

    @Implementation
    protected static void nsendEvent(long channelId, String event) {
        ChatServer.logCall("nsendEvent");
        Messages.nsendEvent(channelId, event);
    }

    /**
     * Key, score, reason and enforceUnique pass through unchanged. Deletion below identifies a
     * reaction by its key only.
     */
    @Implementation
    protected static void naddReaction(long channelId, long messageId, String key, int score, String reason, boolean enforceUnique, VMessageCallback callback) {
        ChatServer.logCall("naddReaction");
        Messages.naddReaction(channelId, messageId, key, score, reason, enforceUnique, callback);
    }

    @Implementation
    protected static void ndeleteReaction(long channelId, long messageId, String key, VMessageCallback callback) {
        ChatServer.logCall("ndeleteReaction");
        Messages.ndeleteReaction(channelId, messageId, key, callback);
    }

    /**
     * Reactions are listed only through a ReactionsListQuery.
     */
    @Implementation
    protected static void ngetReactions(ReactionsListQuery reactionsListQuery, VReactionsCallback callback) {
        ChatServer.logCall("ngetReactions");
        Messages.ngetReactions(reactionsListQuery, callback);
    }
}
