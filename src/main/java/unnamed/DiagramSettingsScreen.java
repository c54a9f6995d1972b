/*
 * Settings list for a diagram view. Its choices and toggles are preloaded from the user profile.
 * On confirmation it writes each selection back as a profile parameter, has the owning view
 * reload, and returns to the parent screen. The static helpers turn stored range indexes into
 * seconds and distances, so the order of the choice items must match those tables.
 */
package unnamed;

public class DiagramSettingsScreen extends ItemListPanel {
	/**
	 * Built on first use; the last slot (Integer.MAX_VALUE) stands for the unbounded option.
	 */
	static int[] rangeSecondsTable;
	CheckBoxItem followToggle, autoscaleToggle;
	DiagramView owner;
	Choice xTypeSelect, yTypeSelect, xRangeTimeSelect, xRangeDistanceSelect;
	
	public DiagramSettingsScreen(DiagramView owner) {
		super("", Translations.getString(64), "-", Translations.getString(148), null);
		followToggle = new CheckBoxItem("", Translations.getString(69));
		autoscaleToggle = new CheckBoxItem("", Translations.getString(70));
		this.owner = owner;
		UserProfile profile = AppContext.getInstance().getSettings();
		String[] xTypeItems = new String[] {Translations.getString(22), Translations.getString(86)};
		xTypeSelect = new Choice("", Translations.getString(93), xTypeItems, profile.getIntParameter("diagramXTypeInt", 0));
		addItem(xTypeSelect);
		String[] yTypeItems = new String[] {Translations.getString(63), Translations.getString(25), 
				Translations.getString(641), Translations.getString(652), Translations.getString(642), Translations.getString(386), Translations.getString(330)};
		yTypeSelect = new Choice("", Translations.getString(65), yTypeItems, profile.getIntParameter("diagramYTypeInt", 0));
		addItem(yTypeSelect);
		// Seven entries, in the same order as rangeSecondsTable.
		String[] xRangeTimeItems = new String[] {"1 " + Translations.getString(66), "2 " + Translations.getString(66), "3 " + Translations.getString(66),
				"5 " + Translations.getString(66), "15 " + Translations.getString(66), "30 " + Translations.getString(66), Translations.getString(67)};
		xRangeTimeSelect = new Choice("", Translations.getString(68), xRangeTimeItems, profile.getIntParameter("diagramXRangeTimeInt", 0));
		addItem(xRangeTimeSelect);
		// Nine entries, in the same order as the cases of rangeDistance.
		String[] xRangeDistanceItems = new String[] {"0.25 " + UnitFormat.distanceUnitName(), "0.5 " + UnitFormat.distanceUnitName(), "1.0 " + UnitFormat.distanceUnitName(), 
				"2.0 " + UnitFormat.distanceUnitName(), "3.0 " + UnitFormat.distanceUnitName(), "5.0 " + UnitFormat.distanceUnitName(), "10.0 " + UnitFormat.distanceUnitName(), 
				"20.0 " + UnitFormat.distanceUnitName(), Translations.getString(67)};
		xRangeDistanceSelect = new Choice("", Translations.getString(94), xRangeDistanceItems, profile.getIntParameter("diagramXRangeDistanceInt", 0));
		addItem(xRangeDistanceSelect);
		followToggle.setChecked(profile.getBooleanParameter("diagramFollowBool", true));
		addItem(followToggle);
		autoscaleToggle.setChecked(profile.getBooleanParameter("diagramAutoscaleBool", false));
		addItem(autoscaleToggle);
	}

	/**
	 * Indexes outside 0..6 throw ArrayIndexOutOfBoundsException.
	 */
	public static int rangeSeconds(int index) {
		if (rangeSecondsTable == null) {
			rangeSecondsTable = new int[] {60, 120, 180, 300, 900, 1800, Integer.MAX_VALUE};
		}
		return rangeSecondsTable[index];
	}
	/**
	 * Returns meters, and 1000 for an unknown index; in miles it divides by 0.621371, so index 2
	 * gives 1000 / 0.621371 = 1609.34, truncated to 1609.
	 */
	public static int rangeDistance(int index) {
		int result = 1000;
		switch (index) {
		case 0: result = 250; break;
		case 1: result = 500; break;
		case 2: result = 1000; break;
		case 3: result = 2000; break;
		case 4: result = 3000; break;
		case 5: result = 5000; break;
		case 6: result = 10000; break;
		case 7: result = 20000; break;
		case 8: result = Integer.MAX_VALUE; break;
		default: result = 1000;
		}
		// The MAX_VALUE sentinel is left unconverted so it still means unbounded.
		if (UnitFormat.distanceUnit == DistanceUnit.MILES && result != Integer.MAX_VALUE) {
			result = (int) (result / 0.621371);
		}
		return result;
	}
	
	@Override
	public void onSample(Region2 ev) {
		// Events other than the OK button are ignored.
		if (ev == okButton) {
			UserProfile profile = AppContext.getInstance().getSettings();
			profile.setParameter("diagramXTypeInt", "" + xTypeSelect.getSelectedIndex());
			profile.setParameter("diagramYTypeInt", "" + yTypeSelect.getSelectedIndex());
			profile.setParameter("diagramXRangeTimeInt", "" + xRangeTimeSelect.getSelectedIndex());
			profile.setParameter("diagramXRangeDistanceInt", "" + xRangeDistanceSelect.getSelectedIndex());
			profile.setParameter("diagramFollowBool", "" + followToggle.isChecked());
			profile.setParameter("diagramAutoscaleBool", "" + autoscaleToggle.isChecked());
			// Reloading after the parameters are written lets the owner pick up the new values.
			if (owner != null) {
				owner.loadSettings();
			}
			if (parent != null) {
				ScreenRenderer.getInstance().setScreen(parent);
			} else {
				super.onSample(ev);
			}
		}
	}

	@Override
	public boolean onKeyUp(char c, int i, boolean focus) {
		// Key code 4 confirms the screen as if OK were pressed; all other keys get the default
		// handling.
		if (i != 4 || okButton == null) {
			return super.onKeyUp(c, i, focus);
		} else {
			okButton.notifyListener();
			return true;
		}
	}
	
}
