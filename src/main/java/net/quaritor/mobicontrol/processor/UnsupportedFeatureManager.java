/*
 * Reports a feature that could not be handled by sending a message on the message bus. The feature
 * name is mapped to a string resource when an entry exists; otherwise the name itself is sent as
 * the text. Each report is a single silent bus send tagged FEATURE_NOT_SUPPORTED.
 */
package net.quaritor.mobicontrol.processor;

import android.content.Context;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Manager that sends messages about unsupported features.
 */

public class UnsupportedFeatureManager {
    /**
     * Built per instance by double-brace initialisation, which creates an anonymous HashMap
     * subclass and fills it in its initialiser. Keys are FeatureName strings, values are string
     * resource ids; 44 of the 45 feature names are present.
     */
    private final Map<String, Integer> RESOURCE_MAPPING = new HashMap<String, Integer>() {{
            put(FeatureName.START_CONNECTION_DETECT, R.string.cmd_filter_start_connection_detect);
            put(FeatureName.APN, R.string.cmd_filter_apn);
            put(FeatureName.AUTHENTICATION, R.string.cmd_filter_auth);
            put(FeatureName.CALL_RESTRICTION, R.string.cmd_filter_call_restriction);
            put(FeatureName.EAS, R.string.cmd_filter_eas);
            put(FeatureName.FIREWALL, R.string.cmd_filter_firewall);
            put(FeatureName.GEOFENCE, R.string.cmd_filter_geofence);
            put(FeatureName.PHONE_LIMITS, R.string.cmd_filter_phone_limits);
            put(FeatureName.TC, R.string.cmd_filter_tc);
            put(FeatureName.VPN, R.string.cmd_filter_vpn);
            put(FeatureName.WEB_CLIPS, R.string.cmd_filter_webclips);
            put(FeatureName.WIPE_EAS, R.string.cmd_filter_wipeeas);
            put(FeatureName.AUDIT_LOG, R.string.cmd_filter_auditlog);
            put(FeatureName.BROWSER, R.string.cmd_filter_browser);
            put(FeatureName.DEFINITION, R.string.cmd_filter_definition);
            put(FeatureName.WIPE, R.string.cmd_filter_wipe);
            put(FeatureName.KNOX_INTEGRITY_SERVICE, R.string.cmd_filter_knox_integrity_service);
            put(FeatureName.KNOX_CERT_POLICY, R.string.cmd_filter_knox_cert_policy);
            put(FeatureName.KNOX_CERT_REVOCATION, R.string.cmd_filter_knox_cert_revocation);
            put(FeatureName.CONTAINER_PASSWORD, R.string.cmd_filter_container_password);
            put(FeatureName.KNOX_SSO, R.string.cmd_filter_knox_sso);
            put(FeatureName.VPN_LINK, R.string.cmd_filter_vpn_link);
            put(FeatureName.LOCK_SCREEN_STRING, R.string.cmd_filter_lock_screen_string);
            put(FeatureName.MDM_LOG, R.string.cmd_filter_mdm_log);
            put(FeatureName.SCAN, R.string.cmd_filter_scan);
            put(FeatureName.TIMESYNC, R.string.cmd_filter_timesync);
            put(FeatureName.WEB_BOOKMARK, R.string.cmd_filter_web_bookmark);
            put(FeatureName.WIFI_AP, R.string.cmd_filter_wifi_ap);
            put(FeatureName.ANTIVIRUS_PROTECTION, R.string.cmd_filter_antivirus_protection);
            put(FeatureName.APP_CONTROL, R.string.cmd_filter_appcontrol);
            put(FeatureName.CALL_POLICY, R.string.cmd_filter_callpolicy);
            put(FeatureName.DEVICE_FEATURE, R.string.cmd_filter_device_feature);
            put(FeatureName.ENCRYPTION, R.string.cmd_filter_encryption);
            put(FeatureName.ENCRYPTION_EXTERNAL, R.string.cmd_filter_encryption_external);
            put(FeatureName.ENCRYPTION_INTERNAL, R.string.cmd_filter_encryption_internal);
            put(FeatureName.EXCHANGE_EMAIL, R.string.cmd_filter_exchange_email);
            put(FeatureName.IMAP_POP, R.string.cmd_filter_imap_pop);
            put(FeatureName.KNOX_PASSWORD, R.string.cmd_filter_knox_password);
            put(FeatureName.KNOX_VPN_LINK, R.string.cmd_filter_knox_vpn_link);
            put(FeatureName.LOCKDOWN, R.string.cmd_filter_lockdown);
            put(FeatureName.NITRODESK_EMAIL, R.string.cmd_filter_nitrodesk_exchange);
            put(FeatureName.SE_ANDROID, R.string.cmd_filter_seandroid);
            put(FeatureName.WEB_FILTER, R.string.cmd_filter_web_filter);
            put(FeatureName.WIFI_ACL, R.string.cmd_filter_wifiacl);
        }
    };

    /**
     * Resolves the resource ids from the mapping into text.
     */
    private final Context context;

    private final MessageBus messageBus;

    private final Logger logger;

    @Inject
    public UnsupportedFeatureManager(
            @NotNull final Context context,
            @NotNull final MessageBus messageBus,
            @NotNull final Logger logger) {
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * Example: "vpn" maps to cmd_filter_vpn, so the text of that resource is sent;
     * "LockscreenOverlay" has no entry, so the string "LockscreenOverlay" is sent as is. Lookup is
     * exact, so "VPN" would also fall back to its raw name.
     */
    public void unsupportedFeature(@NotNull final String name) {
        logger.debug("[%s][handleMissing] - begin", getClass());

        // Default text, kept when the name has no mapping entry.
        String errorMsg = name;

        // HashMap.get returns null for a missing key, so fromNullable turns that into an absent
        // Optional rather than unboxing null.
        Optional<Integer> msgId = Optional.fromNullable(RESOURCE_MAPPING.get(name));
        if (msgId.isPresent()) {
            // Replaces the raw name with the resource text resolved through the Android context.
            errorMsg = context.getString(msgId.get());
        }

        // Sent whether or not a mapping was found; only the text differs.
        messageBus.sendMessageSilently(DsMessage.make(errorMsg, McEvent.FEATURE_NOT_SUPPORTED));

        logger.debug("[%s][handleMissing] - end", getClass());
    }
}
