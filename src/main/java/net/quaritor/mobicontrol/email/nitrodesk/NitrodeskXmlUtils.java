/*
 * Holds the fixed XML command templates for the mail agent and the tokens that
 * NitrodeskCommandHelper later replaces. getConfigXml escapes its attribute values and inserts
 * them with String.format. The certificate and policy parts stay as ${...} tokens for a later text
 * replacement.
 */
package net.quaritor.mobicontrol.email.nitrodesk;

import java.util.Calendar;

/**
 * Provide the XML commands for Nitrodesk
 */
public final class NitrodeskXmlUtils {
    /**
     * These tokens contain no '%', so String.format in getConfigXml passes them through untouched.
     */
    public static final String CERT_PASSWORD_PLACEHOLDER = "${CERT_PASSWORD}";
    public static final String CERTIFICATE_PLACEHOLDER = "${CERTIFICATE}";
    public static final String POLICIES_PLACEHOLDER = "${POLICIES}";
    public static final String CERT_CONFIG_PLACEHOLDER = "${CERT_CONFIG}";

    // CHECKSTYLE:OFF
    private NitrodeskXmlUtils() {
    }
    // CHECKSTYLE:ON

    private static String escapeAttr(final String value) {
        // A null value stays null, which String.format then prints as the text null.
        if (value == null) {
            return null;
        }
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; e.g. a<b becomes a&lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Gets the command to configure a new touchdown account
     */
    public static String getConfigXml(final String username, final String password,
                                      final String emailAddress, final String server, final String domain,
                                      final boolean autoStart, final String exchangeId) {
        // The correlation id is the current time in milliseconds, so two commands built in the
        // same millisecond share it.
        final String lastCorrelationID = String.valueOf(Calendar.getInstance().getTimeInMillis());

        // The certificate password token sits inside the Configure start tag, so it must expand to
        // an attribute or to nothing.
        final String commandXmlStr = "<?xml version='1.0' encoding='utf-8'?>"
                + "<AgentCommands>"
                + "<Command type='configure'>"
                + "<Configure "
                + "correlationid='%s' "
                + "userid='%s' "
                + "email='%s' "
                + "password='%s' "
                + "domain='%s' "
                + "server='%s' "
                + "deviceid='%s' "
                + "devicetype='%s' "
                + "allowanyservercert='0' "
                + "autostart='%s' "
                + CERT_PASSWORD_PLACEHOLDER + "> "
                + CERTIFICATE_PLACEHOLDER
                + "<Policies>"
                + POLICIES_PLACEHOLDER
                + "</Policies>"
                + "</Configure>"
                + "</Command>"
                + "</AgentCommands>";

        // Arguments follow the %s order: correlation id, user, email, password, domain, server,
        // device id, device type, autostart.
        return String.format(commandXmlStr, lastCorrelationID, escapeAttr(username), escapeAttr(emailAddress),
                escapeAttr(password), escapeAttr(domain), escapeAttr(server), escapeAttr(exchangeId), "TouchDown",
                (autoStart ? "1" : "0"));
    }

    /**
     * Gets command to replace all policy settings.
     */
    public static String getSetPoliciesXml() {
        // The certificate configuration token sits after the setpolicies Command, so an extra
        // Command element can be spliced in beside it.
        return "<?xml version='1.0' encoding='utf-8'?>"
                + "<AgentCommands>"
                + "<Command type='setpolicies'>"
                + "<SetPolicies>"
                + "<Policies>"
                + POLICIES_PLACEHOLDER
                + "</Policies>"
                + "</SetPolicies>"
                + "</Command>"
                + CERT_CONFIG_PLACEHOLDER
                + "</AgentCommands>";
    }

    /**
     * Its two certificate tokens remain after insertion and are filled in the same pass that fills
     * the policies.
     */
    public static String getSetUserConfigCommandXml() {
        return "<Command type='setuserconfiguration'>"
                + "<SetUserConfiguration " + CERT_PASSWORD_PLACEHOLDER + ">"
                + CERTIFICATE_PLACEHOLDER
                + "</SetUserConfiguration>"
                + "</Command>";
    }

    /**
     * Gets command to wipe the device.
     */
    public static String getWipeXml() {
        // A fixed command with no tokens, sent as is.
        return "<?xml version='1.0' encoding='utf-8'?>"
                + "<AgentCommands>"
                + "<Command type='wipe'>"
                + "<Wipe></Wipe>"
                + "</Command>"
                + "</AgentCommands>";
    }


    /**
     * Gets the command to get the current policy settings from Agent
     */
    public static String getGetPoliciesXml() {
        // Also fixed, with no tokens to fill.
        return "<?xml version='1.0' encoding='utf-8'?>"
                + "<AgentCommands>"
                + "<Command type='getpolicies'>"
                + "<GetPolicies></GetPolicies>"
                + "</Command>"
                + "</AgentCommands>";
    }

    /**
     * Gets the command to get Nitrodesk Logs from Agent
     */
    public static String getGetLogXML() {
        return "<?xml version='1.0' encoding='utf-8'?>"
                + "<AgentCommands>"
                + "<Command type='getlogs'>"
                + "</Command>"
                + "</AgentCommands>";
    }

}
