/*
 * Value holder that pairs a member with a channel id and a typing flag. The constructor sets all
 * three, and getters read them. isTyping can still be written from within the package.
 */
package com.sytelin.chat.models.user;

import com.sytelin.chat.models.member.Member;

public class MemberTyping {
    private Member member;
    private long channelId;
    boolean isTyping;

    public MemberTyping(Member member, long channelId, boolean isTyping) {
        this.member = member;
        this.channelId = channelId;
        this.isTyping = isTyping;
    }

    public Member getMember() {
        return member;
    }

    public long getChannelId() {
        return channelId;
    }

    public boolean isTyping() {
        return isTyping;
    }
}
