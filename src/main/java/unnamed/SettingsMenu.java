package unnamed;

/**
 * Configuration menu. The settings screens opened here get this menu as parent, so their OK
 * returns to it; the voice and GPS entries are passed on as commands.
 */
public class SettingsMenu extends MenuScreen {

	public SettingsMenu() {
		super(Translations.getString(189));
		addItemFromSpec("generalSettings", "codl", Translations.getString(18));
		addItemFromSpec("userConfig", "usdl", Translations.getString(407));
		addItemFromSpec("voiceDialog", "vodl", Translations.getString(183));
		addItemFromSpec("mapItemsDialog", "itdl", Translations.getString(53));
		addItemFromSpec("hrmConfig", "ht0", Translations.getString(669));
		addItemFromSpec("gpsConfigDialog", "gpsdl", Translations.getString(600));
		addItemFromSpec("routingConfig", "rout", Translations.getString(618));
	}

	@Override
	public void onSample(Region2 r) {
		String s = r.getTitle();
		if ("generalSettings".equals(s))
			showWindow(new GeneralSettingsScreen());
		else if ("userConfig".equals(s))
			showWindow(new UserConfigScreen());
		else if ("mapItemsDialog".equals(s))
			showWindow(new SettingsScreen2());
		else if ("hrmConfig".equals(s))
			showWindow(new HrmSettingsScreen());
		else if ("routingConfig".equals(s))
			showWindow(new RoutingConfigScreen());
		else
			super.onSample(r);
	}

	void showWindow(BaseScreen w) {
		// The settings screen returns to this menu on OK.
		w.setParent(this);
		ScreenRenderer.getInstance().setScreen(w);
	}
}
