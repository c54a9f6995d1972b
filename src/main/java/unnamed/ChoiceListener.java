/*
 * Callback that receives a dialog id, whether OK was pressed, and the screen involved.
 */
package unnamed;

public interface ChoiceListener {
	
	public abstract void onChoice(String dialogId, boolean okPressed, BaseScreen baseScreen);

}
