/*
 * Read-only view of one received file-block message as it is queued for the writer thread; each
 * getter reads the matching message field.
 */
package net.quaritor.comm.asyncfile;

import net.quaritor.comm.CommFileBlockMsg;

class DataBlock {
	private final CommFileBlockMsg message;

	DataBlock(CommFileBlockMsg message) {
		this.message = message;
	}

	public CommFileBlockMsg getMessage() {
		return message;
	}

	/**
	 * This is a block index, not a byte position; the writer multiplies it by 8192.
	 */
	public int getFileOffset() {
		return message.getOffset();
	}

	public byte[] getData() {
		return message.getBuffer().getRawData();
	}

	public int getCmd() {
		return message.getCommand();
	}

	public int getFlags() {
		return message.getFlags();
	}

	public String getFinalFileName() {
		return message.getRealFileName();
	}

	public int getSize() {
		return message.getDataLength();
	}

	public boolean isRequest() {
		return message.isRequest();
	}
}
