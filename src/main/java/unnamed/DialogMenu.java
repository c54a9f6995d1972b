/*
 * Builds a menu screen whose entries open dialogs, each added by key, icon name and translated
 * label, in the order they appear here.
 */
package unnamed;

public class DialogMenu extends MenuScreen {
	public DialogMenu() {
		super(Translations.getString(495));

		addItemFromSpec("trackingDialog", "trcdl", Translations.getString(187));
		addItemFromSpec("downloadDialog", "cart",
				Translations.getString(188));
		addItemFromSpec("uploadAllDialog", "uadl",
				Translations.getString(497));
		
		// The training-plan sync entry is added only once AppState.retryCount reaches 6; with 5 or
		// fewer it is left out.
		if(AppState.retryCount >= 6)
			addItemFromSpec("syncTrainingplanDialog", "stdl",
				Translations.getString(522));
		
		addItemFromSpec("findFriendsDialog", "fudl",
				Translations.getString(499));
		addItemFromSpec("findRoutesDialog", "frdl",
				Translations.getString(498));		
		addItemFromSpec("findWikipediaDialog", "fwdl",
				Translations.getString(542));
        addItemFromSpec("searchPlace", "plac",
                Translations.getString(638));
		
		addItemFromSpec("osmDownloadDialog", "madd",
				Translations.getString(496));
	}
}
