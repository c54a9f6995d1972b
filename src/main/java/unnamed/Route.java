/*
 * Panel for one route file, titled with the name minus its last four characters, so "trail.gpx"
 * becomes "trail". It offers a mode checkbox and download, report and delete items. Download and
 * report show the progress dialog and start a background thread with this panel; delete asks for
 * confirmation through a warning tagged "deleteRoute:" plus the file name.
 */
package unnamed;

import android.graphics.Color;
import android.view.KeyEvent;

public class Route extends ItemListPanel
{
	String routeName;
	boolean editable;

	CheckBoxItem modeSwitch;
	LabelCell downloadItem;
	LabelCell reportItem;
	LabelCell deleteItem;

	public Route(String route, boolean editable)
	{
		// The route name must have at least four characters, or substring throws.
		super("", route.substring(0, route.length() - 4), "-", Translations
				.getString(88), null);
		this.routeName = route;
		this.editable = editable;

		this.addItem(new HorizontalLineWidget("", null, Translations
				.getString(108) + ":"));

		modeSwitch = new CheckBoxItem("_mode_", Translations
				.getString(511));
		modeSwitch.setColor(Color.rgb(56, 96, 144));
		modeSwitch.setChecked(editable);
		addItem(modeSwitch);

		downloadItem = new LabelCell("", "nadl", Translations.getString(165));
		this.addItem(downloadItem);

		reportItem = new LabelCell("", "nars", Translations.getString(729));
		this.addItem(reportItem);

		deleteItem = new LabelCell("", "del", Translations.getString(133));
		this.addItem(deleteItem);
	}

	@Override
	public void onSample(Region2 sample)
	{
		if (sample == this.downloadItem)
		{
			ProgressHelper.show();
			(new RouteLoaderThread(this)).start();
		}
		else if (sample == this.reportItem)
		{
			ProgressHelper.show();
			(new RouteStartThread(this)).start();
		}
		else if (sample == this.deleteItem)
		{
			ScreenRenderer.getInstance().showWarning("deleteRoute:" + this.routeName,
					Translations.getString(133),
					Translations.getString(82));
		}
		else if (sample == okButton)
			ScreenRenderer.getInstance().setScreen(new RouteSelectScreen());
		else if (sample == cancelButton || sample == scrollUpButton || sample == scrollDownButton)
			super.onSample(sample);
	}

	@Override
	public boolean onKeyUp(char key, int code, boolean event)
	{
		boolean handled = false;
		// Back acts like the OK button, but only when that button exists.
		if (code == KeyEvent.KEYCODE_BACK && okButton != null)
		{
			okButton.notifyListener();
			handled = true;
		}
		else
			handled = super.onKeyUp(key, code, event);
		return handled;
	}

}
