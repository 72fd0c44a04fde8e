/*
 * Pages through the channels returned by ClientWrapper.getHiddenChannels. The query object itself
 * is passed to the wrapper, together with a callback that advances position by the number of
 * channels received, stores the returned ChannelsPage and recomputes hasNext from its totalCount.
 * hasNext() and loading() report whether more remain and whether a load is in flight, and
 * setOffset() moves the cursor directly.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class HiddenChannelListQuery {
    private static final String TAG = HiddenChannelListQuery.class.getSimpleName();

    /**
     * Field initializers below run before this body, so the builder's values overwrite the
     * defaults of 10 and 0.
     */
    private HiddenChannelListQuery(Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
    }

    private int limit = 10;
    private int position = 0;

    private ChannelsPage channelsPage;

    /**
     * Starts true because no total is known before the first load.
     */
    private boolean hasNext = true;
    private int totalChannelsCount;
    private boolean loading;


    public static class Builder {
        private int limit = 10;
        private int offset = 0;

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }


        public HiddenChannelListQuery build() {
            return new HiddenChannelListQuery(this);
        }
    }

    public void loadNext(ChannelsCallback loadCallback) {
        Log.i(TAG, "loadNext: channels query started");
        loading = true;
        ClientWrapper.getHiddenChannels(this, new VChannelsCallback() {
            @Override
            public void onResult(Channel[] channels, ChannelsPage channelsPage, Status status) {
                try {
                    if (status.getError() != null) {
                        loading = false;
                        loadCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // A null array leaves position and hasNext unchanged and passes null on, whereas
                // an empty array goes on to refresh the page.
                if (channels == null) {
                    loading = false;
                    loadCallback.onResult(null);
                    return;
                }
                // Example: starting at 0 with pages of 10 and a total of 25, three loads move
                // position to 10, 20 and 25, and hasNext turns false after the third.
                position = position + channels.length;
                updateChannelsPage(channelsPage);

                loading = false;
                Log.i(TAG, "onResult: " + Arrays.asList(channels).toString());
                loadCallback.onResult(Arrays.asList(channels));
            }
        });
    }

    private void updateChannelsPage(ChannelsPage channelsPage) {
        this.channelsPage = channelsPage;
        this.totalChannelsCount = channelsPage.totalCount;
        // position already points past the channels returned: more remain while it is below total.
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
        return loading;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int position) {
        // Before the first load there is no page, so only the cursor moves; afterwards fromIndex
        // is rewritten and hasNext recomputed against the last known total.
        this.position = position;
        if (channelsPage != null) {
            channelsPage.fromIndex = position;
            updateChannelsPage(channelsPage);
        }
    }
}
