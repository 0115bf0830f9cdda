package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.comm.CommConnInfoMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.executor.SingleCoreExecutor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptCommandDescriptor;
import net.quaritor.mobicontrol.script.ScriptParser;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for all Script related messages.
 */
public class ScriptHandler extends MessageHandlerBase<CommScriptMsg>
{
	private final CommandExecutor commandExecutor;
	private final ScriptParser scriptParser;
    private final ExecutorService executorService;
	
	@Inject
	public ScriptHandler(@NotNull final CommandExecutor commandExecutor, @NotNull final OutgoingConnection connectionToServer, @NotNull final ScriptParser scriptParser,
                         @SingleCoreExecutor @NotNull final ExecutorService executorService, @NotNull final Logger logger) {
		super(connectionToServer, logger);
		this.commandExecutor = commandExecutor;
		this.scriptParser = scriptParser;
        this.executorService = executorService;
	}

    @Override
    public void handle(CommScriptMsg message) throws CommException {
        processScript(message);
    }

	/**
	 * Message handler for Script requests. The script is parsed and executed on the
	 * separate executor instead of the network thread.
	 *
	 * @param scriptMsg
	 *            - decoded message
	 */
	private void processScript(final CommScriptMsg scriptMsg) throws CommException {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // There are two ways of acknowledgment.
                // First is to send reply before execution and second is to send
                // after execute
                if (scriptMsg.isRequest()) {
                    if (!scriptMsg.needResponseAfterProcessing()) {
                        // It's reply immediately way
                        sendReply(scriptMsg);
                    }
                }

                List<ScriptCommandDescriptor> descriptors = scriptParser.parse(scriptMsg.getScript());
                // No script context is passed
                commandExecutor.execute(descriptors, null);

                if (scriptMsg.isRequest()) {
                    if (scriptMsg.needResponseAfterProcessing()) {
                        // It's reply after execution way
                        sendReply(scriptMsg);
                    }
                }
            }
        });
    }

    /**
     * Method sends reply that execution process is done. A CommConnInfoMsg of type 5 is used
     * for this purpose
     *
     * @param scriptMsg the original message that will be used to construct reply accordingly
     */
    private void sendReply(final CommScriptMsg scriptMsg) {
        CommConnInfoMsg msg = new CommConnInfoMsg(getLogger());
        msg.setType(CommConnInfoMsg.CIT_ERRORCODE);
        msg.setConnId(scriptMsg.getConnId());
        msg.setSeqId(scriptMsg.getSeqId());
        msg.setSourceType(scriptMsg.getType());

        try {
            sendResponse(msg);
        } catch (CommException exception) {
            getLogger().error("Exception", exception);
        }
    }
}
