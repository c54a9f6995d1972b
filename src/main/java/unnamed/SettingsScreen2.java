/*
 * Builds a settings list covering map display, map tiles, online downloads, colors, placemarks and
 * info popups. Each widget starts from a UserProfile key or a recorder Configuration value. The
 * widgets are kept in fields so onSample can read them back: pressing OK writes every value to the
 * same source it came from, applies the tile source and shuts down Feedback, then returns to the
 * parent or notifies the listener. Four link rows start background threads behind a progress
 * indicator instead, and the back key is routed through the OK button.
 */
package unnamed;

import android.graphics.Typeface;

public class SettingsScreen2 extends ItemListPanel
{
	// gui elements
	//
	HorizontalLineWidget header;
	/**
	 * Each CheckBoxItem here mirrors one boolean settings key. The key names in the constructor
	 * and in onSample must match, or a value is saved under a different key than it is read from.
	 */
	CheckBoxItem showMapImagesItem;
	CheckBoxItem showItmItem;
	CheckBoxItem showOpenStreetMapItem;
	CheckBoxItem showPausesItem;
	CheckBoxItem showNaviInfoItem;
	CheckBoxItem showLapsItem;
	CheckBoxItem showWaypointsItem;
	CheckBoxItem showGridItem;
	HorizontalLineWidget osmHeader;
	HorizontalLineWidget osmTilesHeader;
	HorizontalLineWidget placemarkHeader;
	/**
	 * Holds the recorder's maximum number of map images shown; it is read in the constructor and
	 * written back as an int on OK.
	 */
	NumberField nameFontSizeSlider;
	/**
	 * These two placemark link rows start TrainingOpenThread and TrainingReloadThread when
	 * selected; they change no setting.
	 */
	LabelCell firstListItem;
	LabelCell secondListItem;

	HorizontalLineWidget onlineHeader;
	/**
	 * Mirrors the recorder's instant trail mapping flag rather than a UserProfile key.
	 */
	CheckBoxItem wikipediaLanguageItem;
	CheckBoxItem osmAutoDownloadItem;
	/**
	 * Link rows that start TrainingCloseThread and OpenScreenThread respectively when selected.
	 */
	LabelCell osmDownloadListItem;
	CheckBoxItem wikipediaAutoDownloadItem;
	LabelCell wikipediaListItem;
	CheckBoxItem onlinePlacemarksAutoDownloadItem;
	CheckBoxItem onlineAthletesDownloadItem;
	CheckBoxItem onlineLiveUsersItem;
	CheckBoxItem onlineFriendsItem;
	/**
	 * Choices follow the MapSourceRegistry name order. The saved value is the selected source's
	 * dirName, not its index.
	 */
	Choice osmTilesChooser;

	HorizontalLineWidget colorHeader;
	/**
	 * Their selected index is a ColorUtils color code, so the label order must match that
	 * numbering.
	 */
	Choice trackColorChooser, routeColorChooser, itmColorChooser;
	
	HorizontalLineWidget popupHeader;
	CheckBoxItem openInfoPopupItem;
	NumberField openInfoPopupDistanceSlider;
	
	public SettingsScreen2()
	{
		super( "updateMapItems", Translations.getString(53),
				"-", Translations.getString(148), null );

		// Values come from two sources: settings holds the string keys, and rSettings holds
		// recorder values with their own getters and setters.
		UserProfile settings = AppContext.getInstance().getSettings();
		Configuration rSettings = AppContext.getInstance().getRecorder();

		header = new HorizontalLineWidget( "", null,
				Translations.getString(704) + ":" );
		header.setTextStyle( Typeface.BOLD );
		addItem( header );

		// Display toggles default to true when their key has never been stored.
		showMapImagesItem = new CheckBoxItem( "", Translations.getString(54) );
		showMapImagesItem.setChecked(
				settings.getBooleanParameter( "showMapImages", true ) );
		addItem( showMapImagesItem );

		showItmItem = new CheckBoxItem( "", Translations.getString(55) );
		showItmItem.setChecked(
				settings.getBooleanParameter( "showITM", true ) );
		addItem( showItmItem );

		showPausesItem = new CheckBoxItem( "", Translations.getString(56) );
		showPausesItem.setChecked(
				settings.getBooleanParameter( "showPauses", true ) );
		addItem( showPausesItem );

		showNaviInfoItem = new CheckBoxItem( "", Translations.getString(57) );
		showNaviInfoItem.setChecked(
				settings.getBooleanParameter( "showNaviInfo", true ) );
		addItem( showNaviInfoItem );

		showLapsItem = new CheckBoxItem( "", Translations.getString(58) );
		showLapsItem.setChecked(
				settings.getBooleanParameter( "showLaps", true ) );
		addItem( showLapsItem );

		showWaypointsItem = new CheckBoxItem( "", Translations.getString(59) );
		showWaypointsItem.setChecked(
				settings.getBooleanParameter( "showWaypoints", true ) );
		addItem( showWaypointsItem );

		showGridItem = new CheckBoxItem( "", Translations.getString(60) );
		showGridItem.setChecked(
				settings.getBooleanParameter( "showGrid", true ) );
		addItem( showGridItem );

		osmHeader = new HorizontalLineWidget( "", null,
				Translations.getString(703) + ":" );
		osmHeader.setTextStyle( Typeface.BOLD );
		addItem( osmHeader );

		osmTilesHeader = new HorizontalLineWidget( "", null,
				Translations.getString(705) );
		osmTilesHeader.setTextStyle( Typeface.ITALIC );
		// The same scaled offset of 10 is applied to the rows grouped under the map header and to
		// the live-users and friends rows.
		osmTilesHeader.setIconOffset( ScreenRenderer.scale( 10 ) );
		addItem( osmTilesHeader );

		showOpenStreetMapItem = new CheckBoxItem( "", Translations.getString(640) );
		showOpenStreetMapItem.setChecked(
				settings.getBooleanParameter( "showOpenStreetMap", true ) );
		addItem( showOpenStreetMapItem );

        // OSM Tiles Source
        //
        MapSourceRegistry tilesTypeTable = MapSourceRegistry.getInstance();
        // The stored tile type is a dirName that defaults to the registry default's dirName. If
        // the stored name matches no source, the default is used, for example after a source was
        // removed from the registry.
        MapSource onerow = tilesTypeTable.getByDirName(
                settings.getParameter( "osmTilesType",
                        tilesTypeTable.getDefault().dirName ));
        if (onerow == null) onerow = tilesTypeTable.getDefault();
        // The chooser is filled with every registry name and starts at index 0; the selection is
        // then moved to the stored source.
        osmTilesChooser = new Choice
                ( "", Translations.getString(472),
                        (String[]) tilesTypeTable.getNames().toArray(new String[0]),
                        0 );
        // The selection is made by the entry's name, not by its index.
        osmTilesChooser.selectByName( onerow.name );
        osmTilesChooser.setIconOffset( ScreenRenderer.scale( 10 ) );
        addItem( osmTilesChooser );


        osmAutoDownloadItem = new CheckBoxItem( "",
				Translations.getString(485) );
		// Download toggles default to false, so nothing is fetched automatically until the user
		// enables it.
		osmAutoDownloadItem.setChecked(
				settings.getBooleanParameter( "osmAutomaticDownload", false ) );
		osmAutoDownloadItem.setIconOffset( ScreenRenderer.scale( 10 ) );
		addItem( osmAutoDownloadItem );

		// Both link rows show the same translated label wrapped in angle brackets.
		osmDownloadListItem = new LabelCell( "", null,
                "<" + Translations.getString(489) + ">" );
		osmDownloadListItem
				.setIconOffset( ScreenRenderer.scale( 10 ) );
		addItem( osmDownloadListItem );

		wikipediaAutoDownloadItem = new CheckBoxItem( "", Translations.getString(547) );
		wikipediaAutoDownloadItem.setChecked(
				settings.getBooleanParameter( "wikipediaAutomaticDownload",
						false ) );
		addItem( wikipediaAutoDownloadItem );

		wikipediaListItem = new LabelCell( "", null,
                "<" + Translations.getString(489) + ">" );
		wikipediaListItem.setIconOffset( ScreenRenderer
				.scale( 10 ) );
		addItem( wikipediaListItem );

		onlinePlacemarksAutoDownloadItem = new CheckBoxItem( "",
				Translations.getString(551) );
		onlinePlacemarksAutoDownloadItem.setChecked(
				settings.getBooleanParameter(
						"onlinePlacemarksAutomaticDownload", false ) );
		addItem( onlinePlacemarksAutoDownloadItem );

		onlineAthletesDownloadItem = new CheckBoxItem( "",
				Translations.getString(706) );
		onlineAthletesDownloadItem
				.setChecked( settings.getBooleanParameter(
						"onlineAthletesDownload", false ) );
		addItem( onlineAthletesDownloadItem );

		onlineLiveUsersItem = new CheckBoxItem( "",
				Translations.getString(707) );
		onlineLiveUsersItem.setChecked( settings.getBooleanParameter(
				"onlineAthletesDownloadOnlyLiveUsers", false ) );
		onlineLiveUsersItem.setTextStyle( Typeface.ITALIC );
		onlineLiveUsersItem.setIconOffset( ScreenRenderer
				.scale( 10 ) );
		addItem( onlineLiveUsersItem );

		onlineFriendsItem = new CheckBoxItem( "", Translations.getString(709) );
		onlineFriendsItem.setChecked( settings.getBooleanParameter(
				"onlineAthletesDownloadOnlyFriends", false ) );
		onlineFriendsItem.setTextStyle( Typeface.ITALIC );
		onlineFriendsItem.setIconOffset( ScreenRenderer
				.scale( 10 ) );
		addItem( onlineFriendsItem );

		// Color Choosers
		//

		addItem( new HorizontalLineWidget( "", null, "" ) );

		colorHeader = new HorizontalLineWidget( "", null,
                Translations.getString(593) + ":" );
		addItem( colorHeader );
		trackColorChooser = new Choice( "", Translations.getString(594),
                UnitFormat.splitOn(Translations.getString(596), '|'), 0 );
		// The stored color name, "blue" by default, is turned into a code that selects the
		// matching label.
		trackColorChooser.setSelectedIndex( ColorUtils
				.colorCode( settings.getParameter( "trackColor", "blue" ) ) );
		addItem( trackColorChooser );

		routeColorChooser = new Choice( "", Translations.getString(595),
                UnitFormat.splitOn(Translations.getString(596), '|'), 0 );
		// Route color defaults to "green", the ITM color below to "gray".
		routeColorChooser.setSelectedIndex( ColorUtils
				.colorCode( settings.getParameter( "routeColor", "green" ) ) );
		addItem( routeColorChooser );

		itmColorChooser = new Choice( "", Translations.getString(55),
                UnitFormat.splitOn(Translations.getString(596), '|'), 0 );
		itmColorChooser.setSelectedIndex( ColorUtils
				.colorCode( settings.getParameter( "itmColor", "gray" ) ) );
		addItem( itmColorChooser );

		addItem( new HorizontalLineWidget( "", null, "" ) );

		placemarkHeader = new HorizontalLineWidget( "", null,
				Translations.getString(33) + ":" );
		addItem( placemarkHeader );

		// Starts at the recorder's current maximum; the trailing 1 and 12 are passed unchanged to
		// NumberField.
		nameFontSizeSlider = new NumberField( "", Translations.getString(35), "",
				rSettings.getMaxNumberOfMapImagesShown(), 1, 12 );
		addItem( nameFontSizeSlider );

		firstListItem = new LabelCell( "", "list",
                "<" + Translations.getString(36) + ">" );
		addItem( firstListItem );

		secondListItem = new LabelCell( "", "list",
                "<" + Translations.getString(37) + ">" );
		addItem( secondListItem );

		addItem( new HorizontalLineWidget( "", null, "" ) );

		onlineHeader = new HorizontalLineWidget( "", null,
				Translations.getString(451) + ":" );
		addItem( onlineHeader );
		wikipediaLanguageItem = new CheckBoxItem( "", Translations.getString(34) );
		// Initialized from the recorder and written back to it on OK.
		wikipediaLanguageItem.setChecked( rSettings.isInstantTrailMapping() );
		addItem( wikipediaLanguageItem );

		addItem( new HorizontalLineWidget( "", null, "" ) );

		popupHeader = new HorizontalLineWidget( "", null, Translations.getString(694) + ":" );
		addItem( popupHeader );
		openInfoPopupItem = new CheckBoxItem( "", Translations.getString(695) );
		openInfoPopupItem.setChecked( settings.getBooleanParameter(
				"openInfoPopupWhenCloseToPlacemarks", true ) );
		addItem( openInfoPopupItem );
		openInfoPopupDistanceSlider = new NumberField( "", Translations.getString(130), " m " + Translations.getString(696),
                0, 10, 10000 );
		openInfoPopupDistanceSlider.setScale2( 10 );
		// The popup distance starts from "openInfoPopupMaxMAhead", 100 if unset.
		openInfoPopupDistanceSlider.setValue(
				settings.getIntParameter( "openInfoPopupMaxMAhead", 100 ) );
		addItem( openInfoPopupDistanceSlider );
	}

	/**
	 * Handles selections of the list items and buttons.
	 */
    @Override
	public void onSample( Region2 sender )
	{
		// Selecting one of these six widgets changes only its own state, so the screen neither
		// saves nor closes. Their values are read when OK is pressed.
		if ( (sender != osmTilesChooser) &&
                (sender != trackColorChooser) &&
                (sender != routeColorChooser) &&
                (sender != itmColorChooser) &&
                (sender != openInfoPopupItem) &&
                (sender != openInfoPopupDistanceSlider) ) {
			// Scroll buttons are left to the list panel.
			if ( sender == scrollUpButton || sender == scrollDownButton ) {
				super.onSample( sender );
			} else {
				if ( sender == firstListItem ) {
					// The progress indicator is shown before each thread starts, and each thread
					// receives this screen.
					ProgressHelper.show();
					TrainingOpenThread trainingOpenThread = new TrainingOpenThread(
							this );
					trainingOpenThread.start();
				} else if ( sender == secondListItem ) {
					ProgressHelper.show();
					TrainingReloadThread trainingReloadThread = new TrainingReloadThread(
							this );
					trainingReloadThread.start();
				} else if ( sender == osmDownloadListItem ) {
					ProgressHelper.show();
					TrainingCloseThread trainingCloseThread = new TrainingCloseThread(
							this );
					trainingCloseThread.start();
				} else if ( sender == wikipediaListItem ) {
					ProgressHelper.show();
					OpenScreenThread openScreenThread = new OpenScreenThread(
							this );
					openScreenThread.start();
				} else {
					// Only the OK button saves; every other sender that reaches this branch leaves
					// the settings untouched.
					if ( sender == okButton ) {
						UserProfile settings = AppContext.getInstance()
								.getSettings();
						Configuration rSettings = AppContext
								.getInstance().getRecorder();
						// Booleans are stored as "true" or "false" strings, which
						// getBooleanParameter reads back in the constructor.
						settings.setParameter( "showMapImages",
								String.valueOf( showMapImagesItem
										.isChecked() ) );
						settings.setParameter( "showITM",
								String.valueOf( showItmItem.isChecked() ) );
						settings.setParameter( "showOpenStreetMap",
								String.valueOf( showOpenStreetMapItem
										.isChecked() ) );
						settings.setParameter( "showPauses",
								String.valueOf( showPausesItem.isChecked() ) );
						settings.setParameter( "showNaviInfo",
								String.valueOf( showNaviInfoItem.isChecked() ) );
						settings.setParameter( "showLaps", String
								.valueOf( showLapsItem.isChecked() ) );
						settings.setParameter( "showWaypoints", String
								.valueOf( showWaypointsItem.isChecked() ) );
						settings.setParameter( "showGrid", String
								.valueOf( showGridItem.isChecked() ) );
						// Colors are saved as String.valueOf of ColorUtils.colorFromCode for the
						// selected index, the reverse of the colorCode lookup used when loading.
						settings.setParameter(
								"trackColor",
								String.valueOf( ColorUtils
										.colorFromCode( trackColorChooser
												.getSelectedIndex() ) ) );
						settings.setParameter(
								"routeColor",
								String.valueOf( ColorUtils
										.colorFromCode( routeColorChooser
												.getSelectedIndex() ) ) );
						settings.setParameter(
								"itmColor",
								String.valueOf( ColorUtils
										.colorFromCode( itmColorChooser
												.getSelectedIndex() ) ) );
						// Recorder values are written through its setters, not as string
						// parameters.
						rSettings.setInstantTrailMapping( wikipediaLanguageItem
								.isChecked() );
						rSettings.setMaxNumberOfMapImagesShown( (int) nameFontSizeSlider
								.getValue() );
						settings.setParameter(
								"osmAutomaticDownload",
								String.valueOf( osmAutoDownloadItem
										.isChecked() ) );
						settings.setParameter(
								"wikipediaAutomaticDownload",
								String.valueOf( wikipediaAutoDownloadItem
										.isChecked() ) );
						settings.setParameter(
								"onlinePlacemarksAutomaticDownload",
								String.valueOf( onlinePlacemarksAutoDownloadItem
										.isChecked() ) );
						settings.setParameter(
								"onlineAthletesDownload",
								String.valueOf( onlineAthletesDownloadItem
										.isChecked() ) );
						settings.setParameter(
								"onlineAthletesDownloadOnlyLiveUsers",
								String.valueOf( onlineLiveUsersItem.isChecked() ) );
						settings.setParameter(
								"onlineAthletesDownloadOnlyFriends",
								String.valueOf( onlineFriendsItem.isChecked() ) );
                        // Stores the tile source and switches the map store's search index to it.
                        applyOsmTilesType();
						settings.setParameter(
								"openInfoPopupWhenCloseToPlacemarks",
								String.valueOf( openInfoPopupItem.isChecked() ) );
						// The cast drops any fraction, so 150.7 is saved as "150".
						settings.setParameter( "openInfoPopupMaxMAhead", "" +
								(int) openInfoPopupDistanceSlider.getValue() );
						// Feedback is shut down only on OK, after every value has been written.
						Feedback.getInstance().shutdown();
					}

					// Checkboxes and the slider keep the screen open. Any other sender, OK
					// included, returns to the parent if one is set, or else notifies the listener
					// with this screen's title and true.
					if ( (sender == nameFontSizeSlider)
							|| (sender instanceof CheckBoxItem) ) {
						// ignore
					} else if ( parent != null ) {
						ScreenRenderer.getInstance().setScreen( parent );
					} else if ( listener != null ) {
						listener.onFlagChanged( title, true );
					}
				}
			}
		}
	}

	/**
	 * for handling back button (Android)
	 */
    @Override
	public boolean onKeyUp( char character, int keycode, boolean shift )
	{
		boolean handled = false;

		// Back notifies the OK button, so leaving with back saves the settings as OK does.
		if ( (keycode == android.view.KeyEvent.KEYCODE_BACK)
				&& (okButton != null) ) {
			okButton.notifyListener();
			handled = true;
		} else {
			handled = super.onKeyUp( character, keycode, shift );
		}

		return handled;
	}

    /**
     * Stores and applies the selected map tile type.
     */
    void applyOsmTilesType() {
        // The chooser index is looked up with getByIndex, which relies on the registry's getNames
        // order matching its index order.
        MapSource onerow = MapSourceRegistry.getInstance()
                .getByIndex(osmTilesChooser.getSelectedIndex() );
        AppContext.getInstance().getSettings()
                .setParameter("osmTilesType", onerow.dirName);
        // Besides saving the choice, the map store's search index is pointed at the new source at
        // once.
        AppContext.getInstance().getMapStore().getSearchIndex()
                .setSource( onerow.dirName );
    }
}
