/*
 * Translates numeric quality codes, from either the settings side or the system side, into the
 * supported PasswordQuality objects injected at construction. It also adjusts a quality to match
 * whether special symbols are required.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.util.OsVersion;

public class PasswordQualityManager {

    public static final int PASSWORD_QUALITY_COMPLEX = 393216;

    private final Set<PasswordQuality> supportedPasswordQualities;

    @Inject
    PasswordQualityManager(@PasswordQualities Set<PasswordQuality> supportedPasswordQualities) {
        this.supportedPasswordQualities = supportedPasswordQualities;
    }

    /**
     * Scans the injected set in order; the first quality whose settings value matches is returned.
     * An unknown value yields UNSPECIFIED rather than null.
     */
    public PasswordQuality fromSettings(int settingsQuality) {
        for (PasswordQuality quality : supportedPasswordQualities) {
            if (settingsQuality == quality.getSettingsQuality()) {
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }

    public PasswordQuality adjustPasswordQuality(PasswordQuality passwordQuality, boolean specialSymbolsRequired) {
        PasswordQuality result = passwordQuality;
        // When symbols are not required, a quality at PASSWORD_QUALITY_COMPLEX is lowered to the
        // fixed value 327680. When symbols are required, a non-complex quality is raised to
        // PASSWORD_QUALITY_COMPLEX, but only on Honeycomb or later and only for manufacturers
        // other than the one excluded by name. Every other combination returns the input object
        // unchanged.
        if (!specialSymbolsRequired && passwordQuality.getSystemQuality() == PASSWORD_QUALITY_COMPLEX) {
            // Alphanumeric system quality
            result = new AlphanumericPasswordQuality(327680);
        } else if (specialSymbolsRequired
                && passwordQuality.getSystemQuality() != PASSWORD_QUALITY_COMPLEX
                && !"HTC".equalsIgnoreCase(OsVersion.getManufacturerName())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // For Honeycomb and above use this policy for the Special symbols as default Strong Password
            result = new AlphanumericPasswordQuality(PASSWORD_QUALITY_COMPLEX);
        }
        return result;
    }

    /**
     * Uses the same scan as fromSettings, but matches on the system value instead.
     */
    public PasswordQuality fromSystem(int systemQuality) {
        for (PasswordQuality quality : supportedPasswordQualities) {
            if (systemQuality == quality.getSystemQuality()) {
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }


}
