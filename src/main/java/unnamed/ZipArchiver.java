package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {
	final long version = 631452984963219664L;
	String archivePath;
	String errorText;

	public ZipArchiver(String archivePath) {
		this.archivePath = archivePath;
	}

	public String getError() {
		return errorText;
	}

	/**
	 * Zips the files and keeps their paths as entry names.
	 */
	public boolean zipFiles(String basePath, Vector filenameVector) {
		return zipEntries(basePath, filenameVector, true);
	}

	/**
	 * Zips the files found below basePath. Entry names keep the given
	 * paths if packFileNames is set, else only the file names.
	 */
	public boolean zipEntries(String basePath, Vector filenameVector, 
			boolean packFileNames) {
		byte[] buf = new byte[1024];
		boolean ret = true;

		try {
			ZipOutputStream out = new ZipOutputStream(
					new FileOutputStream(archivePath));
			Set usedEntryNames = new HashSet();

			Iterator iter = filenameVector.iterator();
			while (iter.hasNext())
			{
				String filename = (String)iter.next();

		        // Create path and file names.
		        String trimmed = (basePath + File.separatorChar + filename).replace("\\\\", "\\");
		        trimmed = trimmed.replace("\\\\", "\\");
		        File file = new File(filename);
		        String justfname = packFileNames ? filename : file.getName();
		        if(usedEntryNames.contains(justfname)){
		        	continue;
		        }
		        usedEntryNames.add(justfname);

		        // Create input stream.
				FileInputStream in = new FileInputStream(trimmed);

				// Add ZIP entry to output stream.
				ZipEntry zipEntry = new ZipEntry(justfname);
				// Set original timestamp.
				zipEntry.setTime(file.lastModified());
				out.putNextEntry(zipEntry);

				// Transfer bytes from the file to the ZIP file
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				// Complete the entry
				in.close();
				out.closeEntry();
			}

			// Complete the ZIP file
			out.close();

		} catch (Exception e) {
			// Report error.
			errorText = "Error writing to archive file: " + e.getMessage();
			ret = false;
		}

		return ret;
	}
}
