package net.quaritor.mobicontrol.lockdown.template;

import android.graphics.Bitmap;

/**
 * Writes a menu item's icon where the kiosk page can show it.
 */
public interface OutputStreamWriter {

    /**
     * @return true if the icon was written
     */
    boolean writeIconToFile(String filePath, Bitmap iconBitmap);
}
