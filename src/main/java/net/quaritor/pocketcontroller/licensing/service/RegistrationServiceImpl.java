/*
 * Performs the registration service calls as JSON requests. serviceMethodCall serializes the
 * argument, builds the URL from a base and a method name, sends it through ServiceTransport, and
 * turns the reply into a ServiceResponse. Any failure along that path becomes an INTERNAL_ERROR
 * result rather than an exception, so callers always get a ServiceResponse with a non-null Error.
 * registerUser then lets an error reported inside the reply body override that result, and unwraps
 * the AccountInfo.
 */
package net.quaritor.pocketcontroller.licensing.service;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.Error;
import net.quaritor.pocketcontroller.licensing.service.contracts.InstallationInstructionsInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationResult;
import net.quaritor.pocketcontroller.licensing.service.json.ObjectFactory;
import net.quaritor.pocketcontroller.licensing.service.transport.ServiceTransport;
import net.quaritor.pocketcontroller.licensing.service.utils.UrlBuilder;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;

public class RegistrationServiceImpl implements RegistrationService
{
    /**
     * Method names that UrlBuilder.build appends to the base URL to form each endpoint.
     */
    public static class Methods
    {
        public static String REGISTER_USER = "registerUser";
        public static String SEND_INSTALLATION_INSTRUCTIONS = "sendInstallationInstructionsV2";}

    private static final String URL = "https://licensing.example/PocketController/PocketControllerActivationService.svc/restV2";

    private final ServiceTransport transport;
    private final Logger logger;
    private final ObjectFactory objectFactory;
    private final PocketControllerSettings settings;

    @Inject
    public RegistrationServiceImpl(ServiceTransport transport, Logger logger, PocketControllerSettings settings) {
        this.transport = transport;
        this.logger = logger;
        this.settings = settings;
        this.objectFactory = new ObjectFactory(logger);
    }

    private <Response, Request> ServiceResponse<Response> serviceMethodCall(String method, Request methodArgument,
                                                          Class<Response> responseClass)
    {
        ServiceResponse serviceResponse;
        try
        {
            logger.debug("[RegistrationService][%s] request: %s", method , methodArgument.toString());
            String request = objectFactory.serialize(methodArgument);
            // The URL constant goes to settings.getRegistrationServiceUrl, and its return value is
            // the base used for every call.
            String url = UrlBuilder.build(settings.getRegistrationServiceUrl(URL), method);
            logger.debug("[RegistrationService][%s] url: %s", method, url);
            String jsonFormattedResponse = transport.request(url, request);
            logger.debug("[RegistrationService][%s] response: %s", method, jsonFormattedResponse);
            // getServiceResponse runs inside the try, so its own failures, such as a null body
            // reaching isEmpty(), are also reported as INTERNAL_ERROR.
            serviceResponse = getServiceResponse(jsonFormattedResponse, responseClass);
        }
        catch (Exception e)
        {
            // Catches everything, including a null methodArgument failing at toString(). The
            // response is null, so callers see no payload.
            serviceResponse = new ServiceResponse(null, internalError());
            logger.error("serviceMethodCall: failed to call method [%s]", e, method);
        }
        return serviceResponse;
    }


    private Error internalError()
    {
        return new Error(Error.Code.INTERNAL_ERROR, "Unknown error");
    }

    private Error noError()
    {
        return new Error(Error.Code.NO_ERROR, "");
    }

    private <Response> ServiceResponse getServiceResponse(String jsonFormattedResponse, Class<Response> responseClass)
    {
        // Starts pessimistic: the result stays INTERNAL_ERROR unless one of the success checks
        // below passes.
        Error result = internalError();
        Response response = null;

        boolean isResponseExpected = responseClass != null;

        // An expected response must be valid JSON; otherwise the response must be empty to count as success.
        if (isResponseExpected)
        {
            if (objectFactory.isJsonValid(jsonFormattedResponse))
            {
                response = objectFactory.deserialize(jsonFormattedResponse, responseClass);
                result = noError();
            }
        } else
        {
            // A call that expects no payload succeeds only on an empty body. For example, a reply
            // of "{}" to sendInstallationInstructions yields INTERNAL_ERROR.
            if (jsonFormattedResponse.isEmpty())
            {
                result = noError();
            }
        }

        return new ServiceResponse<Response>(response, result);
    }

    @Override
    public ServiceResponse sendInstallationInstructions(InstallationInstructionsInfo installationInstructionsInfo)
    {
        // Passing null as the response class selects the empty-body success rule in
        // getServiceResponse.
        return serviceMethodCall(Methods.SEND_INSTALLATION_INSTRUCTIONS, installationInstructionsInfo, null);
    }

    private AccountInfo getAccountInfoFromRegistrationResult(RegistrationResult registrationResult)
    {
        return (registrationResult != null) ? registrationResult.getAccountInfo() : null;
    }

    @Override
    public ServiceResponse registerUser(RegistrationInfo registrationInfo) {
        ServiceResponse<RegistrationResult> serviceResponseWithResult = serviceMethodCall(Methods.REGISTER_USER,
                registrationInfo, RegistrationResult.class);

        Error clientSideError = getClientSideRegistrationResult(serviceResponseWithResult);
        Error serviceSideError = getServiceSideRegistrationResult(serviceResponseWithResult);

        // The service-side error wins whenever the deserialized RegistrationResult carries one;
        // otherwise the transport-level result stands. For example, unparseable JSON leaves the
        // response null, so no service-side error exists and the result is INTERNAL_ERROR. Valid
        // JSON whose getError() is non-null yields that Error.
        serviceResponseWithResult.setResult((serviceSideError != null) ? serviceSideError : clientSideError);

        AccountInfo accountInfo = getAccountInfoFromRegistrationResult(serviceResponseWithResult.getResponse());

        // Rewraps the reply so callers get an AccountInfo, which is null whenever no
        // RegistrationResult was deserialized.
        return new ServiceResponse<AccountInfo>(accountInfo, serviceResponseWithResult.getResult());
    }

    private Error getServiceSideRegistrationResult(ServiceResponse<RegistrationResult> serviceResponseWithResult)
    {
        Error result = null;
        if (serviceResponseWithResult.getResponse() != null)
        {
            result = serviceResponseWithResult.getResponse().getError();
        }

        return result;
    }

    private Error getClientSideRegistrationResult(ServiceResponse<RegistrationResult> serviceResponseWithResult)
    {
        return serviceResponseWithResult.getResult();
    }
}
