/*
 * Holds the eight values of a protocol check packet, parsed from received bytes or randomized by
 * init(), and serialized in order by toByteArray(). The values at indices 3 and 5 choose the slots
 * where set() stores and get() reads the desktop and device codes.
 */
package net.quaritor.remotecontrol;

import net.quaritor.comm.misc.SotiDataBuffer;

/** Eight random bytes used as a protocol check; the desktop and device codes
 ** are stored at spots derived from the random values
 **/
public final class SotiProtocolCheck {
	public static final int HEXADECIMAL_FF = 0xFF;
	private static final int SPOT_DIFF = 2;
	private static final int RAND_BASE = 107;
	private static final int RAND_REST = 8;
	private static final int SPOT_3 = 3;
	private static final int SPOT_5 = 5;
	private static final int SPOT_MAX = 8;

	private final int[] randArr;
	private final MaxBitsRandom randNum;

	/**
	 * Needs at least eight bytes; each one is masked to 0..255.
	 */
	public SotiProtocolCheck(byte[] protoChkPktBytes) {
		randNum = MaxBitsRandom.create();
		randArr = new int[RAND_REST];
		for (int i = 0; i < RAND_REST; i++) {
			randArr[i] = (protoChkPktBytes[i] & HEXADECIMAL_FF);
		}
	}

	public void init() {
		for (int i = 0; i < RAND_REST; i++) {
			randArr[i] = (randNum.nextInt() * RAND_BASE) & HEXADECIMAL_FF;
		}

		int deskSpot = randArr[SPOT_3] % SPOT_MAX;
		if (deskSpot == SPOT_3 || deskSpot == SPOT_5) {
			deskSpot++;
		}
		int devSpot = randArr[SPOT_5] % SPOT_MAX;
		if (devSpot == SPOT_3 || devSpot == SPOT_5) {
			devSpot++;
		}

		// Equal slots are split by raising the index 5 value by 2: values 11 and 12 both give slot
		// 4, and 14 then gives slot 6.
		if (devSpot == deskSpot) {
			randArr[SPOT_5] += SPOT_DIFF;
		}
	}

	int getSpot(boolean bDesk) {
		int i = bDesk ? SPOT_3 : SPOT_5;
		// Slots 3 and 5 are moved to 4 and 6, so a stored code never overwrites a value that
		// locates a slot; e.g. 203 % 8 = 3 gives slot 4.
		int spot = (randArr[i] & HEXADECIMAL_FF) % SPOT_MAX;
		if (spot == SPOT_3 || spot == SPOT_5) {
			spot++;
		}
		return spot;
	}

	public void set(boolean bDesk, int code) {
		int spot = getSpot(bDesk);
		randArr[spot] = code;
	}
	 public int get(boolean bDesk) {
		int spot = getSpot(bDesk);
		return randArr[spot];
	}

	public byte[] toByteArray() {
		SotiDataBuffer protoChkBuf = new SotiDataBuffer(true);
		for (int i = 0; i < RAND_REST; i++) {
			protoChkBuf.writeByte(randArr[i]);
		}
		return protoChkBuf.toArray();
	}

	public static int getRand() {
		MaxBitsRandom rand = MaxBitsRandom.create();
		return (rand.nextInt() * rand.nextInt() * RAND_BASE) & HEXADECIMAL_FF;
	}
}
