package com.sytelin.chat.models.channel;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;

import java.util.Arrays;

/**
 * Paged query for hidden channels. It keeps the current offset, the limit and the server total so
 * that callers can tell when more pages remain.
 */
public class HiddenChannelListQuery {
    private static final String TAG = HiddenChannelListQuery.class.getSimpleName();


    /**
     * The builder's offset becomes the starting position; the defaults are limit 10 and offset 0.
     */
    private HiddenChannelListQuery(Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
    }

    private int limit = 10;
    private int position = 0;
    private boolean hasNext = true;
    private boolean isLoading;
    private int totalChannelsCount;
    private ChannelsPage channelsPage;

    public static class Builder {
        private int limit = 10;
        private int offset = 0;

        /**
         * Sets how many channels to fetch when querying channels.
         *
         * @param limit number of channels to query for
         * @return A reference to this object.
         */
        public Builder limit(final int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Sets an offset, how many channels to skip.
         *
         * @param offset number of channels to skip
         * @return A reference to this object.
         */
        public Builder offset(final int offset) {
            this.offset = offset;
            return this;
        }

        /**
         * Generates Channel Query with the given arguments
         *
         * @return A reference to the newly created channel query.
         */
        public HiddenChannelListQuery build() {
            return new HiddenChannelListQuery(Builder.this);
        }
    }

    public void loadNext(ChannelsCallback loadCallback) {
        Log.i(TAG, "loadNext: channels query started");
        // isLoading is cleared on every path below, including errors and a null result, so the
        // flag never stays set after the callback.
        this.isLoading = true;
        ClientWrapper.getHiddenChannels(this, new VChannelsCallback() {
            @Override
            public void onResult(Channel[] channels, ChannelsPage channelsPage, Status status) {
                try {
                    if (status.getError() != null) {
                        isLoading = false;
                        loadCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // A null channel array is passed on as null and leaves position, total count and
                // hasNext unchanged.
                if (channels == null) {
                    isLoading = false;
                    loadCallback.onResult(null);
                    return;
                }

                position += channels.length;

                updateChannelsPage(channelsPage);

                isLoading = false;
                Log.i(TAG, "onResult: " + Arrays.asList(channels).toString());
                loadCallback.onResult(Arrays.asList(channels));
            }
        });
    }

    /**
     * channelsPage must be non-null. position already points past the channels returned, so with
     * total 25, hasNext is true at position 20 and false at position 25.
     */
    private void updateChannelsPage(ChannelsPage channelsPage) {
        this.channelsPage = channelsPage;
        totalChannelsCount = channelsPage.totalCount;
        hasNext = position < totalChannelsCount;
    }

    public int getTotalChannelsCount() {
        return totalChannelsCount;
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
        return this.isLoading;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Sets the position directly; the page total is recomputed only if a page is already held.
     */
    public void setOffset(int offset) {
        this.position = offset;
        if (channelsPage != null) {
            channelsPage.fromIndex = offset;
            updateChannelsPage(channelsPage);
        }
    }
}
