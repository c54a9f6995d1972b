/*
 * Shows the arrival clock time as HH:MM:SS by adding computeEta's seconds to now, so 3600 at
 * 14:00:00 gives 15:00:00; a negative ETA shows dashes.
 */
package unnamed;

import java.util.Calendar;

public class ArrivalTimeWidget extends ColorBarItem {

	public ArrivalTimeWidget() {
		super("arrivalTime", 480);
	}

	public String getValue() {
		TrackManager srcData = AppContext.getInstance().getReportStore();
		int remainingSeconds = srcData.computeEta();
		if ( remainingSeconds < 0)
			return "--:--:--";
		Calendar date = Calendar.getInstance ();
		date.add (Calendar.SECOND, remainingSeconds);
		String str= String.format("%tT", date);
		return str;
	}

}
