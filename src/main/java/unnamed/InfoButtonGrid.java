/*
 * Panel that lays out 18 configurable info buttons, keyed infoButtonUsc<id>_1 to
 * infoButtonUsc<id>_18, on a "2x4" profile. Before each layout, setBounds makes the listed button
 * kinds unique and clears any selection. Touches are ignored while the app is paused. onEnter
 * paints the background under the renderer's canvas lock and then draws the children.
 */
package unnamed;

import android.graphics.Color;

import java.util.Vector;

public class InfoButtonGrid extends ProfileOverlay
{
  int gridId = 1;
  Vector tabNames = new Vector();
  Vector buttons = new Vector();

  public InfoButtonGrid(int id)
  {
    this.gridId = id;
    setColor(Color.rgb(226, 237, 244));
    setProfileByName("2x4");

    for (int i = 0; i < 18; i++)
    {
      StatsChart b = new StatsChart("infoButtonUsc" + this.gridId + "_" + (i + 1));
      b.setColor(this.color);
      this.buttons.add(b);
      addChild(b);
    }

    this.tabNames.add("diagram");
    this.tabNames.add("map");
    this.tabNames.add("heading");
    this.tabNames.add("trainingStartStop");
    this.tabNames.add("lapSelect");
  }

  @Override
  public void setBounds(int w, int h, int x, int y)
  {
    // The first button of a listed kind keeps it, and later duplicates are reassigned to "empty"
    // before layout.
    Vector names = new Vector();

    for (Object obj : this.buttons)
    {
      StatsChart b = (StatsChart)obj;
      String n = b.getTrack().getName();
      if (this.tabNames.contains(n))
      {
        if (names.contains(n))
        {
          InfoButtonRegistry.getInstance().assignButton(b.getId(), "empty", true);
        }
        else
        {
          names.add(n);
        }
      }
    }

    super.setBounds(w, h, x, y);

    // selectedIndex indexes buttons, so it is either -1 or below 18; after every layout the
    // highlight is removed and the index reset.
    if (this.selectedIndex != -1)
    {
      ((StatsChart)this.buttons.elementAt(this.selectedIndex)).setSelected(false);
    }

    this.selectedIndex = -1;
  }

  @Override
  public boolean onTouchUp(int x, int y)
  {
    if (AppState.paused)
    {
      return false;
    }
    return super.onTouchUp(x, y);
  }

  @Override
  public boolean onTouchDown(int x, int y)
  {
    if (AppState.paused)
    {
      return false;
    }
    return super.onTouchDown(x, y);
  }

  @Override
  public void onEnter()
  {
    // A zero-sized panel, for example one that has not been given bounds yet, draws nothing.
    if ((this.width == 0) || (this.height == 0))
    {
      return;
    }

    ScreenRenderer.getInstance().getBufferCanvas();
    // Holding the canvas lock keeps the background fill and the children's drawing together with
    // respect to any other code that locks the same canvas.
    synchronized (ScreenRenderer.getInstance().getCanvas())
    {
      drawBox(this.color, true);
      super.onEnter();
    }
  }
}
