/*
 * Keeps the locally stored channels in step with server events and API responses, and passes
 * events on to the registered listeners. Event handlers look the channel up by id, apply the
 * change, and then call every ChannelListener or MessageListener held in ClientWrapper's listener
 * maps. When a channel is not stored, some handlers fetch it through getChannelAndSave and notify
 * later from its callback, while others drop the event. Response handlers return early on an
 * explicit non-ok status or a null payload, and otherwise merge the payload into the stored
 * channel through ChannelUpdater or updateMembers. Message actions enter through onMessageAction,
 * which dispatches on the event type.
 */
package com.sytelin.chat.wrapper;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelEvent;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.channel.ChannelRepository;
import com.sytelin.chat.models.channel.IRepository;
import com.sytelin.chat.models.channel.UnreadCount;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.DeliveryStatus;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageAction;
import com.sytelin.chat.models.message.MessageListMarker;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.system.ChannelSystemMessage;
import com.sytelin.chat.models.user.MemberTyping;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no channel data of its own: channels live in the repository, and the listener maps and the
 * current user are read from static fields of ClientWrapper.
 */
class ChannelUseCase {
    /**
     * Obtained once from ChannelRepository.getInstance(); every lookup, save and delete in this
     * class goes through this reference.
     */
    private final IRepository channelRepository = ChannelRepository.getInstance();
    /**
     * Merges an incoming channel into a stored one and returns the channel to keep.
     * getUpdatedChannelFromEvent is used for most server events and getUpdatedChannelFromResponse
     * for API responses, but the hide/unhide event uses the response variant.
     */
    private final ChannelUpdater channelUpdater = new ChannelUpdater();

    /**
     * Routes each message action to one private handler by event type; any event type not listed
     * in the switch is ignored. AddReaction and DeleteReaction share onReaction and differ only in
     * the boolean passed.
     */
    void onMessageAction(MessageAction action) {
        switch (action.getEvent()) {
            case ReceiveMessage:
                onReceiveMessage(action);
                break;
            case EditMessage:
                onEditMessage(action);
                break;
            case DeleteMessage:
                onDeleteMessage(action);
                break;
            case AddReaction:
                onReaction(action, true);
                break;
            case DeleteReaction:
                onReaction(action, false);
                break;
            case AddMarker:
                onAddMarker(action);
                break;
        }
    }


    /**
     * Messaging server events
     */
    void onReceiveChannelNewCreated(Channel channel) {
        // Saves the incoming channel without looking for a stored copy first, so listeners receive
        // exactly the object that was passed in.
        channelRepository.saveChannels(channel);
        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
            channelListener.onChannelCreated(channel);
        }
    }

    void onChannelUpdate(Channel channel) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        // An unknown channel is fetched in full and saved, and listeners get the fetched copy
        // later, from the callback. A known channel is merged with the event, and listeners get
        // the merged copy at once.
        if (saveChannel == null)
            getChannelAndSave(channel.getId(), fetchedChannel -> {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelUpdated(fetchedChannel);
                }
            });
        else {
            // The repository is checked again inside updateRepoChannelWithEvent, and because the
            // channel exists here, the merge path is taken.
            var updatedChannel = updateRepoChannelWithEvent(channel);
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onChannelUpdated(updatedChannel);
            }
        }
    }

    void onChannelJoin(Channel channel) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel == null) {
            getChannelAndSave(channel.getId(), fetchedChannel -> {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    // Listeners get the member list from the join event, not the member list of
                    // the fetched channel.
                    channelListener.onChannelJoined(fetchedChannel, channel.getMembers());
                }
            });
        } else {
            // The joined members are merged into the stored list through the add path: existing
            // ids are replaced and new ids are appended.
            updateMembers(saveChannel, channel.getMembers(), true);
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onChannelJoined(saveChannel, channel.getMembers());
            }
        }
    }

    void onChannelLeave(Channel channel) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            updateMembers(saveChannel, channel.getMembers(), false);
            // The member count is copied from the event rather than counted from the list that
            // remains.
            saveChannel.setMemberCount(channel.getMemberCount());
        }
        // Listeners are called even when the channel is not stored, and in that case they receive
        // a null channel together with the event's members.
        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
            channelListener.onChannelLeft(saveChannel, channel.getMembers());
        }
    }

    void onChannelDelete(long channelId) {
        // Deletes by id and notifies listeners whether or not the channel was stored.
        channelRepository.deleteChannel(channelId);
        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
            channelListener.onChannelDeleted(channelId);
        }
    }

    void onChannelTyping(MemberTyping memberTyping) {
        Channel saveChannel = channelRepository.getChannelById(memberTyping.getChannelId());
        if (saveChannel != null && memberTyping.getMember() != null) {
            // Works on a copy of the stored list and sets it back afterwards. Only the first
            // member with a matching id is replaced by the typing payload. If no id matches, the
            // list is set back unchanged, and listeners are still notified.
            List<Member> members = new ArrayList<>(saveChannel.getMembers());
            for (int i = 0; i < members.size(); i++) {
                Member member = members.get(i);
                if (Objects.equals(member.getId(), memberTyping.getMember().getId())) {
                    members.set(i, memberTyping.getMember());
                    break;
                }
            }
            saveChannel.setMembers(members);
            // isTyping selects which listener method is called, and both receive the member from
            // the typing payload.
            if (memberTyping.isTyping()) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onMemberStartedTyping(saveChannel, memberTyping.getMember());
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onMemberStoppedTyping(saveChannel, memberTyping.getMember());
                }
            }
        }
    }

    void onChannelEvent(ChannelEvent event) {
        Channel saveChannel = channelRepository.getChannelById(event.getChannelId());
        // Events for channels that are not stored are dropped, with no fetch.
        if (saveChannel != null) {
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onChannelEvent(saveChannel, event);
            }
        }
    }

    void onChannelBlockedOrUnblock(Channel channel, boolean isBlocked) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            // The merged result is saved, but listeners receive only the channel id, not the
            // channel.
            updateRepoChannelWithEvent(channel);
            if (isBlocked) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelBlocked(channel.getId());
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelUnBlocked(channel.getId());
                }
            }
        }
    }

    void onReceiveSystemMessage(ChannelSystemMessage systemMessage) {
        Channel saveChannel = channelRepository.getChannelById(systemMessage.getChannelId());
        if (saveChannel != null) {
            UnreadCount unreadCount = systemMessage.getUnreads();
            // Copies the four per-channel counters from the unread payload onto the stored
            // channel. getUnreads must not return null. The two totals are only passed to
            // listeners and are not stored.
            saveChannel.setUnread(unreadCount.isMarkedAsUnread());
            saveChannel.setNewMessageCount(unreadCount.getUnreadMessageCount());
            saveChannel.setNewMentionCount(unreadCount.getUnreadMentionCount());
            saveChannel.setNewReactedMessageCount(unreadCount.getUnreadReactionCount());
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onTotalUnreadCountUpdated(saveChannel, unreadCount.getTotalUnreadChannelCount(), unreadCount.getTotalUnreadMessagesCount());
            }
        }
    }

    void onReceiveDeleteAllChannelMessages(Channel channel, boolean isForMe) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            // Clears only the last-message reference; the channel's message list is not touched
            // here.
            saveChannel.setLastMessage(null);
            if (isForMe) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onDeleteAllMessagesForMe(saveChannel);
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onDeleteAllMessagesForEveryone(saveChannel);
                }
            }
        }
    }

    void onReceiveChannelHideOrUnHide(Channel channel, boolean isHidden) {
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            // Merges with the response-style update and saves the result. Events for channels that
            // are not stored are ignored.
            repoChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(repoChannel);
            if (isHidden) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelHidden(repoChannel);
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelUnHidden(repoChannel);
                }
            }
        }
    }

    void onReceiveChannelAddMember(Channel channel) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            // Applies the added members through the add path. Listeners receive the event's
            // channel object, not the stored one, together with the delta members.
            updateMembers(saveChannel, channel.getMembers(), true);
            saveChannel.setMemberCount(channel.getMemberCount());
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onMembersAdded(channel, channel.getMembers());
            }
        }
    }

    void onReceiveChannelKickMember(Channel channel) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            // The kicked members are removed from the stored list. Listeners again receive the
            // event's channel rather than the stored copy.
            updateMembers(saveChannel, channel.getMembers(), false);
            saveChannel.setMemberCount(channel.getMemberCount());
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onMembersKicked(channel, channel.getMembers());
            }
        }
    }

    void onReceiveChannelMemberBlockedOrUnblock(Channel channel, boolean isBlocked) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            // Block and unblock both use the add path, so the affected members stay in the list
            // with their new data instead of being removed.
            updateMembers(saveChannel, channel.getMembers(), true);
            saveChannel.setMemberCount(channel.getMemberCount());
            if (isBlocked) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onMembersBlocked(channel, channel.getMembers());
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onMembersUnblocked(channel, channel.getMembers());
                }
            }
        }
    }

    void onReceiveChannelChangeOwner(Channel channel) {
        // The event must carry at least two members, the new owner and the previous one; otherwise
        // it is ignored before any lookup.
        if (channel.getMembers() == null || channel.getMembers().size() < 2)
            return;
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            Member newOwner = null;
            Member oldOwner = null;
            // A member whose role name equals "owner", ignoring case, becomes newOwner, and any
            // other member becomes oldOwner. Example: [A owner, B admin] gives newOwner A and
            // oldOwner B. With more entries the last match of each kind wins, and if no member is
            // named owner, newOwner stays null. Every member's role must be non-null.
            for (Member member : channel.getMembers()) {
                if (member.getRole().getName().equalsIgnoreCase("owner"))
                    newOwner = member;
                else oldOwner = member;
            }

            // Writes both members back with their new roles, and updates the current user's stored
            // role if that user is among them.
            updateMembers(saveChannel, channel.getMembers(), true);
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onOwnerChanged(saveChannel, oldOwner, newOwner);
            }
        }
    }

    void onReceiveChannelChangeMembersRole(Channel channel) {
        Channel saveChannel = channelRepository.getChannelById(channel.getId());
        if (saveChannel != null) {
            // Role changes go through the add path so the changed members replace their stored
            // entries by id.
            updateMembers(saveChannel, channel.getMembers(), true);
            for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                channelListener.onChangedMembersRole(saveChannel, channel.getMembers());
            }
        }
    }

    void onReceiveChannelMuteOrUnMute(Channel channel, boolean isMuted) {
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            repoChannel = channelUpdater.getUpdatedChannelFromEvent(repoChannel, channel);
            // The muted flag and the muted-until value are set from the event after the merge, so
            // they follow the event whatever the merge produced.
            repoChannel.setMuted(isMuted);
            repoChannel.setMutedTill(channel.getMutedTill());
            channelRepository.saveChannels(repoChannel);
            if (isMuted) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelMuted(repoChannel);
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelUnMuted(repoChannel);
                }
            }
        }
    }

    void onReceiveChannelPinOrUnpin(Channel channel, boolean pinned) {
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            repoChannel = channelUpdater.getUpdatedChannelFromEvent(repoChannel, channel);
            // pinnedAt is copied from the event after the merge. Pin and unpin both use this line,
            // with the event carrying the value to store.
            repoChannel.setPinnedAt(channel.getPinnedAt());
            channelRepository.saveChannels(repoChannel);
            if (pinned) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelPinned(repoChannel);
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onChannelUnPinned(repoChannel);
                }
            }
        }
    }

    void onReceiveChannelMark(Channel channel) {
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            repoChannel = channelUpdater.getUpdatedChannelFromEvent(repoChannel, channel);
            // The event's isUnread sets the stored flag and also chooses which listener method is
            // called below. The new-message count and both message-id pointers are taken from the
            // event as they are.
            repoChannel.setUnread(channel.isUnread());
            repoChannel.setNewMessageCount(channel.getNewMessageCount());
            repoChannel.setLastReceivedMessageId(channel.getLastReceivedMessageId());
            repoChannel.setLastDisplayedMessageId(channel.getLastDisplayedMessageId());
            channelRepository.saveChannels(repoChannel);
            if (channel.isUnread()) {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onMarkedUsUnread(repoChannel);
                }
            } else {
                for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                    channelListener.onMarkedUsRead(repoChannel);
                }
            }
        }
    }


    /**
     * Response field functions
     **/
    void createChannelResponse(Channel channel, Status status) {
        // A null status counts as success: only an explicit non-ok status or a null payload skips
        // the update. Most response handlers below open with this same guard.
        if ((status != null && !status.isOk()) || channel == null)
            return;
        channelRepository.saveChannels(channel);
    }

    void updateChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        // Merges into the stored copy when one exists; otherwise the response is saved as a new
        // channel.
        updateRepoChannelWithResponse(channel);
    }

    void addUsersToChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        // When the channel is not stored, the membership change is dropped and nothing is saved.
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            updateMembers(repoChannel, channel.getMembers(), true);
            repoChannel.setMemberCount(channel.getMemberCount());
        }
    }

    void deleteUsersFromChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            // Removes every stored member whose id appears in the response and takes the count
            // from the response.
            updateMembers(repoChannel, channel.getMembers(), false);
            repoChannel.setMemberCount(channel.getMemberCount());
        }
    }

    void onJoinChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        updateRepoChannelWithResponse(channel);
    }

    void onLeaveChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        // Leaving removes the channel from the repository entirely instead of removing the current
        // user from its members.
        channelRepository.deleteChannel(channel.getId());
    }

    void onDeleteChannelChannelResponse(long channelId, Status status) {
        // No payload to check here; deletion runs whenever the status is null or ok.
        if (status != null && !status.isOk()) {
            return;
        }
        channelRepository.deleteChannel(channelId);
    }

    void sendMessageResponse(Message message, Status status) {
        if ((status != null && !status.isOk()) || message == null)
            return;

        // Only a message reported as Sent moves the channel pointers. The sender's own message
        // becomes both the last received and the last displayed id. Example: with ids at 40 and a
        // sent message 41, both pointers become 41.
        if (message.getDeliveryStatus() == DeliveryStatus.Sent) {
            Channel channel = channelRepository.getChannelById(message.getChannelId());
            if (channel != null) {
                channel.setLastMessage(message);
                channel.setLastReceivedMessageId(message.getId());
                channel.setLastDisplayedMessageId(message.getId());
            }
        }
    }

    void getChannelsResponse(Channel[] channels, Status status) {
        // An empty array is also skipped, so saveChannels is only called from here with at least
        // one channel.
        if ((status != null && !status.isOk())
                || channels == null || channels.length == 0)
            return;
        channelRepository.saveChannels(channels);
    }

    void getChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk())
                || channel == null)
            return;
        channelRepository.saveChannels(channel);
    }

    void blockUnBlockChannelResponse(Channel[] channels, Status status) {
        if ((status != null && !status.isOk())
                || channels == null)
            return;

        // Each returned channel is handled on its own: it is merged and saved when stored, or
        // saved as new when not.
        for (Channel channel : channels) {
            Channel repoChannel = channelRepository.getChannelById(channel.getId());
            if (repoChannel != null) {
                repoChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
                channelRepository.saveChannels(repoChannel);
            } else channelRepository.saveChannels(channel);
        }
    }

    void hideUnHideChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk())
                || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        // Same merge-or-insert rule as blockUnBlockChannelResponse, for a single channel.
        if (repoChannel != null) {
            Channel updateChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(updateChannel);
        } else channelRepository.saveChannels(channel);
    }

    void muteUnMuteChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk())
                || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        // Merge-or-insert, as for hide/unhide. The mute fields come from whatever the response
        // carries.
        if (repoChannel != null) {
            Channel updateChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(updateChannel);
        } else channelRepository.saveChannels(channel);
    }

    void archiveUnArchiveChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk())
                || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        // Merge-or-insert for archive state, following the same pattern.
        if (repoChannel != null) {
            Channel updateChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(updateChannel);
        } else channelRepository.saveChannels(channel);
    }

    void blockUnBlockChannelMember(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            // Block and unblock both keep members in the list through the add path, and the count
            // comes from the response.
            updateMembers(repoChannel, channel.getMembers(), true);
            repoChannel.setMemberCount(channel.getMemberCount());
        }
    }

    void markMessagesAsReceivedResponse(MessageListMarker messageListMarker, Status status) {
        if ((status != null && !status.isOk()) || messageListMarker == null)
            return;
        Channel channel = channelRepository.getChannelById(messageListMarker.getChannelId());
        if (channel != null) {
            // The marker's id list must not be empty, because Collections.max throws on an empty
            // collection. The received pointer only moves forward. Example: stored 8 and ids [5,
            // 9, 7] give 9, while ids [3, 4] leave it at 8.
            long maxId = Collections.max(messageListMarker.getMessageIds());
            if (channel.getLastReceivedMessageId() < maxId)
                channel.setLastReceivedMessageId(maxId);
            // Boxed so that null can stand for "no last message"; the status of the last message
            // changes only if its id is among the acknowledged ids.
            Long lastMessageId = channel.getLastMessage() != null ?
                    channel.getLastMessage().getId() : null;
            if (lastMessageId != null && messageListMarker.getMessageIds().contains(lastMessageId))
                channel.getLastMessage().setDeliveryStatus(DeliveryStatus.Received);
        }
    }

    void markMessagesAsDisplayedResponse(MessageListMarker messageListMarker, Status status) {
        if ((status != null && !status.isOk()) || messageListMarker == null)
            return;
        Channel channel = channelRepository.getChannelById(messageListMarker.getChannelId());
        if (channel != null) {
            // Same forward-only rule as the received case, applied to the displayed pointer. The
            // id list must not be empty here either.
            long maxId = Collections.max(messageListMarker.getMessageIds());
            if (channel.getLastDisplayedMessageId() < maxId)
                channel.setLastDisplayedMessageId(maxId);
            Long lastMessageId = channel.getLastMessage() != null ?
                    channel.getLastMessage().getId() : null;
            if (lastMessageId != null && messageListMarker.getMessageIds().contains(lastMessageId))
                channel.getLastMessage().setDeliveryStatus(DeliveryStatus.Displayed);
        }
    }

    void pinUnpinChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            Channel updateChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(updateChannel);
        } else channelRepository.saveChannels(channel);
    }

    void editMessageResponse(Message message, Status status) {
        if ((status != null && !status.isOk()) || message == null)
            return;
        Channel channel = channelRepository.getChannelById(message.getChannelId());
        if (channel != null) {
            // The last message is replaced only when the edited message is the last one. The first
            // member is then refreshed from the message sender in either case.
            if (channel.getLastMessage() != null && channel.getLastMessage().getId() == message.getId())
                channel.setLastMessage(message);
            updatePeerIfNeeded(channel, message);
        }
    }

    void deleteMessageResponse(Message message, Status status) {
        if ((status != null && !status.isOk()) || message == null)
            return;
        Channel channel = channelRepository.getChannelById(message.getChannelId());
        // The returned message replaces the channel's last message only if it is that message;
        // otherwise the channel is left alone.
        if (channel != null && channel.getLastMessage() != null && channel.getLastMessage().getId() == message.getId())
            channel.setLastMessage(message);
    }

    void deleteAllMessagesResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            // After the merge, both the last message and the message list are cleared. When the
            // channel is not stored, the response is saved as it came.
            repoChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            repoChannel.setLastMessage(null);
            repoChannel.setMessages(null);
            channelRepository.saveChannels(repoChannel);
        } else
            channelRepository.saveChannels(channel);
    }

    public void markChannelResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        // Unlike the hide, mute and pin responses, a channel that is not stored is not inserted
        // here.
        if (repoChannel != null) {
            Channel updateChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(updateChannel);
        }
    }

    public void changeRolesResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            // Role changes replace the matching members by id and may update the current user's
            // stored role.
            updateMembers(repoChannel, channel.getMembers(), true);
            repoChannel.setMemberCount(channel.getMemberCount());
        }
    }

    public void changeOwnerResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        if (repoChannel != null) {
            // Owner changes use the same add path, so both the old and the new owner entries are
            // replaced with their new roles.
            updateMembers(repoChannel, channel.getMembers(), true);
            repoChannel.setMemberCount(channel.getMemberCount());
        }
    }

    public void addReactionResponse(Message message, Status status) {
        if ((status != null && !status.isOk()) || message == null)
            return;
        Channel channel = channelRepository.getChannelById(message.getChannelId());
        // Only the last message is kept in step with reaction responses; other messages are not
        // tracked here.
        if (channel != null && channel.getLastMessage() != null && channel.getLastMessage().getId() == message.getId())
            channel.setLastMessage(message);
    }

    public void deleteReactionResponse(Message message, Status status) {
        if ((status != null && !status.isOk()) || message == null)
            return;
        Channel channel = channelRepository.getChannelById(message.getChannelId());
        if (channel != null && channel.getLastMessage() != null && channel.getLastMessage().getId() == message.getId())
            channel.setLastMessage(message);
    }

    public void setMessageRetentionPeriodResponse(Channel channel, Status status) {
        if ((status != null && !status.isOk()) || channel == null)
            return;
        Channel repoChannel = channelRepository.getChannelById(channel.getId());
        // Merges the response into the stored copy. Nothing is saved when the channel is not
        // stored.
        if (repoChannel != null) {
            repoChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, channel);
            channelRepository.saveChannels(repoChannel);
        }
    }

    public void onReceiveThreadCreated(Channel channel) {
        // Only notifies listeners; the thread channel is not saved to the repository.
        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
            channelListener.onThreadCreated(channel);
        }
    }


    /**
     * Returns the object that was saved: the event itself when nothing was stored, otherwise the
     * merged channel. Callers then notify listeners with that saved object.
     */
    private Channel updateRepoChannelWithEvent(@NonNull Channel event) {
        Channel repoChannel = channelRepository.getChannelById(event.getId());
        if (repoChannel == null) {
            channelRepository.saveChannels(event);
            return event;
        } else {
            repoChannel = channelUpdater.getUpdatedChannelFromEvent(repoChannel, event);
            channelRepository.saveChannels(repoChannel);
            return repoChannel;
        }
    }

    /**
     * Same as updateRepoChannelWithEvent but uses the response merge, and it returns nothing.
     */
    private void updateRepoChannelWithResponse(@NonNull Channel response) {
        Channel repoChannel = channelRepository.getChannelById(response.getId());
        if (repoChannel == null) {
            channelRepository.saveChannels(response);
        } else {
            repoChannel = channelUpdater.getUpdatedChannelFromResponse(repoChannel, response);
            channelRepository.saveChannels(repoChannel);
        }
    }

    /**
     * Applies a member delta to the stored channel. Members are matched by id, and a duplicate id
     * in the delta lets the last entry win. When adding, members already in the stored list are
     * replaced in their existing positions, and ids not already in the list are appended.
     * When removing, every stored member whose id is in the delta is dropped. The adding path
     * requires repoChannel.getMembers() to be non-null, and members must never be null on either
     * path.
     */
    private void updateMembers(Channel repoChannel, List<Member> members, boolean isAdd) {
        // Index of the delta by id, used for replacement on add and for membership tests on
        // remove.
        Map<String, Member> memberMap = new HashMap<>();
        for (Member member : members) {
            memberMap.put(member.getId(), member);

            // When the current user appears in the delta, the stored user role becomes that
            // member's role name on add, or an empty string on remove. A member with an empty id
            // never changes the role. ClientWrapper.currentUser must be set.
            if (Objects.equals(member.getId(), ClientWrapper.currentUser.getId()) && !member.getId().isEmpty())
                if (isAdd) repoChannel.setUserRole(member.getRole().getName());
                else repoChannel.setUserRole("");

        }
        if (isAdd) {
            // Example for add: stored [A, B] with delta [B', C] becomes [A, B', C], with B' taking
            // B's position and C appended.
            List<Member> oldMembers = new ArrayList<>(repoChannel.getMembers());
            Set<String> oldIds = new HashSet<>();
            for (int i = 0; i < oldMembers.size(); i++) {
                Member member = oldMembers.get(i);
                oldIds.add(member.getId());
                Member updatedMember = memberMap.get(member.getId());
                if (updatedMember != null) {
                    oldMembers.set(i, updatedMember);
                }
            }
            for (Member member : members) {
                // oldIds.add returns false for an id that is already known, so an id repeated in
                // the delta is appended only once. The map lookup then supplies the last entry
                // given for that id.
                if (oldIds.add(member.getId())) oldMembers.add(memberMap.get(member.getId()));
            }
            repoChannel.setMembers(oldMembers);
        } else {
            // Example for remove: stored [A, B, C] with delta [B] becomes [A, C]. A null stored
            // list is left as null.
            if (repoChannel.getMembers() != null) {
                List<Member> remainingMembers = new ArrayList<>();
                for (Member member : repoChannel.getMembers()) {
                    if (memberMap.get(member.getId()) == null) {
                        remainingMembers.add(member);
                    }
                }
                repoChannel.setMembers(remainingMembers);
            }
        }
    }

    /**
     * Message events
     */
    private void onReceiveMessage(MessageAction action) {
        Message newMessage = action.getMessage();
        long channelId = newMessage.getChannelId();
        // With automatic delivery status enabled, each incoming message is acknowledged as
        // received at once. The result callback is empty, so the outcome is not used here.
        if (ChatClient.isEnableAutoSendMessageStatusDelivered() && newMessage.getIncoming()) {
            ClientWrapper.markMessagesAsReceived(channelId, new long[]{newMessage.getId()}, (marker, status) -> {
            });
        }
        Channel saveChannel = channelRepository.getChannelById(channelId);
        if (saveChannel == null) {
            // For an unknown channel, only the fetch-and-notify step runs. Unread counters, the
            // last message and the pointers are not updated on this path.
            getChannelAndSave(channelId, channel -> {
                for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                    messageListener.onMessage(channel, newMessage);
                }
            });
        } else {
            boolean isMine = !newMessage.getIncoming();
            // Unread counters change only for incoming messages that are Unmodified or Moderated
            // and not transient. Such a message also clears the channel's unread flag, which
            // onReceiveSystemMessage fills from isMarkedAsUnread.
            if ((newMessage.getState() == MessageState.Unmodified || newMessage.getState() == MessageState.Moderated)
                    && newMessage.getIncoming() && !newMessage.isTransient()) {
                updateUnreadCounts(saveChannel, newMessage);
                saveChannel.setUnread(false);
            }

            // Transient messages never become the last message, because the helper returns early
            // for them.
            updateChannelLastMessageIfNeeded(saveChannel, newMessage);

            // The peer entry is not refreshed from a deleted message.
            if (newMessage.getState() != MessageState.Deleted) {
                updatePeerIfNeeded(saveChannel, newMessage);
            }

            // The displayed pointer moves to this message when the channel has no last message, or
            // when this outgoing message is now the last message, so the user's own messages count
            // as seen.
            if (saveChannel.getLastMessage() == null ||
                    (saveChannel.getLastMessage().getId() == newMessage.getId() && isMine)) {
                saveChannel.setLastDisplayedMessageId(newMessage.getId());
            }

            for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                messageListener.onMessage(saveChannel, newMessage);
            }
        }
    }

    private void onEditMessage(MessageAction action) {
        Message message = action.getMessage();
        // A channel id of 0 is treated as missing, and the edit is ignored.
        if (message == null || message.getChannelId() == 0L) return;
        long channelId = message.getChannelId();
        Channel saveChannel = channelRepository.getChannelById(channelId);
        if (saveChannel == null) {
            getChannelAndSave(channelId, channel -> {
                for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                    messageListener.onMessageEdited(message);
                }
            });
        } else {
            // The last message is refreshed only when the edit targets it, and a transient edit
            // still leaves it unchanged.
            if (saveChannel.getLastMessage() != null && saveChannel.getLastMessage().getId() == message.getId())
                updateChannelLastMessageIfNeeded(saveChannel, message);
            if (message.getState() != MessageState.Deleted) {
                updatePeerIfNeeded(saveChannel, message);
            }

            for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                messageListener.onMessageEdited(message);
            }
        }
    }

    private void onDeleteMessage(MessageAction action) {
        Message message = action.getMessage();
        // Same guard as the edit handler. A deletion also refreshes no peer data.
        if (message == null || message.getChannelId() == 0L) return;
        long channelId = message.getChannelId();
        Channel saveChannel = channelRepository.getChannelById(channelId);
        if (saveChannel == null) {
            getChannelAndSave(channelId, channel -> {
                for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                    messageListener.onMessageDeleted(message);
                }
            });

        } else {
            // A deleted last message is replaced by the deleted version rather than cleared.
            if (saveChannel.getLastMessage() != null && saveChannel.getLastMessage().getId() == message.getId())
                updateChannelLastMessageIfNeeded(saveChannel, message);

            for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                messageListener.onMessageDeleted(message);
            }
        }
    }

    private void onReaction(MessageAction action, boolean isAdded) {
        Message message = action.getMessage();
        Reaction reaction = action.getReaction();
        // The action needs a message, a reaction and a non-zero channel id; otherwise it is
        // ignored.
        if (message == null || reaction == null || message.getChannelId() == 0L) return;
        long channelId = message.getChannelId();
        Channel saveChannel = channelRepository.getChannelById(channelId);
        if (saveChannel == null) {
            // For an unknown channel, listeners are notified after the fetch, and the
            // reacted-message counter is not changed.
            getChannelAndSave(channelId, channel -> {
                if (isAdded) {
                    for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                        messageListener.onReactionAdded(message, reaction);
                    }
                } else {
                    for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                        messageListener.onReactionDeleted(message, reaction);
                    }
                }
            });
        } else {
            // The last message is replaced with the reacted message so that its reactions stay
            // current.
            if (saveChannel.getLastMessage() != null && saveChannel.getLastMessage().getId() == message.getId())
                updateChannelLastMessageIfNeeded(saveChannel, message);

            // The reacted-message counter increases only for a reaction from another user.
            if (isAdded && !Objects.equals(action.getFrom().getId(), ClientWrapper.currentUser.getId())) {
                saveChannel.setNewReactedMessageCount(saveChannel.getNewReactedMessageCount() + 1);
            }

            if (isAdded) {
                for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                    messageListener.onReactionAdded(message, reaction);
                }
            } else {
                for (MessageListener messageListener : ClientWrapper.messageListeners.values()) {
                    messageListener.onReactionDeleted(message, reaction);
                }
            }
        }
    }

    private void onAddMarker(MessageAction action) {
        MessageListMarker messageListMarker = action.getMessageListMarker();
        // A missing marker or a channel id of 0 ends handling before any lookup.
        if (messageListMarker == null || messageListMarker.getChannelId() == 0L) return;
        long channelId = messageListMarker.getChannelId();
        Channel saveChannel = channelRepository.getChannelById(channelId);
        if (saveChannel == null) {
            getChannelAndSave(channelId, channel -> {
                // The marker name selects the listener method: "received" for delivery receipts,
                // "displayed" for read receipts, and any other name for the generic callback. On
                // this fetched path, pointers and delivery statuses are not touched.
                switch (action.getMessageListMarker().getName()) {
                    case "received":
                        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                            channelListener.onDeliveryReceiptReceived(channel, action.getFrom(), messageListMarker);
                        }
                        break;
                    case "displayed":
                        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                            channelListener.onReadReceiptReceived(channel, action.getFrom(), messageListMarker);
                        }
                        break;
                    default:
                        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                            channelListener.onMarkerReceived(channel, action.getFrom(), messageListMarker);
                        }
                        break;
                }
            });

        } else {
            // For a stored channel, receipts first update the last message and the pointers in the
            // helpers below, and then notify listeners.
            switch (action.getMessageListMarker().getName()) {
                case "received":
                    onDeliveryReceiptReceived(action, saveChannel, messageListMarker);
                    break;
                case "displayed":
                    onReadReceiptReceived(action, saveChannel, messageListMarker);
                    break;
                default:
                    for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
                        channelListener.onMarkerReceived(saveChannel, action.getFrom(), messageListMarker);
                    }
                    break;
            }
        }
    }

    /**
     * Marks the last message Displayed if its id is among the marker ids, and moves the displayed
     * pointer forward only. Example: pointer 12 and ids [10, 14] give 14, and a last message with
     * id 14 becomes Displayed.
     */
    private void onReadReceiptReceived(@NonNull MessageAction event, @NonNull Channel saveChannel, @NonNull MessageListMarker messageListMarker) {
        Message lastMessage = saveChannel.getLastMessage();
        if (lastMessage != null) {
            for (long mid : messageListMarker.getMessageIds()) {
                if (lastMessage.getId() == mid) {
                    lastMessage.setDeliveryStatus(DeliveryStatus.Displayed);
                    break;
                }
            }
        }

        // Reads the same marker through the action. Its id list must not be empty, or
        // Collections.max throws.
        long maxId = Collections.max(event.getMessageListMarker().getMessageIds());
        if (saveChannel.getLastDisplayedMessageId() < maxId)
            saveChannel.setLastDisplayedMessageId(maxId);

        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
            channelListener.onReadReceiptReceived(saveChannel, event.getFrom(), messageListMarker);
        }
    }

    /**
     * The received-side twin of onReadReceiptReceived: it sets Received on a matching last message
     * and moves lastReceivedMessageId forward only.
     */
    private void onDeliveryReceiptReceived(@NonNull MessageAction event, @NonNull Channel saveChannel, @NonNull MessageListMarker messageListMarker) {
        Message lastMessage = saveChannel.getLastMessage();
        if (lastMessage != null) {
            for (long mid : messageListMarker.getMessageIds()) {
                if (lastMessage.getId() == mid) {
                    lastMessage.setDeliveryStatus(DeliveryStatus.Received);
                    break;
                }
            }
        }

        long maxId = Collections.max(event.getMessageListMarker().getMessageIds());
        if (saveChannel.getLastReceivedMessageId() < maxId)
            saveChannel.setLastReceivedMessageId(maxId);

        for (ChannelListener channelListener : ClientWrapper.channelListeners.values()) {
            channelListener.onDeliveryReceiptReceived(saveChannel, event.getFrom(), messageListMarker);
        }
    }

    /**
     * Fetches the channel, saves it, and only then runs the callback, so callbacks run after the
     * save. On a non-ok status or a null channel, the error is logged, the callback never runs,
     * and listeners hear nothing about the event.
     */
    private void getChannelAndSave(long id, MyConsumer<Channel> channelCallback) {
        ClientWrapper.getChannel(id, new ChannelQueryParam(0, 5, 1, true), (channel, status) -> {
            if ((status != null && !status.isOk()) || channel == null) {
                Log.e("ContentValues", "onResult: couldn't get channel", status != null ? status.getError() : null);
                return;
            }
            channelRepository.saveChannels(channel);
            channelCallback.accept(channel);
        });
    }

    private void updateChannelLastMessageIfNeeded(Channel channel, Message message) {
        // A null or transient message leaves the current last message in place.
        if (message == null || message.isTransient())
            return;
        channel.setLastMessage(message);
    }

    private void updateUnreadCounts(Channel channel, Message message) {
        // Adds the message's display count rather than 1. The mention counter rises by at most one
        // per message, even if the current user is listed more than once. Example: counts 3 and 0,
        // display count 1, user mentioned gives 4 and 1. getMentionedUsers must not return null.
        channel.setNewMessageCount(channel.getNewMessageCount() + message.getDisplayCount());
        for (User user : message.getMentionedUsers()) {
            if (Objects.equals(user.getId(), ClientWrapper.currentUser.getId())) {
                channel.setNewMentionCount(channel.getNewMentionCount() + 1);
                break;
            }
        }
    }

    // Only the first member of the channel is compared with the message sender
    private void updatePeerIfNeeded(Channel channel, Message message) {
        // The channel's member list and the message's user must both be non-null. When the ids
        // match, the sender is passed to member.update.
        Iterator<Member> iterator = channel.getMembers().iterator();
        if (iterator.hasNext()) {
            Member member = iterator.next();
            User user = message.getUser();
            if (member.getId().equals(user.getId())) {
                member.update(user);
            }
        }
    }

    /**
     * A one-method callback, so the lambdas given to getChannelAndSave can implement it. It
     * receives the fetched channel after it has been saved.
     */
    interface MyConsumer<T> {
        void accept(T t);
    }
}
