package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Binding;
import com.google.inject.Key;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.remotecontrol.filesystem.RemoteControlFileSystem;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.remotecontrol.PocketComm;
import net.quaritor.remotecontrol.RemoteControlEventListener;
import net.quaritor.remotecontrol.SotiProtocolCheck;
import net.quaritor.remotecontrol.SotiReturnCode;

import org.jetbrains.annotations.Nullable;

/**
 * Serves one remote-control connection on its own thread: the handshake, device information and
 * the file system here; every other command goes to the command engine listener (screen and
 * input).
 * <p>
 * Handshake: the desktop sends {@link #CMD_CONNECT} with 8 protocol-check bytes holding its code,
 * its global and connection flags. The answer carries the same bytes with the device code, the
 * remote-control configuration and a {@link SotiReturnCode}. On {@link SotiReturnCode#PCR_LOGIN_REQUIRED}
 * the desktop sends the password with {@link #CMD_LOGIN}. Once the answer is
 * {@link SotiReturnCode#PCR_OK}, each side encrypts with its own code. Before that only these two
 * commands are served.
 * <p>
 * A password comes from the bound {@link RemoteControlAccessPolicy}. The event listeners are asked
 * {@code askMessageBox(MB_YESNO | MB_ICONQUESTION, caption, text, ASK_ACCEPT_CONNECTION, timeout)}
 * whether to accept the connection; IDYES accepts it.
 */
public class RemoteControlCmdEngine {

    public static final int CMD_CONNECT = 1;
    public static final int CMD_LOGIN = 2;
    public static final int CMD_DISCONNECT = 3;
    public static final int CMD_DEVICE_INFO = 10;
    public static final int CMD_LIST_FILES = 20;
    public static final int CMD_GET_FILE_PROPERTIES = 21;
    public static final int CMD_GET_FREE_SPACE = 22;
    public static final int CMD_FILE_ATTRIBUTES = 23;
    public static final int CMD_CHANGE_DIRECTORY = 24;
    public static final int CMD_COPY_FILE = 25;
    public static final int CMD_MOVE_FILE = 26;
    public static final int CMD_RENAME_FILE = 27;
    public static final int CMD_MAKE_DIRECTORY = 28;
    public static final int CMD_DELETE_FILE = 29;
    public static final int CMD_DELETE_DIRECTORY = 30;
    /** Desktop to device: the file name, size and block size, then the blocks. */
    public static final int CMD_DOWNLOAD_FILE = 31;
    public static final int CMD_DOWNLOAD_FILE_DATA = 32;
    /** Device to desktop: the file name and block size, then offset and size of each block. */
    public static final int CMD_UPLOAD_FILE = 33;
    public static final int CMD_UPLOAD_FILE_DATA = 34;
    public static final int CMD_SET_FILE_TIME = 35;
    public static final int CMD_EMPTY_DIRECTORY = 36;
    public static final int CMD_SET_FILE_PROP = 37;
    public static final int CMD_CHECK_SUBDIRECTORIES = 38;
    public static final int CMD_EVALUATE_MACRO = 39;

    /** askMessageBox flag: the question is whether to accept the connection. */
    public static final int ASK_ACCEPT_CONNECTION = 1;
    public static final int MB_YESNO_QUESTION = 0x24;
    public static final int IDYES = 6;

    private static final int PROTOCOL_CHECK_SIZE = 8;
    private static final int ACCEPT_TIMEOUT_SECONDS = 30;
    private static final String CAPTION = "Remote Control";

    /**
     * Serves the commands the command engine leaves to it.
     */
    public interface CommandEngineListener {
        /**
         * @return false if the command is not one of the listener's.
         */
        boolean onCommand(int command, PocketComm comm) throws IOException;

        void onStop();
    }

    private final PocketComm pocketComm;
    private final RemoteControlConfiguration configuration;
    private final List<RemoteControlEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final Logger logger;
    private CommandEngineListener commandEngineListener;
    private RemoteControlFileSystem fileSystem;
    private volatile boolean running;
    private boolean handshakeDone;
    private SotiProtocolCheck protocolCheck;

    public RemoteControlCmdEngine(final PocketComm pocketComm, final RemoteControlConfiguration configuration) {
        Assert.notNull(pocketComm, "pocketComm parameter can't be null.");
        Assert.notNull(configuration, "configuration parameter can't be null.");
        this.pocketComm = pocketComm;
        this.configuration = configuration;
        logger = BaseApplication.getInjector().getInstance(Logger.class);
    }

    public PocketComm getPocketComm() {
        return pocketComm;
    }

    public void addEventListener(final RemoteControlEventListener listener) {
        eventListeners.add(listener);
    }

    public void setCommandEngineListener(final CommandEngineListener listener) {
        commandEngineListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized boolean start() {
        if (!running) {
            running = true;
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve();
                }
            }, "RemoteControlCmdEngine");
            thread.start();
        }
        return true;
    }

    public synchronized void stop() {
        running = false;
        pocketComm.terminate();
    }

    private void serve() {
        notifyEvent(RemoteControlEventListener.START, null);
        try {
            while (running) {
                pocketComm.waitForCommand();
                dispatch(pocketComm.getCommand());
            }
        } catch (final IOException e) {
            if (running) {
                logger.warn("[RemoteControlCmdEngine][serve] - connection closed: %s", e.getMessage());
            }
        } catch (final RuntimeException e) {
            logger.error("[RemoteControlCmdEngine][serve] - session failed", e);
        } finally {
            running = false;
            if (commandEngineListener != null) {
                commandEngineListener.onStop();
            }
            pocketComm.terminate();
            notifyEvent(RemoteControlEventListener.STOPPED, null);
        }
    }

    private void dispatch(final int command) throws IOException {
        logger.debug("[RemoteControlCmdEngine][dispatch] - command %d", command);
        if (command == CMD_CONNECT) {
            onConnect();
        } else if (command == CMD_LOGIN) {
            onLogin();
        } else if (!handshakeDone) {
            pocketComm.sendResponse(SotiReturnCode.PCR_LOGIN_REQUIRED);
        } else if (command == CMD_DISCONNECT) {
            pocketComm.sendResponse(0);
            running = false;
        } else if (command == CMD_DEVICE_INFO) {
            pocketComm.sendResponse(0, BaseApplication.getInjector().getInstance(DeviceSystemInfo.class).load());
        } else if (!dispatchFileCommand(command)
                && (commandEngineListener == null || !commandEngineListener.onCommand(command, pocketComm))) {
            getFileSystem().commandNotSupported(pocketComm);
        }
    }

    private boolean dispatchFileCommand(final int command) throws IOException {
        final RemoteControlFileSystem fs = getFileSystem();
        switch (command) {
            case CMD_LIST_FILES: fs.onListFiles(pocketComm); break;
            case CMD_GET_FILE_PROPERTIES: fs.onGetFileProperties(pocketComm); break;
            case CMD_GET_FREE_SPACE: fs.onGetFreeSpace(pocketComm); break;
            case CMD_FILE_ATTRIBUTES: fs.onFileAttributes(pocketComm); break;
            case CMD_CHANGE_DIRECTORY: fs.onChangeDirectory(pocketComm); break;
            case CMD_COPY_FILE: fs.onCopyFile(pocketComm); break;
            case CMD_MOVE_FILE: fs.onMoveFile(pocketComm); break;
            case CMD_RENAME_FILE: fs.onRenameFile(pocketComm); break;
            case CMD_MAKE_DIRECTORY: fs.onMakeDirectory(pocketComm); break;
            case CMD_DELETE_FILE: fs.onDeleteFile(pocketComm); break;
            case CMD_DELETE_DIRECTORY: fs.onDeleteDirectory(pocketComm); break;
            case CMD_DOWNLOAD_FILE: fs.downloadFile(pocketComm); break;
            case CMD_DOWNLOAD_FILE_DATA: fs.downloadFileData(pocketComm); break;
            case CMD_UPLOAD_FILE: fs.uploadFile(pocketComm); break;
            case CMD_UPLOAD_FILE_DATA: fs.uploadFileData(pocketComm); break;
            case CMD_SET_FILE_TIME: fs.onSetFileTime(pocketComm); break;
            case CMD_EMPTY_DIRECTORY: fs.onEmptyDirectory(pocketComm); break;
            case CMD_SET_FILE_PROP: fs.onSetFileProp(pocketComm); break;
            case CMD_CHECK_SUBDIRECTORIES: fs.onCheckSubDirectories(pocketComm); break;
            case CMD_EVALUATE_MACRO: fs.onEvaluateMacro(pocketComm); break;
            default: return false;
        }
        return true;
    }

    private RemoteControlFileSystem getFileSystem() {
        if (fileSystem == null) {
            fileSystem = BaseApplication.getInjector().getInstance(RemoteControlFileSystem.class);
        }
        return fileSystem;
    }

    private void onConnect() throws IOException {
        final SotiDataBuffer payload = pocketComm.getPayload();
        final byte[] check = new byte[PROTOCOL_CHECK_SIZE];
        payload.read(check);
        final int globalFlags = payload.readInt();
        final int connFlags = payload.readInt();
        pocketComm.initFlags(globalFlags, connFlags, 0);

        handshakeDone = false;
        protocolCheck = new SotiProtocolCheck(check);
        protocolCheck.set(false, SotiProtocolCheck.getRand());

        if (getPassword() != null) {
            notifyEvent(RemoteControlEventListener.LOGIN_REQUIRED, null);
            finishHandshakeStep(SotiReturnCode.PCR_LOGIN_REQUIRED);
        } else {
            finishHandshakeStep(askToAccept());
        }
    }

    private void onLogin() throws IOException {
        if (protocolCheck == null || handshakeDone) {
            pocketComm.sendResponse(SotiReturnCode.PCR_ERROR);
            return;
        }
        final String password = getPassword();
        if (password == null || password.equals(pocketComm.getPayload().readString())) {
            finishHandshakeStep(askToAccept());
        } else {
            finishHandshakeStep(SotiReturnCode.PCR_LOGIN_FAILED);
        }
    }

    @Nullable
    private String getPassword() {
        final Binding<RemoteControlAccessPolicy> policy =
                BaseApplication.getInjector().getExistingBinding(Key.get(RemoteControlAccessPolicy.class));
        return policy == null ? null : policy.getProvider().get().getPassword();
    }

    /**
     * Each listener is asked in turn; the first answer other than IDYES refuses.
     */
    private int askToAccept() {
        for (final RemoteControlEventListener listener : eventListeners) {
            final int answer = listener.askMessageBox(MB_YESNO_QUESTION, CAPTION,
                    "Accept the remote control connection?", ASK_ACCEPT_CONNECTION, ACCEPT_TIMEOUT_SECONDS);
            if (answer != IDYES) {
                return SotiReturnCode.PCR_LOGIN_REJECTED;
            }
        }
        return SotiReturnCode.PCR_OK;
    }

    /**
     * Answers the connect or login request; any result but OK or a password request ends the
     * session.
     */
    private void finishHandshakeStep(final int result) throws IOException {
        final SotiDataBuffer answer = new SotiDataBuffer();
        answer.write(protocolCheck.toByteArray());
        answer.writeInt(configuration.getRemoteControlConfiguration());
        pocketComm.sendResponse(result, answer);

        if (result == SotiReturnCode.PCR_OK) {
            pocketComm.setEncryptionCode(protocolCheck.get(false));
            pocketComm.setDecryptionCode(protocolCheck.get(true));
            handshakeDone = true;
            notifyEvent(RemoteControlEventListener.HANDSHAKE_DONE, null);
        } else if (result != SotiReturnCode.PCR_LOGIN_REQUIRED) {
            logger.info("[RemoteControlCmdEngine][finishHandshakeStep] - connection refused: %d", result);
            running = false;
        }
    }

    private void notifyEvent(final int type, final String param) {
        for (final RemoteControlEventListener listener : eventListeners) {
            listener.eventUpdate(type, param);
        }
    }
}
