/*
 * Download handler for unsupported or missing schemes; every download attempt fails with a
 * ResourceException naming the scheme.
 */
package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.net.URI;

/**
 * Instance of this class handles all unsupported protocols.
 */
class NullResourceManager extends BaseResourceManager
{

    public NullResourceManager(URI uri)
    {
        super(uri);
    }

    @Override
    protected void doDownload(File destFile) throws ResourceException
    {
        // A relative URI has no scheme, so the message then reads 'null'.
        throw new ResourceException("No implementation for '" + getSourceURI().getScheme() + "' protocol.");
    }
}
