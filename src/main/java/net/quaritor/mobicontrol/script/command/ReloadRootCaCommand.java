/*
 * Script command that re-imports root certificates from settings storage through
 * RootCertificateManager, ignores its arguments and returns ok. No exception is caught, so a
 * runtime failure during the import propagates to the caller.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.ssl.RootCertificateManager;

public class ReloadRootCaCommand implements ScriptCommand {

    public static final String NAME = "__reloadrootca";

    private final RootCertificateManager rootCertificateManager;

    @Inject
    public ReloadRootCaCommand(RootCertificateManager rootCertificateManager) {
        this.rootCertificateManager = rootCertificateManager;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        rootCertificateManager.importCertificatesFromSettingsStorage();
        return CommandResult.ok();
    }
}
