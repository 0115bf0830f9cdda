package net.quaritor.mobicontrol.remotecontrol;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.remotecontrol.PocketComm;

/**
 * Screen and input commands of a session. Frames come from the native screen library as framed
 * {@link #CMD_SCREEN_DATA} packets and go out unchanged; the desktop acknowledges each with
 * {@link #CMD_SCREEN_ACK}, which gets no answer. Touch positions are given in frame pixels, so
 * they are multiplied by the scale (1 full size, 2 half size...) to reach screen pixels.
 */
public class RemoteControlScreenEngine implements RemoteControlCmdEngine.CommandEngineListener, OnScreenData {

    /** Scale, bits per pixel and quality; answered with width, height, bits per pixel, rotation. */
    public static final int CMD_SCREEN_START = 50;
    public static final int CMD_SCREEN_STOP = 51;
    public static final int CMD_SCREEN_PAUSE = 52;
    public static final int CMD_SCREEN_RESUME = 53;
    public static final int CMD_SCREEN_ACK = 54;
    /** Scale, bits per pixel and quality. */
    public static final int CMD_SCREEN_SETTINGS = 55;
    public static final int CMD_SCREEN_DATA = 56;
    /** Action, key code, meta state. */
    public static final int CMD_KEY_EVENT = 60;
    /** Action, x, y. */
    public static final int CMD_TOUCH_EVENT = 61;

    private static final int ERROR_NOT_SUPPORTED = 50;
    private static final int ERROR_INJECTION_FAILED = 1;

    private final PocketComm pocketComm;
    private final Logger logger;
    private NativeScreenEngine nativeScreenEngine;
    private int scale = 1;
    private long touchDownTime;

    public RemoteControlScreenEngine(final PocketComm pocketComm, final Logger logger) {
        Assert.notNull(pocketComm, "pocketComm parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.pocketComm = pocketComm;
        this.logger = logger;
    }

    @Override
    public boolean onCommand(final int command, final PocketComm comm) throws IOException {
        switch (command) {
            case CMD_SCREEN_START: onScreenStart(); break;
            case CMD_SCREEN_SETTINGS: onScreenSettings(); break;
            case CMD_SCREEN_STOP: stopScreen(); comm.sendResponse(0); break;
            case CMD_SCREEN_PAUSE: getNativeScreenEngine().pause(); comm.sendResponse(0); break;
            case CMD_SCREEN_RESUME: getNativeScreenEngine().resume(); comm.sendResponse(0); break;
            case CMD_SCREEN_ACK: getNativeScreenEngine().ackReceived(); break;
            case CMD_KEY_EVENT: onKeyEvent(); break;
            case CMD_TOUCH_EVENT: onTouchEvent(); break;
            default: return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        stopScreen();
    }

    @Override
    public void onData(final byte[] data, final int offset, final int size) {
        try {
            pocketComm.sendScreenMessage(data, offset, size);
        } catch (final IOException e) {
            logger.warn("[RemoteControlScreenEngine][onData] - failed to send screen data: %s", e.getMessage());
        }
    }

    private synchronized NativeScreenEngine getNativeScreenEngine() {
        if (nativeScreenEngine == null) {
            nativeScreenEngine = new NativeScreenEngine(this);
        }
        return nativeScreenEngine;
    }

    private void onScreenStart() throws IOException {
        try {
            applySettings();
            getNativeScreenEngine().start();
        } catch (final LinkageError e) {
            logger.error("[RemoteControlScreenEngine][onScreenStart] - screen library not available", e);
            pocketComm.sendResponse(ERROR_NOT_SUPPORTED);
            return;
        }
        final SotiDataBuffer answer = new SotiDataBuffer();
        answer.writeInt(NativeScreenEngine.Display.getWidth());
        answer.writeInt(NativeScreenEngine.Display.getHeight());
        answer.writeInt(NativeScreenEngine.Display.getBpp());
        answer.writeInt(NativeScreenEngine.Display.getRotation());
        pocketComm.sendResponse(0, answer);
    }

    private void onScreenSettings() throws IOException {
        try {
            applySettings();
            pocketComm.sendResponse(0);
        } catch (final LinkageError e) {
            pocketComm.sendResponse(ERROR_NOT_SUPPORTED);
        }
    }

    private void applySettings() throws IOException {
        final SotiDataBuffer payload = pocketComm.getPayload();
        scale = Math.max(1, payload.readInt());
        final int bpp = payload.readInt();
        final int quality = payload.readInt();
        final NativeScreenEngine engine = getNativeScreenEngine();
        engine.setScale(scale);
        engine.setColorReduction(bpp);
        engine.setQuality(quality);
    }

    private synchronized void stopScreen() {
        if (nativeScreenEngine != null) {
            try {
                nativeScreenEngine.stop();
            } catch (final LinkageError e) {
                logger.warn("[RemoteControlScreenEngine][stopScreen] - screen library not available");
            }
            nativeScreenEngine = null;
        }
    }

    private void onKeyEvent() throws IOException {
        final SotiDataBuffer payload = pocketComm.getPayload();
        final int action = payload.readInt();
        final int keyCode = payload.readInt();
        final int metaState = payload.readInt();
        final long now = SystemClock.uptimeMillis();
        final KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, metaState);
        pocketComm.sendResponse(getInputInjection().injectKeyEvent(event, false) ? 0 : ERROR_INJECTION_FAILED);
    }

    private void onTouchEvent() throws IOException {
        final SotiDataBuffer payload = pocketComm.getPayload();
        final int action = payload.readInt();
        final int x = payload.readInt() * scale;
        final int y = payload.readInt() * scale;
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = now;
        }
        final MotionEvent event = MotionEvent.obtain(touchDownTime, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        final boolean injected = getInputInjection().injectPointerEvent(event, false);
        event.recycle();
        pocketComm.sendResponse(injected ? 0 : ERROR_INJECTION_FAILED);
    }

    private InputInjection getInputInjection() {
        return BaseApplication.getInjector().getInstance(InputInjection.class);
    }
}
