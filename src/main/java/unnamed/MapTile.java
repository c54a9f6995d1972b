package unnamed;

import java.io.File;

public class MapTile {

	public GeoPoint topLeftCorner = new GeoPoint();
	public GeoPoint bottomRightCorner = new GeoPoint();
	
	public MapTile(String aFileExtension) {
		fileExtension = "." + aFileExtension;
	}
	
	public int tileX, tileY;
	public int zoom;
	
	/**
	 * About 85.0511 degrees is where Web Mercator becomes square; the limit here is close to π.
	 */
	static double mercatorLimit = latToMercatorY(85.0511);
	
	/** Value to convert latitude value to mercator coordinate
	 * 
	 * @param degrees latitude value
	 * @return mercator coordinate
	 */
	static double latToMercatorY(double degrees) {
	    double rad = Geo.toRadians(degrees);
	    double sec = 1 / Math.cos(rad);
	    // ln(sec φ + tan φ), the Mercator y for latitude φ.
	    return Math.log(sec + Math.tan(rad));
	}

	/** Inverse of latToMercatorY
	 * 
	 * @param mercatorY y value in Mercator coordinates
	 * @return degrees
	 */
	static double mercatorYToLat(double mercatorY) {
	    return Math.atan(sinh(mercatorY)) * 180.0 / Math.PI;
	}

	static double sinh(double x) {
		return (Math.pow(Math.E, x) - Math.pow(Math.E, -x)) / 2.0;
	}
	
	String fileExtension;
	
	/** Get file path for this tile
	 */
	public String getFilePath() {
		// The path starts with fileExtension, which carries its leading dot.
		return fileExtension + File.separatorChar + zoom + File.separatorChar + tileX + File.separatorChar + tileY + ".png";
	}
	
	public void setFromLatLon(double latitude, double longitude, int zoom) {
		// (2 << zoom - 1) is the number of tiles per axis at this zoom level
		double y = (1.0 - Math.log(Math.tan(Math.PI * latitude / 180.0)
				+ 1.0 / Math.cos(Math.PI * latitude / 180.0)) / Math.PI) / 2.0 * (2 << zoom - 1);
		// Shift binds looser than minus, so this is 1 << zoom. Zoom 2 gives 4 tiles, and longitude
		// 0 gives tileX 2. At zoom 0 the shift count masks to 31 and the factor is 0.
		tileX = (int)Math.floor((180.0 + longitude) / 360.0 * (2 << zoom - 1));
		tileY = (int)Math.floor(y);
		this.zoom = zoom;
	}
	
	MapTile2 cachedImage = null;
	
	public MapTile2 getImage() {
		if (cachedImage != null)
			return cachedImage;
		// The image shares the corner objects, so later computeBounds calls show through it.
		cachedImage = new MapTile2(getFilePath());
			
		cachedImage.northWest = topLeftCorner;
		cachedImage.southEast = bottomRightCorner;
		cachedImage.setCachedDiagonal(362);
		
		return cachedImage;
	}
	
	public int tileSize;

	public void computeBounds() {
		
		double tileSizeMercator = 1.0 / (1 << zoom);
		double tileYMercator = tileY * tileSizeMercator;
		double mercatorSizeY = 2.0 * mercatorLimit;
		// Rows run from +mercatorLimit down to -mercatorLimit. At zoom 1, row 0 spans from about
		// 85.0511 degrees to the equator.
		double tileNorthY = mercatorLimit - tileYMercator * mercatorSizeY;
		double tileSouthY = mercatorLimit - (tileYMercator + tileSizeMercator) * mercatorSizeY;
		
		double tileNorthLat = mercatorYToLat(tileNorthY);
		double tileSouthLat = mercatorYToLat(tileSouthY);

		// mercator projection uses equal longitude spans

		double tileSizeLat = 360.0 * tileSizeMercator;
		double tileWestLon = -180.0 + tileSizeLat * tileX;
		
		topLeftCorner.latitude = tileNorthLat;
		topLeftCorner.longitude = tileWestLon;
		bottomRightCorner.latitude = tileSouthLat;
		bottomRightCorner.longitude = tileWestLon + tileSizeLat;
	}
	
}
