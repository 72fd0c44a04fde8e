/*
 * Carries four channel fetch options: counts of messages, members and user message reactions, and
 * whether to include the last message. They are set either all at once through the public
 * constructor or step by step through the nested builder, whose build() passes itself to the
 * private constructor.
 */
package com.sytelin.chat.models.channel;

public class ChannelQueryParam {
    private int messageCount;
    private int memberCount;
    private int userMessageReactionCount;
    private boolean includeLastMessage;

    public ChannelQueryParam(int messageCount, int memberCount, int userMessageReactionCount,
                             boolean includeLastMessage) {
        this.messageCount = messageCount;
        this.memberCount = memberCount;
        this.userMessageReactionCount = userMessageReactionCount;
        this.includeLastMessage = includeLastMessage;
    }

    private ChannelQueryParam(ChannelQueryParamBuilder builder) {
        this.messageCount = builder.messageCount;
        this.memberCount = builder.memberCount;
        this.userMessageReactionCount = builder.userMessageReactionCount;
        this.includeLastMessage = builder.includeLastMessage;
    }

    /**
     * Each setter returns the same builder so calls can be chained before build(); its fields
     * persist, so a later build() sees the earlier settings.
     */
    public static class ChannelQueryParamBuilder {
        /**
         * Unset counts stay 0 (the reaction count through Java's int default) and
         * includeLastMessage starts true, so build() with no setter calls yields 0, 0, 0 and true.
         */
        private int messageCount = 0;
        private int memberCount = 0;
        private int userMessageReactionCount;
        private boolean includeLastMessage = true;

        public ChannelQueryParamBuilder withMessageCount(int messageCount) {
            this.messageCount = messageCount;
            return this;
        }

        public ChannelQueryParamBuilder withMemberCount(int memberCount) {
            this.memberCount = memberCount;
            return this;
        }

        public ChannelQueryParamBuilder withMessageReactionCount(int reactionCount) {
            this.userMessageReactionCount = reactionCount;
            return this;
        }

        public ChannelQueryParamBuilder includeLastMessage(boolean includeLastMessage) {
            this.includeLastMessage = includeLastMessage;
            return this;
        }

        public ChannelQueryParam build() {
            return new ChannelQueryParam(this);
        }
    }
}
