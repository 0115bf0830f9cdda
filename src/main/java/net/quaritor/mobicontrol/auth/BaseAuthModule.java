package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.auth.command.ResetPasswordCommand;
import net.quaritor.mobicontrol.auth.command.SetAuthCommand;
import net.quaritor.mobicontrol.auth.command.UnlockCommand;
import net.quaritor.mobicontrol.auth.receiver.PasswordOrPolicyChangedListener;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the "auth" modules: the device password policy, its "auth" apply handler, the
 * __setauth, resetpassword and unlock commands, the expiry checks and the policy dialog. Each
 * module picks the policy manager and storage of its platform.
 */
public abstract class BaseAuthModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(PasswordPolicyManager.class).to(getPasswordPolicyManager()).in(Singleton.class);
        bind(PasswordPolicyStorage.class).to(getPasswordPolicyStorage()).in(Singleton.class);
        bind(new TypeLiteral<Set<PasswordQuality>>() { }).annotatedWith(PasswordQualities.class).toInstance(getPasswordQualities());
        bind(PasswordQualityManager.class).in(Singleton.class);
        bind(PasswordPolicyProcessor.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(Auth.class).to(PasswordPolicyProcessor.class);
        bind(PasswordPolicyNotificationManager.class).in(Singleton.class);
        bind(PasswordOrPolicyChangedListener.class).in(Singleton.class);
        bind(FailedPasswordService.class).in(Singleton.class);
        bind(PasswordExpirationManager.class).in(Singleton.class);
        bind(ExpiringPasswordPolicyScheduler.class).in(Singleton.class);

        getApplyCommandBinder().addBinding(ApplyAuthSettingsHandler.NAME).to(ApplyAuthSettingsHandler.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(SetAuthCommand.NAME).to(SetAuthCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ResetPasswordCommand.NAME).to(ResetPasswordCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(UnlockCommand.NAME).to(UnlockCommand.class).in(Singleton.class);
        getPolicyCheckerBinder().addBinding().to(ExpiredPasswordPolicyChecker.class).in(Singleton.class);
        getPolicyCheckerBinder().addBinding().to(ExpiringPasswordPolicyChecker.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_POLICY).to(PasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRED).to(PasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRING).to(PasswordPolicyPendingActionFragment.class);
    }

    protected abstract Class<? extends PasswordPolicyManager> getPasswordPolicyManager();

    protected abstract Class<? extends PasswordPolicyStorage> getPasswordPolicyStorage();

    /**
     * The platform's qualities; smart card logon is a management API's addition.
     */
    protected Set<PasswordQuality> getPasswordQualities() {
        return qualities(false);
    }

    protected static Set<PasswordQuality> qualities(final boolean withSmartcard) {
        final Set<DefaultPasswordQuality> qualities = EnumSet.allOf(DefaultPasswordQuality.class);
        if (!withSmartcard) {
            qualities.remove(DefaultPasswordQuality.SMARTCARD);
        }
        return new LinkedHashSet<PasswordQuality>(qualities);
    }
}
