package net.quaritor.mobicontrol.ftp;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Script command "ftp &lt;ftp url&gt; &lt;local file&gt;": downloads the remote file through the
 * download manager.
 */
public class FtpCommand implements ScriptCommand {

    public static final String NAME = "ftp";

    private final DownloadManager downloadManager;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public FtpCommand(@NotNull final DownloadManager downloadManager, @NotNull final Environment environment,
                      @NotNull final Logger logger) {
        Assert.notNull(downloadManager, "downloadManager parameter can't be null.");
        this.downloadManager = downloadManager;
        this.environment = environment;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments.length != 2) {
            logger.error("[FtpCommand][execute] - expecting the url and the local file");
            return CommandResult.failed();
        }
        final String localPath = environment.getRealPath(arguments[1]);
        return downloadManager.download(arguments[0], localPath) ? CommandResult.ok() : CommandResult.failed();
    }
}
