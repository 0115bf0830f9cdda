package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.MdmV211ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeMdmV211ProcessorServiceListener;
import net.quaritor.mobicontrol.email.popimap.MdmV3PopImapProcessorService;
import net.quaritor.mobicontrol.email.popimap.MdmV3PopImapProcessorServiceListener;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * E-mail accounts on MDM 3.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("email")
public class SamsungMdmV3EmailModule extends BaseSamsungEmailModule {

    @Override
    protected Class<? extends ProcessorService> getPopImapProcessorService() {
        return MdmV3PopImapProcessorService.class;
    }

    @Override
    protected Class<?> getPopImapProcessorServiceListener() {
        return MdmV3PopImapProcessorServiceListener.class;
    }

    @Override
    protected Class<? extends ExchangeActiveSyncManager> getExchangeActiveSyncManager() {
        return MdmV211ExchangeActiveSyncManager.class;
    }

    @Override
    protected Class<?> getExchangeProcessorServiceListener() {
        return ExchangeMdmV211ProcessorServiceListener.class;
    }
}
