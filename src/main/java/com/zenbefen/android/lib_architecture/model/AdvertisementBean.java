/*
 * Holds the advert answer as parsed. launch and float are typed Object because their JSON may be
 * one object or a list, so callers must check which they got.
 */
package com.zenbefen.android.lib_architecture.model;

import com.google.gson.annotations.SerializedName;

/**
 * The advert API's answer: the launch ads (one object or a list), the home popup and the floating
 * ads (one object or a list).
 */
public class AdvertisementBean {
    private Object launch;
    private Popup popup;
    /**
     * float is a Java keyword, so the field takes another name.
     */
    @SerializedName("float")
    private Object floatAd;

    public Object getLaunch() {
        return launch;
    }

    public Popup getPopup() {
        return popup;
    }

    public Object getFloat() {
        return floatAd;
    }

    public static class Popup {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
