/*
 * Comparator that orders TrainingProfile objects by total time: moving time plus manualDurationSec
 * scaled by 1000.
 */
package unnamed;

import java.util.Comparator;

class SessionTimeComparator implements Comparator {
	final ReportBuilder analyzer;
	
	SessionTimeComparator(ReportBuilder reportBuilder){
		analyzer = reportBuilder;
	}
	
	public int compareByEnd(TrainingProfile trainingProfile, TrainingProfile trainingProfile1){
		long l = trainingProfile.getTimer().getMovingTime() + trainingProfile.manualDurationSec * 1000L;
		long l1 = trainingProfile1.getTimer().getMovingTime() + trainingProfile1.manualDurationSec * 1000L;
		// Comparing the second total against the first reverses the order, so the longest sorts
		// first; for example, 90000 comes before 60000.
		return (new Long(l1)).compareTo(l);
	}
	
	@Override
	public int compare(Object obj, Object obj1){
		return compareByEnd((TrainingProfile)obj, (TrainingProfile)obj1);
	}

}
