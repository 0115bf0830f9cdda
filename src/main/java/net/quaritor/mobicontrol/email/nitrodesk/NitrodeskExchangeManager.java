/*
 * Sends XML command strings to the mail agent's service and keeps this app registered with it.
 * doCommand first checks whether the last successful registration is older than
 * REGISTER_EXPIRE_WINDOW. If it is, registerClient finds which agent package is installed, builds
 * a RegisterRequest and calls doRegister. The time is stamped only when both that call and the
 * client service's own registration result succeed. Services come from the ExternalService base
 * through getService with an Intent that names its component, and getFromBinder adapts the binder
 * to the AIDL interface.
 */
package net.quaritor.mobicontrol.email.nitrodesk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.garravel.android.aidl.IMDMAgentService;
import com.garravel.android.aidl.MCNitroDeskClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.service.ExternalService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manage the interaction with the Touchdown agent.
 */
public class NitrodeskExchangeManager extends ExternalService<IMDMAgentService> {

    /**
     * Candidate agent packages; getTouchdownPackageName tries them in the order V3X, V2X, V1X and
     * uses the first one installed.
     */
    private static final String NITRODESK_ANDROID_V1X = "com.nitrodesk.nitroid";
    private static final String NITRODESK_ANDROID_V2X = "com.nitrodesk.droid20.nitroid";
    private static final String NITRODESK_ANDROID_V3X = "com.nitrodesk.honey.nitroid";
    private static final String NITRODESK_MDM_AGENT_SERVICE_NAME = "com.garravel.android.aidl.MDMAgentService";

    //Time after which a registration with the Nitrodesk MDM Agent is considered expired, in milliseconds.
    private static final long REGISTER_EXPIRE_WINDOW = 5000;

    private final Context context;
    private final Logger logger;
    /**
     * Milliseconds of the last successful registration, with 0 meaning none. isRegistrationExpired
     * treats 0 as expired because the current time is far more than 5000 ms past it.
     */
    private long registerTimestamp;

    /**
     * Exception which indicates that TouchDown is not installed on the device
     */
    public static class TDNotInstalledException extends IOException {
        private static final long serialVersionUID = 1L;

        public TDNotInstalledException(final String msg) {
            super(msg);
        }
    }

    @Inject
    public NitrodeskExchangeManager(@NotNull final Context context,
                                    @NotNull final Logger logger) {
        super(context, logger);
        this.context = context;
        this.logger = logger;
        // Starting at 0 makes the first doCommand register before it sends anything.
        resetRegistrationTimestamp();
    }

    @Override
    protected IMDMAgentService getFromBinder(final IBinder service) {
        return IMDMAgentService.Stub.asInterface(service);
    }

    /**
     * Send a command to the Nitrodesk Touchdown agent.
     *
     * @param cmd The command to send to the agent.
     * @return The result of the command.
     */
    @Nullable
    public ServiceResponse doCommand(final String cmd) throws RemoteException, TDNotInstalledException {
        // Registration is renewed by elapsed time alone. Only registerClient updates the
        // timestamp, so a command sent 6000 ms after the last registration re-registers even if
        // other commands ran in between.
        if (isRegistrationExpired()) {
            if (!registerClient()) {
                logger.warn("[%s][doCommand] Failed, Nitrodesk Service is not available. ", getClass());
                // A failed registration returns null rather than throwing, but a missing agent
                // package still throws TDNotInstalledException from registerClient.
                return null;
            }
            logger.debug("[%s][doCommand] run command on new registration. ", getClass());
        }

        logger.debug("[%s][doCommand] cmd: [%s]", getClass(), cmd);
        // The Intent is built from the request returned by
        // MCNitroDeskClientService.getServerRegistry, not from one created here.
        return getService(buildServerIntent(MCNitroDeskClientService.getServerRegistry())).doCommand(cmd);

    }

    /**
     * Register the service with the Nitrodesk Agent.
     *
     * @param regRequest The parameters for the registration.
     * @return <code>true</code> if the registration succeeded.
     */
    public boolean doRegister(final RegisterRequest regRequest) throws RemoteException {
        // Response code 0 is the only success; a null response or any other code is logged and
        // gives false.
        final ServiceResponse resp = getService(buildServerIntent(regRequest)).doRegister(regRequest);
        if (resp == null) {
            logger.error("[%s][doRegister] MDM Agent Server response : null", getClass());
        } else if (resp.getResponseCode() == 0) {
            logger.debug("[%s][doRegister] Success", getClass());
            return true;
        } else {
            logger.debug("[%s][doRegister] MDM Agent Server response : [%d : %s]", getClass(), resp.getResponseCode(), resp.getResponseMessage());
        }

        return false;
    }

    /**
     * Force registration with the Touchdown agent. the return result indicates whenever MCNitroDeskClientService binder ready
     */
    private boolean registerClient() throws RemoteException, TDNotInstalledException {
        logger.debug("[%s][registerClient] Force registration procedure. ", getClass());
        final RegisterRequest regReq = new RegisterRequest();

        regReq.agentPackageName = getTouchdownPackageName();
        regReq.agentServiceClassName = NITRODESK_MDM_AGENT_SERVICE_NAME;
        // A missing package aborts with an exception before doRegister requests any service.
        if (regReq.agentPackageName == null) {
            throw new TDNotInstalledException("Nitrodesk TouchDown app is not installed");
        }
        regReq.clientPackageName = context.getPackageName();
        regReq.clientServiceClassName = MCNitroDeskClientService.class.getName();
        regReq.isResponse = 0;
        regReq.clientName = "SOTI";

        // && short-circuits, so syncRegistrationResult is only consulted after doRegister
        // succeeds. On failure the timestamp is reset, so the next command registers again.
        final boolean result = doRegister(regReq) && MCNitroDeskClientService.syncRegistrationResult(logger);
        if (result) {
            setRegistrationTimestamp();
        } else {
            resetRegistrationTimestamp();
        }
        logger.debug("[%s][registerClient] registration [%s] ", getClass(), result ? "Success" : "Failed");
        return result;
    }

    private boolean isRegistrationExpired() {
        return System.currentTimeMillis() - registerTimestamp > REGISTER_EXPIRE_WINDOW;
    }

    private void setRegistrationTimestamp() {
        registerTimestamp = System.currentTimeMillis();
    }

    private void resetRegistrationTimestamp() {
        registerTimestamp = 0;
    }

    private static Intent buildServerIntent(final RegisterRequest regRequest) {
        // The client name serves as the Intent action, while the agent package and service class
        // fix the target component.
        final Intent intentExchangeService = new Intent(regRequest.clientName);
        intentExchangeService.setClassName(regRequest.agentPackageName, regRequest.agentServiceClassName);
        return intentExchangeService;
    }

    /*
     * To successfully talk with TouchDown, we need to find out first what package is installed for
     * the TD application
     */
    private String getTouchdownPackageName() {
        PackageInfo pi = null;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Each failed lookup is logged at debug level and falls through to the next package;
            // null is returned when none is installed.
            pi = packageManager.getPackageInfo(NITRODESK_ANDROID_V3X, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            logger.debug(ex.getMessage());
        }
        if (pi == null) {
            try {
                pi = packageManager.getPackageInfo(NITRODESK_ANDROID_V2X, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                logger.debug(ex.getMessage());
            }
        }
        if (pi == null) {
            try {
                pi = packageManager.getPackageInfo(NITRODESK_ANDROID_V1X, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                logger.debug(ex.getMessage());
            }
        }

        return pi != null ? pi.packageName : null;
    }
}
