/*
 * Stores and rebuilds the app catalog. It keeps the configured catalog URL, sort and filter flags,
 * a new-item count, the last fetched catalog JSON and, per app, the version the user last viewed,
 * all in one settings section. getAppCatalogEntries fetches JSON from a URL derived from the
 * stored one, saves it, and parses it. The storage-only variant re-parses the saved copy. Every
 * parse marks each entry new or not by comparing its version with the stored viewed version. It
 * then posts an unread-number-changed message on the bus, which removeNewStatus also sends after
 * saving a viewed version.
 */
package net.quaritor.mobicontrol.appcatalog;

import android.net.Uri;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.NewItemCounter;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCatalogStorage implements NewItemCounter {

    /**
     * Every key here, including the per-app viewed-version keys from getDbKey, lives in this
     * section, so clear() wipes them all together.
     */
    public static final String SECTION_APP_CATALOG_SECTION = "AppCatalogue";
    public static final StorageKey FULL_APP_CATALOG_URL = StorageKey.forSectionAndKey(
            SECTION_APP_CATALOG_SECTION, "CatalogURL");
    public static final StorageKey SORT_FLAG_KEY = StorageKey.forSectionAndKey(
            SECTION_APP_CATALOG_SECTION, "SortFlag");
    public static final StorageKey FILTER_FLAG_KEY = StorageKey.forSectionAndKey(
            SECTION_APP_CATALOG_SECTION, "FilterFlag");
    public static final StorageKey NEW_ITEMS_COUNT_KEY = StorageKey
            .forSectionAndKey(SECTION_APP_CATALOG_SECTION, "app_cat_new_item_count");

    private static final StorageKey APP_CATALOG_ENTRIES_KEY = StorageKey
            .forSectionAndKey(SECTION_APP_CATALOG_SECTION, "entries");

    /**
     * Regex form of a literal dot, used with replaceAll in getDbKey.
     */
    public static final String PERIOD = "\\.";
    public static final String EMPTY_STRING = "";

    public static final int FILTER_BY_ALL = 15 ;

    private final SettingsStorage settingsStorage;
    private final Logger logger;
    private final MessageBus messageBus;
    private final AppCatJsonProcessor appCatJsonProcessor;
    private final AppCatalogCache appCatalogCache;


    @Inject
    public AppCatalogStorage(SettingsStorage storage, Logger logger, MessageBus messageBus, AppCatJsonProcessor appCatJsonProcessor) {
        this.settingsStorage = storage;
        this.logger = logger;
        this. messageBus = messageBus;
        this.appCatJsonProcessor = appCatJsonProcessor;
        // The cache is created per storage instance and is not cleared by clear().
        this.appCatalogCache = new AppCatalogCache();
    }

    @NotNull
    public String getJsonAppCatUrl() throws AppCatalogStorageException {
        return makeJsonUrl("/json/");
    }

    /**
     * A missing catalog URL is reported as AppCatalogStorageException rather than null, so every
     * URL built from it fails the same way.
     */
    private String getOriginalAppCatalogUrl() throws AppCatalogStorageException {
        String result = settingsStorage.getValue(FULL_APP_CATALOG_URL).getString().orNull();
        if (result == null) {
            throw new AppCatalogStorageException() ;
        }
        return result;
    }

    @NotNull
    private String makeJsonUrl(@NotNull String suffix) throws AppCatalogStorageException {
        String originalAppCatUrl = getOriginalAppCatalogUrl();
        char slash = "/".charAt(0);
        int index = originalAppCatUrl.lastIndexOf(slash);
        String appCatId = originalAppCatUrl.substring(index + 1);
        String serviceUrl = originalAppCatUrl.substring(0, index);
        return serviceUrl + suffix + appCatId;
    }

    /**
     * Records the entry's current version as viewed, so a later parse finds it matching and no
     * longer marks it new until the version changes. The stored new-item count is not changed
     * here.
     */
    public void removeNewStatus(AppCatalogEntry item) {
        StorageKey itemKey = getDbKey(item.getAppId());
        StorageValue value = StorageValue.fromString(item.getVersion());
        item.setNew(false);
        settingsStorage.setValue(itemKey, value);
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
    }

    /**
     * Strips every period, so "com.example.app" becomes the key "comexampleapp". Ids differing
     * only by periods therefore share one key.
     */
    public StorageKey getDbKey(String appId) {
        String idWithoutPeriod = appId.replaceAll(PERIOD, EMPTY_STRING);
        return StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SECTION, idWithoutPeriod);
    }

    @Override
    public int getNewItemCount() {
        return settingsStorage.getValue(NEW_ITEMS_COUNT_KEY).getInteger().or(0);
    }

    public void updateNewItemCount(int newCount) {
        settingsStorage.setValue(NEW_ITEMS_COUNT_KEY, StorageValue.fromInt(newCount));
    }



    /**
     * An entry is new only when it is not installed and its version differs from the stored one.
     * If nothing is stored, the empty string is compared, which differs from any non-empty
     * version.
     */
    private boolean isNew(AppCatalogEntry appCatalogEntry) {
        return !currentVersionWasViewed(appCatalogEntry.getAppId(), appCatalogEntry.getVersion())
                && !appCatalogEntry.isAppInstalled();
    }

    private boolean currentVersionWasViewed(String appId, String currentVersion) {
        StorageValue storageValue = settingsStorage.getValue(getDbKey(appId));
        final String storedAppVersion = storageValue.getString().or(EMPTY_STRING);
        return  currentVersion.equals(storedAppVersion);
    }

    public Uri getConfigurationUri(AppCatalogEntry item) throws AppCatalogStorageException {
        return appCatJsonProcessor.getConfigureUri(getUriForConfigurationUri(item));
    }

    /**
     * Produces, for example, "a/b/configureApp/c/id" from the stored "a/b/c" and app id "id".
     */
    private String getUriForConfigurationUri(AppCatalogEntry item) throws AppCatalogStorageException {
        String result = makeJsonUrl("/configureApp/");
        result = result.concat("/"+item.getAppId());
        return result;
    }

    /**
     * On failure, the error is logged and an empty string is returned instead of propagating the
     * exception.
     */
    public String getDescription(@Nullable final String appId) {
        String descr = EMPTY_STRING;
        try {
            descr = appCatJsonProcessor.getDescription(appId, this);
        } catch (AppCatalogStorageException e) {
            logger.error("[AppCatalogStorage] Exception", e);
        }
        return descr ;
    }

    public int getSortFlag() {
        return settingsStorage.getValue(SORT_FLAG_KEY).getInteger().or(0);
    }

    public void setSortFlag(final int sortFlag) {
        settingsStorage.setValue(SORT_FLAG_KEY, StorageValue.fromInt(sortFlag));
    }

    public int getFilterFlag() {
        // When nothing is stored, all four filter bits apply.
        return settingsStorage.getValue(FILTER_FLAG_KEY).getInteger().or(FILTER_BY_ALL);
    }

    public void setFilterFlag(final int filters) {
        settingsStorage.setValue(FILTER_FLAG_KEY, StorageValue.fromInt(filters));
    }

    /**
     * Overwrites the saved JSON before parsing, so the storage-only methods then see this fetch.
     * Both list methods synchronize on this instance, so a fetch and a stored read do not
     * interleave.
     */
    public synchronized List<AppCatalogEntry> getAppCatalogEntries() throws AppCatalogStorageException {
        final String jsonObject = appCatJsonProcessor.getJsonObject(getJsonAppCatUrl());
        settingsStorage.setValue(APP_CATALOG_ENTRIES_KEY, StorageValue.fromString(jsonObject));
        return createAppCatalogList(jsonObject);
    }

    public synchronized List<AppCatalogEntry> getAppCatalogEntriesFromStorage()  {
        // With nothing saved, the empty string is parsed.
        String jsonObject = settingsStorage.getValue(APP_CATALOG_ENTRIES_KEY).getString().or(EMPTY_STRING);
        return createAppCatalogList(jsonObject);
    }

    private List<AppCatalogEntry> createAppCatalogList(final String appCatalogJsonObject){
        List<AppCatalogEntry> appCatalogEntries = Collections.emptyList();
        // A null string yields the immutable empty list, and only the bus message follows.
        if (appCatalogJsonObject != null) {
            final List<AppCatalogEntry> appCatalogList =
                    appCatJsonProcessor.createAppCatList(appCatalogJsonObject);
            appCatalogEntries = appCatalogList;
        }

        // Newness is recomputed on every parse, so flags set on earlier lists are not carried
        // over.
        for (AppCatalogEntry appCatalogEntry : appCatalogEntries) {
            appCatalogEntry.setNew(isNew(appCatalogEntry));
        }
        // Sent on every parse, even for an empty list.
        messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
        return appCatalogEntries;
    }


    public void clear() {
        settingsStorage.deleteSection(SECTION_APP_CATALOG_SECTION);
    }

    public AppCatalogCache getAppCatalogCache() {
        return appCatalogCache;
    }

    /**
     * Re-parses the whole saved catalog on each call, which also recomputes newness and posts the
     * bus message. Returns absent when no id matches exactly.
     */
    public Optional<AppCatalogEntry> getItemFromStorage(final String id) {
        return Iter.of(getAppCatalogEntriesFromStorage())
                .findFirst(new Predicate<AppCatalogEntry>() {
                    @Override
                    public Boolean f(AppCatalogEntry appCatalogEntry) {
                        return appCatalogEntry.getAppId().equals(id);
                    }
                });
    }
}
