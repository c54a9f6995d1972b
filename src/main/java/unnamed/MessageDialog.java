/*
 * Alert dialog with a single OK button wired to a DismissListener. showMessage builds and shows
 * one on the context stored by setAppContext, and shows nothing until that context has been set.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class MessageDialog extends AlertDialog {
	
	private static Context appContext;
	
	public MessageDialog(Context context){
		super(context);
		OnClickListener onClickListener = new DismissListener(this);
		setButton("OK", onClickListener);
	}
	
	public static void setAppContext(Context context){
		appContext = context;
	}
	
	public static void showMessage(CharSequence charsequence){
		if (appContext != null){
			MessageDialog messageDialog = new MessageDialog(appContext);
			messageDialog.setMessage(charsequence);
			messageDialog.show();
		}
	}

}
