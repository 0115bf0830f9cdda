/*
 * Decodes a delta package list from the message's master buffer and hands one descriptor per
 * package to the package processor. The buffer is read strictly in order: a header string, then
 * one key-value string per package, then an optional install-order string, so readPackageData must
 * run before readInstallOrder. Install positions are attached to descriptors as an order value,
 * but the processing loop follows HashMap iteration, not that order. A read failure is only
 * logged, and a request still gets its response.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.SotiPackageProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Message handler for the DeltaPackageListMessage. Reads the package list and the optional install order
 * from the master list and hands each package to the package processor.
 */
public class DeltaPackageListHandler extends MessageHandlerBase<CommDeltaPackageListMsg> {

	private static final String KEY_PKG = "Pck";
	private static final String KEY_PACKAGE_ORDER = "InstallOrder";

	private final SotiPackageProcessor packageProcessor;
	private final Environment environment;

	@Inject
	public DeltaPackageListHandler(
			@NotNull OutgoingConnection connection,
			@NotNull SotiPackageProcessor packageManager,
			@NotNull Logger logger,
			@NotNull Environment environment) {
		super(connection, logger);
		this.environment = environment;
		packageProcessor = packageManager;
	}

	@Override
	public void handle(CommDeltaPackageListMsg msg)	throws CommException {
		try {
			SotiDataBuffer buff = msg.getMasterList();
			// Tells how many per-package strings follow the header; a count of zero leaves only
			// the header and the optional order string.
			int packageCnt = msg.getPackagesCount();
			Map<String, KeyValueString> deltaMessageData = readPackageData(packageCnt, buff);

			List<String> installOrderList = readInstallOrder(buff);
			Map<String, Integer> orderMapping = createInstallOrderMapping(installOrderList);
			List<PackageDescriptor> packageDescriptorList = createPackageDescriptorList(orderMapping, deltaMessageData);

			processPackages(packageDescriptorList);
		} catch (IOException e) {
			getLogger().error("[pack][DeltaPackageListHandler][handle] Invalid DELTA_PACKAGE_LIST_MSG", e);
		}

		if(msg.isRequest()) {
			sendResponse(msg);
		}
	}

	private void processPackages(List<PackageDescriptor> packageDescriptorList) {
		for (PackageDescriptor descriptor : packageDescriptorList) {
			packageProcessor.processPackage(descriptor);
			getLogger().debug("[pack][DeltaPackageListHandler][handle] - package: %s", descriptor);
		}
	}

	private List<String> readInstallOrder(SotiDataBuffer buff) throws IOException {
		List<String> installOrderList;

		// the install order is present only if data remains in the buffer
		if (buff.getPosition() < buff.getLength()) {
			// Only the InstallOrder key of the trailing string is used; its value is split on
			// commas into package names.
			String installOrderStr = new KeyValueString(buff.readString()).getString(KEY_PACKAGE_ORDER);
			installOrderList = StringUtils.split(installOrderStr, ",");
		} else {
			installOrderList = Collections.emptyList();
		}
		return installOrderList;
	}

	private Map<String, Integer> createInstallOrderMapping(List<String> installOrderList) {
		Map<String, Integer> orderMapping = new HashMap<String, Integer>();
		int idx = 0;
		for (String name : installOrderList) {
			// Positions start at 0: for "B,A" this yields B=0 and A=1, and a name listed twice
			// keeps its later position.
			orderMapping.put(name, idx++);
		}
		return orderMapping;
	}

	private Map<String, KeyValueString> readPackageData(int packageCnt, SotiDataBuffer buff) throws IOException {
		// skipping header
		buff.readString();

		Map<String, KeyValueString> deltaMessageData = new HashMap<String, KeyValueString>();
		// Indices are 1-based to match the keys: the third package string must hold its name under
		// "Pck3".
		for (int pIdx = 1; pIdx <= packageCnt; pIdx++) {
			KeyValueString keyValueString = new KeyValueString(buff.readString());

			String packageName = keyValueString.getString(KEY_PKG + pIdx);
			// Keyed by package name, so a later package with the same name replaces the earlier
			// one.
			deltaMessageData.put(packageName, keyValueString);
		}
		return deltaMessageData;
	}

	private List<PackageDescriptor> createPackageDescriptorList(Map<String, Integer> orderMapping,
			Map<String, KeyValueString> deltaMessageData) {
		List<PackageDescriptor> packageDescriptors = new ArrayList<PackageDescriptor>();
		for (Map.Entry<String, KeyValueString> packageData : deltaMessageData.entrySet()) {
			String packageName = packageData.getKey();
			KeyValueString packageDescriptorData = packageData.getValue();

			PackageDescriptor descriptor = PackageDescriptor.fromKeyString(packageName, packageDescriptorData,
					orderMapping.containsKey(packageName) ? orderMapping.get(packageName).intValue() : 0, environment);
			packageDescriptors.add(descriptor);
		}
		return packageDescriptors;
	}
}
