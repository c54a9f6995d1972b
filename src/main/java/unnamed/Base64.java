package unnamed;

/**
 * Standard Base64 (RFC 4648 alphabet with '=' padding) on one line, over Android's codec. Used for
 * the user name and password fields of the web services, upload credentials and licence payloads.
 */
public class Base64 {

	/** Encodes the bytes without line breaks. */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Decodes the text; throws IllegalArgumentException when it is not valid Base64. */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
