/*
 * Converts between ColorName values, stored integer codes and Android color ints, and lightens or
 * darkens a color by shifting every channel by the same amount. getShadedColor chains the
 * name-to-color lookup with the brightness shift. colorCode and colorFromCode are inverses for all
 * seven names.
 */
package unnamed;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Shifts red, green and blue separately and clamps each to 0..255. Color.rgb makes the result
	 * opaque, so any alpha in the input is lost. Example: (250, 10, 100) shifted by +20 gives
	 * (255, 30, 120).
	 */
	public static int adjustBrightness(int color, int adjustment) {
		int r = Color.red(color);
		r += adjustment;
		if (r > 255)
			r = 255;
		if (r < 0)
			r = 0;

		int g = Color.green(color);
		g += adjustment;
		if (g > 255)
			g = 255;
		if (g < 0)
			g = 0;

		int b = Color.blue(color);
		b += adjustment;
		if (b > 255)
			b = 255;
		if (b < 0)
			b = 0;

		return Color.rgb(r, g, b);
	}

	public static int getColorValue(ColorName color) {
		int v;
		switch (color) {
		case white:
			v = Color.WHITE;
			break;
		case gray:
			v = Color.LTGRAY;
			break;
		case black:
			v = Color.BLACK;
			break;
		case red:
			v = Color.RED;
			break;
		case blue:
			v = Color.rgb(111, 113, 193);
			break;
		case pink:
			v = Color.rgb(255, 192, 203);
			break;
		// Green is the only constant without its own case, so it is the only value that reaches
		// this branch.
		default:
			v = Color.rgb(152, 251, 152);
			break;
		}

		return v;
	}

	public static int getShadedColor(ColorName color, int adjustment) {
		return adjustBrightness(getColorValue(color), adjustment);
	}

	public static ColorName colorFromCode(int code) {
		ColorName c;
		switch (code) {
		case 0:
			c = ColorName.white;
			break;
		case 1:
			c = ColorName.gray;
			break;
		case 2:
			c = ColorName.black;
			break;
		case 3:
			c = ColorName.red;
			break;
		case 4:
			c = ColorName.blue;
			break;
		case 6:
			c = ColorName.pink;
			break;
		// Code 5 and every code outside 0..6, including negatives, map to green. Codes 0 to 4 and
		// 6 match what colorCode produces.
		default:
			c = ColorName.green;
			break;
		}

		return c;
	}

	/**
	 * The name must match a constant exactly, including case. Any other string makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static ColorName colorFromName(String name) {
		return ColorName.valueOf(name);
	}

	public static int colorCode(String color) {
		ColorName c = colorFromName(color);
		int code;
		switch (c) {
		case white:
			code = 0;
			break;
		case gray:
			code = 1;
			break;
		case black:
			code = 2;
			break;
		case red:
			code = 3;
			break;
		case blue:
			code = 4;
			break;
		// The position of default does not matter in a switch: it catches only green (code 5), and
		// pink still reaches its own case below.
		default:
			code = 5;
			break;
		case pink:
            code = 6;
            break;
		}

		return code;
	}
}
