/*
 * Downloads an entry's screenshots in order into the app catalog cache folder and decodes each one
 * into a Bitmap added to the caller's shared list. Progress is published after each screenshot.
 * The first failing URL ends the run with a WorkerException, and bitmaps already added stay in the
 * list.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resource.ResourceException;
import net.quaritor.mobicontrol.resource.ResourceManager;
import net.quaritor.mobicontrol.resource.ResourceManagerProcessor;
import net.quaritor.mobicontrol.ui.background.WorkerException;
import net.quaritor.mobicontrol.ui.background.WorkerTask;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

public class ScreenshotLoader extends WorkerTask {

    private final AppCatalogEntry entry;
    private final ResourceManagerProcessor resourceManagerProcessor;
    private final Environment environment;
    private final Logger logger;
    private final List<Bitmap> screenshotHolder;

    public ScreenshotLoader(AppCatalogEntry entry, ResourceManagerProcessor resourceManagerProcessor, Environment environment, Logger logger, List<Bitmap> screenshotHolder) {
        this.entry = entry;
        this.resourceManagerProcessor = resourceManagerProcessor;
        this.environment = environment;
        this.logger = logger;
        this.screenshotHolder = screenshotHolder;
    }

    @Override
    public void execute(@NotNull Bundle extras) throws WorkerException {
        // The index picks the cached file name; for example, the third URL is saved under
        // getScreenShotFileName(2).
        int index = 0;
        for (String url : entry.getScreenShotUrls()) {
            try {
                ResourceManager manager = resourceManagerProcessor.fromString(url);
                String outputFileName = Joiner.on(File.separator).join(environment.getAppCatalogCacheFolder(), entry.getScreenShotFileName(index));
                // Downloaded without progress notifications, unlike catalog app downloads.
                manager.downloadWithoutNotifications(new File(outputFileName));
                // BitmapFactory.decodeFile returns null for a file it cannot decode, so the list
                // may hold null.
                screenshotHolder.add(BitmapFactory.decodeFile(outputFileName));
                publishProgress(extras);
                index++;
            } catch (ResourceException e) {
                logger.warn("[ScreenshotLoader][loadInBackground] Failed to download screenshot " + url, e);
                throw new WorkerException(e);
            } catch (URISyntaxException e) {
                logger.warn("[ScreenshotLoader][loadInBackground] Failed to download screenshot. Invalid url: " + url, e);
                throw new WorkerException(e);
            }
        }
    }
}
