package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;

/**
 * Base of the silent administrator activation through the device maker's device manager. A
 * failure of the activation is logged; the user can still activate the administrator.
 */
public abstract class BaseSamsungMdmDeviceAdministrationManager implements MdmDeviceAdministrationManager {
    private final ComponentName adminComponent;
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    protected BaseSamsungMdmDeviceAdministrationManager(@NotNull final ComponentName adminComponent,
                                                        @NotNull final EnterpriseDeviceManager enterpriseDeviceManager,
                                                        @NotNull final Logger logger) {
        Assert.notNull(adminComponent, "adminComponent parameter can't be null.");
        Assert.notNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");
        this.adminComponent = adminComponent;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public void enableAdmin() {
        try {
            doEnableAdmin();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            logger.error("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - silent activation failed", e);
        }
    }

    protected abstract void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;

    protected ComponentName getAdminComponent() {
        return adminComponent;
    }

    protected EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return enterpriseDeviceManager;
    }
}
