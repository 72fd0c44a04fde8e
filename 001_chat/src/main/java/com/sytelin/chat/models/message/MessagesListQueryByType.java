/*
 * Pages through one channel's messages filtered by a type string, starting either from a message
 * id or from a point in time. The Builder fixes the channel, type, page size, order and thread
 * flag. Each loadNext overload sets the direction, anchor and query mode, then calls load().
 * load() hands this query object to ClientWrapper.getMessagesByType, and its callback updates the
 * shared loading and hasNext flags before passing the messages or the error to the caller's
 * MessagesCallback.
 */
package com.sytelin.chat.models.message;

import android.util.Log;

import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.Types;
import com.sytelin.chat.sytelin_callbacks.MessagesCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListQueryByType {
    private static final String TAG = MessagesListQueryByType.class.getSimpleName();
    /**
     * Anchor state for the next request: messageId and time are overwritten by the loadNext
     * overloads, and load() treats a nonzero messageId as a request to query by id.
     */
    private long channelId;
    private long messageId;
    private long time;
    private int count;
    private boolean loading;
    private boolean reversed;
    /**
     * Starts true, so a new query reports more to load before any response; after that, each
     * successful response sets it from the page.
     */
    private boolean hasNext = true;
    private boolean isThread;
    Types.Direction direction;
    MessagesListQuery.ListQueryMessageBy queryMessageBy;
    private ListQueryPage listQueryPage;
    String type;


    private MessagesListQueryByType(Builder builder) {
        this.channelId = builder.channelId;
        this.messageId = builder.messageId;
        this.time = builder.time;
        this.count = builder.count;
        this.queryMessageBy = builder.queryMessageBy;
        this.reversed = builder.reversed;
        this.type = builder.type;
        this.isThread = builder.isThread;
    }

    /**
     * Anything not set keeps these defaults: query by id, page size 10, natural order, not a
     * thread.
     */
    public static class Builder {
        private final long channelId;
        private long messageId;
        private long time;
        private MessagesListQuery.ListQueryMessageBy queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageById;
        private int count = 10;
        private boolean reversed = false;
        private String type = "";
        private boolean isThread = false;


        public Builder(long channelId, String type) {
            this.channelId = channelId;
            this.type = type;
        }

        public Builder messageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder time(long time) {
            this.time = time;
            return this;
        }

        public Builder queryMessageBy(MessagesListQuery.ListQueryMessageBy queryMessageBy) {
            this.queryMessageBy = queryMessageBy;
            return this;
        }

        public Builder limit(int count) {
            this.count = count;
            return this;
        }

        public Builder reversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }

        /**
         * Returns nothing, unlike the other setters, so call it as a separate statement before
         * build(); the query copies the flag once, when it is constructed.
         */
        public void setIsThread(boolean thread) {
            isThread = thread;
        }

        public MessagesListQueryByType build() {
            return new MessagesListQueryByType(this);
        }
    }


    /**
     * Anchors the next page at the given message id and forces the by-id mode; the Long is
     * unboxed, so it must not be null.
     */
    public void loadNext(Long messageId, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        this.messageId = messageId;
        this.queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback);
    }

    /**
     * The time is stored as epoch milliseconds. messageId is cleared, so load() keeps the by-time
     * query.
     */
    public void loadNext(Date time, MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        this.time = time.getTime();
        this.messageId = 0;
        this.queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback);
    }

    /**
     * Reuses whatever messageId is stored, whether from the builder or an earlier call, and
     * switches the mode back to by id even after a by-time load.
     */
    public void loadNext(MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        this.queryMessageBy = MessagesListQuery.ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback);
    }

    /**
     * Marks the query as loading, settles the query mode, then passes this query and a callback to
     * ClientWrapper; that callback is the only place loading is cleared.
     */
    void load(MessagesCallback messagesCallback) {
        VMessagesCallback vMessagesCallback = new VMessagesCallback() {
            @Override
            public void onResult(Message[] messages, ListQueryPage page, Status status) {
                try {
                    // A reported error ends the load without touching hasNext; if status itself is
                    // null, the resulting NullPointerException is swallowed and handling falls
                    // through to the message checks.
                    if (status.getError() != null) {
                        loading = false;
                        messagesCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {
                }
                // A null array is passed on as a null list, and the stored page and hasNext are
                // left as they were.
                if (messages == null) {
                    loading = false;
                    messagesCallback.onResult(null);
                    return;
                }
                listQueryPage = page;
                Log.i(TAG, "onResult: " + Arrays.asList(messages).toString());
                // Arrays.asList is a view over the array, so Collections.reverse reverses the
                // array in place; for example, ids 5, 6, 7 reach the caller as 7, 6, 5.
                if (reversed) {
                    List<Message> mList = Arrays.asList(messages);
                    Collections.reverse(mList);
                    messages = mList.toArray(new Message[0]);
                }
                hasNext = !page.isLastPage();
                loading = false;

                messagesCallback.onResult(Arrays.asList(messages));
            }
        };
        // Set before the wrapper call, because a synchronous answer would otherwise clear it first
        // and then be overwritten with true.
        loading = true;
        Log.i(TAG, "load: messages query started");
        // A nonzero messageId makes the query go by id; loadNext(Date) clears it first.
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

    public void setLimit(int limit) {
        this.count = limit;
    }
}
