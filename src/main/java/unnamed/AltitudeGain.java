/*
 * Data field showing the session's last track point position.distance minus the first's, formatted
 * as an altitude, or "0" without a first point.
 */
package unnamed;

public class AltitudeGain extends GenericDataField {
	
	public AltitudeGain() {
		super("altitudeGain", 784);
	}
	
	@Override
	public String getValue(){
		TrainingProfile session = AppContext.getInstance().getSession();
		TrackPoint firstPoint = session.getFirstPoint();
		if(firstPoint == null) return "0";
		return UnitFormat.formatAltitudeDefault(session.getLastPoint().position.distance - firstPoint.position.distance);
	}
}
