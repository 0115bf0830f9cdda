/*
 * Simulates a registration rejected because the device quota is full. The account shows 10 of 10
 * devices in use with an expiry set to construction time, together with error code 12.
 */
package net.quaritor.pocketcontroller.licensing.service.transport.simulator.configuration;

import java.util.Date;

import net.quaritor.pocketcontroller.licensing.service.contracts.AccountInfo;
import net.quaritor.pocketcontroller.licensing.service.contracts.Error;
import net.quaritor.pocketcontroller.licensing.service.contracts.RegistrationResult;

public class NumberOfDevicesExceededConfiguration extends BaseConfiguration {

    public NumberOfDevicesExceededConfiguration() {
        AccountInfo toManyDevicesResponse = new AccountInfo(10, 10, new Date());
        RegistrationResult toManyDevicesResult = new RegistrationResult(toManyDevicesResponse,
                new Error(Error.Code.NUMBER_OF_DEVICES_EXCEEDED, "Number of Devices Exceeded Simulation"));
        String deviceNumberExceededResponseJson = convertToJson(toManyDevicesResult);
        setRegistrationResponse(deviceNumberExceededResponseJson);
        // Installation instructions get an empty response.
        setSendInstallationInstructionsResponse("");
    }
}
