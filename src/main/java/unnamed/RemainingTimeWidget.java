/*
 * Shows the report store's ETA seconds through formatSeconds, or dashes when computeEta returns a
 * negative value.
 */
package unnamed;

public class RemainingTimeWidget extends ColorBarItem {

	public RemainingTimeWidget() {
		super("remainingTime", 479);
	}

	public String getValue() {
		TrackManager srcData = AppContext.getInstance().getReportStore();
		int remainingSeconds = srcData.computeEta();
		if ( remainingSeconds < 0)
			return "--:--";
		return UnitFormat.formatSeconds(remainingSeconds);
	}

}
