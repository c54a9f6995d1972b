/*
 * Orders TrainingProfile objects by avgSpeedActive from highest to lowest; compare casts both
 * arguments, so any other element type throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

class DescendingMetricComparator implements Comparator
{
	final ReportBuilder analyzer;
	DescendingMetricComparator(ReportBuilder analyzer)
	{
		this.analyzer = analyzer;
	}
	
	public int compareByMetricDesc(TrainingProfile a, TrainingProfile b)
	{
		return new Double(b.avgSpeedActive).compareTo(a.avgSpeedActive);
	}
	
	@Override
	public int compare(Object o1,Object o2)
	{
		return compareByMetricDesc((TrainingProfile) o1, (TrainingProfile) o2);
	}
}
