/*
 * Reads the web filter settings from the "Webfilter" section of the settings storage and builds a
 * WebfilterConfig from them. The config holds an enabled flag, a block page URL, a whitelist and a
 * list of blocked categories. Each list is stored as a count entry plus one entry per index. get()
 * reads the count, then every index from 0 to count-1, and skips entries that are absent or
 * unusable. clean() removes the whole section.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.obdator.engine.UrlClassificationEnum;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

public class WebfilterConfigStorage {

    static final String WEBFILTER_SECTION = "Webfilter";

    static final StorageKey ENABLED_FLAG = StorageKey.forSectionAndKey(WEBFILTER_SECTION,"Enabled");
    static final StorageKey BLOCK_PAGE_URL = StorageKey.forSectionAndKey(WEBFILTER_SECTION,"BlkUrl");

    /**
     * These are base names for indexed keys, combined with an index through forSectionKeyIndex, so
     * there is one entry per whitelist item.
     */
    static final String WHITELIST_URL = "Url";
    static final String WHITELIST_IGNORE_DOMAIN_FLAG = "IgnrDomain";
    static final StorageKey WHITELIST_URLS_COUNT = StorageKey.forSectionAndKey(WEBFILTER_SECTION,"WhiteUrlCnt");

    static final String CATEGORY = "Cat";
    static final StorageKey CATEGORY_COUNT = StorageKey.forSectionAndKey(WEBFILTER_SECTION,"WebFiltrCats");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public WebfilterConfigStorage(
            SettingsStorage settingsStorage,
            Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public boolean isEnabled() {
        // An absent flag counts as disabled, the same default that get() uses.
        return settingsStorage.getValue(ENABLED_FLAG).getBoolean().or(false);
    }

    public WebfilterConfig get() {
        logger.debug("[WebfilterConfigStorage][get] - begin");
        boolean enabled = settingsStorage.getValue(ENABLED_FLAG)
                .getBoolean().or(false);

        String tempBlockPageUrl = settingsStorage.getValue(BLOCK_PAGE_URL)
                .getString().orNull();

        String blockPageUrl=sanitizeBlockPageUrl(tempBlockPageUrl);

        List<WebfilterUrl> whitelist = readUrlsWhitelist();
        List<Category> blockedCategories = readBlockedCategories();

        WebfilterConfig webfilterConfig = new WebfilterConfig(enabled, whitelist, blockedCategories, blockPageUrl);
        logger.debug("[WebfilterConfigStorage][get] - end - webfilterConfig: %s", webfilterConfig);
        return webfilterConfig;
    }

    private String sanitizeBlockPageUrl(String blockPageUrl) {
        if (blockPageUrl == null) {
            return null;
        }
        try {
            URI uri = new URI(blockPageUrl);
            if (uri.getScheme() == null){
                blockPageUrl = "http://" + blockPageUrl;
            }
        } catch (URISyntaxException e) {
            logger.error("[WebfilterConfigStorage][sanitizeBlockPageUrl] the url:%s has passing issue!!",blockPageUrl);
        }

        return  blockPageUrl;
    }

    private List<WebfilterUrl> readUrlsWhitelist() {
        int count = settingsStorage.getValue(WHITELIST_URLS_COUNT)
                .getInteger().or(0);

        List<WebfilterUrl> whitelist = new ArrayList<>();
        // A missing, zero or negative count gives an empty list. A gap at one index is skipped and
        // does not end the loop.
        for (int i = 0; i < count; i++) {
            StorageValue value = settingsStorage.getValue(StorageKey.forSectionKeyIndex(WEBFILTER_SECTION, WHITELIST_URL, i));
            Optional<String> urlOptional = value.getString();
            if (urlOptional.isPresent()) {
                String url = urlOptional.get();
                // The ignore-domain flag uses the same index as its URL and defaults to false when
                // absent.
                boolean ignoreDomain = settingsStorage.getValue(StorageKey.forSectionKeyIndex(WEBFILTER_SECTION, WHITELIST_IGNORE_DOMAIN_FLAG, i))
                        .getBoolean()
                        .or(false);
                // Every whitelist entry is classified as InIgnoreList.
                whitelist.add(new WebfilterUrl(url, UrlClassificationEnum.InIgnoreList, ignoreDomain));
            }
        }
        return whitelist;
    }

    private List<Category> readBlockedCategories() {
        int count = settingsStorage.getValue(CATEGORY_COUNT)
                .getInteger().or(0);

        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Optional<String> categoryStringOptional = settingsStorage.getValue(StorageKey.forSectionKeyIndex(WEBFILTER_SECTION, CATEGORY, i))
                    .getString();
            if (categoryStringOptional.isPresent()) {
                // Names that Category.forName does not recognise are dropped without logging.
                Optional<Category> categoryOptional = Category.forName(categoryStringOptional.get());
                if (categoryOptional.isPresent()) {
                    categories.add(categoryOptional.get());
                }
            }
        }
        return categories;
    }

    /**
     * Removes everything in the section, including the counts and all indexed whitelist and
     * category entries.
     */
    public void clean() {
        settingsStorage.deleteSection(WEBFILTER_SECTION);
    }

}
