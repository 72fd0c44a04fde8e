/*
 * Represents a user together with their role in a channel. It can be built either from a full
 * User, copying every profile field, or through a Builder that sets only an id and a role name.
 * update later refreshes the profile fields from a newer User.
 */
package com.sytelin.chat.models.member;

import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.user.User;

public class Member extends User {
    Role role;

    /**
     * Copies each profile value from user through its getter, so user must be non-null.
     */
    public Member(Role role, User user) {
        super(user.getId(), user.getUsername(), user.getFirstName(), user.getLastName(), user.getAvatarURL(), user.getMetadataMap(), user.getPresence(), user.getActivityState(), user.getBlocked());
        this.role = role;
    }

    /**
     * Sets only the id; the Role is built from roleName, which stays null if roleName() was never
     * called.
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

        public Builder roleName(String memberRole) {
            this.roleName = memberRole;
            return this;
        }

        public Member build() {
            return new Member(this);
        }

    }

    /**
     * Refreshes only name, avatar, presence, activity state and blocked flag; id, username,
     * metadata and role keep their current values.
     */
    public void update(User user) {
        firstName = user.getFirstName();
        lastName = user.getLastName();
        avatarURL = user.getAvatarURL();
        presence = user.getPresence();
        state = user.getActivityState();
        blocked = user.getBlocked();
    }
}
