package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.FailedPasswordService;
import net.quaritor.mobicontrol.featurecontrol.feature.DisableRemoveAgentFeature;

import org.jetbrains.annotations.NotNull;

/**
 * The Samsung MDM v2 Device Admin.
 * This variant of device admin has direct check and reaction on feature switch
 * on {@code onDisableRequested}
 */
public class SamsungMdmV2DeviceAdmin extends DeviceAdmin {

    private final DisableRemoveAgentFeature disableRemoveAgentFeature;
    private final DeviceAdminHelper adminHelper;

    /**
     * The receiver the system creates: see {@link DeviceAdmin#DeviceAdmin()}.
     */
    public SamsungMdmV2DeviceAdmin() {
        this.disableRemoveAgentFeature = null;
        this.adminHelper = null;
    }

    @Inject
    public SamsungMdmV2DeviceAdmin(@NotNull AdminContext adminContext, @NotNull DeviceAdminHelper adminHelper, @NotNull Handler handler,
                                   @NotNull DisableRemoveAgentFeature disableRemoveAgentFeature, @NotNull FailedPasswordService failedPasswordService) {
        super(adminContext, adminHelper, failedPasswordService, handler);

        this.disableRemoveAgentFeature = disableRemoveAgentFeature;
        this.adminHelper = adminHelper;
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The disable request goes to the helper only while the remove-agent feature is off; when
        // it is on, nothing is done here.
        if (!disableRemoveAgentFeature.isFeatureEnabled()) {
            adminHelper.handleAdminDisableRequested();
        }
        // Returning null means the platform shows no warning text before disabling.
        return null;
    }

}
