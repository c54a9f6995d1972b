/*
 * Five report kinds: calories, sports, months, weeks and training comparison.
 */
package unnamed;

public enum ReportType {
	caloriesReport, sportsReport, monthsReport, weeksReport, trainingComparison 
}
