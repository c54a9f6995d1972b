/*
 * Seven named colors that ColorUtils maps to integer codes and to Android color values.
 */
package unnamed;

public enum ColorName {
	white,
	gray,
	black,
	red,
	blue,
    green,
    pink
}
