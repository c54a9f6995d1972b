/*
 * Converts byte arrays to and from strings over a custom 32-symbol alphabet, five bits per symbol,
 * with BitArrayUtils doing the bit packing. decode takes the byte count from the caller because
 * the symbol count alone does not fix it.
 */
package unnamed;

public class Base32Codec
{

	public static char[] alphabet = { 'F', 'A', '8', '7', 'Z', 'X', 'Y', 'M', 'J', '1',
			'E', '5', 'D', 'H', 'Q', 'U', 'R', 'S', '3', '2', 'N', 'K', 'P', 'G', 'L',
			'V', 'W', '4', '6', '9', 'B', 'C'
	};

	static int indexOfSymbol(char c)
	{
		int index = 0;
		for (char a : alphabet)
		{
			if (c == a)
				return (index);
			index++;
		}
		// A character not in the alphabet decodes as 0, the same value as 'F'.
		return index = 0;
	}

	public static String encode(byte data[])
	{
		boolean finePrecisionBits[] = BitArrayUtils.bytesToBits(data);

		String dataStr = "";

		// One symbol per 5-bit group; for 2 bytes (16 bits) i runs 0, 5, 10, 15, giving 4 symbols.
		for (int i = 0; i < finePrecisionBits.length; i += 5)
		{
			boolean bits5[] = BitArrayUtils.copyRange(finePrecisionBits, i, 5);
			int index = BitArrayUtils.bitsToInt(bits5);
			dataStr += alphabet[index];
		}

		return dataStr;
	}

	public static byte[] decode(String dataStr, int bytes)
	{
		boolean resultBits[] = new boolean[bytes * 8];

		int index = 0;
		for (int i = 0; i < dataStr.length(); i++)
		{
			int ascii = dataStr.charAt(i);
			int value = indexOfSymbol((char) ascii);

			boolean bits5[] = BitArrayUtils.intToBits(value, 5);

			BitArrayUtils.copyInto(bits5, resultBits, index);
			// Each symbol fills the next 5 bits of the buffer sized from the byte count.
			index += 5;
		}

		return BitArrayUtils.bitsToBytes(resultBits);
	}
}
