package net.quaritor.comm;

/**
 * A pure utility class that calculates a simple checksum.
 * 
 * 
 */
public final class Checksum {
	
	private static final int WORD_MASK = 0xFFFF;
	private static final int BYTE_MASK = 0xFF;
	
	private Checksum() {		// Prevent instantiation.
		
	}
	
	/**
	 * Calculates a simple checksum.
	 * 
	 * @param buf
	 *            A byte buffer.
	 * @param poffset
	 *            Index of first byte in the buffer.
	 * @param psize
	 *            Number of bytes to use from the index. If zero or negative,
	 *            then the remaining buffer from index is used.
	 * @return A two-byte checksum.
	 */
	public static short calcChecksum(final byte[] buf, int poffset, int psize) {
		// Sums bytes as unsigned values and keeps the total to 16 bits. Bytes 0xFF and 0x01 give
		// 256. Three hundred 0xFF bytes give 76500, which wraps to 10964.
		int offset = poffset;
		int size = psize;
		
		// If offset invalid, then use the full array.
		if (offset < 0 || offset >= buf.length) {
			offset = 0;
		}
		
		// If size invalid, then use the remaining buffer.
		if (size <= 0 || size > buf.length - offset) {
			size = buf.length - offset;
		}
		// From here size holds the end index. With a length of 10, offset 4 and size 0, indices 4
		// to 9 are summed.
		size += offset;
		
		// Calculate a summation of all bytes in range.
		int sum = 0;
		for (int index = offset; index < size; index++) {
			final int ch = buf[index];
			sum = (sum + (ch & BYTE_MASK)) & WORD_MASK;	// 2-byte checksum.
		}
		// Totals of 0x8000 or more come back as negative shorts.
		return (short) sum;
	}
}
