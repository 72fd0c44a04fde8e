/*
 * One search condition for messages: which field to look in, how to compare, and the text to
 * match. The builder turns the filter key and operator enums into their ordinal ints, so the
 * stored values depend on the order in which those enums declare their constants.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.SearchQueryOperator;

import java.io.Serializable;

public class MessageSearchField implements Serializable {
    private final int key;
    private final int queryType;
    private final String query;

    MessageSearchField(int key, int queryType, String query) {
        this.key = key;
        this.queryType = queryType;
        this.query = query;
    }

    public int getKey() {
        return key;
    }

    public int getQueryType() {
        return queryType;
    }

    public String getQuery() {
        return query;
    }

    public static class Builder {
        private int key;
        private int queryType;
        private String query;

        /**
         * An unset key or queryType stays 0, which is FilterKeyBody and the first
         * SearchQueryOperator constant; a null enum passed in throws on ordinal().
         */
        public Builder withFilterKey(MessageListFilterKey key) {
            this.key = key.ordinal();
            return this;
        }

        public Builder queryType(SearchQueryOperator queryType) {
            this.queryType = queryType.ordinal();
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public MessageSearchField build() {
            return new MessageSearchField(this.key, this.queryType, this.query);
        }

    }
}
