package net.quaritor.mobicontrol.sdcard;

import android.os.Environment;

/**
 * The state of a storage volume, named as {@link Environment} names media states. The first five
 * keep the order of the debug screen's SD card rows, which are read by ordinal.
 */
public enum SdCardState {
    SD_CARD_UNKNOWN(Environment.MEDIA_UNKNOWN),
    SD_CARD_REMOVED(Environment.MEDIA_REMOVED),
    SD_CARD_UNMOUNTED(Environment.MEDIA_UNMOUNTED),
    SD_CARD_MOUNTED(Environment.MEDIA_MOUNTED),
    SD_CARD_USB_SHARED(Environment.MEDIA_SHARED),
    SD_CARD_CHECKING(Environment.MEDIA_CHECKING),
    SD_CARD_NOFS(Environment.MEDIA_NOFS),
    SD_CARD_MOUNTED_READ_ONLY(Environment.MEDIA_MOUNTED_READ_ONLY),
    SD_CARD_BAD_REMOVAL(Environment.MEDIA_BAD_REMOVAL),
    SD_CARD_UNMOUNTABLE(Environment.MEDIA_UNMOUNTABLE),
    SD_CARD_EJECTING(Environment.MEDIA_EJECTING);

    private final String name;

    SdCardState(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The state for a media state name; {@link #SD_CARD_UNKNOWN} for any other text.
     */
    public static SdCardState fromName(final String name) {
        for (final SdCardState state : values()) {
            if (state.name.equals(name)) {
                return state;
            }
        }
        return SD_CARD_UNKNOWN;
    }
}
