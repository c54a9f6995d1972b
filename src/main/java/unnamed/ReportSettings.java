package unnamed;

import java.util.Calendar;

/**
 * Lists the reports over a date range. Choosing one asks whether an individual period is wanted;
 * Feedback then asks for the dates and starts a ReportTask, which reads the report and the
 * period from this screen.
 */
public class ReportSettings extends ItemListPanel {

	String reportId;
	boolean individualPeriod = false;
	Calendar startDate;
	Calendar endDate;

	public ReportSettings()
	{
		super("", Translations.getString(193), "-", Translations.getString(73), null);
		// Each row's key is the ReportType name that ReportTask runs.
		addItem(new LabelCell(ReportType.caloriesReport.name(), "redl", "<" + Translations.getString(275) + ">"));
		addItem(new LabelCell(ReportType.sportsReport.name(), "redl", "<" + Translations.getString(307) + ">"));
		addItem(new LabelCell(ReportType.monthsReport.name(), "redl", "<" + Translations.getString(313) + ">"));
		addItem(new LabelCell(ReportType.weeksReport.name(), "redl", "<" + Translations.getString(314) + ">"));
	}

	@Override
	public void onSample(Region2 region)
	{
		if (region instanceof LabelCell) {
			reportId = ((LabelCell) region).getTitle();
			// The answer comes back to Feedback as "setReportUseIndividualPeriod", with this screen
			// as the question's parent.
			StartTrainingScreen question = new StartTrainingScreen(2, "setReportUseIndividualPeriod",
					Translations.getString(270), Translations.getString(271));
			question.setParent(this);
			ScreenRenderer.getInstance().setScreen(question);
		}
		else super.onSample(region);
	}

	public String getReportId()
	{
		return reportId;
	}

	public void setIndividualPeriod(boolean individualPeriod)
	{
		this.individualPeriod = individualPeriod;
	}

	public boolean isIndividualPeriod()
	{
		return individualPeriod;
	}

	/**
	 * Keeps the date and stores it, as whole days since the epoch, as the next default. Feedback
	 * turns the days back into that day's midnight UTC and shows it in the local zone; west of UTC
	 * that midnight falls on the day before, so there the day after the local date is stored.
	 */
	public void setStartDate(Calendar c)
	{
		startDate = c;
		AppContext.getInstance().getSettings().setParameter("reportStartDateDays", "" + toDays(c));
	}

	public void setEndDate(Calendar c)
	{
		endDate = c;
		AppContext.getInstance().getSettings().setParameter("reportEndDateDays", "" + toDays(c));
	}

	static long toDays(Calendar c)
	{
		long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return (c.getTimeInMillis() + offset) / 86400000L + (offset < 0 ? 1 : 0);
	}

	/**
	 * The start of the chosen start day; null when none was chosen.
	 */
	public Calendar getStartDate()
	{
		if (startDate == null)
			return null;
		Calendar c = (Calendar) startDate.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The last millisecond of the chosen end day, so that trainings of that day are included;
	 * null when none was chosen.
	 */
	public Calendar getEndDate()
	{
		if (endDate == null)
			return null;
		Calendar c = (Calendar) endDate.clone();
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c;
	}
}
