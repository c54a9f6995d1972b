/*
 * Orders TrainingProfile objects from the highest avgSpeedTotal to the lowest. It is a raw
 * Comparator, so compare casts both arguments and throws ClassCastException for any other type.
 */
package unnamed;

import java.util.Comparator;

class ProfileDescendingComparator implements Comparator {
	final ReportBuilder owner;

	ProfileDescendingComparator(ReportBuilder owner) {
		this.owner = owner;
	}

	public int compareDescending(TrainingProfile p1, TrainingProfile p2) {
		// Swapping the operands reverses the natural order. Because Double.compareTo ranks NaN
		// above every number, profiles with a NaN speed sort first.
		return new Double(p2.avgSpeedTotal).compareTo(new Double(
				p1.avgSpeedTotal));
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareDescending((TrainingProfile) p1, (TrainingProfile) p2);
	}
}
