/*
 * Creates and updates Exchange accounts through the Samsung MDM v2.1 manager, and falls back to
 * the v2 parent when creation fails. doCreateAccount fills in defaults, loads an optional client
 * certificate and its password from certificate storage by issuer and serial, corrects the user
 * name and email, turns the peak days into a bit mask and the email size into an MDM retrieval
 * code, and then creates the account in a single call. On success it broadcasts an
 * accounts-changed event and returns a composite id. When the parent creates the account, or after
 * any update, the sync schedules, peak timings and data syncs are applied separately.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.SamsungMdmV21ExchangeManager;
import net.quaritor.mobicontrol.email.exchange.configuration.CompositeNativeEmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ByteUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Class MdmV21ExchangeActiveSyncManager.
 */
public class MdmV21ExchangeActiveSyncManager extends MdmV2ExchangeActiveSyncManager {

    /**
     * Gives each two-letter day code its own bit, from Su at bit 0 up to Sa at bit 6. For example,
     * Mo and We together give 2 | 8 = 10.
     */
    private static final Map<String, Integer> DAY_BITS = new HashMap<>();
    public static final int KBYTE = 1024;
    public static final int SHIFT_ONE = 1;
    public static final int SHIFT_TWO = 2;
    public static final int SHIFT_THREE = 3;
    public static final int SHIFT_FOUR = 4;
    public static final int SHIFT_FIVE = 5;
    public static final int SHIFT_SIX = 6;
    public static final int HALF_KB = 512;

    /**
     * Only the exact byte sizes listed below are translated. Any other size is passed to MDM
     * unchanged by convertEmailSize.
     */
    private static final Map<Integer, Integer> RETRIEVAL_SIZE_MAPPING = new HashMap<>();

    static {
        DAY_BITS.put("Sa", 1 << SHIFT_SIX);
        DAY_BITS.put("Fr", 1 << SHIFT_FIVE);
        DAY_BITS.put("Th", 1 << SHIFT_FOUR);
        DAY_BITS.put("We", 1 << SHIFT_THREE);
        DAY_BITS.put("Tu", 1 << SHIFT_TWO);
        DAY_BITS.put("Mo", 1 << SHIFT_ONE);
        DAY_BITS.put("Su", 1 << 0);

        // email size in bytes -> MDM retrieval size value
        RETRIEVAL_SIZE_MAPPING.put(0 * KBYTE, 0);
        RETRIEVAL_SIZE_MAPPING.put(HALF_KB * SHIFT_ONE, 1); // 0.5KB
        RETRIEVAL_SIZE_MAPPING.put(SHIFT_ONE * KBYTE, 2); // 1KB
        RETRIEVAL_SIZE_MAPPING.put(SHIFT_TWO * KBYTE, 3); // 2KB
        RETRIEVAL_SIZE_MAPPING.put(4 * KBYTE, 4); // 4KB
        // 4, 5 and 7 KB all share retrieval code 4.
        RETRIEVAL_SIZE_MAPPING.put(5 * KBYTE, 4); // 5KB
        RETRIEVAL_SIZE_MAPPING.put(7 * KBYTE, 4); // 7KB
        RETRIEVAL_SIZE_MAPPING.put(10 * KBYTE, 5); // 10KB
        RETRIEVAL_SIZE_MAPPING.put(20 * KBYTE, 6); // 20KB
        RETRIEVAL_SIZE_MAPPING.put(50 * KBYTE, 7); // 50KB
        RETRIEVAL_SIZE_MAPPING.put(100 * KBYTE, 8); // 100KB
        // -1 has its own code, 9, which is above every sized entry.
        RETRIEVAL_SIZE_MAPPING.put(-1, 9);

    }

    private final SamsungMdmV21ExchangeManager samsungEasManager;
    private final CertificateMetadataStorage certificateMetadataStorage;
    private final CertificateDataStorage certificateDataStorage;
    private final UserNameCorrectorProvider nameCorrectorProvider;

    /**
     * Instantiates a new MDM v21 exchange active sync manager.
     *
     */
    @Inject
    public MdmV21ExchangeActiveSyncManager(
        @NotNull SamsungMdmV21ExchangeManager samsungEasManager,
        @NotNull CertificateMetadataStorage certificateMetadataStorage,
        @NotNull CertificateDataStorage certificateDataStorage,
        @NotNull UserNameCorrectorProvider nameCorrectorFactory,
        @NotNull Context context,
        @NotNull Logger logger) {
        super(samsungEasManager, context, logger);

        this.samsungEasManager = samsungEasManager;
        this.certificateMetadataStorage = certificateMetadataStorage;
        this.certificateDataStorage = certificateDataStorage;
        this.nameCorrectorProvider = nameCorrectorFactory;
    }

    /*(non-Javadoc)
     * @see net.quaritor.mobicontrol.email.exchange.MdmV2ExchangeActiveSyncManager#getDeviceId()
     */
    @Override
    public String getDeviceId() throws ExchangeManagerException {
        // Always asks for the id of the device-wide container, whatever account is involved.
        return samsungEasManager.getDeviceId(Container.forDevice());
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.email.exchange.MdmV2ExchangeActiveSyncManager#doCreateAccount(net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount)
     */
    @Override
    protected String doCreateAccount(final ExchangeAccount eas) throws ExchangeManagerException  {
        // A sync period of 0 is replaced with 6. The interval and the protocol version get the
        // defaults 60 and "12.0" through the parent's helpers.
        final int syncPeriod = (eas.getEmailSyncPeriod() == 0) ? 6 : eas.getEmailSyncPeriod();
        final int syncInterval = getIntegerWithDefault(eas.getSyncInterval(), 60);
        final String protocolVersion = getString(eas.getProtocolVersion(), "12.0");
        // ssl is true whenever either SSL or TLS is requested, while tls follows only its own
        // flag.
        final boolean ssl = eas.shouldUseSsl() || eas.shouldUseTls();
        final boolean tls = eas.shouldUseTls();
        // With simple sync, the off-peak schedule reuses the sync interval, the same rule
        // applySyncSettings uses.
        final int offPeakSchedule = eas.isSimpleSync() ? eas.getSyncInterval() : eas.getOffPeakSyncSchedule();
        final byte[] certificate = getCertificate(eas);
        final String certificatePassword = getCertificatePassword(eas);

        // Creation is refused only when an issuer is configured but the certificate bytes are
        // missing or empty, or the password is missing. With no issuer, an empty certificate and a
        // null password are passed on.
        if ((certificate == null || certificate.length == 0 || certificatePassword == null) && !TextUtils.isEmpty(eas.getCertificateIssuer())) {
            getLogger().error("[MdmV2ExchangeActiveSyncManager][doCreateAccount] "
                    + "Certificate is required but not present on a device");
            throw new ExchangeManagerException(getContext().getString(R.string.error_no_certificate_eas));
        }

        // The create call uses the user name and email returned by the corrector, not the raw
        // values from the settings.
        UserNameCorrector.UserData userData = nameCorrectorProvider.get().getCorrectUserData(eas.getUser(), eas.getEmailAddress(), getLogger());

        // The arguments are positional, so their order must match the manager's method. The
        // roaming and calendar flags are turned into 1 or 0, and the peak days are passed as a bit
        // mask.
        final long id = samsungEasManager.createAccount(
                eas.getContainer(),
                eas.getDisplayName(),
                userData.getEmail(),
                userData.getUserName(),
                eas.getDomain(),
                syncPeriod,
                syncInterval,
                eas.isDefault(),
                eas.getSenderName(),
                protocolVersion,
                eas.getSignature(),
                eas.isVibrateAlways(),
                eas.isVibrateWhenSilent(),
                eas.getServer(),
                ssl,
                tls,
                eas.shouldAcceptAllCertificates(),
                eas.getPassword(),
                eas.getServerPathPrefix(),
                eas.getPeakStartTime(),
                eas.getPeakEndTime(),
                getMdmPeakDays(eas.getPeakDays()),
                offPeakSchedule,
                eas.isSyncInRoaming() ? 1 : 0,
                0,
                convertEmailSize(eas),
                eas.getCalendarSyncPeriod(),
                true,
                1,
                eas.isCalendarSyncEnabled() ? 1 : 0,
                certificate,
                certificatePassword);

        String accountId;

        // A negative id means creation failed; any id of 0 or more counts as created.
        if (id >= 0) {
            samsungEasManager.sendAccountsChangedBroadcast(eas.getContainer());
            getLogger().debug(
                "[MdmV2ExchangeActiveSyncManager][doCreateAccount] - EAS account change broadcast with id=%s",
                id);
            // The returned id is the composite id built from the settings, not the numeric MDM id.
            accountId = createCompositeId(eas);
        } else {
            getLogger().debug(
                    "[MdmV2ExchangeActiveSyncManager][doCreateAccount] - Failed to create EAS MDMv2.1 account,"
                            + " falling back");

            // Fallback to Base EAS if creation failed
            accountId = super.doCreateAccount(eas);

            // Sync settings are applied only when the parent returned a real id, not null or
            // "DEFERRED_CREATION". The composite id is first turned back into the numeric MDM id.
            if (accountId != null && !"DEFERRED_CREATION".equals(accountId)) {
                final long aid = getMdmAccountId(CompositeNativeEmailAccount.create(accountId, eas.getContainer()));
                applySyncSettings(eas, aid);
            }
        }

        return accountId;
    }

    private static int convertEmailSize(final ExchangeAccount eas) {
        // Example: an email size of 10240 bytes is a key and becomes code 5, while 3000 is not a
        // key and is sent as 3000.
        return RETRIEVAL_SIZE_MAPPING.containsKey(eas.getEmailSize())
                ? RETRIEVAL_SIZE_MAPPING.get(eas.getEmailSize()) : eas.getEmailSize();
    }

    @Nullable
    private String getCertificatePassword(final ExchangeAccount settings) {
        // Returns null when there is no certificate metadata, which makes doCreateAccount refuse
        // creation if an issuer is set.
        final CertificateMetadata metadata = getCertificateMetadata(settings);

        final String password;

        if (metadata != null) {
            getLogger().debug("[MdmV2ExchangeActiveSyncManager][getCertificatePassword] Found certificate");
            password = certificateDataStorage.getPassword(metadata);
        } else {
            getLogger().warn("[MdmV2ExchangeActiveSyncManager][getCertificatePassword] Cannot find certificate metadata");
            password = null;
        }

        return password;
    }

    /**
     * Returns an empty array rather than null when no metadata is found, and doCreateAccount
     * treats an empty array as a missing certificate.
     */
    private byte[] getCertificate(final ExchangeAccount settings) {
        final CertificateMetadata metadata = getCertificateMetadata(settings);

        final byte[] data;
        if (metadata != null) {
            getLogger().debug("[MdmV2ExchangeActiveSyncManager][getCertificate] Found certificate");
            data = certificateDataStorage.getData(metadata);
        } else {
            getLogger().warn("[MdmV2ExchangeActiveSyncManager][getCertificate] Cannot find certificate metadata");
            data = ByteUtils.emptyArrayBytes();
        }

        return data;
    }

    @Nullable
    private CertificateMetadata getCertificateMetadata(final ExchangeAccount eas) {
        final String certIssuer = eas.getCertificateIssuer();
        final String certSn = eas.getCertificateSn();

        CertificateMetadata metadata = null;
        // A lookup needs a non-empty issuer and a non-null serial. Because both certificate
        // getters call this method, storage is searched twice for each creation.
        if (!TextUtils.isEmpty(certIssuer) && certSn != null) {
            metadata = certificateMetadataStorage.findCertificate(certIssuer, certSn);
        }
        return metadata;
    }

    @Override
    protected long doUpdate(final ExchangeAccount easSettings, final long accountId)
            throws ExchangeManagerException {
        // The parent performs the update and returns the account id to use, and the sync settings
        // are applied to that returned id.
        final long newAccountId = super.doUpdate(easSettings, accountId);

        applySyncSettings(easSettings, newAccountId);

        return newAccountId;
    }

    private void applySyncSettings(final ExchangeAccount easSettings, final long newAccountId) throws ExchangeManagerException {
        final int peakSchedule;
        final int offPeakSchedule;

        // Simple sync uses the single interval for both the peak and off-peak schedules; otherwise
        // the two separate schedule values are used.
        if (easSettings.isSimpleSync()) {
            peakSchedule = easSettings.getSyncInterval();
            offPeakSchedule = easSettings.getSyncInterval();
        } else {
            peakSchedule = easSettings.getPeakSyncSchedule();
            offPeakSchedule = easSettings.getOffPeakSyncSchedule();
        }

        samsungEasManager.setSyncSchedules(
                easSettings.getContainer(),
                peakSchedule,
                offPeakSchedule,
                easSettings.isSyncInRoaming() ? 1 : 0,
                newAccountId);

        samsungEasManager.setSyncPeakTimings(
                easSettings.getContainer(),
                getMdmPeakDays(easSettings.getPeakDays()),
                easSettings.getPeakStartTime(),
                easSettings.getPeakEndTime(),
                newAccountId);

        // Calendar sync follows the settings, and the other three flags are always passed as true.
        samsungEasManager.setDataSyncs(
                easSettings.getContainer(),
                easSettings.isCalendarSyncEnabled(),
                true,
                true,
                true,
                newAccountId);
    }

    private static int getMdmPeakDays(final Set<String> peakDays) {
        int days = 0;

        // Unknown day codes are skipped, and a repeated day changes nothing because OR-ing a bit
        // twice has no effect. For example, {Mo, Fr, Xx} gives 2 | 32 = 34, and an empty set gives
        // 0.
        for (final String day : peakDays) {
            if (DAY_BITS.containsKey(day)) {
                days |= DAY_BITS.get(day);
            }
        }

        return days;
    }
}
