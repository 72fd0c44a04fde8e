/*
 * Pairs a marker name with the markers recorded under it.
 */
package com.sytelin.chat.models.message;

public class MessageMarkerMap {
    String name;
    Marker[] markers;

    public MessageMarkerMap(String name, Marker[] markers) {
        this.name = name;
        this.markers = markers;
    }
}
