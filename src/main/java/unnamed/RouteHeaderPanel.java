/*
 * Stacks an info-button grid above a dashboard panel. The panel gets its own button size as its
 * height at the bottom, and the grid fills the rest. The height argument doubles as the panel's
 * screen number and the key for loading the grid's layout. refresh applies both, and the
 * constructor calls it once.
 */
package unnamed;

import android.graphics.Color;

public class RouteHeaderPanel extends ChildContainer implements Drawable2 {

	int height2;
	InfoButtonGrid content;
	DashboardScreen2 panel;

	public RouteHeaderPanel(DashboardScreen2 panel, int height) {

		this.height2 = height;
		this.panel = panel;
		addChild(panel);

		content = new InfoButtonGrid(height);

		content.setColor(Color.rgb(226, 237, 244));
		addChild(content);
		refresh();
	}

	public int getHeight2() {
		return this.height2;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int buttonSize = panel.getButtonSize();
		panel.setBounds(0, height - buttonSize, width, buttonSize);
		content.setBounds(0, 0, width, height - buttonSize);
	}

	public void refresh() {
		panel.setScreenNumber(height2);
		content.setProfileByName(Feedback.getInstance().loadScreenLayout(height2));
	}

	
}
