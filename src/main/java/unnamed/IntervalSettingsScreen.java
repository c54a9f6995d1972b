/*
 * Builds an editing list for the shared interval plan. It starts with an enable toggle, then for
 * each interval a distance or duration field, min and max speed choices, min and max heart-rate
 * fields, and a delete item. Action items and saved plan names follow. Widgets are held in
 * parallel Vectors in interval order, and writeFieldsToModel copies them back by position, so the
 * Vectors must match the interval list. Adding, deleting or switching mode first writes the
 * fields, then changes the model, then replaces the screen with a fresh instance so the widgets
 * are rebuilt from the model.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public class IntervalSettingsScreen extends ItemListPanel {
	
	/**
	 * Edits are written straight into this shared plan object; the screen keeps no copy of its
	 * own.
	 */
	IntervalTraining it = AppContext.getInstance().getRouteSet();
	
	CheckBoxItem switchMode = new CheckBoxItem("", Translations.getString(689));
	
	/**
	 * Element k of each Vector belongs to interval k. Only one of distanceFields and
	 * durationFields is filled, chosen by the mode at construction.
	 */
	Vector distanceFields = new Vector();
	Vector durationFields = new Vector();
	Vector maxSpeedFields = new Vector();
	Vector minSpeedFields = new Vector();
	Vector maxHrFields = new Vector();
	Vector minHrFields = new Vector();

	
	LabelCell addItem;
	LabelCell resetItem;
	LabelCell switchModItem;
	LabelCell saveItem;

	public IntervalSettingsScreen() {
		super("", Translations.getString(565), "-", Translations.getString(73), null);
		
		switchMode.setChecked(AppContext.getInstance().getRecorder().isIntervalTrainingEnabled());
		addItem(switchMode);
		
		addItem(new HorizontalLineWidget("", null, ""));
		int i = 0;

		// durations in 10 second steps, shown as mm:ss
		String[] cadences = new String[180];
		// Entry i-1 holds i*10 seconds, so the choices run from "00:10" to "30:00". For example,
		// i=7 gives 70 s, shown as "01:10".
		for (i = 1; i <= 180; i++) {
			int val = i * 10;
			int min = val / 60;
			cadences[i - 1] = pad2(min) + ":" + pad2(val - min * 60);
		}

		// Index i stands for speed i/10, so the index is the speed times ten. The 1500 entries
		// cover 0.0 to 149.9, each with its pace.
		String[] kmPh = new String[1500];
		DecimalFormat f = new DecimalFormat("0.0");
		for (i = 0; i < kmPh.length; i++) {
			kmPh[i] = f.format(i / 10.0) + " (" + UnitFormat.formatPaceFromSpeed(i / 10.0) + ")";
		}

		// Locks the same Vector that IntervalTraining synchronizes on, so the list cannot change
		// while the widgets are built.
		synchronized (it.getIntervals()) {
			i = 0;
			for (Iterator iter = it.getIntervals().iterator(); iter.hasNext(); ) {
				WorkoutThresholds interval = (WorkoutThresholds) iter.next();
				i++;

				addItem(new HorizontalLineWidget("", null, Translations.getString(567) + " " + i));
				
				if (it.isDistanceMode()) {
					NumberField field = new NumberField("", Translations.getString(22), " " + UnitFormat.distanceUnitName(), (float) interval.distanceKm, 0.1f, 100f);
					field.setScale2(0.1f);
					field.setPattern("0.0");
					field.setValue((float) interval.distanceKm);
					addItem(field);
					distanceFields.add(field);
				} else {
					// The selected index is defaultCadence/10 - 1, e.g. 60 s gives index 5
					// ("01:00"); writeFieldsToModel reverses this as (index + 1) * 10.
					Choice durField = new Choice("", Translations.getString(103) + " (mm:ss)", cadences, interval.defaultCadence / 10 - 1);
					addItem(durField);
					durationFields.add(durField);
				}
				
				// Item titles carry the one-based interval number i; onSample parses it back and
				// subtracts 1 to reach the Vector and the model.
				Choice minÜ = new Choice("min_" + i, Translations.getString(590) + " " + UnitFormat.speedUnitName(), kmPh, (int) (interval.minSpeedKmh * 10));
				addItem(minÜ);
				minSpeedFields.add(minÜ);
				
				Choice max  = new Choice("max_" + i, Translations.getString(591) + " " + UnitFormat.speedUnitName(), kmPh, (int) (interval.maxSpeedKmh * 10));
				addItem(max);
				this.maxSpeedFields.add(max);
				
				NumberField minHr = new NumberField("minHR_" + i, Translations.getString(648), UnitFormat.heartRateUnit(), interval.minHeartRate, 0, 250);
				addItem(minHr);
				minHrFields.add(minHr);				
				NumberField maxHr  = new NumberField("maxHR_" + i, Translations.getString(649), UnitFormat.heartRateUnit(), interval.maxHeartRate, 0, 250);
				addItem(maxHr);
				maxHrFields.add(maxHr);

				
				// The first interval gets no delete item, and removeInterval also refuses number
				// 1.
				if (i > 1) {
					addItem(new LabelCell("del_" + i, "del", Translations.getString(133)));
				}
				
				addItem(new HorizontalLineWidget("", null, ""));
			}
		}
	
		addItem(new HorizontalLineWidget("", null, Translations.getString(108) + ":"));
		// The icon and label show the mode that a tap would switch away from.
		switchModItem = new LabelCell("switchMode", it.isDistanceMode() ? "wp_CHK" : "dist", it.isDistanceMode() ? Translations.getString(598) : Translations.getString(597));
		addItem(switchModItem);
		addItem = new LabelCell("addInt", "add", Translations.getString(569));
		addItem(addItem);
		resetItem = new LabelCell("reset", "wp_SIG", Translations.getString(570));
		addItem(resetItem);
		saveItem = new LabelCell("save", "disk", Translations.getString(572));
		addItem(saveItem);	

		// These are saved plan files other than the working copy; each gets an item titled "lod_"
		// plus its name.
		Vector list = IntervalTraining.listIntervalNames();
		if (list.size() > 0) {
			addItem(new HorizontalLineWidget("", null, ""));
			addItem(new HorizontalLineWidget("", null, Translations.getString(573) + ":"));
			
			for (Iterator iter = list.iterator(); iter.hasNext(); ) {
				String s = (String) iter.next();
				addItem(new LabelCell("lod_" + s, "itvl", s));
			}
		}
		
	}
	
	/**
	 * Adds a leading zero below 10, e.g. 5 gives "05" and 12 gives "12".
	 */
	public static String pad2(int number) {
		return number < 10 ? "0" + String.valueOf(number) : String.valueOf(number);
	}

	@Override
	public void onSample(Region2 item) {
		if (item == switchMode) {
			// The toggle takes effect at once and neither writes nor saves the fields.
			AppContext.getInstance().getRecorder().setIntervalTrainingEnabled(switchMode.isChecked());
			return;
		}
		
		String t = ((Region2) item).getTitle();
		if (t != null && t.startsWith("del_")) {
			// Saves the current edits first so the rebuilt screen keeps them. The number parsed
			// from "del_" is one-based, as removeInterval expects.
			writeFieldsToModel(true);
			int index = Integer.parseInt(t.substring(4));
			it.removeInterval(index);
			ScreenRenderer.getInstance().setScreen(new IntervalSettingsScreen());
		} else if (t != null && t.startsWith("lod_")) {
			writeFieldsToModel(true);
			String name = t.substring(4);
			ScreenRenderer.getInstance().setScreen(new UploadItem(name));
		} else if (t != null && t.startsWith("max_")) {
			// Writes to the model without saving, then keeps max at least min + 1.5. For example,
			// min 10.0 and max 11.0 move max to 11.5, which is choice index 115.
			writeFieldsToModel(false);
			int index = Integer.parseInt(t.substring(4));
			WorkoutThresholds cad = it.getInterval(index - 1);
			if (cad.maxSpeedKmh < cad.minSpeedKmh + 1.5) {
				cad.maxSpeedKmh = cad.minSpeedKmh + 1.5;
				((Choice) maxSpeedFields.elementAt(index - 1)).setSelectedIndex((int) (cad.maxSpeedKmh * 10));
				((Choice) maxSpeedFields.elementAt(index - 1)).refresh();
				redraw();
			}
		} else if (t != null && t.startsWith("min_")) {
			writeFieldsToModel(false);
			int index = Integer.parseInt(((Region2) item).getTitle().substring(4));
			WorkoutThresholds cad = it.getInterval(index - 1);
			// Mirrors the max rule: min 7.0 with max 8.0 is lowered to 6.5, which is index 65.
			if (cad.minSpeedKmh > cad.maxSpeedKmh - 1.5) {
				cad.minSpeedKmh = cad.maxSpeedKmh - 1.5;
				((Choice) minSpeedFields.elementAt(index - 1)).setSelectedIndex((int) (cad.minSpeedKmh * 10));
				((Choice) minSpeedFields.elementAt(index - 1)).refresh();
				redraw();
			}
		} else if (t != null && t.startsWith("maxHR_")) {
			writeFieldsToModel(false);
			int index = Integer.parseInt(t.substring(6));
			WorkoutThresholds cad = it.getInterval(index - 1);
			// Keeps max heart rate above min: with min 150 and max 140, max becomes 151.
			if (cad.maxHeartRate <= cad.minHeartRate) {
				cad.maxHeartRate = cad.minHeartRate + 1;
				((NumberField) maxHrFields.elementAt(index - 1)).setValue((float) cad.maxHeartRate);
				((NumberField) maxHrFields.elementAt(index - 1)).refresh();
				redraw();
			}
		} else if (t != null && t.startsWith("minHR_")) {			
			writeFieldsToModel(false);
			int index = Integer.parseInt(t.substring(6));
			WorkoutThresholds cad = it.getInterval(index - 1);
			// If min is not below max, min becomes max - 1.
			if (cad.maxHeartRate <= cad.minHeartRate) {
				cad.minHeartRate = cad.maxHeartRate - 1;
				((NumberField) minHrFields.elementAt(index - 1)).setValue((float) cad.minHeartRate);
				((NumberField) minHrFields.elementAt(index - 1)).refresh();
				redraw();
			}
		} else if (item == saveItem) {
			// Saves to the working copy, then opens a text input titled "saveIntervals" with the
			// plan's title already filled in.
			writeFieldsToModel(true);
			TextInputPanel dlg = new TextInputPanel("saveIntervals", Translations.getString(572), it.getTitle(), Translations.getString(148));
			ScreenRenderer.getInstance().setScreen(dlg);
		} else if (item == switchModItem) {
			// The fields must be written before the mode flips, because writeFieldsToModel picks
			// distanceFields or durationFields by the current mode, and only the Vector for the
			// old mode is filled.
			writeFieldsToModel(true);
			it.setDistanceMode(!it.isDistanceMode());
			ScreenRenderer.getInstance().setScreen(new IntervalSettingsScreen());
		} else if (item == addItem) {
			writeFieldsToModel(true);
			// The new interval gets the defaults from addInterval (60 s, 1.0 distance), and the
			// rebuilt screen shows it.
			it.addInterval();
			ScreenRenderer.getInstance().setScreen(new IntervalSettingsScreen());
		} else if (item == resetItem) {
			// Reset only opens a confirmation screen; the edits are neither written nor saved
			// here.
			StartTrainingScreen contDlg = new StartTrainingScreen(2, "resetIntervalTraining", Translations.getString(570), Translations.getString(571));
			ScreenRenderer.getInstance().setScreen(contDlg);
		} else if (item == okButton) {
			writeFieldsToModel(true);
			ScreenRenderer.getInstance().setScreen(new TrainingMenu());
		} else if (item == scrollUpButton || item == scrollDownButton){
			// Any other item, such as a label, is ignored.
			super.onSample(item);
		}
		
	}
	
	/**
	 * Walks the intervals and the widget Vectors by the same index, so their counts and order must
	 * match. Distance is rounded to one decimal, e.g. 2.349 becomes round(23.49)/10 = 2.3. Speeds
	 * are the choice index divided by 10, and heart rates are truncated to int.
	 */
	void writeFieldsToModel(boolean doSave) {
		int index;
		synchronized (it.getIntervals()) {
			index = 0;
			for (Iterator iter = it.getIntervals().iterator(); iter.hasNext(); ) {
				WorkoutThresholds interval = (WorkoutThresholds) iter.next();
				if (it.isDistanceMode()) {
					double v = ((NumberField) distanceFields.elementAt(index)).getValue();
					interval.distanceKm = Math.round(v * 10) / 10.0;
				} else {
					interval.defaultCadence = (((Choice) durationFields.elementAt(index)).getSelectedIndex() + 1) * 10;
				}
				interval.minSpeedKmh = ((Choice) minSpeedFields.elementAt(index)).getSelectedIndex() / 10.0;
				interval.maxSpeedKmh = ((Choice) maxSpeedFields.elementAt(index)).getSelectedIndex() / 10.0;
				
				interval.minHeartRate = (int) ((NumberField) minHrFields.elementAt(index)).getValue();
				interval.maxHeartRate = (int) ((NumberField) maxHrFields.elementAt(index)).getValue();
			
				index++;
			}
		}
		if (doSave) {
			// Only when doSave is set is the working copy written; the live min/max checks in
			// onSample pass false.
			it.saveCurrent();
		}
	}
	
	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean repeat) {
		// Key code 4 goes through the OK button's listener, so it also writes and saves before
		// leaving.
		if (keyCode == 4 && okButton != null) {
			okButton.notifyListener();
			return true;
		}
		return super.onKeyUp(keyChar, keyCode, repeat);
	}


}
