package net.quaritor.mobicontrol.email;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.exchange.ApplyExchangeHandler;
import net.quaritor.mobicontrol.email.exchange.ApplyWipeExchangeHandler;
import net.quaritor.mobicontrol.email.exchange.ExchangeAccountChangeListener;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.configuration.DefaultExchangeIdStorage;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigurationReader;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeIdStorage;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskConfigurationReader;
import net.quaritor.mobicontrol.email.exchange.fragments.EasPasswordPendingActionFragment;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeProcessorService;
import net.quaritor.mobicontrol.email.exchange.processor.NitrodeskExchangeProcessorService;
import net.quaritor.mobicontrol.email.exchange.processor.NitrodeskExchangeProcessorServiceListener;
import net.quaritor.mobicontrol.email.popimap.EmailAccountChangeListener;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapConfigurationReader;
import net.quaritor.mobicontrol.email.popimap.fragments.EmailPasswordPendingActionFragment;
import net.quaritor.mobicontrol.email.snapshot.ExchangeIdItem;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.script.commands.TouchDownConfigureCommand;
import net.quaritor.mobicontrol.script.commands.WipeExchangeCommand;

/**
 * E-mail accounts through the maker's e-mail and Exchange policies, and the TouchDown client over
 * its AIDL: the "eas" and "wipeeas" apply commands, the TouchDown script commands, the password
 * pending actions and the Exchange ids in the snapshot. Each MDM version supplies its own POP/IMAP
 * and Exchange classes.
 */
public abstract class BaseSamsungEmailModule extends FeatureModule {

    @Override
    protected void configure() {
        final MapBinder<EmailType, ConfigurationReader> readers = MapBinder.newMapBinder(binder(), EmailType.class, ConfigurationReader.class);
        readers.addBinding(EmailType.POP_IMAP).to(PopImapConfigurationReader.class);
        readers.addBinding(EmailType.EXCHANGE).to(ExchangeConfigurationReader.class);
        readers.addBinding(EmailType.NITRODESK).to(NitrodeskConfigurationReader.class);

        final MapBinder<EmailType, ProcessorService> processors = MapBinder.newMapBinder(binder(), EmailType.class, ProcessorService.class);
        processors.addBinding(EmailType.POP_IMAP).to(getPopImapProcessorService());
        processors.addBinding(EmailType.EXCHANGE).to(ExchangeProcessorService.class);
        processors.addBinding(EmailType.NITRODESK).to(NitrodeskExchangeProcessorService.class);

        bind(ExchangeActiveSyncManager.class).to(getExchangeActiveSyncManager()).in(Singleton.class);
        bind(ExchangeIdStorage.class).to(DefaultExchangeIdStorage.class).in(Singleton.class);
        bind(getPopImapProcessorService()).in(Singleton.class);
        bind(ExchangeProcessorService.class).in(Singleton.class);
        bind(NitrodeskExchangeProcessorService.class).in(Singleton.class);
        bind(EmailProcessor.class).asEagerSingleton();
        bind(getPopImapProcessorServiceListener()).asEagerSingleton();
        bind(getExchangeProcessorServiceListener()).asEagerSingleton();
        bind(NitrodeskExchangeProcessorServiceListener.class).asEagerSingleton();
        bind(ExchangeAccountChangeListener.class).asEagerSingleton();
        bind(EmailAccountChangeListener.class).asEagerSingleton();

        getApplyCommandBinder().addBinding(ApplyExchangeHandler.NAME).to(ApplyExchangeHandler.class);
        getApplyCommandBinder().addBinding(ApplyWipeExchangeHandler.NAME).to(ApplyWipeExchangeHandler.class);
        getScriptCommandBinder().addBinding(TouchDownConfigureCommand.NAME).to(TouchDownConfigureCommand.class);
        getScriptCommandBinder().addBinding(WipeExchangeCommand.NAME).to(WipeExchangeCommand.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.EAS).to(EasPasswordPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.EMAIL).to(EmailPasswordPendingActionFragment.class);
        getSnapshotItemBinder().addBinding(ExchangeIdItem.NAME).to(ExchangeIdItem.class);
    }

    protected abstract Class<? extends ProcessorService> getPopImapProcessorService();

    protected abstract Class<?> getPopImapProcessorServiceListener();

    protected abstract Class<? extends ExchangeActiveSyncManager> getExchangeActiveSyncManager();

    protected abstract Class<?> getExchangeProcessorServiceListener();
}
