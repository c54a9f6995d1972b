/*
 * Base class for display fields. Each field holds a name and a title resource id, and subclasses
 * override getValue, getUnit and the other hooks to report their own reading. The defaults are an
 * empty value and unit, no chart, not available, zero decimals and the altitude metric type. Title
 * and label both resolve the same resource id through Translations. The static activeIndex is
 * shared by every field, so one call to setActiveIndex changes what all readers of it see.
 */
package unnamed;

import android.graphics.Color;

import java.text.DecimalFormat;

public abstract class DataField
{
  /**
   * Starts at -1 and is shared by all fields; LapAvgPaceTotalField, for example, reads it as the
   * lap index.
   */
  protected static int activeIndex = -1;
  /**
   * Pattern "0.0" always prints exactly one fractional digit, so 3 becomes "3.0" and 2.46 becomes
   * "2.5".
   */
  final static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
  final static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
  protected int textColor = Color.rgb(30, 30, 30);
  protected String name;
  protected int titleResId;

  public DataField(String name, int titleResId)
  {
    this.name = name;
    this.titleResId = titleResId;
  }

  public static void setActiveIndex(int index)
  {
    activeIndex = index;
  }

  public int getFieldType()
  {
    return ChartConstants.defaultFieldType;
  }

  public String formatOneDecimal(double value)
  {
    return oneDecimalFormat.format(value);
  }

  public int getDecimalPlaces()
  {
    return 0;
  }

  public String formatTwoDecimals(double value)
  {
    return twoDecimalFormat.format(value);
  }

  public String getUnit()
  {
    return "";
  }

  public String getValue()
  {
    return "";
  }

  public ChildContainer getChart()
  {
    return null;
  }

  public boolean isAvailable()
  {
    return false;
  }

  public MetricType getMetricType()
  {
    return MetricType.altitude;
  }

  public String getTitle()
  {
    return Translations.getString(titleResId);
  }

  public String getName()
  {
    return name;
  }

  public String getLabel()
  {
    return Translations.getString(titleResId);
  }

  public int getColor()
  {
    return textColor;
  }
}
