/*
 * Builds the XML command strings sent to the mail agent to configure an account and to replace its
 * policies, and reads attribute values back out of such strings. Both public builders start from a
 * template in NitrodeskXmlUtils and replace its ${...} tokens with plain text. Both end in
 * buildSetPoliciesXml, which writes one Policy element per account setting and then fills the
 * certificate tokens. Certificate data comes from the inner CertificateConfig, which looks up the
 * certificate by issuer and serial number in the injected storages.
 */
package net.quaritor.mobicontrol.email.nitrodesk;

import android.text.TextUtils;
import android.util.Base64;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Provides convenience methods to build XML command strings for the Nitrodesk Agent
 */
public class NitrodeskCommandHelper {

    private final CertificateMetadataStorage certificateMetadataStorage;
    private final CertificateDataStorage certificateDataStorage;

    private static final int KBYTE = 1024;
    private static final int INDEX_MINUS_ONE = -1;
    private static final int INDEX1 = 1;
    private static final int INDEX2 = 2;
    private static final int INDEX3 = 3;
    private static final int INDEX4 = 4;
    private static final int INDEX5 = 5;
    private static final int INDEX6 = 6;
    private static final int INDEX7 = 7;
    private static final int INDEX8 = 8;
    private static final int INDEX10 = 10;
    private static final int INDEX20 = 20;
    private static final int INDEX50 = 50;
    private static final int INDEX100 = 100;
    /**
     * Works out to -1 * 2 = -2, the peak schedule value that selects push instead of polling.
     */
    private static final int SYNC_BY_PUSH = INDEX_MINUS_ONE * INDEX2;

    // Maps the email size setting to the agent's download size index
    private static final Map<Integer, Integer> RETRIEVAL_SIZE_MAPPING = new HashMap<Integer, Integer>();

    static {

        // CHECKSTYLE:OFF  MagicNumber
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX4, INDEX1);
        // Keys are exact byte counts. For example, 5 * 1024 = 5120 maps to agent value 2, while a
        // setting that matches no key, such as 3000, produces no EmailDownloadSize policy at all.
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX5, INDEX2);
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX7, INDEX3);
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX10, INDEX4);
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX20, INDEX5);
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX50, INDEX6);
        RETRIEVAL_SIZE_MAPPING.put(KBYTE * INDEX100, INDEX7);
        // The two keys that are not sizes, -1 and 0, map to 8 and 10.
        RETRIEVAL_SIZE_MAPPING.put(INDEX_MINUS_ONE, INDEX8);
        RETRIEVAL_SIZE_MAPPING.put(0, INDEX10);
        // CHECKSTYLE:ON
    }

    private final ExchangeIdStorage exchangeIdStorage;

    private final AgentManager agentManager;

    private static final String SET_SUPPRESSIONS = "SetSuppressions";
    private static final String MAX_EMAIL_BODY_TRUNCATION_SIZE = "MaxEmailBodyTruncationSize";
    private static final String MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE = "MaxEmailHTMLBodyTruncationSize";
    private static final String MAX_EMAIL_DOWNLOAD_SIZE = "EmailDownloadSize";
    private static final String MAX_EMAIL_AGE_FILTER = "MaxEmailAgeFilter";
    private static final String MAX_CALENDAR_AGE_FILTER = "MaxCalendarAgeFilter";
    private static final String LICENSE_KEY = "LicenseKey";
    private static final String FILE_ATTACHMENT_SIZE = "MaxAttachmentSize";

    private static final String POLL_DURING_OFF_PEAK = "PollAtOffPeak";
    private static final String POLLING_FREQUENCY = "PollingFrequency";
    private static final String OFF_PEAK_POLL_INTERVAL = "OffPeakPollInterval";
    private static final String PUSH_ENABLED = "PushEnabled";
    private static final String REQUIRE_MANUAL_SYNC_WHEN_ROAMING = "RequireManualSyncWhenRoaming";

    /**
     * buildConfigureCommand appends this to the user id, the domain and an address-like email. A
     * value read back from such a command with the parse methods keeps this suffix.
     */
    private static final String HIDE_PATTERN = "##HIDE_FIELD##";
    private final Logger logger;

    @Inject
    public NitrodeskCommandHelper(@NotNull final CertificateMetadataStorage certificateMetadataStorage,
                                  @NotNull final CertificateDataStorage certificateDataStorage,
                                  @NotNull final ExchangeIdStorage exchangeIdStorage,
                                  @NotNull final AgentManager agentManager,
                                  @NotNull final Logger logger) {
        this.certificateMetadataStorage = certificateMetadataStorage;
        this.certificateDataStorage = certificateDataStorage;
        this.exchangeIdStorage = exchangeIdStorage;
        this.logger = logger;
        this.agentManager = agentManager;
    }

    /**
     * Returns Policy String
     *
     * @param settings The settings to be converted to a policy string.
     * @return The policy string to be sent to the policy agent.
     */
    public String buildSetPoliciesCommand(final NitrodeskAccount settings) {
        String setPoliciesXml = NitrodeskXmlUtils.getSetPoliciesXml();

        final CertificateConfig certificateConfig = new CertificateConfig(settings);
        // The certificate slot must be filled first. The inserted SetUserConfiguration command
        // carries its own password and certificate tokens, which buildSetPoliciesXml fills
        // afterwards; in the reverse order those tokens would stay in the output unreplaced.
        if (certificateConfig.isCertificateConfigured()) {
            setPoliciesXml = fillPlaceholder(setPoliciesXml, NitrodeskXmlUtils.CERT_CONFIG_PLACEHOLDER,
                    NitrodeskXmlUtils.getSetUserConfigCommandXml());
        } else {
            // Without a usable certificate the slot is removed, which leaves only the setpolicies
            // command.
            setPoliciesXml = fillPlaceholder(setPoliciesXml, NitrodeskXmlUtils.CERT_CONFIG_PLACEHOLDER, "");
        }
        return buildSetPoliciesXml(settings, setPoliciesXml);
    }

    /**
     * Fills the policies and certificate placeholders of the given XML template.
     */
    public String buildSetPoliciesXml(final NitrodeskAccount settings, final String xmlStr) {
        String workingXmlStr = xmlStr;
        // Policies are concatenated in this fixed order. The String overload of addPolicy ends
        // without a newline, while the int and boolean overloads add one.
        final StringBuffer policies = new StringBuffer();
        // The setting is inverted: sync allowed while roaming becomes
        // RequireManualSyncWhenRoaming=false.
        addPolicy(policies, REQUIRE_MANUAL_SYNC_WHEN_ROAMING, !settings.isSyncInRoaming());
        addPolicy(policies, MAX_EMAIL_AGE_FILTER, settings.getEmailSyncPeriod());
        addPolicy(policies, MAX_EMAIL_BODY_TRUNCATION_SIZE, settings.getEmailSize());
        addPolicy(policies, MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE, settings.getHtmlEmailSize());
        // The download size comes from the same email size setting as the body truncation. For
        // example, 10240 gives 4, and unmapped sizes skip this policy.
        final Integer value = RETRIEVAL_SIZE_MAPPING.get(settings.getEmailSize());
        if (value != null) {
            addPolicy(policies, MAX_EMAIL_DOWNLOAD_SIZE, value.intValue());
        }
        addPolicy(policies, MAX_CALENDAR_AGE_FILTER, settings.getCalendarSyncPeriod());
        addPolicy(policies, SET_SUPPRESSIONS, settings.getSuppressedFeature());
        addPolicy(policies, LICENSE_KEY, settings.getLicenseKey());
        addPolicy(policies, FILE_ATTACHMENT_SIZE, settings.getFileAttachmentSize());

        // A peak schedule of -2 turns push on and off-peak polling off, and emits no polling
        // intervals. Any other value turns push off and sends both schedules, with negative values
        // clamped to 0.
        if (settings.getPeakSyncSchedule() == SYNC_BY_PUSH) {
            addPolicy(policies, PUSH_ENABLED, true);
            addPolicy(policies, POLL_DURING_OFF_PEAK, false);
        } else {
            addPolicy(policies, PUSH_ENABLED, false);
            addPolicy(policies, POLL_DURING_OFF_PEAK, true);

            addPolicy(policies, POLLING_FREQUENCY, convertSyncSchedule(settings.getPeakSyncSchedule()));
            addPolicy(policies, OFF_PEAK_POLL_INTERVAL, convertSyncSchedule(settings.getOffPeakSyncSchedule()));
        }
        // Looked up here independently of buildSetPoliciesCommand, so this method also serves the
        // configure template, which holds the password and certificate tokens directly.
        final CertificateConfig certificateConfig = new CertificateConfig(settings);

        final String strPol = policies.toString();
        // Policies go in before the certificate fields. Without a certificate, both certificate
        // tokens are blanked so no ${...} text reaches the agent.
        workingXmlStr = fillPlaceholder(workingXmlStr, NitrodeskXmlUtils.POLICIES_PLACEHOLDER, strPol);
        if (certificateConfig.isCertificateConfigured()) {
            workingXmlStr = fillPlaceholder(workingXmlStr, NitrodeskXmlUtils.CERT_PASSWORD_PLACEHOLDER,
                    certificateConfig.getPasswordAttribute());
            workingXmlStr = fillPlaceholder(workingXmlStr, NitrodeskXmlUtils.CERTIFICATE_PLACEHOLDER, certificateConfig.getCertificateTag());
        } else {
            workingXmlStr = fillPlaceholder(workingXmlStr, NitrodeskXmlUtils.CERT_PASSWORD_PLACEHOLDER, "");
            workingXmlStr = fillPlaceholder(workingXmlStr, NitrodeskXmlUtils.CERTIFICATE_PLACEHOLDER, "");
        }
        return workingXmlStr;
    }

    /**
     * Builds the command to configure a new account, including its policies.
     *
     * @param settings The account settings.
     */
    public String buildConfigureCommand(final NitrodeskAccount settings) {
        // A null user falls back to the agent manager's user name. The remaining fields turn null
        // or empty into an empty string.
        final String userId = getUserId(settings);
        final String pasword = getSettingsOrEmpty(settings.getPassword());
        final String server = getSettingsOrEmpty(settings.getServer());
        final String domain = getSettingsOrEmpty(settings.getDomain());
        String email = getSettingsOrEmpty(settings.getEmailAddress());
        final String exId = getSettingsOrEmpty(exchangeIdStorage.getTouchdownExchangeId());

        // We would like to hide the email address from the end user if it has an "@" sign, aka, it is an email address.
        if (email.indexOf('@') > 0) {
            email += HIDE_PATTERN;
        }
        String uId = userId;
        // Only a non-empty user id or domain gets the suffix, so an empty value never becomes the
        // bare marker.
        if (uId.length() > 0) {
            uId += HIDE_PATTERN;
        }

        String dm = domain;
        if (dm.length() > 0) {
            dm += HIDE_PATTERN;
        }

        // The configure command is always built with autostart='0'.
        final boolean autoStart = false;
        // The password and server are passed without the hide suffix.
        final String xmlStr = NitrodeskXmlUtils.getConfigXml(uId, pasword, email, server, dm, autoStart, exId);
        // Reuses the policy builder to fill the policies and certificate tokens contained in the
        // configure template.
        return buildSetPoliciesXml(settings, xmlStr);
    }

    /**
     * Each parse method returns the text between the named attribute's opening quote and the next
     * single quote, or "" if the attribute is absent.
     */
    public static String parseServer(final String str) {
        return findParam(str, "server='");
    }

    public static String parseUserId(final String str) {
        return findParam(str, "userid='");
    }

    public static String parseEmail(final String str) {
        return findParam(str, "email='");
    }

    public static String parseDomain(final String str) {
        return findParam(str, "domain='");
    }

    /**
     * Reads the deviceid attribute, which getConfigXml fills from the exchange id.
     */
    public static String getTouchDownExchangeId(final String str) {
        return findParam(str, "deviceid='");
    }

    /**
     * @return the logger
     */
    Logger getLogger() {
        return logger;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both become ""; any other value is returned
     * unchanged.
     */
    private static String getSettingsOrEmpty(final String prefVal) {
        String res = "";
        if (!TextUtils.isEmpty(prefVal)) {
            res = prefVal;
        }
        return res;
    }

    /**
     * String.replace substitutes every literal occurrence, so the $ and braces in the tokens have
     * no regex meaning.
     */
    private static String fillPlaceholder(final String xmlStr, final String placeHolder, final String value) {
        return xmlStr.replace(placeHolder, value);
    }

    /**
     * Example: src "a userid='bob' b" with pattern "userid='" finds the pattern, then the quote
     * after "bob", and returns "bob". A missing closing quote also yields "". Only the first
     * occurrence is read, and entities such as &apos; stay escaped.
     */
    private static String findParam(final String src, final String pattern) {
        String res = "";
        final int pos = src.indexOf(pattern);
        if (pos >= 0) {
            final int posEnd = src.indexOf('\'', pos + pattern.length());
            if (posEnd >= 0) {
                res = src.substring(pos + pattern.length(), posEnd);
            }
        }
        return res;
    }

    /**
     * Maps any negative schedule to 0, e.g. -1 becomes 0 while 15 stays 15.
     */
    private static int convertSyncSchedule(final int syncSchedule) {
        return syncSchedule < 0 ? 0 : syncSchedule;
    }

    /**
     * The value passes through StringUtils.removeQuotes before it is placed inside the
     * single-quoted value attribute.
     */
    private static void addPolicy(final StringBuffer buffer, final String key, final String value) {
        buffer.append("<Policy name='").append(key).append("' value='").append(StringUtils.removeQuotes(value)).append("'/>");
    }

    /**
     * Booleans are written as true or false.
     */
    private static void addPolicy(final StringBuffer buffer, final String key, final boolean value) {
        buffer.append("<Policy name='").append(key).append("' value='").append(value).append("'/>\n");
    }

    private static void addPolicy(final StringBuffer buffer, final String key, final int value) {
        buffer.append("<Policy name='").append(key).append("' value='").append(value).append("'/>\n");
    }

    /**
     * Only null triggers the fallback; an empty user string is kept as is.
     */
    private String getUserId(final NitrodeskAccount settings) {
        String userId = settings.getUser();
        if (userId == null) {
            userId = agentManager.getUserName();
        }
        return userId;
    }

    /**
     * Resolves the account's client certificate and its password once, at construction. As an
     * inner class it reads the outer storages and logger.
     */
    private final class CertificateConfig {

        private final String password;
        private final byte[] certificate;

        private CertificateConfig(final NitrodeskAccount settings) {
            // Both issuer and serial number must be set. If either is missing, or no metadata
            // matches, both fields end up null and the certificate counts as absent.
            if (settings.getCertificateIssuer() != null && settings.getCertificateSn() != null) {
                getLogger().debug("[%s$CertificateConfig] Certificate is present,configuring with SetUserConfiguration", getClass().getSimpleName());
                final CertificateMetadata metaData = certificateMetadataStorage.findCertificate(settings.getCertificateIssuer(),
                        settings.getCertificateSn());

                if (metaData != null) {
                    certificate = certificateDataStorage.getData(metaData);
                    password = certificateDataStorage.getPassword(metaData);
                    // Returning here skips the null assignments below, so each final field is
                    // assigned exactly once on every path.
                    return;
                }
                getLogger().error("[%s$CertificateConfig] Cannot file certificate, skipping", getClass().getSimpleName());
            }
            getLogger().debug("[%s][buildSetPoliciesXml] No certificate is present", getClass().getSimpleName());
            password = null;
            certificate = null;
        }

        /**
         * Also false when storage returns null data or a null password for a certificate it found.
         */
        public boolean isCertificateConfigured() {
            return password != null && certificate != null;
        }

        public String getPasswordAttribute() {
            // The password is embedded exactly as storage returned it, inside single quotes.
            return "certpassword='" + password + "'";
        }

        public String getCertificateTag() {
            // Encodes with Base64 flag 0 (Base64.DEFAULT) and wraps the result in a ClientCert
            // element with a newline on each side.
            return "\n<ClientCert>" + Base64.encodeToString(certificate, 0) + "</ClientCert>\n";
        }
    }
}
