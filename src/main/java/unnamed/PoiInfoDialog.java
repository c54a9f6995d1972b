package unnamed;

/**
 * Position dialog for a found place: the place is shown as a temporary waypoint, so its text can
 * be read and it can be navigated to. OK goes back to the parent, the search result list.
 */
public class PoiInfoDialog extends CursorPositionDialog {

	public PoiInfoDialog(PlanPosition p) {
		super();
		Waypoint wp = new Waypoint();
		wp.position = p.position;
		wp.title = p.title;
		wp.label = p.description;
		wp.source = FolderType.temp;
		wp.type = "GEN";
		setWaypoint(wp);
		populateItems();
	}

	@Override
	public void onSample(Region2 e) {
		if (e == okButton && parent != null)
			ScreenRenderer.getInstance().setScreen(parent);
		else
			super.onSample(e);
	}
}
