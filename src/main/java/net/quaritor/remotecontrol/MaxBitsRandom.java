/*
 * Produces pseudo-random ints from 0 to 32767 by asking java.util.Random's protected next method
 * for a fixed number of bits. The inner subclass exists only to expose that protected method.
 */
package net.quaritor.remotecontrol;

import java.util.Random;

/**
 * <p>
 * Linear Congruential Generator based Random that is limited to a maximum number of bits.
 * </p>
 * <p>
 * Warning: Do *NOT* use this for cryptographically secure randomness!
 * </p>
 */
public class MaxBitsRandom {
    private static final int RAND_MAX = 32767;
    private final MaxBitsRandomInternal maxBitsRandomInternal;
    private final int maxBits;

    MaxBitsRandom(long seed, int maxBits) {
        this.maxBits = maxBits;
        this.maxBitsRandomInternal = new MaxBitsRandomInternal(seed);
    }

    public static MaxBitsRandom create() {
        // The seed is the current time in milliseconds, so two generators created in the same
        // millisecond return the same sequence.
        return create(System.currentTimeMillis());
    }

    public static MaxBitsRandom create(long seed) {
        // number of bits needed for values up to RAND_MAX
        return new MaxBitsRandom(seed, Integer.bitCount(RAND_MAX));
    }

    public int nextInt() {
        return maxBitsRandomInternal.getNext(maxBits);
    }

    private static class MaxBitsRandomInternal extends Random {
        private static final long serialVersionUID = 5808128346552529971L;

        MaxBitsRandomInternal(long seed) {
            super(seed);
        }

        public int getNext(int bits) {
            return next(bits);
        }
    }
}
