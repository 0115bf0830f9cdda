/*
 * Immutable holder for one bookmark's URI, title and icon file path, as read from storage and
 * handed to the device policy. The path is empty when none was stored.
 */
package net.quaritor.mobicontrol.browser.bookmark;

import android.net.Uri;

/**
 * Web bookmark settings value object.
 */
public class WebBookmarkSettings {
    private final Uri uri;
    private final String title;
    private final String bitmapFile;

    public WebBookmarkSettings(final Uri uri, final String title, final String bitmapFile) {
        this.uri = uri;
        this.title = title;
        this.bitmapFile = bitmapFile;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getBitmapFile() {
        return bitmapFile;
    }
}
