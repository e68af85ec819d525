/*
 * Holds a floating ad as parsed. With no setters or constructor, its fields are filled only by
 * reflection, and param stays an untyped map.
 */
package com.zenbefen.android.lib_architecture.model;

import java.util.Map;

/** A floating ad of the home page: its image, the link it opens, and how it shows (style). */
public class AdFloat {
    private String url;
    private String link;
    private Map<String, Object> param;

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public Map<String, Object> getParam() {
        return param;
    }
}
