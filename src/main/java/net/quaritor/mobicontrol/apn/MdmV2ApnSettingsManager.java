/*
 * Manages APNs through the device's enterprise ApnSettingsPolicy. createApnSettings converts the
 * app's ApnSettings into the platform ApnSettings object and asks the policy to create it; if the
 * settings are marked default, it then makes the new id the preferred APN. deleteApn forwards an
 * id to the policy, and isApnConfigured scans the policy's full APN list for a matching id. The
 * injected policy and logger are the only state.
 */
package net.quaritor.mobicontrol.apn;

import android.app.enterprise.ApnSettingsPolicy;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV2ApnSettingsManager implements ApnSettingsManager {

    private final ApnSettingsPolicy apnSettingsPolicy;
    private final Logger logger;

    @Inject
    public MdmV2ApnSettingsManager(@NotNull ApnSettingsPolicy apnSettingsPolicy, @NotNull Logger logger) {
        this.apnSettingsPolicy = apnSettingsPolicy;
        this.logger = logger;
    }

    @Override
    public long createApnSettings(final ApnSettings apn) throws ApnSettingsException {
        final android.app.enterprise.ApnSettings mdmApn = convertToMdm(apn);
        final long newApnId = apnSettingsPolicy.createApnSettings(mdmApn);
        // A non-positive id from the policy counts as failure; the exception carries only the APN
        // name, while the error log gets the full toString.
        if (newApnId <= 0) {
            logger.error("Failed to create APN: " + apn.toString());
            throw new ApnSettingsException("Failed to create APN: " + apn.getApnName());
        }
        logger.debug("Created APN setting with id=%d", newApnId);

        // A failure to set the preferred APN is only logged, so the APN stays created and its id
        // is still returned.
        if (apn.isDefault()) {
            final boolean result = apnSettingsPolicy.setPreferredApn(newApnId);
            logger.debug(result ? "Set APN %d as default" : "Failed to set APN %d as default", newApnId);
            if (!result) {
                logger.error("Failed to set APN as default: " + apn.getApnName());
            }
        }

        return newApnId;
    }

    @Override
    public void deleteApn(final long apnId) {
        logger.debug("Deleting APN with id=%d", apnId);
        apnSettingsPolicy.deleteApn(apnId);
    }

    @Override
    public boolean isApnConfigured(final long apnId) {
        final List<android.app.enterprise.ApnSettings> apns = apnSettingsPolicy.getApnList();
        // A null or empty list yields false.
        if (apns != null && !apns.isEmpty()) {
            for (final android.app.enterprise.ApnSettings apnSettings : apns) {
                if (apnSettings.getId() == apnId) {
                    return true;
                }
            }
        }

        return false;
    }

    private static android.app.enterprise.ApnSettings convertToMdm(final ApnSettings apn) {
        final android.app.enterprise.ApnSettings mdmApn = new android.app.enterprise.ApnSettings();
        mdmApn.setApn(apn.getApnName());
        mdmApn.setName(apn.getDisplayName());
        mdmApn.setType(apn.getApnType());
        // Negative auth types are clamped to 0, and the port is clamped the same way below.
        mdmApn.setAuthType(apn.getAuthType() > 0 ? apn.getAuthType() : 0);
        mdmApn.setMcc(apn.getMcc());
        mdmApn.setMnc(apn.getMnc());
        mdmApn.setMmsc(apn.getMmscServer());
        mdmApn.setMmsProxy(apn.getMmsProxy());
        // The MMS port becomes an empty string when it is null or not positive; for example, 8080
        // becomes "8080".
        mdmApn.setMmsPort((apn.getMmsPort() != null && apn.getMmsPort() > 0) ? String.valueOf(apn.getMmsPort()) : "");
        mdmApn.setServer(apn.getServer());
        mdmApn.setProxy(apn.getProxy());
        mdmApn.setPort(apn.getPort() > 0 ? apn.getPort() : 0);
        mdmApn.setUser(apn.getUser());
        mdmApn.setPassword(apn.getPassword());

        return mdmApn;
    }
}
