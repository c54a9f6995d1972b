/*
 * Holds a training plan's title, start date, duration and a Vector of TrainingItem entries, and
 * reads and writes it as XML in a trainingplans folder under the app data directory. load and save
 * use the file _current_.tml. loadFrom clears the items, parses the file and rebuilds the items,
 * dropping any without a sport key or with a sportType of 0 or less. Day numbers count calendar
 * days from the plan start, and getItemsOnDay returns the sorted items active on such a day.
 * Several item fields are stored under element names that differ from the field names, so saveTo
 * and loadFrom must be changed together.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TrainingPlan {
	
	/**
	 * the title of this plan
	 */
	public String title = "";
	
	/**
	 * the start of the plan
	 */
	public Calendar startDate = new GregorianCalendar();
	
	/**
	 * the duration of this plan
	 */
	public short duration = 30;
	
	/**
	 * Holds TrainingItem objects.
	 */
	public Vector items = new Vector();
	
	/**
	 * Parses the year-month-day form that saveTo writes as startDateISO.
	 */
	SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Passing true loads _current_.tml at once; false keeps the defaults of an empty title, the
	 * current time as start and a duration of 30.
	 */
	public TrainingPlan(boolean flag){
		if (flag)
			load();
	}
	
	public static String getPlanDirectory(){
		String dataDir = AppContext.getInstance().ensureDataDir();
		String cacheDir = dataDir + File.separatorChar + "trainingplans";
		// A failure to create the folder is ignored, and the path is returned anyway.
		try {
			File file = new File(cacheDir);
			file.mkdirs();
		}
		catch (Exception ex){}
		return cacheDir;
	}
	
	/**
	 * returns how many days the given day is after the startday of this plan. 0 = startday, 1 = one day after the startday, etc.
	 */
	public int daysUntil(Calendar calendar){
		// Both dates are rebuilt at midnight of their own day so the time of day drops out.
		// Rounding absorbs one-hour daylight-saving shifts, so a 23-hour gap still counts as 1,
		// and days before the start give negative numbers.
		Calendar planStart = new GregorianCalendar(
			startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
		Calendar cal = new GregorianCalendar(
			calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return (int)Math.round((cal.getTime().getTime() - planStart.getTime().getTime()) / (1000.0 * 60.0 * 60.0 * 24.0));
	}
	
	public int indexOf(TrainingItem trainingItem){
		return items.indexOf(trainingItem);
	}
	
	public Vector getItemsOnDay(int day){
		// Matching items are copied while the items lock is held, and the copy is sorted with
		// ValueComparator2 after the lock is released.
		Vector vector = new Vector();
		synchronized (items){
			for (Iterator iterator = items.iterator(); iterator.hasNext();){
				TrainingItem trainingItem = (TrainingItem)iterator.next();
				if (trainingItem.isActiveOn(day)){
					vector.add(trainingItem);
				}
			}
		}
		Collections.sort(vector, new ValueComparator2(this));
		return vector;
	}
	
	public void save(){
		saveTo("_current_.tml");
	}
	
	public void saveTo(String fileName){
		XmlElement root = new XmlElement();
		root.setName("trainingPlan");
		XmlUtil.addChild(root, root, "title", title);
		String isoDate = "";
		try {
			// %1$tF yields year-month-day. If formatting fails the ISO value stays empty, and
			// loadFrom then falls back to the millisecond startDate.
			isoDate = String.format("%1$tF", startDate);
		}
		catch (Exception ex){}
		XmlUtil.addChild(root, root, "startDateISO", isoDate);
		XmlUtil.addChild(root, root, "startDate", String.valueOf(startDate.getTimeInMillis()));
		XmlUtil.addChild(root, root, "duration", String.valueOf(duration));
		synchronized (this){
			for (Iterator iterator = items.iterator(); iterator.hasNext();){
				TrainingItem trainingItem = (TrainingItem)iterator.next();
				XmlElement data = new XmlElement();
				data.setName("trainingPlanItem");
				root.addChild(data);
				XmlUtil.addChild(root, data, "sport", (new StringBuilder()).append(trainingItem.sportKey).toString());
				XmlUtil.addChild(root, data, "timeOfDay", (new StringBuilder()).append((int)trainingItem.startMinute).toString());
				// Short fields are written as ints. The duration element holds sportType, avgSpeed
				// holds distance and distance holds durationMillis, matching loadFrom.
				XmlUtil.addChild(root, data, "duration", (new StringBuilder()).append((int)trainingItem.sportType).toString());
				XmlUtil.addChild(root, data, "description", (new StringBuilder()).append(trainingItem.title).toString());
				XmlUtil.addChild(root, data, "trainingFrequency", (new StringBuilder()).append(trainingItem.frequency).toString());
				XmlUtil.addChild(root, data, "trainingStart", (new StringBuilder()).append((int)trainingItem.firstDay).toString());
				XmlUtil.addChild(root, data, "trainingEnd", (new StringBuilder()).append((int)trainingItem.lastDay).toString());
				XmlUtil.addChild(root, data, "minHeartRate", (new StringBuilder()).append((int)trainingItem.minHeartRate).toString());
				XmlUtil.addChild(root, data, "maxHeartRate", (new StringBuilder()).append((int)trainingItem.maxHeartRate).toString());
				XmlUtil.addChild(root, data, "intensity", (new StringBuilder()).append((int)trainingItem.percentage).toString());
				XmlUtil.addChild(root, data, "isCompetition", (new StringBuilder()).append(trainingItem.important).toString());
				XmlUtil.addChild(root, data, "avgSpeed", String.valueOf(trainingItem.distance));
				XmlUtil.addChild(root, data, "distance", (new StringBuilder()).append(trainingItem.durationMillis).toString());
				XmlUtil.addChild(root, data, "outlookItemID", (new StringBuilder()).append(trainingItem.rank).toString());
				// notes is written as routeFilename, and loadFrom turns a missing value back into
				// an empty string.
				XmlUtil.addChild(root, data, "routeFilename", trainingItem.notes);
			}
		}
		String path = (new StringBuilder()).append(getPlanDirectory()).append(File.separatorChar).append(fileName).toString();
		// A write failure shows a message dialog instead of throwing, and nothing appears if
		// MessageDialog has no context yet.
		try {
			XmlUtil.saveXml(root, path);
		}
		catch (Exception ex){
			MessageDialog.showMessage((new StringBuilder()).append("Error writing to trainingplan file '").append(path).append("', message: ").append(ex.getMessage()).toString());
		}
	}
	
	public void load(){
		loadFrom("_current_.tml");
	}
	
	public void removeItem(int index){
		// Out-of-range indexes are ignored.
		if (index >= 0 && index < items.size())
			items.remove(index);
	}
	
	public void loadFrom(String name){
		synchronized (this){
			// Items are cleared before the file check, so a missing file leaves an empty item list
			// with title, start date and duration unchanged.
			items.clear();
			XmlElement element = new XmlElement();
			String fileName = getPlanDirectory() + File.separatorChar + name;
			if (new File(fileName).exists()){
				LineNumberReader lineNumberReader = null;
				try {
					lineNumberReader = new LineNumberReader(new InputStreamReader(new FileInputStream(fileName)));
					element.parse(lineNumberReader);
				}
				catch (Exception exception){
					MessageDialog.showMessage((new StringBuilder()).append("Error reading in trainingplan file '").append(fileName).append("', message: ").append(exception.getMessage()).toString());
					return;
				}
				finally {
					if (lineNumberReader != null){
						try {
							lineNumberReader.close();
						}
						catch (Exception ex){}
					}
				}
				// Plan values are looked up by name in the root element's attribute map.
				Map attributes = element.getAttributes();
				title = XmlUtil.getString(attributes, "title");
				String isoDate = XmlUtil.getString(attributes, "startDateISO");
				// older files only store the start date as milliseconds
				if (isoDate == null || isoDate.indexOf('-') < 0){
					try {
						long millis = XmlUtil.getLong(attributes, "startDate");
						// Zero or a negative value keeps the existing start date.
						if (millis > 0L){
							startDate = new GregorianCalendar();
							startDate.setTimeInMillis(millis);
						}
					}
					catch (Exception ex){}
				}
				else {
					try {
						// If parsing fails after the new calendar is made, startDate is left at
						// the current time.
						startDate = new GregorianCalendar();
						startDate.setTime(isoDateFormat.parse(isoDate));
					}
					catch (Exception ex){}
				}
				duration = XmlUtil.getShort(attributes, "duration");
				for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();){
					XmlElement child = (XmlElement)iterator.next();
					if ("trainingPlanItem".equals(child.getName())){
						Map itemAttributes = child.getAttributes();
						TrainingItem trainingItem = new TrainingItem();
						trainingItem.sportKey = XmlUtil.getString(itemAttributes, "sport");
						trainingItem.startMinute = XmlUtil.getShort(itemAttributes, "timeOfDay");
						trainingItem.sportType = XmlUtil.getShort(itemAttributes, "duration");
						trainingItem.title = XmlUtil.getString(itemAttributes, "description");
						String frequency = XmlUtil.getString(itemAttributes, "trainingFrequency");
						// Unknown or missing frequency text leaves the item's default frequency.
						if ("once".equals(frequency))
							trainingItem.frequency = RepeatMode.once;
						if ("everyDay".equals(frequency))
							trainingItem.frequency = RepeatMode.everyDay;
						if ("everyWeek".equals(frequency))
							trainingItem.frequency = RepeatMode.everyWeek;
						trainingItem.firstDay = XmlUtil.getShort(itemAttributes, "trainingStart");
						trainingItem.lastDay = XmlUtil.getShort(itemAttributes, "trainingEnd");
						trainingItem.minHeartRate = XmlUtil.getShort(itemAttributes, "minHeartRate");
						trainingItem.maxHeartRate = XmlUtil.getShort(itemAttributes, "maxHeartRate");
						trainingItem.percentage = XmlUtil.getShort(itemAttributes, "intensity");
						trainingItem.important = XmlUtil.getBoolean(itemAttributes, "isCompetition");
						trainingItem.distance = XmlUtil.getDouble(itemAttributes, "avgSpeed");
						trainingItem.durationMillis = XmlUtil.getInt(itemAttributes, "distance");
						trainingItem.rank = XmlUtil.getInt(itemAttributes, "outlookItemID");
						trainingItem.notes = XmlUtil.getString(itemAttributes, "routeFilename");
						if (trainingItem.notes == null)
							trainingItem.notes = "";
						// Items without a sport key or with a sportType of 0 or less are dropped.
						if (trainingItem.sportKey != null && trainingItem.sportType > 0)
							items.add(trainingItem);
					}
				}
			}
		}
	}

}
