/*
 * Loads the native remote_control library when the class loads, reads the display width, height
 * and bits per pixel from it, and tracks the display rotation. Some devices report rotation off by
 * a fixed turn, so the rotation is corrected using a per-device settings entry or a built-in
 * manufacturer/model table. An instance registers for configuration-change broadcasts in start,
 * pushes each corrected rotation to native code and then starts it; stop undoes both. Native code
 * calls the static OnData, which forwards to the callback of the most recently constructed
 * instance. Dimensions, rotation and correction state are static, so every instance and the nested
 * Display accessors share them.
 */
package net.quaritor.mobicontrol.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.remotecontrol.SotiDisplay;

public class NativeScreenEngine {

    /**
     * Direction codes used in the third column of ROTATION_EXCEPTIONS_LIST and as values of
     * RcOrientationFix settings entries; a code matching none of them maps to NOT_REQUIRED.
     */
    public static final String DIRECTION_CLOCKWISE = "CW";
    public static final String DIRECTION_COUNTER_CLOCKWISE = "CCW";
    public static final String DIRECTION_COUNTER_NONE = "NONE";
    public static final String DIRECTION_UPSIDEDOWN = "UPSIDEDOWN";
    /**
     * Joins manufacturer and model into the settings key name, e.g. "samsung" and "SCH-I800" give
     * "samsung_SCH-I800".
     */
    public static final String KEY_NAME_DELIMITER = "_";

    /**
     * Display properties and the supported rotation values returned by Display.getRotation.
     */
    public static class Display {
        /**
         * Portrait mode.
         */
        public static final int ROTATION_0 = 0;
        /**
         * Landscape mode.
         */
        public static final int ROTATION_90 = 1;
        /**
         * Portrait mode (upside down).
         */
        public static final int ROTATION_180 = 2;
        /**
         * Landscape mode (upside down).
         */
        public static final int ROTATION_270 = 3;

        /**
         * Width in the current corrected rotation, so it is the native height while rotated 90 or
         * 270 degrees.
         */
        public static int getWidth() {
            return getCorrectedWidth();
        }

        public static int getHeight() {
            return getCorrectedHeight();
        }

        /**
         * Raw value read from native code during init; rotation does not affect it.
         */
        public static int getBpp() {
            return bpp;
        }

        public static int getRotation() {
            return rotation;
        }
    }

    public enum RotationCorrectionDirection {
        NOT_REQUIRED,
        REQUIRED_COUNTER_CLOCKWISE,
        REQUIRED_CLOCKWISE,
        REQUIRED_UPSIDEDOWN
    }

    /**
     * Rows are manufacturer, model and direction code; manufacturer and model are compared
     * ignoring case.
     */
    private static final String[][] ROTATION_EXCEPTIONS_LIST = {
            {"HTC", "PG41200", DIRECTION_COUNTER_CLOCKWISE},
            {"samsung", "SCH-I800", DIRECTION_CLOCKWISE},
            {"PANASONIC", "FZ-A1B", DIRECTION_CLOCKWISE},
            {"rockchip", "Filla Sapphire 7", DIRECTION_COUNTER_CLOCKWISE}};

    /**
     * Overwritten by each constructor call; OnData relies on it being set before native code
     * delivers data.
     */
    private static NativeScreenEngine screenEngine;

    @Inject
    private LocalBroadcastManager localBroadcastManager;

    @Inject
    private Logger logger;

    @Inject
    private MemoryInfo memoryInfo;
    private final OnScreenData callback;
    /**
     * Non-null only between start and stop, which lets start register the receiver just once.
     */
    private BroadcastReceiver rotationChange;

    /**
     * Set only after loadLibrary succeeds; the methods that check it skip their native calls and
     * return defaults when it is false.
     */
    private static boolean libraryLoaded;

    private static boolean rotationCorrectionRequired;
    private static RotationCorrectionDirection rotationCorrectionDirection;
    private static SettingsStorage settingsStorageStatic;
    /**
     * Volatile because the broadcast receiver writes it while the getters may read it on other
     * threads.
     */
    private static volatile int rotation;

    private static int width;
    private static int height;
    private static int bpp;

    static {
        // Runs once at class load; a LinkageError, which includes UnsatisfiedLinkError, leaves
        // libraryLoaded false and is logged rather than propagated.
        try {
            System.loadLibrary("remote_control");
            libraryLoaded = true;
            // Null storage means the settings override is not consulted until
            // setSupportedRemoteControlMethods passes a storage.
            initializeStaticMembers(null);
        } catch (LinkageError e) {
            Log.e("soti", "Failed to load remote_control library, RC is not supported", e);
        }
    }

    private static boolean isRotationCorrectionRequired() {
        String targetManufacturer = OsVersion.getManufacturerName();
        String targetModel = OsVersion.getModel();

        // A settings entry takes precedence over the built-in table.
        if (isRotationCorrectionRequiredCustom(targetManufacturer, targetModel)) {
            return true;
        }


        for (String[] device : ROTATION_EXCEPTIONS_LIST) {
            String manufacturer = device[0];
            String model = device[1];
            if (manufacturer.equalsIgnoreCase(targetManufacturer) && model.equalsIgnoreCase(targetModel)) {
                // correction applies to rotation CCW
                if (device[2].equalsIgnoreCase(DIRECTION_COUNTER_CLOCKWISE)) {
                    rotationCorrectionDirection = RotationCorrectionDirection.REQUIRED_COUNTER_CLOCKWISE;
                    return true;
                }
                // correction applies to rotation CW
                else if (device[2].equalsIgnoreCase(DIRECTION_CLOCKWISE)) {
                    rotationCorrectionDirection = RotationCorrectionDirection.REQUIRED_CLOCKWISE;
                    return true;
                } else if (device[2].equalsIgnoreCase(DIRECTION_UPSIDEDOWN)) {
                    rotationCorrectionDirection = RotationCorrectionDirection.REQUIRED_UPSIDEDOWN;
                }
                return true;
            }
        }
        // Resetting the direction makes getCorrectedRotation return rotations unchanged.
        rotationCorrectionDirection = RotationCorrectionDirection.NOT_REQUIRED;
        return false;
    }

    private static boolean isRotationCorrectionRequiredCustom(String manufacturer, String model) {
        if (settingsStorageStatic != null) {
            // Section "RcOrientationFix", key such as "HTC_PG41200".
            StorageKey key = StorageKey.forSectionAndKey("RcOrientationFix", manufacturer + KEY_NAME_DELIMITER + model);
            final StorageValue testValue = settingsStorageStatic.getValue(key);
            if (!testValue.isEmpty()) {
                // An entry with no string value falls back to "NONE", giving NOT_REQUIRED while
                // still returning true, so no turn is applied.
                rotationCorrectionDirection = stringToRotation(testValue.getString().or(DIRECTION_COUNTER_NONE));
                return true;
            }
        }
        return false;
    }

    private static RotationCorrectionDirection stringToRotation(String code) {
        // Case-sensitive, unlike the table lookup: a settings value of "cw" yields NOT_REQUIRED.
        return code.equals(DIRECTION_CLOCKWISE) ? RotationCorrectionDirection.REQUIRED_CLOCKWISE :
                code.equals(DIRECTION_COUNTER_CLOCKWISE) ? RotationCorrectionDirection.REQUIRED_COUNTER_CLOCKWISE :
                        code.equals(DIRECTION_UPSIDEDOWN) ? RotationCorrectionDirection.REQUIRED_UPSIDEDOWN:
                                RotationCorrectionDirection.NOT_REQUIRED;
    }

    /**
     * Maps r to (r + 3) mod 4, e.g. ROTATION_90 (1) becomes ROTATION_0 (0); values outside 0..3
     * pass through unchanged.
     */
    private static int applyCounterClockwiseRotationCorrection(int r) {
        int correctedRotation = r;

        if (r == Display.ROTATION_0) {
            correctedRotation = Display.ROTATION_270;
        } else if (r == Display.ROTATION_90) {
            correctedRotation = Display.ROTATION_0;
        } else if (r == Display.ROTATION_180) {
            correctedRotation = Display.ROTATION_90;
        } else if (r == Display.ROTATION_270) {
            correctedRotation = Display.ROTATION_180;

        }
        return correctedRotation;
    }

    /**
     * Maps r to (r + 1) mod 4, e.g. ROTATION_270 (3) becomes ROTATION_0 (0); other values pass
     * through.
     */
    private static int applyClockwiseRotationCorrection(int r) {
        int correctedRotation = r;

        if (r == Display.ROTATION_0) {
            correctedRotation = Display.ROTATION_90;
        } else if (r == Display.ROTATION_90) {
            correctedRotation = Display.ROTATION_180;
        } else if (r == Display.ROTATION_180) {
            correctedRotation = Display.ROTATION_270;
        } else if (r == Display.ROTATION_270) {
            correctedRotation = Display.ROTATION_0;

        }
        return correctedRotation;
    }

    /**
     * Maps r to (r + 2) mod 4, e.g. ROTATION_90 (1) becomes ROTATION_270 (3); other values pass
     * through.
     */
    private static int applyUpsideDownRotationCorrection(int r) {
        int correctedRotation = r;

        if (r == Display.ROTATION_0) {
            correctedRotation = Display.ROTATION_180;
        } else if (r == Display.ROTATION_90) {
            correctedRotation = Display.ROTATION_270;
        } else if (r == Display.ROTATION_180) {
            correctedRotation = Display.ROTATION_0;
        } else if (r == Display.ROTATION_270) {
            correctedRotation = Display.ROTATION_90;
        }
        return correctedRotation;
    }

    public OnScreenData getCallback() {
        return callback;
    }

    protected BroadcastReceiver getRotationChange() {
        return rotationChange;
    }

    protected void setRotationChange(BroadcastReceiver rotationChange) {
        this.rotationChange = rotationChange;
    }

    private static void initializeStaticMembers(SettingsStorage settingsStorage) {
        // Dimensions are read from native code on the first init, or again when an earlier read
        // left them non-positive; otherwise only settings and rotation are refreshed.
        if (settingsStorage == null || width <= 0 || height <= 0) {
            String packageName = BaseApplication.getContext().getPackageName();
            // The JNI signature "([BII)V" names OnData(byte[], int, int) returning void, the
            // static callback native code invokes.
            nativeInit(packageName, NativeScreenEngine.class, "OnData", "([BII)V");

            width = nativeGetWidth();
            height = nativeGetHeight();
            bpp = nativeGetBpp();

            // nativeInit and nativeDone bracket just the dimension reads here.
            nativeDone();
        }

        // Must be assigned before isRotationCorrectionRequired, which reads it through
        // isRotationCorrectionRequiredCustom.
        settingsStorageStatic = settingsStorage;
        rotationCorrectionRequired = isRotationCorrectionRequired();
        // Computed after the correction state so the initial rotation is already corrected.
        rotation = getCorrectedRotation(new SotiDisplay().getRotation());
    }

    public static NativeScreenEngine getNativeScreenEngine() {
        return screenEngine;
    }

    public NativeScreenEngine(final OnScreenData callback) {
        // injectMembers fills the @Inject fields, because this constructor is called directly
        // rather than by the injector.
        BaseApplication.getInjector().injectMembers(this);
        screenEngine = this;
        this.callback = callback;
    }

    public void start() {
        logger.debug("start ram[%d]", memoryInfo.getRamFree());
        if (getRotationChange() == null) {
            setRotationChange(new BroadcastReceiverWrapper() {
                @Override
                public void onProcess(final Context context, final Intent intent) {
                    // The "params" extra carries the raw rotation; a missing extra counts as
                    // ROTATION_0 before correction.
                    rotation = getCorrectedRotation(intent.getIntExtra("params", 0));
                    nativeChangeRotation(rotation);
                }
            });
            localBroadcastManager.registerReceiver(
                    getRotationChange(),
                    new IntentFilter("net.quaritor.mobicontrol.CONFIGURATION_CHANGES")
            );
        }
        // The broadcast only arrives on a change, so the current rotation is read and sent before
        // nativeStart.
        rotation = getCorrectedRotation(new SotiDisplay().getRotation());
        nativeChangeRotation(rotation);
        nativeStart();
    }

    public void stop() {
        if (getRotationChange() != null) {
            localBroadcastManager.unregisterReceiver(getRotationChange());
            // Clearing it lets a later start register a fresh receiver.
            setRotationChange(null);
        }
        nativeStop();
        nativeDone();
        logger.info("stop Ram[%d]", memoryInfo.getRamFree());
    }

    public void pause() {
        nativePause();
    }

    public void resume() {
        nativeResume();
    }

    public int getRotation() {
        return rotation;
    }

    public long initTimeSync() {
        return nativeInitTimeSync();
    }

    public void setQuality(int quality) {
        nativeSetQuality(quality);
    }

    public void setColorReduction(int bpp) {
        // Without the library the native call would throw, so it is skipped.
        if (libraryLoaded) {
            nativeSetColorReduction(bpp);
        }
    }

    public void setScale(int scale) {
        nativeSetScale(scale);
    }

    public void ackReceived() {
        nativeAck();
    }

    public static void setSupportedRemoteControlMethods(int methods, SettingsStorage settingsStorage) {
        if (libraryLoaded) {
            nativeSetSupportedRemoteControlMethods(methods);
            // Re-initializing with the storage enables the settings-based orientation override.
            initializeStaticMembers(settingsStorage);
        }
    }

    public static int getCurrentRemoteControlMethod() {
        // Returns 0, an empty bitmask, when the library is not loaded.
        if (libraryLoaded)
            return nativeGetCurrentRemoteControlMethod();
        else
            return 0;
    }

    public static int getSupportedRemoteControlMethods() {
        if (libraryLoaded) {
            return nativeGetSupportedRemoteControlMethods();
        } else {
            return 0;
        }
    }

    /**
     * Returns the input unchanged unless correction is required and a direction other than
     * NOT_REQUIRED is set.
     */
    private static int getCorrectedRotation(int rotation) {
        int correctedRotation = rotation;
        if (rotationCorrectionRequired) {
            if (rotationCorrectionDirection == RotationCorrectionDirection.REQUIRED_COUNTER_CLOCKWISE) {
                correctedRotation = applyCounterClockwiseRotationCorrection(rotation);
            } else if (rotationCorrectionDirection == RotationCorrectionDirection.REQUIRED_CLOCKWISE) {
                correctedRotation = applyClockwiseRotationCorrection(rotation);
            } else if (rotationCorrectionDirection == RotationCorrectionDirection.REQUIRED_UPSIDEDOWN) {
                correctedRotation = applyUpsideDownRotationCorrection(rotation);
            }
        }
        return correctedRotation;
    }

    /**
     * Example: native width 800 and height 480 at rotation 1 (90 degrees) give 480 here and 800
     * from getCorrectedHeight.
     */
    private static synchronized int getCorrectedWidth() {
        return (rotation == Display.ROTATION_0 || rotation == Display.ROTATION_180) ? width : height;
    }

    private static synchronized int getCorrectedHeight() {
        return (rotation == Display.ROTATION_0 || rotation == Display.ROTATION_180) ? height : width;
    }

    /**
     * Called from native code via the method registered in nativeInit; the data, offset and size
     * are passed to the callback unchanged.
     */
    static void OnData(final byte[] data, final int offset, final int size) {
        screenEngine.getCallback().onData(data, offset, size);
    }

    static native int nativeInit(String packagePath, Class<?> cls, String method, String inf);

    static native int nativeSetScale(int scale);

    static native int nativeSetColorReduction(int bbp);

    static native int nativeSetQuality(int quality);

    static native int nativeStart();

    static native int nativePause();

    static native int nativeResume();

    static native int nativeStop();

    static native int nativeDone();

    static native int nativeChangeRotation(int rotation);

    static native int nativeAck();

    static native long nativeInitTimeSync();

    static native int nativeGetWidth();

    static native int nativeGetHeight();

    static native int nativeGetBpp();

    static native int nativeGetSupportedRemoteControlMethods();

    static native int nativeSetSupportedRemoteControlMethods(int supportedMethods);

    static native int nativeGetCurrentRemoteControlMethod();
}
