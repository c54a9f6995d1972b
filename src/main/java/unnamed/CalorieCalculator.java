package unnamed;

import java.util.HashMap;

/** This class manages the estimation of burned calories.
 * Without a heart rate the calculation is based on a MET value
 * in calories per kg per km for the given sport. Extra ascent is
 * "weighted" 3-times compared to horizontal distance. The result
 * is multiplied by the weight in kg.
 */
public class CalorieCalculator
{
    /** Default value for activity categories not listed in metTable. 
	 *   calories/(kg*km)
	 */
	final double defaultMet = 0.25;
	
	/** MET values for burned calories in calories/(kg*km). */
	final String metTable = 
		"running;0.38"+
		";skating;0.33"+
		";walking;0.25"+
		";hiking;0.26"+
		";driving;0.00"+
		";canoeing;0.11"+
		";cycling;0.11"+
		";swimming;1.35"+
		";riding;0.11"+
		";skiing;0.16"+
		";nordic-walking;0.27"+
		";climbing;0.80"+
		";golfing;0.25"+
		";ice-skating;0.31"+
        ";motorcycling;0.00"+
		";mountainbiking;0.16"+
		";promenading;0.20"+
		";race-biking;0.12"+
		";resting;0.00"+
		";rollerblading;0.31"+
		";sightseeing;0.21"+
		";ski-touring;0.40"+
		";snowboarding;0.16"+
		";soaring;0.00"+
		";spinning;0.11"+
		";windsurfing;0.20"+
		";cross-country-skiing;0.20"+  
		";sledding;0.17"+			// rodeln		
		";drone-flying;0.0"+
		";mushing;0.11"+		    // Schlittenhundesport
		";snowshoeing;0.30"; 		// Schneeschuhlaufen

	/**
	 * Activity name to MET value, filled once from metTable in the constructor; the values are
	 * Doubles in a raw map.
	 */
	HashMap metByActivity = new HashMap();
	
    public CalorieCalculator() {
    	// metTable alternates name and value, so fields are read in pairs; an odd number of fields
    	// would make a[i+1] run past the end.
    	String [] a = UnitFormat.splitOn(metTable, ';');
    	for(int i=0; i<a.length; i+=2)
    		metByActivity.put(a[i], UnitFormat.parseDoubleOrZero(a[i+1]));
	}
    
    /**
     * Any non-zero value overrides every estimate below; setting it back to 0 restores estimation.
     */
    double fixedCalories = 0;
    
    /** Estimates the burned calories during an activity.
     * With a heart rate the calculation takes into account the current
     * heart rate, the user's sex, weight and age. Otherwise the MET value
     * of the activity, the speed and the ascent are used.
     */
	public double estimateCalories(String activity,
			double speed, int durSec, double ascent, double userWeight, double currentHeartRate, 
			boolean isWoman, int age) {

		if(fixedCalories != 0.0) 
			return fixedCalories;
		
		else if(currentHeartRate > 0) { 
			
		    // Both branches divide a per-minute energy by 4.184 to go from kilojoules to
		    // kilocalories, clamp negatives to 0, and scale by 1000 and the minutes elapsed.
		    // Example: woman, HR 150, 60 kg, age 30 gives 41.32 / 4.184 = 9.876 per minute, so 600
		    // s gives about 98757.
		    if(isWoman) {
           	double calories_per_min = -20.4022 + (0.4472 * currentHeartRate) - (0.1263 * userWeight) + (0.0740 * age); 
               calories_per_min /= 4.184;
               if(calories_per_min < 0)
            	   calories_per_min = 0;
               return calories_per_min * 1000 * durSec / 60;
           }
		   else {
			   double calories_per_min = -55.0969 + (0.6309 * currentHeartRate) + (0.1988 * userWeight) + (0.2017 * age);
			       calories_per_min /= 4.184;
			       if(calories_per_min < 0)
			    	   calories_per_min = 0;
			   return calories_per_min * 1000 * durSec / 60;
		   }
        }
		
		// Guards the division by speed below; without a heart rate, zero speed yields zero
		// calories.
		if(speed == 0)
		    return 0;

		double speedConsideringAscent = speed;
		
		double MET = defaultMet;
		
		// Unknown or null activity names keep defaultMet.
		Double d = (Double)metByActivity.get(activity);
		if(d != null) MET = d;
		double caloriesPerKgPerKm = MET;

        // Together with the ascent factor this gives MET * 2.9 * (speed + 3 * ascent) * weight.
        // Example: running 0.38, speed 10, ascent 1, 70 kg gives 29 * 1.3 = 37.7 km and 0.38 *
        // 37.7 * 70 = 1002.8. durSec does not enter this path.
        double totalKm = 2.9 * speed; // total path distance (hilly) w/o considering elevation
        double upFactorKm = ascent / speedConsideringAscent;
        double weight_factor = 3; // extra ascent counts 3 times the horizontal path
        totalKm *= (1 + (upFactorKm * weight_factor));
        
        return caloriesPerKgPerKm * totalKm * userWeight;
    }

	public void setFixedCalories(double value) {
		fixedCalories = value;
	}
}
