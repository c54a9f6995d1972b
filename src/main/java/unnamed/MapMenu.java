/*
 * Menu for picking how the map is displayed and for opening map-related dialogs. The constructor
 * reads the stored "mapMode" setting to mark the active mode's item. onSample maps each tapped
 * item title to an action. Mode items save the new mode, dispatch it through Feedback, then
 * rebuild the menu so the marker moves. Dialog items open a child screen.
 */
package unnamed;

public class MapMenu extends MenuScreen {

	MapView owner;
	
	public MapMenu(MapView owner) {
		super(Translations.getString(257));
		this.owner = owner;
		// With no saved mode, Focus counts as current, so focusMap gets the "_c" marker.
		String mode = AppContext.getInstance().getSettings().getParameter("mapMode", "Focus");
		
		// the item matching the current map mode gets the "_c" icon variant
		addItemFromSpec("fullMap", "fullMap" + (mode.equals("Full") ? "_c" : ""), Translations.getString(258));
		addItemFromSpec("focusMap", "focusMap" + (mode.equals("Focus") ? "_c" : ""), Translations.getString(259));
		addItemFromSpec("followMap", "followMap" + (mode.equals("Follow") ? "_c" : ""), Translations.getString(260));
		addItemFromSpec("freeMap", "freeMap" + (mode.equals("Free") ? "_c" : ""), Translations.getString(261));
		addItemFromSpec("mapItemsDialog", "itdl", Translations.getString(262));
		addItemFromSpec("searchPlace", "plac", Translations.getString(631));
		// The cursor item needs a map view to hand to CursorPositionDialog.
		if(owner != null)
			addItemFromSpec("cursorPositionDialog", "crosshair", Translations.getString(468));
	}
	
	@Override
	public void onSample(Region2 r) {
		String s = r.getTitle();
		AppContext ctx = AppContext.getInstance();
		if("fullMap".equals(s)) {
			ctx.getSettings().setParameter("mapMode", "Full");
			Feedback.getInstance().dispatchMapEvent(MapMode.Full, null);
			// A fresh MapMenu redraws the icons for the new mode, and showWindow hands it this
			// menu's parent, so it replaces this menu instead of stacking on it.
			this.showWindow(new MapMenu(owner));
		}
		else if("focusMap".equals(s)) { 
			ctx.getSettings().setParameter("mapMode", "Focus");
			Feedback.getInstance().dispatchMapEvent(MapMode.Focus, null);
			this.showWindow(new MapMenu(owner));
		}
		else if("followMap".equals(s)) { 
			ctx.getSettings().setParameter("mapMode", "Follow");
			Feedback.getInstance().dispatchMapEvent(MapMode.Follow, null);
			this.showWindow(new MapMenu(owner));
		}
		else if("freeMap".equals(s)) { 
			ctx.getSettings().setParameter("mapMode", "Free");
			Feedback.getInstance().dispatchMapEvent(MapMode.Free, null);
			this.showWindow(new MapMenu(owner));
		}
		else if("mapItemsDialog".equals(s)) {
			SettingsScreen2 settings = new SettingsScreen2();
			settings.setParent(this);
			ScreenRenderer.getInstance().setScreen(settings);
		}
		else if("cursorPositionDialog".equals(s)) {
			CursorPositionDialog mta = new CursorPositionDialog();
			mta.setTapPosition(owner, -1, -1);
			mta.setParent(this);
			ScreenRenderer.getInstance().setScreen(mta);
		}
		else if(r == this.navBar && parent != null) ScreenRenderer.getInstance().setScreen(parent);
		else
			super.onSample(r);
	}
	
	void showWindow(BaseScreen w) {
		w.setParent(getParent());
		ScreenRenderer.getInstance().setScreen(w);
	}

	
}
