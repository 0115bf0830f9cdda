package net.quaritor.mobicontrol.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches square bitmaps of text rotated by TEXT_ROTATE_DEGREES, keyed by the text itself.
 */
public class SashText {

    public static final int TEXT_ROTATE_DEGREES = -45;

    /**
     * Adding the same text again replaces its bitmap. getBitmap returns null for text never added.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    /**
     * Adds a sash text.
     * 
     * @param text text to be added
     * @param size size of the bitmap
     * @param font font to use
     * @param textSize text size
     * @param color color to use
     * @param textSquare adjust the square we use to draw text
     */
    public void addText(String text, float size, Typeface font, float textSize, int color, float textSquare) {
        // size is truncated to int for a square bitmap. A size below 1 gives a zero dimension,
        // which createBitmap rejects.
        Bitmap bmp = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // make the Canvas completely transparent
        canvas.drawColor(0x00000000);

        Paint textPaint = new Paint();

        textPaint.setAntiAlias(true);
        textPaint.setTypeface(font);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);

        //
        // Rotate canvas to angle and center drawing area
        //

        canvas.rotate(TEXT_ROTATE_DEGREES, 0.5f * (size), 0.5f * (size));

        // Applied after the rotation, this moves the baseline up along the rotated axis. For
        // example, with textSize 20 and textSquare 5, the text sits 15 units above the center.
        canvas.translate(0, (-0.5f * (textSize)) - textSquare);
        canvas.drawText(text, 0.5f * (size), 0.5f * (size), textPaint);

        // Store the result in the map
        bitmaps.put(text, bmp);
    }

    /**
     * Access to retrieve the bitmap.
     */
    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }
}
