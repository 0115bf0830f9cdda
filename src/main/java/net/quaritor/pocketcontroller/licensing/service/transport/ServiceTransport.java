/*
 * Sends a data string to a URL and returns the reply as a string, or throws IOException.
 */
package net.quaritor.pocketcontroller.licensing.service.transport;

import java.io.IOException;

public interface ServiceTransport {

    String request(String url, String data) throws IOException;
}
