/*
 * Holds values shared across the comm code. These are the protocol method and OS type ids for the
 * standard and Plus clients, intent extra keys and origin codes, and settings section and key
 * names. It also holds StorageKey pairs built from those names and the file suffixes for temporary
 * receive and transmit files.
 */
package net.quaritor.comm;

import net.quaritor.mobicontrol.settings.StorageKey;

public final class Constants {
    // the protocol method id for client software type
    public static final int ANDROID_METHOD_ID = 85;
    /**
     * Each client variant has a matching pair of ids: 85 goes with 600, and 95 goes with 800.
     */
    public static final int ANDROID_OS_TYPE = 600;

    // the protocol method id for Plus client software type
    public static final int ANDROID_PLUS_METHOD_ID = 95;
    public static final int ANDROID_PLUS_OS_TYPE = 800;

    public static final int INTENT_AGENT_IS_UPGRADED_YES = 1;

    public static final String INTENT_AGENT_ORIGIN_KEY = "startedFrom";

    public static final String INTENT_AGENT_ORIGIN_INSTALLER_TYPE = "startedFromInstaller";
    public static final int INTENT_AGENT_ORIGIN_TYPE_GENERIC_ELM_INSTALLER = 1;
    public static final int INTENT_AGENT_ORIGIN_TYPE_PLUS_INSTALLER = 2;
    public static final int INTENT_AGENT_ORIGIN_TYPE_SIGNED_AGENT_MIGRATION = 3;
    public static final String INTENT_AGENT_IS_UPGRADED_KEY = "agentUpgraded";
    public static final String INTENT_PARAMS = "params";
    public static final String INTENT_ORIGINATING_PACKAGE = "originatingAgentPackage";
    public static final int STARTED_FROM_INSTALLER = 1;
    public static final int STARTED_FROM_MIGRATION = 2;

    /**
     * The private constructor keeps this holder from being instantiated; all members are static.
     */
    private Constants() {
    }

    public static final String START_SERVICE_FILTER = ".START_SERVICE";
    public static final String INTENT_CONFIG_FILTER = "net.quaritor.mobicontrol.CONFIGURATION_CHANGES";

    public static final String INTENT_DEV_ADMIN_FILTER_SHORT = ".DEVICE_ADMIN";
    public static final String SECTION_PRIVATE = "_private";
    public static final String SECTION_INFO = "Info";
    /**
     * Pairs the Info section with the same SiteName literal that SN_SITE_NAME holds, so the two
     * must stay in step.
     */
    public static final StorageKey FULL_SITE_NAME = StorageKey.forSectionAndKey(SECTION_INFO, "SiteName");
    public static final String SN_SITE_NAME = "SiteName";
    public static final String SECTION_COMM = "Comm";
    public static final String TLS_MODE_KEY = "TLSMode";
    /**
     * Built from SECTION_COMM and TLS_MODE_KEY, so renaming either constant moves where the TLS
     * mode is stored.
     */
    public static final StorageKey TLS_MODE_STORAGE_KEY = StorageKey.forSectionAndKey(SECTION_COMM, TLS_MODE_KEY);
    public static final String SECTION_DEVICE = "Device";
    public static final String DEVICE_KEY_DEVICECLASS = "DeviceClass";
    /**
     * Built from the Device section and the DeviceClass key, in the same way as the other
     * StorageKey constants.
     */
    public static final StorageKey FULL_DEVICE_CLASS = StorageKey.forSectionAndKey(SECTION_DEVICE, DEVICE_KEY_DEVICECLASS);
    public static final String SECTION_LOGGING = "logging";
    public static final String SECTION_AUTH = "Auth";
    public static final String SECTION_CONNECTION = "Connection";
    public static final long BYTES_IN_KB = 1024;

    // New line character
    public static final String EOL = "\n";
    /**
     * The receive and transmit suffixes differ only in their middle part, which keeps temporary
     * files for the two directions apart.
     */
    public static final String RX_TEMP_EXT = ".mrx.tmp";
    public static final String TX_TEMP_EXT = ".mtx.tmp";
    public static final int LOG_EVENT_DOWNLOAD_FAILED_SDCARD_WARNING = 6;
}
