/*
 * Forwards each request unchanged to HttpUtils.postJSON and returns its result.
 */
package net.quaritor.pocketcontroller.licensing.service.transport;

import java.io.IOException;

import net.quaritor.pocketcontroller.licensing.service.utils.HttpUtils;

public class ServiceTransportImpl implements ServiceTransport {

    /**
     * Package-private, so only code in this package can construct it.
     */
    ServiceTransportImpl() {
    }

    @Override
    public String request(String url, String data) throws IOException {
        return HttpUtils.postJSON(url, data);
    }
}
