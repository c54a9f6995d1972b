/*
 * Point of interest that can report the clock hour at which its position field lies, as seen from
 * the current GPS location.
 */
package unnamed;

public class PlanPosition {
    public String title;
    public String description;
    public String category;
    public double latitude;
    public double longitude;
    public String country;
    public GeoPoint position = new GeoPoint();

    // direction to this position as a clock hour (1..12) relative to the session's heading
    public int getClockHour(){
        AppContext appc = AppContext.getInstance();
        if (appc == null) return 0;
        TrainingProfile session = appc.getSession();
        if (session == null) return 0;
        GeoPoint position = this.position;
        // The bearing runs from the GPS location to position, and session.heartRate is then
        // subtracted from it.
        double speed = session.heartRate;
        double heading =
                Geo.bearingBetween(AppContext.getInstance().getGpsSource().getLocation(), position);
        // Negative infinity from Geo.bearingBetween is treated as no bearing and yields 0.
        if (heading == Double.NEGATIVE_INFINITY) return 0;
        heading -= speed;
        while (heading < 0) {
            heading += 360.0;
        }
        while (heading >= 360.0) {
            heading -= 360.0;
        }
        // Each hour covers 30 degrees centred on it: 10 degrees gives 0 and becomes 12, 45 gives 2
        // and 344 gives 11.
        int h = (int)((heading + 15.0) / 30.0);
        if (h == 0) h = 12;
        return h;
    }
}
