package unnamed;

/**
 * Field types returned by DataField.getFieldType(). StatsChart reads them to choose how a button
 * shows its field: as text (coloured by the field, or green, red or blue for the signed types),
 * as a small diagram, as a map, or empty. Names of the same kind share one value.
 */
public final class ChartConstants
{
	/** Text box in the field's own colour. */
	public static final int TYPE_TEXT = 0;
	public static final int defaultFieldType = TYPE_TEXT;
	public static final int TYPE_DEFAULT = TYPE_TEXT;
	public static final int COORDINATE = TYPE_TEXT;
	public static final int TYPE_SENSOR = TYPE_TEXT;
	public static final int CALORIES = TYPE_TEXT;
	public static final int NUMERIC = TYPE_TEXT;
	public static final int powerFieldType = TYPE_TEXT;
	public static final int avgCalConsumptionType = TYPE_TEXT;
	public static final int signalQualityType = TYPE_TEXT;
	public static final int TYPE_SPEED = TYPE_TEXT;
	public static final int COLOR_LABEL = TYPE_TEXT;
	public static final int colorBarType = TYPE_TEXT;

	/** Text box with the value in dark green. */
	public static final int TYPE_POSITIVE = 1;
	/** Text box with the value in dark red. */
	public static final int TYPE_NEGATIVE = 2;
	/** Text box with the value in dark blue. */
	public static final int TYPE_NEUTRAL = 3;

	/** Small diagram of the field's metric; follow or full according to isAvailable(). */
	public static final int DIAGRAM = 4;
	public static final int TYPE_DIAGRAM = DIAGRAM;
	public static final int FOLLOW_DIAGRAM = DIAGRAM;
	public static final int altitudeFieldType = DIAGRAM;
	public static final int PACE_FULL = DIAGRAM;
	public static final int DILUTION = DIAGRAM;
	public static final int TEMPERATURE = DIAGRAM;
	public static final int temperatureType = DIAGRAM;

	/** Map centred on the current position, zoom taken from getDecimalPlaces(). */
	public static final int TYPE_MAP = 5;
	public static final int MEDIUM_MAP = TYPE_MAP;
	public static final int TYPE_OVERVIEW_MAP = TYPE_MAP;
	/** The shared map view of the "map" field. */
	public static final int FULL_MAP = 6;

	/** Only the button's box. */
	public static final int EMPTY = 7;
}
