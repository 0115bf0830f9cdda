/*
 * Reads properties of the default display, which is fetched once through the application context
 * at construction, and maps its pixel format to a bit depth: 32 for RGBA_8888 and the BGRA_8888
 * code, 16 for RGB_565, and -1 for anything else.
 */
package net.quaritor.remotecontrol;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.WindowManager;

import net.quaritor.mobicontrol.BaseApplication;

public class SotiDisplay {
    private static final int BGRA_8888 = 5;
    private final Display display;
    private static final int BITS_PER_PIXEL_16 = 16;
    private static final int BITS_PER_PIXEL_32 = 32;
    private static final int UNKNOWN_BITS_PER_PIXEL_FORMAT = -1;

    public SotiDisplay() {
        final WindowManager mgr = (WindowManager) BaseApplication.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        display = mgr.getDefaultDisplay();
    }

    public int getHeight() {
        return display.getHeight();
    }

    public int getWidth() {
        return display.getWidth();
    }

    public int getRotation() {
        return display.getRotation();
    }

    public int getBitsPerPixel() {
        int bitsPerPixel;
        switch (display.getPixelFormat()) {
            case PixelFormat.RGBA_8888:
            case BGRA_8888:
                bitsPerPixel = BITS_PER_PIXEL_32;
                break;
            case PixelFormat.RGB_565:
                bitsPerPixel = BITS_PER_PIXEL_16;
                break;
            // Callers must handle -1, which means the format matched none of the three cases.
            default:
                bitsPerPixel = UNKNOWN_BITS_PER_PIXEL_FORMAT;
                break;
        }

        return bitsPerPixel;
    }
}
