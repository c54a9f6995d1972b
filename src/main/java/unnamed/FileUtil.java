package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers shared by the stores.
 */
public class FileUtil {

	/**
	 * Copies src to dest, replacing dest. Returns 0 on success and -1 when the copy failed; a
	 * partly written dest may then remain.
	 */
	public static int copyFile(String src, String dest) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest, false);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes a training directory: the files in it, then the directory itself. Throws with the
	 * path of the first entry that could not be deleted; a path that does not exist is no error.
	 */
	public static void checkFile(String dirPath) throws IOException {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (!files[i].delete())
					throw new IOException("Cannot delete " + files[i].getPath());
			}
		}
		if (dir.exists() && !dir.delete())
			throw new IOException("Cannot delete " + dirPath);
	}
}
