/*
 * Pages through a channel's or a thread's messages by message id or by time: backwards, forwards
 * or around one point. Each load method writes the direction, anchor and query kind into this
 * object's own fields. load then hands the whole object to ClientWrapper.getMessages, which reads
 * those fields. The result callback clears the loading flag, may reverse the order and recomputes
 * hasNext before passing a list to the caller's MessagesCallback. Every call overwrites the same
 * fields, so overlapping loads on one object share one state.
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
 * Use this class for getting messages
 * by initial, pagination or around only
 * <p>
 * PARAMS:
 * <p>
 * count - limit of items
 * ListQueryMessageBy - messages query term, by time or by messageId
 * direction - request direction: next/prev for pagination, near for around
 * reversed - whether return in ascending order or descending order
 */

public class MessagesListQuery {
    private static final String TAG = MessagesListQuery.class.getSimpleName();

    private int count;
    private long messageId;
    /**
     * Copies of the builder's anchor id and time, fixed at construction while messageId and time
     * change with each load.
     */
    private final long initialMessageId;
    private long time;
    private final long initialTime;
    private long channelId;
    private boolean loading;
    /**
     * Starts true before any result arrives; each successful result recomputes it.
     */
    private boolean hasNext = true;
    ListQueryMessageBy queryMessageBy;
    Types.Direction direction;
    private boolean reversed;
    /**
     * Filled instead of channelId when the builder is marked as a thread, so only one of the two
     * is nonzero.
     */
    private long threadId;
    private MessagesPage messagesPage;

    public enum ListQueryMessageBy {
        ListQueryMessageById,
        ListQueryMessageByTime
    }

    public static class Builder {
        private final long channelId;
        private long messageId;
        private long time;
        private int count = 10;
        private ListQueryMessageBy queryMessageBy;
        private boolean reversed = false;
        private boolean isThread = false;

        public Builder(long channelId) {
            this.channelId = channelId;
        }

        // Default value 10
        public Builder setLimit(int count) {
            this.count = count;
            return this;
        }
        public Builder setReversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }
        /**
         * Returns void, so it cannot be chained like the other setters; call it before build,
         * since the constructor reads isThread only once.
         */
        public void setIsThread(boolean thread) {
            this.isThread = thread;
        }

        public MessagesListQuery build() {
            return new MessagesListQuery(this);
        }
    }

    private MessagesListQuery(Builder builder) {
        messageId = builder.messageId;
        time = builder.time;
        count = builder.count;
        queryMessageBy = builder.queryMessageBy;
        initialMessageId = builder.messageId;
        initialTime = builder.time;
        reversed = builder.reversed;
        // The builder's single id goes either to threadId or to channelId, never to both.
        if (builder.isThread)
            threadId = builder.channelId;
        else channelId = builder.channelId;

    }

    /**
     * Pages backwards from the given message id; a null argument throws NullPointerException when
     * it is unboxed into the long field.
     */
    public void loadPrev(Long messageId, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionPrevious;
        this.messageId = messageId;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    /**
     * Anchors on the date's epoch milliseconds and zeroes messageId, so the check in load keeps
     * the time query.
     */
    public void loadPrev(Date date, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionPrevious;
        time = date.getTime();
        messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback, false);
    }

    /**
     * Sends an id query with messageId 0 and leaves the time field as the last load set it.
     */
    public void loadPrev(final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionPrevious;
        messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    /**
     * Pages forwards from the given message id; a null argument fails on unboxing, as in loadPrev.
     */
    public void loadNext(Long messageId, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        this.messageId = messageId;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    /**
     * Same as the Date form of loadPrev, but in the next direction.
     */
    public void loadNext(Date date, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        time = date.getTime();
        messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback, false);
    }

    /**
     * Id query with messageId 0 in the next direction; time is left unchanged.
     */
    public void loadNext(final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNext;
        messageId = 0;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, false);
    }

    /**
     * Passes isNear as true, so hasNext comes from the page size and not from the page flag. The
     * earlier query kind is restored as soon as load returns, so later calls start from it again.
     */
    public void loadNear(long messageId, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNear;
        this.messageId = messageId;
        ListQueryMessageBy queryBy = queryMessageBy;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        load(messagesCallback, true);
        queryMessageBy = queryBy;
    }

    public void loadNear(Date date, final MessagesCallback messagesCallback) {
        direction = Types.Direction.DirectionNear;
        time = date.getTime();
        messageId = 0;
        ListQueryMessageBy queryBy = queryMessageBy;
        queryMessageBy = ListQueryMessageBy.ListQueryMessageByTime;
        load(messagesCallback, true);
        queryMessageBy = queryBy;
    }

   /**
    * Builds the result callback and sets loading, then sends this object to
    * ClientWrapper.getMessages, which reads the fields that the calling load method just set.
    */
   void load(final MessagesCallback messagesCallback, final boolean isNear) {

       VMessagesCallback vMessagesCallback = new VMessagesCallback() {
           @Override
           public void onResult(Message[] messages, MessagesPage page, Status status) {
               // If status itself is null, the NullPointerException is caught and the result is
               // handled as a success.
               try {
                   if (status.getError() != null) {
                       loading = false;
                       messagesCallback.onError(status.getError());
                       Log.e(TAG, "onResult: ", status.getError());
                       return;
                   }
               } catch (NullPointerException e) {
               }


               // A null array reaches the caller as a null list, and hasNext keeps its previous
               // value.
               if (messages == null) {
                   loading = false;
                   messagesCallback.onResult(null);
                   return;
               }
               messagesPage = page;
               Log.i(TAG, "onResult: " + Arrays.asList(messages).toString());
               // Arrays.asList is backed by the array, so reversing the list reverses the array in
               // place; the copy keeps that reversed order.
               if (reversed) {
                   List<Message> mList = Arrays.asList(messages);
                   Collections.reverse(mList);
                   messages = mList.toArray(new Message[0]);
               }
               if (isNear) {
                   // A full page means more may follow: with count 10, a result of 10 messages
                   // gives true and a result of 7 gives false.
                   hasNext = count == messages.length;
               } else {
                  // Other loads rely on the server's page flag; page must be non-null here, or
                  // this line throws.
                  hasNext = !page.isLastPage;
               }
               // Cleared before the caller's callback runs, so loading() reads false inside it.
               loading = false;
               messagesCallback.onResult(Arrays.asList(messages));
           }
       };
        loading = true;
        Log.i(TAG, "load: messages query started");
        // A nonzero messageId forces an id query; the Date overloads clear it first, so they keep
        // the time they chose.
        if (messageId != 0) {
            queryMessageBy = ListQueryMessageBy.ListQueryMessageById;
        }
        ClientWrapper.getMessages(this, vMessagesCallback);

    }

    /**
     * True from the start of load until a result or an error arrives; load does not check it
     * itself, so callers must.
     */
    public boolean loading() {
        return loading;
    }


    public boolean getHasNext() {
        return hasNext;
    }



    /**
     * Changes the page size for later loads; near loads also compare the result length against
     * this value.
     */
    public void setLimit(int limit) {
        this.count = limit;
    }


}
