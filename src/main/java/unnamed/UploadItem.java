/*
 * Offers two actions on the interval file named trackName: copying it, which also reloads the
 * current route set, and deleting it. Each successful action, like the ok button, opens a new
 * IntervalSettingsScreen, while a failed copy or delete leaves this screen showing.
 */
package unnamed;

public class UploadItem extends ItemListPanel{
	String trackName;
	LabelCell itvlCell;
	LabelCell delCell;
	
	public UploadItem(String trackName){
		super("", trackName, "-", Translations.getString(88), null);
		
		this.trackName = trackName;
		
		addItem(new HorizontalLineWidget("", null, Translations.getString(108) + ":"));
		// The rows are kept in fields so onSample can match taps by reference.
		itvlCell = new LabelCell("", "itvl", Translations.getString(573));
		addItem(itvlCell);
		delCell = new LabelCell("", "del", Translations.getString(133));
		addItem(delCell);			
		
	}

	@Override
	public void onSample(Region2 b) {
		if (b == itvlCell) {
			if (IntervalTraining.copyIntervalFile(trackName)) {
				AppContext.getInstance().getRouteSet().loadCurrent();
				ScreenRenderer.getInstance().setScreen(new IntervalSettingsScreen());
			}
		} else if (b == delCell) {
			if (IntervalTraining.deleteIntervalFile(trackName)) {
				ScreenRenderer.getInstance().setScreen(new IntervalSettingsScreen());				
			}
		} else if (b == okButton) {
			ScreenRenderer.getInstance().setScreen(new IntervalSettingsScreen());
		} else if ((b == scrollUpButton) || (b == scrollDownButton)) {
			super.onSample(b);
		}		
	}
	
	/**
	 * Key code 4 presses the ok button.
	 */
	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean altDown) {
		boolean ret = false;
		if (keyCode == 4 && okButton != null) {
			okButton.notifyListener();
			ret = true;
		} else {
			ret = super.onKeyUp(keyChar, keyCode, altDown);
		}
		return ret;
	}		
}
