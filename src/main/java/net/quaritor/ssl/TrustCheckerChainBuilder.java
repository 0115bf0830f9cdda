/*
 * Assembles ordered lists of trust checkers from an injected map keyed by each checker class's
 * simple name. Checkers are chosen by the TLS mode bits, which are read from
 * RootCertificateStorage on each call. The internal list holds the enterprise checker and then the
 * MobiControl checker, and the base list adds the third-party checker. The deployment server and
 * app catalog lists each append their own user-trusted checker last. setup passes the key store
 * password to every checker in the map.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Builds chains of certificate checkers according to the current TLS mode.
 */
class TrustCheckerChainBuilder {
    /**
     * Bit values of the TLS mode mask. For example, a mode of 5 (1|4) enables MobiControl and
     * third-party trust but not enterprise.
     */
    private static final int TLS_MODE_ENTERPRISE = 2;
    private static final int TLS_MODE_THIRD_PARTY_TRUSTED = 4;
    private static final int TLS_MODE_MOBICONTROL = 1;

    private final Map<String, DelegatingTrustChecker> allCheckers;
    private final Logger logger;
    private final RootCertificateStorage rootCertificateStorage;

    @Inject
    TrustCheckerChainBuilder(
            @NotNull Map<String, DelegatingTrustChecker> allCheckers,
            @NotNull Logger logger,
            @NotNull RootCertificateStorage rootCertificateStorage) {
        this.allCheckers = allCheckers;
        this.logger = logger;
        this.rootCertificateStorage = rootCertificateStorage;
    }

    private static boolean isEnterpriseEnabled(int tlsMode) {
        return (tlsMode & TLS_MODE_ENTERPRISE) != 0;
    }

    private static boolean isThirdPartyTrustedEnabled(int tlsMode) {
        return (tlsMode & TLS_MODE_THIRD_PARTY_TRUSTED) != 0;
    }

    private static boolean isMobiControlEnabled(int tlsMode) {
        return (tlsMode & TLS_MODE_MOBICONTROL) != 0;
    }

    /**
     * Gathers the accepted issuers of every checker in the deployment server chain that has a
     * trust manager. Checkers without one add nothing.
     */
    public List<X509Certificate> getAcceptedIssuers() {
        List<X509Certificate> certs = new ArrayList<>();

        Collection<DelegatingTrustChecker> list = buildDeploymentServerCheckersList();
        for (DelegatingTrustChecker ch : list) {
            X509TrustManager manager = ch.getX509TrustManager();
            if (manager != null) {
                certs.addAll(Arrays.asList(manager.getAcceptedIssuers()));
            }
        }
        return certs;
    }

    /**
     * Builds the chain of checkers for the deployment server.
     *
     * @return list of checkers.
     */
    public Collection<DelegatingTrustChecker> buildDeploymentServerCheckersList() {
        // For example, with TLS mode 3 the list is enterprise, then MobiControl, then the
        // deployment server user-trusted checker, which is added whatever the mode.
        Collection<DelegatingTrustChecker> dsCheckers = new ArrayList<>();

        dsCheckers.addAll(buildBaseCheckersList());

        add(dsCheckers, DeploymentServerUserTrustedChecker.class.getSimpleName());

        return dsCheckers;
    }

    public Collection<DelegatingTrustChecker> buildInternalCheckers() {
        int tlsMode = rootCertificateStorage.getTlsMode();
        Collection<DelegatingTrustChecker> checkers = new ArrayList<>();

        if (isEnterpriseEnabled(tlsMode)) {
            add(checkers, EnterpriseTrustChecker.class.getSimpleName());
        }

        if (isMobiControlEnabled(tlsMode)) {
            add(checkers, MobiControlTrustChecker.class.getSimpleName());
        }

        return checkers;
    }

    /**
     * Builds the chain of checkers for the App catalog.
     *
     * @return list of checkers
     */
    public Collection<DelegatingTrustChecker> buildAppCatalogCheckers() {
        Collection<DelegatingTrustChecker> delegatingTrustCheckers = buildBaseCheckersList();

        add(delegatingTrustCheckers, AppCatalogUserTrustedChecker.class.getSimpleName());
        return delegatingTrustCheckers;
    }

    /**
     * Every checker in the map is set up, including ones that the current TLS mode leaves out of
     * all chains.
     */
    public void setup(char[] password) {
        for (DelegatingTrustChecker checker : allCheckers.values()) {
            checker.setupTrustManager(password);
        }
    }

    private void add(Collection<DelegatingTrustChecker> checkers, String checkerName) {
        // A name missing from the map is logged and skipped, so the chain comes out shorter
        // instead of failing.
        Optional<DelegatingTrustChecker> checkerOptional = Optional.fromNullable(allCheckers.get(checkerName));
        if (checkerOptional.isPresent()) {
            checkers.add(checkerOptional.get());
        } else {
            logger.warn("[TrustCheckerChainBuilder][addCheckerByName] checker [%s] could not be found", checkerName);
        }

    }

    private Collection<DelegatingTrustChecker> buildBaseCheckersList() {
        int tlsMode = rootCertificateStorage.getTlsMode();
        // buildInternalCheckers returns a new list each time, so adding to it here changes nothing
        // shared.
        Collection<DelegatingTrustChecker> checkers = buildInternalCheckers();

        if (isThirdPartyTrustedEnabled(tlsMode)) {
            add(checkers, ThirdPartyTrustChecker.class.getSimpleName());
        }

        return checkers;
    }
}
