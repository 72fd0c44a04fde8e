/*
 * Represents a user in a channel together with a role, copying the user's profile fields through
 * User's constructor.
 */
package com.sytelin.chat.models.member;

import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.user.User;

/**
 * The Member Class. It is used to set role and interact with members.</p>
 *
 */

public class Member extends User {

    public Member(Role role, User user) {
        super(user.getId(), user.getFirstName(),
                user.getLastName(),
                user.getAvatarURL(),
                user.getMetadata(),
                user.getPresenceStatus(),
                user.getLastActiveAt(),
                user.getActivityState(),
                user.getBlocked());

        // The field initializer has already set a participant role before this line runs, and the
        // given role replaces it.
        this.role = role;
    }

    public enum MemberType {
        MemberTypeNone,
        MemberTypeOwner,
        MemberTypeMember,
    }

    Role role = new Role("participant");

    /**
     * Builds a member from an id only, with a role named by the builder; if roleName was never
     * set, Role receives null.
     */
    private Member(Builder builder) {
        super(builder.userId);
        this.role = new Role(builder.roleName);
    }

    public Role getRole() {
        return role;
    }

    public static class Builder {
        private final String userId;
        private String roleName;

        public Builder(String id) {
            this.userId = id;
        }

        public Builder roleName(String role) {
            this.roleName = role;
            return this;
        }

        public Member build() {
            return new Member(this);
        }
    }
}
