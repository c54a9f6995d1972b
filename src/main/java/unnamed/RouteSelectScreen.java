/*
 * Shows the stored route files as a list, topped by a mode checkbox. What a selection does depends
 * on the parent screen: a TrainingPlanItemScreen parent gets the chosen file name as its notes and
 * is shown again. Otherwise a Route screen opens with the file name and the checkbox state. OK
 * with such a parent clears the notes, and the back key behaves like OK.
 */
package unnamed;

import android.graphics.Color;
import android.view.KeyEvent;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * A list of stored routes allowing you to select which one to use.
 */
public class RouteSelectScreen extends ItemListPanel
{

	/**
	 * Only its checked state matters; it is passed to the Route constructor when a route is
	 * picked.
	 */
	CheckBoxItem modeSelector;

	public RouteSelectScreen()  {
		super("routeSelect", Translations.getString(165), "",
                Translations.getString(88), null);

		modeSelector = new CheckBoxItem( "_mode_", Translations.getString(511) );
		modeSelector.setTextColor( Color.rgb( 56, 96, 144 ) );
		addItem( modeSelector );

		RouteStorage storage = new RouteStorage();
		Vector routes = storage.listRouteFiles();

		for ( Iterator it = routes.iterator(); it.hasNext(); ) {
			String route = (String) it.next();

			File file = new File( route );
			String name = file.getName();

			String sport = "";
			// The text after the last dot becomes the sport label, so "forest.run" shows "forest"
			// with label "RUN". A name like ".run" has extPos 0 and keeps its full name with an
			// empty label.
			int extPos = name.lastIndexOf( '.' );
			if ( extPos > 0 ) {
                sport = name.substring( extPos + 1 );
				name = name.substring( 0, extPos );
			}

			// The item's title keeps the full file name with its extension; onSample passes this
			// title on.
			addItem( new LabelCell( file.getName(), sport.toUpperCase(), name ) );
		}
	}

    @Override
    public void onSample(Region2 sender) {
        // Toggling the mode checkbox needs no action here, because its state is read only when a
        // route is chosen.
        if ( sender == modeSelector ) {
            // ignore
        } else if ( sender == okButton ) {
            // With a training plan parent, OK stores empty notes and returns to that parent.
            if ( parent != null && (parent instanceof TrainingPlanItemScreen) ) {
                ((TrainingPlanItemScreen)parent).setNotes( "" );
                ScreenRenderer.getInstance().setScreen(parent);
            } else {
                super.onSample(sender);
            }
        } else if ( sender == cancelButton ) {
            super.onSample(sender);
        } else if ( sender == scrollUpButton ) {
            super.onSample(sender);
        } else if ( sender == scrollDownButton ) {
            super.onSample(sender);
        } else if ( sender instanceof SelectableItem ) {
            // Picking a route either hands its file name to the plan parent as notes or opens that
            // route directly.
            if ( parent != null && parent instanceof TrainingPlanItemScreen) {
                ((TrainingPlanItemScreen)parent).setNotes( ((SelectableItem)sender).getTitle() );
                ScreenRenderer.getInstance().setScreen(parent);
            } else {
                ScreenRenderer.getInstance().setScreen(
                        new Route( ((SelectableItem)sender).getTitle(),
                                modeSelector.isChecked() ));
            }
        } else {
            super.onSample(sender);
        }
    }

    @Override
    public boolean onKeyUp(char character,
                             int keyCode,
                             boolean withShiftDown) {
        boolean consumed = false;

        // Back notifies the OK button, so leaving a plan parent this way clears its notes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (okButton != null)) {
            okButton.notifyListener();
            consumed = true;
        } else {
            consumed = super.onKeyUp(character, keyCode, withShiftDown);
        }

        return consumed;
    }
}
