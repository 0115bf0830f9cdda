package net.quaritor.mobicontrol.hardware;

/**
 * Phone, carrier and mobile traffic details.
 */
public interface TelephonyInfo {
    /**
     * Get phone number
     *
     * @return Phone number
     */
    String getPhoneNumber();

    /**
     * Get Phone Type
     *
     * @return Phone type
     */
    PhoneType getPhoneType();

    /**
     * Get Signal Strength percentage
     *
     * @return signal strength
     */
    int getSignalStrength();

    /**
     * Returns value that identifies whether device is in roaming
     *
     * @return {@code true} if device is in roaming, {@code false} otherwise
     */
    boolean isInRoaming();

    /**
     * Gets carrier name.
     *
     * @return carrier name.
     */
    String getCarrier();

    /**
     * Gets current number bytes of mobile traffic
     *
     * @return num bytes rec'd
     */
    long trafficStatsGetMobileRxBytes();

    /**
     * Gets current number bytes of mobile traffic
     *
     * @return num bytes sent
     */
    long trafficStatsGetMobileTxBytes();

    /**
     * Return the unique subscriber ID, for example, the IMSI for a GSM phone.
     *
     * @return subscriber id
     */
    String getSubscriberId();

    /**
     * Return the unique SIM Serial Number / ICCID.
     *
     * @return ICCID
     */
    String getSimSerialNumber();

}
