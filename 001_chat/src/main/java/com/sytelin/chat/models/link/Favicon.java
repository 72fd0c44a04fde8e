/*
 * Holds one favicon URL as a serializable value that is fixed at construction and read through its
 * getter.
 */
package com.sytelin.chat.models.link;

import java.io.Serializable;

public class Favicon implements Serializable {
    private String url;

    public Favicon(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
