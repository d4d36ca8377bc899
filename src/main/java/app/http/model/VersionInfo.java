/*
 * Holds what a version announcement carries as five strings with plain accessors; nothing here
 * compares versions or reads the flags.
 */
package app.http.model;

import java.io.Serializable;

/**
 * A new app version announced by the server.
 */
public class VersionInfo implements Serializable {
    private String description;
    private String downloadUrl;
    /**
     * A string rather than a boolean, so the reader has to interpret it.
     */
    private String isImportant;
    /**
     * Also text: comparing versions as strings misorders them, since "10" sorts before "9", so
     * convert to a number first.
     */
    private String versionCode;
    private String versionName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIsImportant() {
        return isImportant;
    }

    public void setIsImportant(String isImportant) {
        this.isImportant = isImportant;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
