package net.quaritor.mobicontrol.ui.enrollment;

/**
 * What the enrollment form read: the enrollment id or server address, the site name and device
 * class of the second step, and how each of them checked out.
 */
public class EnrollmentModel {

    private final String enrollmentId;
    private final String siteName;
    private final String deviceClass;
    private final boolean debugMode;
    private final boolean enrollmentIdValid;
    private final boolean hostName;
    private final boolean deviceClassValid;
    private final boolean siteNameValid;

    public EnrollmentModel(final String enrollmentId, final String siteName, final String deviceClass,
                           final boolean debugMode, final boolean enrollmentIdValid, final boolean hostName,
                           final boolean deviceClassValid, final boolean siteNameValid) {
        this.enrollmentId = enrollmentId;
        this.siteName = siteName;
        this.deviceClass = deviceClass;
        this.debugMode = debugMode;
        this.enrollmentIdValid = enrollmentIdValid;
        this.hostName = hostName;
        this.deviceClassValid = deviceClassValid;
        this.siteNameValid = siteNameValid;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * True when the entry is a valid enrollment id.
     */
    public boolean isEnrollmentId() {
        return enrollmentIdValid;
    }

    /**
     * True when the entry is a server address.
     */
    public boolean isHostName() {
        return hostName;
    }

    public boolean isDeviceClassValid() {
        return deviceClassValid;
    }

    public boolean isSiteNameValid() {
        return siteNameValid;
    }

    @Override
    public String toString() {
        return String.format("EnrollmentModel [id=%s, siteName=%s, deviceClass=%s, debug=%s, validId=%s, hostName=%s]",
                enrollmentId, siteName, deviceClass, debugMode, enrollmentIdValid, hostName);
    }
}
