/*
 * Holds one recorded track sample and converts it between forms: a copy of another TrackPoint, a
 * conversion from a GpsPoint, a binary record read from or written to a data stream, and a
 * semicolon-separated log row. write and the stream constructor use the same field order, with
 * version 229 adding four ints and version 230 two more doubles, so both sides must be given the
 * same version. refreshStats overwrites satelliteQuality, batteryLife and hrmBattery from the
 * application's current state, and both the GpsPoint and the type-only constructors call it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TrackPoint
{
	final static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); 
	/**
	 * Valid range for position.distance; NaN or values outside it are replaced by 0 when read from
	 * a stream or a GpsPoint.
	 */
	final double maxAltitude = 100000; 
	final double minAltitude = -3000; 
	final char separator = ';'; 
	public RecordType type; 
	public GeoPoint position = new GeoPoint(); 
	public double speed; 
	public short satelliteCount; 
	public double heading; 
	public double pace; 
	public double power; 
	public double distance; 
	public long time; 
	
	public double gradient; 
	
	public long id; 
	public int satelliteQuality; 
	public int signalStrength; 
	public int batteryLife; 
	public int hrmBattery; 

	public double slope; 
	
	/**
	 * Copies every field except id; type comes from pointType, and time is either the current
	 * clock or the prototype's.
	 */
	public TrackPoint(TrackPoint prototype, RecordType pointType, boolean useCurrentTime)
	{
		type = pointType; 
		position.latitude = prototype.position.latitude; 
		position.longitude = prototype.position.longitude; 
		position.distance = prototype.position.distance; 
		speed = prototype.speed; 
		satelliteCount = prototype.satelliteCount; 
		heading = prototype.heading; 
		pace = prototype.pace; 
		power = prototype.power; 
		distance = prototype.distance; 
		if (useCurrentTime)
			time = (new Date()).getTime(); 
		else 
			time = prototype.time; 
		satelliteQuality = prototype.satelliteQuality; 
		signalStrength = prototype.signalStrength; 
		batteryLife = prototype.batteryLife; 
		hrmBattery = prototype.hrmBattery; 
		gradient = prototype.gradient; 
		slope = prototype.slope; 
	}

	public TrackPoint(DataInputStream stream, int version)
	{
		try
		{
			// An empty stream yields an Undefined point with time -1, the same marker that is set
			// when reading fails.
			if (stream.available() <= 0) 
			{
				type = RecordType.Undefined; 
				time = -1; 
				return; 
			}

			type = typeAt(stream.readInt()); 
			position.latitude = stream.readDouble(); 
			position.longitude = stream.readDouble(); 
			speed = stream.readDouble(); 
			pace = stream.readDouble(); 
			position.distance = stream.readDouble(); 
			// Example: a stored -5000 is below minAltitude and becomes 0.
			if (Double.isNaN(position.distance) || position.distance < minAltitude || position.distance > maxAltitude)
				position.distance = 0; 
			power = stream.readDouble(); 
			// write stores the time as ticks through UnitFormat.toTicks, and it is converted back
			// here with fromTicks.
			time = UnitFormat.fromTicks(stream.readLong()); 
			// Fields added by later versions are read only for those versions; older records leave
			// them at 0.
			if (version >= 229)
			{
				satelliteQuality = stream.readInt(); 
				signalStrength = stream.readInt(); 
				batteryLife = stream.readInt(); 
				hrmBattery = stream.readInt(); 
				if (version >= 230)
				{
					gradient = stream.readDouble(); 
					slope = stream.readDouble(); 
				}
			}
		}
		catch (IOException error)
		{
			// A failure partway through keeps the fields already read but marks the point
			// Undefined with time -1.
			error.printStackTrace(); 
			type = RecordType.Undefined; 
			time = -1; 
		}
	}
	
	public TrackPoint(GpsPoint prototype)
	{
		position.latitude = prototype.latitude; 
		position.longitude = prototype.longitude; 
		position.distance = prototype.rawSpeed; 
		if (position.distance < minAltitude || position.distance > maxAltitude || Double.isNaN(position.distance))
			position.distance = 0; 
		// speed takes the prototype's slope, zeroed below 2.3; for example, 1.8 becomes 0.
		speed = prototype.slope; 
		if (speed < 2.3) 
			speed = 0; 
		satelliteCount = prototype.satellites; 
		heading = prototype.cadence; 
		pace = prototype.bearing; 
		power = prototype.climb; 
		time = prototype.timestamp; 
		gradient = prototype.speed; 
		slope = prototype.distance; 
		// Flagged points become Position records and the rest become Info.
		if (prototype.flag)
			type = RecordType.Position; 
		else 
			type = RecordType.Info; 
		// Radius is stored in tenths; for example, 4.5 becomes 45.
		signalStrength = (int) (prototype.radius * 10); 
		// unusable fix or a position close to 0,0: default radius, no position
		if (prototype.radius > GpsPoint.size || prototype.type == -2 || !prototype.valid
				|| (prototype.latitude < 0.9 && prototype.longitude < 0.9 && prototype.latitude > -0.9 && prototype.longitude > -0.9))
		{
			signalStrength = (int) GpsPoint.defaultRadius * 10; 
			// Only a Position record is downgraded; Info stays Info.
			if (type == RecordType.Position)
				type = RecordType.NoPosition; 
		}
		// Takes the current app-wide readings, so these three fields reflect construction time
		// rather than the fix.
		refreshStats();
	}

	/**
	 * Fresh record of the given type, stamped with the current time; position and motion fields
	 * stay 0.
	 */
	public TrackPoint(RecordType pointType)
	{
		type = pointType; 
		time = (new Date()).getTime(); 
		refreshStats();
	}

	/**
	 * Position in RecordType.values(). An unknown or null type gives 0, the first constant.
	 */
	public static int indexOfType(RecordType type)
	{
		int result = 0; 
		for (RecordType item : RecordType.values())
		{
			if (item.equals(type))
				return (result);
			result += 1; 
		}
		return (0); 
	}
	
	/**
	 * The index must lie within RecordType.values(), or the array access throws.
	 */
	public static RecordType typeAt(int index)
	{
		return (RecordType.values()[index]); 
	}
	
	public double distanceTo(TrackPoint other)
	{
		return (Geo.haversineDistance(position.latitude, position.longitude, other.position.latitude, other.position.longitude)); 
	}
	
	public Offset vectorTo(GeoPoint position)
	{
		// Passes this point's longitude and latitude, then the target's, with longitude first in
		// each pair.
		return (Geo.projectFromLatLon(this.position.longitude, this.position.latitude, position.longitude, position.latitude, 6371007)); 
	}

	public void refreshStats()
	{
		AppContext app = AppContext.getInstance(); 
		satelliteQuality = app.getUnitFormat().getHeartRate();
		// Stored in tenths and truncated; for example, 0.85 becomes 8.
		batteryLife = (int) (app.getPrefs().getValue() * 10.0F); 
		// The belt's cadence (strides per minute), in tenths.
		hrmBattery = (int) (app.getUnitFormat().getHrvValue() * 10.0);
	}
	
	public void write(DataOutputStream stream, int version) throws IOException
	{
		// A record whose time is outside the profile's valid range is skipped silently, so nothing
		// is written for it and a reader never sees it.
		if (time < TrainingProfile.minValidTime || time > TrainingProfile.maxValidTime)
			return; 
			
		// Type is stored as its index in RecordType.values() and read back with typeAt, so
		// reordering the enum changes the meaning of stored files.
		stream.writeInt(TrackPoint.indexOfType(type)); 
		stream.writeDouble(position.latitude); 
		stream.writeDouble(position.longitude); 
		stream.writeDouble(speed); 
		stream.writeDouble(pace); 
		stream.writeDouble(position.distance); 
		stream.writeDouble(power); 
		stream.writeLong(UnitFormat.toTicks(time)); 
		if (version >= 229)
		{
			stream.writeInt(satelliteQuality);
			stream.writeInt(signalStrength);
			stream.writeInt(batteryLife);
			stream.writeInt(hrmBattery);
			if (version >= 230)
			{
				stream.writeDouble(gradient);
				stream.writeDouble(slope);
			}
		}
	}
	
	public long timeDifference(TrackPoint other)
	{
		// Absolute gap in milliseconds, so the argument order does not matter.
		return (Math.abs(other.time - time)); 
	}
	
	/**
	 * Fields in order: type, latitude, longitude, speed, pace, position.distance, gradient, slope,
	 * distance, time, satelliteQuality, then the three tenths fields divided back (45 gives 4.5).
	 * Every field, the last included, is followed by ';', and id, satelliteCount, heading and
	 * power are not logged.
	 */
	public String toLogString()
	{
		String row = type.toString() + separator; 
		row += UnitFormat.formatPrecise(position.latitude) + separator; 
		row += UnitFormat.formatPrecise(position.longitude) + separator; 
		row += UnitFormat.formatPrecise(speed) + separator; 
		row += UnitFormat.formatPrecise(pace) + separator; 
		row += UnitFormat.formatPrecise(position.distance) + separator; 
		row += UnitFormat.formatPrecise(gradient) + separator; 
		row += UnitFormat.formatPrecise(slope) + separator; 
		row += UnitFormat.formatPrecise(distance) + separator; 
		
		Calendar now = new GregorianCalendar(); 
		now.setTimeInMillis(time); 
		
		row += timeFormat.format(now.getTime()) + separator; 
		row += String.valueOf(satelliteQuality) + separator; 
		row += UnitFormat.formatPrecise(signalStrength / 10.0) + separator; 
		row += UnitFormat.formatPrecise(batteryLife / 10.0) + separator; 
		row += UnitFormat.formatPrecise(hrmBattery / 10.0) + separator; 
		return (row); 
	}
}
