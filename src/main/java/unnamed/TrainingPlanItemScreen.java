/*
 * Form for creating or editing one TrainingItem of the TrainingPlan held by AppContext. The
 * constructor fills the widgets from the item, and readFields copies every widget back into the
 * item after each change while refreshing the date labels and day ranges. onSample routes button
 * presses to dialogs or to saving, and save() turns the item into the live session and starts it.
 * Days count from 1 at the plan's start date, times are stored in minutes in half-hour steps, and
 * values shown in miles are converted back on read.
 */
package unnamed;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrainingPlanItemScreen extends ItemListPanel{

	/**
	 * Read while the screen is constructed, so AppContext.init must already have run.
	 */
	TrainingPlan sessionLog = AppContext.getInstance().getSensors();
	TrainingItem item = new TrainingItem();
	Choice startTimeChoice;
	Choice frequencyChoice;
	/**
	 * True when an existing item is passed in; that item is already in the plan's list and is
	 * changed in place rather than added.
	 */
	boolean editing = false;
	LabelCell nameButton = new LabelCell("",null,"");
	LabelCell startButton = new LabelCell("","walkerRight","<" + Translations.getString(602) + ">");
	HorizontalLineWidget startDateLabel = new HorizontalLineWidget("", "dt", "");
	NumberField startDayField = new NumberField("",Translations.getString(117)
			,"",1,1,1000);
	HorizontalLineWidget endDateLabel = new HorizontalLineWidget("", "dt", "");
	NumberField endDayField = new NumberField("",Translations.getString(117)
			,"",1,1,1000);
	Choice endTimeChoice;
	NumberField distanceField;
	NumberField altitudeField;
	NumberField intensityField = new NumberField("",Translations.getString(128),
			" %",0,0,100);
	Choice statusChoice;
	NumberField lowHrField = new NumberField("", Translations.getString(66) + " " + Translations.getString(131)
			,"",0,0,200);
	NumberField highHrField = new NumberField("",Translations.getString(130) + " " + Translations.getString(131)
			,"",0,0,200);
	CheckBoxItem restField = new CheckBoxItem("",Translations.getString(132));
	LabelCell notesLabel = new LabelCell("",null,"< ---->");

	public TrainingPlanItemScreen(TrainingItem aitem) {
		super("",Translations.getString(115),"-",Translations.getString(148)
				,aitem==null?Translations.getString(88):Translations.getString(133));

		if (aitem != null) {
			this.item = aitem;
			this.editing = true;
		}
		else{
			// A new item defaults to ending on the plan's last day.
			item.lastDay = this.sessionLog.duration;
		}
		this.addItem(new HorizontalLineWidget("",null,Translations.getString(126) + ":"));
		nameButton.setText(item.title==null?Translations.getString(75):item.title);
		this.addItem(nameButton);
		PlanStore planStore = AppContext.getInstance().getPlanStore();
		String[] statusTypes = planStore.toArray2();
		statusChoice = new Choice("", Translations.getString(125), statusTypes, 0);
		// A missing sport defaults to running before its index is looked up.
		if (item.sportKey==null) item.sportKey = "running";
		statusChoice.setSelectedIndex(planStore.indexOfSport(item.sportKey));
		this.addItem(statusChoice);
		this.addItem(new HorizontalLineWidget("",null,""));
		this.addItem(new HorizontalLineWidget("",null,Translations.getString(116) + ":"));
		startDayField.setValue(item.firstDay);
		this.addItem(startDateLabel);
		this.addItem(startDayField);
		// 48 labels in half-hour steps, from "00:00" to "23:30"; the index is minutes / 30, so 450
		// minutes selects index 15, "07:30".
		String[] times = new String[48];
		for(int i=0;i<24;i++){
			times[i*2]=unnamed.UnitFormat.twoDigits(i)+":00";
			times[i*2+1]=unnamed.UnitFormat.twoDigits(i)+":30";
		}
		startTimeChoice = new Choice("", Translations.getString(123), times,item.startMinute / 30);
		this.addItem(startTimeChoice);
		this.addItem(new HorizontalLineWidget("",null,""));
		this.addItem(new HorizontalLineWidget("",null,Translations.getString(118) + ":"));
		endDayField.setValue(item.lastDay);
		this.addItem(endDateLabel);
		this.addItem(endDayField);
		this.addItem(new HorizontalLineWidget("",null,""));
		String[] frequencies = {
				Translations.getString(119), Translations.getString(120),Translations.getString(121)
		};
		frequencyChoice = new Choice("",Translations.getString(122),frequencies,0);
		// Only these two repeat modes move the selection; any other frequency shows index 0.
		if (item.frequency==RepeatMode.everyDay) frequencyChoice.setSelectedIndex(1);
		if (item.frequency==RepeatMode.everyWeek) frequencyChoice.setSelectedIndex(2);
		this.addItem(frequencyChoice);
		this.addItem(new HorizontalLineWidget("",null,Translations.getString(124)));
		// item.sportType is shown with the same half-hour labels, and readFields stores the
		// selected index times 30 back into it.
		endTimeChoice = new Choice("", Translations.getString(103), times,item.sportType / 30);
		this.addItem(endTimeChoice);
		// durationMillis / 1000 is shown in the chosen distance unit. For example, 10000 shows as
		// 10 in kilometres or 6 in miles, and reading 6 miles back stores 9656.
		int val = (int)(Math.round(item.durationMillis / 1000.0
				* (unnamed.UnitFormat.distanceUnit == DistanceUnit.MILES ? 0.621371 : 1.0)));
		distanceField = new NumberField("",Translations.getString(22)
				,unnamed.UnitFormat.distanceUnitName(),val,0,1000);
		this.addItem(distanceField);
		// item.distance is the value save() turns into a speed window; it is shown with the speed
		// unit label and the same mile factor.
		int val2 = (int)(Math.round(item.distance * (unnamed.UnitFormat.distanceUnit == DistanceUnit.MILES ? 0.621371 : 1.0)));
		altitudeField = new NumberField("",Translations.getString(127)
				,unnamed.UnitFormat.speedUnitName(),val2,0,500);
		this.addItem(altitudeField);
		intensityField.setValue(item.percentage);
		this.addItem(intensityField);
		lowHrField.setValue(item.minHeartRate);
		this.addItem(lowHrField);
		highHrField.setValue(item.maxHeartRate);
		this.addItem(highHrField);
		restField.setChecked(item.important);
		this.addItem(new HorizontalLineWidget("",null,""));
		this.addItem(new HorizontalLineWidget("",null,Translations.getString(595) + ":"));
		this.setNotes(item.notes);
		this.addItem(notesLabel);
		if (editing){
			this.addItem(new HorizontalLineWidget("",null,""));
			this.addItem(startButton);
		}
		// Writes the widgets straight back, so a start minute of 455 is stored as 450 and the date
		// labels get their first text.
		readFields();
	}

	public void setName(String v){
		item.title = v;
		nameButton.setText(v);
		this.redraw();
	}

	@Override
	public void onSample(Region2 r) {
		if (r == nameButton){
			// The dialog gets this screen as its parent and replaces the current screen.
			TextInputDialog dlg = new TextInputDialog("trainingPlanItemDialog",Translations.getString(126),item.title
			  ,Translations.getString(148));
			dlg.setParent(this);
			ScreenRenderer.getInstance().setScreen(dlg);
		}
		else if (r == okButton){
			// A new item is appended only here; an edited item is already in the list, so saving
			// the plan is enough.
			if (!editing) sessionLog.items.add(item);
			sessionLog.save();
			TrainingCalendar.getInstance().markDirty();
			// The progress indicator is shown before StartupThread starts with this screen.
			ProgressHelper.show();
			new StartupThread(this).start();
		}
		else if (r == cancelButton){
			// For an existing item, cancel means delete, confirmed through a warning keyed by the
			// item's index in the plan; for a new item it just returns to the calendar.
			if (editing) ScreenRenderer.getInstance().showWarning("deleteTrainingPlanItem:" + sessionLog.indexOf(item)
				, Translations.getString(133),Translations.getString(134));
			else  ScreenRenderer.getInstance().setScreen(TrainingCalendar.getInstance());
		}
		else if (r == notesLabel){
			RouteSelectScreen dlg = new RouteSelectScreen();
			dlg.setParent(this);
			if (item.notes != null && item.notes.length() > 0){
				dlg.selectByName(item.notes);
			}
			ScreenRenderer.getInstance().setScreen(dlg);
		}
		else if (r == startButton){
			// Type 2 takes its button texts from the strings last passed to
			// StartTrainingScreen.setStrings.
			StartTrainingScreen dlg = new StartTrainingScreen(2,"startTrainingFromPlan",Translations.getString(602), Translations.getString(603));
			dlg.setParent(this);
			ScreenRenderer.getInstance().setScreen(dlg);
		}
		else{
			// Any other widget may have changed a value, so the item is refreshed from all fields;
			// only the scroll buttons are passed on to the list panel.
			readFields();
			if (r == scrollUpButton || r == scrollDownButton){
				super.onSample(r);
			}
		}
	}
	void readFields() {
		this.item.firstDay = (short)startDayField.getValue();
		Calendar c = new GregorianCalendar();
		c.setTime(this.sessionLog.startDate.getTime());
		// Day 1 is the plan's start date, so day 3 is shown as two days later.
		c.add(Calendar.DAY_OF_YEAR, this.item.firstDay - 1);
		this.startDateLabel.setText(" " + unnamed.UnitFormat.formatDate(c.getTimeInMillis()));
		this.startDateLabel.refresh();

		this.item.lastDay = (short)endDayField.getValue();
		c.setTime(this.sessionLog.startDate.getTime());
		c.add(Calendar.DAY_OF_YEAR, this.item.lastDay - 1);
		this.endDateLabel.setText(" " + unnamed.UnitFormat.formatDate(c.getTimeInMillis()));
		this.endDateLabel.refresh();

		// The end field's lower bound follows the start day just read, which keeps the end from
		// going below the start; the new ranges apply to the next edit.
		this.startDayField.setRange(1, sessionLog.duration);
		this.startDayField.refresh();
		this.endDayField.setRange(item.firstDay, sessionLog.duration);
		this.endDayField.refresh();
		this.item.startMinute =  (short)(this.startTimeChoice.getSelectedIndex() * 30);
		int index = this.frequencyChoice.getSelectedIndex();
		if (index == 0) this.item.frequency = RepeatMode.once;
		if (index == 1) this.item.frequency = RepeatMode.everyDay;
		if (index == 2) this.item.frequency = RepeatMode.everyWeek;
		this.item.sportKey = AppContext.getInstance().getPlanStore().sportKeyAt(this.statusChoice.getSelectedIndex());
		this.item.sportType = (short)(this.endTimeChoice.getSelectedIndex() * 30);
		// Reverses the constructor's conversion: the shown value is divided by the mile factor,
		// scaled by 1000 and truncated.
		this.item.durationMillis = (int)(this.distanceField.getValue() / (unnamed.UnitFormat.distanceUnit == DistanceUnit.MILES ? 0.621371 : 1.0) * 1000);
		this.item.distance = this.altitudeField.getValue() / (unnamed.UnitFormat.distanceUnit == DistanceUnit.MILES ? 0.621371 : 1.0) ;
		this.item.percentage = (short)this.intensityField.getValue();
		this.item.minHeartRate = (short)this.lowHrField.getValue();
		this.item.maxHeartRate = (short)this.highHrField.getValue();
		this.item.important = this.restField.isChecked();
		this.redraw();
	}
	
	public void setNotes(String value) {
		this.item.notes = value;
		// An empty note shows the placeholder; a null note fails the equality test and is shown as
		// "<null>".
		notesLabel.setText("".equals(item.notes)?"< ---->":("<" + item.notes + ">"));
		this.redraw();
	}

	public void save() {
		// Feedback is reset first and is told to start only after the item, the session and the
		// plan are all updated.
		Feedback.getInstance().resetTraining();
		TrainingProfile session = AppContext.getInstance().getSession();
		session.setName(item.title);
		session.description = this.item.getDetails();

		// A zero item.distance leaves the current interval settings untouched.
		if (item.distance!= 0){
			IntervalTraining routeSet = new IntervalTraining();
			WorkoutThresholds hr = routeSet.getInterval(0);
			// The speed window is one either side of item.distance, so 12 gives 11 to 13.
			hr.minSpeedKmh = item.distance - 1.0;
			hr.maxSpeedKmh = item.distance + 1;
			// Heart rates outside 30 to 250 keep the interval's own values.
			if (item.maxHeartRate >= 30 && item.maxHeartRate <= 250) hr.maxHeartRate = item.maxHeartRate;
			if (item.minHeartRate >= 30 && item.minHeartRate <= 250) hr.minHeartRate = item.minHeartRate;
			// Forces the maximum above the minimum, so a minimum of 160 with a maximum of 140
			// becomes 160 and 161.
			if (hr.minHeartRate >= hr.maxHeartRate) hr.maxHeartRate = hr.minHeartRate+1;
			AppContext.getInstance().setRouteSet(routeSet);
		}

		if (item.notes != null && item.notes.length() > 0){
			// notes names a file in the report store's recorder folder, and the route is only set
			// when that file exists.
			String file = AppContext.getInstance().getReportStore().getRecorder().getPath()
			+ File.separatorChar + item.notes;
			if (new File(file).exists()){
				AppContext.getInstance().getReportStore()
				.setRoute(new Segment(item.notes, true,false));
			}
		}

		TrainingCalendar.getInstance().markDirty();

		if (!editing) sessionLog.items.add(item);
		sessionLog.save();
		Feedback.getInstance().startTraining();
	}

}
