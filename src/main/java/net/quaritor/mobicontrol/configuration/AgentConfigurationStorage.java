/*
 * Persists an API configuration and a remote control API choice in the private "app" shared
 * preferences file and reads them back. The save methods write the keys the read methods expect:
 * active MDM enum names joined with semicolons, vendor and model as enum names, platform as an int
 * and the signed flag as a boolean. The remote control choice sits under its own "rc" key.
 * readApiConfiguration and readRcConfiguration return absent until the matching save method has
 * stored its keys.
 */
package net.quaritor.mobicontrol.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;

import java.util.Set;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * Storage for Agent configuration.
 * <br>
 * The class provides minimum required functionality: read/write API and RC configuration.
 *
 */
public class AgentConfigurationStorage {
    /**
     * Name of the shared preferences file; the constants that follow are keys inside it.
     */
    @VisibleForTesting static final String PROF_NAME = "app";
    @VisibleForTesting static final String MDM_NAME = "activeMdms";
    @VisibleForTesting static final String VENDOR_NAME = "vendor";
    @VisibleForTesting static final String PLATFORM_NAME = "platform";
    @VisibleForTesting static final String SIGNATURE_NAME = "signature";
    static final String MODEL_NAME = "model";
    private final Context context;

    /**
     * Creates new configuration storage {@code context}.
     *
     * @param context application context
     */
    public AgentConfigurationStorage(final Context context) {
        this.context = context;
    }

    @NotNull
    public Optional<ApiConfiguration> readApiConfiguration() {
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        final String mdmApiPref = pref.getString(MDM_NAME, null);
        final String vendorPref = pref.getString(VENDOR_NAME, null);
        // Platform defaults to 8 and signature to false when those keys are missing; neither takes
        // part in the presence check below.
        final int platformPref = pref.getInt(PLATFORM_NAME, 8);
        final boolean signaturePref = pref.getBoolean(SIGNATURE_NAME, false);
        final String modelPref = pref.getString(MODEL_NAME, null);

        final Optional<ApiConfiguration> optional;
        // Only the MDM list and vendor decide presence. An unknown vendor name falls back to
        // GENERIC, an unknown model gives absent, and stored MDM names that match no enum constant
        // are dropped.
        if (mdmApiPref != null && vendorPref != null) {
            final Optional<Vendor> vendorOptional = Vendor.forName(vendorPref);
            final Optional<DeviceModel> modelOptional = DeviceModel.forName(modelPref);
            final Set<Mdm> mdmApiSet = Mdm.forNames(mdmApiPref.split(";"));
            // The stored set serves as both the active and the compatible set, and the message id
            // is always the empty string resource.
            optional = Optional.of(new ApiConfiguration(vendorOptional.or(Vendor.GENERIC), platformPref, signaturePref, modelOptional,
                    mdmApiSet, mdmApiSet, R.string.empty));
        } else {
            optional = Optional.absent();
        }
        return optional;
    }

    public void saveApiConfiguration(@NotNull ApiConfiguration apiConfiguration) {

        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // For example, active SAMSUNG_MDM1 and SAMSUNG_MDM2 are stored as
        // "SAMSUNG_MDM1;SAMSUNG_MDM2", which the read side splits on the same separator.
        editor.putString(MDM_NAME, Joiner.on(";").join(apiConfiguration.getActiveMdmNames()));
        editor.putString(VENDOR_NAME, apiConfiguration.getVendor().name());
        editor.putInt(PLATFORM_NAME, apiConfiguration.getPlatformVersion());
        editor.putBoolean(SIGNATURE_NAME, apiConfiguration.isSigned());
        if (apiConfiguration.getModel().isPresent()) {
            editor.putString(MODEL_NAME, apiConfiguration.getModel().get().name());
        }
        editor.commit();
    }

    @NotNull
    public Optional<RcApi> readRcConfiguration() {
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        final String rcApi = pref.getString("rc", null);

        // Round-trips with saveRcConfiguration, which stores the constant's name(), e.g.
        // "ANDROID_RC_PLUS".
        return RcApi.forName(rcApi);
    }

    public void saveRcConfiguration(@NotNull RcApi remoteControlConfiguration) {
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("rc", remoteControlConfiguration.name());
        editor.commit();
    }
}
