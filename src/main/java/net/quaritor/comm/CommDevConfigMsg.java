/*
 * Carries device configuration as one key/value string. serialize writes the whole config as a
 * single string, and deserialize reads one string back into the same KeyValueString.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * A device configuration message. The device configuration message contains
 * the device configuration specific data as key/value pairs.
 * 
 * 
 */
public class CommDevConfigMsg extends CommMsgBase {

	/**
	 * Created once and returned as the live instance by getConfig, so callers change it in place.
	 */
	private final KeyValueString config = new KeyValueString();

	@Inject
	public CommDevConfigMsg(final Logger logger) {
		super(logger, COMM_DEVICE_CONFIG_MSG);
	}

	public KeyValueString getConfig() {
		return config;
	}

	@Override
	protected boolean serialize(final SotiDataBuffer stream) throws IOException {
		stream.writeString(getConfig().serialize());
		return true;
	}

	@Override
	protected boolean deserialize(final SotiDataBuffer stream) throws IOException {
		getConfig().deserialize(stream.readString());
		return true;
	}

	@Override
	public String toString() {
		return "CommDevConfigMsg";
	}

}
