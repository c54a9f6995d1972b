/*
 * Builds the main menu from translated labels, with the set of entries chosen by
 * AppState.retryCount. Each entry gets a name, a short key and a label.
 */
package unnamed;

public class MenuDialogList extends MenuScreen {
		
		public MenuDialogList()
		{
			super(Translations.getString(194));
				// A count of exactly 4 gives a short list of six entries, ending with quit.
				if (AppState.retryCount==4)
				{
				addItemFromSpec("trainingDialog", "trdl", Translations.getString(181));
				addItemFromSpec("trainingUpload", "updl", Translations.getString(420));
				addItemFromSpec("configurationDialog", "codl", Translations.getString(189));
				addItemFromSpec("rungpsVersions", "dodl", Translations.getString(735));
				addItemFromSpec("aboutDialog", "adl", Translations.getString(191));
				addItemFromSpec("quitApplication", "quitApplication", Translations.getString(192));				
				}
				else
				{
				// Any other count gives twelve entries, or thirteen with reports. The label of the
				// first entry switches between two translations once the count reaches 6.
				String logTitle = (AppState.retryCount>=6?Translations.getString(180):Translations.getString(450));
				addItemFromSpec("trainingLogDialog", "tldl", logTitle);
				addItemFromSpec("trainingDialog", "trdl", Translations.getString(181));
				addItemFromSpec("navigateDialog", "nadl", Translations.getString(182));				
				addItemFromSpec("voiceDialog", "vodl", Translations.getString(183));
				addItemFromSpec("onlineServicesDialog", "osdl", Translations.getString(494));
				addItemFromSpec("waypointsDialog", "wadl", Translations.getString(59));
				addItemFromSpec("gpsDialog", "gpsdl", Translations.getString(185));
				addItemFromSpec("screensDialog", "scrdl", Translations.getString(186));
				// The reports entry appears only from a count of 6 upward.
				if (AppState.retryCount>=6) addItemFromSpec("reportsDialog", "redl", Translations.getString(193));
				addItemFromSpec("configurationDialog", "codl", Translations.getString(189));
				addItemFromSpec("quickReference", "dodl", Translations.getString(190));				
				addItemFromSpec("aboutDialog", "adl", Translations.getString(191));
				addItemFromSpec("quitApplication", "quitApplication", Translations.getString(192));				
				}
		}	  			
}
