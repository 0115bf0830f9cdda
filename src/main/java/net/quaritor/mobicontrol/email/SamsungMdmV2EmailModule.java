package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.MdmV2ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeProcessorServiceListener;
import net.quaritor.mobicontrol.email.popimap.MdmV2PopImapProcessorService;
import net.quaritor.mobicontrol.email.popimap.MdmV2PopImapProcessorServiceListener;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * E-mail accounts on MDM 2.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM2)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("email")
public class SamsungMdmV2EmailModule extends BaseSamsungEmailModule {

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
        return MdmV2ExchangeActiveSyncManager.class;
    }

    @Override
    protected Class<?> getExchangeProcessorServiceListener() {
        return ExchangeProcessorServiceListener.class;
    }
}
