/*
 * Loads an image file as a Bitmap whose longer side is near a requested size in
 * density-independent units. The file's dimensions are read first without decoding pixels. A
 * picture that fits is decoded at full size and scaled up so its longer side equals the target. A
 * larger picture is decoded with a whole-number sample size, which only shrinks it roughly.
 */
package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public static Bitmap loadBitmap(final String iconPath, float expectedSize, final Context context) {
        // Density 2.0 turns a requested 48 into 96 pixels.
        final float pixelDensity = context.getResources().getDisplayMetrics().density;
        // Convert the requested size to pixels for the current display density
        expectedSize *= pixelDensity;

        final Size bmpSize = getBitmapSize(iconPath);

        // Fitting in both dimensions selects the scale-up path, so an image already exactly the
        // target size still goes through createScaledBitmap with scale 1.
        return isCurrentSizeOk(bmpSize, expectedSize) ? getScaleUpBitmap(iconPath, expectedSize, bmpSize) : getScaleDownBitmap(iconPath, expectedSize, bmpSize);
    }

    private static Size getBitmapSize(final String iconPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Only the bounds are decoded, so no pixel memory is allocated for this probe.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(iconPath, options);

        return new Size(options.outWidth, options.outHeight);
    }

    private static boolean isCurrentSizeOk(final Size currentSize, final float expectedSize) {
        return currentSize.width <= expectedSize && currentSize.height <= expectedSize;
    }


    private static Bitmap getScaleDownBitmap(final String iconPath, final float expectedSize, final Size bmpSize) {
        final int maxSide = bmpSize.width > bmpSize.height ? bmpSize.width : bmpSize.height;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Truncates the ratio. A 400×300 image for 96 pixels gives 400/96 = 4.16, so the sample
        // size is 4 and the result is 100×75, still above the target. A ratio below 2 gives 0 or
        // 1, which means no subsampling.
        options.inSampleSize = (int) (maxSide / expectedSize);

        return BitmapFactory.decodeFile(iconPath, options);
    }

    private static Bitmap getScaleUpBitmap(final String iconPath, final float expectedSize, final Size bmpSize) {
        final int width = bmpSize.width;
        final int height = bmpSize.height;

        float scale = 1;

        // A zero dimension keeps scale at 1, which avoids dividing by zero.
        if (width != 0 && height != 0) {
            final int maxSide = width > height ? width : height;
            // A 32×16 image for 96 pixels gives scale 3.0, so the result is 96×48.
            scale = expectedSize / maxSide;
        }

        final Bitmap bmp = BitmapFactory.decodeFile(iconPath);
        if (bmp == null) {
            return null;
        }

        return Bitmap.createScaledBitmap(bmp, (int) (width * scale), (int) (height * scale), true);
    }

    /**
     * Immutable width/height pair, as read from the decoder's bounds.
     */
    private static class Size {

        private final int width;
        private final int height;

        Size(int w, int h) {
            width = w;
            height = h;
        }

    }

}
