package com.sytelin.chat.models.user;

/**
 * Kept apart from PresenceState, which Presence uses for its state field.
 */
public enum UserState {

    /**
     * The user is currently active.
     **/
    Active,

    /**
     * The user is currently inactive.
     **/
    Inactive,

    /**
     * The user has been deleted.
     **/
    Deleted

}
