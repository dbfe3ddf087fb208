package com.ixtelix.events;

/** Posted sticky when a new app joined a folder of its category, so the home screen can offer it. */
public class SmartSortingEvent {

    public final String appName;
    public final String appIcon;
    public final String folderName;
    public final String[] appIcons;
    public final String packageName;

    public SmartSortingEvent(String appName, String appIcon, String folderName, String[] appIcons, String packageName) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.folderName = folderName;
        this.appIcons = appIcons;
        this.packageName = packageName;
    }
}
