/*
 * Reports the Samsung enterprise SDK version as a compact version string, or absent when it cannot
 * be read.
 */
package net.quaritor.mobicontrol.configuration;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionParser;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link MdmVersionService} for Samsung API \ MDM platforms
 */
public final class SamsungMdmVersionService implements MdmVersionService {

    /**
     * The device manager is the only source of the version; the logger only records read failures.
     */
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    /**
     * Creates {@link SamsungMdmVersionService} bean.
     * 
     * @param enterpriseDeviceManager KNOX API service
     * @param logger logger instance
     */
    @Inject
    public SamsungMdmVersionService(@NotNull EnterpriseDeviceManager enterpriseDeviceManager, @NotNull Logger logger) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    @NotNull
    public Optional<String> getMdmVersionInfo() {
        try {
            // Converts the SDK version constant to text, parses it with "_" as the separator and
            // formats the result compactly.
            EnterpriseDeviceManager.EnterpriseSdkVersion sdkVersion = enterpriseDeviceManager.getEnterpriseSdkVer();
            Version currentVersion = VersionParser.parse(sdkVersion.toString(), "_");
            return Optional.of(currentVersion.toCompactString());
        } catch (RuntimeException e) {
            logger.error("[SamsungMdmVersionService][getMdmVersionInfo] - failed to read MDM version", e);
            return Optional.absent();
        }
    }
}
