package com.sytelin.chat.operators;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.AddMembersToChannelRequest;
import com.sytelin.chat.models.channel.BlockChannelRequest;
import com.sytelin.chat.models.channel.BlockMembersRequest;
import com.sytelin.chat.models.channel.ChangeMemberRoleRequest;
import com.sytelin.chat.models.channel.ChangeOwnerRequest;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.channel.DeleteAllChannelMessagesRequest;
import com.sytelin.chat.models.channel.DeleteChannelRequest;
import com.sytelin.chat.models.channel.DeleteMembersFromChannelRequest;
import com.sytelin.chat.models.channel.GetChannelRequest;
import com.sytelin.chat.models.channel.HideChannelRequest;
import com.sytelin.chat.models.channel.JoinChannelRequest;
import com.sytelin.chat.models.channel.LeaveChannelRequest;
import com.sytelin.chat.models.channel.MarkAsReadChannelRequest;
import com.sytelin.chat.models.channel.MarkAsUnreadChannelRequest;
import com.sytelin.chat.models.channel.MuteChannelRequest;
import com.sytelin.chat.models.channel.PinChannelRequest;
import com.sytelin.chat.models.channel.SetMessageRetentionPeriodRequest;
import com.sytelin.chat.models.channel.UnBlockChannelRequest;
import com.sytelin.chat.models.channel.UnBlockMembersRequest;
import com.sytelin.chat.models.channel.UnHideChannelRequest;
import com.sytelin.chat.models.channel.UnMuteChannelRequest;
import com.sytelin.chat.models.channel.UnpinChannelRequest;
import com.sytelin.chat.models.channel.UpdateChannelRequest;
import com.sytelin.chat.models.member.BlockedMemberListQuery;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.DeleteMessageRequest;
import com.sytelin.chat.models.message.DeleteMessageType;
import com.sytelin.chat.models.message.EditMessageRequest;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.sytelin_callbacks.MessageMarkCallback;
import com.sytelin.chat.sytelin_callbacks.MessagesCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ChannelOperator class define all the methods that can be performed on a channel.
 */
public class ChannelOperator {

    /**
     * Every instance method works against this id. It is protected and not final, so subclasses
     * can read or reassign it.
     */
    protected long channelId;

    /**
     * Constructor to create a channel operator
     */
    public ChannelOperator(long channelId) {
        this.channelId = channelId;
    }

    /**
     * get ChannelOperator object to perform operations on channel
     *
     * @param channelId The unique identifier of the channel.
     * @return ChannelOperator object
     */
    public static ChannelOperator build(long channelId) {
        // This factory is equivalent to calling the constructor. Each call returns a new operator.
        return new ChannelOperator(channelId);
    }

    /**
     * Permanently deletes a channel.
     *
     * @param deleteChannelCallback Callback to handle the response.
     */
    public void delete(ActionCallback deleteChannelCallback) {
        // Each call builds a new request object, so one operator can issue any number of requests.
        DeleteChannelRequest deleteChannelRequest = new DeleteChannelRequest(channelId);
        deleteChannelRequest.execute(deleteChannelCallback);
    }

    /**
     * Deletes all messages from a channel.
     *
     * @param forEveryone               Whether the messages are deleted for everyone
     * @param deleteAllMessagesCallback     Callback to handle the response.
     */
    public void deleteAllChannelMessages(boolean forEveryone, ActionCallback deleteAllMessagesCallback) {
        // The forEveryone flag is passed as the request's first argument, ahead of the channel id.
        DeleteAllChannelMessagesRequest deleteAllChannelMessagesRequest = new DeleteAllChannelMessagesRequest(forEveryone, channelId);
        deleteAllChannelMessagesRequest.execute(deleteAllMessagesCallback);
    }

    /**
     * Hides the chat channel only for you.
     *
     * @param hideChannelCallback Callback to handle the response.
     */
    public void hide(ChannelCallback hideChannelCallback) {
        HideChannelRequest hideChannelRequest = new HideChannelRequest(channelId);
        hideChannelRequest.execute(hideChannelCallback);
    }

    /**
     * Unhides a hidden channel.
     *
     * @param unHideChannelCallback Callback to handle the response.
     */
    public void unHide(ChannelCallback unHideChannelCallback) {
        UnHideChannelRequest unHideChannelRequest = new UnHideChannelRequest(channelId);
        unHideChannelRequest.execute(unHideChannelCallback);
    }

    /**
     * Update a channel.
     *
     * @param updateUri The uri to update
     * @param subject The subject to update
     * @param metadata The metadata to update
     * @param avatarUrl The avatarUrl to update
     * @param updateChannelCallback Callback to handle the response.
     */
    public void updateChannel(String updateUri, String subject, String metadata, String avatarUrl, ChannelCallback updateChannelCallback) {
        // All four setters are always called, so each field is passed as given, nulls included.
        // How null is treated is decided by UpdateChannelRequest.
        new UpdateChannelRequest(channelId)
                .withSubject(subject)
                .withMetadata(metadata)
                .withAvatarUrl(avatarUrl)
                .withUri(updateUri)
                .execute(updateChannelCallback);
    }

    /**
     * Mark a channel as unread.
     *
     * @param markUsUnreadChannelCallback Callback to handle the response.
     */
    public void markUsUnread(ChannelCallback markUsUnreadChannelCallback) {
        MarkAsUnreadChannelRequest markAsUnreadChannelRequest = new MarkAsUnreadChannelRequest(channelId);
        markAsUnreadChannelRequest.execute(markUsUnreadChannelCallback);
    }

    /**
     * Mark a channel as read.
     *
     * @param markUsReadChannelCallback Callback to handle the response.
     */
    public void markUsRead(ChannelCallback markUsReadChannelCallback) {
        MarkAsReadChannelRequest markAsReadChannelRequest = new MarkAsReadChannelRequest(channelId);
        markAsReadChannelRequest.execute(markUsReadChannelCallback);
    }

    /**
     * Mutes a channel with an interval of 0.
     *
     * @param muteChannelCallback Callback to handle the response.
     */
    public void mute(ChannelCallback muteChannelCallback) {
        // The no-argument form always sends an interval of 0L.
        MuteChannelRequest muteChannelRequest = new MuteChannelRequest(channelId, 0L);
        muteChannelRequest.execute(muteChannelCallback);
    }

    /**
     * Mutes a channel for a specified interval.
     *
     * @param interval            Mute interval
     * @param muteChannelCallback Callback to handle the response.
     */
    public void mute(Long interval, ChannelCallback muteChannelCallback) {
        // The interval is a boxed Long and is passed through unchanged.
        MuteChannelRequest muteChannelRequest = new MuteChannelRequest(channelId, interval);
        muteChannelRequest.execute(muteChannelCallback);
    }

    /**
     * Unmutes a channel.
     *
     * @param unMuteChannelCallback Callback to handle the response.
     */
    public void unMute(ChannelCallback unMuteChannelCallback) {
        UnMuteChannelRequest unMuteChannelRequest = new UnMuteChannelRequest(channelId);
        unMuteChannelRequest.execute(unMuteChannelCallback);
    }

    /**
     * Pins a channel.
     *
     * @param callback Callback to handle the response.
     */
    public void pin(ChannelCallback callback) {
        PinChannelRequest pinChannelRequest = new PinChannelRequest(channelId);
        pinChannelRequest.execute(callback);
    }

    /**
     * Unpins a channel.
     *
     * @param callback Callback to handle the response.
     */
    public void unpin(ChannelCallback callback) {
        UnpinChannelRequest unpinChannelRequest = new UnpinChannelRequest(channelId);
        unpinChannelRequest.execute(callback);
    }

    /**
     * Blocks a channel.
     *
     * @param blockChannelCallback Callback to handle the response.
     */
    public void block(ChannelsCallback blockChannelCallback) {
        BlockChannelRequest blockChannelRequest = new BlockChannelRequest(channelId);
        blockChannelRequest.execute(blockChannelCallback);
    }

    /**
     * Removes a channel from the block list.
     *
     * @param unBlockChannelCallback Callback to handle the response.
     */
    public void unBlock(ChannelsCallback unBlockChannelCallback) {
        UnBlockChannelRequest unBlockChannelRequest = new UnBlockChannelRequest(channelId);
        unBlockChannelRequest.execute(unBlockChannelCallback);
    }

    /**
     * Removes the user from the channel.
     *
     * @param actionCallback Callback to handle the response.
     */
    public void leave(ActionCallback actionCallback) {
        LeaveChannelRequest leaveChannelRequest = new LeaveChannelRequest(channelId);
        leaveChannelRequest.execute(actionCallback);
    }

    /**
     * Delete members from the channel.
     *
     * @param userList                        List of users to be deleted from the channel
     * @param deleteMemberFromChannelCallback Callback to handle the response.
     */
    public void kickMembers(List<String> userList, ChannelCallback deleteMemberFromChannelCallback) {
        // Each id is wrapped in a new User. An empty list produces a request with no members, and
        // a null list throws from the for-each before any request is built.
        List<User> members = new ArrayList<>();
        for (String userId : userList)
            members.add(new User(userId));
        DeleteMembersFromChannelRequest deleteMembersFromChannelRequest = new DeleteMembersFromChannelRequest(channelId, members);
        deleteMembersFromChannelRequest.execute(deleteMemberFromChannelCallback);
    }

    /**
     * Delete a member from the channel.
     *
     * @param userId                          The user id to be deleted from the channel
     * @param deleteMemberFromChannelCallback Callback to handle the response.
     */
    public void kickMember(String userId, ChannelCallback deleteMemberFromChannelCallback) {
        // Delegates through an immutable one-element list. A null userId is passed on as a User
        // with a null id.
        kickMembers(Collections.singletonList(userId), deleteMemberFromChannelCallback);
    }

    /**
     * Block members of the channel.
     *
     * @param userList                      List of users to be blocked in the channel
     * @param blockMemberChannelCallback    Callback to handle the response.
     */
    public void blockMembers(List<String> userList, ChannelCallback blockMemberChannelCallback) {
        // Each id is wrapped in a new User. An empty list produces a request with no members, and
        // a null list throws before any request is built.
        List<User> members = new ArrayList<>();
        for (String member : userList)
            members.add(new User(member));
        BlockMembersRequest blockMemberRequest = new BlockMembersRequest(channelId, members);
        blockMemberRequest.execute(blockMemberChannelCallback);
    }

    /**
     * Blocks one member of the channel.
     *
     * @param userId                     User ID to block
     * @param blockMemberChannelCallback Callback to handle the response.
     */
    public void blockMember(String userId, ChannelCallback blockMemberChannelCallback) {
        // Delegates through an immutable one-element list, so single and bulk blocking share one
        // path.
        blockMembers(Collections.singletonList(userId), blockMemberChannelCallback);
    }


    /**
     * UnBlock members of the channel
     *
     * @param userList                    List of users to be unblocked in the channel
     * @param unblockMemberChannelCallback  Callback to handle the response.
     */
    public void unBlockMembers(List<String> userList, ChannelCallback unblockMemberChannelCallback) {
        // Each id is wrapped in a new User. An empty list produces a request with no members, and
        // a null list throws before any request is built.
        List<User> members = new ArrayList<>();
        for (String member : userList)
            members.add(new User(member));
        UnBlockMembersRequest unBlockMemberRequest = new UnBlockMembersRequest(channelId, members);
        unBlockMemberRequest.execute(unblockMemberChannelCallback);
    }

    /**
     * UnBlocks one member of the channel.
     *
     * @param userId                   User ID to unblock.
     * @param unblockMemberChannelCallback Callback to handle the response.
     */
    public void unBlockMember(String userId, ChannelCallback unblockMemberChannelCallback) {
        // Delegates through an immutable one-element list, so single and bulk unblocking share one
        // path.
        unBlockMembers(Collections.singletonList(userId), unblockMemberChannelCallback);
    }

    /**
     * Change the role of one member of the channel.
     *
     * @param member                    The member whose role is to be changed
     * @param changeMemberRoleCallback  Callback to handle the response.
     */

    public void changeMemberRole(Member member, ChannelCallback changeMemberRoleCallback) {
        // Wraps the single member in an immutable one-element list. Both role-change methods use
        // the same request type.
        ChangeMemberRoleRequest changeMemberRoleRequest = new ChangeMemberRoleRequest(channelId, Collections.singletonList(member));
        changeMemberRoleRequest.execute(changeMemberRoleCallback);
    }

    /**
     * Change the role of members of the channel.
     *
     * @param members                   The members whose roles are to be changed
     * @param changeMemberRoleCallback  Callback to handle the response.
     */
    public void changeMembersRole(List<Member> members, ChannelCallback changeMemberRoleCallback) {
        ChangeMemberRoleRequest changeMemberRoleRequest = new ChangeMemberRoleRequest(channelId, members);
        changeMemberRoleRequest.execute(changeMemberRoleCallback);
    }

    /**
     * Changes the owner of the channel.
     *
     * @param newOwnerId                New Owner ID
     * @param changeOwnerCallback  Callback to handle the response.
     */
    public void changeOwner(String newOwnerId, ChannelCallback changeOwnerCallback) {
        // The new owner is given by user id only, unlike the role changes, which take Member
        // objects.
        ChangeOwnerRequest changeOwnerRequest = new ChangeOwnerRequest(channelId, newOwnerId);
        changeOwnerRequest.execute(changeOwnerCallback);
    }

    /**
     * Returns list of blocked members
     *
     * @param channel                The channel whose blocked members are requested
     * @param blockedMembersCallback Callback to handle the response
     */
    public void getBlockedMembers(Channel channel, MembersCallback blockedMembersCallback) {
        BlockedMemberListQuery query = new BlockedMemberListQuery.Builder(channel.getId())
                .limit(2)
                .offset(0)
                .build();

        // Pages of at most 2 entries are requested from offset 0 until none remain, and the query
        // takes its id from the passed channel rather than from this operator's channelId. An
        // error is passed on; a missing array ends the list.
        List<Member> blocked = new ArrayList<>();
        query.loadNext(new MembersCallback() {
            @Override
            public void onResult(List<Member> members) {
                if (members != null) blocked.addAll(members);
                if (members != null && query.hasNext()) query.loadNext(this);
                else blockedMembersCallback.onResult(blocked);
            }

            @Override
            public void onError(SytelinException e) {
                blockedMembersCallback.onError(e);
            }
        });
        
    }

    /**
     * Join the channel.
     *
     * @param joinChannelCallback Callback to handle the response.
     */
    public void join(ChannelCallback joinChannelCallback) {
        JoinChannelRequest joinChannelRequest = new JoinChannelRequest(channelId);
        joinChannelRequest.execute(joinChannelCallback);
    }


    /**
     * Add members to channel
     *
     * @param members                           List of members to be added
     * @param addMembersToChannelCallback       Callback to handle the response.
     */
    public void addMembers(List<Member> members, ChannelCallback addMembersToChannelCallback) {
        AddMembersToChannelRequest addMembersToChannelRequest = new AddMembersToChannelRequest(channelId, members);
        addMembersToChannelRequest.execute(addMembersToChannelCallback);
    }

    /**
     * Add member to channel
     *
     * @param member                        Member to be added
     * @param addMembersToChannelCallback   Callback to handle the response.
     */
    public void addMember(Member member, ChannelCallback addMembersToChannelCallback) {
        // Delegates through an immutable one-element list, so single and bulk adds share one path.
        addMembers(Collections.singletonList(member), addMembersToChannelCallback);
    }

    /**
     * Set message retention period
     *
     * @param interval          Message retention period
     * @param callback          Callback to handle the response.
     */
    public void setMessageRetentionPeriod(long interval, ChannelCallback callback) {
        // The interval is passed through unchanged. Its unit and range are decided by
        // SetMessageRetentionPeriodRequest.
        SetMessageRetentionPeriodRequest setMessageRetentionPeriodRequest = new SetMessageRetentionPeriodRequest(channelId, interval);
        setMessageRetentionPeriodRequest.execute(callback);
    }

    // Message receipts

    /**
     * Mark messages as received
     *
     * @param messageIds        Message ids to be marked as received
     * @param markMessageCallback Callback to handle the response
     */
    public void markMessagesAsReceived(long[] messageIds, MessageMarkCallback markMessageCallback) {
        // A null or empty ids array is rejected here with code 0, and no request is sent.
        if (messageIds == null || messageIds.length == 0) {
            markMessageCallback.onError(new SytelinException(0, "Message ids is null or empty"));
            return;
        }
        ClientWrapper.markMessagesAsReceived(channelId, messageIds, (markMessageResult, status) -> {
            if (status != null && !status.isOk()) {
                markMessageCallback.onError(status.getError());
            } else {
                markMessageCallback.onResult(markMessageResult);
            }
        });
    }

    /**
     * Mark messages as displayed
     *
     * @param messageIds        Message ids to be marked as displayed
     * @param markMessageCallback Callback to handle the response
     */
    public void markMessagesAsDisplayed(long[] messageIds, MessageMarkCallback markMessageCallback) {
        // A null or empty ids array is rejected here with code 0, and no request is sent.
        if (messageIds == null || messageIds.length == 0) {
            markMessageCallback.onError(new SytelinException(0, "Message ids is null or empty"));
            return;
        }
        ClientWrapper.markMessagesAsDisplayed(channelId, messageIds, (markMessageResult, status) -> {
            if (status != null && !status.isOk()) {
                markMessageCallback.onError(status.getError());
            } else {
                markMessageCallback.onResult(markMessageResult);
            }
        });
    }

    /**
     * Mark messages with the given marker
     *
     * @param messageIds        Message ids to be marked
     * @param marker            Marker for marking messages
     * @param markMessageCallback Callback to handle the response
     */
    public void markMessages(long[] messageIds, String marker, MessageMarkCallback markMessageCallback) {
        // The checks short-circuit left to right, so a null or empty ids array is reported before
        // marker is touched. With non-empty ids, marker must be non-null, because isEmpty() is
        // called on it. An empty marker is reported the same way as empty ids.
        if (messageIds == null || messageIds.length == 0 || marker.isEmpty()) {
            // Validation failures use error code 0 and reach the callback synchronously, before
            // any call to ClientWrapper.
            markMessageCallback.onError(new SytelinException(0, "Message ids is null or empty, or wrong marker"));
            return;
        }
        // An error is reported only when status is present and not ok. A null status, or an ok
        // status, falls through to onResult, which may then carry a null result.
        ClientWrapper.markMessages(channelId, messageIds, marker, (markMessageResult, status) -> {
            if (status != null && !status.isOk()) {
                markMessageCallback.onError(status.getError());
            } else {
                markMessageCallback.onResult(markMessageResult);
            }
        });
    }

    /**
     * Get messages by their ids
     *
     * @param messageIds        Message ids to be fetched
     * @param messageCallback Callback to handle the response
     */
    public void getMessagesById(long[] messageIds, MessagesCallback messageCallback) {
        // A null or empty ids array is rejected here with code 0, and no request is sent.
        if (messageIds == null || messageIds.length == 0) {
            messageCallback.onError(new SytelinException(0, "Message ids is null or empty"));
            return;
        }
        // Three outcomes: onError when status is present and not ok; onResult(null), not an empty
        // list, when no array arrives; otherwise a fixed-size list backed by the returned array.
        ClientWrapper.getMessagesById(channelId, messageIds, (messages, pageResponse, status) -> {
            if (status != null && !status.isOk()) {
                messageCallback.onError(status.getError());
            } else if (messages == null) {
                messageCallback.onResult(null);
            } else {
                messageCallback.onResult(Arrays.asList(messages));
            }
        });
    }


    // Channel activity state


    /**
     * Client start typing activity in the channel
     */
    public void startTyping() {
        // No callback is taken, so no result of the typing call is reported to the caller here.
        ClientWrapper.startTyping(channelId);
    }

    /**
     * Client stop typing activity in the channel
     */
    public void stopTyping() {
        // No callback is taken, so no result is reported to the caller here.
        ClientWrapper.stopTyping(channelId);
    }


    /**
     * Sends an event to the channel
     *
     * @param eventType Event type to be sent to the channel
     */
    public void sendEvent(String eventType) {
        // The event type string is passed through unchecked, and no result is reported to the
        // caller.
        ClientWrapper.sendEvent(channelId, eventType);
    }

    //Messaging
    public Message sendMessage(Message msg, MessageCallback sendMessageCallback) {
        // This success test differs from the mark methods. Here status counts as a failure only when
        // it carries a non-null error. The returned Message is whatever ClientWrapper.sendMessage
        // returns, and it is available before the callback fires.
        return ClientWrapper.sendMessage(channelId, msg, (message, status) -> {
            if (status != null && status.getError() != null) {
                sendMessageCallback.onError(status.getError());
            } else {
                sendMessageCallback.onResult(message);
            }
        });
    }

    public void addReactionWithMessageId(long messageId, @NonNull String reactionName, short score, String reason, boolean enforceUnique, @NonNull MessageCallback messageCallback) {
        // Uses the same test as sendMessage: onError only when status carries a non-null error,
        // onResult otherwise.
        ClientWrapper.addReaction(channelId, messageId, reactionName, score, reason, enforceUnique, (message, status) -> {
            if (status != null && status.getError() != null) {
                messageCallback.onError(status.getError());
            } else {
                messageCallback.onResult(message);
            }
        });
    }

    public void deleteReactionWithMessageId(long messageId, @NonNull String reactionName, @NonNull MessageCallback messageCallback) {
        // Uses the same test as sendMessage: onError only when status carries a non-null error,
        // onResult otherwise.
        ClientWrapper.deleteReaction(channelId, messageId, reactionName, (message, status) -> {
            if (status != null && status.getError() != null) {
                messageCallback.onError(status.getError());
            } else {
                messageCallback.onResult(message);
            }
        });
    }

    public void editMessage(Message editable, MessageCallback messageCallback) {
        // This operator's channelId is not passed to the request. The request is built from the
        // given message alone.
        EditMessageRequest editMessageRequest = new EditMessageRequest(editable);
        editMessageRequest.execute(messageCallback);
    }

    public void deleteMessage(Message deletable, DeleteMessageType type, MessageCallback messageCallback) {
        // This operator's channelId is not passed. The request is built from the given message and
        // then told the delete type before executing.
        DeleteMessageRequest deleteMessageRequest = new DeleteMessageRequest(deletable);
        deleteMessageRequest.setDeleteMessageType(type);
        deleteMessageRequest.execute(messageCallback);
    }

    public void deleteMessage(long messageId, DeleteMessageType type, MessageCallback messageCallback) {
        // Builds a Message from just the id, this operator's channelId and MessageState.Deleted,
        // so the request can be made without the full message.
        Message deleteMessage = new Message(messageId, channelId, MessageState.Deleted);
        deleteMessage(deleteMessage, type, messageCallback);
    }

    public static GetChannelRequest getChannelRequest(long channelId) {
        // Returns the request without executing it, so the caller must execute it. No operator
        // instance is needed.
        return new GetChannelRequest(channelId);
    }

    public static GetChannelRequest getChannelRequest(long channelId, ChannelQueryParam queryParam) {
        // Same as the single-argument form, but the query parameters are passed to the request.
        return new GetChannelRequest(channelId, queryParam);
    }

}
