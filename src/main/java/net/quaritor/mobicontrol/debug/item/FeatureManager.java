/*
 * Reports whether a fixed list of location, Wi-Fi and telephony hardware features is available on
 * the device. The constructor queries the package manager once for each feature and caches the
 * answers in a map. getInfo() then formats one CRLF-terminated line per feature from that cache,
 * in list order, so its result does not change after construction.
 */
package net.quaritor.mobicontrol.debug.item;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FeatureManager {
    private static final String[] FEATURES = {
            "android.hardware.location",
            "android.hardware.location.gps",
            "android.hardware.location.network",
            "android.hardware.wifi",
            "android.hardware.telephony",
            "android.hardware.telephony.gsm",
            "android.hardware.telephony.cdma"
    };

    private final Map<String, Boolean> featureMap = new HashMap<String, Boolean>();
    private final Context context;

    @Inject
    public FeatureManager(@NotNull final Context context) {
        this.context = context;
        // Support is checked only once, here; later hardware changes are not seen by getInfo().
        init();
    }

    public String getInfo() {
        StringBuilder featureInfo = new StringBuilder();
        for (final String featureName : FEATURES) {
            Boolean supported = featureMap.get(featureName);
            // A feature with no cached answer is reported as not supported.
            if (supported == null) {
                supported = false;
            }
            // Example: "feature [android.hardware.wifi] supported [yes]".
            final String text = String.format("feature [%s] supported [%s]", featureName, supported ? "yes" : "no");
            add(featureInfo, text);
        }

        return featureInfo.toString();
    }

    private void init() {
        for (final String featureName : FEATURES) {
            featureMap.put(featureName, isFeatureSupported(featureName));
        }
    }

    private boolean isFeatureSupported(final String feature) {
        final PackageManager pm = context.getPackageManager();
        final FeatureInfo[] features = pm.getSystemAvailableFeatures();
        boolean result = false;
        if (features == null) {
            return result;
        }
        for (FeatureInfo featureInfo : features) {
            // Names are compared ignoring case; one match is enough to return true.
            if (feature.equalsIgnoreCase(featureInfo.name)) {
                result = true;
            }
        }

        return result;
    }

    private static void add(final StringBuilder builder, String logMessage) {
        builder.append(logMessage);
        builder.append("\r\n");
    }

}
