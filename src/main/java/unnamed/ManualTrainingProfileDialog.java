/*
 * Form for entering or editing a training by hand. The constructor loads training.xml from the
 * given directory, or starts a new profile lasting one hour, and builds rows for title,
 * description, activity, date, start time, duration, distance and calories. Tapping a text row
 * opens a TextInputDialog with an id such as "manualTrainingProfileDialog:duration". The set
 * methods take the entered text, update profile and refresh the matching label. Every handler
 * works on the same profile object. It is only saved when OK is pressed, which syncs date and
 * time, stores the sport and returns to AccountsScreen.
 */
package unnamed;

import android.view.KeyEvent;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ManualTrainingProfileDialog extends ItemListPanel
{
	TrainingProfile profile = new TrainingProfile();
	LabelCell titleItem = new LabelCell("", null, "");
	LabelCell descriptionItem  = new LabelCell("", null, "");
	HorizontalLineWidget dateItem = new HorizontalLineWidget("", "dt", "");
	/**
	 * The 1-31 range is narrowed to the month's real length in syncStartTime.
	 */
	NumberField dayItem = new NumberField("", Translations.getString(100), "", 1, 1, 31);
	NumberField yearItem = new NumberField("", Translations.getString(102), "", 2000, 2000, 2100);
	LabelCell durationItem  = new LabelCell("", "wp_CHK", "");
	LabelCell distanceItem  = new LabelCell("", null, "");
	LabelCell caloriesItem = new LabelCell("", "wp_FOD", ""); 
	Choice activityPicker;
	Choice monthPicker;
	Choice startTimePicker;
	
	public ManualTrainingProfileDialog(String dirName)
	{
		super("trainingLogDialog", Translations.getString(147), "-", Translations.getString(148), Translations.getString(88)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (dirName != null)
			profile.loadTrainingXml(dirName + File.separatorChar + "training.xml");
		else
		{
			// A new training starts with one hour (3600 s).
			profile.manualDurationSec = 3600;
		}

		addItem(new HorizontalLineWidget("", "edti", Translations.getString(106) + ":"));
		// Falls back to a placeholder string when the profile has no name.
		titleItem.setText(" " + ((profile.getName2() != null && profile.getName2().length() != 0) ? profile.getName2() : Translations.getString(74)));
		addItem(titleItem);

		addItem(new HorizontalLineWidget("", "edde", Translations.getString(126) + ":"));
		descriptionItem.setText(" " + ((profile.description != null && profile.description.length() != 0) ? profile.description : Translations.getString(75)));
		addItem(descriptionItem);
		
		PlanStore planStore = AppContext.getInstance().getPlanStore();
		String[] activities = planStore.toArray2();
		activityPicker = new Choice("", Translations.getString(125), activities, 0);
		// Preselects the profile's sport in the activity list.
		activityPicker.setSelectedIndex(planStore.indexOfSport(profile.sport));
		addItem(activityPicker);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(new HorizontalLineWidget("", null, Translations.getString(99) + ":"));

		// A start time of 0 is treated as unset and replaced with the current time.
		if (profile.startTime == 0)
			profile.startTime = Calendar.getInstance().getTimeInMillis();
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(profile.startTime);
		
		yearItem.setValue(c.get(Calendar.YEAR));
		String[] months = new String[12];
		for (int m = 1; m <= 12; m++)
			months[m - 1] = String.format("%tb", new GregorianCalendar(2000, m - 1, 1));
		monthPicker = new Choice("", Translations.getString(101), months, c.get(Calendar.MONTH));
		dayItem.setValue(c.get(Calendar.DAY_OF_MONTH));
		addItem(dateItem);
		addItem(dayItem);
		addItem(monthPicker);
		addItem(yearItem);

		// 48 half-hour slots, from "00:00" to "23:30".
		String[] times = new String[48];
		for (int h = 0; h < 24; h++)
		{
			times[h * 2] = UnitFormat.twoDigits(h) + ":00";
			times[h * 2 + 1] = UnitFormat.twoDigits(h) + ":30";
		}
		int currentTimeValue = c.get(Calendar.HOUR_OF_DAY) * 60;
		currentTimeValue += c.get(Calendar.MINUTE);
		// The start time is rounded down to a slot: 14:47 is 887 minutes, and 887 / 30 = 29, which
		// is "14:30".
		startTimePicker = new Choice("", Translations.getString(123), times, currentTimeValue / 30);
		addItem(startTimePicker);
		updateStartTimeDisplay();

		addItem(new HorizontalLineWidget("", null, ""));
		durationItem.setText(Translations.getString(103) + ": " + UnitFormat.formatSeconds(profile.manualDurationSec));
		addItem(durationItem);
		distanceItem.setText(Translations.getString(22) + ": " + UnitFormat.formatDistanceDefault((double)profile.manualDistance / 1000) + " " + UnitFormat.distanceUnitName());
		addItem(distanceItem);
		updateCalories();
		addItem(caloriesItem);
	}
	
	public void setTitle2(String title)
	{
		profile.setName(title);
		titleItem.setText(title.length() == 0 ? Translations.getString(74) : title);
		redraw();
	}
	
	@Override public void onSample(Region2 event)
	{
		if (event == titleItem)
		{
			TextInputDialog dialog = new TextInputDialog("manualTrainingProfileDialog:title", Translations.getString(106), profile.getName2(), Translations.getString(148)); //$NON-NLS-1$
			dialog.setParent(this);
			ScreenRenderer.getInstance().setScreen(dialog);
		}
		else if (event == descriptionItem)
		{
			TextInputDialog dialog = new TextInputDialog("manualTrainingProfileDialog:description", Translations.getString(126), profile.description, Translations.getString(148)); //$NON-NLS-1$
			dialog.setParent(this);
			ScreenRenderer.getInstance().setScreen(dialog);
		}
		else if (event == durationItem)
		{
			TextInputDialog dialog = new TextInputDialog("manualTrainingProfileDialog:duration", Translations.getString(107) + " " + Translations.getString(150), //$NON-NLS-1$
				profile.manualDurationSec == 0 ? "00:00" : UnitFormat.formatSeconds(profile.manualDurationSec), Translations.getString(148)); //$NON-NLS-1$
			dialog.setParent(this);
			ScreenRenderer.getInstance().setScreen(dialog);
		}
		else if (event == distanceItem)
		{
			TextInputDialog dialog = new TextInputDialog("manualTrainingProfileDialog:distance", Translations.getString(22) + " (" + UnitFormat.distanceUnitName() + ")", //$NON-NLS-1$
				UnitFormat.formatDistanceDefault((double)profile.manualDistance / 1000), Translations.getString(148));
			dialog.setParent(this);
			ScreenRenderer.getInstance().setScreen(dialog);
		}
		else if (event == caloriesItem)
		{
			// Calories are kept in thousandths of a kcal, so the value is divided by 1000 for
			// display.
			TextInputDialog dialog = new TextInputDialog("manualTrainingProfileDialog:calories", Translations.getString(196) + " (kcal)", "" + (int)(profile.calculateCalories() / 1000), Translations.getString(148)); //$NON-NLS-1$
			dialog.setParent(this);
			ScreenRenderer.getInstance().setScreen(dialog);
		}
		else if (event == okButton)
		{
			// Syncs the picked date and time and reads the sport from the picker before saving, so
			// the saved profile reflects the current pickers.
			syncStartTime();
			profile.sport = AppContext.getInstance().getPlanStore().sportKeyAt(activityPicker.getSelectedIndex());
			profile.saveProfile();
			TrainingCalendar.getInstance().markDirty();
			ScreenRenderer.getInstance().setScreen(new AccountsScreen());
		}
		else if (event instanceof LabelCell)
		{
			syncStartTime();
			updateStartTimeDisplay();
			updateCalories();
		}
		else
			super.onSample(event);
	}
		
	@Override public boolean onKeyUp(char key, int code, boolean repeat)
	{
		boolean handled = false;
		// The Back key acts like the cancel button when there is one.
		if (code == KeyEvent.KEYCODE_BACK && cancelButton != null)
		{
			cancelButton.notifyListener();
			handled = true;
		}
		else
			handled = super.onKeyUp(key, code, repeat);
		return handled;
	}

	/**
	 * Builds profile.startTime in the default time zone from the pickers. The day range is first
	 * set to the month's length, e.g. 28 for February 2001. Slot index 29 gives 870 minutes, which
	 * is 14:30.
	 */
	void syncStartTime()
	{
		int m = monthPicker.getSelectedIndex();
		int y = (int)yearItem.getValue();
		GregorianCalendar g = new GregorianCalendar(y, m, 1);
		int daysInMonth =  g.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayItem.setRange(1, daysInMonth);
		redraw();
		int d = (int)dayItem.getValue();
		int h =  startTimePicker.getSelectedIndex() * 30;
		int min = h % 60;
		h /= 60;
		Calendar c = new GregorianCalendar(y, m, d, h, min, 0);
		profile.startTime = c.getTimeInMillis();
	}

	public void setDescription(String s)
	{
		profile.description = s;
		descriptionItem.setText(s.length() == 0 ? Translations.getString(75) : s);
		redraw();
	}

	void updateCalories()
	{
		profile.sport = AppContext.getInstance().getPlanStore().sportKeyAt(activityPicker.getSelectedIndex());
		caloriesItem.setText(Translations.getString(196) + ": " + ((int)(profile.calculateCalories() / 1000)) + " kcal");
		redraw();
	}

  public void setDuration(String value)
  {
  	// "1:30" is read as hours:minutes (5400 s) and "1:30:15" as hours:minutes:seconds (5415 s).
  	String[] parts = UnitFormat.splitOn(value, ':'); //$NON-NLS-1$
  	int duration = 0;
  	if (parts.length == 2)
  	{
 			try
 			{
 				duration = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60;
 			}
      catch (Exception ex)
      {
      }
  	}
  	else if (parts.length == 3)
  	{
 			try
 			{
 				duration = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + Integer.parseInt(parts[2]);
 			}
      catch (Exception ex)
      {
      }
  	}
  	
  	// Parse errors, other formats and zero or negative results all fall back to one hour.
  	if (duration <= 0)
  		duration = 3600;
  	
  	profile.manualDurationSec = duration;
  	durationItem.setText(Translations.getString(103) + ": " + UnitFormat.formatSeconds(profile.manualDurationSec));
  	updateCalories();
    redraw();
  }
  
   void updateStartTimeDisplay()
  {
   	dateItem.setText("  " + UnitFormat.formatDate(profile.startTime)); //$NON-NLS-1$
  	dateItem.refresh();
  	redraw();
  }
	
   public void setDistance(String value)
   {
  	double distance = 0;
  		try
  		{
  			distance = Double.parseDouble(value);
  		}
  		catch (Exception ex)
  		{
  		}
  		// Converts the entered value in the display unit to meters: with MILES, 10 gives 10 * 1000
  		// / 0.621371 ≈ 16093 m. Unparsable input becomes 0.
  		profile.manualDistance = distance * 1000 / (UnitFormat.distanceUnit == DistanceUnit.METERS ? 1 : 0.621371);
  		distanceItem.setText(Translations.getString(22) + ": " + UnitFormat.formatDistanceDefault((double)profile.manualDistance / 1000) + " " + UnitFormat.distanceUnitName());
  		updateCalories();
      redraw();
   }
   
   public void setCalories(String value)
   {
  	int calories = 0;
  		try
  		{
  			calories = Integer.parseInt(value);
  		}
  		catch (Exception ex)
  		{
  		}
  		// Converts kcal to the profile's thousandths; unparsable input becomes 0.
  		profile.addCalorieSample(calories * 1000);
  		updateCalories();
   }
}
