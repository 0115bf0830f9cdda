/*
 * Loads a script file from disk, decodes it with the encoding the file system detects, parses it
 * into command descriptors and passes them to the command executor. Every failure is turned into a
 * CommandResult rather than thrown. Failures while opening, reading or parsing also add an error
 * event to the journal. Scripts run this way get no recorder, so they always start from the first
 * command.
 */
package net.quaritor.mobicontrol.script;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.IOUtils;

public class DefaultScriptFileExecutor implements ScriptFileExecutor {

    private final Context context;
    private final Environment environment;
    private final FileSystem fileSystem;
    private final CommandExecutor commandExecutor;
    private final EventJournal journal;
    private final Logger logger;
    private final ScriptParser scriptParser;

    @Inject
    public DefaultScriptFileExecutor(final Context context,
                                     final Environment environment,
                                     final FileSystem fileSystem,
                                     final CommandExecutor commandExecutor,
                                     final EventJournal journal,
                                     final Logger logger,
                                     final ScriptParser scriptParser) {
        this.context = context;
        this.environment = environment;
        this.fileSystem = fileSystem;
        this.commandExecutor = commandExecutor;
        this.journal = journal;
        this.logger = logger;
        this.scriptParser = scriptParser;
    }

    @Override
    public CommandResult execute(final File scriptFile) {
        CommandResult result;
        logger.debug("executing the script, file:%s", scriptFile.getPath());
        // A missing file is only logged, with no journal event.
        if (!scriptFile.exists()) {
            logger.error("file doesn't exists [%s]", scriptFile.getPath());
            result = CommandResult.failed();
        } else {
            final String scriptFilePath = scriptFile.getPath();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(scriptFile);
                final String encoding = fileSystem.determineFileEncoding(scriptFile.getPath());
                logger.debug("the script file encoding is %s, loading the script..", encoding);
                String script = IOUtils.readToString(fis, encoding);
                logger.debug("script is loaded, executing..");
                // Passing null as the recorder means no resume position is read or written.
                result = commandExecutor.execute(scriptParser.parse(script), null);
            } catch (final FileNotFoundException e) {
                journal.errorEvent(context.getString(R.string.str_error_file_not_found));
                logger.error("script file not found:%s", scriptFilePath, e);
                result = CommandResult.failed();
            } catch (final IOException e) {
                journal.errorEvent(context.getString(R.string.str_error_file_io, scriptFilePath));
                result = CommandResult.fromResultType(CommandResultType.NOT_EXECUTABLE);
            } catch (final Exception e) {
                logger.error("failed to parse the script file %s:", scriptFilePath, e);
                journal.errorEvent(context.getString(R.string.str_error_file_io, scriptFilePath));
                result = CommandResult.failed();
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
        return result;
    }

    @Override
    public CommandResult executeFromScriptFolder(final String fileName) {
        return execute(new File(environment.getScriptFolder() + fileName));
    }
}
