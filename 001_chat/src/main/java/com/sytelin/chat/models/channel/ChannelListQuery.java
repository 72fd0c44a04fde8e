/*
 * Builds and pages a channel list request with an optional type filter, a sort order, a page size,
 * an offset, an optional search string and a ChannelQueryParam. The Builder collects the settings;
 * if a search string was given, it folds it with the chosen filter key and operator into a single
 * query item. The private constructor copies everything, storing the enums as ordinals. Each
 * loadNext hands the query itself to ClientWrapper. It then advances the offset by the channels
 * returned and refreshes totals, unread counts and hasNext from the returned ChannelsPage, keeping
 * loading true while a request is outstanding.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import com.sytelin.chat.models.SearchQueryOperator;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ChannelListQuery {
    private final static String TAG = ChannelListQuery.class.getSimpleName();
    private String[] types;
    /**
     * Holds the ordinal of ChannelListOrder, so LastMessage is 0 and CreatedAt is 1. Reordering
     * the enum constants changes the number that is stored.
     */
    private int order;
    private int limit;
    private int offset;
    /**
     * Package-private with no getter in this class. It holds either no item or exactly one item,
     * produced by Builder.build.
     */
    ChannelListQueryItem[] queries;
    private String query;
    private boolean hasNext = true;
    private int totalChannelsCount;
    private int totalUnreadMessagesCount;
    private int totalUnreadChannelsCount;
    private ChannelsPage channelsPage;
    private boolean loading;
    private ChannelQueryParam queryParam;

    private ChannelListQuery(Builder builder) {
        types = builder.types;
        // If order(null) was called on the builder, ordinal() throws NullPointerException here.
        order = builder.order.ordinal();
        limit = builder.limit;
        offset = builder.offset;
        query = builder.query;
        // toArray with a zero-length array returns a new array sized to the list, so later changes
        // to the builder's list do not alter this query.
        queries = builder.queries.toArray(new ChannelListQueryItem[0]);
        queryParam = builder.channelQueryParam;
    }

    /**
     * equals and hashCode look only at filterKey. Two items with the same key but different query
     * strings or operators therefore compare equal; in a HashSet, only the first would be kept.
     */
    private static class ChannelListQueryItem {
        String query;
        int filterKey;
        int queryType;

        private ChannelListQueryItem(ItemBuilder itemBuilder) {
            this.query = itemBuilder.query;
            // Both enums are reduced to ordinals here. The default Subject key becomes 1.
            this.filterKey = itemBuilder.filterKey.ordinal();
            this.queryType = itemBuilder.queryType.ordinal();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChannelListQueryItem that = (ChannelListQueryItem) o;
            return filterKey == that.filterKey;
        }

        @Override
        public int hashCode() {
            return Objects.hash(filterKey);
        }
    }

    private static class ItemBuilder {
        /**
         * Defaults are an empty query string, filtering on subject, and the contains operator.
         */
        private String query = "";
        private ChannelListFilterKey filterKey = ChannelListFilterKey.ListQueryChannelFilterKeySubject;
        private SearchQueryOperator queryType = SearchQueryOperator.SearchQueryOperatorContains;

        public ItemBuilder() {

        }

        public ItemBuilder withQuery(String query) {
            this.query = query;
            return this;
        }

        public ItemBuilder withFilterKey(ChannelListFilterKey filterKey) {
            this.filterKey = filterKey;
            return this;
        }

        public ItemBuilder withQueryType(SearchQueryOperator queryType) {
            this.queryType = queryType;
            return this;
        }

        public ChannelListQueryItem build() {
            return new ChannelListQueryItem(this);
        }

        public String getQuery() {
            return query;
        }

        public ChannelListFilterKey getFilterKey() {
            return filterKey;
        }

        public SearchQueryOperator getQueryType() {
            return queryType;
        }
    }

    public static class Builder {
        private ChannelListOrder order = ChannelListOrder.ListQueryChannelOrderLastMessage;
        private int limit = 10;
        private int offset = 0;
        /**
         * Filled only by build; no public builder method adds to it.
         */
        private ArrayList<ChannelListQueryItem> queries = new ArrayList<>();
        private ChannelListFilterKey filterKey = ChannelListFilterKey.ListQueryChannelFilterKeySubject;
        private SearchQueryOperator queryType = SearchQueryOperator.SearchQueryOperatorContains;
        /**
         * Null by default. While it stays null, build adds no query item and the query has an
         * empty items array.
         */
        private String query;
        /**
         * A default ChannelQueryParam is built up front, so the query carries a non-null param
         * unless withQueryParam(null) is called.
         */
        private ChannelQueryParam channelQueryParam = new ChannelQueryParam.ChannelQueryParamBuilder().build();
        private String[] types;

        public Builder() {
        }

        public Builder withTypes(List<String> types) {
            // The list is copied to an array at call time, so later changes to the caller's list
            // are not seen. A null list throws NullPointerException.
            this.types = types.toArray(new String[0]);
            return this;
        }

        public Builder order(ChannelListOrder order) {
            this.order = order;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder filterKey(ChannelListFilterKey filterKey) {
            this.filterKey = filterKey;
            return this;
        }

        public Builder queryType(SearchQueryOperator queryType) {
            this.queryType = queryType;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }


        public Builder withQueryParam(ChannelQueryParam channelQueryParam) {
            this.channelQueryParam = channelQueryParam;
            return this;
        }


        /**
         * Combines the last-set filterKey, queryType and query into one item. Clearing first keeps
         * the list at a single item if build is called again on the same builder. Example:
         * filterKey(ListQueryChannelFilterKeyURI).query("abc") yields one item with key ordinal 2
         * and query "abc".
         */
        public ChannelListQuery build() {

            if (query != null) {
                ChannelListQueryItem queryItem = new ItemBuilder()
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


    /**
     * Only the position of each constant is stored in the query, so the order of these constants
     * matters.
     */
    public enum ChannelListOrder {
        ListQueryChannelOrderLastMessage,
        ListQueryChannelOrderCreatedAt
    }

    /**
     * The stored ordinals are None 0, Subject 1, URI 2, Label 3 and User 4.
     */
    public enum ChannelListFilterKey {
        ListQueryChannelFilterKeyNone,
        ListQueryChannelFilterKeySubject,
        ListQueryChannelFilterKeyURI,
        ListQueryChannelFilterKeyLabel,
        ListQueryChannelFilterKeyUser
    }

    public void loadNext(ChannelsCallback loadCallback) {
        Log.i(TAG, "loadNext: channels query started");
        loading = true;
        // The query itself is passed to the wrapper. The lambda receives the channel array, the
        // page info and the status.
        ClientWrapper.getChannels(this,
                (channels, pages, status) -> {
                    try {
                        // A null status throws here and is swallowed below, so the reply is
                        // handled as channels.
                        if (status.getError() != null) {
                            loading = false;
                            loadCallback.onError(status.getError());
                            Log.e(TAG, "load next channels error: ", status.getError());
                            return;
                        }
                    } catch (NullPointerException ignored) {
                    }
                    // A null array ends paging: hasNext becomes false and onResult receives null,
                    // while offset and the totals are kept.
                    if (channels == null) {
                        loading = false;
                        hasNext = false;
                        loadCallback.onResult(null);
                        return;
                    }
                    // Example: offset 0, limit 10, total 14. A first reply of 10 gives offset 10
                    // and hasNext true; a second reply of 4 gives offset 14 and hasNext false.
                    offset += channels.length;
                    updateChannelsPage(pages);
                    loading = false;
                    loadCallback.onResult(Arrays.asList(channels));
                });
    }

    /**
     * The unread totals are overwritten from each page rather than summed across loads.
     */
    private void updateChannelsPage(ChannelsPage channelsPage) {
        this.channelsPage = channelsPage;
        totalChannelsCount = channelsPage.totalCount;
        totalUnreadMessagesCount = channelsPage.totalUnread;
        totalUnreadChannelsCount = channelsPage.unreadChannelCount;
        // offset already points past the channels returned: more remain while it is below total.
        this.hasNext = offset < totalChannelsCount;
    }

    public int getTotalUnreadChannelsCount() {
        return totalUnreadChannelsCount;
    }

    public int getTotalUnreadMessagesCount() {
        return totalUnreadMessagesCount;
    }

    public int getTotalChannelsCount() {
        return totalChannelsCount;
    }

    public int getOffset() {
        return offset;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public String getQuery() {
        return query;
    }

    public String[] getType() {
        return types;
    }

    public int getOrder() {
        return order;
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

    public ChannelQueryParam getQueryParam() {
        return queryParam;
    }

    /**
     * Also rewrites fromIndex on the last page and recomputes hasNext from that page's stored
     * total. Example: with a total of 30, setOffset(0) after the final page makes hasNext true
     * again. Before the first load, only the offset changes.
     */
    public void setOffset(int position) {
        this.offset = position;
        if (channelsPage != null) {
            channelsPage.fromIndex = position;
            updateChannelsPage(channelsPage);
        }
    }
}
