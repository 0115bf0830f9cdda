package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Draws a shown screen into a PNG (under the graphics mode NATIVE) and prints where it went.
 */
final class Screens {

    private Screens() {
    }

    static File save(final Activity activity, final String name) throws IOException {
        return save(activity.getWindow().getDecorView(), name);
    }

    static File save(final Dialog dialog, final String name) throws IOException {
        return save(dialog.getWindow().getDecorView(), name);
    }

    static File save(final View screen, final String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        screen.draw(new Canvas(bitmap));
        final File dir = new File(System.getProperty("java.io.tmpdir"), "agent-screens");
        dir.mkdirs();
        final File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[Screens] " + name + ": " + png.getAbsolutePath());
        return png;
    }
}
