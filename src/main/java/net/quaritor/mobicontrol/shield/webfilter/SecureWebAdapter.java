package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;
import com.obdator.secureweb.client.CallbacksSecureWeb;
import com.obdator.secureweb.client.CategoryList;
import com.obdator.secureweb.client.IgnoredUrlList;
import com.obdator.secureweb.client.Preferences;
import com.obdator.secureweb.client.SecureWeb;

import net.quaritor.mobicontrol.annotation.MiscTaskHandler;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Adapter for SecureWeb API that takes care of threading and exception handling.
 */
public class SecureWebAdapter {

    /**
     * Confidence passed with every blocked category. wipeBlockCategories passes 0 when unblocking.
     */
    public static final int BLOCK_CONFIDENCE = 50;
    private final Context context;
    private final Handler handler;
    private final Logger logger;

    /**
     * Creates {@link SecureWebAdapter}.
     *
     * @param context application context
     * @param handler handler on which to execute SecureWeb methods
     * @param logger logger
     */
    @Inject
    public SecureWebAdapter(
            final Context context,
            @MiscTaskHandler final Handler handler,
            final Logger logger) {

        this.context = context;
        this.handler = handler;
        this.logger = logger;

    }

    /**
     * Registers SecureWeb with callback handler.
     *
     * @param callBacksSecureWeb callback handler
     */
    public void registerSecureWeb(final CallbacksSecureWeb callBacksSecureWeb) {
        logger.debug("[SecureWebAdapter][registerSecureWeb] - being - callBacksSecureWeb: %s", callBacksSecureWeb);

        // Registration runs later on the handler thread, so this method returns before it happens.
        // Failures are only logged, never reported to the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SecureWeb.register(context, callBacksSecureWeb);
                } catch (RuntimeException e) {
                    logger.error("[SecureWebAdapter][registerSecureWeb]$[run] - registration of callback failed.", e);
                }
            }
        });
        logger.debug("[SecureWebAdapter][registerSecureWeb] - end");
    }

    /**
     * Un-registers SecureWeb's callback.
     */
    public void unRegisterSecureWeb() {
        logger.debug("[SecureWebAdapter][unRegisterSecureWeb] - begin");

        // Posted to the same handler as registration. An unregister followed by a register, as
        // SecureWebManager.apply does, therefore runs in that order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SecureWeb.unRegister(context);
                } catch (RuntimeException e) {
                    logger.error("[SecureWebAdapter][registerSecureWeb]$[run] - un-registration of callback failed.", e);
                }
            }
        });
        logger.debug("[SecureWebAdapter][unRegisterSecureWeb] - end");
    }

    /**
     * Set block page url.
     *
     * @param url url to set as block page
     * @return true in case of success, false otherwise
     * @throws SecureWebAdapterException thrown in case if block page url could not be set
     */
    public boolean setBlockPageUrl(final String url) throws SecureWebAdapterException {
        // Unlike registration, this runs on the caller's thread. Runtime failures are wrapped in
        // the checked SecureWebAdapterException.
        try {
            final Preferences preferences = SecureWeb.getPreferences(context);
            return preferences.setBlockUrl(url);
        } catch (RuntimeException e) {
            throw new SecureWebAdapterException("Failed to set block page url.", e);
        }
    }

    /**
     * Adds category to the block category list.
     *
     * @param id id of a category to insert into block list
     * @throws SecureWebAdapterException in case of unexpected error
     */
    public void addCategoryToBlockCategoryList(final int id)
            throws SecureWebAdapterException {

        final CategoryList categoryList = getCategoryList();
        // Runs on the caller's thread. The id is a Category id, and true marks it blocked.
        categoryList.update(id, true, BLOCK_CONFIDENCE);
    }

    /**
     * Adds a give url to the white list.
     *
     * @param url url to add
     * @param isDomainIncluded whether the url's domain is included
     * @return true in case of success, false otherwise
     * @throws SecureWebAdapterException in case of unexpected error
     */
    public boolean addUrlToWhiteList(final String url, final boolean isDomainIncluded) throws SecureWebAdapterException {
        final IgnoredUrlList ignoredUrlList = getIgnoredUrlList();
        return  ignoredUrlList.insert(url, isDomainIncluded);
    }

    /**
     * Wipes ignore url list.
     *
     * @throws SecureWebAdapterException in case of unexpected error
     */
    public void wipeIgnoreList() throws SecureWebAdapterException {
        final IgnoredUrlList ignoredUrlList = getIgnoredUrlList();

        // Note: deleting elements starting from the last one, until we cleared whole list
        for (int i = ignoredUrlList.size() - 1; i >= 0; i--) {
            ignoredUrlList.delete(i);
        }
    }

    /**
     * Wipes all block categories. Basically it excludes all categories from being blocked.
     *
     * @throws SecureWebAdapterException in case of unexpected error
     */
    public void wipeBlockCategories() throws SecureWebAdapterException {
        final CategoryList categoryList = getCategoryList();

        // Each index is used as a category id. This matches Category's gap-free, zero-based ids.
        // Confidence 0 accompanies the unblock.
        for (int i = 0; i < categoryList.size(); i++) {
            categoryList.update(i, false, 0);
        }
    }

    /**
     * A null result and any runtime failure both become SecureWebAdapterException, so callers
     * handle one checked type.
     */
    private IgnoredUrlList getIgnoredUrlList() throws SecureWebAdapterException {
        try {
            final IgnoredUrlList ignoredUrlList = SecureWeb.getIgnoredUrlList(context);

            if (ignoredUrlList == null) {
                throw new SecureWebAdapterException("Lookup of ignore url list failed.");
            }
            return  ignoredUrlList;

        } catch (RuntimeException e) {
            throw new SecureWebAdapterException("Lookup of ignore url list failed.", e);
        }
    }

    /**
     * A null result and any runtime failure both become SecureWebAdapterException, so callers
     * handle one checked type.
     */
    private CategoryList getCategoryList() throws SecureWebAdapterException {
        try {
            final CategoryList categoryList = SecureWeb.getCategoryList(context);

            if (categoryList == null) {
                throw new SecureWebAdapterException("Lookup of category list failed.");
            }
            return categoryList;

        } catch (RuntimeException e) {
            throw new SecureWebAdapterException("Lookup of category list failed.", e);
        }
    }
}
