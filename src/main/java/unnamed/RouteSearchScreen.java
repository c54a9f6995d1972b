/*
 * Lets the user pick a route provider and a sport, then searches on a worker thread for routes
 * near the current GPS position. The left button records the origin and starts the thread. run()
 * reads that origin, saves both choices to settings, and then shows an error, a not-found message
 * or a route selection screen. The right button or back cancels a running search and notifies the
 * listener. The searching and cancelled fields are shared between the UI thread and the worker.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

public class RouteSearchScreen extends MapScreen implements Runnable
{

	MultiLineTextView header = new MultiLineTextView(Translations.getString(504));
	/**
	 * The options come from one translation split on '|', and run() maps indexes 0 to 2 to
	 * providers.
	 */
	Choice destinationChoice = new Choice("", Translations.getString(509), UnitFormat.splitOn(Translations.getString(478), '|'), 0);
	Choice sportChoice = new Choice("",Translations.getString(87),AppContext.getInstance().getPlanStore().toArray2(),0);
	ProgressBar resultsPanel = new ProgressBar();
	
	/**
	 * Decides which choice receives left and right keys; up and down swap it.
	 */
	boolean useDestination = true;
	
	Thread worker;	
	boolean searching=false;
	volatile boolean cancelled = false;	
	RouteSearcher searcher = null;
	
	/** The position of the current search. */
	GeoPoint origin; 
	
	public RouteSearchScreen()
	{
		super("", Translations.getString(505), Translations.getString(506), Translations.getString(73), new ChildContainer());		
		
		setColor(ScreenRenderer.highlightColor);
				
		parentScreen.setColor(this.color);
		
		parentScreen.addChild(header);
		
		destinationChoice.setColor(this.color);
		destinationChoice.setListener(this);
		destinationChoice.setSelected(true);
		// The provider name saved by run() reselects the last choice.
		String fromSettings = AppContext.getInstance().getSettings().getParameter("findRoutesDestination", null);
		if (fromSettings != null)
		{
			destinationChoice.selectByName(fromSettings);
		}
		parentScreen.addChild(destinationChoice);
		
		sportChoice.setColor(this.color);
		sportChoice.setListener(this);
		
		String sportSetting = AppContext.getInstance().getSettings().getParameter("routeSearchSport", null);
		if (sportSetting != null)
		{
			// The sport is saved as a key and turned back into its label for selection.
			sportChoice.selectByName(AppContext.getInstance().getPlanStore().getLabel(sportSetting));
		}
		
		parentScreen.addChild(sportChoice);	
		
		parentScreen.addChild(resultsPanel);
						
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {

		super.setBounds(x,y,width,height);
		
		int margin = ScreenRenderer.scale(4);
		header.setBounds(parentScreen.getX() + margin, parentScreen.getY() + margin, parentScreen.getWidth() - margin * 2, ScreenRenderer.scale(48));

		destinationChoice.setBounds(parentScreen.getX() + margin, header.getY() + header.getHeight(), parentScreen.getWidth() - margin * 2, ScreenRenderer.scale(22));	
		// The sport choice is two margins narrower than the destination choice.
		sportChoice.setBounds(parentScreen.getX() + margin, destinationChoice.getY() + destinationChoice.getHeight(), destinationChoice.getWidth() - margin * 2, ScreenRenderer.scale(22));
		
		// Offset slightly more for a gap.
		resultsPanel.setBounds(parentScreen.getX() + margin, sportChoice.getY() + sportChoice.getHeight() + margin * 4, parentScreen.getWidth() - 2 * margin, ScreenRenderer.scale(30));		
	}


	@Override
	public void onSample(Region2 component)
	{
		if (component == leftButton && !searching)
		{						
			origin = AppContext.getInstance().getGpsSource().getLocation();
			// A position of exactly 0,0 counts as no fix and shows a message instead of searching.
			if (origin.latitude == 0 && origin.longitude == 0)
			{
			    StartTrainingScreen dlg = new StartTrainingScreen(1, 
			    		"returnToParent", Translations.getString(505), Translations.getString(507));
			    dlg.setParent(this);
			    ScreenRenderer.getInstance().setScreen(dlg);
			}
			else
			{
				searching = true;
				worker = new Thread(this);
				worker.setName("findRoutes");
				worker.start();
				// searching is set before the thread starts, and disabling the button also
				// stops a second tap from starting another thread.
				leftButton.setEnabled(false);
			}
		}
		// The choices ignore taps while a search is running.
		if (component == destinationChoice && !searching)
		{
			useDestination = true;
			destinationChoice.setSelected(true);
			sportChoice.setSelected(false);
		}
		if (component == sportChoice && !searching)
		{
			useDestination = false;
			destinationChoice.setSelected(false);
			sportChoice.setSelected(true);
		}			
		if (component == rightButton && listener != null)
		{			
			// Cancelling sets the flag and stops the searcher, then interrupts the worker and
			// waits up to 5 seconds for it; any exception is ignored. If searcher is still null,
			// the worker is not interrupted.
			if (searching)
			{
				cancelled = true;
				if (searcher != null)
				{
					searcher.cancel();
					if (worker != null)
					{
						try
						{
						  worker.interrupt();						  						 
						  worker.join(5000);							  
						} catch (Exception x) {
						}
					}
				}
			}			
			
			// The listener is notified whether or not a search was running.
			listener.onFlagChanged("", true);
		}
		
	}	
	
	@Override
	public boolean onKeyUp(char code, int keyCode, boolean repeat)
	{
		boolean result;
		// Either key flips focus between the two choices.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			if (useDestination)
			{
				useDestination = false;
				destinationChoice.setSelected(false);
				sportChoice.setSelected(true);
			}
			else
			{
				useDestination = true;
				destinationChoice.setSelected(true);
				sportChoice.setSelected(false);
			}
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if (useDestination)
			{
				destinationChoice.onKeyUp(code, keyCode, repeat);					
			}
			else
			{
				sportChoice.onKeyUp(code, keyCode, repeat);
			}
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (rightButton != null)
			{
				rightButton.notifyListener();
				result = true;
			}
			else
			{
				result = super.onKeyUp(code, keyCode, repeat);
			}
		}
		else
		{
			result = super.onKeyUp(code, keyCode, repeat);
		}
		return result;
	}	
	
	@Override
	public void run()
	{		
		searching = true;
		searcher = new RouteSearcher(resultsPanel);

		RouteProvider provider;
		// Index 0 and any unexpected index fall through to GPSSPORT; OSM is never chosen here.
		switch (destinationChoice.getSelectedIndex())
		{
		default:
		case 0:
			provider = RouteProvider.GPSSPORT;
			break;
		case 1:
			provider = RouteProvider.GPSIES;
			break;
		case 2:
			provider = RouteProvider.OUTDOORACTIVE;
			break;
		}

		String routeVendorSetting=AppContext.getInstance().getSettings().getParameter("findRoutesDestination", null);
			if (routeVendorSetting!=destinationChoice.getSelectedItem())
			AppContext.getInstance().getSettings().setParameter("findRoutesDestination", destinationChoice.getSelectedItem());
		
			// The selected label is mapped back to its key, which is both stored and passed to the
			// search.
			String sportId = AppContext.getInstance().getPlanStore().getKey(sportChoice.getSelectedItem());
			AppContext.getInstance().getSettings().setParameter("routeSearchSport",sportId);
		
		
		Vector results = searcher.findTracksNearby(origin, 
				sportId, 
				provider);

		// After a cancel the results are dropped, and neither searching nor the button is reset
		// here.
		if (!cancelled)
		{
			searching = false;
			leftButton.setEnabled(true);
			// A null result shows the searcher's error message, and an empty one shows a not-found
			// message.
			if (results == null)
			{
			    StartTrainingScreen dlg = new StartTrainingScreen(1, "returnToParent", Translations.getString(505), searcher.getErrorMessage());
			    dlg.setParent(this);
			    ScreenRenderer.getInstance().setScreen(dlg);
			}
			else if (results.size() == 0)
			{
			    StartTrainingScreen dlg = new StartTrainingScreen(1, "returnToParent", Translations.getString(505), Translations.getString(510));
			    dlg.setParent(this);
			    ScreenRenderer.getInstance().setScreen(dlg);
			}
			else
			{
				ScreenRenderer.getInstance().setScreen(new RouteDownloadSelectScreen(results, sportId));
			}
		}		
	}

		
}
