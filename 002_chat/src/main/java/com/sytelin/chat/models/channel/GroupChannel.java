/*
 * Base class for multi-member channels: subclasses supply the member list and channel details, and
 * this class turns each membership action into a request object keyed by this channel's id, to
 * which it hands the caller's callback. Single-member methods wrap their argument in a one-element
 * list and reuse the list versions, and id strings are wrapped into User objects before they are
 * sent. getBlockedMembers pages through a query and collects the results, and myRole works out the
 * current user's role from getMembers.
 */
package com.sytelin.chat.models.channel;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.member.BlockedMemberListQuery;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GroupChannel extends Channel {
    public abstract List<Member> getMembers();

    public abstract String getSubject();

    public abstract String getAvatarUrl();

    public abstract long getMemberCount();

    public void block(ChannelsCallback blockChannelCallback) {
        BlockChannelRequest request = new BlockChannelRequest(this.getId());
        request.execute(blockChannelCallback);
    }

    public void unBlock(ChannelsCallback unBlockChannelCallback) {
        UnBlockChannelRequest request = new UnBlockChannelRequest(this.getId());
        request.execute(unBlockChannelCallback);
    }

    /**
     * Leaving also drops the channel from the local repository once the server confirms, through
     * LeaveChannelRequest.
     */
    public void leave(ActionCallback actionCallback) {
        LeaveChannelRequest request = new LeaveChannelRequest(this.getId());
        request.execute(actionCallback);
    }

    /**
     * Each id becomes a User holding only that id; the request reads the ids back out, so no other
     * user data is needed.
     */
    public void kickMembers(List<String> members, ChannelCallback deleteMemberFromChannelCallback) {
        List<User> users = new ArrayList<>();
        for (String member : members) {
            users.add(new User(member));
        }

        DeleteMembersFromChannelRequest request = new DeleteMembersFromChannelRequest(this.getId(), users);
        request.execute(deleteMemberFromChannelCallback);
    }

    public void kickMember(String member, ChannelCallback deleteMemberFromChannelCallback) {
        // Collections.singletonList gives an immutable one-element list, which the list version
        // handles like any other.
        kickMembers(Collections.singletonList(member), deleteMemberFromChannelCallback);
    }

    /**
     * Same conversion as kickMembers; an empty list still creates and executes a request.
     */
    public void blockMembers(List<String> members, ChannelCallback blockMemberChannelCallback) {
        List<User> users = new ArrayList<>();
        for (String member : members) {
            users.add(new User(member));
        }

        BlockMembersRequest request = new BlockMembersRequest(this.getId(), users);
        request.execute(blockMemberChannelCallback);
    }

    public void blockMember(String member, ChannelCallback blockMemberChannelCallback) {
        blockMembers(Collections.singletonList(member), blockMemberChannelCallback);
    }

    public void unBlockMembers(List<String> members, ChannelCallback unblockMemberChannelCallback) {
        List<User> users = new ArrayList<>();
        for (String member : members) {
            users.add(new User(member));
        }

        UnBlockMembersRequest request = new UnBlockMembersRequest(this.getId(), users);
        request.execute(unblockMemberChannelCallback);
    }

    public void unBlockMember(String member, ChannelCallback unblockMemberChannelCallback) {
        unBlockMembers(Collections.singletonList(member), unblockMemberChannelCallback);
    }

    public void changeMemberRole(Member member, ChannelCallback changeMemberRoleCallback) {
        // Only one member per call; the request takes a list, so the member is wrapped with
        // Collections.singletonList.
        ChangeMemberRoleRequest request = new ChangeMemberRoleRequest(this.getId(), Collections.singletonList(member));
        request.execute(changeMemberRoleCallback);
    }

    public void changeOwner(String newOwnerId, ChannelCallback changeOwnerCallback) {
        ChangeOwnerRequest request = new ChangeOwnerRequest(this.getId(), newOwnerId);
        request.execute(changeOwnerCallback);
    }

    /**
     * Queries the channel passed in, not this one, and asks for pages of at most two blocked
     * members until none remain; an error is passed on.
     */
    public void getBlockedMembers(Channel channel, MembersCallback membersCallback) {
        BlockedMemberListQuery query = new BlockedMemberListQuery.Builder(channel.getId())
                .limit(2)
                .offset(0)
                .build();

        // Results from every page build up in this list, which is reported once at the end.
        List<Member> blocked = new ArrayList<>();
        query.loadNext(new MembersCallback() {
            @Override
            public void onResult(List<Member> members) {
                // Passing this re-registers the same callback, so each page triggers the next
                // request while query.hasNext() is true. A null page stops the loop and delivers
                // what was gathered so far, and an error on any page discards the collected
                // members.
                if (members != null) blocked.addAll(members);
                if (members != null && query.hasNext()) query.loadNext(this);
                else membersCallback.onResult(blocked);
            }

            @Override
            public void onError(SytelinException e) {
                membersCallback.onError(e);
            }
        });
    }

    public void addMembers(List<Member> members, ChannelCallback channelCallback) {
        AddMembersToChannelRequest request = new AddMembersToChannelRequest(getId(), members);
        request.execute(channelCallback);
    }

    public void addMember(Member member, ChannelCallback channelCallback) {
        addMembers(Collections.singletonList(member), channelCallback);
    }

    /**
     * Returns MemberTypeNone when there are no members or the current user is not among them;
     * otherwise a role named exactly "owner" gives MemberTypeOwner and any other role gives
     * MemberTypeMember.
     */
    public Member.MemberType myRole() {
        List<Member> memberList = getMembers();
        if (getMembers().isEmpty())
            return Member.MemberType.MemberTypeNone;

        for (Member member : memberList) {
            if (member.getId().equals(ClientWrapper.currentUser.getId())) {
                // For example, a member whose role name is "admin" counts as MemberTypeMember,
                // since only "owner" is checked.
                return member.getRole().getName().equals("owner") ?
                        Member.MemberType.MemberTypeOwner :
                        Member.MemberType.MemberTypeMember;
            }
        }
        return Member.MemberType.MemberTypeNone;
    }

}
