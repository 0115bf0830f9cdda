/*
 * Applies and removes browser bookmarks through the device's MiscPolicy. setBookmarks loads each
 * bookmark's icon, adds the bookmark, and returns only those the policy accepted, so the caller
 * can record exactly what was installed. removeBookmarks deletes by URI and title and only logs
 * each outcome. Icons are read from the stored file path after macro replacement, with the app's
 * own icon as the fallback.
 */
package net.quaritor.mobicontrol.browser.bookmark;

import android.app.enterprise.MiscPolicy;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.util.FileOps;
import net.quaritor.mobicontrol.util.ImageUtils;

/**
 * Manager that processes web bookmark settings.
 */
public class WebBookmarkManager {
    private static final int ICON_SIZE_DP = 72; // icon size in dp

    private final Context context;
    private final MiscPolicy miscPolicy;
    private final MacroReplacer replacer;
    private final Logger logger;

    @Inject
    public WebBookmarkManager(final Context context,
                              final MiscPolicy miscPolicy,
                              final MacroReplacer replacer,
                              final Logger logger) {
        this.context = context;
        this.miscPolicy = miscPolicy;
        this.replacer = replacer;
        this.logger = logger;
    }

    /**
     * Removes the given bookmarks.
     * @param bookmarks bookmarks to remove
     */
    public void removeBookmarks(final List<WebBookmarkSettings> bookmarks) {
        // Each deletion is attempted on its own; a false result is logged but neither stops the
        // loop nor reaches the caller.
        for (WebBookmarkSettings webBookmarkSettings : bookmarks) {
            final boolean result = miscPolicy.deleteWebBookmark(webBookmarkSettings.getUri(), webBookmarkSettings.getTitle());
            logger.debug("[WebBookmarkManager][removeBookmarks] Removing bookmark '%s' for '%s', result=%s", webBookmarkSettings.getTitle(),
                    webBookmarkSettings.getUri(), result);
        }
    }

    /**
     * Adds bookmarks into phone.
     *
     * @param bookmarks bookmarks to add
     * @return successfully applied bookmarks
     */
    public List<WebBookmarkSettings> setBookmarks(final List<WebBookmarkSettings> bookmarks) {
        final List<WebBookmarkSettings> appliedBookmarks = new ArrayList<WebBookmarkSettings>();
        for (WebBookmarkSettings webBookmarkSettings : bookmarks) {
            // The stored icon path is expanded by the macro replacer before the file is looked up
            // and loaded.
            final Bitmap bitmap = getIcon(replacer.process(webBookmarkSettings.getBitmapFile()));
            final boolean result = miscPolicy.addWebBookmarkBitmap(webBookmarkSettings.getUri(), webBookmarkSettings.getTitle(), bitmap);
            logger.debug("[WebBookmarkManager][setBookmarks] Adding bookmark '%s' for '%s', result=%s", webBookmarkSettings.getTitle(),
                    webBookmarkSettings.getUri(), result);
            // Bookmarks the policy rejected are left out of the result, so the processor does not
            // record them as applied and will not try to remove them later.
            if (result) {
                appliedBookmarks.add(webBookmarkSettings);
            }
        }
        return appliedBookmarks;
    }

    /**
     * Loads the icon at ICON_SIZE_DP. When the file does not exist, or when loading yields null,
     * the app's R.drawable.icon resource is decoded instead.
     */
    private Bitmap getIcon(final String bitmapFileName) {
        final FileOps fileOps = new FileOps(new File(bitmapFileName));
        final Optional<Bitmap> icon;
        if (fileOps.exists()) {
            icon = Optional.fromNullable(ImageUtils.loadBitmap(bitmapFileName, ICON_SIZE_DP, context));
        } else {
            icon = Optional.absent();
        }

        return icon.isPresent() ? icon.get() : BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    }

}
