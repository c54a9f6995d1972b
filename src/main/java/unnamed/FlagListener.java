/*
 * Callback that receives a named boolean flag together with its new value.
 */
package unnamed;

public interface FlagListener {
	void onFlagChanged(String name, boolean value);
}
