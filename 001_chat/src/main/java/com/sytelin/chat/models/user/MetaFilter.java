/*
 * Carries a list of metadata keys, stored as passed; UserListQuery keeps one as its metaFilter.
 */
package com.sytelin.chat.models.user;

import java.util.List;

public class MetaFilter {
    private final List<String> keys;

    public MetaFilter(List<String> keys) {
        this.keys = keys;
    }

    public List<String> getKeys() {
        return keys;
    }
}
