/*
 * Runs a script named by a kiosk command URI. The URI's path is used as a file path and passed to
 * the script executor. When no such file exists, a long toast is shown to the user and the path is
 * logged as an error.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import javax.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

public class ScriptUriLauncher extends UriLauncher {
    public static final String NAME = "script";

    private final ScriptFileExecutor scriptExecutor;
    private final Logger logger;

    @Inject
    public ScriptUriLauncher(final Context context,
                             @ScriptFile final ScriptFileExecutor scriptExecutor,
                             final Logger logger) {
        super(context);
        this.scriptExecutor = scriptExecutor;
        this.logger = logger;
    }

    @Override
    public boolean launch(final Uri commandUrl) {
        return doLaunch(commandUrl);
    }

    private boolean doLaunch(final Uri commandUrl) {
        final File file = new File(commandUrl.getPath());
        // The script runs if the path exists as any entry or is a regular file; the toast is shown
        // only when both checks fail.
        if (file.exists() || file.isFile()) {
            scriptExecutor.execute(file);
        } else {
            Toast.makeText(getContext().getApplicationContext(), R.string.error_script_execution_failed, Toast.LENGTH_LONG).show();
            logger.error("file [%s] not found", file.getPath());
        }

        // Returns true in both branches, so a caller cannot tell a missing script from one that
        // ran.
        return true;
    }
}
