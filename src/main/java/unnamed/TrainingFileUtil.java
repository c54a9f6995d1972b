package unnamed;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class TrainingFileUtil {

	/** Check validity of a serialized TrainingProfile
	 * 
	 * @param fullDirPath serialized training
	 * @return null if everything is OK, error message otherwise
	 */
	public static String validateFile(String fullDirPath) {
		try {
			FileUtil.checkFile(fullDirPath);
			return null;
		} catch (Exception e) {
			// An exception without a message also returns null, which is the same result as
			// success.
			return e.getMessage();
		}
	}
	
	/**
	 * A null bound leaves that side open. Both bounds are inclusive. The result is sorted by start
	 * time.
	 */
	public static Vector listTrainingsBetween(Calendar startDate, Calendar endDate) {
		long startDateMs = 0;
		if (startDate != null)
			startDateMs = startDate.getTimeInMillis();
		long endDateMs = Long.MAX_VALUE;
		if (endDate != null)
			endDateMs = endDate.getTimeInMillis();
		Vector results = new Vector();
		// list files in data directory
		String dataDirName = UserProfile.getUserDirectory();
		File dataDir = new File(dataDirName);
		String[] list = dataDir.list();
		for (int i = 0; i < list.length; i++) {
			// Only entries named "trainings" followed by at least six more characters qualify, as
			// "trainings200101" has 15 characters.
			if (list[i].startsWith("trainings")
				&& list[i].length() >= "trainings200101".length()) {
				File dataDir2 = new File(dataDirName + File.separatorChar + list[i]);
				String[] list2 = dataDir2.list();
				if (list2 != null) {
					for (int k = 0; k < list2.length; k++) {
						TrainingProfile pro = new TrainingProfile();
						// Trainings that fail to load are skipped silently.
						if (pro.loadBinary(dataDirName + File.separatorChar + list[i] + File.separatorChar
								+ list2[k])) {
							if ((pro.startTime >= startDateMs)
									&& (pro.startTime <= endDateMs)) {
								results.add(pro);
							}
						}
					}
				}
			}
		}
		
		// sort vector, all the TrainingProfiles need to contain startTime!
		Collections.sort(results, new SessionStartComparator());
		return results;
	}
	
	/** Returns all trainings that are stored in the current user profile for a certain date.
	 * @param forDay the date for which to return the trainings.
	 * @param usePoint true to match the whole month, false to match the single day
	 * @return Vector of TrainingProfile.
	 */
	public static Vector listTrainingsForDate(Calendar forDay, boolean usePoint) {
		String trainingsDirName = null;
		String username = UserProfile.getUserDirectory();
		// The month folder is "trainings" followed by a four-digit year and a two-digit month.
		trainingsDirName = username + File.separatorChar
			+ "trainings" + String.format("%tY%tm", forDay, forDay);
	
		// With usePoint true, the prefix is a two-digit year and month, so every training of that
		// month matches.
		String trainingPrefix = usePoint ? String.format("%ty%tm", forDay, forDay) : 
			String.format("%ty%tm%td_", forDay, forDay, forDay);
	
		Vector trainings = new Vector();
		File forDayOnlyDir = new File(trainingsDirName);
		if (forDayOnlyDir.exists()) {
			File[] files = forDayOnlyDir.listFiles();
			for (int s = 0, slen = files.length; s < slen; s++) {
				File file = files[s];
				if (file.isDirectory()
					&& file.getName().startsWith(trainingPrefix))
					trainings.add(file.getPath());
			}
		}
	
		// Sorting by path orders the trainings by their date-prefixed folder names.
		Collections.sort(trainings);
		String toExclude = AppContext.getInstance().getSession().getTrainingDir();
		Vector trainings2 = new Vector();
		for (Iterator it = trainings.iterator(); it.hasNext();) {
			String trainingDir = (String) it.next();
			TrainingProfile profile;
			// The running session's folder is not reloaded from disk; the live session object is
			// returned instead. Files compare the paths with a doubled separator removed.
			if (toExclude != null && new File(trainingDir).equals(new File(toExclude))) {
				profile = AppContext.getInstance().getSession();
				trainings2.add(profile);
			} else {
				profile = new TrainingProfile();
				if (profile.loadBinary(trainingDir))
					trainings2.add(profile);
			}
		}
		return trainings2;
	}	
}
