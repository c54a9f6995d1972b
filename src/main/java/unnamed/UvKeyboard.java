/*
 * On-screen keyboard: static configure sets five row strings, matching lower and upper case sets
 * and ten digit-key mappings, and must run before construction, which adds one child per row
 * character, image sprites for '$', '^', '<' and '~' and text buttons for the rest. setBounds lays
 * keys out in width units and places a square popup in the centre. Taps come through onSample and
 * hardware keys through onKeyUp, which handles direct entry or multi-tap on 0-9, where a helper
 * thread commits the pending character after one second. Results go to the KeyEventHandler
 * listener.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class UvKeyboard extends ChildContainer implements SampleListener, Runnable 
{
	/**
	 * Static, so every keyboard instance shares the last configure call; null before it.
	 */
	static String rowOne;
	static String rowTwo;
	static String rowThree;
	static String rowFour;
	static String rowFive;
	static String lowerChars;
	static String upperChars;
	/**
	 * Maps the Integer key codes of KEYCODE_0 to KEYCODE_9 to the characters a key cycles through
	 * on repeated presses.
	 */
	static HashMap keyCodeMappings = new HashMap();
	static boolean directEntry = false;

	final int shiftWidth = 3;
	final int topMargin = 2;
	final int keyHeightUnits = 3;
	final int keyWidthUnits = 3;
	final int gapUnits = 2;

	boolean shifted = false;
	SelectableItem shiftKey;
	
	KeyEventHandler listener;

	String title2;
	
	public UvKeyboard(String caption)
	{
		title2 = caption;
		this.setColor(Color.rgb(0x44, 0x7c, 0xac));
		
		this.addKeys(rowOne);
		this.addKeys(rowTwo);
		this.addKeys(rowThree);
		this.addKeys(rowFour);
		this.addKeys(rowFive);
		
		repeatThread = new Thread(this);

		paint2.setAntiAlias(true);
	}
	
	/**
	 * Width units: ' ', '<' and '$' take 3, '^' and '~' take 2, any other character 1.
	 */
	int keyWidth(char ch)
	{
		return ch == ' ' || ch == '<' || ch == '$' 
			? 3 : ch == '^' || ch == '~' ? 2 : 1;
	}
	
	/**
	 * Example: "ab ^" gives 1 + 1 + 3 + 2 = 7 units.
	 */
	int textWidth(String txt)
	{
		int answer = 0;
		for(int i=0; i < txt.length(); i++) answer += keyWidth(txt.charAt(i));
		return answer;
	}
	
	void toggleShift()
	{
		shifted = !shifted;
		shiftKey.setSelected(shifted);
		updateShiftLabels(shifted);
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		// find factors that will draw it
		int wunits = Math.max(textWidth(rowOne), 
			Math.max(textWidth(rowTwo), 
				Math.max(textWidth(rowThree), 
					Math.max(textWidth(rowFour), 
						textWidth(rowFive)))));
		// Unit width is w over the widest row and unit height is h over 5 rows, with width capped
		// at height; e.g. w 300, widest row 12 units, h 100 gives 25 then 20.
		int my_wfact = w / wunits;
		int my_hfact = h / 5;
		if(my_wfact > my_hfact) my_wfact = my_hfact;
		
		// curPos indexes children in adding order; as the constructor adds rows in this order, the
		// summed row lengths give each row's first child.
		int curPos = 0;
		drawLabel(rowOne, curPos, my_wfact, my_hfact, 0);
		curPos += rowOne.length();
		int vertical = my_hfact;
		drawLabel(rowTwo, curPos, my_wfact, my_hfact, vertical);
		curPos += rowTwo.length();
		vertical += my_hfact;
		drawLabel(rowThree, curPos, my_wfact, my_hfact, vertical);
		curPos += rowThree.length();
		vertical += my_hfact;
		drawLabel(rowFour, curPos, my_wfact, my_hfact, vertical);
		curPos += rowFour.length();
		vertical += my_hfact;
		drawLabel(rowFive, curPos, my_wfact, my_hfact, vertical);
		
		// Square popup half the keyboard height, centred: x 0, y 0, w 300, h 100 gives a 50-pixel
		// square at (125, 25).
		int uSize = (h / 2); 
		popupRect = new IntRect(x + (w - uSize) / 2, y + (h - uSize) / 2, 
			uSize, uSize);
	}
	
	public void setListener(KeyEventHandler h)
	{
		this.listener = h;
	}
	
	void drawLabel(String keyLabel, int curPos, int my_wfact, int my_hfact, 
		int vertical)
	{
		int lblWidth = my_wfact * textWidth(keyLabel);
		// Centres the row using width, x and y as set by the super.setBounds call that opens
		// setBounds.
		int left = (width - lblWidth) / 2;
		
		for(int i=0; i < keyLabel.length(); i++) {
			
			char ch = keyLabel.charAt(i);
			
			int h_width = my_wfact * keyWidth(ch);
			
			SelectableItem ch_eh = (SelectableItem) children.elementAt(curPos);
			
			ch_eh.setBounds(x + left, y + vertical, h_width, my_hfact);
			
			++curPos;
			
			left += h_width;
		}
	}

  long lastPressTime = 0;
	/**
	 * Serves both as the multi-tap window in onKeyUp and as the commit delay in run.
	 */
	final long repeatIntervalMs = 1000; // 1.000000 seconds
  int repeatCount = 0;
  char pendingChar = 0;

	@Override
	public void onSample(Region2 topic) 
	{
		// Special keys go by title; any other title sends its first character, upper-cased when
		// shift is on, and then clears shift so it acts on one character only.
		if(topic.getTitle().equals("~"))
		{
			if(listener != null) listener.onCancel();			
		}
		else if(topic.getTitle().equals("$"))
		{
			if(listener != null) listener.onBack();			
		}
		else if(topic.getTitle().equals("^"))
		{
			toggleShift();
		}
		else if(topic.getTitle().equals("<"))
		{
			if(listener != null) listener.onEnter2();			
		}
		else
		{
			char ch0 = topic.getTitle().charAt(0);
			if(this.shifted) ch0 = Character.toUpperCase(ch0);
			
			shifted = false;
			shiftKey.setSelected(shifted);
			updateShiftLabels(shifted);
			
			if(listener != null) listener.onKey(ch0);		
		}
	}

	void updateShiftLabels(boolean shifted)
	{
		// Labels are swapped by index between the two sets, so lowerChars and upperChars must line
		// up; e.g. "abc"/"ABC" with shifted true turns label "b" into "B".
		String c1 = shifted ? lowerChars : upperChars;
		String c2 = shifted ? upperChars : lowerChars;
		
		for(int i=0; i < children.size(); i++)
		{
			Region2 r = (Region2) children.elementAt(i);
			if(!(r instanceof TextButton)) continue;
			TextButton tb = (TextButton) r;
			String title = tb.getText();
			// Only one-character text buttons are swapped; image sprites are not TextButtons and
			// are skipped.
			if(title.length() != 1) continue;
			
			int idx = c1.indexOf(title.charAt(0));
			if(idx < 0) continue;
			title = "" + c2.charAt(idx);
			tb.setText(title);
			tb.setTitle(title);
			tb.onEnter(); // redraw
		}
	}

	@Override
	public boolean onKeyUp(char ch, int keyCode, boolean shifted)
	{
		// Without a listener no key is handled and every key returns false.
		if(listener == null) return false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK || ch == '\b')
		{
			listener.onEnter2();
			return true;
		}
		
		// KEYCODE_8 is handled here as a shift toggle, before the multi-tap code below.
		if(keyCode == KeyEvent.KEYCODE_8)
		{
			toggleShift();
			return true;
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			listener.onBack();
			return true;
		}

		// Direct entry forwards any typable character at once but still returns false.
		if(this.directEntry)
		{
			if(isTypable(ch)) listener.onKey(ch);
			return false;
		}
		
    // multi-tap entry on the numeric keys
    if(ch == '\0') // if not AlphanumericKey
    {
  		// lastPressTime is updated on every key with no character, digit or not.
  		long currentPressTime = (new Date()).getTime();
  		long diffMillis = (currentPressTime - lastPressTime);
      lastPressTime = (new Date()).getTime();

			if(keyCode == KeyEvent.KEYCODE_0
				|| keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_2
				|| keyCode == KeyEvent.KEYCODE_3
				|| keyCode == KeyEvent.KEYCODE_4
				|| keyCode == KeyEvent.KEYCODE_5
				|| keyCode == KeyEvent.KEYCODE_6
				|| keyCode == KeyEvent.KEYCODE_7
				|| keyCode == KeyEvent.KEYCODE_8
				|| keyCode == KeyEvent.KEYCODE_9
				) {

				// Stops a waiting commit thread: cancelRequested plus interrupt makes run skip its
				// commit, join waits for it to end, and the lock stops the interrupt from landing
				// inside a commit.
				if(repeatThread != null) 
				{	
				  synchronized (this) { // stop popup thread

						cancelRequested = true;
				    repeatThread.interrupt();
				  }
				  try {
				    repeatThread.join();
				  } catch(InterruptedException ex) { }
				  cancelRequested = false;
				}
				
	      // Same key within 1000 ms advances the cycle, otherwise the old pending character is
	      // sent first. With mapping "abc2", presses give 'a', 'b', 'c', '2', then 'a' again
	      // through the modulo.
	      if(lastCode == keyCode && diffMillis < repeatIntervalMs) { 
	    
	      	repeatCount++;
	      } else { 

					if(pendingChar != 0) listener.onKey(pendingChar);
					pendingChar = 0;
					
	      	repeatCount = 0;
	      }
				// Null, and so a NullPointerException below, when configure got fewer than ten
				// mappings.
				String key_str = (String) keyCodeMappings.get
					(new Integer(keyCode));
				char chKey = key_str.charAt(repeatCount % key_str.length());
				// Uses the on-screen shift state (the field), not the shifted parameter.
				pendingChar = this.shifted ? 
					Character.toUpperCase(chKey) : 
						chKey;

				// One-character mappings are sent at once; longer ones wait for a new thread to
				// commit them after the interval unless another press cancels it.
				if(key_str.length() == 1)
				{
					listener.onKey(pendingChar);
					pendingChar = 0;
				}
				else
				{	
	      	repeatThread = new Thread(this); 
	      	repeatThread.start();
				}
	      
      	drawPopup();
       
				lastCode = keyCode;
			}
			else
			{
				// Resetting lastCode makes the next digit press start a new cycle.
				lastCode = 0;
				// Keys without a display label give '\0', which is not typable.
				String code_str = "" + new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getDisplayLabel();
				if(code_str != null && code_str.length() == 1)
				{
					char chKey = code_str.toLowerCase().charAt(0);
					if(isTypable(chKey))
					{
						// Here shifted is the method parameter, which hides the field.
						char typed = shifted ? Character.toUpperCase(chKey) : chKey;
						listener.onKey(typed);
					}
				}
			}
		} 
		return false;
	}
	
	void redrawKeys()
	{
		// Locks the shared canvas, the same lock drawPopup takes.
		synchronized (ScreenRenderer.getInstance().getCanvas()) 
		{
			for(int i=0; i < this.children.size(); i++) 		
				((Region2) children.elementAt(i)).onEnter();
		}
	}
	
	void addKeys(String keys) 
	{
		for(int i=0; i < keys.length(); i++)
		{
			char ch = keys.charAt(i);
			
			String fname = null;
			if(ch == '$') fname = "OK";
			if(ch == '^') fname = "SHIFT";
			if(ch == '<') fname = "BACKSPACE";
			if(ch == '~') fname = "CANCEL";

			if(fname == null) {
				TextButton tb = new TextButton("" + ch, "" + Character.toUpperCase(ch));
				tb.setListener(this);
				addChild(tb);
			}
			else {
				ToggleImageSprite tis = new ToggleImageSprite();
				tis.loadImage("kb_" + fname);
				tis.setTitle("" + ch);
				tis.setListener(this);
				this.addChild(tis);
				// shiftKey is set only if some row holds '^'; toggleShift and onSample call it
				// without a null check.
				if(ch == '^') shiftKey = tis;
			}
		}
	}
	
	boolean isTypable(char ch)
	{
		// Typable means present in any row or in upperChars after lower-casing, and not '^', '<'
		// or '$'; '~' is not excluded.
		char cc = Character.toLowerCase(ch);
		return cc != '^' && cc != '<' && cc != '$' && 
			(rowOne.indexOf(cc) >= 0
				|| rowTwo.indexOf(cc) >= 0
				|| rowThree.indexOf(cc) >= 0
				|| rowFour.indexOf(cc) >= 0
				|| rowFive.indexOf(cc) >= 0
				|| upperChars.indexOf(cc) >= 0
				);
	}	
	
  boolean cancelRequested = false;
  Thread repeatThread = null;
  Paint paint2 = new Paint();
   
	public static void configure(String row1, String row2, String row3, 
		String row4, String row5, String lowerCase, String upperCase, 
		String keys)
	{
		rowOne = row1;
		rowTwo = row2;
		rowThree = row3;
		rowFour = row4;
		rowFive = row5;
		lowerChars = lowerCase;
		upperChars = upperCase;
		
		keyCodeMappings.clear();
		// keys needs at least ten '|'-separated parts, e.g. "0|1|abc2|..."; with fewer the error
		// is logged and the map stays empty after the clear.
		String[] lst = splitString(keys, '|');
		if(lst.length < 10) 
			Log.e("Run.GPS", "UVKeyboard: key mappings: " + keys); 
		else
		{
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_0), lst[0]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_1), lst[1]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_2), lst[2]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_3), lst[3]); 
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_4), lst[4]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_5), lst[5]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_6), lst[6]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_7), lst[7]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_8), lst[8]);
			keyCodeMappings.put(new Integer(KeyEvent.KEYCODE_9), lst[9]);
		}
	}

	/**
	 * Splits on every delimiter keeping empty parts: "a||b" gives ["a", "", "b"], "a|" gives ["a",
	 * ""], no delimiter gives one element.
	 */
	static String[] splitString(String s, char delim)
	{
		Vector v = new Vector();
		for(;;) {		
			int pos = s.indexOf(delim);
			if(pos < 0) {
				v.add(s);
				return (String[]) v.toArray(new String[0]);
			}
			v.add(s.substring(0, pos));
			s = s.substring(pos+1);
		}
	}
	
	@Override
	public void onEnter()
	{
		redrawKeys();
		if(pendingChar != 0) drawPopup();
	}
		
	IntRect popupRect = new IntRect();
	
	void drawPopup()
	{
		// Skipped until popupRect has positive width and height.
		if(popupRect.width <= 0 || popupRect.height <= 0) return;
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		synchronized (canvas) 
		{
			// An empty gray box when nothing is pending, otherwise white with the pending
			// character.
			char rch = pendingChar == 0 ? ' ' : pendingChar;
			paint2.setColor(pendingChar == 0 ? Color.GRAY : Color.WHITE);
			paint2.setStyle(Paint.Style.FILL);
			canvas.drawRect(popupRect.x, popupRect.y, 
				popupRect.x + popupRect.width, 
				popupRect.y + popupRect.height, paint2);
			paint2.setColor(Color.BLACK);
			paint2.setStyle(Paint.Style.STROKE);
			canvas.drawRect(popupRect.x, popupRect.y, 
				popupRect.x + popupRect.width, 
				popupRect.y + popupRect.height, paint2);
			String atxt = "" + rch;
			// Text size is 0.44 of the popup height, e.g. 22 for a height of 50, passed through
			// atLeastOne.
			paint2.setTextSize(ScreenRenderer.atLeastOne
				(popupRect.height * 0.44f));
			paint2.setTypeface(Typeface.DEFAULT_BOLD);
			Rect bounds = new Rect();
			paint2.getTextBounds(atxt, 0, atxt.length(), bounds);
			int tx = popupRect.x + (popupRect.width - bounds.width()) / 2;
			// The baseline sits one text-bounds height below the popup top.
			int ty = popupRect.y + bounds.height(); 
			canvas.drawText(atxt, tx, ty, paint2);
		}
	}
		
	@Override
	public void run()
	{
    try { // wait a sec to see if there's another key press coming
    
      // A new key press interrupts this wait early.
      Thread.sleep(repeatIntervalMs);
    } catch(InterruptedException ex) { }
    
		// Commits only if not cancelled; a cancelled run just resets the flag, as onKeyUp also
		// does after join.
		if(repeatThread != null && !cancelRequested) 
		{
			synchronized (this) {
        
        if(pendingChar != 0) listener.onKey(pendingChar);
        pendingChar = 0;
				drawPopup();
			}
		}
		else cancelRequested = false;
	}
	
	/**
	 * Key code of the last digit press, 0 after any other key.
	 */
	int lastCode = 0;
}
