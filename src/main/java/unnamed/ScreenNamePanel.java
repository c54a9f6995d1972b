/*
 * Editing panel for one user screen: a button showing the screen title, a reset button, a choice
 * of saved layout names with a small preview grid, and a button naming the screen's active data
 * field. refresh reads all of these from settings and Feedback, and each button that opens a
 * sub-screen first saves a changed layout choice. OK saves the choice, refreshes the live screen
 * and leaves the rest to the base panel.
 */
package unnamed;

public class ScreenNamePanel extends ItemListPanel {

	HorizontalLineWidget titleLabel = new HorizontalLineWidget("",
			null, Translations.getString(582) + ":");

	String screenName = null;
	
	LabelCell renameButton = new LabelCell("", null, "<X>" );
		
	LabelCell resetButton = new LabelCell("", null, 
			Translations.getString(570));
	
	HorizontalLineWidget nameLabel = new HorizontalLineWidget(
			"", null, Translations.getString(580) + ":");
		
	String savedName = null;
	
	Choice nameInput = new Choice("", "", NamedRegistry.getNames(), 0);

	InfoButtonGrid screenView;

	int screenIndex;
	
	HorizontalLineWidget typeLabel = new HorizontalLineWidget("",
			null, Translations.getString(581) + ":");

	LabelCell valueButton = new LabelCell("", null, "<X>" );
	
	String screenKey;
	
	public ScreenNamePanel(String screenKey) {
		
		super("", Translations.getString(579),
				"-", Translations.getString(148), null);		

		// screenView must exist before refresh below, which sets its profile.
		screenView = new InfoButtonGrid(99);

		this.screenKey = screenKey; 
		String x = screenKey.substring(13);
		// The index is the text between character 13 and the first '_': a key reading "3_…" from
		// there gives 3. A key with no '_' or with non-digits there throws.
		screenIndex = Integer.parseInt(x.substring(0, x.indexOf('_')));
		
		refresh();
		
		this.addItem(titleLabel);
		
		this.addItem(renameButton);
		
		this.addItem(resetButton);

		this.addItem(nameLabel);
		
		this.addItem(nameInput);
		
		this.addItem(new HorizontalLineWidget("", null, ""));
		
		this.addItem(typeLabel);
		
		this.addItem(valueButton);
	}

	@Override
	public void redraw() {
		
		// Skips drawing until a size has been set.
		if(width == 0 || height == 0) return;	

		super.redraw();
		
		screenView.setProfileByName(nameInput.getSelectedItem());
		screenView.onEnter();
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		layoutView();
	}
	
	public void setScreenName(String nameKey) {
		UserProfile settings2 = AppContext.getInstance().getSettings();
		settings2.setParameter("userScreen" + screenIndex + "_name", nameKey);
		refresh();
	}

	public void onSample(Region2 event) {
		if (event == renameButton) {

			// A changed selection is stored before the sub-screen opens, so leaving the panel
			// keeps it.
			if (nameInput.getSelectedItem() != savedName) {
				Feedback.getInstance().saveScreenLayout(screenIndex, nameInput.getSelectedItem());
			}

			TextInputDialog dialog = new TextInputDialog("setScreenTitle", 
					Translations.getString(582), 
					screenName, 
					Translations.getString(148));				
			dialog.setParent(this);
			ScreenRenderer.getInstance().setScreen(dialog);
		} else if (event == valueButton) {
			
			if (nameInput.getSelectedItem() != savedName) {
				Feedback.getInstance().saveScreenLayout(screenIndex, nameInput.getSelectedItem());
			}

			ReturnToParentItem screen = new ReturnToParentItem(screenKey);
			screen.setParent(this);
			ScreenRenderer.getInstance().setScreen(screen);
		} else if (event == resetButton) {

			if (nameInput.getSelectedItem() != savedName) {
				Feedback.getInstance().saveScreenLayout(screenIndex, nameInput.getSelectedItem());
			}

			StartTrainingScreen screen = new StartTrainingScreen(
					2, "resetScreen:" + screenIndex,
					Translations.getString(570), 
					Translations.getString(586)); 			
			screen.setParent(this);
			ScreenRenderer.getInstance().setScreen(screen);
		} else if (event == nameInput) {
			// Choosing a name only updates the preview; it is stored when a button is pressed.
			screenView.setProfileByName(nameInput.getSelectedItem());
			layoutView();
		} else if (event == okButton) {
			if (nameInput.getSelectedItem() != savedName) {
				Feedback.getInstance().saveScreenLayout(screenIndex, nameInput.getSelectedItem());
			}			
			// The layout is stored before the screen is refreshed, so the refresh applies it.
			Feedback.getInstance().getScreen(screenIndex).refresh();
			super.onSample(event);
		} else {
			super.onSample(event);
		}
	}
	
	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean j2me) {
		// Key code 4 acts as pressing OK, so the selection is saved on that path too.
		if (keyCode == 4) {
			if (okButton != null) {
				okButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(keyChar, keyCode, j2me);
	}

	void layoutView() {
		// The preview is a sixth of the panel in each direction, four item rows down. For width
		// 600: w = 102, x = 600 − 102 − 100 − scale(2).
		int w = (int)(width * 0.17);   
		screenView.setBounds(width - w - (width / 6) - ScreenRenderer.scale(2), 
				itemHeight * 4, width / 6, height / 6);		
	}

	/**
	 * Reloads the screen title, the selected button type and the value name. 
	 */
	public void refresh() {
		UserProfile settings2 = AppContext.getInstance().getSettings();
		// Rereads everything, so setScreenName's stored title shows up right away.
		screenName = UserScreensMenu.getScreenLabel(
				settings2, "userScreen" + screenIndex);
		renameButton.setText("<" + screenName + ">");

		savedName = Feedback.getInstance().loadScreenLayout(screenIndex);
		
		nameInput.selectByName(savedName);
		
		screenView.setProfileByName(savedName);
		
		DataField diagramView = InfoButtonRegistry.
			getInstance().getActiveHandler(screenKey);				

		valueButton.setText("<" + diagramView.getLabel() + ">");

		markInvalidated();
	}
}
