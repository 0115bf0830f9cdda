package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Draws a shown screen into a PNG (under the graphics mode NATIVE) and prints where it went.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Runs the screen's view animations, such as a replaced fragment's exit, to their end: a view
     * animation moves on only when the screen is drawn at a later frame time, which the test device
     * does not do by itself. Views still kept on screen only to animate out are then dropped.
     */
    static void endAnimations(final Activity activity) {
        final View screen = activity.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2; frame++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        clearDisappearingChildren(screen);
    }

    private static void clearDisappearingChildren(final View view) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                clearDisappearingChildren(group.getChildAt(i));
            }
        }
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
