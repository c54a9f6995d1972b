/*
 * Holds the map scale and zoom level in one lazily created shared instance; both read 0 until set.
 */
package unnamed;

public class ViewState {
	public void setScale(float scale2) {
		this.scale = scale2;
	}
	public void setZoomLevel(int zoomLevel2) {
		this.zoomLevel = zoomLevel2;
	}
	public float getScale() {
		return this.scale;
	}
	/**
	 * The int zoom level is widened to double on return.
	 */
	public double getZoomLevel() {
		return this.zoomLevel;
	}

	static ViewState instance;

	public static ViewState getInstance() {
		if (instance == null) {
			instance = new ViewState();
		}
		return instance;
	}

	float scale;
	int zoomLevel;
}
