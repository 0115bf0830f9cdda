/*
 * Chooses the MDM detector that fits the running agent and device and turns it into an
 * ApiConfiguration. detectConfiguration builds a matcher and takes the first matching detector
 * from the injected list, or falls back to a PlusDetector. It then builds either a vendor
 * configuration from that detector or a GENERIC compatibility-only one. Whether the agent is
 * system signed is asked of the ApplicationSignatureDetector on each use, and that answer feeds
 * the matcher, the compatibility test and the built configuration. detectSotiPlusConfiguration is
 * a separate path that yields a configuration only on API 14 or later, with a system-signed agent.
 */
package net.quaritor.mobicontrol.configuration;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.google.common.base.Optional;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.configuration.mdmdetector.MdmDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.PlusDetector;
import net.quaritor.mobicontrol.configuration.mdmdetector.SotiPlusDetector;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Detector of highest amongst supported APIs on the device, assembled from state of OS, and installed apps.
 */
public class SupportedApiConfigurationDetector {

    /**
     * Asset whose text names the vendor this agent build targets; non-debuggable builds match
     * detectors against it.
     */
    @VisibleForTesting
    static final String VENDOR_CONF = "vendor.conf";
    private final Application application;
    private final ApplicationSignatureDetector applicationSignatureDetector;
    private final AssetManagerAdapter assetManagerAdapter;
    /**
     * Candidate detectors in priority order: findFirst returns the earliest match, so list order
     * decides which of several matching detectors wins.
     */
    private final List<MdmDetector> vendorMdmDetectors;
    private final String deviceModel;
    private final String manufacturer;
    /**
     * API level supplied by the caller; it is compared against Build.VERSION_CODES constants and
     * passed into PlusDetector and into every built configuration.
     */
    private final int platformVersion;

    public SupportedApiConfigurationDetector(@NotNull Application application, @NotNull AssetManagerAdapter assetManagerAdapter,
            @NotNull List<MdmDetector> vendorMdmDetectors, @NotNull ApplicationSignatureDetector applicationSignatureDetector,
            int platformVersion, @NotNull String manufacturer, @NotNull String deviceModel) {
        this.application = application;
        this.assetManagerAdapter = assetManagerAdapter;
        this.vendorMdmDetectors = vendorMdmDetectors;
        this.applicationSignatureDetector = applicationSignatureDetector;
        this.platformVersion = platformVersion;
        this.manufacturer = manufacturer;
        this.deviceModel = deviceModel;
    }

    /**
     * Absent below API 14 (ICE_CREAM_SANDWICH), when the agent is not system signed, or when the
     * detector rejects the device; the version test comes first, so on older platforms neither the
     * signature nor the detector is consulted.
     */
    public Optional<ApiConfiguration> detectSotiPlusConfiguration() {
        final MdmDetector sotiPlusDetector = new SotiPlusDetector();
        return platformVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !isAgentCompatibleWithSotiPlus(sotiPlusDetector)
                ? Optional.<ApiConfiguration>absent()
                : Optional.of(createVendorConfiguration(sotiPlusDetector));
    }

    /**
     * Detects API configuration for device.
     *
     * @return highest preference API configuration for device
     */
    @NotNull
    public ApiConfiguration detectConfiguration() {
        // Debuggable builds pick the first detector that accepts the device for the current
        // signature and ignore vendor.conf; other builds pick by the vendor name read from that
        // asset.
        final Predicate<MdmDetector> matcher = getMdmMatcher(isDebugVersion());

        // When no listed detector matches, a PlusDetector built from platform version and
        // manufacturer is used, so matchedDetector is never empty here.
        final MdmDetector matchedDetector = FIterable.of(vendorMdmDetectors)
                .findFirst(matcher)
                .or(new PlusDetector(platformVersion, manufacturer));
        // A detector that cannot serve the device still supplies its message id, through the
        // compatibility configuration.
        return isAgentCompatibleWithDevice(matchedDetector)
                ? createVendorConfiguration(matchedDetector)
                : createCompatibilityConfiguration(matchedDetector);
    }

    /**
     * OR: a system-signed agent is accepted for any matched detector and the detector's own check
     * is skipped; otherwise the detector is asked with false.
     */
    private boolean isAgentCompatibleWithDevice(MdmDetector matchedDetector) {
        return isSystemSigned() || matchedDetector.isCompatibleWithDevice(isSystemSigned());
    }

    /**
     * AND, unlike isAgentCompatibleWithDevice: the signature is required and the detector must
     * also agree, so an unsigned agent never gets a result from detectSotiPlusConfiguration.
     */
    private boolean isAgentCompatibleWithSotiPlus(MdmDetector matchedDetector) {
        return isSystemSigned() && matchedDetector.isCompatibleWithDevice(isSystemSigned());
    }

    private boolean isDebugVersion() {
        final ApplicationInfo info = application.getApplicationInfo();
        // Tests the debuggable bit of the manifest flags; for example, a build with
        // FLAG_DEBUGGABLE set takes the compatibility-based matcher.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private Predicate<MdmDetector> getMdmMatcher(final boolean debug) {
        return debug
                ? matchByCompatibilityWithDevice(isSystemSigned())
                : matchByVendorName(readApplicationVendor());
    }

    private boolean isSystemSigned() {
        return applicationSignatureDetector.matchesSystemSignature();
    }

    @NotNull
    private String readApplicationVendor() {
        String appVendor;
        try {
            appVendor = assetManagerAdapter.getAssetAsString(VENDOR_CONF);
        } catch (IOException e) {
            Log.w("soti", "[SupportedApiConfigurationDetector][readApplicationVendor] - Failed to read vendor information. " +
                    "Falling back to no-vendor agent.", e);
            // On IOException the warning is logged and the vendor becomes an empty string;
            // detection continues with that text, and PlusDetector remains the fallback if no
            // detector matches it.
            appVendor = "";
        }
        return appVendor;
    }

    @NotNull
    private ApiConfiguration createVendorConfiguration(@NotNull final MdmDetector detector) {
        // Read once, so the signed flag stored in the configuration and the flag passed to
        // getActiveMdms and getSupportedMdms cannot differ between calls.
        final boolean isSystemSigned = isSystemSigned();

        return new ApiConfiguration(detector.getVendor(),
                platformVersion,
                isSystemSigned,
                DeviceModel.forName(deviceModel),
                detector.getActiveMdms(isSystemSigned),
                detector.getSupportedMdms(isSystemSigned),
                detector.getCompatibilityMessageId());
    }

    @NotNull
    private ApiConfiguration createCompatibilityConfiguration(@NotNull final MdmDetector detector) {
        final boolean isSystemSigned = isSystemSigned();
        // Vendor and both MDM sets are fixed to GENERIC and COMPATIBILITY; only the message id
        // comes from the detector that failed the compatibility check.
        return new ApiConfiguration(Vendor.GENERIC,
                platformVersion,
                isSystemSigned,
                DeviceModel.forName(deviceModel),
                EnumSet.of(Mdm.COMPATIBILITY),
                EnumSet.of(Mdm.COMPATIBILITY),
                detector.getCompatibilityMessageId());
    }

    private static Predicate<MdmDetector> matchByVendorName(final String expectedVendorName) {

        return new Predicate<MdmDetector>() {
            @Override
            public Boolean f(MdmDetector detector) {
                // Case-insensitive equality: compareToIgnoreCase returns 0 only when the strings
                // match ignoring case, so asset text "bq" selects the detector whose vendor name
                // is "BQ".
                return detector.getVendor().getName().compareToIgnoreCase(expectedVendorName) == 0;
            }
        };
    }

    private static Predicate<MdmDetector> matchByCompatibilityWithDevice(final boolean hasPlatformSignature) {

        return new Predicate<MdmDetector>() {
            @Override
            public Boolean f(MdmDetector detector) {
                // The signature flag is captured once, when the matcher is created, and every
                // detector is tested with that same value.
                return detector.isCompatibleWithDevice(hasPlatformSignature);
            }
        };
    }
}
