/*
 * Base type for a chat channel. Subclasses supply the state getters and setLastMessage. The
 * concrete methods here turn each user action into a request object or a ClientWrapper call keyed
 * by getId(). Results come back later through the supplied callbacks. Reaction changes also
 * refresh the shared ChannelRepository cache by storing the reacted message as the cached
 * channel's last message. Equality and hashing use only the id, so two instances for the same
 * channel compare equal.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.message.DeleteMessageRequest;
import com.sytelin.chat.models.message.EditMessageRequest;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public abstract class Channel implements Serializable {

    static String TAG = Channel.class.getSimpleName();

    //获取渠道ID
    public abstract long getId();

    //获取信道创建时间
    public abstract long getCreatedAt();
    //频道更新时间的getter
    public abstract long getUpdatedAt();
    //获取频道最后消息的getter
    public abstract Message getLastMessage();
    //频道是否已静音
    public abstract boolean muted();
    //获取静音到期时间的getter
    public abstract Date muteExpireDate();
    //获取元数据
    public abstract String getMetadata();
    //获取标签的getter
    public abstract String getLabel();
    //获取频道未读消息计数的getter
    public abstract long getUnreadMessageCount();

    /**
     * Used by the reaction methods to overwrite the last message of the cached channel before that
     * channel is saved back to the repository.
     */
    public abstract void setLastMessage(Message lastMessage);

    //删除频道
    //参数：deletechannelcallback–删除回调。
    public void delete(@NonNull ActionCallback deleteChannelCallback) {
        // Each action below builds a one-shot request from the current id and runs it at once. The
        // request object is not kept, so nothing is shared between calls.
        new DeleteChannelRequest(getId()).execute(deleteChannelCallback);
    }

    //清除频道历史记录
    //参数：clearchannelcallback–清除历史回调。
    public void clearHistory(@NonNull ActionCallback clearChannelCallback) {
        new ClearChannelRequest(getId()).execute(clearChannelCallback);
    }

    //隐藏频道
    //参数：hidechannelcallback-隐藏频道回调。
    public void hide(@NonNull ChannelCallback hideChannelCallback) {
        new HideChannelRequest(getId()).execute(hideChannelCallback);
    }

    //取消隐藏频道
    //参数：unhidechannelcallback–取消隐藏频道回调。
    public void unHide(@NonNull ChannelCallback unHideChannelCallback) {
        new UnHideChannelRequest(getId()).execute(unHideChannelCallback);
    }

    //标记为未读
    //参数：markasunreadchannelcallback–将频道标记为未读的回调。
    public void markUsUnread(@NonNull ChannelCallback markUsUnreadChannelCallback) {
        new MarkAsUnreadChannelRequest(getId()).execute(markUsUnreadChannelCallback);
    }


    //静音频道
    //参数：mutechannelcallback-静音频道回调。
    public void mute(@NonNull ChannelCallback muteChannelCallback) {
        // Same path as mute(Long, callback), with the interval fixed at 0L.
        new MuteChannelRequest(getId(), 0L).execute(muteChannelCallback);
    }

    //静音频道
    //参数：interval-静音间隔。
    //参数：mutechannelcallback-静音频道回调。
    public void mute(Long interval, @NonNull ChannelCallback muteChannelCallback) {
        // interval is a boxed Long passed straight to the request, so a null value is not replaced
        // with 0L here.
        new MuteChannelRequest(getId(), interval).execute(muteChannelCallback);
    }

    //Unmute频道
    public void unMute(@NonNull ChannelCallback unMuteChannelCallback) {
        new UnMuteChannelRequest(getId()).execute(unMuteChannelCallback);
    }

    //将所有消息标记为已送达
    public void markAllMessagesAsDelivered() {
        // Only the last message's id is sent, and nothing is sent when there is no last message or
        // its id is 0. The reply callback is empty, so the caller never sees the outcome.
        if (getLastMessage() != null && getLastMessage().getId() != 0) {
            ClientWrapper.markMessagesAsReceived(getId(), new long[]{getLastMessage().getId()}, (message, status) -> {
            });
        }
    }

    //将所有消息标记为已读
    public void markAllMessagesAsRead() {
        if (getLastMessage() != null && getLastMessage().getId() != 0) {
            // Same rule as markAllMessagesAsDelivered: only the last message's id is marked as
            // displayed, and the result is ignored.
            ClientWrapper.markMessagesAsDisplayed(getId(), new long[]{getLastMessage().getId()}, (message, status) -> {
            });
        }
    }

    //开始键入
    public void startTyping() {
        ClientWrapper.startTyping(getId());
    }

    //停止打字
    public void stopTyping() {
        ClientWrapper.stopTyping(getId());
    }

    //发送消息
    //Params: message – a message.
    //参数：messageCallback–发送消息回调。
    public Message sendMessage(@NonNull Message message, @NonNull MessageCallback sendMessageCallback) {
        // Returns whatever ClientWrapper.sendMessage returns at once, while the final outcome
        // arrives later through sendMessageCallback.
        return ClientWrapper.sendMessage(getId(), message, new VMessageCallback() {
            @Override
            public void onResult(Message message, Status status) {
                // A null status counts as success, so the callback gets onResult with the message
                // passed back by the wrapper.
                if (status != null && status.getError() != null)
                    sendMessageCallback.onError(status.getError());
                else sendMessageCallback.onResult(message);
            }
        });
    }

    //按ID向消息添加反应
    //参数：messageId-消息id。
    //key–反应密钥。
    //score–反应的分数。
    //reason–反应的原因。
    //enforceUniqueReaction–确保每个键只有一个反应的标志。
    //messageCallback–添加反应回调。
    public void addReactionWithMessageId(long messageId, @NonNull String key, short score, String reason, boolean enforceUniqueReaction, @NonNull MessageCallback messageCallback) {
        ClientWrapper.addReaction(getId(), messageId, key, score, reason, enforceUniqueReaction,
                new VMessageCallback() {
                    @Override
                    public void onResult(Message message, Status status) {
                        if (status != null && status.getError() != null)
                            messageCallback.onError(status.getError());
                        else {
                            // The shown ChannelRepository answers getChannelById synchronously, so
                            // the cached channel is updated and saved before
                            // messageCallback.onResult runs. If the channel was never cached, the
                            // lookup yields null and nothing is stored.
                            IRepository repository = ChannelRepository.getInstance();
                            repository.getChannelById(message.getChannelId(), new VChannelCallback() {
                                @Override
                                public void onResult(Channel channel, Status status) {
                                    if (channel != null) {
                                        channel.setLastMessage(message);
                                        repository.saveChannels(channel);
                                    }
                                }
                            });
                            messageCallback.onResult(message);
                        }
                    }
                });
    }

    //按id从消息中删除反应
    //参数：messageId–消息id。
    //key-要删除的反应密钥。
    //messageCallback–删除反应回调。
    public void deleteReactionWithMessageId(long messageId, @NonNull String key, @NonNull MessageCallback messageCallback) {
        ClientWrapper.deleteReaction(getId(), messageId, key, new VMessageCallback() {
            @Override
            public void onResult(Message message, Status status) {
                if (status != null && status.getError() != null)
                    messageCallback.onError(status.getError());
                else {
                    // Same cache refresh as addReactionWithMessageId. The channel is found by the
                    // message's own channel id, not by this channel's getId().
                    IRepository repository = ChannelRepository.getInstance();
                    repository.getChannelById(message.getChannelId(), new VChannelCallback() {
                        @Override
                        public void onResult(Channel channel, Status status) {
                            if (channel != null) {
                                channel.setLastMessage(message);
                                repository.saveChannels(channel);
                            }
                        }
                    });

                    messageCallback.onResult(message);
                }
            }
        });
    }

    //编辑消息
    //参数：message–编辑消息。
    //参数：messageCallback–的消息回调。
    public void editMessage(@NonNull Message message, @NonNull MessageCallback messageCallback) {
        new EditMessageRequest(message).execute(messageCallback);
    }

    //删除消息
    //参数：messagetoDelete-消息删除。
    //参数：messageCallback–的消息回调。
    public void deleteMessage(@NonNull Message messageToDelete, @NonNull MessageCallback messageCallback) {
        new DeleteMessageRequest(messageToDelete).execute(messageCallback);
    }

    //删除消息
    //参数：messageid–消息id。
    //参数：messageCallback–的消息回调。
    public void deleteMessage(long messageId, @NonNull MessageCallback messageCallback) {
        // Builds a minimal Message holding only the id, this channel's id and the Deleted state,
        // then reuses the DeleteMessageRequest path.
        Message message = new Message(messageId, getId(), MessageState.Deleted);
        deleteMessage(message, messageCallback);
    }

    //通过渠道id获取渠道请求
    //参数：channelId–渠道id。
    public static GetChannelRequest getChannelRequest(long channelId) {
        // Static factory. The request is returned without being run here, so the caller must run
        // it.
        return new GetChannelRequest(channelId);
    }

    //渠道类型
    public enum Type {
        Private,
        Public,
        Direct
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so that it stays consistent with equals, which compares only
        // getId().
        return Objects.hash(getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof lets one Channel subclass equal an instance of another subclass when their
        // ids match. Other fields, such as metadata or unread count, are ignored.
        if (!(obj instanceof Channel)) return false;
        Channel that = (Channel) obj;
        return getId() == that.getId();
    }
}
