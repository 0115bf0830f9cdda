/*
 * Supplies a certificate store backed by the file named by this class's constant in the app data
 * folder. The provider is a singleton, but each get() call still builds a new FileCertificateStore
 * that reads the file on first access, so instances do not share in-memory entries.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import net.quaritor.mobicontrol.environment.AndroidEnvironment;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provides the file-based MobiControl Certificate Store
 */
@Singleton
public class MobiControlCertificateStoreProvider implements Provider<CertificateStore> {


	public static final String MOBICONTROL_KEYSTORE = "mobicontrol.bks";
	private final Logger logger;
	private final AndroidEnvironment androidEnvironment;


	@Inject
	public MobiControlCertificateStoreProvider(final Logger logger, final AndroidEnvironment androidEnvironment) {

		this.logger = logger;
		this.androidEnvironment = androidEnvironment;
	}

	@Override
	public CertificateStore get() {
		return new FileCertificateStore(logger, new File(androidEnvironment.getAppDataFolder(), MOBICONTROL_KEYSTORE));
	}


}
