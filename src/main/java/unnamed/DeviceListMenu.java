/*
 * Builds a scrollable list of the tiles in the app's map store, split into two headed groups by
 * whether each tile reports a bitmap. Tapping a tile row looks the tile up by name and opens a
 * detail screen with its status, corner coordinates, distance, pixel size and ratio. The ok button
 * or key code 4 returns to the parent screen.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.Iterator;

public class DeviceListMenu extends ItemListPanel {
	/**
	 * Map store shared through AppContext; kept so onSample can find a tile by the name shown on
	 * the tapped row.
	 */
	OverlayCollection sensors;
	

	/**
	 * Lists the map tiles; with summary a count line comes first.
	 */
	public DeviceListMenu(boolean summary) {
		super("", Translations.getString(33), "-", Translations.getString(148),	null);
		String time = "";
		sensors = AppContext.getInstance().getMapStore();

		// With summary on, a bold line with the total tile count comes before both groups, which
		// moves every later row down by one.
		if (summary) {
			int n = sensors.getCount() ;
			HorizontalLineWidget infoCell = new HorizontalLineWidget("", null, String.valueOf(n)
					+ " "
					+ Translations.getString(467));
					
			infoCell.setTextStyle(Typeface.BOLD);
			addItem(infoCell);
		}
					
		// Header for the first group. It is added empty because its count is only known after the
		// loop below, which is why the text is set afterwards.
		HorizontalLineWidget infoCell2 = new HorizontalLineWidget("", null, "");
		addItem(infoCell2);

		int undownloadedTiles = 0;
		Iterator itr = sensors.iterator();
		while (itr.hasNext()) {
			MapTile2 om = (MapTile2) itr.next();
			// The first group holds the tiles whose hasBitmap() is true, each as a row titled with
			// its file name.
			if(om.hasBitmap()){
				undownloadedTiles++;
				addItem(new LabelCell(om.getFileName(), null, om.getFileName()));
			}
		}	
		
		// Update info text.
		infoCell2.setText(
				"" +
				undownloadedTiles +
				" " +
				Translations.getString(38) +
				(undownloadedTiles > 0 ? ":" : ""));
		
		// The second group's header uses the same deferred-text pattern.
		HorizontalLineWidget infoCell3 = new HorizontalLineWidget("", null, "");
		addItem(infoCell3);
		
		int downloadedTiles = 0;
		itr = sensors.iterator();
		while (itr.hasNext()) {
			MapTile2 om = (MapTile2) itr.next();
			if(!om.hasBitmap()){
				downloadedTiles++;
				LabelCell labelCell = new LabelCell(om.getFileName(), null, om.getFileName());
				addItem(labelCell);
				// Tiles whose isBitmapFailed() is true are drawn in red within the second group.
				if(om.isBitmapFailed()){
					labelCell.setColor(Color.RED);
				}
			}
		}		
		
	
		infoCell3.setText(
				"" +
					downloadedTiles +
					" " +
					Translations.getString(39) +
					(downloadedTiles > 0 ? ":" : time));		
	
		// Preselects row 1 when the first group has entries, otherwise row 2. With summary off
		// that is the first tile row either way: with no bitmap tiles, row 0 is the first header,
		// row 1 the second header and row 2 the first tile.
		selectedIndex = undownloadedTiles > 0 ? 1 : 2;
	}

	
	@Override
	public void onSample(Region2 b) {			
		// Scroll buttons keep the base list behaviour, and the ok button navigates only when a
		// parent screen was set.
		if ((b == scrollUpButton) || (b == scrollDownButton)) {
			super.onSample(b);
		} else if (b == okButton) {
			if (parent != null) {
			ScreenRenderer.getInstance().setScreen(parent);
			}
		}else if(b instanceof LabelCell){
			String text = b.getTitle();
			// The row title is the tile's file name, so looking it up by name recovers the tile. A
			// null result does nothing.
			MapTile2 om = sensors.findByName(text);
						
			if(om != null){
			
				// The status part shows the failure string and the tile's error message in quotes
				// when isBitmapFailed() is true.
				String title =
					"'" +
					text +
					"' " +
					Translations.getString(453) +
					": " +
					Translations.getString(455) +
					": " +
					(om.isBitmapFailed() ?
						(Translations.getString(80) + " ('" + om.getErrorMessage() + "')")
						:Translations.getString(148)) + 
					", " +
					Translations.getString(457) +
					": " +
					UnitFormat.formatCoordinate(om.northWest.latitude) +
					"/" +
					UnitFormat.formatCoordinate(om.northWest.longitude) +
					", " +
					Translations.getString(458) +
					": " +
					UnitFormat.formatCoordinate(om.southEast.latitude) +
					"/" +
					UnitFormat.formatCoordinate(om.southEast.longitude) +
					", " +
					Translations.getString(459) +
					": " +
					om.getDistance() +
					" m, " +
					Translations.getString(454) +
					": " +
					om.getWidthPx() + 
					"x" + 
					om.getHeightPx() +
					", " +
					Translations.getString(460) +
					": " +
					om.getRatio() +
					" dpk";
					
				
				StartTrainingScreen help = new StartTrainingScreen(
						1,
						"returnToParent",
						Translations.getString(452),
						title
					);
				
				// Setting this list as parent gives the detail screen a screen to go back to.
				help.setParent(this);
				ScreenRenderer.getInstance().setScreen(help);
				}
		}
	}

		
	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean altDown) {
		boolean ret = false;
		// Key code 4 acts like pressing the ok button, and other keys go to the base list
		// handling.
		if (keyCode == 4 && okButton != null) {			
			okButton.notifyListener();
			ret = true;			
		}else{
			ret = super.onKeyUp(keyChar, keyCode, altDown);
		}
		return ret;
	}

}
