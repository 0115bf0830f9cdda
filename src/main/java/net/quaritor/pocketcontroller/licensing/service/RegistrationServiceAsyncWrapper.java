/*
 * Moves blocking RegistrationService calls off the caller's thread. Each public method wraps its
 * argument and handler in a Runnable and submits it to one single-thread executor. The Runnable
 * calls the service synchronously, then passes the outcome to the handler on that worker thread.
 * Handlers therefore run off the caller's thread, and requests of both kinds run one at a time in
 * submission order.
 */
package net.quaritor.pocketcontroller.licensing.service;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.InstallationInstructionsInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationInfo;

/**
 * Asynchronous wrapper above {@link RegistrationService}, can be called from UI thread.
 */
public class RegistrationServiceAsyncWrapper
{
    private final ExecutorService executor;
    private final RegistrationService service;

    @Inject
    public RegistrationServiceAsyncWrapper(Logger logger, RegistrationService service)
    {
        // One worker thread per wrapper instance. With the Guice singleton binding, a slow
        // registration call holds back any queued installation-instructions request until it
        // returns.
        this.executor = Executors.newSingleThreadExecutor();
        this.service = service;
    }

    public void registerUser(RegistrationInfo registrationInfo, RegisterUserResponseHandler handler)
    {
        executor.submit(new RegisterUserRequest(registrationInfo, handler));
    }

    public void sendInstallationInstructions(InstallationInstructionsInfo installationInstructionsInfo,
                                           SendInstallationInstructionsResponseHandler handler)
    {
        executor.submit(new SendInstallationInstructionsRequest(installationInstructionsInfo, handler));
    }

    /**
     * Holds the argument and the callback for one queued request. Each subclass's run() calls the
     * service with param and then hands the outcome to handler.
     */
    private abstract class ServiceRequestContext<Param, Handler> implements Runnable
    {
        protected final Handler handler;
        protected final Param param;

        public ServiceRequestContext(Param param, Handler handler)
        {
            this.handler = handler;
            this.param = param;
        }
    }

    private class RegisterUserRequest extends ServiceRequestContext<RegistrationInfo, RegisterUserResponseHandler>
    {
        public RegisterUserRequest(RegistrationInfo registrationInfo, RegisterUserResponseHandler handler)
        {
            super(registrationInfo, handler);
        }

        @Override
        public void run()
        {
            ServiceResponse<AccountInfo> serviceMethodResponse = service.registerUser(param);
            // Passes the Error and the AccountInfo separately. The AccountInfo may be null, for
            // example when the call ended in an internal error.
            handler.handleRegisterUserResponse(serviceMethodResponse.getResult(), serviceMethodResponse.getResponse());
        }
    }

    private class SendInstallationInstructionsRequest
            extends ServiceRequestContext<InstallationInstructionsInfo, SendInstallationInstructionsResponseHandler>
    {
        public SendInstallationInstructionsRequest(InstallationInstructionsInfo installationInstructionsInfo,
                                                   SendInstallationInstructionsResponseHandler handler)
        {
            super(installationInstructionsInfo, handler);
        }

        @Override
        public void run()
        {
            ServiceResponse serviceMethodResponse = service.sendInstallationInstructions(param);
            // Only the Error reaches the handler; any response body is dropped here.
            handler.handleSendInstallationInstructionsResponse(serviceMethodResponse.getResult());
        }
    }
}
