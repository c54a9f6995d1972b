package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Images by name, read from the assets as images/<name>.png and kept once loaded. A name without
 * a file gives a small transparent placeholder, so getImage never returns null.
 */
public class ImageCache {

	static Resources resources;
	static ImageCache instance;

	HashMap<String, BitmapWrapper> images = new HashMap<String, BitmapWrapper>();

	public static void init(Resources r) {
		resources = r;
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) instance = new ImageCache();
		return instance;
	}

	static String assetPath(String name) {
		return "images/" + name + ".png";
	}

	/**
	 * svg marks images drawn as icons rather than stretched backgrounds; both are read from the
	 * same PNG file, so the flag does not change the lookup.
	 */
	public synchronized BitmapWrapper getImage(String name, boolean svg) {
		BitmapWrapper image = images.get(name);
		if (image != null) return image;
		Bitmap bmp = null;
		if (resources != null) {
			try {
				InputStream in = resources.getAssets().open(assetPath(name));
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// no file for this name: the placeholder below is used
			}
		}
		if (bmp == null) bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		image = new BitmapWrapper(bmp, false);
		images.put(name, image);
		return image;
	}

	/**
	 * True when the assets hold a file for this name.
	 */
	public boolean hasImage(String name) {
		if (resources == null) return false;
		try {
			resources.getAssets().open(assetPath(name), AssetManager.ACCESS_STREAMING).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies a raw resource byte for byte into the file at path. Returns false if it fails.
	 */
	public boolean copyRawResourceToFile(int rawId, String path) {
		if (resources == null) return false;
		try {
			InputStream in = resources.openRawResource(rawId);
			OutputStream out;
			try {
				out = new FileOutputStream(path);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("Run.GPS", "Cannot copy raw resource to " + path, e);
			return false;
		}
	}

	/**
	 * Writes the named image as a PNG file. Returns true when saved; a name without an image file
	 * is not saved.
	 */
	public boolean saveImageAsPng(String name, String path) {
		if (!hasImage(name)) return false;
		Bitmap b = getImage(name, true).getBitmap();
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				return b.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("Run.GPS", "Cannot save image " + name, e);
			return false;
		}
	}
}
