/*
 * Comparator that orders TrainingProfile objects by ascending startTime and returns -1, 0 or 1, so
 * earlier starts sort first; any other argument type throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

class SessionStartComparator implements Comparator {
	
	public int compareByStart(TrainingProfile trainingProfile, TrainingProfile trainingProfile1){
		return trainingProfile.startTime >= trainingProfile1.startTime ?
			trainingProfile.startTime != trainingProfile1.startTime ? 1 : 0 : -1;
	}
	
	@Override
	public int compare(Object obj, Object obj1){
		return compareByStart((TrainingProfile)obj, (TrainingProfile)obj1);
	}

}
