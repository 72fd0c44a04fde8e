/*
 * Carries the preview data for a link: text fields, locale data, and arrays of images, videos and
 * audios, plus a favicon. Every field is set once in the constructor and read back through plain
 * getters, with no setters. It implements Serializable, so its element types must also be
 * serializable for it to be written out.
 */
package com.sytelin.chat.models.link;

import java.io.Serializable;

public class LinkDetails implements Serializable {
    String title;
    String type;
    String url;
    String description;
    String locale;
    String site_name;
    String[] localeAlternates;
    Image[] images;
    Video[] videos;
    Audio[] audios;
    Favicon favicon;

    /**
     * Keeps the given array references as they are rather than copying them. The array getters
     * return those same arrays, so any change to an element is seen by every holder.
     */
    public LinkDetails(String title, String type, String url, String description, String locale, String site_name, String[] localeAlternates, Image[] images, Video[] videos, Audio[] audios, Favicon favicon) {
        this.title = title;
        this.type = type;
        this.url = url;
        this.description = description;
        this.locale = locale;
        this.site_name = site_name;
        this.localeAlternates = localeAlternates;
        this.images = images;
        this.videos = videos;
        this.audios = audios;
        this.favicon = favicon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getLocale() {
        return locale;
    }

    public String getSite_name() {
        return site_name;
    }

    public String[] getLocaleAlternates() {
        return localeAlternates;
    }

    public Image[] getImages() {
        return images;
    }

    public Video[] getVideos() {
        return videos;
    }

    public Audio[] getAudios() {
        return audios;
    }

    public Favicon getFavicon() {
        return favicon;
    }
}
