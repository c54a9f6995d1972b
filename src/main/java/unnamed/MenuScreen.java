/*
 * Shows a titled grid of toggle buttons with a back button and pages the grid when there are more
 * buttons than cells. setBounds picks the grid shape from the region's proportions and lays every
 * button out, reusing the same cells on each page. The selection (selectedRow, selectedColumn,
 * currentPage) is moved by keys, checked by isSelectionValid and mapped to a button by
 * getFocusedItem, where a row index equal to rows means the back button. redraw paints the current
 * page into the overlay and buffer bitmaps only when the page has changed, touches go only to the
 * current page's buttons, and clicks return through onSample to the listener. setMenuStrings must
 * be called before a menu is constructed, because the constructor reads those strings.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.util.Vector;

/**
 * 
 * An area on the screen, which can contain sub-areas
 * 
 */
public class MenuScreen extends BaseScreen implements SampleListener
{

    /**
     * True when the region is taller than it is wide; setBounds then uses three rows of two
     * columns.
     */
    boolean landscape = true;
    
    int columns;
    
    int rows;
    
    int selectedColumn = 0;
    
    int selectedRow = 0;
    
    /**
     * When there are more items than this, the menu is paged and the bottom-right cell of every
     * page holds the next-page button, which is why itemsPerPage is one less.
     */
    int singlePageLimit=6;
    
    int itemsPerPage=5;
    
    int currentPage = 0;
    
    Vector items;

    /**
     * header
     */
    ImageOverlay headerBar;

    /**
     * footer
     */
    ImageOverlay footerBar;

    /**
     * back button
     */
    protected TextButton navBar;

    protected ToggleButton nextPageItem;
    
    /**
     * The page last painted into the bitmaps; -1 forces a full repaint on the next redraw.
     */
    int renderedPage = -1;
    
    static String nextPageImage = "";
    
    static String nextPageStyle = "";

    static String backLabel = "";

    /**
     * These values are read only when a MenuScreen is constructed, so a change affects only menus
     * created afterwards.
     */
    public static void setMenuStrings(String nextPageImage2, String nextPageStyle2, String backLabel2)
    {
        MenuScreen.nextPageImage = nextPageImage2;
        MenuScreen.nextPageStyle = nextPageStyle2;
        MenuScreen.backLabel = backLabel2;
    }

    public MenuScreen(String title)
    {
        items = new Vector();
        this.title6 = title;

        setColor(Color.rgb(224, 232, 248));

        headerBar = new ImageOverlay("gr1", false);
        footerBar = new ImageOverlay("gr1", false);

        navBar = new TextButton(backLabel);
        navBar.setListener(this);

        nextPageItem = new ToggleButton("nextPage","nextPage",nextPageImage,nextPageStyle);
        nextPageItem.setColor(color);

        nextPageItem.setListener(this);
        
        // paint6 already exists here because field initializers run before the constructor body.
        paint6.setTextSize(ScreenRenderer.scale2(ScreenRenderer.textSize));
        paint6.setAntiAlias(true);
        paint6.setStyle(Paint.Style.FILL);
    }

    Paint paint6 = new Paint();

    String title6;

    /**
     * set the current position and dimension, in pixels, of the region
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        // Forces a repaint, since the cell positions change with the size.
        renderedPage = -1;
        // Deselects the old focused item before rows and columns change, because afterwards
        // getFocusedItem would resolve the same selection to a different button.
        this.setFocus(false);
        landscape = width < height;
        boolean thin = width == height;
        if (landscape)
        {
            // This branch applies when width < height; a square region gets 2 by 2 and a wider one
            // gets 2 rows by 3 columns.
            rows = 3; columns = 2;
        }
        else
        {
            if (thin)
            {
                rows = 2; columns = 2;
            }
            else
            {
                rows = 2; columns = 3;
            }
        }
        // For example, 3 rows of 2 columns give 6 cells: up to 6 items fit on one page, while 7
        // items use 5 per page plus the next-page button.
        singlePageLimit=rows*columns;
        itemsPerPage=singlePageLimit-1;
        
        selectedColumn = 0;
        selectedRow = 0;
        setFocus(true);
        
        int npH = (int) (150 * ScreenRenderer.scale);
        int npV = (int) (31 * ScreenRenderer.scale);
        this.navBar.setBounds((width - npH) / 2, height - npV - 2, npH, npV);

        this.headerBar.setBounds(0, 0, width, (int) (24 * ScreenRenderer.scale));
        
                int footerHeight = (int) (36 * ScreenRenderer.scale);
        
                footerBar.setBounds(0, height - footerHeight, width, footerHeight);

        int space = ScreenRenderer.scale(2);
        
        int clientHeight = height - headerBar.getHeight() - footerBar.getHeight();
        
        // Each cell has space on both sides, so the cell pitch is width2 + 2*space; cell heights
        // come from the area between the header and the footer.
        int width2 = (int) (width / columns) - space * 2;
        int height2 = clientHeight / rows - space * 2;
        
        int p = getPageCount();
        
        // layout the elements
        int row = 0;
        int col = 0;
        int n=0;
        // Buttons are placed row by row. On a paged menu the position restarts after every
        // itemsPerPage buttons, so buttons of different pages share the same cells, and only the
        // current page's buttons may be drawn or touched.
        for (int e = 0; e < items.size(); e++)
        {
            ((ToggleButton) items.elementAt(e)).setBounds(space + col * (width2 + space * 2), headerBar.getHeight() + space
                    + row * (height2 + space * 2), width2, height2);
            if (col == columns - 1)
            {
                col = 0;
                row++;
            }
            else
            {
                col++;
            }
            n++;
            if (p>1 && n==itemsPerPage)
            {
                n=0;
                col=0;
                row=0;
            }
            
        }
        // The next-page button takes the bottom-right cell, which itemsPerPage leaves free.
        if (p>1)
        {
            this.nextPageItem.setBounds(space +(columns-1)*(width2 + space * 2), headerBar.getHeight() + space
                    + (rows-1)*(height2 + space * 2), width2, height2);
        }

    }
    

    /**
     * put the focus on a named item, if found
     */
    public void selectItem(String name)
    {
        // i counts items in the same order as getFocusedItem's index, currentPage*itemsPerPage +
        // row*columns + column. The bottom-right cell is skipped on paged menus because it holds
        // no item.
        int i=0;
        for (int p=0;p<getPageCount();p++)
        {
            for (int r=0;r<rows;r++)
            {
                for (int c=0;c<columns;c++)
                {
                    if (getPageCount()>1 && c==columns-1 && r==rows-1)continue;
                    if (i>=items.size())return;
                    if (((ToggleButton)items.elementAt(i)).getTitle().equals(name))
                    {
                        // Turning the focus off first and on again afterwards moves the highlight
                        // from the old button to the one found.
                        setFocus(false);
                        selectedColumn = c;
                        selectedRow = r;
                        currentPage = p;
                        setFocus(true);
                        return;
                    }
                    i++;
                    if (i>=items.size())return;
                }
            }        
        }
    }

    public void addItem(String title, String icon, String text, String subText)
    {
        ToggleButton toggleButton = new ToggleButton(title, icon, text, subText);
        toggleButton.setColor(color);
        toggleButton.setListener(this);
        toggleButton.setDirectDraw(true);
        this.items.add(toggleButton);
    }

    @Override
    public void onSample(Region2 sampled)
    {
        // The next-page button advances the page and wraps from the last page back to the first.
        if (sampled == nextPageItem)
        {
            setFocus(false);
            currentPage++;
            if (currentPage>=getPageCount())
            {
                currentPage = 0;    
            }
            setFocus(true);
            redraw();
        }
        else
        if (sampled instanceof ToggleButton)
        {
            // A menu button reports its title as the chosen flag; any sampled region that is not a
            // ToggleButton reports null.
            if (this.listener != null)
                this.listener.onFlagChanged(((ToggleButton) sampled).getTitle(), true);
        }
        else
        {
            if (this.listener != null)
                this.listener.onFlagChanged(null, true);
        }
    }

    @Override
    public boolean onKeyUp(char keyChar, int keyCode, boolean longPress)
    {
        // The back key acts like a press of the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.navBar != null)
        {
            this.navBar.notifyListener();
            return true;
        }
        else
        {
            // Center activates the focused item, but the event is still returned as unhandled.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                // execute the action
                SelectableItem s = getFocusedItem();
                if (s != null)
                {
                    s.notifyListener();
                }
            }
            // The menu key also triggers the back button.
            if (keyCode==KeyEvent.KEYCODE_MENU)
            {
                this.navBar.notifyListener();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int x, int y)
    {
        navBar.onTouchUp(x, y);
        if (getPageCount()>1)
        {
            // Only the current page's buttons receive the touch, because buttons on other pages
            // occupy the same cells.
            for (int i=currentPage*itemsPerPage;i<items.size() && i<(currentPage+1)*itemsPerPage;i++)
            {
                ((ToggleButton) items.elementAt(i)).onTouchUp(x, y);
            }            
            this.nextPageItem.onTouchUp(x, y);
        }
        else
        {
            for (int i=0;i<items.size();i++)
            {
                ((ToggleButton) items.elementAt(i)).onTouchUp(x, y);
            }
        }

        return true;
    }

    public void addItemFromSpec(String title, String label, String spec)
    {
        // Text before the first '|' goes to text and the rest to subText. With no '|', or one at
        // index 0, the whole spec is text and subText is empty.
        int pos = spec.indexOf('|');
        String subText, text;
        if (pos > 0)
        {
            subText = spec.substring(pos + 1);
            text = spec.substring(0, pos);
        }
        else
        {
            subText = "";
            text = spec;
        }
        this.addItem(title, label, text, subText);
    }

    @Override
    public boolean onKeyDown(char keyChar, int keyCode, boolean longPress)
    {
        boolean match = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            // Moving down steps to the next row and wraps through the back-button row (row ==
            // rows) to row 0. If the cell in the current column is empty, column 0 and then the
            // last column are tried; if both fail, the old column is kept and the next row is
            // tried. The loop ends at the latest on the back-button row, which is always valid.
            // For example, with 3 items in a 3 by 2 grid, moving down from (0,1) finds item 3 at
            // (1,1) invalid and settles on item 2 at (1,0).
            int oldCol = selectedColumn;
            setFocus(false);            
            while (true)
            {
                selectedRow++;
                // up to page bottom
                clampSelection();
                if (!isSelectionValid())
                {
                    // may have to correct horizontally
                    selectedColumn = 0;
                    if (!isSelectionValid())
                    {
                        selectedColumn = columns - 1;
                        if (!isSelectionValid())
                        {
                            selectedColumn = oldCol;
                        }
                    }
                }
                if (isSelectionValid())break;
            }
            setFocus(true);
            match = true;
        }
        else
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            {
                setFocus(false);
                int oldCol = selectedColumn;
                while (true)
                {
                    selectedRow--;
                    // up to page bottom
                    clampSelection();
                    if (!isSelectionValid())
                    {
                        // may have to correct horizontally
                        selectedColumn = 0;
                        if (!isSelectionValid())
                        {
                            selectedColumn = columns - 1;
                            if (!isSelectionValid())
                            {
                                selectedColumn = oldCol;
                            }
                        }
                    }
                    if (isSelectionValid())break;
                }
                setFocus(true);
                match = true;
            }
            else
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    // Only the column changes here. The empty-menu check stops the loop, because
                    // with no items no cell off the back-button row is ever valid.
                    setFocus(false);
                    while (true)
                    {
                        selectedColumn++;
                        // up to page bottom
                        clampSelection();
                        if (isSelectionValid() || items.size() == 0)break;
                    }
                    setFocus(true);
                    match = true;
                }
                else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    {
                        setFocus(false);
                        while (true)
                        {
                            selectedColumn--;
                            //  page bottom
                            clampSelection();
                            if (isSelectionValid() || items.size() == 0)break;
                        }
                        setFocus(true);
                        match = true;
                    }

        return match;
    }

    @Override
    public boolean onTouchDown(int x, int y)
    {
        navBar.onTouchDown(x, y);
        if (getPageCount()>1)
        {
            for (int i=currentPage*itemsPerPage;i<items.size() && i<(currentPage+1)*itemsPerPage;i++)
            {
                ((ToggleButton) items.elementAt(i)).onTouchDown(x, y);
            }            
            this.nextPageItem.onTouchDown(x, y);
        }
        else
        {
            for (int i=0;i<items.size();i++)
            {
                ((ToggleButton) items.elementAt(i)).onTouchDown(x, y);
            }
        }
        return true;
    }

    @Override
    public void onEnter()
    {
        Canvas canvas = ScreenRenderer.getInstance().getCanvas();
        // Painting is skipped until a canvas exists and the region has a size.
        if (canvas!=null && width!=0 && height!=0)
        {
            synchronized(canvas)
            {
                footerBar.onEnter();
                navBar.onEnter();
                redraw();
            }
        }
    }

    void setFocus(boolean focused)
    {
        SelectableItem f = getFocusedItem();
        if (f != null)
        {
            f.setSelected(focused);
        }
    }

    /**
     * render items on this page, either into the directDraw or buffer bitmaps
     */
    void drawPage(boolean directDraw)
    {
        // directDraw picks the overlay canvas, otherwise the buffer canvas is used; the lock is
        // taken on the main canvas, the same one that redraw and onEnter hold.
        Canvas cln = directDraw ? ScreenRenderer.getInstance().getOverlayCanvas() : ScreenRenderer.getInstance().getBufferCanvas();
        if (cln != null)
        {
            synchronized(ScreenRenderer.getInstance().getCanvas()){
            paint6.setColor(color);
            // Clears the client area between the header and the footer with the menu color before
            // the buttons are drawn.
            cln.drawRect(0, headerBar.getHeight(), width,
                    height - footerBar.getHeight(), paint6);
    
            if (getPageCount()>1)
            {
                for (int i=currentPage*itemsPerPage;i<items.size() && i<(currentPage+1)*itemsPerPage;i++)
                {
                    ((ToggleButton) items.elementAt(i)).setSelected(directDraw, false);
                    ((ToggleButton) items.elementAt(i)).drawButton(cln);
                }            
                this.nextPageItem.setSelected(directDraw, false);
                this.nextPageItem.drawButton(cln);
            }
            else
            {
                for (int i=0;i<items.size();i++)
                {
                    ((ToggleButton) items.elementAt(i)).setSelected(directDraw, false);
                    ((ToggleButton) items.elementAt(i)).drawButton(cln);
                }
            }
            }
        }
    }

    /**
     * get the menu item having the focus
     */
    SelectableItem getFocusedItem()
    {
        // The order of checks matters: no items gives no focus, the back-button row comes next,
        // then the next-page cell, and a cell beyond the page's items gives null.
        return items.size() == 0 ? null 
                : selectedRow == rows ? this.navBar 
                        : (getPageCount()>1 && selectedColumn == columns - 1 && selectedRow == rows -1) 
                        ? this.nextPageItem
                        : isSelectionValid() ? (SelectableItem) items.elementAt(currentPage * itemsPerPage + selectedRow * columns + selectedColumn) : null;
    }

    /**
     * ensure the item coordinates are correct
     */
    void clampSelection()
    {
        // Row index rows is kept as the back-button row: stepping past it wraps to row 0, and
        // stepping above row 0 goes to the back-button row. Columns wrap at both ends.
        if (selectedRow>rows)selectedRow=0;
        if (selectedColumn >= columns)selectedColumn = 0;
        if (selectedRow < 0)selectedRow = rows;
        if (selectedColumn < 0)selectedColumn = columns - 1;
    }

    void redraw()
    {
        // Both bitmaps are repainted only after a page change or a setBounds, and the focused
        // button is then highlighted again.
        if (currentPage!=renderedPage)
        {
            drawPage(true);
            drawPage(false);
            SelectableItem si = getFocusedItem();
            if (si!=null)si.setSelected(true);
            renderedPage=currentPage;
        }

        Canvas canvas = ScreenRenderer.getInstance().getCanvas();
        if (canvas!=null)
        {
            synchronized(canvas)
            {
            headerBar.onEnter();
            Paint.FontMetrics fm = paint6.getFontMetrics();
            int height3 = (int) (fm.bottom - fm.top);
            paint6.setColor(Color.WHITE);
            // The header shows the page number, for example "Title 2 / 3".
            String title = this.title6+" "+(currentPage+1)+" / "+getPageCount();
            canvas.drawText(title, ScreenRenderer.scale(3), height3, paint6);
    
            paint6.setColor(color);
            canvas.drawRect(0, headerBar.getHeight(), width,
                    height - footerBar.getHeight(), paint6);
    
            if (getPageCount()>1)
            {
                // Marks only the visible page's buttons for repainting.
                for (int i=currentPage*itemsPerPage;i<items.size() && i<(currentPage+1)*itemsPerPage;i++)
                {
                    ((ToggleButton) items.elementAt(i)).invalidateArea();
                }            
                this.nextPageItem.invalidateArea();
            }
            else
            {
                for (int i=0;i<items.size();i++)
                {
                    ((ToggleButton) items.elementAt(i)).invalidateArea();
                }
            }
            }
        }
    }

    /**
     * evaluate the pagination rules
     */
    int getPageCount()
    {
        // With 5 items per page, 7 items give (7+4)/5 = 2 pages and 12 items give 3; any count up
        // to singlePageLimit gives 1.
        return (items.size()<=singlePageLimit) ? 1 : (items.size()+itemsPerPage-1)/itemsPerPage;
    }

    /**
     * 
     * @return the number of items visible on a page
     */
    int getItemsOnPage()
    {
        if (getPageCount()==1)
        {
            return items.size();
        }
        else
        if (currentPage==getPageCount()-1)
        {
            // Gives the remainder on the last page: 12 items at 5 per page leave (11 % 5) + 1 = 2,
            // and 10 items give 5, never 0.
            return ((items.size()-1)%itemsPerPage)+1;
        }
        else
        {
            return itemsPerPage;
        }
    }

    /**
     * evaluate current selection
     */
    boolean isSelectionValid()
    {
        // The back-button row is always valid, and so is the next-page cell on paged menus. Any
        // other cell is valid when its index within the page is below the page's item count.
        return selectedRow == rows 
        || (getPageCount()>1 && this.selectedColumn == columns - 1 && this.selectedRow == rows - 1) 
        || (selectedColumn >= 0 && selectedRow >= 0 && 
                selectedRow*columns+selectedColumn < getItemsOnPage());
    }
    
}
