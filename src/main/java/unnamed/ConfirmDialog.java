/*
 * Yes/no dialog that shows a message label and two buttons inside a colored overlay. Both buttons
 * report to onSample: "yes" moves the config wizard to step 100, and anything else restarts it.
 * Touch input and bounds go straight to the overlay. The D-pad moves a highlight through items,
 * which holds only the two buttons and not the label.
 */
package unnamed;

import android.graphics.Color;

import java.util.Vector;

class ConfirmDialog extends BaseScreen implements SampleListener {

	ProfileOverlay menu;
	Vector items;
	int selected;

	public ConfirmDialog() {
		menu = new ProfileOverlay();
		items = new Vector();
		// -1 means nothing is highlighted, so the center key does nothing until up or down has
		// picked an item.
		selected = -1;
		menu.setColor(Color.rgb(0, 0x38, 0x8C));
		menu.setProfile(new GridLayout("1x6", 1, 8, new short[] { 0, 0, 1, 4,
				0, 4, 1, 1, 0, 5, 1, 1 }, 1, 6, new short[] { 0, 0, 1, 4, 0, 4,
				1, 1, 0, 5, 1, 1 }, 1, 6, new short[] { 0, 0, 1, 4, 0, 4, 1, 1,
				0, 5, 1, 1 }));
		MultiLineTextView label = new MultiLineTextView(
				Translations.getString(746));
		label.setTextColor(Color.WHITE);
		menu.addChild(label);
		SelectableItem button = new TextButton("yes", Translations
				.getString(437));
		button.setListener(this);
		menu.addChild(button);
		items.add(button);
		button = new TextButton("no", Translations
				.getString(438));
		button.setListener(this);
		menu.addChild(button);
		items.add(button);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		menu.setBounds(x, y, width, height);
	}

	@Override
	public void onSample(Region2 sample) {
		String id = sample.getTitle();
		ScreenRenderer.getInstance().onFlagChanged("", true);
		// Any title other than "yes", including "no", restarts the wizard.
		if ("yes".equals(id)) {
			ConfigWizard.getInstance().goToStep(100);
		} else {
			ConfigWizard.getInstance().restartWizard();
		}
	}

	@Override
	public boolean onKeyUp(char scanCode, int key, boolean alt) {

		// D-pad up
		if (key == 19) {
			// Up from -1 or 0 wraps to the last item, and down past the end wraps to 0. Every item
			// is then re-marked so that only the chosen one is selected.
			selected--;
			if (selected < 0)
				selected = items.size() - 1;
			for (int i = 0; i < items.size(); i++) {
				((SelectableItem) items.elementAt(i)).setSelected(i == selected);
			}
		}

		// D-pad down
		if (key == 20) {
			selected++;
			if (selected >= items.size())
				selected = 0;
			for (int i = 0; i < items.size(); i++) {
				((SelectableItem) items.elementAt(i)).setSelected(i == selected);
			}
		}

		// D-pad center
		if (key == 23) {
			if (selected != -1) {
				((SelectableItem) items.elementAt(selected)).notifyListener();
			}
		}
		// Reports every key as handled, including keys it ignores.
		return true;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		return menu.onTouchUp(x, y);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		return menu.onTouchDown(x, y);
	}

	@Override
	public void onEnter() {
		menu.onEnter();
	}
}
