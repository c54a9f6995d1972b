/*
 * A frame screen that draws a title line, top and bottom bar images, one or two text buttons, and
 * an optional embedded parentScreen filling the space between the bars. Touch input goes to the
 * buttons first and reaches the embedded screen only when neither consumes it. A button press is
 * reported to the listener as onFlagChanged under this screen's title, with true only for the left
 * button. Layout is fixed in setBounds and drawn in onEnter under the renderer canvas lock.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MapScreen extends BaseScreen implements SampleListener {
  protected String title4;
  Paint textPaint;
  protected ChildContainer parentScreen;
  protected ImageOverlay topBar, bottomBar;
  protected TextButton leftButton, rightButton;

  /**
   * string1 is the title reported to the listener, string4 the drawn heading, string2 the left
   * button text and string3 the optional right button; a null string3 yields a single centred
   * button.
   */
  public MapScreen(String string1, String string4, String string2, String string3,
      ChildContainer parent_Screen) {
    textPaint = new Paint();
    title = string1;
    title4 = string4;
    parentScreen = parent_Screen;
    // Runs after parentScreen is assigned, so the highlight colour also reaches the embedded
    // screen through the override below.
    setColor(ScreenRenderer.highlightColor);
    topBar = new ImageOverlay("gr1", false);
    bottomBar = new ImageOverlay("gr1", false);
    leftButton = new TextButton(string2);
    leftButton.setListener(this);
    if (string3 != null) {
      rightButton = new TextButton(string3);
      rightButton.setListener(this);
    }
    textPaint.setTextSize(ScreenRenderer.scale2(ScreenRenderer.textSize));
    textPaint.setAntiAlias(true);
  }

  @Override
  public void setColor(int c) {
    super.setColor(c);
    if (parentScreen != null)
      parentScreen.setColor(c);
  }

  @Override
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // Button size follows the global scale: at scale 2.0 each button is 220 by 54 pixels, sitting
    // 2 pixels above the bottom edge.
    int h2 = (int) (27.0 * ScreenRenderer.scale);
    int w2 = (int) (110.0 * ScreenRenderer.scale);
    if (rightButton != null) {
      leftButton.setBounds(2, h - h2 - 2, w2, h2);
      rightButton.setBounds(w - w2 - 2, h - h2 - 2, w2, h2);
    }
    else {
      // With one button it is centred, for example w 480 and w2 220 give x 130.
      leftButton.setBounds((w - w2) / 2, h - h2 - 2, w2, h2);
    }
    topBar.setBounds(0, 0, w, (int) (24 * ScreenRenderer.scale));
    bottomBar.setBounds(0, h - (int) (32 * ScreenRenderer.scale), w, (int) (32 * ScreenRenderer.scale));
    if (parentScreen != null) {
      // The embedded screen gets the band between the bars, shifted down by the top bar height and
      // shortened by both bar heights.
      parentScreen.setBounds(x, topBar.getHeight() + y, w, h - topBar.getHeight() - bottomBar.getHeight());
    }
  }

  /**
   * A null button2 drops the right button, and a non-null one creates it when absent; a newly
   * created button has no bounds until the next setBounds call.
   */
  public void setButtonTexts(String button1, String button2) {
    leftButton.setText(button1);
    if (rightButton != null) {
      if (button2 == null) {
        rightButton = null;
      }
      else {
        rightButton.setText(button2);
      }
    }
    else if (button2 != null) {
      rightButton = new TextButton(button2);
      rightButton.setListener(this);
    }
  }

  @Override
  public void onSample(Region2 sendBy) {
    // Any sender other than the left button, such as the right button, reports false.
    boolean flag = sendBy == leftButton;
    if (listener != null) {
      listener.onFlagChanged(title, flag);
    }
  }

  @Override
  public boolean onKeyUp(char ksym, int kcode, boolean state) {
    boolean h = false;
    // Key code 82 acts as a left-button press and is reported as handled; other keys go to the
    // embedded screen, but this method still returns false for them.
    if (kcode == 82) {
      leftButton.notifyListener();
      h = true;
    }
    else if (parentScreen != null) {
      parentScreen.onKeyUp(ksym, kcode, state);
    }
    return h;
  }

  @Override
  public boolean onTouchUp(int x, int y) {
    // The left button is tried first, then the right one, and the embedded screen only sees the
    // release when neither button took it; the event is always reported as consumed.
    if (!leftButton.onTouchUp(x, y)) {
      if (rightButton == null || !rightButton.onTouchUp(x, y)) {
        if (parentScreen != null) {
          parentScreen.onTouchUp(x, y);
        }
      }
    }
    return true;
  }

  @Override
  public boolean onTouchDown(int x, int y) {
    // Presses go to every child without checking results, so each can track its own pressed state.
    leftButton.onTouchDown(x, y);
    if (rightButton != null) {
      rightButton.onTouchDown(x, y);
    }
    if (parentScreen != null) {
      parentScreen.onTouchDown(x, y);
    }
    return true;
  }

  @Override
  public void onEnter() {
    ScreenRenderer R = ScreenRenderer.getInstance();
    Canvas bc = R.getCanvas();
    // Nothing is drawn before a canvas exists or before setBounds has given a non-zero size.
    if (bc == null || width == 0 || height == 0)
      return;
    // Locks the same canvas object that ScreenRenderer locks while painting; the embedded screen
    // is drawn first so the bars, buttons and title paint over it.
    synchronized (bc) {
      if (parentScreen != null) {
        parentScreen.onEnter();
      }
      topBar.onEnter();
      bottomBar.onEnter();
      leftButton.onEnter();
      if (rightButton != null) {
        rightButton.onEnter();
      }
      textPaint.setColor(-1);
      Paint.FontMetrics textLayout = textPaint.getFontMetrics();
      // The title baseline sits one full font height below the top, at a scaled x of 3 pixels.
      int textHeight = (int) (textLayout.bottom - textLayout.top);
      bc.drawText(title4, ScreenRenderer.scale(3), textHeight, textPaint);
    }
  }

  @Override
  public boolean onTouchMove(int x, int y) {
    // Drags only go to the embedded screen; without one the move is reported as unhandled.
    if (parentScreen != null) {
      return parentScreen.onTouchMove(x, y);
    }
    else {
      return false;
    }
  }

}
