package unnamed;

/**
 * Converts between ints, bytes and boolean bit arrays, with the most significant bit at index 0.
 */
public class BitArrayUtils {
	/**
	 * converts a bit array of at most 32 bits to int, returns 0 for longer arrays
	 */
	public static int bitsToInt(boolean[] bits) {
		if (bits.length > 32) {
			return 0;
		}
		int result = 0;
		// Each set bit is ORed into the low end before the shift, so {true,false,true} builds 2,
		// 4, 10 and the final shift gives 5.
		for (int i = 0; i < bits.length; i++) {
			
			if (bits[i]) {
				result = result | 1;
			}
			result = result << 1;
		}
		result = result >> 1; //undo the extra shift
		return result;
	}

	public static void copyInto(boolean[] source, boolean[] dest, int pos) {
		for (int i = 0; i < source.length; i++) {
			// Positions past the end of dest are dropped.
			if (i + pos < dest.length) {
				dest[i+pos] = source[i];
			}
		}
	}

	public static void copyIntoAt(boolean[] source, boolean[] dest,
			int sourcePos, int pos, int len) {
		// Only dest is bounds-checked; source must hold at least sourcePos+len elements.
		for (int i = 0; i < len; i++) {
			if (i + pos < dest.length) {
				dest[i+pos] = source[i+sourcePos];
			}
		}
	}

	/**
	 * generates bitstring of specified size
	 */
	public static boolean[] intToBits(int value, int len) {
		boolean[] result = new boolean[len];
		// Fills from the last index, so intToBits(5, 4) gives false,true,false,true; bits above
		// len are discarded.
		for (int i = len - 1; i >= 0; i--) {
			result[i] = (value & 1) > 0;
			value = value >> 1;
		}
		return result;
	}

	public static boolean[] bytesToBits(byte[] data) {
		boolean[] result = new boolean[data.length * 8];
		int pos = 0;
		for (byte b : data) {
			// A negative byte is sign-extended, but only its low 8 bits are kept, so -1 yields
			// eight true values.
			boolean[] bits = intToBits(b, 8);
			copyInto(bits, result, pos);
			pos += 8;
		}
		return result;
	}

	public static boolean[] copyRange(boolean[] input, int pos, int len) {
		boolean[] result = new boolean[len];
		for (int i = 0; i < len; i++) {
			// Positions past the end of input stay false.
			if (pos + i < input.length) {
				result[i] = input[pos + i];
			}
		}

		return result;
	}

	public static byte[] bitsToBytes(boolean[] bits) {
		int len = (bits.length + 7) / 8;
		byte[] result = new byte[len];

		for (int i = 0; i < len; i++) {
			// A final partial group is padded with false on the right, so bits 1,0,1 become
			// 10100000, which casts to byte -96.
			boolean[] current = copyRange(bits, i * 8, 8);
			result[i] = (byte) BitArrayUtils.bitsToInt(current);
		}
		return result;
	}

}
