/*
 * Pages through the markers on one message, optionally narrowed by name, in steps of limit
 * starting at the builder's offset. loadNext marks the query as loading and hands the query itself
 * and a callback to ClientWrapper.getMessageMarkers. On success the callback advances the
 * position, recomputes hasNext and passes the markers on as a list. loading() and hasNext() expose
 * that state between calls.
 */
package com.sytelin.chat.models.message;

import android.util.Log;

import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.sytelin_callbacks.MessageMarkersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class MessageMarkerListQuery {
    private static final String TAG = MessageMarkerListQuery.class.getSimpleName();

    long messageId;
    String name;
    private ChannelsPage channelsPage;
    private int limit;
    private int position;

    private MessageMarkerListQuery(Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
        this.messageId = builder.messageId;
        this.name = builder.name;
    }

    /**
     * Starts true so a first page is expected; it turns false once a page comes back shorter than
     * limit.
     */
    private boolean hasNext = true;
    private boolean loading;

    public static class Builder {
        private int limit = 10;
        private int offset = 0;
        private long messageId = 0;
        private String name = "";

        public Builder(long messageId) {
            this.messageId = messageId;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public MessageMarkerListQuery build() {
            return new MessageMarkerListQuery(this);
        }
    }

    public void loadNext(MessageMarkersCallback loadCallback) {
        Log.i(TAG, "loadNext: channels query started");
        loading = true;
        ClientWrapper.getMessageMarkers(this, (markers, status) -> {
            try {
                // A null status throws from getError; the catch swallows that, and the result is
                // then handled as a success.
                if (status.getError() != null) {
                    loading = false;
                    loadCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            // A null marker array is passed on as null without moving the position or changing
            // hasNext.
            if (markers == null) {
                loading = false;
                loadCallback.onResult(null);
                return;
            }
            // Advances past the markers received; a short page is the last one.
            position += markers.length;
            // Example: with limit 10, ten markers move position from 0 to 10 and keep hasNext
            // true; four more move it to 14 and set it false.
            hasNext = markers.length == limit;
            loading = false;
            Log.i(TAG, "onResult: " + Arrays.asList(markers));
            loadCallback.onResult(Arrays.asList(markers));
        });

    }


    public int getOffset() {
        return position;
    }

    public boolean hasNext() {
        return hasNext;
    }


    public int getLimit() {
        return limit;
    }

    public boolean loading() {
        return loading;
    }


    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Moves the paging position and, when a channelsPage is held, its fromIndex too; hasNext is
     * left as it was.
     */
    public void setOffset(int offset) {
        this.position = offset;
        if (channelsPage != null)
            channelsPage.fromIndex = offset;
    }
}
