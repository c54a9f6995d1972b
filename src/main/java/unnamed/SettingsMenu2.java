/*
 * Language choice screen. It builds one TextButton per entry of two translated ';'-separated
 * lists, labels and keys, inside a one-column grid panel. Choosing an item stores its title as the
 * text language, reloads the feedback configuration, maps it to a voice language and restarts the
 * voice engine if the voice changed; it then signals the renderer and restarts the config wizard.
 * Up and down keys move a wrapping selection, the center key activates it, and touch and drawing
 * go to the panel.
 */
package unnamed;

import android.graphics.Color;

import java.util.Vector;

class SettingsMenu2 extends BaseScreen implements SampleListener
{
	ProfileOverlay panel = new ProfileOverlay();
	Vector items = new Vector();
	int selectedIndex = -1;

	public SettingsMenu2()
	{
		super();
		panel.setColor(Color.rgb(0, 56, 140));

		String itemsS = Translations.getString(727);
		String keysS = Translations.getString(728);
		String[] items = UnitFormat.splitOn(itemsS, ';');
		// The key list must have at least as many entries as the label list, or the loop below
		// throws.
		String[] keys = UnitFormat.splitOn(keysS, ';');

		short[] defaultGrid = new short[] { 0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1,
				1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1, 0, 7, 1, 1, 0, 8, 1, 1, 0, 9, 1,
				1, 0, 10, 1, 1, 0, 11, 1, 1 };

		this.panel.setProfile(new GridLayout("cfgWzd", 1, items.length, defaultGrid, 1,
				items.length, defaultGrid, 1, items.length, defaultGrid));

		for (int i = 0; i < items.length; i++)
			addItem(items[i], keys[i]);
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		panel.setBounds(x, y, width, height);
	}

	void addItem(String text, String systemName)
	{
		SelectableItem sel = new TextButton(systemName, text);
		sel.setListener(this);
		panel.addChild(sel);
		items.add(sel);
	}

	@Override
	public void onSample(Region2 sample)
	{
		String s = sample.getTitle();
		Configuration runnerProperties = AppContext.getInstance().getRecorder();
		// Choosing the current language skips the updates, but the renderer flag and the wizard
		// restart still happen.
		if (!s.equals(runnerProperties.getTextLanguage()))
		{
			runnerProperties.setTextLanguage(s);
			Feedback.getInstance().loadConfiguration(true);
			// other languages fall back to the English voice
			if (!"ES".equals(s) && !"DE".equals(s) && !"FR".equals(s) && !"IT".equals(s))
				s = "EN";
			// Compares the mapped voice: going from text "EN" to "NL" keeps voice "EN", so the
			// engine is not restarted.
			boolean changed = !s.equals(runnerProperties.getVoiceLanguage());
			runnerProperties.setVoiceLanguage(s);
			if (changed) // voice change
			{
				TalkingInformationEngine.getInstance().startEngine();
			}
		}

		ScreenRenderer.getInstance().onFlagChanged("", true);
		ConfigWizard.getInstance().restartWizard();
	}

	@Override
	public boolean onKeyUp(char code, int arg1, boolean arg2)
	{
		// 19, 20 and 23 are Android's DPAD_UP, DPAD_DOWN and DPAD_CENTER; from no selection, up
		// selects the last item and down the first.
		if (arg1 == 19)
		{
			this.selectedIndex--;
			if (this.selectedIndex < 0)
				this.selectedIndex = items.size() - 1;
			for (int i = 0; i < this.items.size(); i++)
				((SelectableItem) this.items.elementAt(i))
						.setSelected(i == this.selectedIndex);
		}
		if (arg1 == 20)
		{
			this.selectedIndex++;
			if (this.selectedIndex >= this.items.size())
				this.selectedIndex = 0;
			for (int i = 0; i < this.items.size(); i++)
				((SelectableItem) this.items.elementAt(i))
						.setSelected(i == this.selectedIndex);
		}
		// The center key does nothing until an item has been selected.
		if (arg1 == 23 && selectedIndex != -1)
			((SelectableItem) this.items.elementAt(selectedIndex))
					.notifyListener();
		// Every key counts as handled, so none is passed on.
		return true;
	}

	@Override
	public boolean onTouchDown(int x, int y)
	{
		return panel.onTouchDown(x, y);
	}

	@Override
	public boolean onTouchUp(int x, int y)
	{
		return panel.onTouchUp(x, y);
	}

	@Override
	public void onEnter()
	{
		panel.onEnter();
	}
}
