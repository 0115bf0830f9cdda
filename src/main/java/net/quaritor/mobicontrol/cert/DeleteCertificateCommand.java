/*
 * Implements the certdelete script command. It scans the argument array for -issuer and -sn
 * name/value pairs and, when both values are non-empty, hands them to
 * CertificateProcessor.deleteCertificate; a missing or empty value logs an error and yields a
 * failed result.
 */
package net.quaritor.mobicontrol.cert;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Example of use:
 * <p>
 * <pre>
 * {@code
 * certdelete -issuer <issuer CN name> -sn < Serial Number >
 * }
 * </pre>
 * 
 * @see CertificateProcessor
 */
public class DeleteCertificateCommand implements ScriptCommand {
    public static final String NAME = "certdelete";

    private static final String PARAM_ISSUER = "-issuer";
    private static final String PARAM_SERIAL = "-sn";

    private final CertificateProcessor certificateProcessor;
    private final Logger logger;

    @Inject
    DeleteCertificateCommand(final CertificateProcessor certificateProcessor, final Logger logger) {
        this.certificateProcessor = certificateProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final int len = arguments.length;
        final CommandResult result;

        // Fewer than two arguments cannot hold even one name/value pair, so the scan is skipped.
        if (len < 2) {
            logger.error("%s command expects two parameters: -issuer <issuer CN> -sn <serial number>", NAME);
            result = CommandResult.failed();
        } else {
            String issuerCn = null;
            String serialNumber = null;

            // A parameter name needs a following value, so the last argument is never read as a name
            for (int parameterIdx = 0; parameterIdx < len - 1; parameterIdx++) {
                // Names match in any letter case, and a repeated name overwrites the earlier
                // value. For ["-sn", "1A", "-issuer"] the loop reads serial 1A and then stops,
                // because index 2 is not below len - 1, so the trailing -issuer is dropped and the
                // issuer stays null.
                if (PARAM_ISSUER.equalsIgnoreCase(arguments[parameterIdx])) {
                    parameterIdx++;
                    // Only the issuer value goes through removeQuotes; the serial is taken exactly
                    // as given.
                    issuerCn = StringUtils.removeQuotes(arguments[parameterIdx]);
                } else if (PARAM_SERIAL.equalsIgnoreCase(arguments[parameterIdx])) {
                    parameterIdx++;
                    serialNumber = arguments[parameterIdx];
                }
            }

            // OK is reported once deleteCertificate has been called; its return value is not read.
            if (!TextUtils.isEmpty(issuerCn) && !TextUtils.isEmpty(serialNumber)) {
                certificateProcessor.deleteCertificate(issuerCn, serialNumber);
                result = CommandResult.OK;
            } else {
                logger.error("Certificate issuer CN or serial number are not set");
                result = CommandResult.failed();
            }
        }

        return result;
    }
}
