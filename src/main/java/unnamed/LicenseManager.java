package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Licence and trial state. A licence is a 16-symbol key that LicenseChecker accepts for this
 * device's hashed id as type 5 or 6; it is stored in the data directory. Without a licence the
 * trial runs TRIAL_DAYS days from the earliest of the three run times handed in at start-up.
 */
public class LicenseManager {

	/** Length of the trial in days. */
	public static final int TRIAL_DAYS = 30;

	static final long DAY_MS = 86400000L;

	static final String LICENSE_FILE = "licence.txt";

	/** First start (preferences), APK install or update time, users directory time; 0 = unknown. */
	static long firstRunTime = 0;
	static long secondRunTime = 0;
	static long thirdRunTime = 0;

	public static void setFirstRunTime(long time) {
		firstRunTime = time;
	}

	public static void setSecondRunTime(long time) {
		secondRunTime = time;
	}

	public static void setThirdRunTime(long time) {
		thirdRunTime = time;
	}

	/**
	 * The trial starts at the earliest run time that is set, so neither a reinstall nor an update
	 * restarts it. With none set, it starts now.
	 */
	static long getTrialStart() {
		long start = 0;
		long[] times = { firstRunTime, secondRunTime, thirdRunTime };
		for (int i = 0; i < times.length; i++) {
			if (times[i] > 0 && (start == 0 || times[i] < start)) {
				start = times[i];
			}
		}
		if (start == 0) {
			start = TimeUtil.now();
		}
		return start;
	}

	/**
	 * Whole days left in the trial; negative once it has expired. A clock set back before the
	 * trial start gives no more than TRIAL_DAYS.
	 */
	public long computeDaysLeft() {
		long elapsed = TimeUtil.now() - getTrialStart();
		if (elapsed < 0) {
			elapsed = 0;
		}
		return TRIAL_DAYS - elapsed / DAY_MS;
	}

	/**
	 * Returns the licence type (5 or 6) that LicenseChecker accepts the key for on this device, 5
	 * tried first, or 0 when it accepts neither.
	 */
	public int findSaltIndex(String key) {
		if (key == null || key.length() == 0) {
			return 0;
		}
		String deviceId = getHashedDeviceId();
		if (LicenseChecker.verifyKey(key, 5, deviceId)) {
			return 5;
		}
		if (LicenseChecker.verifyKey(key, 6, deviceId)) {
			return 6;
		}
		return 0;
	}

	static String getLicenseFilePath() {
		return AppContext.getInstance().ensureDataDir() + File.separatorChar + LICENSE_FILE;
	}

	/** Stores the normalised key; readStoredCode checks it again on every read. */
	public void writeLicenseFile(String key) {
		try {
			FileOutputStream out = new FileOutputStream(getLicenseFilePath(), false);
			out.write(key.getBytes(Charset.forName("UTF-8")));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The licence type of the stored key (5 or 6), or 0 when there is no stored key or
	 * LicenseChecker no longer accepts it.
	 */
	public int readStoredCode() {
		String key = null;
		File file = new File(getLicenseFilePath());
		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				key = in.readLine();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (key == null) {
			return 0;
		}
		return findSaltIndex(key.trim());
	}

	/**
	 * The id the licence is issued for, shown on the licence screen: 16 Base32Codec symbols
	 * hashed from the telephony device id, or from the first run time when the device has none.
	 */
	public String getHashedDeviceId() {
		String id = AppState.lastError;
		if (id == null || id.length() == 0) {
			id = String.valueOf(firstRunTime);
		}
		return computeHash(id, 16, 0);
	}

	/**
	 * SHA-1 over the salt (as decimal text) and the text, as Base32Codec symbols cut to length
	 * (at most 32).
	 */
	public String computeHash(String text, int length, int salt) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		Charset utf8 = Charset.forName("UTF-8");
		md.update(String.valueOf(salt).getBytes(utf8));
		String hash = Base32Codec.encode(md.digest((text == null ? "" : text).getBytes(utf8)));
		return hash.substring(0, Math.min(length, hash.length()));
	}

	/** Inserts '-' after every fourth character except at the end: "ABCDEFGHIJ" gives "ABCD-EFGH-IJ". */
	public static String groupByFours(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append('-');
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}
}
