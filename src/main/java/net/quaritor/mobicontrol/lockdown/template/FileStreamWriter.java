package net.quaritor.mobicontrol.lockdown.template;

import android.graphics.Bitmap;

import com.google.inject.Inject;

import java.io.FileOutputStream;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.IOUtils;

/**
 * FileStreamWriter can write an Image (i.e. the icons) to a file.
 */
public class FileStreamWriter implements OutputStreamWriter {

    // the quality of the bitmap file to write
    private static final int BITMAP_COMPRESS_QUALITY = 90;

    private final Logger logger;

    @Inject
    public FileStreamWriter(Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    /**
     * Writes the bitmap icon (from an {@link android.graphics.drawable.Drawable}) to {@code filePath}.
     * @param filePath the full filepath of where to save the icon
     * @param iconBitmap Bitmap to write
     * @return true if it is successfully written, false otherwise
     */
    @Override
    public boolean writeIconToFile(String filePath, Bitmap iconBitmap) {
        // Only an IOException from opening or writing the file marks failure. The stream is closed
        // on every path, including when opening it throws and fos is still null.
        Assert.notNull(iconBitmap, "passed icon cannot be null");
        FileOutputStream fos = null;

        boolean success = true;

        try {

            fos = new FileOutputStream(filePath);
            // The bitmap is always written as PNG, whatever extension filePath has.
            iconBitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_QUALITY, fos);

        } catch (IOException exception) {

            logger.error("[FileStreamWriter][writeIconToFile] Unable to save Image to file", exception);
            success = false;

        } finally {
            IOUtils.closeQuietly(fos);
        }

        return success;

    }
}
