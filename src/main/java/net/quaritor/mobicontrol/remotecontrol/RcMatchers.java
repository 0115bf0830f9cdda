/*
 * Static factories that each return a new anonymous RcMatcher, deciding from the device's RC API
 * and ApiConfiguration whether a module fits. RcModuleFactory tests matchers in insertion order
 * and returns the first match, so a broad matcher such as any() accepts every combination and
 * shadows any matcher registered after it. The class cannot be instantiated.
 */
package net.quaritor.mobicontrol.remotecontrol;

import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.device.AndroidPlatform;

public final class RcMatchers {

    private RcMatchers() {
    }

    /**
     * Match any rc api.
     *
     * @return matcher instance
     */
    public static RcMatcher any() {
        return new RcMatcher() {
            @Override
            public boolean isMatched(RcApi remoteControlApi, ApiConfiguration configuration) {
                return true;
            }
        };
    }

    /**
     * Match remote control applicable for generic.
     * without MDMs
     *
     * @return matcher instance
     */
    public static RcMatcher noRc() {
        return new RcMatcher() {
            @Override
            public boolean isMatched(RcApi remoteControlApi, ApiConfiguration configuration) {
                // Accepts when the generic MDM is active regardless of RC API, or when the RC API
                // is NONE or ANDROID_GENERIC.
                return configuration.hasActiveMdm(Mdm.GENERIC) || remoteControlApi == RcApi.NONE || remoteControlApi == RcApi.ANDROID_GENERIC;
            }
        };
    }

    /**
     * Match samsung rc api.
     *
     * @return matcher instance
     */
    public static RcMatcher samsung() {
        return new RcMatcher() {
            @Override
            public boolean isMatched(RcApi remoteControlApi, ApiConfiguration configuration) {
                return remoteControlApi == RcApi.SAMSUNG_RC_V1;
            }
        };
    }

    /**
     * Match RcApi.ANDROID_RC_PLUS only on Android JellyBean devices and newer
     *
     * @return matcher instance
     */
    public static RcMatcher plus41() {
        return new RcMatcher() {
            @Override
            public boolean isMatched(RcApi remoteControlApi, ApiConfiguration configuration) {
                // Needs both ANDROID_RC_PLUS and a platform version of at least JELLY_BEAN; plus()
                // drops the version check.
                return remoteControlApi == RcApi.ANDROID_RC_PLUS && configuration.getPlatformVersion() >= AndroidPlatform.JELLY_BEAN.getVersion();
            }
        };
    }

    /**
     * Match RcApi.ANDROID_RC_PLUS
     *
     * @return matcher instance
     */
    public static RcMatcher plus() {
        return new RcMatcher() {
            @Override
            public boolean isMatched(RcApi remoteControlApi, ApiConfiguration configuration) {
                return remoteControlApi == RcApi.ANDROID_RC_PLUS;
            }
        };
    }
}
