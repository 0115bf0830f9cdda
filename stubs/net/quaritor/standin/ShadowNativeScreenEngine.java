package net.quaritor.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Method;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.NativeScreenEngine;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlScreenEngine;
import net.quaritor.remotecontrol.PocketCommMsg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native screen library ("remote_control") on the Robolectric device: put in
 * with {@code @Config(shadows = ShadowNativeScreenEngine.class)}. It reports the display, offers the
 * RC+ capture methods, and while started draws the top window into a frame after each
 * acknowledgement. A frame is a {@link RemoteControlScreenEngine#CMD_SCREEN_DATA} packet: width,
 * height, bits per pixel (16: RGB565, else 32: ARGB), then the pixels, each row after the other.
 */
@Implements(value = NativeScreenEngine.class, isInAndroidSdk = false)
public class ShadowNativeScreenEngine {

    private static final int METHOD_SURFACEFLINGER = 0x01;
    private static final int METHOD_FB0 = 0x02;
    private static final int METHOD_SAMSUNG = 0x04;
    private static final int SCREEN_BPP = 32;
    private static final long FRAME_DELAY_MILLIS = 100;

    private static Method onData;
    private static int supportedMethods = METHOD_SURFACEFLINGER | METHOD_FB0;
    private static int scale = 1;
    private static int bpp = 16;
    private static volatile boolean running;
    private static volatile boolean paused;
    private static Handler handler;

    /**
     * Runs the class's own static set-up, whose library load fails here, then the set-up a loaded
     * library gets.
     */
    @Implementation
    protected static void __staticInitializer__() throws Exception {
        final Method original = NativeScreenEngine.class.getDeclaredMethod("__staticInitializer__");
        original.setAccessible(true);
        original.invoke(null);
        final java.lang.reflect.Field loaded = NativeScreenEngine.class.getDeclaredField("libraryLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, true);
        final Method init = NativeScreenEngine.class.getDeclaredMethod("initializeStaticMembers",
                net.quaritor.mobicontrol.settings.SettingsStorage.class);
        init.setAccessible(true);
        init.invoke(null, (Object) null);
    }

    @Resetter
    public static void reset() {
        running = false;
        paused = false;
        scale = 1;
        bpp = 16;
        supportedMethods = METHOD_SURFACEFLINGER | METHOD_FB0;
    }

    @Implementation
    protected static int nativeInit(final String packagePath, final Class<?> cls, final String method, final String inf) {
        try {
            onData = cls.getDeclaredMethod(method, byte[].class, int.class, int.class);
            onData.setAccessible(true);
            return 0;
        } catch (final NoSuchMethodException e) {
            return -1;
        }
    }

    @Implementation
    protected static int nativeGetWidth() {
        return metrics().widthPixels;
    }

    @Implementation
    protected static int nativeGetHeight() {
        return metrics().heightPixels;
    }

    @Implementation
    protected static int nativeGetBpp() {
        return SCREEN_BPP;
    }

    @Implementation
    protected static int nativeSetScale(final int newScale) {
        scale = Math.max(1, newScale);
        return 0;
    }

    @Implementation
    protected static int nativeSetColorReduction(final int newBpp) {
        bpp = newBpp == 16 ? 16 : 32;
        return 0;
    }

    @Implementation
    protected static int nativeSetQuality(final int quality) {
        return 0;
    }

    @Implementation
    protected static int nativeStart() {
        running = true;
        paused = false;
        scheduleFrame(0);
        return 0;
    }

    @Implementation
    protected static int nativePause() {
        paused = true;
        return 0;
    }

    @Implementation
    protected static int nativeResume() {
        paused = false;
        scheduleFrame(0);
        return 0;
    }

    @Implementation
    protected static int nativeStop() {
        running = false;
        return 0;
    }

    @Implementation
    protected static int nativeDone() {
        return 0;
    }

    @Implementation
    protected static int nativeChangeRotation(final int rotation) {
        return 0;
    }

    @Implementation
    protected static int nativeAck() {
        scheduleFrame(FRAME_DELAY_MILLIS);
        return 0;
    }

    @Implementation
    protected static long nativeInitTimeSync() {
        return System.currentTimeMillis();
    }

    @Implementation
    protected static int nativeGetSupportedRemoteControlMethods() {
        return supportedMethods;
    }

    @Implementation
    protected static int nativeSetSupportedRemoteControlMethods(final int methods) {
        supportedMethods = methods;
        return 0;
    }

    @Implementation
    protected static int nativeGetCurrentRemoteControlMethod() {
        for (final int method : new int[]{METHOD_SURFACEFLINGER, METHOD_FB0, METHOD_SAMSUNG}) {
            if ((supportedMethods & method) != 0) {
                return method;
            }
        }
        return 0;
    }

    private static DisplayMetrics metrics() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    private static synchronized void scheduleFrame(final long delay) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running && !paused) {
                    sendFrame();
                }
            }
        }, delay);
    }

    /**
     * Runs on the main thread, where the windows may be drawn.
     */
    private static void sendFrame() {
        final String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        if (names.length == 0 || onData == null) {
            return;
        }
        final View view = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
        final int width = Math.max(1, view.getWidth() / scale);
        final int height = Math.max(1, view.getHeight() / scale);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / scale, 1f / scale);
        view.draw(canvas);
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        try {
            final PocketCommMsg msg = new PocketCommMsg(BaseApplication.getInjector().getInstance(Logger.class),
                    RemoteControlScreenEngine.CMD_SCREEN_DATA, false);
            final SotiDataBuffer payload = msg.getPayload();
            payload.writeInt(width);
            payload.writeInt(height);
            payload.writeInt(bpp);
            for (final int pixel : pixels) {
                if (bpp == 16) {
                    payload.writeShort(((pixel >> 8) & 0xF800) | ((pixel >> 5) & 0x07E0) | ((pixel >> 3) & 0x001F));
                } else {
                    payload.writeInt(pixel);
                }
            }
            final SotiDataBuffer frame = new SotiDataBuffer();
            msg.serialize(frame, 1, (byte) 0);
            onData.invoke(null, frame.getArray(), 0, frame.getLength());
        } catch (final Exception e) {
            running = false;
        }
    }
}
