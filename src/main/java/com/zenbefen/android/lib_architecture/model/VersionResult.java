/*
 * Holds the version answer as strings, filled only by reflection since there are no setters.
 * is_update and upgrade_mode must be compared as strings, and each getter returns null for a key
 * the answer lacked.
 */
package com.zenbefen.android.lib_architecture.model;

/**
 * A newer version of the app: "1" in is_update offers it, "force" in upgrade_mode leaves no way
 * past it, download_url is where it is.
 */
public class VersionResult {
    private String is_update;
    private String upgrade_mode;
    private String download_url;
    private String version;
    private String content;

    public String getIs_update() {
        return is_update;
    }

    public String getUpgrade_mode() {
        return upgrade_mode;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
