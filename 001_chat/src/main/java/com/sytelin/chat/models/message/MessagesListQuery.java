/*
 * Loads pages of messages from a channel or a thread around an anchor that is either a message id
 * or a time, in the previous, next or near direction. Each load method records the direction, the
 * anchor and whether to go by id or by time on the query, then load() hands the query itself and a
 * callback to ClientWrapper.getMessages. The callback stores the returned page and its next token,
 * optionally reverses the messages, updates hasNext and clears the loading flag before passing the
 * list on. The builder fixes the channel or thread, page size, ordering and search filter once.
 */
package com.sytelin.chat.models.message;

import android.util.Log;

import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.Types;
import com.sytelin.chat.sytelin_callbacks.MessagesCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListQuery {
    private static final String TAG = MessagesListQuery.class.getSimpleName();

    public enum ListQueryMessageBy {
        ListQueryMessageById, ListQueryMessageByTime
    }

    private long messageId;
    private long channelId;
    private long threadId;
    private long time;
    private int limit;
    private boolean reversed;
    private boolean loading;
    private boolean hasNext = true;
    private ListQueryMessageBy queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
    private MessageSearchQuery searchQuery;
    private Types.Direction direction = Types.Direction.DirectionPrevious;
    private String nextToken = "";

    private ListQueryPage listQueryPage;
    /**
     * These keep the builder's starting id and time; no load call changes them.
     */
    private final long initialTime;
    private final long initialMessageId;

    private MessagesListQuery(Builder builder) {
        this.messageId = builder.messageId;
        this.time = builder.time;
        this.limit = builder.count;
        this.initialMessageId = builder.messageId;
        this.initialTime = builder.time;
        this.reversed = builder.reversed;
        this.searchQuery = builder.searchQuery;
        // The builder's single id fills either threadId or channelId, leaving the other at zero.
        if (builder.isThread)
            this.threadId = builder.channelId;
        else
            this.channelId = builder.channelId;
    }

    public static class Builder {
        private final long channelId;
        private long messageId;
        private long time;
        /**
         * Page size defaults to 10 messages.
         */
        private int count = 10;
        private boolean reversed = false;
        private boolean isThread = false;
        private MessageSearchQuery searchQuery;

        public Builder(long channelId) {
            this.channelId = channelId;
        }

        public Builder setLimit(int count) {
            this.count = count;
            return this;
        }

        public Builder setReversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }

        public Builder setIsThread(boolean isThread) {
            this.isThread = isThread;
            return this;
        }

        public Builder setSearchQuery(MessageSearchQuery searchQuery) {
            this.searchQuery = searchQuery;
            return this;
        }

        public MessagesListQuery build() {
            return new MessagesListQuery(this);
        }
    }

    /**
     * A null messageId throws NullPointerException when unboxed into the field, before any request
     * is made.
     */
    public void loadPrev(Long messageId, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionPrevious;
        this.messageId = messageId;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    public void loadPrev(Date date, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionPrevious;
        this.time = date.getTime();
        this.messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback, false);
    }

    /**
     * The parameterless loads reuse whatever messageId and time the last anchored call or the
     * builder left, since nothing here moves them on from results; after a date-based load
     * messageId is 0, yet the mode is still reset to by-id.
     */
    public void loadPrev(MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionPrevious;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    public void loadNext(Long messageId, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        this.messageId = messageId;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    public void loadNext(Date date, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        time = date.getTime();
        this.messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback, false);
    }

    public void loadNext(MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    /**
     * Near loads judge hasNext by whether a full page came back rather than by the page's
     * last-page flag.
     */
    public void loadNear(long messageId, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNear;
        this.messageId = messageId;
        // The engine reads the query later, so the near mode is left in place for it.
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, true);
    }

    public void loadNear(Date date, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNear;
        this.time = date.getTime();
        this.messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback, true);
    }

    void load(MessagesCallback messagesCallback, boolean isNear) {
        // Built first but run only when ClientWrapper reports back; it writes the query's state
        // from that result.
        VMessagesCallback vMessagesCallback = (messages, page, status) -> {
            try {
                // A null status throws inside getError and is swallowed, so the result is then
                // treated as a success.
                if (status.getError() != null) {
                    loading = false;
                    messagesCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            // A null array is forwarded as null, leaving the page, token and hasNext from the
            // previous load.
            if (messages == null) {
                loading = false;
                messagesCallback.onResult(null);
                return;
            }
            this.listQueryPage = page;
            // A null page would throw here, since its token is read without a check.
            this.nextToken = page.getNextToken();
            Log.i(TAG, "onResult: " + Arrays.asList(messages));
            if (reversed) {
                // Arrays.asList is a view over the received array, so reversing the list reorders
                // that array before it is copied.
                List<Message> mList = Arrays.asList(messages);
                Collections.reverse(mList);
                messages = mList.toArray(new Message[0]);
            }
            if (isNear) {
                // Example: with limit 10, ten messages set hasNext true and seven set it false;
                // one flag serves every direction.
                this.hasNext = this.limit == messages.length;
            } else {
                this.hasNext = !page.isLastPage();
            }
            loading = false;
            messagesCallback.onResult(Arrays.asList(messages));
        };
        // Raised before the request, so a callback that runs during getMessages still leaves it
        // false afterwards.
        loading = true;
        Log.i(TAG, "load: messages query started");
        // A nonzero messageId makes the query go by id; the date-based loads clear it first.
        if (messageId != 0)
            queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        ClientWrapper.getMessages(this, vMessagesCallback);
    }

    public boolean loading() {
        return loading;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public Types.Direction getDirection() {
        return direction;
    }

    /**
     * A new limit also changes the full-page test for a near load whose callback has not yet run.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
