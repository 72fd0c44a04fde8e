/*
 * Holds a name together with an array of message markers, stored as given.
 */
package com.sytelin.chat.models.message;

public class MessageMarkerMap {
    String name;
    MessageMarker[] markers;

    public MessageMarkerMap(String name, MessageMarker[] markers) {
        this.name = name;
        this.markers = markers;
    }
}
