/*
 * Adds SD storage figures from the Samsung enterprise device inventory on top of the default
 * memory readings. refresh first runs the inherited refresh, then asks the "enterprise_policy"
 * system service for external capacity. The two SD getters return those values, or -1 before the
 * first refresh.
 */
package net.quaritor.mobicontrol.hardware;

import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.google.inject.Inject;

public class SamsungMdm2xMemoryInfo extends DefaultMemoryInfo {
    private final Context context;
    private long availableSD = -1;
    private long totalSD = -1;

    @Inject
    public SamsungMdm2xMemoryInfo(Context context) {
        this.context = context;
    }

    @Override
	public void refresh() {
		super.refresh();
        final EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
        final DeviceInventory deviceInventoryPolicy = edm.getDeviceInventory();
		
		long available = deviceInventoryPolicy.getAvailableCapacityExternal();
		availableSD = (available == -1) ? -1 : available;
		
		long total = deviceInventoryPolicy.getTotalCapacityExternal();
		totalSD = (total == -1) ? -1 : total;
	}
	
	@Override
	public long getSDStorageTotal() {
		return totalSD;
	}

    @Override
    public long getSDStorageFree() {
        return availableSD;
    }
}
