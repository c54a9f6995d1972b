package unnamed;

import java.util.Comparator;

public class TimeComparator implements Comparator {
	final TrainingCalendar timeSource;
	public TimeComparator(TrainingCalendar timeSource){
		this.timeSource=timeSource;
	}
	public int compare(Object arg0, Object arg1) {
		// Both kinds map to seconds of the day, e.g. startMinute 90 gives 5400. Anything that is
		// not a TrainingItem is cast to TrainingProfile.
		int v0 = (arg0 instanceof TrainingItem) ?
			((TrainingItem)arg0).startMinute*60:timeSource.getSecondsOfDay((TrainingProfile)arg0);
		int v1 = (arg1 instanceof TrainingItem) ?
			((TrainingItem)arg1).startMinute*60:timeSource.getSecondsOfDay((TrainingProfile)arg1);
		return v0 > v1 ? 1 : (v0 == v1 ? 0 : -1);
	}
}
