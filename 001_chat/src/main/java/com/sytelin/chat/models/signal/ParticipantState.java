/*
 * Lifecycle states a participant can hold; Participant.Builder defaults to Idle.
 */
package com.sytelin.chat.models.signal;

public enum ParticipantState {
    Idle,
    Ringing,
    Joined,
    Left,
    Declined,
    Kicked,
    NoAnswer
}
