/*
 * Pages through the list of blocked channels. Builder sets the limit and the starting offset. Each
 * loadNext passes the query itself to ClientWrapper.getBlockedChannels. On success it advances
 * position by the number of channels returned and recomputes hasNext from the reply's total count.
 * setOffset moves the position and, once a page has arrived, rewrites that page's fromIndex and
 * recomputes hasNext.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;

import java.util.Arrays;

public class BlockedChannelListQuery {
    private static final String TAG = BlockedChannelListQuery.class.getSimpleName();
    /**
     * Overwritten by the builder's values in the constructor; position is the offset reported by
     * getOffset.
     */
    private int limit = 10;
    private int position = 0;
    /**
     * Starts true, so a fresh query reports more data before any page has arrived.
     */
    private boolean hasNext = true;
    private boolean isLoading;
    private ChannelsPage channelsPage;
    /**
     * Copied from the last page's totalCount and stays 0 until a page is received.
     */
    private int totalChannelsCount;

    private BlockedChannelListQuery(BlockedChannelListQuery.Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
    }

    public static class Builder {
        private int limit = 10;
        private int offset = 0;

        public Builder() {
        }

        public BlockedChannelListQuery.Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public BlockedChannelListQuery.Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public BlockedChannelListQuery build() {
            return new BlockedChannelListQuery(this);
        }
    }

    /**
     * A call made while another is loading is not rejected or queued; each call starts its own
     * request from the current position.
     */
    public void loadNext(ChannelsCallback loadCallback) {
        isLoading = true;

        Log.i(TAG, "loadNext: channels query started");
        ClientWrapper.getBlockedChannels(this, new VChannelsCallback() {
            @Override
            public void onResult(Channel[] channels, ChannelsPage channelsPage, Status status) {
                try {
                    if (status.getError() != null) {
                        isLoading = false;
                        loadCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                // A null array with no error clears loading and hands null to the callback without
                // moving the offset or changing hasNext.
                if (channels == null) {
                    isLoading = false;
                    loadCallback.onResult(null);
                    return;
                }

                // Example: starting at offset 0, a page of 10 channels moves the offset to 10.
                position = position + channels.length;
                updateChannelsPage(channelsPage);

                Log.i(TAG, "onResult: " + Arrays.asList(channels).toString());

                isLoading = false;
                loadCallback.onResult(Arrays.asList(channels));
            }
        });
    }

    private void updateChannelsPage(ChannelsPage channelsPage) {
        this.channelsPage = channelsPage;
        totalChannelsCount = channelsPage.totalCount;
        // Example: offset 10 after a page, total 25 gives 10 < 25, so hasNext is true.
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
        return isLoading;
    }


    /**
     * Takes effect on the next loadNext; it leaves the offset and hasNext unchanged.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Before any page has loaded, only position changes and hasNext keeps its previous value.
     * After a page with total 25 has loaded, setOffset(0) recomputes hasNext as 0 < 25, which is
     * true.
     */
    public void setOffset(int position) {
        this.position = position;
        if (channelsPage != null) {
            channelsPage.fromIndex = position;
            updateChannelsPage(channelsPage);
        }
    }
}
