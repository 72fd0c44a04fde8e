/*
 * Serializable user model whose fields are filled by one of two constructors and read through
 * getters. It has no setters, so profile changes go through the SetProfileRequest that
 * setProfileRequest returns. Equality and hashing both use the id alone, so these objects behave
 * as set members or map keys by user identity.
 */
package com.sytelin.chat.models.user;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Identity is the id alone. equals and hashCode ignore names, presence and blocked, so two snapshots
 * of one user compare equal.
 */
public class User implements Serializable {

    protected String id = "";
    protected String username = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String avatarURL = "";
    /**
     * Stays null unless the full constructor supplies a map, and getMetadataMap hands back this
     * same reference.
     */
    protected Map<String, String> metadataMap;
    /**
     * Each instance builds its own default Presence, so the one-argument constructor still gives a
     * built presence object.
     */
    protected Presence presence = new Presence.Builder().build();
    protected UserState state = UserState.Active;
    protected boolean blocked;

    /**
     * All other fields keep their defaults: empty strings, no metadata, an Offline presence,
     * Active and not blocked.
     */
    public User(String id) {
        this.id = id;
    }

    public User(String id, String username, String firstName, String lastName, String avatarURL,
                Map<String, String> metadataMap, Presence presence, UserState state, boolean blocked) {
        this.id = id;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarURL = avatarURL;
        this.metadataMap = metadataMap;
        this.presence = presence;
        this.state = state;
        this.blocked = blocked;
    }

    public String getId() {
        return id;
    }

    /**
     * Static factory that returns a new request on every call, with every field starting as an
     * empty string.
     */
    public static SetProfileRequest setProfileRequest(){
        return new SetProfileRequest();
    }

    /**
     * Joins the names with one space even when a part is empty, so first "Ann" and last "" give
     * "Ann ".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }


    public String getUsername() {
        return username;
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

    public Presence getPresence() {
        return presence;
    }

    public UserState getActivityState() {
        return state;
    }

    public Map<String, String> getMetadataMap() {
        return metadataMap;
    }

    public boolean getBlocked() {
        return blocked;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so that it agrees with equals.
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User that = (User) o;
        return id.equals(that.id);
    }
}
