package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

final class RenameClickListener implements DialogInterface.OnClickListener {
	
	final EditText input;	
	final TextInputDialog inputDialog;

	RenameClickListener(TextInputDialog dialog, EditText edittext) {
		inputDialog = dialog;
		input = edittext;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		String text = input.getText().toString();
		// Colons become &colon; because the title and text are joined with ":" for the listener.
		// Quotes and angle brackets are removed.
		String str = text.replace(":", "&colon;").replace("\"", "").replace("'", "").replace("<", "").replace(">", "");
		if (inputDialog.listener != null)
			inputDialog.listener.onFlagChanged(inputDialog.title+":"+str, true);
	}
}
