/*
 * Guice module declared with the multiuser id and a JELLY_BEAN_MR1 minimum platform; configure
 * binds McMultiUserManager to JbMultiUserManager in Singleton scope, so every injection shares one
 * instance.
 */
package net.quaritor.mobicontrol.multiuser;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

@Id("multiuser")
@PlatformSignatureRequired
@CompatiblePlatform(min = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Plus41MultiUserModule extends BaseMultiUserModule {
	@Override
	protected void configure() {
		bind(McMultiUserManager.class).to(JbMultiUserManager.class).in(Singleton.class);
	}
}
