/*
 * Plan entry for a sport session on a plan day, which can repeat every day or every week between
 * firstDay and lastDay and can carry optional targets. isActiveOn decides whether the entry falls
 * on a given day. describe and getLabel build the one-line list text, and getDetails builds
 * multi-line text separated by "\n\r". Zero-valued targets are left out of both texts.
 */
package unnamed;


public class TrainingItem
{
	public String sportKey;
	public short sportType;
	public String title;
	public RepeatMode frequency;
	public short firstDay;
	public short lastDay;
	public short minHeartRate;
	public short maxHeartRate;
	public short percentage;
	public boolean important;
	public String notes;
	/**
	 * Minutes after midnight; the default 12 reads "00:12".
	 */
	public short startMinute = 12;
	public double distance;
	public int durationMillis;
	public int rank;
	
	public TrainingItem()
	{
		notes = "";
	}
	
	public String getLabel()
	{
		String text = describe();
		text += " " + title;
		return text;
	}
		
	/**
	 * firstDay always matches, whatever the frequency. Weekly entries match every 7th day from
	 * firstDay up to lastDay; for example, with firstDay 3, day 17 matches and day 18 does not.
	 */
	public boolean isActiveOn(int day)
	{
		boolean result = false;
		if (firstDay == day)
			result = true;
		else
		if (frequency == RepeatMode.everyDay && (day >= firstDay && day <= lastDay))
			result = true;
		else
		if (frequency == RepeatMode.everyWeek && (day >= firstDay && day <= lastDay))
		{
			result = ((day - firstDay) % 7 == 0);
		}
		
		return result;
	}
	
	public String describe()
	{
		StringBuilder builder = new StringBuilder();
		// For example, a startMinute of 450 gives "07:30"; hours wrap at 24.
		builder.append(String.format("%02d:%02d", (startMinute / 60) % 24, startMinute % 60) + " ");
		builder.append("(" + UnitFormat.formatSeconds(sportType) + ") ");
		builder.append(AppContext.getInstance().getPlanStore().getLabel(sportKey) + " ");
		if (percentage != 0)
			builder.append((int)percentage + "% ");
		if (durationMillis != 0)
			builder.append(UnitFormat.formatDistanceDefault(durationMillis / 1000.0) + UnitFormat.distanceUnitName() + " ");
		if (distance != 0)
			builder.append(UnitFormat.formatDistanceShortDefault(distance) + UnitFormat.speedUnitName() + " ");
		if (minHeartRate != 0)
			builder.append("minHR:" + (int)minHeartRate + " ");
		if (maxHeartRate != 0)
			builder.append("maxHR:" + (int)maxHeartRate + " ");
		return builder.toString();
	}
	
	public String getDetails()
	{
		StringBuilder builder = new StringBuilder();
		if (important)
			builder.append(Translations.getString(132).toUpperCase() + "!\n\r");

		builder.append(Translations.getString(125) + ": ");
		builder.append(AppContext.getInstance().getPlanStore().getLabel(sportKey) + "\n\r");
		builder.append(Translations.getString(126) + ": " + title + "\n\r");
		if (percentage != 0)
			builder.append(Translations.getString(128) + ": " + (int)percentage + "%\n\r");
		if (durationMillis != 0)
			builder.append(Translations.getString(22) + ": " + UnitFormat.formatDistanceDefault(durationMillis / 1000.0) + " " + UnitFormat.distanceUnitName() + "\n\r");
		if (distance != 0)
			builder.append(Translations.getString(230) + ": " + UnitFormat.formatDistanceShortDefault(distance) + " " + UnitFormat.speedUnitName() + "\n\r");
		if (minHeartRate != 0)
			builder.append(Translations.getString(66) + " " + Translations.getString(131) + ": " + (int)minHeartRate + " bpm\n\r");
		if (maxHeartRate != 0)
			builder.append(Translations.getString(130) + " " + Translations.getString(131) + ": " + (int)maxHeartRate + " bpm\n\r");
		if (notes != null && notes.length() > 0)
			builder.append(Translations.getString(595) + ": " + notes + "\n\r");
		
		return builder.toString();
	}
	
}
