/*
 * Names the event kinds a Signal can carry; Signal.Builder leaves the event null until setEvent
 * supplies one of these.
 */
package com.sytelin.chat.models.signal;

public enum SignalEvent {
    JOIN,
    LEAVE,
    OFFER,
    ANSWER,
    CONNECT,
    ERROR,
    KICK,
    SUCCESS,
    INVITE,
    DECLINE,
    RINGING,
    INFO,
    UPDATE,
    CLOSE,
    ICE,
    GET_CALL,
    SWITCH_MEDIA_FLOW,
    NO_ANSWER,
    MEDIA_CONNECTED,
    MUTE,
    UNMUTE,
    HOLD,
    UNHOLD,
    VIDEO_ON,
    VIDEO_OFF,
    SCREEN_SHARE_ON,
    SCREEN_SHARE_OFF
}
