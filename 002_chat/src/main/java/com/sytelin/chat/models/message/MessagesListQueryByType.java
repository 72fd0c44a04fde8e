/*
 * Pages forwards through one channel's messages of a given type, by message id or by time. Each
 * loadNext overload sets the anchor and query kind on this object's fields. load then passes the
 * object to ClientWrapper.getMessagesByType. The callback clears loading, may reverse the order
 * and sets hasNext from the page's last-page flag. Unlike MessagesListQuery, it offers no previous
 * or near loads and always fills channelId from the builder.
 */
package com.sytelin.chat.models.message;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.Types;
import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.MessagesCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * PARAMS:
 * <p>
 * type - message type to query
 * count - limit of items
 * ListQueryMessageBy - messages query term, by time or by messageId
 * direction - request direction, next only for pagination
 * reversed - whether return in ascending order or descending order
 */

public class MessagesListQueryByType {

    private static final String TAG = MessagesListQueryByType.class.getSimpleName();


    private int count;
    private long messageId;
    private long time;
    private long channelId;
    private boolean loading;
    private boolean hasNext = true;
    MessagesListQuery.ListQueryMessageBy queryMessageBy;
    Types.Direction direction;
    private boolean reversed;
    private MessagesPage messagesPage;
    /**
     * Message type sent with each request, taken from the Builder constructor argument.
     */
    String type;

    public static class Builder {
        private final long channelId;
        private long messageId;
        private long time;
        private int count = 10;
        private MessagesListQuery.ListQueryMessageBy queryMessageBy;
        private boolean reversed = false;
        private String type = "";
        private boolean isThread = false;

        public Builder(long channelId, String type) {
            this.channelId = channelId;
            this.type = type;
        }

        // Default value 10
        public Builder limit(int count) {
            this.count = count;
            return this;
        }

        public Builder reversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }

        public void setIsThread(boolean thread) {
            this.isThread = thread;
        }

        public MessagesListQueryByType build() {
            return new MessagesListQueryByType(this);
        }
    }

    private MessagesListQueryByType(Builder builder) {
        channelId = builder.channelId;
        messageId = builder.messageId;
        time = builder.time;
        count = builder.count;
        queryMessageBy = builder.queryMessageBy;
        reversed = builder.reversed;
        type = builder.type;

    }

    /**
     * Pages forwards from the given id; a null argument throws NullPointerException on unboxing
     * into the long field.
     */
    public void loadNext(Long messageId, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        this.messageId = messageId;
        queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback);
    }

    /**
     * Anchors on the date's epoch milliseconds and zeroes messageId, so load does not switch the
     * query back to an id query.
     */
    public void loadNext(Date date, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        time = date.getTime();
        messageId = 0;
        queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback);
    }

    /**
     * Sends an id query with messageId 0 and leaves time as the last load set it.
     */
    public void loadNext(final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        messageId = 0;
        queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback);
    }


    /**
     * Creates the result callback and sets loading, then hands this object to
     * ClientWrapper.getMessagesByType, which reads the fields set by loadNext.
     */
    void load(final MessagesCallback messagesCallback) {

        VMessagesCallback vMessagesCallback = new VMessagesCallback() {
            @Override
            public void onResult(Message[] messages, MessagesPage page, Status status) {
                // A null status throws inside the try; the exception is caught and the result is
                // treated as a success.
                try {
                    if (status.getError() != null) {
                        loading = false;
                        messagesCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }


                // A null array is passed on as a null list, and hasNext is left unchanged.
                if (messages == null) {
                    loading = false;
                    messagesCallback.onResult(null);
                    return;
                }
                messagesPage = page;
                Log.i(TAG, "onResult: " + Arrays.asList(messages).toString());
                // Reversing the list returned by Arrays.asList reverses the backing array in place
                // before it is copied.
                if (reversed) {
                    List<Message> mList = Arrays.asList(messages);
                    Collections.reverse(mList);
                    messages = mList.toArray(new Message[0]);
                }
                // Only the page flag decides hasNext here, so page must be non-null whenever
                // messages is.
                hasNext =  !page.isLastPage;
                // Cleared before the caller's callback, so loading() already reads false inside
                // it.
                loading = false;
                messagesCallback.onResult(Arrays.asList(messages));
            }
        };
        loading = true;
        Log.i(TAG, "load: messages query started");
        // A nonzero messageId forces an id query; loadNext(Date) clears it first, so it keeps the
        // time it set.
        if (messageId != 0) {
            queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageById;
        }
        ClientWrapper.getMessagesByType(this, vMessagesCallback);
    }

    public boolean loading() {
        return loading;
    }


    public boolean getHasNext() {
        return hasNext;
    }


    /**
     * Applies to the next load only; a request already sent keeps its old count.
     */
    public void setLimit(int limit) {
        this.count = limit;
    }

}
