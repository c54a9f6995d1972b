/*
 * Menu screen titled with translation 182 that adds five entries through addItemFromSpec, each
 * given an action key, an icon name and a translated label.
 */
package unnamed;

public class NavigationMenu extends MenuScreen {
	
	public NavigationMenu(){
		super(Translations.getString(182));
		addItemFromSpec("selectRouteDialog", "nadl", Translations.getString(166));
		addItemFromSpec("selectWaypointDialog", "wadl", Translations.getString(167));
		addItemFromSpec("navigateBack", "blb", Translations.getString(615));
		addItemFromSpec("searchPlace", "plac", Translations.getString(631));
		addItemFromSpec("resetNavigation", "resetNavigation", Translations.getString(170));
	}

}
