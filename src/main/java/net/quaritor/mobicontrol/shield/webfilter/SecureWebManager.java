/*
 * Applies a web filter configuration to SecureWeb in two phases. apply stores the new config and
 * posts an unregister followed by a register of this object as the SecureWeb callback. When
 * SecureWeb calls onRefresh, the stored config is written out: the whitelist and category blocks
 * are cleared, the block page URL is set, and categories and whitelist entries are added back only
 * if the config is enabled. Both entry points synchronize on this object, so swapping the config
 * and writing it out do not interleave.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.secureweb.client.CallbacksSecureWeb;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Manager class for handling SecureWeb operations.
 */
public class SecureWebManager implements CallbacksSecureWeb {

    private final Logger logger;
    private final Context context;
    private final SecureWebAdapter secureWebAdapter;

    // Holds the active config that is currently being processed.
    private WebfilterConfig activeSecureWebConfig;

    @Inject
    public SecureWebManager(
            final Context context,
            final Logger logger,
            final SecureWebAdapter secureWebAdapter) {

        this.logger = logger;
        this.context = context;
        this.secureWebAdapter = secureWebAdapter;
        // Starts as the empty config, so a refresh before any apply has a non-null config to read.
        this.activeSecureWebConfig = WebfilterConfig.empty();
    }

    /**
     * Applies the activeWebfilterConfig.
     * Render call synchronized to sequentialize it with the SecureWeb callback.
     *
     * @param webfilterConfig the config to apply
     */
    public synchronized void apply(final WebfilterConfig webfilterConfig) {

        Assert.notNull(webfilterConfig, "activeWebfilterConfig parameter can't be null.");

        logger.debug("[SecureWebManager][apply] - begin - active secureWebConfig: %s", webfilterConfig);

        // Stored before registering, so the callback that registration triggers will find this
        // config.
        activeSecureWebConfig = webfilterConfig;

        // Both calls only post work to the adapter's handler, which runs them in posting order:
        // unregister first, then register. Neither has run yet when apply returns.
        secureWebAdapter.unRegisterSecureWeb();
        secureWebAdapter.registerSecureWeb(this);

        logger.debug("[SecureWebManager][apply] - end");
    }

    @Override
    public synchronized void onRefresh() {
        logger.debug("[SecureWebManager][onRefresh] - begin");

        try {
            wipeUrlWhitelist();
            wipeBlockCategories();
            // Runs even when the config is disabled, so the block page URL is always updated.
            configureBlockPageUrl();
            // A disabled config leaves SecureWeb with no blocked categories and an empty whitelist
            // after the wipes above.
            if (activeSecureWebConfig.isEnabled()) {
                configureCategories();
                configureUrlWhitelist();
            }
            // Unregisters once the config has been written; if any earlier step throws, this line
            // is skipped and the callback stays registered.
            secureWebAdapter.unRegisterSecureWeb();
        } catch (SecurityException e) {
            // Failures are logged and not rethrown, so whatever steps finished before the failure
            // stay applied in SecureWeb.
            logger.error("Failed to apply configuration.", e);
        } catch (SecureWebAdapterException e) {
            logger.error("Failed to apply configuration.", e);
        }
        logger.debug("[SecureWebManager][onRefresh] - end");
    }

    private void configureBlockPageUrl() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][configureBlockPageUrl] - begin - block page: %s ",
                activeSecureWebConfig.getBlockPageUrl());

        // The adapter's boolean result is only logged; a false result does not stop the refresh.
        final boolean result = secureWebAdapter.setBlockPageUrl(activeSecureWebConfig.getBlockPageUrl());

        logger.debug("[SecureWebManager][configureBlockPageUrl] - applied:%s and result is %s",
                activeSecureWebConfig.getBlockPageUrl(), result);

        logger.debug("[SecureWebManager][configureBlockPageUrl] - end");
    }

    private void configureUrlWhitelist() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][configureUrlWhitelist] - begin context: %s", context);

        // The URL's isIgnoreDomain flag is passed as the adapter's isDomainIncluded argument.
        for (WebfilterUrl url : activeSecureWebConfig.getWhitelist()) {
            logger.debug("[SecureWebManager][configureUrlWhitelist] - Url: %s and its flag: %s", url.getUrl(), url.isIgnoreDomain());
            secureWebAdapter.addUrlToWhiteList(url.getUrl(), url.isIgnoreDomain());
        }

        logger.debug("[SecureWebManager][configureUrlWhitelist] - end");
    }

    private void configureCategories() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][configureCategories] - begin context: %s", context);

        // Each category is passed as its numeric id; an exception from the adapter ends the loop,
        // so later categories are not added.
        for (Category blockedCategory : activeSecureWebConfig.getBlockedCategories()) {
            final int id = blockedCategory.getId();

            secureWebAdapter.addCategoryToBlockCategoryList(id);

            logger.debug("[SecureWebManager][configureCategories] - blockedCategory=%s", blockedCategory);
        }

        logger.debug("[SecureWebManager][configureCategories] - end");
    }

    private void wipeBlockCategories() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][wipeBlockCategories] - begin");
        secureWebAdapter.wipeBlockCategories();
        logger.debug("[SecureWebManager][wipeBlockCategories] - end");
    }

    private void wipeUrlWhitelist() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][wipeUrlWhitelist] - begin");
        secureWebAdapter.wipeIgnoreList();
        logger.debug("[SecureWebManager][wipeUrlWhitelist] - end");
    }
}
