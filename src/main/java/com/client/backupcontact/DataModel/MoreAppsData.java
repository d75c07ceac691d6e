package com.client.backupcontact.DataModel;

/**
 * One entry of the more-apps list: its name, the name of its drawable, and its store link.
 */
public class MoreAppsData {

    private String appName;
    private String appImage;
    private String url;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
