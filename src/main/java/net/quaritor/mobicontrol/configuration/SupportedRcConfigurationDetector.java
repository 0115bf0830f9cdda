/*
 * Decides which remote-control API the agent may use, and guards the probing of supported
 * remote-control APIs with a persisted attempt counter. detectRc chooses from the ApiConfiguration
 * alone. detectCompatibleRcs raises the counter in the rc_detection preferences before probing and
 * clears it afterwards. A probe that never returns leaves the counter raised, and once three such
 * probes have built up, probing is skipped until resetFailedDetectionState clears it.
 */
package net.quaritor.mobicontrol.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.remotecontrol.RemoteControlApiManager;

import org.jetbrains.annotations.NotNull;

/**
 * Class works with current device configuration (specified by {@link ApiConfiguration} class) and detects the highest allowed RC version
 */
public class SupportedRcConfigurationDetector {
    public static final String RC_DETECTION_PREFERENCES = "rc_detection";
    public static final String RC_DETECTION_ATTEMPTS_COUNTER = "status_counter";
    /**
     * Probing stops once the counter reaches this value: starting from 0, three interrupted probes
     * leave it at 3, and 3 < 3 is false.
     */
    public static final int MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER = 3;
    public static final String RC_NAME = "rc";

    private final Context context;

    public SupportedRcConfigurationDetector(Context context) {
        this.context = context;
    }

    /**
     * Clears the counter, so the next detectCompatibleRcs call probes again even after repeated
     * failed attempts.
     */
    public void resetFailedDetectionState() {
        dropRcDetectionAttemptsCounter();
    }

    @NotNull
    public RcApi detectRc(@NotNull final ApiConfiguration apiConfiguration) {

        // An active SAMSUNG_ELM is checked first; otherwise a signed configuration above API 8
        // (FROYO) gets the current API. For example, platform 8 signed and platform 15 unsigned
        // both yield NONE.
        return apiConfiguration.getActiveMdms().contains(Mdm.SAMSUNG_ELM)
                ? RcApi.SAMSUNG_RC_V1
                : apiConfiguration.getPlatformVersion() > Build.VERSION_CODES.FROYO && apiConfiguration.isSigned()
                ? RemoteControlApiManager.getCurrentRemoteControlApi()
                : RcApi.NONE;
    }

    @NotNull
    public List<RcApi> detectCompatibleRcs() {
        List<RcApi> compatibleRcs;

        if (isRcDetectionSafe()) {
            // The counter is committed before the probe, so a process death inside
            // getListOfSupportedRemoteControlApi is still recorded.
            increaseRcDetectionAttemptsCounter();

            compatibleRcs = RemoteControlApiManager.getListOfSupportedRemoteControlApi();

            // Reached only when the probe returns; an exception from it skips this reset and
            // counts as a failed attempt.
            dropRcDetectionAttemptsCounter();
        } else {
            // When probing is skipped, the result holds only NONE.
            compatibleRcs = Arrays.asList(RcApi.NONE);
        }

        return compatibleRcs;
    }

    private boolean isRcDetectionSafe() {
        final SharedPreferences preferences = context.getSharedPreferences(RC_DETECTION_PREFERENCES, Context.MODE_PRIVATE);

        final int detectionAttemptsCounter = preferences.getInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);

        return detectionAttemptsCounter < MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER;
    }

    private void increaseRcDetectionAttemptsCounter() {
        final SharedPreferences preferences = context.getSharedPreferences(RC_DETECTION_PREFERENCES, Context.MODE_PRIVATE);
        final int detectionAttemptsCounter = preferences.getInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(RC_DETECTION_ATTEMPTS_COUNTER, detectionAttemptsCounter + 1);
        // commit writes synchronously, so the raised value is stored before the caller starts the
        // probe.
        editor.commit();
    }

    private void dropRcDetectionAttemptsCounter() {
        final SharedPreferences preferences = context.getSharedPreferences(RC_DETECTION_PREFERENCES, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);
        editor.commit();
    }
}
