/*
 * Pairs a possibly null payload with an Error. The payload is fixed, but setResult lets
 * registerUser replace the error after the reply is examined.
 */
package net.quaritor.pocketcontroller.licensing.service;

import net.quaritor.pocketcontroller.licensing.service.contracts.Error;

public class ServiceResponse<T>
{
    private final T response;
    private Error error;

    public ServiceResponse(T response, Error error)
    {
        this.response = response;
        this.error = error;
    }

    public T getResponse()
    {
        return response;
    }

    public Error getResult()
    {
        return error;
    }

    public void setResult(Error error)
    {
        this.error = error;
    }

}
