/*
 * Shows an Android alert dialog whose edit field starts with the given text. Ok hands the dialog
 * and field to RenameClickListener, and Cancel hands the dialog to DismissClickListener.
 * setContext must run before onShow, since the builder and field use the static context.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

public class TextInputDialog extends BaseScreen {

	static Context context;

	String title7, text;
	
	public static void setContext(Context activity) { 
		context = activity; 
	}
	
	public TextInputDialog(String action, String title7, String text, String hint) {
		// Null text becomes empty, so the edit field starts blank.
		if (text == null) text = "";
		this.title = action;
		this.text = text;
		this.title7 = title7;
	}

	@Override
	public void onShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title7);
		EditText input = new EditText(context);
		input.setText(text);
		builder.setView(input);
		builder.setPositiveButton("Ok", new RenameClickListener(this, input));
		builder.setNegativeButton("Cancel", new DismissClickListener(this));
		builder.show();
	}
}
