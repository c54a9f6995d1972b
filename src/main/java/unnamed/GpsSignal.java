/*
 * Four GPS signal states, from undefined through none and weak to good.
 */
package unnamed;

public enum GpsSignal {
	undefined, none, weak, good
}
