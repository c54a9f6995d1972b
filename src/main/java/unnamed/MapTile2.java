/*
 * Map image tile bounded by northWest and southEast corners, whose bitmap is decoded from the
 * map_images folder on first use. getDrawRect projects the corners through a MapView into a screen
 * rectangle and caches it until the view state changes. getBitmap, the size getters and recycle
 * share the lazily loaded bitmap, and getBitmap and recycle hold the tile's lock while doing so.
 * Size, diagonal, distance and ratio values are cached with zero meaning "not yet computed".
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Date;

public class MapTile2{

	public static String getImageDir() {
		String name = AppContext.getInstance().getDataDir() + File.separatorChar + "map_images";
		try{
			// mkdir creates only the last folder, so dataDir must already exist; the name is
			// returned even if creation failed.
			new File(name).mkdir();
		}
		catch(Exception ex){
			MessageDialog.showMessage("Failed to create directory " + name + ": " + ex.getMessage());
		}
		return name;
	}

	// screen rectangle of this tile; recomputed only when the view parameters change
	public IntRect getDrawRect(GeoPoint centerPosition,MapView mapView) {
		Offset offset = mapView.getMapCenter();
		// cachedRect is tested first, so lastCenter, which is still null on the first call, is
		// never dereferenced.
		if (cachedRect==null || lastCenter.latitude != centerPosition.latitude
		|| lastCenter.longitude != centerPosition.longitude 
		|| mapView.getMetersPerPixel() != lastZoom
		|| offset.x != lastScaleX || offset.y != lastScaleY
		|| mapView.getViewWidth() != lastWidth || mapView.getViewHeight() != lastHeight){
			lastCenter = centerPosition;
			lastZoom = mapView.getMetersPerPixel(); 
			lastScaleX = offset.x; 
			lastScaleY = offset.y;
			lastWidth = mapView.getViewWidth(); 
			lastHeight = mapView.getViewHeight();
			
			GeoPoint northEast=new GeoPoint();
			northEast.latitude = this.northWest.latitude;
			northEast.longitude = this.southEast.longitude;
			
			GeoPoint southWest=new GeoPoint();
			southWest.latitude = this.southEast.latitude;
			southWest.longitude = this.northWest.longitude;
			
			IntPoint nw = mapView.toPixelBetween(this.northWest, centerPosition);
			IntPoint se = mapView.toPixelBetween(this.southEast, centerPosition);
			IntPoint ne = mapView.toPixelBetween(northEast, centerPosition);
			IntPoint sw = mapView.toPixelBetween(southWest, centerPosition);
			
			// Each edge averages the two projected corners on that side. For example, nw (10,200),
			// sw (12,50), ne (110,198) and se (112,52) give left 11, top 199, right 111 and bottom
			// 51; with a view height of 480 the rectangle becomes (11, 281, 101, 149).
			int left = (nw.x + sw.x)>>1;
			int top = (nw.y + ne.y)>>1;
			int right = (ne.x + se.x)>>1;
			int bottom = (sw.y + se.y)>>1;
			
			// top is larger than bottom here, so y is flipped against the view height and both
			// sizes include the edge pixels.
			cachedRect = new IntRect(left,mapView.getViewHeight()-top,right-left+1,top-bottom+1);
		}
		return cachedRect;
	}
	private IntRect cachedRect;

	
	public String getFileName() {
		return this.fileName;
	}

	GeoPoint lastCenter;
	double lastZoom;
	double lastScaleX;
	double lastScaleY;
	int lastWidth,lastHeight;
	
	boolean bitmapFailed=false;
	public MapTile2(String fileName){
		this.fileName = fileName;
	}
	public GeoPoint northWest;
	public GeoPoint southEast;
	public long lastUsed=0;
	
	String fileName;
	Bitmap bitmap;
	
	/**
	 * Presetting the diagonal lets getDiagonal and getRatio answer without loading the bitmap.
	 */
	public void setCachedDiagonal(int c) {
		this.cachedDiagonal = c;
	}

	/**
	 * Boundaries count as inside; the tests require northWest to have the larger latitude and the
	 * smaller longitude.
	 */
	public boolean containsPoint(GeoPoint point) {
		if (point.latitude < this.southEast.latitude) return false;
		if (point.latitude > this.northWest.latitude) return false;
		if (point.longitude < this.northWest.longitude) return false;
		if (point.longitude > this.southEast.longitude) return false;
		return true;
	}

	
	/**
	 * Treats from as the north-west corner and to as the south-east corner of the query box; boxes
	 * that only touch on an edge still overlap.
	 */
	public boolean overlaps(GeoPoint from, GeoPoint to) {
		if (this.northWest.latitude < to.latitude) return false;
		if (this.southEast.latitude > from.latitude) return false;
		if (this.northWest.longitude > to.longitude) return false;
		if (this.southEast.longitude < from.longitude) return false;
		return true;
	}


	public boolean isBitmapFailed() {
		return this.bitmapFailed;
	}

	String errorMessage;
	public String getErrorMessage() {
		return this.errorMessage;
	}

	
	public Bitmap getBitmap() {
		synchronized(this){
			
			// bitmapFailed is set only when decoding throws. BitmapFactory.decodeFile returns null
			// for an unreadable file, which leaves the flag false, so the next call tries again.
			if (this.bitmap == null && !this.bitmapFailed) {
				try{
					String file = AppContext.getInstance().getDataDir() + File.separatorChar + "map_images" + File.separatorChar + fileName;
					bitmap = BitmapFactory.decodeFile(file);
				}
				catch(Throwable ex){
					bitmapFailed = true;
					errorMessage = ex.getMessage();
				}
			}
			// The timestamp is refreshed on every call, including calls that return null.
			lastUsed = new Date().getTime();
			return this.bitmap;
		}
	}

	public boolean hasBitmap() {
		return this.bitmap != null;
	}

	
	int cachedRatio=0;
	public int getRatio() {
		// Zero doubles as "not cached", so a tile whose bitmap won't load recomputes on every
		// call. For example, a 300x400 bitmap has a diagonal of 500, and with a distance of 2000
		// the ratio is 250.
		if (this.cachedRatio != 0) return cachedRatio;
		if (this.getDistance()==0) return 0;
		cachedRatio = this.getDiagonal()*1000/this.getDistance();
		return cachedRatio;
	}

	int cachedDiagonal=0;
	public int getDiagonal() {
		if (this.cachedDiagonal != 0) return cachedDiagonal;
		Bitmap bmp = this.getBitmap();
		if (bmp==null) return 0;
		this.cachedDiagonal = (int) Math.sqrt(bmp.getWidth() * bmp.getWidth() + bmp.getHeight() * bmp.getHeight());
		return cachedDiagonal;
	}
	
	int cachedDistance=0;
	public int getDistance() {
		if (this.cachedDistance != 0) return cachedDistance;
		// Measured across the tile's diagonal corners and truncated to int, in whatever unit
		// Geo.haversineDistance returns.
		this.cachedDistance = (int) Geo.haversineDistance(
				this.northWest.latitude, this.northWest.longitude,
				this.southEast.latitude, this.southEast.longitude);
		return cachedDistance;
	}

	int cachedWidth=0;
	public int getWidthPx() {
		// Calling this may decode the bitmap and update lastUsed, both through getBitmap.
		if (this.cachedWidth != 0) return this.cachedWidth;
		Bitmap bmp = this.getBitmap();
		if (bmp==null) return 0;
		this.cachedWidth = bmp.getWidth();
		return this.cachedWidth;
	}
	int cachedHeight=0;
	public int getHeightPx() {
		if (this.cachedHeight != 0) return this.cachedHeight;
		Bitmap bmp = this.getBitmap();
		if (bmp==null) return 0;
		this.cachedHeight = bmp.getHeight();
		return this.cachedHeight;
	}

	/**
	 * Frees the pixel memory. bitmapFailed and the cached sizes are kept, so a later getBitmap
	 * decodes the file again while the size getters still answer from the cache.
	 */
	public void recycle() {
		synchronized(this){
			if (bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
			lastUsed = 0;
		}
	}
	
}
