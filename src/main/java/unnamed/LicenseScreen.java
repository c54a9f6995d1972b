/*
 * A license status screen showing a background, a logo and a column of texts above two buttons.
 * The texts include the hashed device id and a status line built from the stored code and the
 * remaining days. The enter button raises a warning dialog. The back button reports a flag change
 * to the listener unless the days left are negative and the stored code is below 4. Touches go to
 * both buttons and the text container, and onEnter draws the parts back to front.
 */
package unnamed;

import android.graphics.Color;
import android.view.KeyEvent;

public class LicenseScreen extends BaseScreen implements SampleListener
	{
	ChildContainer content = new ChildContainer();
	
	ImageOverlay logoImage = new ImageOverlay("logo_trainer_uv", true);
	protected TextButton enterButton = new TextButton(Translations.getString(278));
	protected TextButton backButton = new TextButton(Translations.getString(73));
	protected ImageOverlay backgroundImage = new ImageOverlay("abg", false);
		
	MultiLineTextView titleText = new MultiLineTextView(Translations.getString(730));
	MultiLineTextView messageText = new MultiLineTextView(Translations.getString(280));
	CursorTextView deviceIdField = new CursorTextView(LicenseManager.groupByFours(new LicenseManager().getHashedDeviceId())); 
	MultiLineTextView statusText = new MultiLineTextView("");
	MultiLineTextView hintText = new MultiLineTextView(Translations.getString(289));
	MultiLineTextView versionText = new MultiLineTextView(Translations.getString(287) + " " + AppContext.VERSION + " build " + AppContext.versionCode + ", " + Translations.getString(288));
	MultiLineTextView noticeText = new MultiLineTextView(Translations.getString(698));
	
	public LicenseScreen()
		{
		enterButton.setListener(this);
		backButton.setListener(this);
		
		titleText.setTextColor(Color.WHITE);
		titleText.setFontSize(ScreenRenderer.scale2(8));
		
		messageText.setTextColor(Color.WHITE);
		messageText.setFontSize(ScreenRenderer.scale2(8));

		statusText.setTextColor(Color.WHITE);
		statusText.setFontSize(ScreenRenderer.scale2(8));

		String statusS = Translations.getString(282) + " ";
		LicenseManager lm = new LicenseManager();
	    // The stored code picks the status text: 4, 5 and 6 each clear the hint, and 4 also
	    // disables the enter button. Any other value shows the days-left text.
	    int status = lm.readStoredCode(); 
	    			
		if(status == 4)
			{
			statusS += Translations.getString(734);
			hintText.setText("");
			enterButton.setEnabled(false);
			} else						
		if(status == 5)
			{
			statusS += Translations.getString(283); 
			hintText.setText("");
			} else		
		if(status == 6)
			{
			statusS += Translations.getString(284);
			hintText.setText("");
			} else
			{
            // "$d" in the template is replaced by computeDaysLeft, so 12 days puts "12" in its
            // place.
            statusS += Translations.getString(285) + " " + Translations.getString(286).replace("$d",  String.valueOf(lm.computeDaysLeft()));
			}						
		statusText.setText(statusS);
		
		versionText.setTextColor(Color.WHITE);
		versionText.setFontSize(ScreenRenderer.scale2(8));

		hintText.setTextColor(Color.WHITE);
		hintText.setFontSize(ScreenRenderer.scale2(8));
		
		noticeText.setTextColor(Color.WHITE);
		noticeText.setFontSize(ScreenRenderer.scale2(8));
		
		deviceIdField.setCursorVisible(false);
		
		content.addChild(titleText);
		content.addChild(messageText);
		content.addChild(deviceIdField);
		content.addChild(statusText);
		content.addChild(hintText);
		content.addChild(versionText);
		content.addChild(noticeText);
		}
		
	@Override
	public void setBounds(int x, int y, int width, int height)
		{
		super.setBounds(x, y, width, height);
	
		backgroundImage.setBounds(x, y, width, height);
		
    	int d = ScreenRenderer.scale(2);
		logoImage.setBounds(x + d, y + d, ScreenRenderer.scale(195), ScreenRenderer.scale(39));
		
		// The content block is the largest centered square: for 800 by 480, size is 480, left 160
		// and y 0.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		// The incoming y is replaced here, so the texts are placed from the top of the screen, not
		// from the bounds' y.
		y = (height - size) / 2;
		content.setBounds(left, y, size, size);
		
		// The texts then stack downward, each starting below the height of the one before.
		y += ScreenRenderer.scale(35);		
		titleText.setBounds(x + d, y, width - d * 2, ScreenRenderer.scale(55));

		y += titleText.getHeight() + d;
		messageText.setBounds(left + d, y, size - 2 * d, ScreenRenderer.scale(22));

		y += messageText.getHeight() + d;
		// The device id field is inset by 15 d on each side of the square.
		deviceIdField.setBounds(left + 15 * d, y, size - 30 * d, ScreenRenderer.scale(26));
		
		y += deviceIdField.getHeight() + d;
		statusText.setBounds(x + d, y, width - d * 2, ScreenRenderer.scale(17));

		y += statusText.getHeight();
		hintText.setBounds(x + d, y, width - d * 2, ScreenRenderer.scale(17));
			
		y += hintText.getHeight();
		versionText.setBounds(x + d, y, width - d * 2, ScreenRenderer.scale(17));

		y += versionText.getHeight();
		noticeText.setBounds(x + d, y, width - d * 2, ScreenRenderer.scale(17));
		
		y += noticeText.getHeight();
		
		// Buttons are 110 by 30 at the renderer scale and sit 2 pixels from the bottom.
		int w = (int)(110.0 * ScreenRenderer.scale);
		int h = (int)(30.0 * ScreenRenderer.scale);
		
		if(backButton != null)
            {
            enterButton.setBounds(2, height - h - 2, w, h);
            backButton.setBounds(width - w - 2, height - h - 2, w, h);
            } else
            {
            enterButton.setBounds((width - w) / 2, height - h - 2, w, h);
            }
		}

	@Override
	public void onSample(Region2 e) 
		{
		// enter code
		if(e == enterButton) 
			{
			ScreenRenderer.getInstance().showWarning("enterLicenceNow", Translations.getString(291), Translations.getString(731));
			} else
			
		// back	
		if(e == backButton)
			{
			LicenseManager lm = new LicenseManager(); 
			// When leaving is blocked, a message is shown and the listener is not notified.
			if((lm.computeDaysLeft() < 0) && (lm.readStoredCode() < 4)) 
				ScreenRenderer.getInstance().showMessage(Translations.getString(285), Translations.getString(732));
                else if(listener != null) listener.onFlagChanged(title, true);
			} 
		}

	@Override
	public boolean onKeyUp(char character, int keyCode, boolean longClick) 
		{
		// the physical back button of the device clicks the back button
		if((keyCode == KeyEvent.KEYCODE_BACK) && (backButton != null))
			{
			backButton.notifyListener();
			return true;
			}
		else if(content != null) content.onKeyUp(character, keyCode, longClick);
		return false;
	}
	
	@Override
	public boolean onTouchUp(int x, int y) 
		{
		// Every child gets the event, and the screen always reports it as handled.
		enterButton.onTouchUp(x, y);
		if(backButton != null) backButton.onTouchUp(x, y);
		if(content != null) content.onTouchUp(x, y);
		return true;
		}
	
	@Override
	public boolean onTouchDown(int x, int y) 
		{
		enterButton.onTouchDown(x, y);
		if(backButton != null) backButton.onTouchDown(x, y);
		if(content != null) content.onTouchDown(x, y);		
		return true;
		}
	
	@Override
	public void onEnter()
		{
		// The background is drawn first so the logo, texts and buttons appear on top.
		backgroundImage.onEnter();
		logoImage.onEnter();
		content.onEnter();
		enterButton.onEnter();
		backButton.onEnter();
		}
	}
