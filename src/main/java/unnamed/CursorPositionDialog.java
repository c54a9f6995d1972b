/*
 * A map popup for a tapped point. setTapPosition or setWaypoint fixes the position and any hit
 * waypoint or nearest track point, and populateItems fills the list with info lines and action
 * cells. Each action cell's title is an identifier that onSample dispatches on: it opens route
 * options, a waypoint dialog, an info screen or an asset, or switches the map mode. The waypoint,
 * trackPoint and position fields carry state between these steps. lastTapTime keeps the opening
 * tap from also firing an item.
 */
package unnamed;

import android.view.KeyEvent;

public class CursorPositionDialog  extends ItemListPanel
	{
	Waypoint waypoint;
	Binding binding;
	TrackPoint trackPoint;
	/**
	 * Starts as a fresh GeoPoint, so getFocusedPoint and onSample can read it before any tap.
	 */
	GeoPoint position = new GeoPoint();
	long lastTapTime = 0; 
	
	public CursorPositionDialog()
	    {
	    super("", Translations.getString(469), "-", Translations.getString(73), null);        
	    }
	
	public void setWaypoint(Waypoint waypoint)
        {
        this.waypoint = waypoint;
        // populateItems is not run here, so the list is filled separately.
        this.position = waypoint.position;
        }

	@Override
    public void onSample(Region2 e)
	    {
	    // Item titles are the identifiers given to the cells in populateItems, such as "nav" or
	    // "crWP".
	    String identifier = e.getTitle();
	    
	    // The copy takes only the coordinates, so dialogs opened with it do not change position.
	    Waypoint wpo = new Waypoint(); 
	    wpo.position.latitude = position.latitude;
	    wpo.position.longitude = position.longitude;
	    
	    // navigate to
        if("nav".equals(identifier))
            {
            // While AppState.retryCount is below 5, navigation is refused with a message.
            if(AppState.retryCount < 5)
                {
                ScreenRenderer.getInstance().showMessage(Translations.getString(613), Translations.getString(733));
                return;                
                }
            
            // A hit waypoint is routed to directly; otherwise the coordinate copy is marked
            // temporary.
            if(waypoint != null) wpo = waypoint; else
                wpo.source = FolderType.temp;
            ScreenRenderer.getInstance().setScreen(new RouteOptionsMenu(wpo, false));            
            } else
            
        // create a waypoint there    
        if("crWP".equals(identifier))
            {
            ScreenRenderer.getInstance().setScreen(new WaypointDialog(wpo, false));
            } else

        // edit waypoint
        if("edWP".equals(identifier))
            {
            WaypointDialog d = new WaypointDialog(waypoint, true);
            d.setName("");
            ScreenRenderer.getInstance().setScreen(d);
            } else
            {
            // focus on user position
            if("foUS".equals(identifier))
                {
                AppContext.getInstance().getSettings().setParameter("mapMode", "focusOnUser");            
                // This if is not chained to the ones below, so after it runs the final else still
                // passes the event to super.onSample.
                Feedback.getInstance().dispatchMapEvent(MapMode.FocusOnUser, waypoint);
                }
            
            // show web page
            if("opWI".equals(identifier))
                {
                if(waypoint != null)
                    {
                    // A missing or empty label is replaced by a translated default.
                    String label = ((waypoint.label == null) || (waypoint.label.length() == 0)) ? Translations.getString(75)
                            : waypoint.label;
                    StartTrainingScreen s = new StartTrainingScreen(1, "returnToParent", waypoint.title, label, true);
                    s.setParent(this);
                    ScreenRenderer.getInstance().setScreen(s);
                    }
                }  else
            
            // show document
            if("brWI".equals(identifier))
                {
                if(waypoint != null)
                    if((waypoint.name != null) && (waypoint.name.length() > 0))
                        AssetViewer.loadAsset(waypoint.name, false);
                } else
                
                super.onSample(e);
            }
	    }
	
	public void setTapPosition(MapView map, int x, int y)
        {
		// remember the tap time; touches within one second after it are ignored
		lastTapTime = TimeUtil.now();
		
        // Negative coordinates mean no tap position, and the map center is used instead.
        if((x < 0) || (y < 0))
            {
            x = map.getCenterX();
            y = map.getCenterY();
            }
        
        GeoPoint gp = LocationProvider2.getLocation(false);
        // y is flipped against the view height before conversion, and the current location is
        // passed along.
        position = map.pixelToGeo(new IntPoint(x,  map.getViewHeight() - y), gp);

        // Only a Waypoint binding sets waypoint; any other hit sets binding but leaves waypoint as
        // it was.
        binding = map.selectNextItemAt(false, x, y);
        if(binding != null)
        	if(binding.value instanceof Waypoint)
        	    waypoint = (Waypoint)binding.value;
        
        // The nearest track point is searched only when no waypoint is known; otherwise trackPoint
        // keeps its earlier value.
        if(waypoint == null)
            trackPoint = map.findNearestPoint(AppContext.getInstance().getSession(), x, y);
        
        populateItems();
        }
	
	/**
	 * The hit waypoint, or else a temporary waypoint at the tapped position.
	 */
	public Waypoint getFocusedPoint()
	    {
	    if(waypoint != null) return waypoint;
	    Waypoint wpo = new Waypoint();
	    wpo.position.latitude = position.latitude;
	    wpo.position.longitude = position.longitude;
	    wpo.source = FolderType.temp;
	    return wpo;
	    }
	
	@Override
	public boolean onKeyUp(char character, int keyCode, boolean longClick)
	    {
		// The device back key acts like the panel's OK button when one exists.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (okButton != null))
	    	{
	    	okButton.notifyListener();
	    	return true; 
	    	} else	    	
	    return super.onKeyUp(character, keyCode, longClick);        
	    }

	@Override
	public boolean onTouchUp(int x, int y) 
		{
		if((TimeUtil.now() - lastTapTime) < 1000) return false;		
		return super.onTouchUp(x, y);
		}
	
	
    public void populateItems()
	    {
	    String title;
	    String locationName = Translations.getString(19);
	    
	    if(waypoint != null)
	        {
	        // Waypoints from a stored source get one heading; temporary and online ones get a
	        // heading chosen by type code.
	        if((waypoint.source != FolderType.temp) && (waypoint.source != FolderType.online)) 
	            locationName = Translations.getString(153); 
	                else
	                {
	                if(waypoint.type.equals("USR")) locationName = Translations.getString(223); else
	                    if(waypoint.type.equals("TPA")) locationName = Translations.getString(577); else
	                        if(waypoint.type.equals("WIK")) locationName = Translations.getString(550); else
	                            locationName = Translations.getString(552); 
	                }
	        } 
	    
	    // A track point overrides any waypoint-based heading.
	    if(trackPoint != null)
            locationName = Translations.getString(470);
	    
	    title5 = locationName;
	    
	    if(waypoint != null)
	        {
	        // The icon name comes from the type, e.g. type "USR" gives "wp_USR".
	        String icon = "wp_" + waypoint.type;
	        addItem(new HorizontalLineWidget("", icon, waypoint.title));
	        }
	    	    
	    addItem(new HorizontalLineWidget("", null, Translations.getString(392) + ": " + UnitFormat.formatCoordinate(position.latitude)));
        addItem(new HorizontalLineWidget("", null, Translations.getString(393) + ": " + UnitFormat.formatCoordinate(position.longitude)));

        GeoPoint p = AppContext.getInstance().getGpsSource().getLocation();
        title = "";

        double distance = Double.MAX_VALUE;
        // A location of exactly 0,0 counts as no fix, and "??" is shown instead of a distance.
        if((p.latitude != 0) || (p.longitude != 0))
            distance = Geo.haversineDistance(position.latitude, position.longitude, p.latitude, p.longitude);
        
        // The haversine result is divided by 1000 before formatting, so 2500 becomes 2.5.
        if(distance == Double.MAX_VALUE) title += "??"; else title += UnitFormat.formatDistanceDefault(distance / 1000.0);
        title += " " + UnitFormat.distanceUnitName();
        
        title += " " + Translations.getString(512);
        addItem(new HorizontalLineWidget("", null, title));
        
        if(trackPoint != null)
            {
            // The track point id holds the elapsed time in ms and is shown in seconds.
            title = Translations.getString(86) + ": " + UnitFormat.formatSeconds((int) (trackPoint.id / 1000)); 
            addItem(new HorizontalLineWidget("", null, title));

            // Track distance is divided by 1000 like the distance above, while speed is formatted
            // unscaled.
            title = Translations.getString(22) + ": " + UnitFormat.formatDistanceShortDefault(trackPoint.distance / 1000.0) + " " + UnitFormat.distanceUnitName();
            addItem(new HorizontalLineWidget("", null, title));

            title = Translations.getString(63) + ": " + UnitFormat.formatDistanceShortDefault(trackPoint.speed) + " " + UnitFormat.speedUnitName();
            addItem(new HorizontalLineWidget("", null, title));
            }
        
        // Without a waypoint only creation is offered; otherwise the cells depend on its label,
        // name, source and type. Navigation is always added last.
        if(waypoint == null)
            {
            addItem(new LabelCell("crWP", "wadl", "<" + Translations.getString(473) + ">"));            
            } else 
            {
            if((waypoint.label != null) && (waypoint.label.length() > 0))
                addItem(new LabelCell("opWI", "list", "<" + (waypoint.type.equals("WIK") ? Translations.getString(549) : Translations.getString(690)) + '>'));             
            
            // This cell needs a name starting with "http:", while the "brWI" branch of onSample
            // checks only that the name is non-empty.
            if((waypoint.name != null) && (waypoint.name.length() > 0) && (waypoint.name.startsWith("http:")))
                addItem(new LabelCell("brWI", "madl", "<" + Translations.getString(548) + ">"));          
                        
            // Only waypoints that are neither temporary nor online can be edited; among the
            // others, types "USR" and "TPA" offer the focus-on-user cell.
            if((waypoint.source != FolderType.temp) && (waypoint.source != FolderType.online)) 
	            addItem(new LabelCell("edWP", "edde", "<" + Translations.getString(534) + ">")); else
	            {
	            if((waypoint.type.equals("USR")) || (waypoint.type.equals("TPA")))
	            addItem(new LabelCell("foUS", "trcdl", "<" + Translations.getString(554) + ">")); 
	            }
            }
        
        addItem(new LabelCell("nav", "nadl", "<" + Translations.getString(471) + ">"));        
	    }
	
	public Binding getBinding() { return binding; }
	}
