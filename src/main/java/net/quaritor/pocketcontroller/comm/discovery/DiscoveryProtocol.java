/*
 * Implements the discovery exchange over a connected stream. readRequest takes a 4-byte length
 * header and then the payload, validateRequest checks that the payload's string equals the request
 * keyword, buildResponse serializes the device's DiscoveryInfo, and sendResponse writes it back
 * with its own length prefix. Callers use them in that order on one stream.
 */
package net.quaritor.pocketcontroller.comm.discovery;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.pocketcontroller.comm.InputOutputStream;

public class DiscoveryProtocol {

  private static final String REQUEST_KEYWORD = "PCPROANDROID";
  private static final int PACKAGE_HEADER_LENGTH = 4; // bytes

  private final DiscoveryInfo discoveryInfo;

  public DiscoveryProtocol() {
    discoveryInfo = new DiscoveryInfo();
  }

  public SotiDataBuffer readRequest(final InputOutputStream ios) throws IOException {
    final SotiDataBuffer requestData = new SotiDataBuffer();
    byte[] headerData = new byte[PACKAGE_HEADER_LENGTH];
    ios.read(headerData, 0, PACKAGE_HEADER_LENGTH);
    requestData.write(headerData);
    requestData.rewind();
    int packageSize = requestData.readInt();
    // The payload may be no longer than the encoded keyword itself; e.g. a header of -1, or one
    // byte over that length, throws before any payload is read.
    if (packageSize < 0 || packageSize > getMaxRequestSize()) {
      throw new IOException("Invalid discovery request size: " + packageSize);
    }
    requestData.reset();
    requestData.ensureCapacity(packageSize);
    int bytesRead = ios.read(requestData.getRawData(), 0, packageSize);
    // Length is set to the bytes this single read actually returned, then rewound so
    // validateRequest reads the string from the start.
    requestData.setLength(bytesRead);
    requestData.rewind();
    return requestData;
  }

  private static int getMaxRequestSize() throws IOException {
    final SotiDataBuffer expectedRequest = new SotiDataBuffer();
    expectedRequest.writeString(REQUEST_KEYWORD);
    return expectedRequest.getLength();
  }

  public boolean validateRequest(final SotiDataBuffer requestBuffer) throws IOException {
    final String discoveryRequest = requestBuffer.readString();
    return discoveryRequest.equals(REQUEST_KEYWORD);
  }

  public void sendResponse(final InputOutputStream ios, final SotiDataBuffer discoveryInfo) throws IOException {
    final SotiDataBuffer response = new SotiDataBuffer();
    final int packageSize = discoveryInfo.getLength();
    // Response frame is an int length prefix followed by the payload bytes, all sent in one write.
    response.writeInt(packageSize);
    response.ensureCapacity(packageSize);
    response.write(discoveryInfo.getRawData(), 0, packageSize);
    ios.write(response.getRawData(), 0, response.getLength());
  }


  public SotiDataBuffer buildResponse() throws IOException {
    final KeyValueString keyValueString = discoveryInfo.asKeyValueString();
    final String response = keyValueString.serialize();
    final SotiDataBuffer serializedResponse = new SotiDataBuffer();
    serializedResponse.writeString(response);

    return serializedResponse;
  }
}
