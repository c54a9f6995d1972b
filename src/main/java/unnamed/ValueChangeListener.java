/*
 * Callback that receives a changed value's id and the fromUI flag.
 */
package unnamed;

public interface ValueChangeListener
{
	void onValueChanged(String id, boolean fromUI);
}
