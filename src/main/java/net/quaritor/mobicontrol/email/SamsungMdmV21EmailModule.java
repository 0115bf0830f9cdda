package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.MdmV21ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeProcessorServiceListener;
import net.quaritor.mobicontrol.email.popimap.MdmV2PopImapProcessorService;
import net.quaritor.mobicontrol.email.popimap.MdmV2PopImapProcessorServiceListener;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * E-mail accounts on MDM 2.1, whose Exchange accounts take certificates and more settings.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("email")
public class SamsungMdmV21EmailModule extends BaseSamsungEmailModule {

    @Override
    protected Class<? extends ProcessorService> getPopImapProcessorService() {
        return MdmV2PopImapProcessorService.class;
    }

    @Override
    protected Class<?> getPopImapProcessorServiceListener() {
        return MdmV2PopImapProcessorServiceListener.class;
    }

    @Override
    protected Class<? extends ExchangeActiveSyncManager> getExchangeActiveSyncManager() {
        return MdmV21ExchangeActiveSyncManager.class;
    }

    @Override
    protected Class<?> getExchangeProcessorServiceListener() {
        return ExchangeProcessorServiceListener.class;
    }
}
