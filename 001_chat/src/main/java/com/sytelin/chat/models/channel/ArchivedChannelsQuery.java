/*
 * Holds the limit and position for an archived-channels request. It can be built directly or
 * through Builder, whose defaults are limit 10 and position 0.
 */
package com.sytelin.chat.models.channel;

public class ArchivedChannelsQuery {
    int limit;
    int position;

    public ArchivedChannelsQuery(int limit, int position) {
        this.limit = limit;
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    public int getPosition() {
        return position;
    }

    private ArchivedChannelsQuery(ArchivedChannelsQuery.Builder builder) {
        this.limit = builder.limit;
        this.position = builder.position;
    }

    public static class Builder {

        private int limit = 10;
        private int position = 0;

        public Builder() {
        }

        public Builder withLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * The page argument is stored as position unchanged and is not scaled by limit, so
         * withPage(2) gives position 2, not 20.
         */
        public Builder withPage(int page) {
            this.position = page;
            return this;
        }

        public ArchivedChannelsQuery build() {
            return new ArchivedChannelsQuery(this);
        }
    }
}
