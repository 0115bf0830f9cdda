/*
 * Decides on each get call whether Exchange user and email values must be swapped, and returns the
 * matching corrector. A value stored in settings under section SamsungEmailUserNameFix, keyed by
 * model and build code, takes precedence. Otherwise platforms at or below Honeycomb MR2, and from
 * Jelly Bean up, are treated as correct. Versions in between compare the image build code against
 * a per-model cut-off from the static table.
 */
package net.quaritor.mobicontrol.email.exchange;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.device.AndroidPlatform;
import net.quaritor.mobicontrol.device.Platform;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.platform.SystemImage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.OsVersion;

import org.jetbrains.annotations.NotNull;

public class UserNameCorrectorProvider implements Provider<UserNameCorrector> {
    private static final String SECTION_CODE = "SamsungEmailUserNameFix";
    private static final String LOG_PREFIX = "[UserNameCorrectorProvider][" + SECTION_CODE + "] - ";
    /**
     * Cut-off for models missing from the table; only build codes that sort at or before it as
     * strings count as broken.
     */
    private static final String BUILD_DATE_CODE_OK = "AAA";
    /**
     * Cut-off for models listed as broken on their images: any code sorting at or before it, such
     * as "LJ5", counts as broken.
     */
    private static final String BUILD_DATE_CODE_WRONG = "ZZZ";
    private static final Map<String, String> DEVICE_MODEL_FIXED_BUILD_CODES = new HashMap<String, String>();

    static {
        /**
         * This map contains model name in first dimension and image build date code in second dimension. If the latter is lower or equal to provided here in a map
         * the device has broken USER and EMAIL values in the Android Email account.
         */
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-I9300", "LH1");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SGH-I747", "LH9");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SAMSUNG-SGH-I747", "LH9");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SCH-I535", "LG7");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SPH-L710", BUILD_DATE_CODE_WRONG);
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SGH-T999", "LH2");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-N8013", "LH2");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-P5100", "LH3");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-P5113", "LH3");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SCH-I705", BUILD_DATE_CODE_WRONG);
    }

    private final SettingsStorage settingsStorage;
    private final int platformVersion;
    private final Logger logger;

    @Inject
    public UserNameCorrectorProvider(@NotNull final SettingsStorage settingsStorage,
                                     @Platform @NotNull final int platformVersion,
                                     @NotNull final Logger logger) {

        this.settingsStorage = settingsStorage;
        this.platformVersion = platformVersion;
        this.logger = logger;
    }

    @Override
    public UserNameCorrector get() {
        // A new corrector is created on every call, and the settings and image code are read again
        // each time.
        return isUserNamesCorrectionRequired()
                ? new UserNameBrokenCorrector()
                : new UserNameBypassCorrector();
    }

    private boolean isUserNamesCorrectionRequired() {
        boolean detectedBrokenImage = false;
        final String model = OsVersion.getModel();
        final String buildDateCode = SystemImage.getFingerprintReleaseCode(getLogger());

        // The key joins model and build code with '_', e.g. "GT-I9300_LH1", so a stored override
        // applies only to that exact model and image.
        final StorageKey key = StorageKey.forSectionAndKey(SECTION_CODE, model + '_' + buildDateCode);
        final StorageValue value = settingsStorage.getValue(key);
        getLogger().debug(LOG_PREFIX + "User name correction was " + (value.isEmpty() ? "NOT " : "") + "configured (Model number: " +
                model + ", " + "build date code: " + buildDateCode + ")");

        if (value.isEmpty()) {
            // Outside the range strictly between Honeycomb MR2 and Jelly Bean no table check runs,
            // and detectedBrokenImage stays false.
            if (platformVersion <= AndroidPlatform.HONEYCOMB_MR2.getVersion()) {
                getLogger().debug(LOG_PREFIX + "SDK_INT=" + platformVersion + " that is HC or lower");
            } else if (platformVersion >= AndroidPlatform.JELLY_BEAN.getVersion()) {
                getLogger().debug(LOG_PREFIX + "SDK_INT=" + platformVersion + " that is JB or higher");
            } else {
                // Lookups use the exact model string, so "SGH-I747" and "SAMSUNG-SGH-I747" are
                // separate keys with the same cut-off.
                String buildDateCodeForProperUserNames = DEVICE_MODEL_FIXED_BUILD_CODES.get(model);
                if (buildDateCodeForProperUserNames == null) {
                    getLogger().info(LOG_PREFIX + "Can't detect the date of the build with fix for model '" + model + "', assuming build doesn't have problem");
                    buildDateCodeForProperUserNames = BUILD_DATE_CODE_OK;
                }

                getLogger().info(LOG_PREFIX + "Model number: '" + model + "', current image build code: '" + buildDateCode + "', username-fixed image build code: '" + buildDateCodeForProperUserNames + "'");

                // Codes compare as plain strings: for GT-I9300 with cut-off "LH1", a current code
                // of "LG9" or "LH1" gives a result of zero or less and marks the image broken,
                // while "LI2" does not.
                if (buildDateCode.compareTo(buildDateCodeForProperUserNames) <= 0) {
                    detectedBrokenImage = true;
                }
            }
        } else {
            // A stored value overrides detection entirely, and if it holds no boolean the result
            // is false.
            detectedBrokenImage = value.getBoolean().or(false);
        }

        getLogger().info(LOG_PREFIX + "Correction is " + (detectedBrokenImage ? "" : "not ") + "required");
        return detectedBrokenImage;
    }

    private Logger getLogger() {
        return logger;
    }
}
