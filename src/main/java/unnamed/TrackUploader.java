/*
 * Packs a recorded training and sends it to the upload site chosen by RouteProvider. upload routes
 * OSM to a GPX export in uploadGpx and every other site to a ZIP in uploadZip. Both hold the
 * track's lock, stop and save the track first when it is the live session, report progress in
 * steps, and leave the server reply or error text in errorMessage. The ZIP holds the training
 * folder's files plus, when a time range is set, media files timed between startTime and endTime.
 * cancel can come from another thread and is checked between steps.
 */
package unnamed;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

public class TrackUploader {
	final String uploadDirName = "uploads";
	final String zipFileName = "upload.zip";
	final String gpsSportUrl = "https://www.gps-sport.net/services/uploadTrainingArchiveV2.jsp";
	final String gpsiesUrl = "https://www.gpsies.com/upload.do?device=Run.GPS";
	final String osmUrl = "https://www.openstreetmap.org/api/0.6/gpx/create";

	MediaFileScanner archiveSplitter = new MediaFileScanner();
	ZipArchiver zipper;
	TrainingProfile track;
	ProgressBar progress;
	RouteProvider uploadSite;
	String errorMessage;
	/**
	 * Volatile so a cancel from another thread is seen between upload steps.
	 */
	volatile boolean cancelled = false;
	/**
	 * When true, media files within the track's time window are added to the ZIP.
	 */
	boolean hasTimeRange;
	long startTime;
	long endTime;

	public TrackUploader(TrainingProfile pt, ProgressBar p,
			boolean hasTimeRange, RouteProvider uploadSite) {
		track = pt;
		progress = p;
		this.hasTimeRange = hasTimeRange;
		this.uploadSite = uploadSite;
		// The end time is the last track point's time, or the start plus the manual duration when
		// there are no points; 1800 s gives start plus 1,800,000 ms. It stays -1 if neither
		// exists.
		if (hasTimeRange) {
			startTime = track.startTime;
			endTime = -1;
			Vector trackPoints = track.getPoints();
			synchronized (trackPoints) {
				if (trackPoints != null && trackPoints.size() > 0) {
					endTime = ((TrackPoint) trackPoints.elementAt(trackPoints
							.size() - 1)).time;
				}
			}
			if (endTime == -1 && track.manualDurationSec != 0) {
				endTime = startTime + track.manualDurationSec * 1000L;
			}
		}
	}

	/**
	 * Replaces special characters with spaces.
	 */
	String sanitizeName(String s) {
		// A null name gives an empty string; the result is used for the tags sent with a GPX
		// upload.
		if (s == null) {
			return "";
		}
		s = s.replace('&', ' ');
		s = s.replace('?', ' ');
		s = s.replace('/', ' ');
		s = s.replace('\\', ' ');
		s = s.replace('\'', ' ');
		s = s.replace('"', ' ');
		return s;
	}

	public void cancel() {
		cancelled = true;
		archiveSplitter.cancel();
		// Later setProgress calls then go to a fresh bar instead of the one the user sees.
		progress = new ProgressBar(); // Dummy.
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	boolean zipFiles(String targetFileName) {
		String trackDir = track.getTrainingDir();
		Vector allFiles = new Vector();

		// Select all files in track folder.
		String[] trackFiles = (new File(trackDir)).list();
		// Only regular files directly in the training folder are taken. Subfolders are skipped,
		// and a cancel ends the scan early.
		int fileCount = trackFiles.length;
		for (int i = 0; i < fileCount; i++) {
			if (cancelled) {
				break;
			}
			String sourceFile = trackFiles[i];
			if (!new File(trackDir, sourceFile).isDirectory()) {
				allFiles.add(trackDir + File.separatorChar + sourceFile);
			}
		}

		// Media files are searched under the sdcard folder and appended to the same list when
		// their time lies between startTime and endTime.
		if (hasTimeRange) {
			// Add media files where time tag matches.
			archiveSplitter.findMediaFiles(allFiles, File.separatorChar + "sdcard"
					+ File.separatorChar, startTime, endTime, true);
		}

		// The zipper is kept in a field so uploadZip can add its error text when zipping fails.
		zipper = new ZipArchiver(targetFileName);
		return zipper.zipEntries(File.separator, allFiles, false);
	}
	
	public boolean upload()
	{
		if (uploadSite == RouteProvider.OSM){
			return uploadGpx();
		}
	return uploadZip();	
	}
	
	public boolean uploadZip() {
		String targetFileName;

		errorMessage = null;
		boolean res = true;

		// The track lock is held for the whole save, zip and upload sequence.
		synchronized (track) {
			// Stop and save.
			if (track == AppContext.getInstance().getSession()) {
				track.stopTraining();
				track.saveProfile();
				track.setDirty(false);
			}
			progress.setProgress(5);

			// For GPSies the track is also exported as GPX.
			if(uploadSite == RouteProvider.GPSIES){
				// The GPX is written into the training folder before zipping, so zipFiles picks it
				// up.
				track.exportGpx(track.getTrainingDir() + File.separatorChar
					+ "training.gpx");
			}

			// Create the directory for upload.
			String uploadDirectory = AppContext.getInstance().getDataDir() + File.separatorChar + uploadDirName;
			(new File(uploadDirectory)).mkdirs();
			// The archive path is fixed, so each upload overwrites the previous upload.zip.
			targetFileName = uploadDirectory + File.separatorChar + zipFileName;

			progress.setProgress(10);
			if (!zipFiles(targetFileName)) {
				// Archiving failed.
				errorMessage = "Failed to create ZIP archive for uploading";
				if (zipper != null) {
					errorMessage += ": " + zipper.getError();
				}
				res = false;
			} else {		
			
			progress.setProgress(30);
			
			if(cancelled)
			{
				res = false;
			}else{

			// Determine remote file name.
			String trackDir = track.getTrainingDir();
			// A trailing separator is dropped so that the last path segment can be cut out; a
			// folder ending in /abc/ yields abc.
			if (trackDir.endsWith("" + File.separatorChar)) {
				trackDir = trackDir.substring(0, trackDir.length() - 1);
			}
			int lastSeparatorIndex = trackDir.lastIndexOf(File.separatorChar);
			if (lastSeparatorIndex > 0) {
				trackDir = trackDir.substring(lastSeparatorIndex + 1);
			}
			
			String password = "";
			// GPSSPORT uses the main password setting, and every other ZIP target uses
			// gpsiesPassword.
			if(uploadSite == RouteProvider.GPSSPORT) 
				password = AppContext.getInstance().getSettings().password;
			else
				password = AppContext.getInstance().getSettings().gpsiesPassword;
			
			// Base64-encode the password.
			try {
				password = Base64.encode(password.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				password = "";
			}

			// The password travels inside the remote file name: folder name, underscore, Base64 of
			// the password's UTF-8 bytes, then .zip.
			String remoteFileName = trackDir + "_" + password + ".zip";
					
			
			if(cancelled)
			{
				res = false;
			}else{			
		
			try {					
					FileUploader file2String = new FileUploader(progress);
					HashMap additionalValues = new HashMap();
					
					if(uploadSite == RouteProvider.GPSSPORT) {
						// GPSSPORT gets the file in parts, with 512000L as the part-size argument.
						// Other sites get one multipart request with the file in form field
						// formFile.
						errorMessage = file2String.uploadInParts(targetFileName, remoteFileName, additionalValues, gpsSportUrl, "application/zip", "formFile", null, null, 512000L);
					}
					else {
						errorMessage = file2String.uploadMultipart(targetFileName, remoteFileName, additionalValues, gpsiesUrl, "application/zip", "formFile", null, null);
					}						
			} catch (Exception e) {
					errorMessage = "" + e.getMessage();
					// An exception returns at once with its message, and the ZIP stays on disk.
					return false;
			}

			// A null reply counts as failure. A trimmed reply starting with SUCCESS or OK counts
			// as success and deletes the local ZIP.
			if (errorMessage == null) {
				errorMessage = "UNKNOWN ERROR";
				res = false;
			} else {
				errorMessage = errorMessage.trim();
				
				if (errorMessage.startsWith("SUCCESS")||errorMessage.startsWith("OK")) {
					// Remove the local ZIP archive if upload was
					// successful.
					(new File(targetFileName)).delete();
					res = true;
				} else {
					// Something went wrong. We still have the ZIP
					// archive.
					res = false;
				}
			}
			
			}//if cancelled
			}//if cancelled				
			}//if archiving
			}//synchronized
			return res;
		}

	public boolean uploadGpx() {
		String targetFileName;

		errorMessage = null;
		boolean res = true;

		synchronized (track) {
			// Stop and save.
			if (track == AppContext.getInstance().getSession()) {
				track.stopTraining();
				track.saveProfile();
				track.setDirty(false);
			}
			progress.setProgress(10);

			// An early cancel returns before any GPX is written.
			if(cancelled)
				return false;
			
			targetFileName = track.getTrainingDir() + File.separatorChar
				+ "training.gpx";
			// The GPX overwrites any earlier training.gpx in the training folder; if the file is
			// missing afterwards, the upload fails.
			track.exportGpx(targetFileName);
	
			progress.setProgress(30);
	
			File uploadFile = new File(targetFileName);
			if (!uploadFile.exists()) {
				res = false;
				
			}else if(cancelled)
			{
				res = false;
			}else{
			
				// Determine user name and password.
			UserProfile settings = AppContext.getInstance().getSettings();
			// The OSM user name and password from the settings are handed to the uploader for this
			// request.
			String name = settings.osmUserName;
			String pwd = settings.osmPassword;
	
			try {
				FileUploader file2String = new FileUploader(progress);
				HashMap additionalValues = new HashMap();
				// The form fields are public set to 0, a description from the track name or a
				// fixed default when that is empty, and tags built from sport and description with
				// special characters blanked.
				additionalValues.put("public", "0");
				String description = track.getName2();
				if(description == null || description.length() == 0)
					description = "Run.GPS Track";
				additionalValues.put("description", description);
				String tags = sanitizeName(track.sport + " " + track.description);
				additionalValues.put("tags", tags);
				errorMessage = file2String.uploadMultipart(targetFileName, "upload.gpx", additionalValues, osmUrl, "application/octet-stream", "file", name, pwd);
			} catch (Exception e) {
				errorMessage = e.getMessage();
				return false;
			}
	
			// A null reply means failure; otherwise the trimmed reply decides the result.
			if (errorMessage == null) {
				errorMessage = "UNKNOWN ERROR";
				res = false;
			} else {
				errorMessage = errorMessage.trim();
				
				// OpenStreetMap answers the number of the new trace; anything else is an error text.
				if(errorMessage.matches("\\d+")){ 
				res = true;
				} else {
					// Something went wrong.
					res = false;
				}
			}
			}
		}
		return res;
	}
	
}
