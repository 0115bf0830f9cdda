/*
 * Holds string constants for message-bus destinations and for action words. MobiControlService
 * passes SERVICE_INITIALIZATION, AGENT_WIPE, AGENT_CLOSE_UI and
 * MOBICONTROL_SERVICE_NO_NETWORK_CONNECTION to MessageBus send calls. The classes carry no state
 * or behaviour, and Messages and Actions have only private constructors, so their static fields
 * are the only way in.
 */
package net.quaritor.mobicontrol;

/**
 * Outer holder that only groups Destinations and Actions; every field below is public, static and
 * final, so nothing here changes at run time.
 */
public final class Messages {
    /**
     * Each value is a dotted string. Most values sit under the application's own package namespace
     * and are grouped by the segment after it, such as lifecycle., comm., cert., admin.,
     * BroadcastReceiver., dsNotification. or policy.messagebus.pending. The value, not the field
     * name, is what reaches the message bus, and the two do not always match: REFRESH_ACTIVITY
     * holds a refresh.pending.list value. Each field is a static final String set from a literal,
     * so Java copies the value into every class that reads it; recompile all of them after
     * changing one. The fields can also serve as case labels in a switch on a destination string.
     */
    public static final class Destinations {
        public static final String WIFI_STATE_CHANGED_ACTION = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION";
        public static final String PACKAGE_UNINSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm";
        public static final String ENTERPRISE_EXCHANGE_PROCESSOR = "net.quaritor.mobicontrol.eas.Processor";
        /**
         * MobiControlService.checkAndStartConnection sends this silently instead of connecting
         * when NetworkInfo reports no network available.
         */
        public static final String MOBICONTROL_SERVICE_NO_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";
        public static final String UNREGISTER_UNKNOWN_MARKET = "net.quaritor.mobicontrol.unregister.unknown.market";
        /**
         * The three COMMMGR_ENROLLMENT_ constants (OK, FAILED, MISMATCHED) hold distinct values,
         * but only FAILED and MISMATCHED sit under the comm. segment, so searching by that segment
         * finds two of the three.
         */
        public static final String COMMMGR_ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
        public static final String SEND_DEBUG_REPORT = "net.quaritor.mobicontrol.send.debug.report";
        public static final String BROADCAST_MEDIA_MOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED";
        public static final String PENDING_ACTION_GENERIC_LOCKDOWN = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION";
        /**
         * The six LIFECYCLE_ constants share the lifecycle. segment and end in pre_startup,
         * startup, post_startup, pre_shutdown, shutdown or post_shutdown; each is a separate
         * value.
         */
        public static final String LIFECYCLE_PRE_STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
        public static final String LIFECYCLE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.shutdown";
        public static final String PERFORM_MIGRATION = "net.quaritor.mobicontrol.migration.IMPORT";
        public static final String DS_NOTIFICATION_EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";
        public static final String COMMMGR_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";
        /**
         * Most PENDING_ACTION_ constants share the policy.messagebus.pending. prefix, but the last
         * segment does not always repeat the field's suffix: STORAGE_ENCRYPTION ends in ENCRYPTION
         * and DEVICE_ADMIN in DEVICEADMIN. PENDING_ACTION_GENERIC_LOCKDOWN and
         * PENDING_ACTION_NOTIFICATION use other namespaces, so a prefix match on pending. does not
         * cover them.
         */
        public static final String PENDING_ACTION_PASSWORD = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD";
        public static final String PENDING_ACTION_DS_AUTH = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";
        public static final String PENDING_ACTION_TC = "net.quaritor.mobicontrol.policy.messagebus.pending.TC";
        public static final String INTENT_INSTALLER_PROGRESS_BAR_STOP = "net.quaritor.mobicontrol.installer.progress_bar_stop";
        public static final String LIFECYCLE_POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";
        public static final String CANCEL_INSTALLER_ENROLLMENT = "net.quaritor.mobicontrol.cancel_ENROLLMENT";
        public static final String PACKAGE_BLOCK_UNINSTALL = "net.quaritor.mobicontrol.BLOCK_UNINSTALL";
        public static final String RESET_PASSWORD_COMPLETE = "net.quaritor.mobicontrol.auth.RESET_PASSWORD";
        public static final String FEATURE = "net.quaritor.mobicontrol.feature";
        public static final String FILE_SYNC = "net.quaritor.mobicontrol.FILE_SYNC";
        public static final String FILE_SAVER_EXCEPTION = "net.quaritor.mobicontrol.file_saver_exception";
        public static final String LIFECYCLE_STARTUP = "net.quaritor.mobicontrol.lifecycle.startup";
        /**
         * PACKAGE_INSTALLED and PACKAGE_UNINSTALLED each have an _MDM twin whose value only adds a
         * .mdm suffix, plus a BROADCAST_ variant; all are distinct strings, so an exact-match
         * lookup on one never matches the others.
         */
        public static final String PACKAGE_UNINSTALLED = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED";
        public static final String PENDING_ACTION_NOTIFICATION = "net.quaritor.mobicontrol.messagebus.PENDING_ACTION";
        public static final String EMAIL_POPIMAP_PROCESSOR = "net.quaritor.mobicontrol.email.popimap.Processor";
        public static final String INSTALLER_CONNECTED_TO_DS = "net.quaritor.mobicontrol.INSTALLER_CONNECTED_TO_DS";
        public static final String AUTH_DIALOG_COMPLETION = "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED";
        public static final String REQUEST_CREDENTIALS_STORAGE_PASSWORD = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";
        public static final String PENDING_ACTION_MALWARE_QUARANTINE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE";
        public static final String REFRESH_ACTIVITY = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";
        public static final String PACKAGE_INSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm";
        public static final String WIFI_MDM_CONFIG_CHANGED = "net.quaritor.mobicontrol.wifi.settings_changed";
        public static final String APP_CATALOG_DOWNLOAD = "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD";
        public static final String PENDING_ACTION_STORAGE_ENCRYPTION = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";
        public static final String MIGRATION_COMPLETE = "net.quaritor.mobicontrol.migration.COMPLETE";
        /**
         * MobiControlService sends this with Senders.continueOnFailure() when handling
         * UNENROLL_AGENT, after auto-reconnect has been disabled and the connection dropped.
         */
        public static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";
        public static final String COMMMGR_CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";
        public static final String INTENT_INSTALLER_PROGRESS_BAR_START = "net.quaritor.mobicontrol.installer.progress_bar_start";
        public static final String DEVICE_ADMINISTRATOR_PASSWORD_SET = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET";
        public static final String BROADCAST_NETWORK_STATE_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED";
        public static final String BROADCAST_MEDIA_SCAN_COMPLETED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED";
        /**
         * ELM_LICENSE ends in license.APPLY and ELM_LICENSE_ACTIVATED in license.READY;
         * KLMS_LICENSE and KLMS_LICENSE_ACTIVATED follow the same APPLY/READY pairing under
         * klms.license.
         */
        public static final String ELM_LICENSE_ACTIVATED = "net.quaritor.mobicontrol.samsung.license.READY";
        public static final String EMAIL_CONFIGURED = "net.quaritor.mobicontrol.samsung.email.CONFIGURED";
        public static final String LIFECYCLE_POST_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";
        public static final String AGENT_UPGRADE = "net.quaritor.mobicontrol.AGENT_UPGRADE";
        public static final String KLMS_LICENSE = "net.quaritor.mobicontrol.samsung.klms.license.APPLY";
        public static final String PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.password-policy-applied";
        public static final String AGENT_UPGRADED = "net.quaritor.mobicontrol.AGENT_UPGRADED";
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLE_CANCELED = "net.quaritor.mobicontrol.admin.onEnableCanceled";
        public static final String KLMS_LICENSE_ACTIVATED = "net.quaritor.mobicontrol.samsung.klms.license.READY";
        public static final String SSL_USER_AUTH_MODE = "net.quaritor.ssl.USER_AUTH_MODE";
        public static final String ENABLE_ADMIN_SILENT = "net.quaritor.mobicontrol.admin.ENABLE_SILENT";
        public static final String DEVICE_ADMINISTRATOR_ON_DISABLE_REQUESTED = "net.quaritor.mobicontrol.admin.onDisabled";
        /**
         * Sent by MobiControlService from an ExecutionPipeline task queued right after the
         * AGENT_WIPE send, so it is dispatched from the pipeline rather than inside the command
         * itself.
         */
        public static final String AGENT_CLOSE_UI = "net.sotimobicontrol.ui.RESTART";
        public static final String CREDENTIALS_STORAGE_PASSWORD_SET = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET";
        public static final String PACKAGE_INSTALLED = "net.quaritor.mobicontrol.PACKAGE_INSTALLED";
        public static final String BROADCAST_NETWORK_STATE_RSSI_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED";
        public static final String BROADCAST_PACKAGE_INSTALLED = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED";
        public static final String SHOW_DIALOG = "net.quaritor.mobicontrol.auth.dialog";
        public static final String INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE";
        public static final String DS_NOTIFICATION_ALERT = "net.quaritor.mobicontrol.dsNotification.alert";
        public static final String BROADCAST_MEDIA_UNMOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED";
        public static final String PENDING_ACTION_EMAIL = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL";
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";
        public static final String ERROR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED";
        public static final String EMAIL_ERROR_PROCESSOR = "net.quaritor.mobicontrol.email.error.Processor";
        public static final String BROADCAST_BOOT_COMPLETE = "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE";
        public static final String BROADCAST_USER_PRESENT = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT";
        public static final String UNKNOWN_MARKET_SELECTED = "net.quaritor.mobicontrol.unknown.market.selected";
        public static final String PENDING_ACTION_MALWARE_RESTORE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE";
        public static final String TOUCHDOWN_READ = "net.quaritor.mobicontrol.touchdown.read";
        public static final String CUSTOM_ATTR_UPDATED = "net.quaritor.mobicontrol.customattr.UPDATE";
        public static final String ADD_LOG_EVENT = "net.quaritor.mobicontrol.ADD_LOG_EVENT";
        public static final String COMMMGR_ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";
        public static final String PENDING_ACTION_DEVICE_ADMIN = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN";
        public static final String SERVICE_COMMAND = "net.quaritor.mobicontrol.service.Control";
        public static final String DS_NOTIFICATION_MALWARE = "net.quaritor.mobicontrol.dsNotification.malware";
        public static final String UNREAD_NUMBER_CHANGED = "net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED";
        public static final String ELM_LICENSE = "net.quaritor.mobicontrol.samsung.license.APPLY";
        public static final String EAS_CONFIG_COMPLETE = "net.quaritor.mobicontrol.eas.COMPLETE";
        /**
         * Sent asynchronously by MobiControlService at the end of its background start-up. This
         * happens after member injection, listener registration and the connection check, and
         * before foreground mode is restored.
         */
        public static final String SERVICE_INITIALIZATION = "net.quaritor.mobicontrol.service.startup";
        public static final String PENDING_ACTION_EAS = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS";
        public static final String FILE_BLOCK_TRANSFERED = "net.quaritor.mobicontrol.block_transfered";
        public static final String BROADCAST_PACKAGE_UNINSTALLED = "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED";
        public static final String LIFECYCLE_PRE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.pre_shutdown";
    }

    /**
     * Action words carry no package namespace, unlike destinations. APPLY_CONFIG and CANCEL_CONFIG
     * hold apply_configuration and cancel_configuration, so a text search for an action should use
     * the value, not the field name.
     */
    public static final class Actions {
        public static final String ROLLBACK = "rollback";
        public static final String SUCCESS = "success";
        public static final String FINISH = "finish";
        public static final String START = "start";
        public static final String APPLY = "apply";
        public static final String FAILED = "failed";
        public static final String WAIT_FOR_ADMIN = "wait_for_admin";
        public static final String APPLY_CONFIG = "apply_configuration";
        public static final String END = "end";
        public static final String RESUME = "resume";
        public static final String CANCELLED = "cancelled";
        public static final String CANCEL_CONFIG = "cancel_configuration";

        /**
         * Private so Actions cannot be instantiated; code reads only its static fields.
         */
        private Actions() {
        }
    }

    /**
     * Private so the outer holder cannot be instantiated.
     */
    private Messages() {
    }
}
