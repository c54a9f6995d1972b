/*
 * Maps each MapMode ordinal to a fixed case number from 1 to 5 so a switch can branch on stable
 * numbers; a constant missing at run time leaves its entry 0, since NoSuchFieldError is caught.
 */
package unnamed;

class ModeSwitchMap
{
	static final int[] $SwitchMap$unnamed$MapMode = new int[MapMode.values().length];

	static {
		try {
			$SwitchMap$unnamed$MapMode[MapMode.Free.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$MapMode[MapMode.Full.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$MapMode[MapMode.Focus.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$MapMode[MapMode.Follow.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$MapMode[MapMode.FocusOnUser.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
