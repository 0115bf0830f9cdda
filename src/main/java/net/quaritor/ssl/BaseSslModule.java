/*
 * Sets up the shared SSL bindings for Guice: the SSL context factory, hostname verifier, root
 * certificate storage and manager, and trust dialog manager. It also binds one certificate store
 * per PKI qualifier and a string-keyed map of trust checkers. The class is abstract, and all these
 * bindings are made in configure().
 */
package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.ssl.certificate.AppCatalogUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedStoreProvider;
import net.quaritor.ssl.certificate.EnterpriseCertificateStoreProvider;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlCertificateStoreProvider;
import net.quaritor.ssl.certificate.MobiControlPKI;

/**
 * Common SSL configuration module.
 */
public abstract class BaseSslModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(SslContextFactory.class).to(MobiControlSslContextFactory.class).in(Singleton.class);

		bind(DefaultHostnameVerifier.class).in(Singleton.class);

		createTrustCheckers();

		bind(RootCertificateStorage.class).in(Singleton.class);
		bind(RootCertificateManager.class).in(Singleton.class);

		// The unqualified store and the MobiControlPKI store use the same provider class, so
		// injecting a plain CertificateStore gives the MobiControl store type.
		bind(CertificateStore.class).toProvider(MobiControlCertificateStoreProvider.class).in(Singleton.class);
		bind(CertificateStore.class).annotatedWith(MobiControlPKI.class).toProvider(MobiControlCertificateStoreProvider.class).in(Singleton.class);
		bind(CertificateStore.class).annotatedWith(EnterprisePKI.class).toProvider(EnterpriseCertificateStoreProvider.class).in(Singleton.class);
		bind(CertificateStore.class).annotatedWith(DeploymentServerUserTrustedPKI.class).toProvider(DeploymentServerUserTrustedStoreProvider.class).in(Singleton.class);
		bind(CertificateStore.class).annotatedWith(AppCatalogUserTrustedPKI.class).toProvider(AppCatalogUserTrustedStoreProvider.class).in(Singleton.class);

		bind(TrustDialogManager.class).in(Singleton.class);
	}

	public void createTrustCheckers() {
		// Each checker is keyed by its simple class name. Only ThirdPartyTrustChecker is a
		// singleton; the others are unscoped, so Guice builds a new instance each time the map is
		// provided.
		final MapBinder<String, DelegatingTrustChecker> binder = MapBinder.newMapBinder(binder(), String.class, DelegatingTrustChecker.class);
		binder.addBinding(ThirdPartyTrustChecker.class.getSimpleName()).to(ThirdPartyTrustChecker.class).in(Singleton.class);
		binder.addBinding(MobiControlTrustChecker.class.getSimpleName()).to(MobiControlTrustChecker.class);
		binder.addBinding(EnterpriseTrustChecker.class.getSimpleName()).to(EnterpriseTrustChecker.class);
		binder.addBinding(DeploymentServerUserTrustedChecker.class.getSimpleName()).to(DeploymentServerUserTrustedChecker.class);
		binder.addBinding(AppCatalogUserTrustedChecker.class.getSimpleName()).to(AppCatalogUserTrustedChecker.class);
	}
}
