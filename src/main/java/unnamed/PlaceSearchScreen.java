/*
 * Lists the places found for a search query and lets the user open a result or start a new search.
 * Results are kept in static fields shared by all instances, and each row's title holds its index
 * into that shared Vector. If nothing is found, a placeholder row is shown, and any finder error
 * is kept for getErrorMessage.
 */
package unnamed;

import android.view.KeyEvent;

import java.util.Vector;

public class PlaceSearchScreen extends ItemListPanel {

	public static String searchQuery;
	static Vector cachedResults = null;
	String errorMessage;

	public PlaceSearchScreen( String query ) {
		super("", Translations.getString(633), "-",
                Translations.getString(634), Translations.getString(73));

		PlaceFinder finder = new PlaceFinder(new ProgressBar());
		int i = 0;

		// The search runs only when nothing is cached, or when query is not the same String object
		// as the stored searchQuery. Otherwise the cached results are reused without a new
		// request.
		if (cachedResults == null || (searchQuery == null) ||
                searchQuery != query) {
            searchQuery = query;
            cachedResults = finder.search(searchQuery);
        }

        if (cachedResults != null) {
            for (PlanPosition r : (Vector<PlanPosition>) cachedResults) {
                // The row title is the result's position as text, for example "2" for the third
                // place. onSample parses it back, so cachedResults must not be replaced while this
                // screen is shown.
                addItem(new LabelCell(String.valueOf(i), "plac",
                        r.title + ", " + r.description));
                i++;
            }
        } else {
            // A null result from the finder means failure, so its error text is stored. An empty
            // Vector adds no rows and stores no error.
            errorMessage = finder.getError();
        }

        // If no rows were added, because results were null or empty, a single informational line
        // is shown instead.
        if (i == 0) {
            addItem(new HorizontalLineWidget("", null,
                    Translations.getString(510)));
        }
    }

    @Override
    public void onSample(Region2 sender) {
        if ( sender instanceof LabelCell ) {
            int selectedLine = Integer.parseInt( sender.getTitle() );

            PlanPosition foundPlace = (PlanPosition) cachedResults
                    .elementAt(selectedLine);
            PoiInfoDialog infoDialog = new PoiInfoDialog( foundPlace );
            infoDialog.setParent( this );
            ScreenRenderer.getInstance().setScreen(infoDialog);
        } else if ( sender == okButton ) {
            // OK opens a text input prefilled with the current query, identified as
            // "searchPlaceDo".
            TextInputDialog input = new TextInputDialog( "searchPlaceDo",
                    Translations.getString(632),
                    searchQuery,
                    Translations.getString(148));
            ScreenRenderer.getInstance().setScreen(input);
        } else {
            super.onSample(sender);
        }
    }

    @Override
    public boolean onKeyUp(char character,
                             int keyCode,
                             boolean withShift) {
        boolean consumed = false;

        // The back key acts as the cancel button when one exists.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (cancelButton != null)) {
            cancelButton.notifyListener();
            consumed = true;
        } else {
            consumed = super.onKeyUp(character, keyCode, withShift);
        }

        return consumed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
