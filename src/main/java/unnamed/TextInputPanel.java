/*
 * Full-screen text entry made of a title bar, a label, a CursorTextView and an on-screen
 * UvKeyboard registered with this panel as its listener. onKey appends a character and onEnter2
 * removes the last one. Both push the text to the view, which redraws at once. Key and touch
 * events go straight to the keyboard. onBack and onCancel report the page title and the text to
 * the listener.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextInputPanel extends BaseScreen implements
		KeyEventHandler {

	/**
	 * label is the prompt drawn above the field. title, inherited, holds the page title that is
	 * reported with the text.
	 */
	String label;
	String text;

	CursorTextView textView = new CursorTextView("");
	UvKeyboard keyboard;
	Paint paint8 = new Paint();
	ImageOverlay titleBar = new ImageOverlay("gr1", false);
	
	public TextInputPanel(String pageTitle, String title, String defaultText, String charSet) {
		// A null default becomes empty so that the text operations below never see null.
		if(defaultText == null) defaultText = "";
		this.title = pageTitle;
		this.text = defaultText;
		this.label = title;

		setColor(ScreenRenderer.highlightColor);

		// Before setBounds the view has zero size, so this only stores the text.
		textView.setText(defaultText);
		
		keyboard = new UvKeyboard(charSet);
		keyboard.setListener(this);

		paint8.setTextSize(ScreenRenderer.scale2(15.0f));
		paint8.setAntiAlias(true);
	}

	@Override
	public void onEnter2() {
		// Removing from empty text leaves it empty.
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
		textView.setText(text);
	}

	@Override
	public void onKey(char c) {
		text += c;
		textView.setText(text);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// The keyboard fills the bottom 2/3 of the height in landscape and the bottom half in
		// portrait. Example: 800x480 gives a 320-pixel keyboard starting at y + 160. The text view
		// sits at the same place in both cases.
		boolean landscape = width > height;
		
		// The title bar is placed at the canvas origin, not at x,y.
		titleBar.setBounds(0, 0, width, (int)(24.0*ScreenRenderer.scale));
		if(landscape) {
			int kh = height*2/3;
			keyboard.setBounds(x, y + height - kh, width, kh);
			int rh3 = ScreenRenderer.scale(30);
			textView.setBounds(x, y + rh3, width, rh3);
		}
		else {
			int kh = height/2;
			keyboard.setBounds(x, y + height - kh, width, kh);
			int rh3 = ScreenRenderer.scale(30);
			textView.setBounds(x, y + rh3, width, rh3);
		}
	}

	@Override
	public boolean onKeyUp(char key, int code, boolean isRepeat) {
		return keyboard.onKeyUp(key, code, isRepeat);
	}
	
	@Override
	public boolean onTouchUp(int x, int y) {
		return keyboard.onTouchUp(x, y);
	}

	@Override
	public void onBack() {
		// Reports "title:text" with each colon in the text written as "&colon;", so the first
		// colon separates title from text. Back passes true, cancel passes false.
		if(listener != null) listener.onFlagChanged(title + ":" + text.replace(":","&colon;"), true);
	}
	
	@Override
	public boolean onTouchDown(int x, int y) {
		return keyboard.onTouchDown(x, y);
	}

	@Override
	public void onEnter() {
		// Nothing is drawn before layout gives a non-zero size.
		if(width == 0 || height == 0) return;

		redrawDefault();
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();

		titleBar.onEnter();

		// -1 is opaque white as an ARGB int.
		paint8.setColor(-1);
		Paint.FontMetrics fontMetrics = paint8.getFontMetrics();
		int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
		// Places the label baseline one text height plus 3 scaled pixels below the top of the
		// canvas.
		canvas.drawText(label, ScreenRenderer.scale(3), textHeight
				+ ScreenRenderer.scale(3), paint8);
		// Draw order is background, title bar, label, text view and then keyboard, so later parts
		// paint over earlier ones.
		textView.onEnter();
		keyboard.onEnter();
	}

	@Override
	public void onCancel() {
		if(listener != null) listener.onFlagChanged(title + ":" + text.replace(":","&colon;"), false);
	}
}
