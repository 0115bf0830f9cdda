/*
 * Implements the certimport script command. It parses -cert, -ctype, -pwd and -itype name/value
 * pairs and fills in defaults for a missing type, password and install mode. It then waits two
 * seconds, reads the file and passes its bytes to CertificateProcessor.addCertificate. A missing
 * path or type, a read error or a processing exception yields CommandResult.FAILED.
 */
package net.quaritor.mobicontrol.cert;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Locale;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ExcludeFromLogs;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Example of use:
 * 
 * <pre>
 * certimport -cert &lt;filepath&gt; -ctype cert
 * </pre>
 * 
 * @see CertificateProcessor
 */
@ExcludeFromLogs
public class ImportCertificateCommand implements ScriptCommand {
    public static final String NAME = "certimport";
    private static final String PARAM_PATH = "-cert";
    private static final String PARAM_TYPE = "-ctype";
    private static final String PARAM_PWD = "-pwd";
    private static final String PARAM_ITYPE = "-itype";

    /**
     * Used as the certificate password when -pwd is absent.
     */
    private static final String DEFAULT_PASSWORD = "SOTI";

    /**
     * Two seconds, in milliseconds, slept on the calling thread before each install.
     */
    private static final long CERT_INSTALL_DELAY = 2 * 1000;

    private final Environment environment;
    private final FileSystem fileSystem;
    private final CertificateProcessor certificateProcessor;
    private final Logger logger;

    @Inject
    ImportCertificateCommand(final Environment environment, final FileSystem fileSystem,
                             final CertificateProcessor certificateProcessor, final Logger logger) {
        this.environment = environment;
        this.fileSystem = fileSystem;
        this.certificateProcessor = certificateProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final CommandResult result;
        final int len = arguments.length;

        // Fewer than two arguments cannot hold a -cert pair, so nothing is parsed.
        if (len < 2) {
            logger.error("[cert]%s command expects at least two parameters: -cert <filepath>  -ctype <p12|cert> [-pwd <pkcs password>] [-itype <silent|ui>]",
                    NAME);

            result = CommandResult.FAILED;
        } else {
            String certPath = null;
            String certType = null;
            String certPassword = null;
            String installType = null;

            // A parameter name needs a following value, so the last argument is never read as a name
            for (int pidx = 0; pidx < len - 1; pidx++) {
                final String param = arguments[pidx];
                // The path is unquoted and then resolved through Environment.getRealPath; as with
                // every parameter, a repeated name overwrites the earlier value.
                if (PARAM_PATH.equalsIgnoreCase(param)) {
                    pidx++;
                    certPath = StringUtils.removeQuotes(arguments[pidx]);
                    certPath = environment.getRealPath(certPath);
                } else if (PARAM_TYPE.equalsIgnoreCase(param)) {
                    pidx++;
                    // An explicit type is kept as given, so "-ctype p12" passes the string p12 on
                    // unchanged rather than the PKCS12 that extension detection would produce.
                    certType = arguments[pidx];
                } else if (PARAM_PWD.equalsIgnoreCase(param)) {
                    pidx++;
                    certPassword = arguments[pidx];
                } else if (PARAM_ITYPE.equalsIgnoreCase(param)) {
                    pidx++;
                    installType = arguments[pidx];

                    // Only "silent", in any letter case, maps to silent; any other value, such as
                    // "UI" or "quiet", becomes ui.
                    if ("silent".equalsIgnoreCase(installType)) {
                        installType = "silent";
                    } else {
                        installType = "ui";
                    }
                }
            }

            // Without -itype the install defaults to silent.
            if (TextUtils.isEmpty(installType)) {
                installType = "silent";
            }

            // Runs only when -ctype was absent. For "/sdcard/Corp.PFX" the lowercased path ends in
            // pfx, giving PKCS12. An unknown extension such as .pem leaves the type null, and the
            // command then fails below. The checks include no dot, so any path ending in those
            // three letters matches.
            if (certType == null && certPath != null) {
                final String lowerCert = certPath.toLowerCase(Locale.ENGLISH);

                // Derive the certificate type from the file extension
                if (lowerCert.endsWith("cer") || lowerCert.endsWith("crt")) {
                    certType = "CERT";
                } else if (lowerCert.endsWith("pfx") || lowerCert.endsWith("p12")) {
                    certType = "PKCS12";
                }
            }

            if (certPath != null && certType != null) {
                // Fall back to the default password
                if (certPassword == null) {
                    certPassword = DEFAULT_PASSWORD;
                }
                
                try {
                    // An interrupt only logs a warning, and the install still goes ahead; the
                    // thrown exception clears the thread's interrupted status.
                    Thread.sleep(CERT_INSTALL_DELAY);
                } catch (InterruptedException e) {
                    logger.warn("[ImportCertificateCommand][execute] Failed to wait before cert installation");
                }
                result = installCertificateFromFile(certPath, certType, certPassword, installType);
            } else {
                logger.error("[cert]Certificate filename or path are not set");
                result = CommandResult.FAILED;
            }
        }

        return result;
    }

    private CommandResult installCertificateFromFile(final String certPath, final String certType,
                                                     final String certPassword, final String installType) {
        CommandResult result;

        try {
            // Any exception from reading or processing is caught below and turned into FAILED
            // rather than propagated.
            final byte[] certificate = fileSystem.readFile(certPath);

            logger.debug("[cert]Importing CERT %s start", certPath);

            final boolean added = certificateProcessor.addCertificate(certPath, certificate, certType, certPassword, installType);

            if (!added) {
                logger.error("[cert][ImportCertificateCommand][execute] Failed to import certificate %s", certPath);
            }

            logger.debug("[cert]Importing CERT %s end", certPath);

            // The command result follows addCertificate's boolean.
            result = added ? CommandResult.OK : CommandResult.FAILED;
        } catch (final Exception e) {
            logger.error("[cert]Failed installing certificate", e);
            result = CommandResult.FAILED;
        }
        
        return result;
    }
}
