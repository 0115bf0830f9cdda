package net.quaritor.mobicontrol.remotecontrol;

/**
 * The screen as the native screen library sees it, turned by the current rotation.
 */
public class NativeDisplay {

    public int getWidth() {
        return NativeScreenEngine.Display.getWidth();
    }

    public int getHeight() {
        return NativeScreenEngine.Display.getHeight();
    }

    public int getBitsPerPixel() {
        return NativeScreenEngine.Display.getBpp();
    }
}
