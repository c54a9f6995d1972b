/*
 * Holds one plan entry as public, unvalidated fields and turns them into schedule checks and
 * display text. appliesTo tests a day number against startDay, endDay and frequency. getShortText
 * builds a one-line summary from the start time and any nonzero targets. getDetailText builds a
 * multi-line, localized description. Both text methods get the sport name from the App singleton
 * and format values through Units, and getSummary appends the name to the short text.
 */
package de.alsanor.rungps.CoreUV.data.trainingPlan;


import unnamed.App;
import unnamed.Strings;
import unnamed.Units;

/** 
 * A single training item within a training plan. */
public class TrainingPlanItem
{
  public String sport;
  public short type;
  public String name;
  public TrainingFrequency frequency;
  public short startDay;
  /** Use for training frequencies longer than once. */
  public short endDay; // wie startDay. Inklusive!
  public short minHeartRate;
  public short maxHeartRate;
  public short intensityPercent;
  public boolean urgent;
  public double distance;
  public int duration;
  public int restTime;
  /**
   * With the default of 12, getShortText shows the time as 00:12.
   */
  public short startMinute = 12; // Startzeit in Minuten
  public String note = "";
  
  public enum TrainingFrequency{once, everyDay, everyWeek};

  public String getSummary() {
    return getShortText() + " " + name;
  }
  
  /**
   * @param day day number to check */
  public boolean appliesTo(int day) {
    // startDay matches for any frequency, even null. Example with startDay 3, endDay 20 and
    // everyWeek: day 10 gives (10-3)%7 == 0, so it matches; day 11 does not, and day 24 is past
    // endDay.
    return startDay == day ? true :
      frequency == TrainingFrequency.everyDay && day >= startDay && day <= endDay ? true :
      frequency == TrainingFrequency.everyWeek && 
                day >= startDay && day <= endDay && (day-startDay) % 7 == 0 ? true 
      : false;         
  }
  
  public String getShortText() {
    StringBuilder sb = new StringBuilder();
    // startMinute counts minutes and is split into hours and minutes (hours:minutes). For
    // example, 90 gives 01:30. Hours wrap at 24, independent of the device time zone.
    sb.append(String.format("%02d:%02d", (startMinute / 60) % 24, startMinute % 60)+ " ");
    // Each part ends with a space, and a zero value means the target is left out; duration is
    // divided by 1000 before Units.formatDuration.
    sb.append("(" + Units.getTypeName(type) + ") ");
    sb.append(App.getInstance().getSports().getName(sport) + " ");
    if(intensityPercent != 0)
      sb.append(intensityPercent + "% ");
    if(duration != 0)
      sb.append(Units.formatDuration(duration / 1000.0) + Units.getTimeUnit() + " ");
    if(distance != 0)
      sb.append(Units.formatDistance(distance) + Units.getDistanceUnit() + " ");
    if(minHeartRate != 0)
      sb.append("minHR:" + minHeartRate + " ");
    if(maxHeartRate != 0)
      sb.append("maxHR:" + maxHeartRate + " ");
    return sb.toString();
  }

  public String getDetailText() {
    StringBuilder sb = new StringBuilder();
    // Every line ends with "\n\r"; numeric targets are skipped when zero, while a null name would
    // print as "null".
    if(urgent)
      sb.append(Strings.get(132).toUpperCase() +"!\n\r");
    sb.append(Strings.get(125) + ": ");
    sb.append(App.getInstance().getSports().getName(sport) + "\n\r");
    sb.append(Strings.get(126)+ ": " + name + "\n\r");
    if(intensityPercent != 0)
      sb.append(Strings.get(128) + ": " + intensityPercent + "%\n\r");
    if(duration != 0)
      sb.append(Strings.get(22) + ": " + Units.formatDuration(duration / 1000.0) + " " + Units.getTimeUnit() + "\n\r");
    if(distance != 0)
      sb.append(Strings.get(230) + ": " + Units.formatDistance(distance) + " " + Units.getDistanceUnit() + "\n\r");
    if(minHeartRate != 0)
      sb.append(Strings.get(66) + " "+ Strings.get(131)+ ": " + minHeartRate + " bpm\n\r");
    if(maxHeartRate != 0)
      sb.append(Strings.get(130)+" "+Strings.get(131)+ ": " + maxHeartRate + " bpm\n\r");
    // Unlike the numeric fields, note is checked for null and empty before it is printed.
    if (note != null && note.length() > 0) {
      sb.append(Strings.get(595) + ": " + note + "\n\r");
    }
    return sb.toString();
  }
}
