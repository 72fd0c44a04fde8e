package com.sytelin.chat.operators;

import com.sytelin.chat.models.channel.AddMembersToChannelRequest;
import com.sytelin.chat.models.channel.BlockChannelRequest;
import com.sytelin.chat.models.channel.BlockMembersRequest;
import com.sytelin.chat.models.channel.ChangeMemberRoleRequest;
import com.sytelin.chat.models.channel.ChangeOwnerRequest;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.DeleteMembersFromChannelRequest;
import com.sytelin.chat.models.channel.LeaveChannelRequest;
import com.sytelin.chat.models.channel.UnBlockChannelRequest;
import com.sytelin.chat.models.channel.UnBlockMembersRequest;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Member and block operations shared by private and public channels, which both extend this class.
 */
public class GroupChannelOperator extends ChannelOperator {


    /**
     * Public, unlike the other operators' constructors, so instances can also be created outside
     * this package.
     */
    public GroupChannelOperator(long channelId) {
        super(channelId);
    }

    /**
     * build()
     *
     * @param channelId required for each channel
     * @return ChannelOperator
     * @see ChannelOperator
     */
    public static GroupChannelOperator build(long channelId) {
        return new GroupChannelOperator(channelId);
    }


    /**
     * block()
     * <p>
     * Blocks channel.
     *
     * @param blockChannelCallback callback
     */
    public void block(ChannelsCallback blockChannelCallback) {
        // Takes a ChannelsCallback, so the result is a collection of channels rather than a single
        // one.
        BlockChannelRequest request = new BlockChannelRequest(channelId);
        request.execute(blockChannelCallback);
    }

    /**
     * unBlock()
     * <p>
     * UnBlock channel
     *
     * @param unBlockChannelCallback callback
     */
    public void unBlock(ChannelsCallback unBlockChannelCallback) {
        UnBlockChannelRequest request = new UnBlockChannelRequest(channelId);
        request.execute(unBlockChannelCallback);
    }

    /**
     * leave()
     * <p>
     * Leave channel
     *
     * @param actionCallback callback
     */
    public void leave(ActionCallback actionCallback) {
        LeaveChannelRequest request = new LeaveChannelRequest(channelId);
        request.execute(actionCallback);
    }

    /**
     * kickMembers()
     * <p>
     * Remove members from channel
     */
    public void kickMembers(List<String> userIds, ChannelCallback deleteMemberFromChannelCallback) {
        // Each id becomes a User carrying only that id. userIds must not be null because the loop
        // would throw. An empty list still sends a request with no members.
        List<User> members = new ArrayList<>();
        for (String userId : userIds) {
            members.add(new User(userId));
        }

        DeleteMembersFromChannelRequest request = new DeleteMembersFromChannelRequest(channelId, members);
        request.execute(deleteMemberFromChannelCallback);
    }

    /**
     * remove member from channel by id
     *
     * @param deleteMemberFromChannelCallback
     */
    public void kickMember(String userId, ChannelCallback deleteMemberFromChannelCallback) {
        // Wraps the id in an immutable one-element list. No checks are made on the id here.
        kickMembers(Collections.singletonList(userId), deleteMemberFromChannelCallback);
    }

    /**
     * blockMembers()
     * <p>
     * Block members of channel
     */
    public void blockMembers(List<String> userIds, ChannelCallback blockMemberChannelCallback) {
        // Same id-to-User conversion as kickMembers, with the same null and empty rules.
        List<User> members = new ArrayList<>();
        for (String userId : userIds) {
            members.add(new User(userId));
        }
        BlockMembersRequest request = new BlockMembersRequest(channelId, members);
        request.execute(blockMemberChannelCallback);
    }

    /**
     * blockMember of channel
     */
    public void blockMember(String userId, ChannelCallback blockMemberChannelCallback) {
        // Wraps the id in an immutable one-element list.
        blockMembers(Collections.singletonList(userId), blockMemberChannelCallback);
    }

    /**
     * unBlockMembers()
     * <p>
     * UnBlock members of channel
     */
    public void unBlockMembers(List<String> userIds, ChannelCallback unblockMemberChannelCallback) {
        // Same id-to-User conversion as kickMembers, with the same null and empty rules.
        List<User> members = new ArrayList<>();
        for (String userId : userIds) {
            members.add(new User(userId));
        }
        UnBlockMembersRequest request = new UnBlockMembersRequest(channelId, members);
        request.execute(unblockMemberChannelCallback);
    }

    /**
     * unBlockMember of channel
     */
    public void unBlockMember(String userId, ChannelCallback unblockMemberChannelCallback) {
        // Wraps the id in an immutable one-element list.
        unBlockMembers(Collections.singletonList(userId), unblockMemberChannelCallback);
    }

    /**
     * changeMemberRole()
     * <p>
     * change member role
     */
    public void changeMemberRole(Member member, ChannelCallback changeMemberRoleCallback) {
        // Sends one member. The member object is expected to carry its new role.
        ChangeMemberRoleRequest request = new ChangeMemberRoleRequest(channelId, Collections.singletonList(member));
        request.execute(changeMemberRoleCallback);
    }

    /**
     * changeOwner()
     * <p>
     * change channel owner
     */
    public void changeOwner(String userId, ChannelCallback changeOwnerCallback) {
        // Sends only the user id. The channel comes from this operator.
        ChangeOwnerRequest request = new ChangeOwnerRequest(channelId, userId);
        request.execute(changeOwnerCallback);
    }


    /**
     * getBlockedMembers()
     * <p>
     * Get blocked members of channel
     *
     * @param channel
     * @param membersCallback
     */
    public void getBlockedMembers(Channel channel, MembersCallback membersCallback) {
        // Uses the passed channel's id, not this operator's channelId, and pages as ChannelOperator
        // does until no blocked member remains; an error is passed on.
        super.getBlockedMembers(channel, membersCallback);
    }

    /**
     * addMembers()
     * <p>
     * Add members to channel
     *
     * @param members
     * @param channelCallback
     */
    public void addMembers(List<Member> members, ChannelCallback channelCallback) {
        // The list is handed to the request as given.
        AddMembersToChannelRequest request = new AddMembersToChannelRequest(channelId, members);
        request.execute(channelCallback);
    }

    /**
     * addMember()
     * <p>
     * Add member to channel
     *
     * @param member
     * @param channelCallback
     */
    public void addMember(Member member, ChannelCallback channelCallback) {
        // Wraps the member in an immutable one-element list.
        addMembers(Collections.singletonList(member), channelCallback);
    }
}
