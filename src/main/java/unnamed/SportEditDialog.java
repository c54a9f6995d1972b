package unnamed;

/**
 * List of the sports, sorted by label. A row reports "sportSelect:<key>", or "sportRemove:<key>"
 * in remove mode. The select list ends with rows to add a sport and to open the remove list.
 */
public class SportEditDialog extends ItemListPanel {

	LabelCell newSportItem;
	LabelCell removeItem;

	public SportEditDialog(boolean removeMode) {
		// The current sport is preselected; rows are titled with the sport key.
		super(removeMode ? "sportRemove" : "sportSelect", Translations.getString(90),
				AppContext.getInstance().getSession().sport, Translations.getString(73), null);
		PlanStore sports = AppContext.getInstance().getPlanStore();
		for (Object label : sports.getSortedLabels()) {
			String key = sports.getKey((String) label);
			addItem(new LabelCell(key, sports.isPreferenceSet(key) ? "sp_" + key : "sp_default", (String) label));
		}
		if (!removeMode) {
			addItem(new HorizontalLineWidget("", null, ""));
			newSportItem = new LabelCell("", "add", "<" + Translations.getString(91) + ">");
			addItem(newSportItem);
			removeItem = new LabelCell("", "del", "<" + Translations.getString(133) + ">");
			addItem(removeItem);
		}
	}

	@Override
	public void onSample(Region2 event) {
		if (event == newSportItem) {
			ScreenRenderer.getInstance().setScreen(new TextInputDialog("newSport", Translations.getString(91), "", Translations.getString(148)));
		} else if (event == removeItem) {
			// The remove list goes back where this list would.
			SportEditDialog remove = new SportEditDialog(true);
			remove.setParent(parent);
			ScreenRenderer.getInstance().setScreen(remove);
		} else
			super.onSample(event);
	}
}
