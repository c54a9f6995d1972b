/*
 * Callback set for key input: a typed character plus enter, back and cancel actions.
 */
package unnamed;

public interface KeyEventHandler
{
	void onKey(char c);
	void onEnter2();
	void onBack();
	void onCancel();
}
