/*
 * Singleton list screen that shows one month of training plan items and recorded trainings. The
 * previous and next buttons, or DPAD left and right, change the month and start a RefreshThread
 * behind a progress indicator. rebuild refills the list only when the month or year differs from
 * the last rendered one, or after markDirty. The list holds optional week headers, a "today"
 * marker, day headers and each day's entries sorted by TimeComparator. A selected entry's title is
 * its lookup key into trainingItems or dayItems, and onEnter draws the screen title and the month
 * name over the header.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class TrainingCalendar extends ItemListPanel implements SampleListener
{
	static TrainingCalendar instance;
	
	final int colorCream = Color.rgb(250, 251, 207);
	final int colorGrayMid = Color.rgb(133, 133, 119);
	final int colorBlue = Color.rgb(14, 30, 4090);
	final int colorGrayLight = Color.rgb(133, 133, 119);
	final int colorPaleBlue = Color.rgb(225, 239, 250);
	final int colorDarkGray = Color.rgb(64, 64, 56);
	final int colorBlack = Color.rgb(0, 0, 0);
	final int colorWhite = Color.rgb(255, 255, 255);

	/**
	 * dayItems maps a training directory to its profile; trainingItems maps the running plan-item
	 * counter, as a string, to its item. Both are refilled by rebuild and read when an entry is
	 * selected.
	 */
	HashMap dayItems = new HashMap();
	HashMap trainingItems = new HashMap();
	ToggleImageSprite previousButton = new ToggleImageSprite();
	ToggleImageSprite nextButton = new ToggleImageSprite();

	/**
	 * month is 0-based like Calendar.MONTH. The rendered values start at -1 so that the first
	 * rebuild always runs.
	 */
	int month = 0;
	int renderedMonth = -1;
	int year = 0;
	int renderedYear = -1;

	Paint paint12 = new Paint();
	PlanStore sportProfiles = AppContext.getInstance().getPlanStore();		
	
	boolean needsRefresh = true;
	
	private TrainingCalendar()
	{
		super("", "", "-", Translations.getString(592), Translations.getString(73));
		setItemHeight(30);
		setHeaderHeight(ScreenRenderer.scale(44));

		previousButton.loadImage("left");
		previousButton.setListener(this);
		
		nextButton.loadImage("right");
		nextButton.setListener(this);

		Calendar now = Calendar.getInstance();
		month = now.get(Calendar.MONTH);
		year = now.get(Calendar.YEAR);
	}
	
	/**
	 * The first call creates the calendar at the current month, and later calls return the same
	 * object, so the chosen month persists between visits.
	 */
	public static TrainingCalendar getInstance()
	{
		if (instance == null)
			instance = new TrainingCalendar();
		return instance;	
	}

	/**
	 * Seconds since local midnight of the training's start; for example, 07:30:15 gives 7*3600 +
	 * 30*60 + 15 = 27015.
	 */
	int getSecondsOfDay(TrainingProfile profile)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(profile.startTime);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + 
				calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
	}	
	
	public void setBounds(int left, int top, int areaWidth, int areaHeight)
	{
		super.setBounds(left, top, areaWidth, areaHeight);
		int height = ScreenRenderer.scale(40);
		// The arrow buttons are 3:4 (width to height), pinned to the left and right edges just
		// below the top.
		int width = height * 3 / 4;
		previousButton.setBounds(left, ScreenRenderer.scale(2) + top, width, height);
		nextButton.setBounds(left + areaWidth - width, ScreenRenderer.scale(2) + top, width, height);
	}	
	
	public void onSample(Region2 source)
	{
		if (source == previousButton)
		{
			// Wraps across years; for example, previous from January (0) goes to December (11) of
			// the previous year.
			month--;
			if (month < 0)
			{
				month = 11;
				year--;
			}
					
			ProgressHelper.show();
			RefreshThread thread = new RefreshThread(this);
			thread.start();
		} else
		if (source == nextButton)
		{
			month++;
			if (month > 11)
			{
				year++;
				month = 0;
			}
			
			ProgressHelper.show();
			RefreshThread thread = new RefreshThread(this);
			thread.start();
		} else 
		if (source instanceof LabelCell)
		{
			// Acts on the list's current selection rather than on source itself.
			SelectableItem highlighted = (SelectableItem)items.get(selectedIndex);
			String code = highlighted.getTitle();
			if (highlighted instanceof LabelCell)
			{
				if (code != null && code.length() > 0)
				{
					if (code.startsWith("trainingPlanItem:"))
					{
						code = code.replace("trainingPlanItem:", "");
						TrainingItem item = (TrainingItem)trainingItems.get(code);
						ScreenRenderer.getInstance().setScreen(new TrainingPlanItemScreen(item));
					} else
					{
						TrainingProfile profile = (TrainingProfile)dayItems.get(code);
						// A training whose session is running now is not opened.
						if (!isMarkedDone(profile))
						{			
							ProgressHelper.show();
							OpenDialogTask task = new OpenDialogTask(Feedback.getInstance(), profile);
							task.start();
						}
					}
				} else
				{
					// An item with an empty title handles the click itself.
					highlighted.notifyListener();
				}
			}
		} else if (source == okButton)
		{
			ScreenRenderer.getInstance().setScreen(new AccountsScreen());
		} else if (source == cancelButton)
		{
			if (listener != null)
				listener.onFlagChanged(title, true);
		} else
			super.onSample(source);
	}
	
	public boolean onKeyUp(char keyChar, int keyCode, boolean repeat)
	{
		boolean handled = false;
		// BACK is handled here only when a cancel button exists; otherwise it goes to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK && cancelButton != null)
		{
			cancelButton.notifyListener();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			previousButton.notifyListener();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			nextButton.notifyListener();
			handled = true;
		}
		else
			handled = super.onKeyUp(keyChar, keyCode, repeat);
		
		return handled;
	}
	
	public boolean onTouchUp(int touchX, int touchY)
	{
		// The arrow buttons are not list items, so touches are forwarded to them explicitly before
		// the list handles them.
		previousButton.onTouchUp(touchX, touchY);
		nextButton.onTouchUp(touchX, touchY);
		return super.onTouchUp(touchX, touchY);
	}	
	
	boolean isSameDay(Calendar first, Calendar second)
	{
		return (first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH) && 
				first.get(Calendar.MONTH) == second.get(Calendar.MONTH) && 
				first.get(Calendar.YEAR) == second.get(Calendar.YEAR));		
	}
	
	public boolean onTouchDown(int touchX, int touchY)
	{
		previousButton.onTouchDown(touchX, touchY);
		nextButton.onTouchDown(touchX, touchY);
		return super.onTouchDown(touchX, touchY);
	}
	
	/**
	 * True only for the training of the current session while its timer is running.
	 */
	boolean isMarkedDone(TrainingProfile profile)
	{
		return (profile.getTrainingDir().equals(AppContext.getInstance().getSession().getTrainingDir()) &&
				AppContext.getInstance().getSession().getTimer().isRunning()); 		
	}

	public void onEnter()
	{
		// The title and month are drawn after the list so that they appear over the header.
		super.onEnter();
		previousButton.onEnter();
		nextButton.onEnter();
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		if (canvas != null)
		{
			synchronized (canvas)
			{
				String title = Translations.getString(439);
				Rect bounds = new Rect();
				paint3.getTextBounds(title, 0, title.length(), bounds);
				int width = bounds.width();
				
				paint3.setColor(Color.WHITE);
				// Centred horizontally; for example, a width of 480 with a text width of 100 draws
				// at x + 190.
				canvas.drawText(title, x + (this.width - width) / 2, y + ScreenRenderer.scale(20), paint3);
				
				GregorianCalendar shownMonth = new GregorianCalendar(year, month, 1);
				// The locale's full month name and year of the shown month.
				String value = String.format("%tB %tY", shownMonth, shownMonth);
				paint3.getTextBounds(value, 0, value.length(), bounds);
				width = bounds.width();
				canvas.drawText(value, x + (this.width - width) / 2, y + ScreenRenderer.scale(40), paint3);
			}
		}
	}
	
	public void markDirty()
	{
		needsRefresh = true;
	}
	
	public void rebuild()
	{
		// Skips all work when the same month was already built and nothing was marked dirty.
		if (month != renderedMonth || year != renderedYear || needsRefresh)
		{
			renderedMonth = month;
			renderedYear = year;
			needsRefresh = false;
			
			setFirstVisible(0);
			selectedIndex = 0;
			synchronized (items)	
			{
				items.clear();
				scrollMode = true;
			}
			
			selectableCount = 0;
			dayItems.clear();
			trainingItems.clear();

			GregorianCalendar monthStart = new GregorianCalendar(year, month, 1);
			Vector dayProfiles = TrainingFileUtil.listTrainingsForDate(monthStart, true);

			int itemCount = 0;
			TrainingPlan plan = AppContext.getInstance().getSensors();
			HorizontalLineWidget line = null;

			// Starts at day 1 and stops at the first date that the lenient calendar rolls into the
			// next month, so every month length is covered.
			for (int dayOfMonth = 1; dayOfMonth < 32; dayOfMonth++)
			{
				Calendar profileTime = Calendar.getInstance();
				
				Calendar day = null;
				try
				{
					day = new GregorianCalendar(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), dayOfMonth);
				} catch (Exception exc)
				{
					exc.printStackTrace();
					break;
				}

				// the calendar is lenient, so days past the month's end roll into the next month
				if (day.get(Calendar.MONTH) != monthStart.get(Calendar.MONTH))
					break;

				// dayIndex is the day's offset in the training plan and is negative before the
				// plan starts. A header is added on every 7th day inside the plan, numbered
				// weekIndex + 1; for example, dayIndex 14 gives 3.
				int dayIndex = plan.daysUntil(day);
				if (dayIndex >= 0 && dayIndex < plan.duration && (dayIndex + 0) % 7 == 0)
				{
					// Week number
					int weekIndex = (dayIndex + 0) / 7;
					LabelCell label = new HorizontalLineWidget("", "wcal", Translations.getString(136) + " " + (weekIndex + 1));
					addItem(label);
					label.setHighlightColor(colorDarkGray);
					label.setTextColor(colorPaleBlue);
				}
				
				if (isSameDay(Calendar.getInstance(), day))
				{
					// this is today
					setFirstVisible(items.size());
					selectedIndex = firstVisibleIndex;
					
					HorizontalLineWidget item = new HorizontalLineWidget("", null, Translations.getString(135));
					addItem(item);
					item.setTextStyle(Typeface.BOLD);
					item.setTextColor(colorCream);
					item.setHighlightColor(colorGrayMid);
				}
				
				// Plan days are 1-based here, hence dayIndex + 1.
				Vector planItems = plan.getItemsOnDay(dayIndex + 1);
				Vector entries = new Vector();
				for (Iterator<TrainingItem> it = planItems.iterator(); it.hasNext(); )
					entries.add(it.next());
				
				for (Iterator it = dayProfiles.iterator(); it.hasNext(); )
				{
					TrainingProfile profile = (TrainingProfile)it.next();
					profileTime.setTimeInMillis(profile.startTime);
					if (isSameDay(profileTime, day))
					{
						entries.add(profile);
					}
				}
					
				if (entries.size() > 0)
				{
					// The day header is the locale's short weekday and the day number, plus the
					// 1-based plan day when the day falls inside the plan.
					String dayLabel = String.format("%ta", day) + " " + dayOfMonth;
					if (dayIndex >= 0 && dayIndex < plan.duration)
						dayLabel += ", " + Translations.getString(95) + " " + (dayIndex + 1);
					
					line = new HorizontalLineWidget("", null, dayLabel);	
					addItem(line);
					
					if (isSameDay(day, Calendar.getInstance()))
					{
						line.setTextColor(colorCream);						
					} else
						line.setTextColor(colorBlue);
					
					line.setHighlightColor(colorGrayLight);
					
					// Plan items and recorded trainings are merged into one list and ordered
					// together by TimeComparator.
					Collections.sort(entries, new TimeComparator(this));
					for (Iterator it = entries.iterator(); it.hasNext(); )
					{
						Object obj = it.next();
						
						if (obj instanceof TrainingItem)
						{
							TrainingItem item = (TrainingItem)obj;
							boolean known = sportProfiles.isPreferenceSet(item.sportKey);
							// Plan items use the "spr_" icon set and recorded trainings use "sp_".
							// Both fall back to "default" for a sport without a preference, and
							// both drop the sport's label from the text when the sport is known.
							String icon = known? "spr_" + item.sportKey: "spr_default";
							
							String training = item.getLabel();									
							
							if (known)
								training = training.replace(sportProfiles.getLabel(item.sportKey) + " ", "");
							
							// The "trainingPlanItem:" prefix tells onSample to look the entry up
							// in trainingItems. The counter runs across the whole month, so the
							// keys stay unique.
							LabelCell itemLabel = new LabelCell("trainingPlanItem:" + itemCount, icon, training);

							itemLabel.setLineCount(2);
							addItem(itemLabel);
							itemLabel.setHighlightColor(colorWhite);
							
							trainingItems.put("" + itemCount, item);
							itemCount++;
						}
	
						if (obj instanceof TrainingProfile)
						{
							TrainingProfile profile = (TrainingProfile)obj;
							boolean known = sportProfiles.isPreferenceSet(profile.sport);
							String icon = known? "sp_" + profile.sport: "sp_default";
							
							String training;									
							if (isMarkedDone(profile))
								training = Translations.getString(339);
							else
								training = profile.getSummary();
							
							if (known)
								training = training.replace(sportProfiles.getLabel(profile.sport) + " ", "");
							
							LabelCell itemLabel = new LabelCell(profile.getTrainingDir(), icon, training);
							
							itemLabel.setLineCount(2);
							addItem(itemLabel);
							itemLabel.setHighlightColor(colorWhite);
							dayItems.put(profile.getTrainingDir(), profile);
						}
					}
				}
			}

			if (items.size() == 0)
			{
				// A month with no entries shows a single placeholder line.
				addItem(new HorizontalLineWidget("", null, Translations.getString(342)));
			}
			
			keepSelectionVisible();
			// Re-applying the current bounds lays out the new items, and onEnter then redraws
			// them.
			setBounds(x, y, width, height);
			onEnter();
		}
	}

	public void reset()
	{
	}
}
