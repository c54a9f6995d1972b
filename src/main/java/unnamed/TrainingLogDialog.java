/*
 * Edits the training plan returned by AppContext's getSensors(): its title, start date and
 * duration, plus links to create, open or save a plan. Day, month and year changes are written to
 * the plan at once by applyDate, which narrows the day range to the month's length, and
 * updateDateText then shows the new date. OK saves the plan, marks the calendar dirty and opens
 * the accounts screen; back does the same.
 */
package unnamed;

import android.view.KeyEvent;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainingLogDialog extends ItemListPanel {
	
	/**
	 * Edits are written directly into this plan object.
	 */
	TrainingPlan plan = AppContext.getInstance().getSensors();
	LabelCell headerRow = new LabelCell("", null, "");
	HorizontalLineWidget dateText = new HorizontalLineWidget("", "dt", "");
	/**
	 * The upper limit of 31 is replaced for each month by applyDate.
	 */
	NumberField dayInput = new NumberField("", Translations.getString(100), "", 1f, 1f, 31f);
	NumberField yearInput = new NumberField("", Translations.getString(102), "", 2000f, 2000f, 2100f);
	Choice monthChoice;
	NumberField durationInput = new NumberField("", Translations.getString(103), " "+Translations.getString(104), 1f, 1f, 365f);	
	/**
	 * Text in angle brackets makes LabelCell strip the brackets and draw its two state images.
	 */
	LabelCell newPlanLink = new LabelCell("","newDoc","<"+Translations.getString(109)+">");
	LabelCell openPlanLink = new LabelCell("","TML","<"+Translations.getString(111)+">");
	LabelCell savePlanLink = new LabelCell("","TML","<"+Translations.getString(110)+">");
	

	
	public TrainingLogDialog() {
		super("trainingLogDialog", Translations.getString(98), "-", Translations.getString(148),null);
		addItem(new HorizontalLineWidget("", null,  Translations.getString(106)+":"));
		// A null title shows a placeholder label instead.
		headerRow.setText(" "+(plan.title == null ? Translations.getString(74) : plan.title));
		addItem(headerRow);
		addItem(new HorizontalLineWidget("", null,  " "+plan.items.size()+" "+Translations.getString(114)));
		addItem(new HorizontalLineWidget("", null,  ""));
		
		addItem(new HorizontalLineWidget("", null,  Translations.getString(99)+":"));
		
		Calendar start = (Calendar)plan.startDate.clone();
		yearInput.setValue(start.get(Calendar.YEAR));
		String[] months = new String[12];
		for (int i=1;i<=12;i++)
		{
			// Choice index k stands for Calendar month k: slot i-1 is labelled with month i-1, as
			// the initial selection and applyDate read it.
			GregorianCalendar gcal = new GregorianCalendar(2000, i - 1, 1);	 
			months[i - 1] = String.format("%tb", gcal); // abbreviation
		}
		// Month indexes are 0-based here, matching Calendar.MONTH, so January is index 0.
		monthChoice = new Choice("",Translations.getString(101),months,start.get(Calendar.MONTH));
		dayInput.setValue(start.get(Calendar.DAY_OF_MONTH));
		
		updateDateText();
		addItem(dateText);
		addItem(dayInput);
		addItem(monthChoice);
		addItem(yearInput);
		addItem(new HorizontalLineWidget("", null,  ""));
		addItem(new HorizontalLineWidget("", null,  Translations.getString(107)+":"));
		durationInput.setValue(plan.duration);
		addItem(durationInput);
		addItem(new HorizontalLineWidget("", null,  ""));
		addItem(new HorizontalLineWidget("", null,  Translations.getString(108)+":"));
		
		addItem(newPlanLink);
		addItem(openPlanLink);
		addItem(savePlanLink);
				
	}
	
	@Override
	public void onSample(Region2 c) {
		if (c == headerRow) {
			 // Tapping the title row opens a text input dialog named trainingPlanDialog that holds
			 // the current title.
			 ScreenRenderer.getInstance().setScreen(new TextInputDialog("trainingPlanDialog",Translations.getString(106),plan.title,Translations.getString(148)));
		}
		else if (c == dayInput || c == monthChoice || c == yearInput)
		{
			// applyDate must run first, because updateDateText reads the start date that applyDate
			// writes.
			applyDate();
			updateDateText();			
		} else if (c == durationInput) {
			// Duration is only applied when the plan is saved.
		} else if (c == okButton) {					
			
		    // The plan is saved before the calendar is marked dirty and the screen is left.
		    savePlan();
			
			TrainingCalendar.getInstance().markDirty();
			
			ScreenRenderer.getInstance().setScreen(new AccountsScreen());
			
		}
		else if (c==newPlanLink)
		{
   	      ScreenRenderer.getInstance().showWarning("newTrainingPlan", Translations.getString(98), Translations.getString(144));
		}
		else if (c==openPlanLink)
		{
		  ScreenRenderer.getInstance().showWarning("loadTrainingPlan", Translations.getString(98), Translations.getString(145));
		}
		else if (c==savePlanLink)
		{
			if (plan.title==null||plan.title.length()==0)
			{
			  ScreenRenderer.getInstance().showMessage("trainingPlanDialog", Translations.getString(98), Translations.getString(142));
			}
			else
			{
				String title = plan.title;
				// Titles are cut to 80 characters before ".tml" is added, so a 100-character title
				// gives an 84-character file name.
				if (title.length()>80) title=title.substring(0, 80);
			  title = title+".tml";
			  plan.saveTo(title);
			  // Each separator in the shown path becomes "/ ", so "plans/a.tml" is shown as
			  // "plans/ a.tml".
			  ScreenRenderer.getInstance().showMessage("trainingPlanDialog", Translations.getString(98), Translations.getString(143)+": "+(TrainingPlan.getPlanDirectory()+File.separatorChar+title).replace(File.separator,"/ "));
			}
		}
		else super.onSample(c);
	}
	
	
	@Override
	public boolean onKeyUp(char code, int keyCode, boolean repeat)
	{
		boolean result;
		// Back behaves like OK, so leaving by back also saves.
		if (keyCode == KeyEvent.KEYCODE_BACK && okButton != null)
		{
			okButton.notifyListener();
			result = true;
		}
		else
		{
			result = super.onKeyUp(code, keyCode, repeat);
		}
		return result;
	}	
	
	void savePlan()
	{
		applyDate();
		// A duration between 1 and 365 fits the short cast without overflow.
		plan.duration = (short) durationInput.getValue();
		
		plan.save();
	}	
	
	void applyDate() {
		int month = monthChoice.getSelectedIndex();
			
		int year = (int) yearInput.getValue();				
		// maxDay comes from this month. For example, index 3 means April with 30 days, and a day
		// of 31 is clamped to 30.
		GregorianCalendar cal = new GregorianCalendar(year, month, 1);
		
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
		// The range is narrowed and clamp is called before the day is read back. As a result the
		// stored date uses the adjusted day, so 31 in February 2004 would be limited to 29.
		dayInput.setRange(1f, maxDay);
		dayInput.clamp();
		redraw();
		
		int day = (int)dayInput.getValue();
		// Each call replaces startDate with a new calendar rather than changing the old one.
		plan.startDate = new GregorianCalendar(year, month, day);				
	}

	void updateDateText() {
		// Shows the plan's start date through UnitFormat.formatDate, then redraws the cell and the
		// panel.
		dateText.setText("  "+UnitFormat.formatDate(plan.startDate.getTimeInMillis()));
		dateText.refresh();
		redraw();
	}

}
