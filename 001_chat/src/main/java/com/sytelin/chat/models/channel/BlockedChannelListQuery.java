/*
 * Pages through blocked channels. A Builder sets the page size and the starting offset. Each
 * loadNext hands the query itself to ClientWrapper. On success it advances the offset by the
 * number of channels returned and refreshes the total count and hasNext from the returned
 * ChannelsPage. The loading flag is true from the start of loadNext until just before the callback
 * fires, and callers can read it through loading().
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class BlockedChannelListQuery {
    private final static String TAG = BlockedChannelListQuery.class.getSimpleName();
    private int limit;
    private int position;
    /**
     * Starts true, so hasNext() reports more data before any page has arrived.
     */
    private boolean hasNext = true;
    private int totalChannelsCount;
    private ChannelsPage channelsPage;
    private boolean loading;

    private BlockedChannelListQuery(Builder builder) {
        limit = builder.limit;
        position = builder.offset;
    }

    public static class Builder {
        /**
         * Defaults are pages of 10 starting at offset 0.
         */
        private int limit = 10;
        private int offset = 0;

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

        public BlockedChannelListQuery build() {
            return new BlockedChannelListQuery(this);
        }

    }


    public void loadNext(ChannelsCallback loadCallback) {
        loading = true;
        Log.i(TAG, "loadNext: channels query started");
        // The query object itself is passed to the wrapper. The reply brings the channel array,
        // the page info and the status together in onResult.
        ClientWrapper.getBlockedChannels(this,
                new VChannelsCallback() {
                    @Override
                    public void onResult(Channel[] channels, ChannelsPage pages, Status status) {
                        try {
                            if (status.getError() != null) {
                                loading = false;
                                loadCallback.onError(status.getError());
                                Log.e(TAG, "onResult: ", status.getError());
                                return;
                            }
                        } catch (NullPointerException ignored) {
                        }
                        // A null array ends this load with onResult(null). Position, total and
                        // hasNext stay as they were, unlike ChannelListQuery, which clears hasNext
                        // in the same case.
                        if (channels == null) {
                            loading = false;
                            loadCallback.onResult(null);
                            return;
                        }
                        // Worked example: limit 10 and a total of 23. After replies of 10, 10 and
                        // 3 channels, position is 23, so hasNext becomes false.
                        position += channels.length;
                        updateChannelsPage(pages);
                        Log.i(TAG, "onResult: " + Arrays.asList(channels).toString());
                        loading = false;
                        loadCallback.onResult(Arrays.asList(channels));
                    }
                });
    }


    private void updateChannelsPage(ChannelsPage channelsPage) {
        this.channelsPage = channelsPage;
        totalChannelsCount = channelsPage.totalCount;
        // position already points past the channels returned: more remain while it is below total.
        this.hasNext = position < totalChannelsCount;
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
        return loading;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Moving the offset also rewrites fromIndex on the last stored page and recomputes hasNext
     * against that page's total. Before any page has loaded, only the position changes.
     */
    public void setOffset(int position) {
        this.position = position;
        if (channelsPage != null) {
            channelsPage.fromIndex = position;
            updateChannelsPage(channelsPage);
        }
    }
}
