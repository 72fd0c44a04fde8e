package com.sytelin.chat.models.user;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identity is the id alone. equals and hashCode ignore names, status and blocked, so two snapshots
 * of one user compare equal.
 */
public class User implements Serializable {

    protected String id = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String avatarURL = "";
    protected String metadata = "";
    protected UserPresenceStatus presenceStatus = UserPresenceStatus.Offline;
    protected long lastActiveAt = 0;
    protected UserActivityStatus activityStatus = UserActivityStatus.Active;
    protected boolean blocked;

    /**
     * All other fields keep their defaults: empty strings, Offline, Active, lastActiveAt 0 and not
     * blocked.
     */
    public User(String id) {
        this.id = id;
    }

    public User(String id, String firstName, String lastName, String avatarURL, String metadata,
                UserPresenceStatus onlineStatus, long lastActiveAt,
                UserActivityStatus userState, boolean blocked) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarURL = avatarURL;
        this.metadata = metadata;
        this.presenceStatus = onlineStatus;
        this.lastActiveAt = lastActiveAt;
        this.activityStatus = userState;
        this.blocked = blocked;
    }

    public String getId() {
        return id;
    }

    public static SetProfileRequest setProfileRequest(){
        return new SetProfileRequest();
    }

    /**
     * Always joins with one space, so a user with only a first name gets a trailing space.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }


    public String getFirstName() {
        return firstName;
    }


    public String getLastName() {
        return lastName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public UserPresenceStatus getPresenceStatus() {
        return presenceStatus;
    }

    public UserActivityStatus getActivityState() {
        return activityStatus;
    }

    public String getMetadata() {
        return metadata;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public long getLastActiveAt() {
        return lastActiveAt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User that = (User) o;
        // Throws if this id is null; a null id on the other object just compares unequal.
        return id.equals(that.id);
    }
}
