/*
 * A menu panel that edits a date through a day field, a month choice and a year field, and shows
 * the result as formatted text. The constructor seeds the fields from the given calendar. On each
 * change, onSample rebuilds calendar from the fields, limiting the day to the month's length, and
 * then refreshes the text. The labels are static and are read when the fields are built, so
 * setLabels must run before a picker is constructed or the labels stay null.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends ItemListPanel {
	HorizontalLineWidget dateLabel = new HorizontalLineWidget("", "dt", "");
	/**
	 * The 1 to 31 range is narrowed for each month in updateDays.
	 */
	NumberField dayField = new NumberField("", dayLabel, "", 1, 1, 31);
	/**
	 * Years are limited to 2000 to 2100.
	 */
	NumberField yearField = new NumberField("", yearLabel, "", 2000, 2000, 2100);
	Calendar calendar;
	Choice monthField;
	static String dayLabel, monthLabel, yearLabel;

	public DatePicker(String menuName, String caption, String label, Calendar now, String controlName, String action) {
		super(menuName, caption, "-", controlName, action);
		calendar = now;
		addItem(new HorizontalLineWidget("", null, label + ":"));
		yearField.setValue(now.get(Calendar.YEAR));
		dayField.setValue(now.get(Calendar.DAY_OF_MONTH));
		addItem(dateLabel);
		addItem(dayField);
		String[] s = new String[12];
		for (int i = 1; i <= 12; i++) {
			// Entry k holds the name of zero-based Calendar month k, the month updateDays uses.
			s[i-1] = String.format("%tb", new GregorianCalendar(2000, i - 1, 1));
		}
		monthField = new Choice("", monthLabel, s, now.get(Calendar.MONTH));
		addItem(monthField);
		addItem(yearField);
		updateDateText();
	}
	
	public static void setLabels(String labelDay, String labelMonth, String labelYear) {
		dayLabel = labelDay;
		monthLabel = labelMonth;
		yearLabel = labelYear;
	}

	@Override
	public void onSample(Region2 sender) {
		// Days are updated before the text so the label shows the limited day; LabelCell senders
		// are not passed on to the parent.
		updateDays();
		updateDateText();
		if (!(sender instanceof LabelCell)) {
			super.onSample(sender);
		}
	}

	void updateDays() {
		int month = monthField.getSelectedIndex();
		int year = (int) yearField.getValue();
		GregorianCalendar date = new GregorianCalendar(year, month, 1);
		// getActualMaximum gives the month's length, e.g. 29 for February 2024 and 28 for February
		// 2023, which becomes the day field's upper bound.
		int daysMax = date.getActualMaximum(date.DAY_OF_MONTH);
		dayField.setRange(1.0f, daysMax);
		dayField.onEnter();
		redraw();
		// The day is read back after the range change, so calendar gets whatever the field holds
		// under the new range.
		int day = (int) dayField.getValue();
		calendar = new GregorianCalendar(year, month, day);
	}

	void updateDateText() {
		dateLabel.setText(UnitFormat.formatDate(calendar.getTimeInMillis()));
		dateLabel.onEnter();
		redraw();
	}

	public Calendar getCalendar() {
		return calendar;
	}
}
