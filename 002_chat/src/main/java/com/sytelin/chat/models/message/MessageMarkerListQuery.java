/*
 * Pages through message markers filtered by channel, message, marker names and time. The Builder
 * collects these filters along with the page size and starting offset, and the constructor freezes
 * the names into an array. loadNext sends this query to ClientWrapper.getMessageMarkers, and its
 * callback moves the position past the maps received. It then sets hasNext from whether the page
 * was full. isLoading marks a request in flight and is cleared before the caller's callback runs.
 */
package com.sytelin.chat.models.message;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VMessageMarkerMapsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.sytelin_callbacks.MessageMarkerMapsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MessageMarkerListQuery Class. can run message marker list query method.</p>
 *
 */
public class MessageMarkerListQuery {
    private static final String TAG = MessageMarkerListQuery.class.getSimpleName();

    private ChannelsPage channelsPage;
    private int limit;
    private int position;
    long channelId;
    long messageId;
    String[] names;
    long time;

    private boolean hasNext = true;
    private boolean isLoading;

    public static class Builder {
        private int limit = 10;
        private int offset = 0;
        private long channelId = 0;
        private long messageId = 0;
        /**
         * Defaults to an empty list; setNames stores the caller's own list, so changes to it
         * before build are seen.
         */
        private List<String> names = new ArrayList<>();
        private long time = 0;

        public Builder() {
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setChannelId(long channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setMessageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setNames(List<String> names) {
            this.names = names;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public MessageMarkerListQuery build() {
            return new MessageMarkerListQuery(this);
        }
    }

    private MessageMarkerListQuery(Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
        this.channelId = builder.channelId;
        this.messageId = builder.messageId;
        this.time = builder.time;
        // toArray copies the names, so list changes after build do not affect the query, and a
        // null list from setNames throws here.
        this.names = builder.names.toArray(new String[0]);
    }


    /**
     * Each call requests from the current offset, so check loading() and hasNext() first so that
     * pages are not fetched twice.
     */
    public void loadNext(final MessageMarkerMapsCallback loadCallback) {
        Log.i(TAG, "loadNext: channels query started");
        isLoading = true;

        ClientWrapper.getMessageMarkers(this, new VMessageMarkerMapsCallback() {
            @Override
            public void onResult(MessageMarkerMap[] messageMaps, Status status) {
                // A null status is handled as a success.
                if (status != null && status.getError() != null) {
                    isLoading = false;
                    loadCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }

                // A null array reports null and leaves position and hasNext as they were.
                if (messageMaps == null) {
                    isLoading = false;
                    loadCallback.onResult(null);
                } else {
                    // Advances past the maps received; a short page is the last one.
                    position += messageMaps.length;
                    hasNext = messageMaps.length == limit;
                    isLoading = false;
                    Log.i(TAG, "onResult: " + Arrays.asList(messageMaps).toString());
                    loadCallback.onResult(Arrays.asList(messageMaps));
                }
            }
        });

    }

    public int getOffset() {
        return position;
    }

    /**
     * Starts true, and after each page it holds only if that page was full; for example, with
     * limit 10, receiving 10 maps keeps it true and 7 maps make it false.
     */
    public boolean hasNext() {
        return hasNext;
    }

    public int getLimit() {
        return limit;
    }


    public boolean loading() {
        return isLoading;
    }


    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Moves the cursor used by the next loadNext, but hasNext is not recomputed, so it keeps the
     * result from the last page.
     */
    public void setOffset(int position) {
        this.position = position;
        if (this.channelsPage != null) {
            this.channelsPage.fromIndex = position;
        }
    }
}
