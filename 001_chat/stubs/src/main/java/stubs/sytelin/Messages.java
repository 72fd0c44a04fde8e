/*
 * Stand-in for the native library "sytelin": messages, reactions, markers, typing and attachments
 * on the in-memory server.
 */
package stubs.sytelin;

import com.sytelin.chat.callback.VAttachmentsCallback;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.callback.VMessageListMarkerCallback;
import com.sytelin.chat.callback.VMessageMarkersCallback;
import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.callback.VReactionsCallback;
import com.sytelin.chat.models.attachment.AttachmentListQuery;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageMarkerListQuery;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.MessagesListQueryByType;
import com.sytelin.chat.models.message.ReactionsListQuery;

public final class Messages {

    private Messages() {
    }

    static void nsendMessage(long channelId, Message message, VMessageCallback callback) {
        throw new UnsupportedOperationException("nsendMessage");
    }

    static void nsendDirectMessage(String userId, Message message, VMessageCallback callback) {
        throw new UnsupportedOperationException("nsendDirectMessage");
    }

    static Message ncreateMessage(long channelId, Message message) {
        throw new UnsupportedOperationException("ncreateMessage");
    }

    static void ngetChannelAttachments(AttachmentListQuery attachmentListQuery, VAttachmentsCallback callback) {
        throw new UnsupportedOperationException("ngetChannelAttachments");
    }

    static void nmarkMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        throw new UnsupportedOperationException("nmarkMessagesAsReceived");
    }

    static void nmarkMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        throw new UnsupportedOperationException("nmarkMessagesAsDisplayed");
    }

    static void nmarkMessages(long channelId, long[] messageIds, String marker, VMessageListMarkerCallback callback) {
        throw new UnsupportedOperationException("nmarkMessages");
    }

    static void ngetMessages(MessagesListQuery messagesListQuery, VMessagesCallback callback) {
        throw new UnsupportedOperationException("ngetMessages");
    }

    static void ngetMessagesByType(MessagesListQueryByType messagesListQuery, VMessagesCallback callback) {
        throw new UnsupportedOperationException("ngetMessagesByType");
    }

    static void ngetMessagesById(long channelId, long[] messageIds, VMessagesCallback callback) {
        throw new UnsupportedOperationException("ngetMessagesById");
    }

    static void ngetMessageMarkers(MessageMarkerListQuery messageMarkerListQuery, VMessageMarkersCallback callback) {
        throw new UnsupportedOperationException("ngetMessageMarkers");
    }

    static void neditMessage(Message message, VMessageCallback callback) {
        throw new UnsupportedOperationException("neditMessage");
    }

    static void ndeleteMessage(Message message, boolean onlyForMe, boolean permanently, VMessageCallback callback) {
        throw new UnsupportedOperationException("ndeleteMessage");
    }

    static void nstartTyping(long channelId) {
        throw new UnsupportedOperationException("nstartTyping");
    }

    static void nstopTyping(long channelId) {
        throw new UnsupportedOperationException("nstopTyping");
    }

    static void nsendEvent(long channelId, String event) {
        throw new UnsupportedOperationException("nsendEvent");
    }

    static void naddReaction(long channelId, long messageId, String key, int score, String reason, boolean enforceUnique, VMessageCallback callback) {
        throw new UnsupportedOperationException("naddReaction");
    }

    static void ndeleteReaction(long channelId, long messageId, String key, VMessageCallback callback) {
        throw new UnsupportedOperationException("ndeleteReaction");
    }

    static void ngetReactions(ReactionsListQuery reactionsListQuery, VReactionsCallback callback) {
        throw new UnsupportedOperationException("ngetReactions");
    }
}
