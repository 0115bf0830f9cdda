package net.quaritor.mobicontrol.hardware;

/**
 * Device identity and processor details reported by the agent.
 */
public interface HardwareInfo {
    /**
     * Gets platform name
     *
     * @return Platform name
     */
    String getPlatformName();

    /**
     * Gets processor name. This method uses  android.os.Build#CPU_ABI provided field.
     *
     * @return Processor version string
     */
    String getProcessorName();

    /**
     * Processor type identifier
     *
     * @return CPU id;  Not used at the moment
     */
    int getProcessorType();

    /**
     * Stable device id; the default implementation saves the first valid value it finds.
     */
    String getAndroidDeviceId();

    String getImsi();

    String getImei();

    /**
     * May simply be the IMEI; the Samsung variant returns a composite.
     */
    String getSerialNumber();
}
