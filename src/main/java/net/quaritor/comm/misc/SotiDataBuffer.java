package net.quaritor.comm.misc;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import net.quaritor.mobicontrol.util.ByteUtils;
import net.quaritor.mobicontrol.util.NumberUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Internal buffer object used for data transfer between a local and remote connector
 */
public class SotiDataBuffer
{
	private static final int DEFAULT_CAPACITY = 32;
    private static final int BUFFER_GROWTH_VALUE = 500;
    private static final int SHORT_MASK = 0xFFFF;
    private static final String INDEX_OUT_OF_BOUND = "Index out of bound. Index[%d] bufferLen[%d]";

	public static final String UTF_16_LE_ENCODING = "UTF-16LE";
    private static final int BITS_IN_INT = 32;
	public static final int BYTE_SHIFT = 256;
	private static final int BITS_PER_BYTE = 8;
	private static final long HIGHER_HALF_OF_LONG = 0xFFFFFFFF00000000L;
	private static final long LOWER_HALF_OF_LONG = 0x00000000FFFFFFFFL;
    private static final int INT_MASK1 = 0x1fffffff;
    private static final int INT_MASK = 0xffffffff;
	private static final int BIT_NUMER_7 = 7;
	public static final int INT_SIZE = 4;
	public static final int SHORT_SIZE = 2;
	public static final int HIGH_BIT = 0x80;
	public static final int LOWER_7_BITS = 0x7F;
    private static final int BYTE_MASK = 0xff;
    private boolean bigEndian = true;
	private byte[] buffer;
    private int position;
	private int bufLength;

    private static final String TAG = SotiDataBuffer.class.getCanonicalName();

    public SotiDataBuffer() {
        init(DEFAULT_CAPACITY);
    }

    public SotiDataBuffer(final int bufferSize) {
        init(bufferSize);
    }

    public SotiDataBuffer(boolean bigEndian) {
        init(DEFAULT_CAPACITY);
        this.bigEndian = bigEndian;
    }

    public SotiDataBuffer(final boolean wrap, final byte[] array, final int offset, final int length) {
        if (wrap) {
            buffer = array;
            position = offset;
            bufLength = offset + length;
        } else {
            init(length);
            System.arraycopy(array, offset, buffer, 0, length);
	            bufLength = length;
	        }
	    }

	    public SotiDataBuffer(final byte[] contents) {
	        init(false, contents, 0, contents.length);
	    }

	    public SotiDataBuffer(final byte[] contents, final int offset, final int numBytes) {
	        init(false, contents, offset, numBytes);
	    }

	    public SotiDataBuffer(final byte[] contents, final int offset, final int numBytes, boolean bigEndianFlag) {
	        init(false, contents, offset, numBytes);
	        bigEndian = bigEndianFlag;
	    }

	    public static SotiDataBuffer wrap(byte[] array, int offset, int length) {
	        return new SotiDataBuffer(true, array, offset, length);
	    }

	/**
	 * @param wrap
	 *            - true for wrapping existing buffer, false for creating a copy
	 * @param array
	 *            - original buffer
	 * @param offset
	 *            - offset in original buffer
	 * @param length
	 *            - number of bytes to wrap, or to copy
	 */
	private void init(final boolean wrap, final byte[] array, final int offset, final int length) {
		if (wrap) {
			buffer = array;
            position = offset;
            bufLength = offset + length;
		} else {
			init(length);
			System.arraycopy(array, offset, buffer, 0, length);
			bufLength = length;
		}
	}

	/**
	 * Reads a single byte from buffer
	 * 
	 * @return the byte read
	 * @throws IOException if end of buffer reached
	 */
	private byte read() throws IOException {
        if (position >= bufLength) {
            throw new IOException(String.format("read failed. Position [%d] Length[%d]", position, bufLength));
        }
        return buffer[position++];
    }

    /**
     * Reads bytes into indicated buffer at offset
     *
     * @param bytes  Target buffer
     * @param offset Start offset in target buffer
     * @param count  Number of bytes to read
     * @return Number of bytes read
     * @throws IOException if end of buffer reached
     */
    public int read(final byte[] bytes, final int offset, final int count) throws IOException {
        if (bytes.length < (offset + count)) {
            throw new IOException(String.format(INDEX_OUT_OF_BOUND, (offset + count), bytes.length));
        }

        int newPoint = (position + count);
        if (newPoint > bufLength) {
            throw new IOException(String.format("Index out of bound. Internal buffer Index[%d] size[%d]", newPoint, bufLength));
        }
        System.arraycopy(buffer, position, bytes, offset, count);
        position += count;
        return count;
    }

    public void write(final int oneByte) {
        if (position >= buffer.length) ensureCapacityTo(BUFFER_GROWTH_VALUE);
        buffer[position++] = (byte) oneByte;
        if (position > bufLength) {
            bufLength = position;
        }
	}

    public void write(final byte[] buffer, final int offset, final int count) throws IOException {
        if (buffer.length < (offset + count)) {
            throw new IOException(String.format("write failed. Index[%d] Length[%d]", buffer.length, (offset + count)));
        }

        int newPosition = (position + count);
        ensureCapacity(newPosition);
        System.arraycopy(buffer, offset, this.buffer, position, count);
        position += count;
        bufLength = position;
    }

    public int skipBytes(final int count) throws IOException {
        int left = available();

        if (count > left) {
            throw new IOException(String.format("write failed. available[%d] count[%d]", left, count));
        }
        position += count;
        return count;
    }

    /**
     * @param size - int value, requesting to ensure that buffer would have space for number of element
     */
    public void ensureCapacity(final int size) {
        reallocate(size);
    }

    private void ensureCapacityTo(final int size) {
       reallocate(buffer.length + size);
    }

    public byte[] getRawData() {
        return buffer;
    }

    public byte[] getCopyInRawData() {
        return ByteUtils.copy(buffer);
	}

	public int getLength() {
        return bufLength;
    }

    public void setLength(int len) {
        if (len > buffer.length) {
            reallocate(len);
        }
        bufLength = len;
    }

    public int available() {
        return bufLength - position;
    }

    /**
     * @return a non-negative number, representing current reading/writing position in buffer
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param offset a non-negative position
     */
    public void setPosition(int offset) throws IOException {
        boolean validation = offset <= buffer.length && offset >= 0;
        if (!validation) {
            throw new IOException(String.format("setPosition failed. pos[%d] length[%d]", offset, buffer.length));
        }
        position = offset;
    }

    public int getLimit() {
        return bufLength;
    }

    public void clear() {
        position = 0;
        bufLength = 0;
    }

    public void rewind() {
        position = 0;
    }

    /**
     * @param capacity - initial size of buffer
     */
    private void init(final int capacity) {
        position = 0;
        bufLength = 0;
        reallocate(capacity);
    }

    /**
     * Extends buffer to minimal allocated capacity
     * @param capacity - new requested capacity
     */
    private synchronized void reallocate(final int capacity) {
        if (buffer == null || capacity >= buffer.length) {
            byte[] newBuffer = new byte[capacity];
            if (buffer != null) {
                int oldLength = buffer.length;
                System.arraycopy(buffer, 0, newBuffer, 0, oldLength);
            }
            buffer = newBuffer;
        }
    }

    public byte[] getArray() {
        return getRawData();
    }

	public void reset() throws IOException {
		setLength(0);
		setPosition(0);
	}

	private void fill(final int size, final int value) throws IOException {
	    final int pos = getPosition();
	    setLength(pos + size);
	    final int start = pos;
	    final int end = start + size;
	    Arrays.fill(getRawData(), start, end, (byte) value);
	    skipBytes(size);
	}

	public int updateData(final byte[] data, final int pOffset, final int pLength) {
	    int offset = pOffset;
	    int length = pLength;
	    if (length <= 0 || length > data.length) {
	        length = data.length;
	    }
	    int offset1;
	    if (offset + length < getLength()) {
	        offset1 = length;
	    } else {
	        offset1 = 0;
	    }

	    if (offset1 > 0) {
	        System.arraycopy(data, 0, getRawData(), offset, offset1);
	    }
	    return offset1;
	}

	public void updateInt(int v, int o) throws IOException {
		if (o < 0 || (o + INT_SIZE) > getLength()) {
			throw new IndexOutOfBoundsException(String.format("updateInt failed. offset[%d] size[%d]", o, getLength()));
		}
		int pos = getPosition();
		setPosition(o);
		writeInt(v);
		setPosition(pos);
	}

	public boolean updateShort(short v, int o) throws IOException {
		if (o >= 0 && (o + SHORT_SIZE) <= getLength()) {
			int pos = getPosition();
			setPosition(o);
			writeShort(v);
			setPosition(pos);
			return true;
		}
		return false;
	}

	public void writeString(@NotNull final String sText) throws IOException {
	    // The written length includes the terminating zero character
	    int size = sText.length() + 1;
	    size = 2 * size;
	    writeInt(size);
	    
	    byte[] bytes = sText.getBytes(UTF_16_LE_ENCODING);
	    write(bytes);
	    writeChar(0);
	}

    public String readString() throws IOException {
        final int size = readInt();
		String s = "";
        if (size < 0 || size > available()) {
            throw new IOException("Invalid length for string");
        } else {
            if (size < 2) {
                return s;
            }

	        final int pos = getPosition();
	        s = new String(getRawData(), pos, size - 2, UTF_16_LE_ENCODING);
	        skipBytes(size);
	    }

	    return s;
	}

	public void writeCharArray(String data, int pcount) throws IOException {
	    int size = 0;
	    int count = pcount;
	    count *= 2;
	    if (data != null && data.length() > 0) {
	        final byte[] bytes = data.getBytes(UTF_16_LE_ENCODING);
	        size = Math.min(bytes.length, count);
	        write(bytes, 0, size);
	    }
	    if (size < count) {
	        count = count - size;
	        fill(count, 0);
	    }
	}

	public String readCharArray(int pcount) throws IOException {
	    int count = pcount;
	    String s = "";
	    count *= 2;
	    if (count > available()) {
	        throw new EOFException("Not enough chars: " + count);
	    } else {
	        final byte[] bytes = getRawData();
	        final int pos = getPosition();
	        int eos = pos;
	        // stop at the first zero character
	        while (eos + 1 < Math.min(count + pos, bytes.length) && (bytes[eos] != 0 || bytes[eos + 1] != 0)) {
	            eos += 2;
	        }
	        s = new String(getRawData(), pos, eos - pos, UTF_16_LE_ENCODING);
	        skipBytes(count);
	    }
	    return s;
	}

    public void writeBytes(byte[] buffer) throws IOException {
        write(buffer);
    }

    public byte[] readBlob() throws IOException {
        int size = readInt();
        if (size < 0 || size > available()) {
            throw new IOException("buffer is not enougth to hold binary");
        }
        final byte[] bytes = new byte[size];
        read(bytes);
        return bytes;
    }

    public void writeCompressedInt(final int i) {
        int v = i;
        while (true) {
            final int lower7 = v & LOWER_7_BITS;
	        v = (v >> BIT_NUMER_7) & INT_MASK1;
	        if (v == 0) {
                write(lower7);
	            break;
	        } else {
                write(lower7 | HIGH_BIT);
	        }
	    }
	}

	public int readCompressedInt() throws IOException {
        byte b = (byte) HIGH_BIT;
	    int v = 0;
	    int i = 0;
	    while ((b & HIGH_BIT) != 0) {
	        b = read();
	        final int t = (b & LOWER_7_BITS);
	        v |= t << (i * BIT_NUMER_7);
	        i++;
	    }

	    return v;
	}

    public void writeByte(final int oneByte) {
        write((byte) oneByte);
	}

	/**
	 * @return a non-negative number, representing current reading/writing
	 *         position in array
	 */
    public int getArrayPosition() {
        return getPosition();
	}

	/**
	 * Reads a single byte from buffer
	 * 
	 * @return the byte read
	 * @throws IOException if end of buffer reached
	 */
	public byte readByte() throws IOException {
	    return read();
	}

	public synchronized void writeBoolean(final boolean val) {
	    write(val ? 1 : 0);
    }

    public void setData(final byte[] byteArray, final int position, final int size) throws IOException {
        write(byteArray, position, size);
    }

    public byte[] toArray() {
        byte[] arr = new byte[bufLength];
        System.arraycopy(buffer, 0, arr, 0, bufLength);
		return arr;
	}

	public boolean hasInt() {
	    return (getPosition() + SotiDataBuffer.INT_SIZE) <= bufLength;
	}

    public void writeBlob(byte[] dataToWrite, final int startPos, final int length) throws IOException {
        int size = length;
        writeInt(size);
        write(dataToWrite, startPos, size);
	}
	
	  public void writeBlob(byte[] blob) throws IOException
	  {
	    writeBlob(blob, 0, blob.length);
	  }

    public SotiDataBuffer readBuffer() {
        final SotiDataBuffer buf = new SotiDataBuffer();
        try {
            final byte[] data = readBlob();
            buf.setData(data, 0, data.length);
        } catch (IOException e) {
            Log.e(TAG, "readBuffer failed", e);
        }
        buf.rewind();
        return buf;
    }

    public void writeBlob(SotiDataBuffer data) throws IOException {
        final byte[] bytes = data.getRawData();
        writeBlob(bytes, 0, data.getLength());
    }

    public void writeBuffer(SotiDataBuffer data) throws IOException {
        writeBlob(data);
    }

	public long readLong() throws IOException {
		int valLow = readInt();
        int valHi = readInt();

        return NumberUtils.convertToLong(valHi, valLow);
	}
	
	public void writeLong(long value) {
        int valLow = NumberUtils.getLowIntegerFromLong(value);
        int valHi = NumberUtils.getHighIntegerFromLong(value);

	    writeInt(valLow);
	    writeInt(valHi);
	}

	public void writeUnsignedInt(long value) {
        int valLow = NumberUtils.getLowIntegerFromLong(value);
	    writeInt(valLow);
	}

    public void writeChar(final int val) {
	    writeShort(val);
	}

	public void writeDouble(double val) {
	    long rawData = Double.doubleToRawLongBits(val);
	    int dwLow = (int) (LOWER_HALF_OF_LONG & rawData);
	    int dwHigh = (int) ((HIGHER_HALF_OF_LONG & rawData) >> BITS_IN_INT);
	    writeInt(dwLow);
	    writeInt(dwHigh);
	}

    public void writeFloat(float val) {
        int rawData = Float.floatToRawIntBits(val);
        writeInt(rawData);
	}
	
	public void writeInt(int val) {
		int b1 = val & BYTE_MASK;
	    final int b2 = (Integer.rotateRight(val, BITS_PER_BYTE) & BYTE_MASK);
		final int b3 = (Integer.rotateRight(val, BITS_IN_INT / 2) & BYTE_MASK);
	    final int b4 = (Integer.rotateRight(val, BITS_IN_INT * 3 / 4) & BYTE_MASK);
	    if (bigEndian) {
	        write(b4);
			write(b3);
			write(b2);
			write(b1);
		} else {
			write(b1);
			write(b2);
			write(b3);
			write(b4);
		}
	}

    public void writeShort(final int val) {
		int b1 = val & BYTE_MASK;
	    final int b2 = Integer.rotateRight(val, BITS_PER_BYTE) & BYTE_MASK;
	    if (bigEndian) {
	        write(b2);
			write(b1);
		} else {
			write(b1);
			write(b2);
		}
	}
	
	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setBigEndian(boolean bigEndian) 
	{
		this.bigEndian = bigEndian;
	}

	public int read(final byte[] bytes) throws IOException {
	    return read(bytes, 0, bytes.length);
	}

	public int readInt() throws IOException {
		final int b1 = read() & BYTE_MASK;
	    final int b2 = read() & BYTE_MASK;
	    final int b3 = read() & BYTE_MASK;
	    final int b4 = read() & BYTE_MASK;
	    int result;
	    if (bigEndian) {
	        result = (BYTE_SHIFT * (BYTE_SHIFT * (BYTE_SHIFT * b1 + b2) + b3) + b4 & INT_MASK);
	    } else {
	        result = (BYTE_SHIFT * (BYTE_SHIFT * (BYTE_SHIFT * b4 + b3) + b2) + b1 & INT_MASK);
		}
		
		return result;
	}
	
	public short readShort() throws IOException {
		final int b1 = read() & BYTE_MASK;
	    final int b2 = read() & BYTE_MASK;
		short val;
		if (bigEndian) {
	        val = (short) ((BYTE_SHIFT * b1 + b2) & SHORT_MASK);
	    } else {
	        val = (short) ((BYTE_SHIFT * b2 + b1) & SHORT_MASK);
		}
		return val;
	}

	public synchronized void write(final byte[] bytes) throws IOException {
	    write(bytes, 0, bytes.length);
	}
	
    public boolean readBoolean() throws IOException {
        int b1 = read() & BYTE_MASK;
        return b1 != 0;
    }
	
    public int readUnsignedShort() throws IOException {
		 int b1 = read() & BYTE_MASK;
		 int b2 = read() & BYTE_MASK;
	
		 if (!bigEndian) {
			 return ((b2 << BITS_PER_BYTE) + b1) & SHORT_MASK;
		 }
		 return ((b1 << BITS_PER_BYTE) + b2) & SHORT_MASK;
	 }
	
	 public void append(SotiDataBuffer from) throws IOException
	 {
	   ensureCapacity(getLength() + from.getLength());
	   write(from.getRawData(), 0, from.getLength());
	 }

}
