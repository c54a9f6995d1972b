/*
 * List screen of articles given as PlanPosition objects. Each distinct non-empty category with a
 * non-empty title gets one row, and the first article seen for a category wins. Tapping a row
 * opens a confirmation dialog whose id carries the category. Pressing OK with a valid selection
 * sets a temporary waypoint route at the article's position and sets title to "navigatorScreen"
 * before super.onSample handles the button.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WikipediaArticleSelectScreen extends ItemListPanel
{
	String selectedTitle;
	/**
	 * Maps each category to the first article seen with it; row titles are categories, so this
	 * lookup works from either handler.
	 */
	HashMap articleMap = new HashMap();
	Vector articles;
	
	
	public WikipediaArticleSelectScreen(Vector articles)
	{
		super("wikipediaArticleSelect", Translations.getString(547), "-", Translations.getString(164), Translations.getString(73));
		this.articles = articles;
		setItemHeight(28);
		Iterator i = articles.iterator();
		while (i.hasNext())
		{
			PlanPosition position = (PlanPosition)i.next();
			if (position.category != null && position.category.length() != 0 && position.title != null && position.title.length() != 0 && !articleMap.containsKey(position.category))
			{
				articleMap.put(position.category, position);
				LabelCell tripItem = new LabelCell(position.category, "wp_WIK", position.title);
				tripItem.setScale(0.4f);
				// The longitude field divided by 1000 is shown as a distance in the user's unit.
				tripItem.setSubtitle(UnitFormat.formatDistanceDefault((double)position.longitude / 1000) + " " + UnitFormat.distanceUnitName() + " " + Translations.getString(512));
				addItem(tripItem);
			}
		}
	}

	@Override public void onSample(Region2 event)
	{
		if (event == okButton)
		{
			// Without a valid selection, OK does nothing here beyond the default handling.
			if (selectedIndex >= 0 && selectedIndex < items.size())
			{
				String category = ((SelectableItem)items.get(selectedIndex)).getTitle();
				if (articleMap.containsKey(category))
				{
					PlanPosition position = (PlanPosition)articleMap.get(category);
					Waypoint temp = new Waypoint();
					temp.position.latitude = position.position.latitude;
					temp.position.longitude = position.position.longitude;
					temp.source = FolderType.temp;
					AppContext.getInstance().getReportStore().setRoute(new Segment(temp));
					title = "navigatorScreen";
				}
			}
		}
		// OK also reaches super.onSample, after the route was set above.
		if (event == okButton || event == cancelButton || event == scrollUpButton || event == scrollDownButton || !(event instanceof SelectableItem))
			super.onSample(event);
		else
		{
			String category = event.getTitle();
			if (articleMap.containsKey(category))
			{
				PlanPosition article = (PlanPosition)articleMap.get(category);
				String title = "[" + UnitFormat.formatDistanceDefault((double)article.longitude / 1000) + " " + UnitFormat.distanceUnitName() + " " + Translations.getString(512) + "] " + 
					((article.description != null && article.description.length() != 0) ? article.description : Translations.getString(75));
				this.selectedTitle = category;
				// Colons in the category become "&colon;" so only the first ":" splits the id:
				// "A:B" gives "openWikipediaArticleInBrowser:A&colon;B".
				StartTrainingScreen dialog = new StartTrainingScreen(2, "openWikipediaArticleInBrowser:" + category.replace(":", "&colon;"), article.title, title + " - " +
					Translations.getString(548) + "?");
				dialog.setParent(this);
				ScreenRenderer.getInstance().setScreen(dialog);
			}
		}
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
}
