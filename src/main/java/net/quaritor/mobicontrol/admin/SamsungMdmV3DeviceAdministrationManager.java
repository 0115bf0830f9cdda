/*
 * Makes the admin component active through the enterprise device manager, but only when the
 * detector reports a system-signature match; otherwise it just logs. doEnableAdmin finds
 * setActiveAdmin(ComponentName, boolean) by reflection on the manager's runtime class and passes
 * the current isAdminActive result as the flag. Any reflection failure propagates as a checked
 * exception to whoever calls doEnableAdmin.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;

/**
 * Class to provide Samsung specific silent admin activation way.
 * Will check if device signed with same vendor keys. Calls {@code setActiveAdmin} through reflection.
 */
public class SamsungMdmV3DeviceAdministrationManager extends BaseSamsungMdmDeviceAdministrationManager {

    private final ApplicationSignatureDetector detector;
    private final Logger logger;

    @Inject
    public SamsungMdmV3DeviceAdministrationManager(
            @Admin ComponentName adminComponent,
            EnterpriseDeviceManager enterpriseDeviceManager,
            ApplicationSignatureDetector detector,
            Logger logger) {
            super(adminComponent, enterpriseDeviceManager, logger);
        this.detector = detector;
        this.logger = logger;
    }

    @Override
    protected void doEnableAdmin() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        logger.debug("[SamsungMdmV3DeviceAdministrationManager][doEnableAdmin] - begin");

        if (detector.matchesSystemSignature()) {
            // getMethod searches public methods of the runtime class; if none matches it throws
            // NoSuchMethodException before isAdminActive is queried.
            Method method = getEnterpriseDeviceManager().getClass()
                    .getMethod("setActiveAdmin", ComponentName.class, boolean.class);
            // The flag mirrors the current state: an inactive admin gives
            // setActiveAdmin(component, false), an active one gives true.
            boolean active = getEnterpriseDeviceManager().isAdminActive(getAdminComponent());
            method.invoke(getEnterpriseDeviceManager(), getAdminComponent(), active);

            logger.debug("[SamsungMdmV3DeviceAdministrationManager][doEnableAdmin] device is became admin silently");

        } else {
            logger.debug("[SamsungMdmV3DeviceAdministrationManager][doEnableAdmin] Elm device,"
                    + "We can not make device admin silently");
        }

        logger.debug("[SamsungMdmV3DeviceAdministrationManager][doEnableAdmin] - end");
    }

}
