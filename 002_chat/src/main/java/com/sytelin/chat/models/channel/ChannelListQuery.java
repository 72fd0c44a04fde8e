/*
 * Pages through the channel list. The Builder gathers type, order, limit, offset and an optional
 * text filter, then freezes them into a query that stores the enums as ordinals. Each loadNext
 * passes the query itself to ClientWrapper.getChannels. On success it advances the offset by the
 * number of channels received, copies the totals from the returned ChannelsPage, recomputes
 * hasNext and caches the channels in ChannelRepository. The offset, the totals and the loading
 * flag are mutable state shared by every loadNext call on the same instance.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ChannelListQuery {

    /**
     * Last page summary received. It stays null until the first successful load, and setOffset
     * rewrites its fromIndex.
     */
    private ChannelsPage channelsPage;
    //获取频道列表的辅助请求代码
    public static enum ChannelQueryType {
        ListQueryChannelAll,
        ListQueryChannelPrivate,
        ListQueryChannelPublic,
        ListQueryChannelDirect
    }

    //获取频道列表的辅助请求代码
    public static enum ChannelListOrder {
        ListQueryChannelOrderLastMessage,
        ListQueryChannelOrderCreatedAt
    }

    //筛选频道列表的辅助请求代码
    public static enum ChannelListFilterKey {
        ListQueryChannelFilterKeyNone,
        ListQueryChannelFilterKeySubject,
        ListQueryChannelFilterKeyURI,
        ListQueryChannelFilterKeyLabel,
        ListQueryChannelFilterKeyUser
    }

    //要筛选频道列表的辅助请求代码
    public static enum ChannelListFilterQueryType {
        ListQueryFilterNone,
        ListQueryFilterContains,
        ListQueryFilterBeginsWith,
        ListQueryFilterEqual
    }

    private static final String TAG = ChannelListQuery.class.getSimpleName();
    private IRepository channelRepository = ChannelRepository.getInstance();

    private int type = ChannelQueryType.ListQueryChannelAll.ordinal();
    /**
     * The private constructor always overwrites the initializers for type and order. The effective
     * default order is therefore the Builder's ListQueryChannelOrderLastMessage, not CreatedAt.
     */
    private int order = ChannelListOrder.ListQueryChannelOrderCreatedAt.ordinal();
    private int limit = 10;
    /**
     * Offset of the next page. It starts at the Builder's offset and grows by the size of each
     * page received.
     */
    private int position = 0;
    private String query;

    /**
     * True before any page is loaded, since no total is known yet.
     */
    private boolean hasNext = true;

    private int totalChannelsCount;
    private int totalUnreadMessagesCount;
    private int totalUnreadChannelsCount;

    private boolean isLoading;
    /**
     * Filter items sent with the query. The array is empty when no query text was set and holds
     * exactly one item otherwise.
     */
    ChannelListQueryItem[] queries;

    //用于创建和配置查询以获取频道列表的生成器。
    public static class Builder {
        private ChannelQueryType type = ChannelQueryType.ListQueryChannelAll;
        private ChannelListOrder order = ChannelListOrder.ListQueryChannelOrderLastMessage;
        private int limit = 10;
        private int offset = 0;

        private ArrayList<ChannelListQueryItem> queries = new ArrayList<>();
        private ChannelListFilterKey filterKey = ChannelListFilterKey.ListQueryChannelFilterKeySubject;
        private ChannelListFilterQueryType queryType = ChannelListFilterQueryType.ListQueryFilterContains;
        private String query;

        //设置查询的频道类型。默认为ListQueryChannelAll。
        public Builder type(ChannelQueryType type) {
            this.type = type;
            return this;
        }

        //设置查询的频道列表排序。默认为ListQueryChannelOrderLastMessage。
        public Builder order(ChannelListOrder order) {
            this.order = order;
            return this;
        }

        //设置查询的频道数限制。默认为10。
        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        //以获取频道列表的位置偏移量设置。
        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        //设置过滤频道列表查询的过滤键。
        public Builder filterKey(ChannelListFilterKey filterKey) {
            this.filterKey = filterKey;
            return this;
        }

        //设置过滤频道列表查询的查询类型。
        public Builder queryType(ChannelListFilterQueryType queryType) {
            this.queryType = queryType;
            return this;
        }

        //设置查询检索频道列表。
        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public ChannelListQuery build() {
            // Only a non-null query creates a filter item. clear() keeps the list at one item even
            // if build() is called more than once on the same Builder. Example: query("dev") with
            // the other defaults gives one item with the Subject key and the Contains query type.
            if (query != null) {
                ChannelListQueryItem queryItem =
                        new ChannelListQueryItem.ItemBuilder()
                                .withFilterKey(filterKey)
                                .withQueryType(queryType)
                                .withQuery(query)
                                .build();
                queries.clear();
                queries.add(queryItem);
            }
            return new ChannelListQuery(this);
        }
    }

    private ChannelListQuery(Builder builder) {
        this.type = builder.type.ordinal();
        this.order = builder.order.ordinal();
        this.limit = builder.limit;
        this.position = builder.offset;
        this.query = builder.query;
        // toArray copies the list, so later changes to the Builder do not alter this query's
        // filters.
        this.queries = builder.queries.toArray(new ChannelListQueryItem[0]);
    }

    private static class ChannelListQueryItem {
        String query;
        int filterKey;
        int queryType;

        ChannelListQueryItem(ItemBuilder itemBuilder) {
            this.query = itemBuilder.query;
            this.filterKey = itemBuilder.filterKey.ordinal();
            this.queryType = itemBuilder.queryType.ordinal();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            ChannelListQueryItem that = (ChannelListQueryItem) obj;
            // Two items are equal when their filter keys match, whatever their query text or query
            // type.
            return filterKey == that.filterKey;
        }

        @Override
        public int hashCode() {
            return Objects.hash(filterKey);
        }

        private static class ItemBuilder {
            private String query = "";
            private ChannelListFilterKey filterKey = ChannelListFilterKey.ListQueryChannelFilterKeySubject;
            private ChannelListFilterQueryType queryType = ChannelListFilterQueryType.ListQueryFilterContains;

            ItemBuilder withQuery(String query) {
                this.query = query;
                return this;
            }

            ItemBuilder withFilterKey(ChannelListFilterKey filterKey) {
                this.filterKey = filterKey;
                return this;
            }

            ItemBuilder withQueryType(ChannelListFilterQueryType queryType) {
                this.queryType = queryType;
                return this;
            }

            ChannelListQueryItem build() {
                return new ChannelListQueryItem(this);
            }

            public String getQuery() {
                return query;
            }

            public ChannelListFilterKey getFilterKey() {
                return filterKey;
            }

            public ChannelListFilterQueryType getQueryType() {
                return queryType;
            }
        }
    }

    //加载下一组渠道
    //参数：loadcallback–渠道加载回调。
    public void loadNext(ChannelsCallback loadCallback) {
        Log.i(TAG, "loadNext: channels query started");
        // Set before the request so that loading() reports true while the reply is pending. Each
        // branch of the reply clears it again.
        isLoading = true;
        ClientWrapper.getChannels(this, new VChannelsCallback() {
            @Override
            public void onResult(Channel[] channels, ChannelsPage channelsPage, Status status) {
                try {
                    // A null status throws inside getError. The catch swallows that exception, and
                    // the reply is then handled as a success.
                    if (status.getError() != null) {
                        isLoading = false;
                        loadCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                // A null array ends the load without touching position, the totals or hasNext, and
                // the caller gets null instead of an empty list.
                if (channels == null) {
                    isLoading = false;
                    loadCallback.onResult(null);
                    return;
                }
                // Worked example: limit 10 from offset 0 against 25 channels returns pages of 10,
                // 10 and 5. Position goes to 10, 20 and 25, and hasNext turns false after the
                // third page.
                position += channels.length;
                updateChannelsPage(channelsPage);
                // Cached before the callback runs, so the reaction updates in Channel can find
                // these channels by id.
                channelRepository.saveChannels(channels);
                isLoading = false;
                Log.i(TAG, "onResult: " + Arrays.asList(channels).toString());
                loadCallback.onResult(Arrays.asList(channels));
            }
        });
    }

    private void updateChannelsPage(ChannelsPage channelsPage) {
        this.channelsPage = channelsPage;
        this.totalChannelsCount = channelsPage.totalCount;
        this.totalUnreadMessagesCount = channelsPage.totalUnread;
        this.totalUnreadChannelsCount = channelsPage.unreadChannelCount;
        // Example: position 10 after one page, total 25 gives 10 < 25, so hasNext is true.
        hasNext = position < totalChannelsCount;
    }

    public int getTotalUnreadChannelsCount() {
        return totalUnreadChannelsCount;
    }

    public int getTotalUnreadMessagesCount() {
        return totalUnreadMessagesCount;
    }

    public int getTotalChannelsCount() {
        return this.totalChannelsCount;
    }

    //获取频道列表的位置偏移量
    public int getOffset() {
        // Returns the start offset plus every channel loaded since, which is where the next page
        // begins.
        return this.position;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public String getQuery() {
        return this.query;
    }

    //用于获取频道列表的频道类型
    public ChannelQueryType getType() {
        // type is an ordinal, so values()[type] turns it back into the enum. getOrder, by
        // contrast, returns the raw ordinal.
        return ChannelQueryType.values()[this.type];
    }

    //获取频道列表的频道列表订单
    public int getOrder() {
        return this.order;
    }

    //为频道列表获取的频道数
    public int getLimit() {
        return this.limit;
    }

    //如果此查询当前正在加载数据，则为true。
    public boolean loading() {
        return isLoading;
    }

    //查询时限制要获取的数据数
    public void setLimit(int limit) {
        this.limit = limit;
    }

    //设置要查询的数据的偏移量。
    public void setOffset(int offset) {
        this.position = offset;
        // Before any page has loaded, only position changes and hasNext keeps its value. After a
        // load, the stored totals are reused to recompute it. Example: with 25 in total,
        // setOffset(0) after the last page makes hasNext true again.
        if (channelsPage != null) {
            channelsPage.fromIndex = offset;
            updateChannelsPage(channelsPage);
        }
    }
}
