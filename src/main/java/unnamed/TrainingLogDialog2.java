/*
 * Lists the saved .tml training plans other than _current_.tml, sorted by name. Choosing one loads
 * it, saves it, applies it through setSensors and marks the training calendar dirty.
 */
package unnamed;

import android.view.KeyEvent;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class TrainingLogDialog2 extends ItemListPanel
{
	public TrainingLogDialog2()
	{
		super("trainingLogDialog",

			Translations.getString(146), "-", Translations.getString(148),
			Translations.getString(88));

		String dir = TrainingPlan.getPlanDirectory();
		String files[] = new File(dir).list();
		Vector plans = new Vector();

		for (String f : files)
		{
			if (f.endsWith(".tml") && !f.equals("_current_.tml"))
			{
				plans.add(f);
			}
		}

		Collections.sort(plans);

		for (Object ox : plans)
		{
			String p = (String) ox;
			addItem(new LabelCell(p, null, p));
		}

		// With no plans the cancel button takes the OK slot and the cancel slot is cleared, so the
		// back key is handled by the parent.
		if (plans.size() == 0)
		{
			okButton = cancelButton;
			cancelButton = null;
		}
	}

	@Override
	public void onSample(Region2 item)
	{
		if (items.size() > 0 && (item == okButton || (item instanceof LabelCell)))
		{
			// A tapped cell gives its own title; the OK button uses the title of the selected
			// item.
			String tag = ((item instanceof LabelCell) ? item.getTitle() : ((SelectableItem) items.elementAt(selectedIndex)).getTitle());

			TrainingPlan plan = new TrainingPlan(false);

			try
			{
				plan.loadFrom(tag);
			}
			catch (Exception e)
			{
			}
			plan.save();
			AppContext.getInstance().setSensors(plan);
			TrainingCalendar.getInstance().markDirty();
		}

		super.onSample(item);
	}

	@Override
	public boolean onKeyUp(char symbol, int keyCode, boolean menuMode)
	{
		// Back presses the cancel button when one exists.
		if (keyCode == KeyEvent.KEYCODE_BACK && cancelButton != null)
		{
			cancelButton.notifyListener();
			return true;
		}
		else
		{
			return super.onKeyUp(symbol, keyCode, menuMode);
		}
	}
}
