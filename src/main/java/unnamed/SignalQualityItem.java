/*
 * Shows the GPS source's current signal quality as a translated word. A null quality, or any value
 * other than none, weak or good, is shown as "- ".
 */
package unnamed;

/**
 * Real-time satellite signal quality.
 */
public class SignalQualityItem extends DataField {

	/**
	 * Creates one new s.q. item.
	 */
	public SignalQualityItem() {
		super("signalQuality", 388);
	}

	/**
	 * Returns preferred field-type for s.q.
	 */
	@Override
	public int getFieldType() {
		return ChartConstants.signalQualityType;
	}

	@Override
	public String getValue() {
		final TrackingSource source = AppContext.getInstance().getGpsSource();

		String answer;
		// The null check has to come first, because a switch on a null enum throws
		// NullPointerException. The quality is read twice, once for the check and once for the
		// switch.
		if (source.getSignalQuality() == null) {
			answer = "- ";
		} else {
			switch (source.getSignalQuality()) {
			case none:
				answer = Translations.getString(389);
				break;
			case weak:
				answer = Translations.getString(390);
				break;
			case good:
				answer = Translations.getString(391);
				break;
			default:
				answer = "- ";
			}
		}
		return answer;
	}
}
