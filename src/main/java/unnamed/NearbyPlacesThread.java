/*
 * Background task that queries PingService for nearby waypoints and shows one of three results.
 * The result is either a start-training screen carrying the returned message, a message box, or a
 * list of the waypoints collected. The progress indicator is dismissed after every branch.
 */
package unnamed;

import java.util.Vector;

final class NearbyPlacesThread extends Thread
{
	final Feedback feedback;
	NearbyPlacesThread(Feedback feedback) { this.feedback = feedback; }
	
	@Override
	public void run()
	{
		Vector waypoints = new Vector();
		PingService pingService = PingService.getInstance();
         // pingCollecting fills the vector with waypoints and returns a text. The text and the
         // vector size together decide which screen follows.
         String neighborInfo = pingService.pingCollecting(waypoints);
         // A reply that does not start with the phrase is shown on a StartTrainingScreen.
         // Otherwise the number of collected waypoints chooses between the message and the list.
         if(neighborInfo.startsWith("You are near") == false) {
        	 neighborInfo = neighborInfo.replace("You are near", Translations.getString(614));
        		
             StartTrainingScreen stts = new 
        		 StartTrainingScreen(1, "", Translations.getString(515), neighborInfo);
             this.feedback.dialogs.setScreen(stts);
         }
         else if(waypoints.size() == 0)
        	 ScreenRenderer.getInstance().showMessage(Translations.getString(515), Translations.getString(516));
         else {
        	 WaypointListScreen waypointListScreen = new WaypointListScreen(waypoints);
        	 this.feedback.dialogs.setScreen(waypointListScreen);
         }
		ProgressHelper.dismiss();		
	}
}
