package net.quaritor.mobicontrol.remotecontrol;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.configuration.RcApi;

/**
 * Remote Control API manager Converter class enables to convert bitmask to and from RcApi lists.
 */
public final class RemoteControlApiManagerConverter {

    /**
     * Enaumeration for available methods accessable via bitmask that enables to specify available remote control APIs.
     */
    public enum RC_METHOD {
        /**
         * Enumeration Method for NONE
         */
        RC_METHOD_NONE(0x00),
        /**
         * Enumeration Method for Android RC Plus SURFACEFLINGER
         */
        RC_METHOD_SURFACEFLINGER(0x01),
        /**
         * Enumeration Method for Android RC Plus FB0
         */
        RC_METHOD_FB0(0x02),
        /**
         * Enumeration for Samsung Remote Control
         */
        RC_METHOD_SAMSUNG(0x04),
        /**
         * Enumeration for ALL
         */
        RC_METHOD_ALL(0xFF);

        private final int mask;

        RC_METHOD(int mask) {
            this.mask = mask;
        }

        public int getMask() {
            return mask;
        }
    }

    private RemoteControlApiManagerConverter() {
    }

    /**
     * Converts RcApi to the bitmask.
     * @param api RcApi from the remote control API list.
     */
    public static int deviceApiToBitmask(RcApi api) {
        // Starts at 0, so any API other than SAMSUNG_RC_V1 or ANDROID_RC_PLUS yields 0.
        // ANDROID_RC_PLUS sets both of its method bits, giving 0x03.
        int resultBitmask = RC_METHOD.RC_METHOD_NONE.getMask();
        if(api == RcApi.SAMSUNG_RC_V1){
            resultBitmask |= RC_METHOD.RC_METHOD_SAMSUNG.getMask();
        } else if (api == RcApi.ANDROID_RC_PLUS) {
            resultBitmask |= RC_METHOD.RC_METHOD_SURFACEFLINGER.getMask();
            resultBitmask |= RC_METHOD.RC_METHOD_FB0.getMask();
        }
        return  resultBitmask;
    }

    /**
     * Converts bitmask of remote control APIs to list of RcApi Remote Control APIs.
     * @param bitmask represents the bitmask containing methods for remote control API.
     * @return list of RcApi
     */
    public static List<RcApi> bitmaskToDeviceApiList(int bitmask){
        List<RcApi> resultList = new ArrayList<>();

        // Output order is Samsung, then RC Plus, then NONE, and callers take the first element as
        // the current API. For example, 0x07 gives [SAMSUNG_RC_V1, ANDROID_RC_PLUS, NONE]. Bits
        // above 0x07 are ignored.
        if ((RC_METHOD.RC_METHOD_SAMSUNG.getMask() & bitmask) > 0){
            resultList.add(RcApi.SAMSUNG_RC_V1);
        }
        // Either method bit on its own is enough to report ANDROID_RC_PLUS.
        int rcPlusMethodBitmask = (RC_METHOD.RC_METHOD_SURFACEFLINGER.getMask() | RC_METHOD.RC_METHOD_FB0.getMask());
        if ((bitmask & rcPlusMethodBitmask) > 0){
            resultList.add(RcApi.ANDROID_RC_PLUS);
        }
        // Always appended, so the list is never empty; 0 gives [NONE].
        resultList.add(RcApi.NONE);
        return resultList;
    }
}
