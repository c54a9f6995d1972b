/*
 * Orders TrainingProfile objects by their total of track and manual distance, largest first.
 */
package unnamed;

import java.util.Comparator;

class TrackScoreComparator implements Comparator {

		final ReportBuilder reportBuilder;

		TrackScoreComparator(ReportBuilder reportbuilder) {
			reportBuilder = reportbuilder;
		}

		public int compareScores(TrainingProfile m1, TrainingProfile m2) {
			// Comparing m2 with m1 reverses the order, so a total of 15 sorts before a total of 8.
			return new Double(m2.trackDistance + m2.manualDistance).compareTo(m1.trackDistance + m1.manualDistance);
		}

		@Override
		public int compare(Object obj, Object obj1) {
			return compareScores((TrainingProfile)obj, (TrainingProfile)obj1);
		}
}
