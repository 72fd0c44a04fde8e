/*
 * Receives an array of members, paging info typed as ChannelsPage, and the request's Status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.models.member.Member;

public interface VMembersCallback {
    void onResult(Member[] members, ChannelsPage page, Status status);
}
