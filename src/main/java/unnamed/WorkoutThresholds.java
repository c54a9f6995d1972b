/*
 * Holds workout limits for distance, speed and heart rate, with defaults, and checks readings
 * against them. Distance and speed limits are divided by 0.621371 when the display unit is miles;
 * heart-rate limits are used as stored, and every check is strict.
 */
package unnamed;

public class WorkoutThresholds {

    public int defaultCadence = 60;
    public double distanceKm = 1;
    public double minSpeedKmh = 10;
    public double maxSpeedKmh = 15;
    public int minHeartRate = 80;
    public int maxHeartRate = 150;

    public double getDistanceMeters() {
        double dist = distanceKm;
        if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
            // In miles mode, a distanceKm of 1 gives about 1609.34 meters.
            dist /= 0.621371;
        }

        return dist * 1000;
    }

    public boolean isSpeedBelowMin(double speedKmh) {
        double min = minSpeedKmh;
        if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
            // In miles mode, a limit of 10 becomes about 16.09 before it is compared with
            // speedKmh.
            min = minSpeedKmh / 0.621371;
        }
        return speedKmh < min;
    }

    public boolean isHeartRateAboveMax(int hr) {
        return (hr > maxHeartRate);
    }

    public boolean isSpeedAboveMax(double speedKmh) {
        double max = maxSpeedKmh;
        if (UnitFormat.distanceUnit == DistanceUnit.MILES) {
            max = maxSpeedKmh / 0.621371;
        }
        return speedKmh > max;
    }

    public boolean isHeartRateBelowMin(int hr) {
        return (hr < minHeartRate);
    }
}
