package net.quaritor.mobicontrol.email;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.email.exchange.ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.MdmV4ExchangeActiveSyncManager;
import net.quaritor.mobicontrol.email.exchange.processor.ExchangeMdmV211ProcessorServiceListener;
import net.quaritor.mobicontrol.email.popimap.MdmV4PopImapProcessorService;
import net.quaritor.mobicontrol.email.popimap.MdmV4PopImapProcessorServiceListener;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * E-mail accounts from MDM 4 on.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("email")
public class SamsungMdmV4EmailModule extends BaseSamsungEmailModule {

    @Override
    protected Class<? extends ProcessorService> getPopImapProcessorService() {
        return MdmV4PopImapProcessorService.class;
    }

    @Override
    protected Class<?> getPopImapProcessorServiceListener() {
        return MdmV4PopImapProcessorServiceListener.class;
    }

    @Override
    protected Class<? extends ExchangeActiveSyncManager> getExchangeActiveSyncManager() {
        return MdmV4ExchangeActiveSyncManager.class;
    }

    @Override
    protected Class<?> getExchangeProcessorServiceListener() {
        return ExchangeMdmV211ProcessorServiceListener.class;
    }
}
