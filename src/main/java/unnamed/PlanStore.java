/*
 * Holds the user's sport keys as a Vector of strings, read from and written to the configuration's
 * sports setting. reload rebuilds the list and three lookup tables under the object's lock:
 * translated labels in both directions, aliases and groups. toArray2, indexOfSport and sportKeyAt
 * all work on the same sorted label list, so an index from one is valid in the others while the
 * list is unchanged.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PlanStore extends Vector
{

	/**
	 * Sport key to translated label.
	 */
	HashMap labels = new HashMap();
	/**
	 * Translated label to sport key, the inverse of labels.
	 */
	HashMap labelKeys = new HashMap();
	HashMap aliases = new HashMap();
	HashMap groups = new HashMap();

	public PlanStore()
	{
		reload();
	}

	public void reload()
	{
		synchronized (this)
		{
			labels.clear();
			labelKeys.clear();
			aliases.clear();
			groups.clear();

			// - sports -
			Configuration runnerProperties = AppContext.getInstance().getRecorder();
			// Without a configuration the maps stay empty and the sport list keeps its earlier
			// contents.
			if (runnerProperties == null) return;

			boolean legacy = false;
			String feld = runnerProperties.getSports();
			// An empty setting gets the built-in list, which is not saved here.
			if (feld == null || feld.length() == 0)
			{
				feld = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;"
						+ "fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;"
						+ "nordic-walking;promenading;race-biking;resting;riding;rollerblading;"
						+ "rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;"
						+ "soaring;spinning;stretching;swimming;walking;weightlifting;windsurfing";
				legacy = false;
			}
			else if (!feld.startsWith("v4;"))
				legacy = true;
			// Strips any three-character version prefix: "v3;running;cycling;" becomes
			// "running;cycling;".
			if (feld.charAt(0) == 'v' && feld.charAt(2) == ';')
				feld = feld.substring(3);
			parse(feld);
			if (legacy)
			{
				String[] feldi = UnitFormat
						.splitOn(
								"ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;"
										+ "fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;"
										+ "nordic-walking;promenading;race-biking;resting;riding;rollerblading;"
										+ "rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;"
										+ "soaring;spinning;stretching;swimming;walking;weightlifting;windsurfing",
								';');
				// Adds only missing names, so the user's own entries and their order come first.
				for (String name : feldi)
					if (!contains(name))
						add(name);

				save();
			}

			// -- labels --
			String labs = Translations.getString(519); // labels
			// The translated text holds "key=label" pairs separated by ';'; the first pair wins
			// when a key or a label repeats, which keeps the two maps exact inverses.
			String[] ls = UnitFormat.splitOn(labs, ';');
			for (String l : ls)
			{
				String[] tokens = UnitFormat.splitOn(l, '=');
				if (tokens.length == 2 && !labels.containsKey(tokens[0])
						&& !labelKeys.containsKey(tokens[1]))
				{
					labels.put(tokens[0], tokens[1]);
					labelKeys.put(tokens[1], tokens[0]);
				}
			}

			// -- aliases --
			String aliasS = "canoeing=canoeing;climbing=climbing;cycling=biking;"
					+ "driving=car;geocaching=geocaching;hiking=trekking;motorcycling=motorbiking;mountainbiking=mountainbiking;"
					+ "nordic-walking=walking;promenading=walking;race-biking=racingbike;riding=riding;"
					+ "rollerblading=skating;rowing=boating;running=jogging;sailing=boating;skiing=skiingAlpine;"
					+ "soaring=flying;ski-touring=skiAlpine;walking=walking;cross-country-skiing=skiingNordic;snowshoeing=snowshoe;";
			String[] alS = UnitFormat.splitOn(aliasS, ';');
			for (String a : alS)
			{
				String[] tokens = UnitFormat.splitOn(a, '=');
				// Pieces that do not split into exactly two parts are skipped.
				if (tokens.length == 2) aliases.put(tokens[0], tokens[1]);
			}

			// -- groups --
			String groupS = "canoeing=waterHiking;" + "cycling=cycling;" + "geocaching=geocachingTour;"
					+ "hiking=mountaineering;" + "mountainbiking=mountainbiking;nordic-walking=nordicwalkingTrail;"
					+ "race-biking=racingBike;" + "riding=horsebackRidingTour;"
					+ "rollerblading=inlineSkating;rowing=kayak;" + "running=running;" + "walking=walking;"
					+ "ice-skating=skating;ski-touring=skitour;snowshoeing=snowshoehiking;" + "mushing=dogSleigh;"
					+ "sledding=sledging;cross-country-skiing=skitrailCrosscountry";
			String[] groupsS = UnitFormat.splitOn(groupS, ';');
			for (String g : groupsS)
			{
				String[] tokens = UnitFormat.splitOn(g, '=');
				if (tokens.length == 2) groups.put(tokens[0], tokens[1]);
			}
		}
	}

	public boolean isPreferenceSet(String name)
	{
		// True when an image named "sp_" plus the sport name exists.
		return ImageCache.getInstance().hasImage("sp_" + name);
	}

	public String getLabel(String name)
	{
		if (labels.containsKey(name))
			return (String) labels.get(name);
		// A sport without a label shows its key.
		return name;
	}

	public void save()
	{
		Configuration runnerProperties = AppContext.getInstance().getRecorder();
		if (runnerProperties != null)
			runnerProperties.setSports("v4;" + serialize());
	}

	String serialize()
	{
		StringBuilder b = new StringBuilder();
		// Every entry is followed by ';': [running, cycling] gives "running;cycling;", saved as
		// "v4;running;cycling;".
		for (Iterator i = this.iterator(); i.hasNext();)
			b.append((String) i.next() + ";");
		return b.toString();
	}

	public String getAlias(String sport)
	{
		if (aliases.containsKey(sport))
			return (String) aliases.get(sport);
		return null;
	}

	public String getGroup(String sport)
	{
		if (groups.containsKey(sport))
			return (String) groups.get(sport);
		return null;
	}

	public Vector getSortedLabels()
	{
		Vector list = new Vector();
		for (Iterator it = this.iterator(); it.hasNext();)
		{
			String sport = (String) it.next();
			list.add(this.getLabel(sport));
		}

		// Sorts by label rather than key, so the order follows the display language.
		Collections.sort(list);

		return list;
	}

	public String getKey(String label)
	{
		if (labelKeys.containsKey(label))
			return (String) labelKeys.get(label);
		// A label with no known key is returned unchanged, matching getLabel's fallback.
		return label;
	}

	public void sortItems()
	{
		// Sorts the keys themselves in natural String order.
		Collections.sort(this);
	}

	void parse(String sportText)
	{
		this.clear();
		String[] list = UnitFormat.splitOn(sportText, ';');
		for (String sport : list)
			if (sport.length() > 0)
				this.add(sport);
	}

	public String[] toArray2()
	{
		Vector sortedLabels = getSortedLabels();
		return (String[]) sortedLabels.toArray(new String[0]);
	}

	/**
	 * Position of the sport in toArray2's list; 0 when it is not in the list.
	 */
	public int indexOfSport(String key)
	{
		int index = getSortedLabels().indexOf(getLabel(key));
		// A missing sport gives 0, the same as the first entry.
		return index < 0 ? 0 : index;
	}

	/**
	 * Key of the sport at a position of toArray2's list; null when out of range.
	 */
	public String sportKeyAt(int index)
	{
		Vector sortedLabels = getSortedLabels();
		if (index < 0 || index >= sortedLabels.size())
			return null;
		// Maps the label back to its key through labelKeys.
		return getKey((String) sortedLabels.elementAt(index));
	}
}
