/*
 * Scrollable list screen of SelectableItems with a header, a footer, an OK button, an optional
 * cancel button and a scroller column on the right. Items are added with addItem or insertItem,
 * and setBounds then derives rows per page and lays the rows out. redraw takes one of two paint
 * paths. When scrollMode is true, onEnter paints every row once into the renderer's buffer canvas
 * through drawOffscreen, and drawFixed copies the window at scrollOffset. Otherwise drawScrollable
 * repositions and repaints only the visible rows. Touch, drag and D-pad input move selectedIndex
 * and firstVisibleIndex past HorizontalLineWidget separators, and taps reach the FlagListener
 * through onSample.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.util.Vector;

public class ItemListPanel extends BaseScreen implements SampleListener {
	/**
	 * Shared by all instances and only ever raised, by setBounds, to pageCount + 1, capped at
	 * maxRowsLimit.
	 */
	public static int maxVisibleRows = 5;
	protected int rowWidth;
	protected int listHeight;
	protected	TextButton okButton;
	protected	TextButton cancelButton;
	protected int itemHeight;
	public final int maxRowsLimit = 8;
	/**
	 * True makes redraw use drawFixed, which copies a pre-painted buffer window; false makes it
	 * use drawScrollable. setBounds sets it to false once maxVisibleRows would pass maxRowsLimit.
	 */
	protected boolean scrollMode = true;
	protected int headerHeight = ScreenRenderer.scale(24);
	protected int footerHeight = 0;
	/**
	 * Index of the top visible row; setFirstVisible keeps scrollOffset at this index times
	 * itemHeight, while drags through setScrollOffset can leave scrollOffset between rows.
	 */
	protected int firstVisibleIndex = 0;
	protected int scrollOffset = 0;
	/**
	 * Starts at 1 so that insertItem can compute pageCount before the first setBounds.
	 */
	protected int rowsPerPage = 1;
	/**
	 * Ceiling of the item count over rowsPerPage; a value above 1 enables paging, dragging and the
	 * scroll thumb.
	 */
	protected int pageCount = 0;  
	protected int selectedIndex = 0;
	protected Paint paint3 = new Paint();
	protected ToggleImageSprite scrollUpButton;
	protected ToggleImageSprite scrollDownButton;
	protected int highlightColor = Color.rgb(0xC6, 0xCC, 0xE2);
	protected int backgroundColor = Color.rgb(0xEE, 0xF0, 0xF6);
	protected final Vector items  = new Vector();
	protected ImageOverlay headerBar;
	protected ImageOverlay footerBar;
	protected String title5;
	protected String selectedName;
	/**
	 * Counts the added items that are not separators; selectNext and selectPrevious return early
	 * when it is zero, so their separator-skipping recursion cannot run forever on a list of
	 * separators only.
	 */
	protected int selectableCount = 0;
	/**
	 * Touch-down point and last drag y; onTouchMove uses them to tell a vertical drag from a tap
	 * and to scroll by the difference.
	 */
	int dragStartX;
	int dragStartY;
	int lastDragY;
	/**
	 * Set by onTouchDown inside the list area; the next onTouchUp clears it.
	 */
	boolean pressed = false;
	/**
	 * Set once a touch move has become a vertical drag, so that onTouchUp swallows the release and
	 * no button or row fires.
	 */
	boolean dragged = false;

	/**
	 * Builds the header and footer bars, the buttons and the auto-repeating scroll arrows, all
	 * reporting to this panel. The cancel button exists only when cancelTitle is non-null, and the
	 * other methods guard against its absence.
	 */
	public ItemListPanel(String title, String heading, String selectedName, String okTitle,
			String cancelTitle) {
		this.title = title;
		this.title5 = heading;
		this.selectedName = selectedName;
		setColor(Color.rgb(0xE0, 0xE8, 0xF8));
		headerBar = new ImageOverlay("gr1", false);
		footerBar = new ImageOverlay("gr1", false);
		okButton = new TextButton(okTitle);
		okButton.setListener( this);
		if (cancelTitle != null) {
			cancelButton = new TextButton(cancelTitle);
			cancelButton.setListener( this);
		}
		scrollUpButton = new ToggleImageSprite();
		scrollUpButton.loadImage("up");
		scrollUpButton.setListener(this);
		scrollUpButton.setColor(color);
		scrollUpButton.setAutoRepeat(true);
		scrollUpButton.setDrawOnMap(true);
		scrollDownButton = new ToggleImageSprite();
		scrollDownButton.loadImage("down");
		scrollDownButton.setListener(this);
		scrollDownButton.setColor(color);
		scrollDownButton.setAutoRepeat(true);
		scrollDownButton.setDrawOnMap(true);
		itemHeight = ScreenRenderer.scale(28);
	}

	public void redraw() {
		if ( scrollMode)
			drawFixed();
		else
			drawScrollable();
	}

	/**
	 * Lays out the buttons, the bars and the two scroll arrows, each arrow half the list height,
	 * then derives listHeight, rowWidth and paging. A 480-pixel panel with a 24-pixel header, a
	 * 32-pixel footer bar and 28-pixel rows gives listHeight 424 and rowsPerPage 15; with 40 items
	 * pageCount is 3.
	 */
	public void setBounds(int supX, int supY, int supW,
			int supH) {
		super.setBounds(supX, supY, supW, supH);
		int dw = (int)(110.0 * ScreenRenderer.scale);
		int dh = (int)(27.0 * ScreenRenderer.scale);
		okButton.setBounds(ScreenRenderer.scale(3), supH
			- dh - 2, dw, dh);
		if ( cancelButton != null)
			cancelButton.setBounds(supW - dw -
					ScreenRenderer.scale(3), supH
				- dh - 2, dw, dh);

		headerBar.setBounds(0, 0, supW, headerHeight);
		int len = (int) (32.0 * ScreenRenderer.scale);
		footerBar.setBounds(0, supH - len,
				supW, len);
		int scrollerSize = ScreenRenderer.scale(15);
		int usableHeight = supH - headerBar.getHeight()
				- footerBar.getHeight() - footerHeight;
		int scrollHeight = usableHeight / 2;
		scrollUpButton.setBounds(supW
				- scrollerSize,
				headerBar.getHeight(),
				scrollerSize, scrollHeight);
		scrollDownButton.setBounds(supW
				- scrollerSize,
				headerBar.getHeight()
				+ scrollHeight,
				scrollerSize, scrollHeight);

		listHeight =  supH - headerBar.getHeight()
				- footerBar.getHeight() - footerHeight;
		rowWidth = supW - scrollerSize;
		rowsPerPage = listHeight / itemHeight; 
		pageCount = (items.size() + rowsPerPage - 1) / rowsPerPage;
		// A list that fits on one page is scrolled back to the top.
		if (pageCount == 1 )
			setFirstVisible(0);
		// Raising maxVisibleRows calls ensureBuffers with the screen size; past maxRowsLimit the
		// panel stops using the pre-painted buffer and draws through drawScrollable.
		if ( pageCount + 1 > maxVisibleRows) {
			maxVisibleRows = pageCount + 1;
			if ( maxVisibleRows > maxRowsLimit) {
				maxVisibleRows = maxRowsLimit;
				scrollMode = false;
			}
			else
				ScreenRenderer.getInstance().ensureBuffers(ScreenRenderer.getScreenWidth(), ScreenRenderer.getScreenHeight());
		}
		// Moves the selection off a separator before the rows are laid out; invalidated makes the
		// next onEnter repaint the offscreen buffer.
		keepSelectionVisible();
		layoutItems();
		invalidated = true;
	}

	/**
	 * Index -1 appends and, when the item's title equals selectedName, selects it and scrolls it
	 * to the top. An explicit index inserts the item without changing selectedIndex. The list
	 * changes under its own lock, the same lock the painting and input methods take to copy it.
	 */
	public void insertItem(int index, SelectableItem item) {
		item.setColor(color);
		item.setListener(this);
		item.setDrawOnMap(true);
		synchronized ( items) {
			if ( index == -1) {
				if ( selectedName != null && selectedName.equals(item.getTitle())) {
					selectedIndex = items.size();
					setFirstVisible(selectedIndex);
				}
				items.add(item);
			}
			else
				items.insertElementAt(item, index);
			pageCount = (items.size() + rowsPerPage - 1) / rowsPerPage;
			if ( !(item instanceof HorizontalLineWidget))
				selectableCount++;
		}
	}

	/**
	 * The scroll arrows page and repaint. OK and cancel report the panel title with true or false,
	 * and a row reports title:rowTitle with true. Nothing is reported while no listener is set.
	 */
	public void onSample(Region2 event) {
		if ( event == scrollUpButton ) {
			pageUp();
			redraw();
		} else if ( event == scrollDownButton) {
			pageDown();
			redraw();
		} else if ( event == okButton) {
			if ( listener != null)
				listener.onFlagChanged(title, true);
		} else if ( event == cancelButton) {
			if ( listener != null)
				listener.onFlagChanged(title, false);
		} else if (event instanceof SelectableItem) {
			if ( listener != null)
				listener.onFlagChanged(title + ":" + ((SelectableItem)event).getTitle(), true);
		}
	}
	
	public void addItem(SelectableItem item) {
		insertItem( -1, item);
	}

	/**
	 * Center activates the selected row through its notifyListener, and Menu acts like the OK
	 * button. Other keys return false so the caller can handle them.
	 */
	public boolean onKeyUp(char ucChar, int keycode, boolean keyDown) {
		if ( keycode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// The rows are copied to an array under the lock, so the work on each row runs without
			// holding it.
			SelectableItem [] items2 = new SelectableItem[items.size()];
			synchronized ( items) {
				items2 = (SelectableItem []) items.toArray(items2);
			}
			if ( selectedIndex >= 0 && selectedIndex < items2.length)
				items2[selectedIndex].notifyListener();
			redraw();
			return true;
		}
		if ( keycode == KeyEvent.KEYCODE_MENU) {
			okButton.notifyListener();
			return true;
		}
		return false;
	}

	/**
	 * A release that ends a drag is consumed, with a repaint only outside scrollMode. Otherwise
	 * the release goes to the first button that accepts it, or else to every row. In scrollMode y
	 * is shifted by scrollOffset because the rows there keep their unscrolled layout positions.
	 * Always returns true.
	 */
	public boolean onTouchUp(int vx, int vy) {
		if ( pressed) {
			pressed = false;
			if ( dragged) {
				if ( ! scrollMode)
					redraw();
				return true;
			}
		}
		if ( okButton.onTouchUp(vx, vy)) {
		}
		else if ( cancelButton != null
				&& cancelButton.onTouchUp(vx, vy)) {
		}
		else if ( (scrollUpButton
				.onTouchUp(vx, vy))
				|| scrollDownButton
				.onTouchUp(vx, vy)) {
		} else {
			SelectableItem [] items2 = new SelectableItem[items.size()];
			synchronized ( items) {
				items2 = (SelectableItem []) items.toArray(items2);
			}
			for (int i = 0; i < items2.length; i++) {
				if ( items2[i].contains(vx, 
					scrollMode ? scrollOffset + vy : vy)
					&& ! (items2[i] instanceof HorizontalLineWidget))
					setSelected(i);
				items2[i].onTouchUp(vx, 
					scrollMode ? scrollOffset + vy : vy);
			}
			redraw();
		}
		return true;
	}

	/**
	 * Scrolls to a row boundary, so index 3 with 28-pixel rows gives scrollOffset 84. There is no
	 * clamping here; pageUp corrects a negative index afterwards.
	 */
	protected void setFirstVisible(int index) {
		firstVisibleIndex = index;
		scrollOffset = firstVisibleIndex * itemHeight;
	}
	
	/*
	 * selects the item with the given name and scrolls it into view
	 */
	public void selectByName( String name) {
		// j always equals i here, so found is the list index. The match is selected, and the view
		// is scrolled so that it sits two rows below the top when possible.
		int found = -1;
		synchronized ( items) {
			for (int i = 0, j = 0; i < items.size(); i++, j++) {
				if (((SelectableItem) items.elementAt(i)).getTitle()
						.equals(name)) {
					found = j;
					break;
				}
			}
		}
		if ( found >= 0) {
			setSelected(found);
			setFirstVisible(found);
			if (firstVisibleIndex >= 2)
				setFirstVisible(firstVisibleIndex - 2);
		}
		redraw();
	}

	/**
	 * Up and down move the selection, wrapping and skipping separators. Left and right go to the
	 * selected row's onKeyUp, and its result is returned.
	 */
	public boolean onKeyDown(char keyCode, int keyCode2, boolean repeat) {
		if (keyCode2 == KeyEvent.KEYCODE_DPAD_DOWN) {
			selectCurrentNext();
			return true;
		} else if (keyCode2 == KeyEvent.KEYCODE_DPAD_UP) {
			selectCurrentPrevious();
			return true;
		} else if (keyCode2 == KeyEvent.KEYCODE_DPAD_LEFT
		|| keyCode2 == KeyEvent.KEYCODE_DPAD_RIGHT) {
			SelectableItem [] items2 = new SelectableItem[items.size()];
			synchronized ( items) {
				items2 = (SelectableItem []) items.toArray(items2);
			}
			if ( selectedIndex >= 0 && selectedIndex < items2.length) {
				boolean value = items2[selectedIndex].onKeyUp(keyCode, keyCode2, repeat);
				redraw();
				return value;
			}
		}
		return false;
	}

	/**
	 * Every button and every row sees the press, the rows with y shifted by scrollOffset in
	 * scrollMode, and the row under the press becomes selected unless it is a separator. Drag
	 * tracking starts only when there is more than one page and the press lies in the list area
	 * left of the scroller column.
	 */
	public boolean onTouchDown(int vx, int vy) {
		okButton.onTouchDown(vx, vy);
		if (cancelButton != null)
			cancelButton.onTouchDown(vx, vy);
		scrollUpButton.onTouchDown(vx, vy);
		scrollDownButton.onTouchDown(vx, vy);
		SelectableItem [] items2 = new SelectableItem[items.size()];
		synchronized ( items) {
			items2 = (SelectableItem []) items.toArray(items2);
		}
		for (int i = 0; i < items2.length; i++) {
			if ( items2[i].contains(vx, 
				scrollMode ? scrollOffset + vy : vy)
				&& ! (items2[i] instanceof HorizontalLineWidget))
				setSelected(i);
			items2[i].onTouchDown(vx, 
				scrollMode ? scrollOffset + vy : vy);
		}
		if ( pageCount > 1 && vx < width - scrollUpButton.getWidth()
				&& vy > headerBar.getHeight()
				&& vy < height - footerBar.getHeight() - footerHeight) {
			dragStartX = vx;
			dragStartY = vy;
			lastDragY = vy;
			pressed = true;
			dragged = false;
		}
		redraw();
		return true;
	}

	/**
	 * Draws the bars, the buttons and the heading title5 on the screen canvas. Then, in scrollMode
	 * with invalidated set, it paints all rows into the buffer once before redraw copies the
	 * visible window. Nothing happens until the panel has a size and the renderer has a canvas.
	 */
	public void onEnter() {
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		if ( canvas == null || width == 0 || height == 0)
			return;
		synchronized ( canvas) {
			headerBar.onEnter();
			footerBar.onEnter();
			okButton.onEnter();
			if ( cancelButton != null)
				cancelButton.onEnter();
			paint3.setColor(Color.WHITE);
			paint3.setTextSize(ScreenRenderer.scale2(15));
			Paint.FontMetrics fm = paint3.getFontMetrics();
			// The font height, bottom minus top, serves as the heading's baseline y.
			int dy = (int)(fm.bottom - fm.top);
			canvas.drawText(title5, ScreenRenderer.scale(3), dy, paint3);
			if ( invalidated) {
				if ( scrollMode) {
					drawOffscreen();
					invalidated = false;
				}
			}
			redraw();
		}
	}

	/**
	 * Clamps a drag offset to 0 through (size-1)*itemHeight-1 and derives the top row from it.
	 * With 10 rows of 28 pixels, 300 becomes 251 and firstVisibleIndex 8, and -5 becomes 0.
	 */
	void setScrollOffset(int value) {
		if ( value < 0)
			value = 0;
		else {
			int max = (items.size() - 1) * itemHeight;
			if ( value >= max)
				value = max - 1;
		}
		firstVisibleIndex  = value / itemHeight;
		this.scrollOffset = value;
	}

	/**
	 * A press that moves more than 4 pixels vertically, and more vertically than horizontally,
	 * becomes a drag that scrolls by twice the finger movement. Moving down 10 pixels lowers
	 * scrollOffset by 20, so the content follows the finger. Any other move goes to the rows, and
	 * a repaint follows only if a row consumed it.
	 */
	public boolean onTouchMove(int vx, int vy) {
		boolean value = false;
		int dx = Math.abs( dragStartX - vx);
		int dy = Math.abs( dragStartY - vy);
		if ( pressed && dy > 4 && dy > dx) {
			dragged = true;
			int scrollY = vy - lastDragY;
			setScrollOffset(scrollOffset - scrollY * 2);
			lastDragY = vy;
			value = true;
			if ( scrollMode)
				redraw();
		}
		else {
			SelectableItem [] items2 = new SelectableItem[items.size()];
			synchronized ( items) {
				items2 = (SelectableItem []) items.toArray(items2);
			}
			for (int i = 0; i < items2.length; i++) {
				value |= items2[i].onTouchMove(vx, 
					scrollMode ? scrollOffset + vy : vy);
			}
			if ( value)
				redraw();
		}
		return value;
	}

	/**
	 * Takes an unscaled height and scales it like the constructor's default. It must come before
	 * setBounds, which derives rowsPerPage from itemHeight.
	 */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = ScreenRenderer.scale(itemHeight);
	}

	/**
	 * Advances the selection, wrapping to the first row and scrolling to the top, or scrolling one
	 * row when the selection passes the bottom of the page. Separators are skipped by recursing.
	 */
	protected void selectNext(int i, int j) {
		if ((items.size() == 0 || selectableCount == 0))
			return;
		selectedIndex++;
		if (selectedIndex >= items.size()) {
			selectedIndex = 0;
			setFirstVisible(0);
		} else if (selectedIndex >= firstVisibleIndex + rowsPerPage) {
			setFirstVisible(firstVisibleIndex + 1);
		}
		SelectableItem line = (SelectableItem) items.elementAt(selectedIndex);
		if (line instanceof HorizontalLineWidget)
			selectNext(i, j);
		else
			redraw();
	}

	/**
	 * Moves the selection back, wrapping to the last row. After a wrap the view starts at that
	 * last row when the list is longer than a page, and otherwise at the top. Separators are
	 * skipped by recursing.
	 */
	protected void selectPrevious(int i, int j) {
		if ((items.size() == 0 || selectableCount == 0))
			return;
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = items.size() - 1;
			setFirstVisible(selectedIndex >= rowsPerPage			
				? selectedIndex : 0);
		} else if (selectedIndex < firstVisibleIndex) {
			setFirstVisible(firstVisibleIndex - 1);
		}
		SelectableItem line = (SelectableItem) items.elementAt(selectedIndex);
		if (line instanceof HorizontalLineWidget)
			selectPrevious(i, j);
		else
			redraw();
	}

	/**
	 * Takes effect at the next setBounds, which sizes the header bar from headerHeight.
	 */
	public void setHeaderHeight(int i) {
		headerHeight = i;
	}

	/**
	 * Repaints by moving rows. Rows firstVisibleIndex through firstVisibleIndex + rowsPerPage are
	 * placed at i*itemHeight - scrollOffset below the header and drawn; this is one row more than
	 * a page, so a partly shown row is included. All other rows are parked at y -100. The area
	 * below the last row is then filled, and the list region of the buffer is copied to the
	 * screen.
	 */
	void drawScrollable() {
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if ( canvas == null || width == 0 || height == 0)
			return;
		Canvas canvasDraw = ScreenRenderer.getInstance().getCanvas();
		synchronized ( canvasDraw) {
			SelectableItem [] items2 = new SelectableItem[items.size()];
			synchronized ( items) {
				items2 = (SelectableItem []) items.toArray(items2);
			}
			for (int i = 0; i < items2.length; i++) {
				items2[i].setSelected(i == selectedIndex);
			}
			// now the scroll indicator 
			paint3.setColor(backgroundColor);
			paint3.setStyle(Paint.Style.FILL);
			canvas.drawRect( x + width - scrollUpButton.getWidth(), 
					y + headerBar.getHeight(), 
				x + width, y + headerBar.getHeight() + listHeight,
				paint3);
			// The thumb length is the visible share of listHeight, and its offset follows
			// firstVisibleIndex. With 424 pixels, 15 rows per page and 40 items, the length is
			// 159, and at row 20 the offset is 132.
			if (pageCount > 1 && items.size() > 0) {
				int pageNum = listHeight * rowsPerPage / items.size();
				int pageOffset = (listHeight - pageNum) * firstVisibleIndex / items.size();
				paint3.setColor(highlightColor);
				canvas.drawRect(x + width - scrollUpButton.getWidth(), y + headerBar.getHeight()+ pageOffset, 
						x + width, y + headerBar.getHeight() + pageOffset + pageNum,
						paint3);
			}
			scrollUpButton.onEnter();
			scrollDownButton.onEnter();
			int top = headerBar.getHeight();
			int iy = 0;
			int i = 0; 
			// rows above the visible page are moved out of sight
			for (; i < firstVisibleIndex && i < items.size(); i++) {
				items2[i].setBounds(0, -100, 
						rowWidth,
						itemHeight);			
				}
			for (; i <= firstVisibleIndex + rowsPerPage && i < items2.length; i++) {
				SelectableItem item2 = (SelectableItem) items2[i];			
				iy = itemHeight * i - scrollOffset + top;
				item2.setBounds(x, iy, rowWidth,
						itemHeight);			
				item2.onEnter();
			}
			for (; i < items2.length; i++) {
				items2[i].setBounds(0, -100, 
						rowWidth,
						itemHeight);
				}
			// iy becomes the bottom of the last placed row; from there down to the footer, the
			// panel color covers what is left.
			iy += itemHeight;
			int ey = height - footerBar.getHeight();
			if (iy < ey ) {
				paint3.setColor(color);
				canvas.drawRect(0, iy, width - scrollUpButton.getWidth(), ey, paint3);
			}
			ScreenRenderer.getInstance().drawTileTo(0, headerBar.getHeight(), width, listHeight, 0, headerBar.getHeight());
		}
	}

	/**
	 * Only moves selectedIndex and repaints; scrolling the row into view is up to the caller.
	 */
	protected void setSelected(int i) {
		selectedIndex = i;
		redraw();
	}

	/**
	 * Updates the selected flags and the scroll indicator. Then it copies the scroller column, and
	 * the buffer window that starts scrollOffset pixels below the header, onto the list area. It
	 * relies on rows already painted into the buffer, as by drawOffscreen.
	 */
	void drawFixed() {
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if ( canvas == null || width == 0 || height == 0)
			return;
		SelectableItem [] items2 = new SelectableItem[items.size()];
		synchronized ( items) {
			items2 = (SelectableItem []) items.toArray(items2);
		}
		Canvas canvasDraw = ScreenRenderer.getInstance().getCanvas();
		synchronized ( canvasDraw) {
			for (int i = 0; i < items2.length; i++) {
				items2[i].setSelected(i == selectedIndex);
			}
			// now the scroll indicator 
			paint3.setColor(backgroundColor);
			canvas.drawRect( x + width - scrollUpButton.getWidth(), y + headerBar.getHeight(),
				x + width, y + headerBar.getHeight() + listHeight,
				paint3);
			if (pageCount > 1 && items.size() > 0) {
				int pageNum = listHeight * rowsPerPage / items.size();
				int pageOffset = (listHeight - pageNum) * firstVisibleIndex / items.size();
				paint3.setColor(highlightColor);
				canvas.drawRect(x + width - scrollUpButton.getWidth(), y + headerBar.getHeight()+ pageOffset, 
						x + width, y + headerBar.getHeight() + pageOffset + pageNum,
						paint3);
			}
			scrollUpButton.onEnter();
			scrollDownButton.onEnter();
			ScreenRenderer.getInstance().drawTile(x + width - scrollUpButton.getWidth(), y + headerBar.getHeight(), scrollUpButton.getWidth(), listHeight);
			ScreenRenderer.getInstance().drawTileTo(0, headerBar.getHeight() + scrollOffset, width - scrollUpButton.getWidth(), listHeight, 
					0, headerBar.getHeight());
		}
	}

	/**
	 * Clears the buffer canvas to the panel color, then calls every row's onEnter at the positions
	 * layoutItems gave. This happens while holding the screen canvas lock that the other paint
	 * paths also take.
	 */
	protected void drawOffscreen() {
		if ( width == 0 || height == 0)
			return;
		Canvas canvas0 = ScreenRenderer.getInstance().getCanvas();
		if ( canvas0 == null)
			return;
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if ( canvas == null)
			return;
		SelectableItem [] items2 = new SelectableItem[items.size()];
		synchronized ( items) {
			items2 = (SelectableItem []) items.toArray(items2);
		}
		synchronized ( canvas0) {
			canvas.drawColor(color);
			for (int i = 0; i < items2.length; i++)
				items2[i].onEnter();
		}
	}

	/**
	 * A selected separator hands the selection on to the next selectable row. Nothing happens for
	 * an empty list, for an index out of range or when the last row is selected.
	 */
	protected void keepSelectionVisible() {
		SelectableItem line;
		synchronized ( items) {
			if ( items.size() <= 0 || selectedIndex < 0 || selectedIndex >= items.size() - 1)
				return;
			line = (SelectableItem) items.elementAt(selectedIndex);
		}
		// The next row is selected outside the list's lock: its redraw takes the canvas, which
		// the painting thread holds while it reads the list.
		if ( line instanceof HorizontalLineWidget)
			selectCurrentNext();
	}

	/**
	 * Stacks every row from the bottom of the header downward, one itemHeight apart, and sets its
	 * selected flag. In scrollMode the rows keep these unscrolled positions, which match the
	 * offscreen buffer; otherwise they are shifted up by scrollOffset. A list that fits on one
	 * page is reset to the top first.
	 */
	protected void layoutItems() {
		int y_ = headerBar.getHeight();
		if ( items.size() <= rowsPerPage)
			setFirstVisible(0);
		if ( ! scrollMode)
			y_ -= scrollOffset;
		synchronized ( items) {
			for ( int i = 0; i < items.size(); i++) {
				((SelectableItem) items.elementAt(i)).setBounds(0, y_, rowWidth, itemHeight);
				((SelectableItem) items.elementAt(i)).setSelected(i == selectedIndex);
				y_ += itemHeight;
			}
		}
	}

	protected void selectCurrentNext() {
		selectNext(firstVisibleIndex, selectedIndex);
	}

	protected void selectCurrentPrevious() {
		selectPrevious(firstVisibleIndex, selectedIndex);
	}

	/**
	 * Scrolls forward half a page, 7 rows when rowsPerPage is 15, and selects the new top row,
	 * stepping past a separator. A step beyond the last item is ignored, and so is any step when
	 * there is only one page.
	 */
	protected void pageDown() {
		if ( pageCount <= 1)
			return;
		int newValue = firstVisibleIndex + rowsPerPage / 2;
		if ( newValue < items.size()) {
			setFirstVisible(newValue);
			selectedIndex = firstVisibleIndex;
			if ( ((SelectableItem) items.elementAt(selectedIndex)) instanceof HorizontalLineWidget)
				selectCurrentNext();
		}
	}

	/**
	 * Scrolls back half a page, clamped at row 0, and selects the new top row, stepping past a
	 * separator.
	 */
	protected void pageUp() {
		if ( pageCount <= 1)
			return;
		setFirstVisible(firstVisibleIndex - rowsPerPage / 2);
		if ( firstVisibleIndex < 0)
			setFirstVisible(0);
		selectedIndex = firstVisibleIndex;
		if ( ((SelectableItem) items.elementAt(selectedIndex)) instanceof HorizontalLineWidget)
			selectCurrentNext();
	}
}
