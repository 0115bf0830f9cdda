package net.quaritor.mobicontrol.resource;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.security.TLSSocketFactory;
import net.quaritor.ssl.AppCatalogX509TrustManagerProvider;

import org.jetbrains.annotations.NotNull;

public class ResourceManagerProcessor {

    private final AppCatalogX509TrustManagerProvider trustManagerProvider;
    private final Logger logger;

    @Inject
    public ResourceManagerProcessor(AppCatalogX509TrustManagerProvider trustManagerProvider, Logger logger) {
        this.trustManagerProvider = trustManagerProvider;
        this.logger = logger;
    }

    /**
     * Function takes URI and passes the processing further by scheme.
     * @param urlString URL to download.
     * @return Returns the {@link BaseResourceManager}.
     * @throws URISyntaxException
     */
    public ResourceManager fromString(String urlString) throws URISyntaxException {
        // Throws URISyntaxException for malformed strings; nothing is connected here.
        URI uri = new URI(urlString);
        return fromUri(uri);
    }

    /**
     * Function takes URI and passes the processing further by scheme.
     * @param uri URI to download.
     * @return Returns the {@link BaseResourceManager}.
     */
    public ResourceManager fromUri(@NotNull URI uri)
    {
        // Never null: unsupported schemes get a manager that fails on download, not here.
        BaseResourceManager manager;

        // relative URIs have no scheme and are handled as unsupported
        String scheme = uri.getScheme();
        // URI schemes are case-insensitive, so "HTTPS" also selects https.
        Optional<ProtocolType> protocol = ProtocolType.forName(scheme == null ? null : scheme.toLowerCase());

        if (!protocol.isPresent()) {
            manager = new NullResourceManager(uri);
        } else {
            switch (protocol.get()) {
                case http:
                    manager = new HttpResourceManager(uri);
                    break;
                case https:
                    // The trust manager is created per host, so each HTTPS manager validates
                    // against its own host.
                    String hostName = uri.getHost();
                    X509TrustManager trustManager = trustManagerProvider.createForHost(hostName);
                    // Each HTTPS manager gets its own socket factory.
                    TLSSocketFactory factory = new TLSSocketFactory(trustManager, logger);
                    manager = new HttpsResourceManager(uri, factory);
                    break;
                // ftp and ftps land here and fail only when a download is attempted.
                default:
                    manager = new NullResourceManager(uri);
            }
        }

        return manager;
    }
}
