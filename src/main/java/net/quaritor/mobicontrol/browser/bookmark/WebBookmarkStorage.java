/*
 * Persists bookmark lists in the settings storage as indexed entries: one Count key, plus Uri,
 * Title and Icon keys for each index. The configured list lives in one section. The bookmarks
 * actually applied live in a separate state section, which is rewritten on each apply and deleted
 * on wipe.
 */
package net.quaritor.mobicontrol.browser.bookmark;

import android.net.Uri;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Manager that manage web bookmark settings and states.
 */
public class WebBookmarkStorage {

    private static final String SECTION = "WebBookmark";
    private static final String APPLIED_SECTION = "WebBookmark_State";
    private static final String URI = "Uri";
    private static final String COUNT = "Count";
    private static final String TITLE = "Title";
    private static final String ICON_PATH = "Icon";

    private final SettingsStorage storage;
    private final Logger logger;

    @Inject
    public WebBookmarkStorage(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }
    /**
     * Reads web bookmarks settings from storage.
     *
     * @return settings of web bookmarks
     */
    public List<WebBookmarkSettings> read() {
        return readSection(SECTION);
    }

    /**
     * Store successfully applied web bookmarks.
     *
     * @param appliedBookmarks applied web bookmarks
     */
    public void storeApplied(final List<WebBookmarkSettings> appliedBookmarks) {
        // The section is deleted first so that entries from a longer earlier list cannot outlive
        // the new Count. For example, an old list of three followed by a new list of two would
        // otherwise leave index 2 behind. An empty list leaves the section absent, which
        // readApplied reads as zero bookmarks.
        storage.deleteSection(APPLIED_SECTION);

        if (!appliedBookmarks.isEmpty()) {
            storage.setValue(StorageKey.forSectionAndKey(APPLIED_SECTION, COUNT), StorageValue.fromInt(appliedBookmarks.size()));
            for (int i = 0; i < appliedBookmarks.size(); i++) {
                // Only URI and title are written, which is all removeBookmarks uses, so
                // readApplied returns an empty icon path for these entries.
                storage.setValue(StorageKey.forSectionKeyIndex(APPLIED_SECTION, URI, i), StorageValue.fromString(appliedBookmarks.get(i).getUri().toString()));
                storage.setValue(StorageKey.forSectionKeyIndex(APPLIED_SECTION, TITLE, i), StorageValue.fromString(appliedBookmarks.get(i).getTitle()));
            }
        }
    }

    /**
     * Read successfully applied web bookmarks.
     * @return applied bookmarks
     */
    public List<WebBookmarkSettings> readApplied() {
        return readSection(APPLIED_SECTION);
    }

    private List<WebBookmarkSettings> readSection(final String section) {
        // A missing Count means zero bookmarks. An index without a Uri is skipped with a warning,
        // so Count=3 with no Uri at index 1 yields two entries. A missing title or icon becomes an
        // empty string.
        final int count = storage.getValue(StorageKey.forSectionAndKey(section, COUNT)).getInteger().or(0);
        final List<WebBookmarkSettings> bookmarks = new ArrayList<WebBookmarkSettings>(count);

        for (int i = 0; i < count; i++) {
            final StorageKey uriKey = StorageKey.forSectionKeyIndex(section, URI, i);

            if (storage.getValue(uriKey).isEmpty()) {
                logger.warn("[WebBookmarkStorage][read] No uri for bookmark #%s", i);
                continue;
            }

            final Uri uri = Uri.parse(storage.getValue(uriKey).getString().get());

            final WebBookmarkSettings webBookmarkSettings = new WebBookmarkSettings(uri,
                    storage.getValue(StorageKey.forSectionKeyIndex(section, TITLE, i)).getString().or(""),
                    storage.getValue(StorageKey.forSectionKeyIndex(section, ICON_PATH, i)).getString().or(""));

            bookmarks.add(webBookmarkSettings);
        }
        return bookmarks;
    }

    /**
     * Clears successfully applied web bookmarks from storage.
     */
    public void clearApplied() {
        storage.deleteSection(APPLIED_SECTION);
    }
}
