/*
 * Builds a list screen of info-button handlers for one sport key, read from InfoButtonRegistry
 * under a display name. On OK it shows a ReturnToParentItem that carries that key, parented to
 * this menu's parent.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

public class SportSubMenu extends ItemListPanel {

	String sportKey;
	
	public SportSubMenu(String aSportKey, String displayName) {
		super("selectIB:"+aSportKey, 
				Translations.getString(397), InfoButtonRegistry.getInstance().getActiveHandler(aSportKey).getName(), 
				Translations.getString(634), Translations.getString(88)
			);
		sportKey = aSportKey;
		InfoButtonRegistry ibreg = InfoButtonRegistry.getInstance();
		Vector keys = ibreg.getKeysForName(displayName);
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String)it.next();
			// Keys starting with '-' become labelled separator lines in text style 1; an empty key
			// would throw at charAt(0).
			if (key.charAt(0) == '-') { // handle as separator line
				HorizontalLineWidget hlw = new HorizontalLineWidget(key, null, "--- " + ibreg.getHandler(key).getLabel() + " ---");
				hlw.setTextStyle(1);
				addItem(hlw);
			} else {
				LabelCell c = new LabelCell(key, null, ibreg.getHandler(key).getLabel());
				addItem(c);
			}
		}
	}
	
	@Override
	public void onSample(Region2 s) {
		// Other regions fall through to ItemListPanel's handling.
		if (s == okButton) {
			ReturnToParentItem r = new ReturnToParentItem(sportKey);
			r.setParent(parent);
			ScreenRenderer.getInstance().setScreen(r);
		} else
			super.onSample(s);
	}
	
}
