/*
 * Delivers a list of Member objects from an operation, or the SytelinException describing its
 * failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.member.Member;

import java.util.List;

public interface MembersCallback {
    void onResult(List<Member> members);

    void onError(SytelinException e);
}
