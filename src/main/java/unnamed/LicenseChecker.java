/*
 * Checks a Base32 license key against keyData. The decoded bits are split into 64 bits of DES
 * ciphertext and 16 bits that are patched into a key block chosen by keyType. The plaintext is
 * Base64-decoded, re-encoded as Base32 and must be a prefix of keyData. Any exception makes the
 * result false.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to check the validity of license keys
 */
public class LicenseChecker
{
	/**
	 * Decrypts with DES in CBC mode and PKCS7 padding, using the key bytes as the IV as well.
	 * Returns null after printing the stack trace if anything fails.
	 */
	static String decryptDes(byte[] input, byte[] key)
	{
		String result = null;
		String algo = "D" + "ES";
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(key, algo);
			SecretKey ks2 = SecretKeyFactory.getInstance(algo).generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance(algo + "/CBC/PKCS7" + "Pa" + "dding"); //$NON-NLS-1$ //$NON-NLS-2$
			cipher.init(Cipher.DECRYPT_MODE, ks2, new IvParameterSpec(key));
	  	byte[] plaintext = cipher.doFinal(input);
	  	result = new String(plaintext, "UTF8"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static boolean verifyKey(String key, int keyType, String keyData)
	{
		boolean result = false;
		try
		{
			boolean[] licenseKey = BitArrayUtils.bytesToBits(Base32Codec.decode(key, 10));

			boolean[] keyDstData = new boolean[64];
			boolean[] keyDstPart2 = new boolean[16];

			// The layout reads source bits 0 to 79: bits 0-34 and 51-79 form the 64 data bits, and
			// bits 35-50 form part2.
			BitArrayUtils.copyIntoAt(licenseKey, keyDstData, 0, 0, 35);
			BitArrayUtils.copyIntoAt(licenseKey, keyDstPart2, 35, 0, 16);
			BitArrayUtils.copyIntoAt(licenseKey, keyDstData, 51, 35, 29);

			byte[] part2 = BitArrayUtils.bitsToBytes(keyDstPart2);
			byte[] keyBytes = BitArrayUtils.bitsToBytes(keyDstData);

			byte[] activationKey;
			// Only key types 5 and 6 are accepted; any other type returns false at once.
			if (keyType == 5)
				activationKey = (byte[])UnitFormat.encodedBlockA.clone();
			else if (keyType == 6)
				activationKey = (byte[])UnitFormat.encodedBlockB.clone();
			else
				return false;

			activationKey[1] = part2[0];
			activationKey[3] = part2[1];

			String decoded = decryptDes(keyBytes, activationKey) + "=";
			byte[] decodedBytes = Base64.decode(decoded);
			String encodedNameSubset = Base32Codec.encode(decodedBytes);
			// A prefix match, so keyData may carry more text after the encoded part.
			result = keyData.startsWith(encodedNameSubset);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
