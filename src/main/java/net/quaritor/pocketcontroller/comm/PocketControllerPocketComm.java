package net.quaritor.pocketcontroller.comm;

import com.google.inject.Inject;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.remotecontrol.PocketCommBase;
import net.quaritor.remotecontrol.PocketCommMsg;

public class PocketControllerPocketComm extends PocketCommBase {
	private final InputOutputStream stream;
	
	@Inject
	public PocketControllerPocketComm(InputOutputStream stream, Logger logger) {
		super(logger);
		this.stream = stream;
	}

	@Override
	public int getConnectionType() {
		return stream.getConnectionType();
	}

	@Override
	public void terminate() {
		stream.close();
	}

	@Override
	public synchronized void sendMessage(PocketCommMsg msg) throws IOException {
		SotiDataBuffer buf = new SotiDataBuffer();
		msg.setEncryptionCode(getEncryptionCode());
		msg.serialize(buf,
				getCompressionLevel(),
				(byte) getEncryptionCode());
		buf.rewind();
		stream.write(buf.getRawData(), 0, buf.available());

		getLogger().info("PocketControllerPocketComm.sendMessage: Sending: command [%d] packet size[%d]", msg.getCommand(), buf.getLength());
	}

	@Override
	public synchronized void sendScreenMessage(byte[] array, int offset, int length) throws IOException {
		stream.write(array, offset, length);

		getLogger().info(String.format("PocketControllerPocketComm.sendScreenMessage: Screen data %d bytes sent", length));
	}

	@Override
	public PocketCommMsg waitForCommand() throws IOException {
		try {
			SotiDataBuffer buf = new SotiDataBuffer();
			byte[] sizeBytes = new byte[4];

			readFully(sizeBytes, 0, sizeBytes.length);
			buf.write(sizeBytes);
			buf.rewind();
			int size = buf.readInt(); // total size including the size field

			if (size < 6 || size >= CommMsgBase.COMM_MAX_MSG_SIZE) {
				throw new IOException("Invalid PC message size "+size); // we expect at least 2-byte header
			}

			buf.ensureCapacity(size);

			readFully(buf.getArray(), 4, size-4);

			buf.setLength(size);
			buf.rewind();

			setMsg(new PocketCommMsg(getLogger()));

			// Deserialize received packet
			if (!getMsg().deserialize(buf, (byte) getDecryptionCode())) {
				throw new IOException("Invalid PC message signature");
			}
		} catch (InterruptedIOException ee) {
			getLogger().error("PocketControllerPocketComm.waitForCommand: Receiving PC message interrupted", ee);
			stream.close();
			throw ee;
		} catch (EOFException e) {
			getLogger().error("PocketControllerPocketComm.waitForCommand: Error receiving PC message due to EOF", e);
			stream.close();
			throw e;
		} catch (IOException e) {
			getLogger().error("PocketControllerPocketComm.waitForCommand: Error receiving PC message", e);
			stream.close();
			throw e;
		}

		return getMsg();
	}

	private void readFully(byte[] buffer, int offset, int length) throws IOException {
		for (int ptr = 0, rd; ptr < length; ptr += rd) {
			rd = stream.read(buffer, offset+ptr, length-ptr);
			if (rd < 0) {
				throw new EOFException("End of stream after " + ptr + " of " + length + " bytes");
			}
		}
	}
}
