/*
 * A singleton that holds the drawing canvas, two off-screen bitmaps and the static scale and
 * screen-size values used by the widgets. Input and painting go to the active modal screen when
 * one is set, otherwise to rootScreen. It registers itself as the flag listener of each screen it
 * shows and passes that screen's decisions to a ChoiceListener. updateScale and setScreenSize set
 * the static metrics before layout, and setCanvas must precede setScreen and paint, which lock the
 * canvas.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Date;
import java.util.Vector;

public class ScreenRenderer implements FlagListener {
  /**
   * Created on the first getInstance call.
   */
  static ScreenRenderer instance;
  public static int highlightColor = Color.rgb(173, 216, 230);
  static int screenWidth;
  static int screenHeight;
  public static float textSize = 12;
  public static double scale = 1.0;
  public static double density = 1.0;
  public static boolean wrapText = false;
  public static boolean landscape;
  public static boolean square;

  /**
   * Widget that receives input and is drawn while no screen is active.
   */
  public ChildContainer rootScreen = new ChildContainer();
  public BaseScreen activeScreen = null;
  public ChoiceListener listener = null;
  /**
   * The time of the last press in milliseconds; paint draws a red dot at touchX/touchY while less
   * than 1000 ms have passed, and setting it to zero hides the dot.
   */
  long lastTouchTime = 0L;
  int touchX = 0, touchY = 0;
  Paint dotPaint = new Paint();
  private Paint paint = new Paint();
  Canvas canvas, bufferCanvas, overlayCanvas;
  Bitmap bitmap, overlayBitmap;
  boolean enabled = true;
  /**
   * Remembers the row count the buffer bitmap was sized for, so a change in
   * ItemListPanel.maxVisibleRows forces a new bitmap.
   */
  int bufferRows = ItemListPanel.maxVisibleRows;

  public static float scale(float W) {
    return (float) scale * W;
  }

  public static int scale(int W) {
    return (int) (scale * W);
  }

  /**
   * Returns the lines top to bottom when breaking forward; the usable width leaves one text size
   * of margin, so a width of 200 at text size 12 allows 188 pixels.
   */
  public static Vector wrapText(int width, Paint metrics, String text) {
    Vector lines;
    if (wrapText) {
      lines = wrapTextBackward(width, metrics, text);
    }
    else {
      lines = new Vector();
      int max = (int) (width - metrics.getTextSize());
      String str = text.trim();
      while (str.length() > 0) {
        int pos = metrics.breakText(str, true, max, null);
        if (pos >= str.length()) {
          lines.add(str.trim());
          str = "";
        }
        else {
          // The break moves back to the last space after index 0 so whole words stay together; the
          // taken line ends with the character at pos and is trimmed, and even a pos of 0 consumes
          // one character, so the loop always advances.
          int space = str.lastIndexOf(' ', pos);
          if (space > 0)
            pos = space;
          lines.add(str.substring(0, pos + 1).trim());
          str = str.substring(pos + 1);
        }
      }
    }
    return lines;
  }

  public static float scale2(float W) {
    return (float) scale * W;
  }

  /**
   * Breaks from the end of the text, so the Vector holds the last line first; breakText with false
   * counts the characters that fit at the end, and pos is where that tail starts.
   */
  static Vector wrapTextBackward(int width, Paint metrics, String text) {
    Vector lines = new Vector();
    int max = (int) (width - metrics.getTextSize());
    String str = text.trim();
    while (str.length() > 0) {
      int pos = str.length() - metrics.breakText(str, false, max, null);
      // pos 0 means the whole rest fits, and pos equal to the length means nothing fits; both end
      // the loop with the remainder as one line.
      if (pos <= 0 || pos >= str.length()) {
        lines.add(str.trim());
        str = "";
      }
      else {
        int space = str.indexOf(' ', pos);
        // The start moves forward to the next space so the tail line does not begin mid-word.
        if (space > 0)
          pos = space;
        String line = str.substring(pos).trim();
        lines.add(line);
        str = str.substring(0, pos);
      }
    }
    return lines;
  }

  public static float atLeastOne(float W) {
    return W < 1.0f ? 1.0f : W;
  }

  public static void setScreenSize(int width, int height) {
    screenWidth = width;
    screenHeight = height;
    // landscape and square come only from the last size passed here.
    landscape = width > height;
    square = width == height;
    ChildContainer w = ScreenRenderer.getInstance().rootScreen;
    if (w != null)
      w.setBounds(0, 0, width, height);
  }

  /**
   * scale compares the shorter side with 240 pixels, and density averages it with the longer side
   * over 320, never below 1.0; a 480 by 800 portrait screen gives scale 2.0 and density 2.25.
   */
  public static void updateScale(int W, int H) {
    if (W > H) {
      scale = (double) H / 240.0;
      density = (scale + (double) W / 320.0) / 2;
    }
    else {
      scale = (double) W / 240.0;
      density = (scale + (double) H / 320.0) / 2;
    }
    if (density < 1.0)
      density = 1.0;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  public static ScreenRenderer getInstance() {
    if (instance == null)
      instance = new ScreenRenderer();
    return instance;
  }

  private ScreenRenderer() {
    paint.setAntiAlias(true);
    paint.setDither(false);
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setColor(Color.RED);
  }

  /**
   * Calls onTouchDown on the target. It then records the position and time so paint() draws a marker
   * dot there for one second.
   */
  public void handlePress(int X, int Y) {
    // While disabled, every input handler drops the event, and the key handlers return false.
    if (enabled) {
      if (activeScreen != null) {
        activeScreen.onTouchDown(X, Y);
      }
      else {
        rootScreen.onTouchDown(X, Y);
      }
      touchX = X;
      touchY = Y;
      lastTouchTime = new Date().getTime();
    }
  }

  /**
   * Copies a region of the buffer bitmap to the same place on the screen canvas; nothing happens
   * before both the canvas and the bitmap exist.
   */
  public void drawTile(int X, int Y, int width, int height) {
    if (canvas != null && bitmap != null) {
      Rect src = new Rect(X, Y, X + width - 1, Y + height - 1);
      canvas.drawBitmap(bitmap, src, src, null);
    }
  }

  public void drawTileTo(int src_x, int src_y, int width, int height, int dest_x, int dest_y) {
    if (canvas != null && bitmap != null) {
      Rect src = new Rect(src_x, src_y, src_x + width - 1, src_y + height - 1);
      Rect dest = new Rect(dest_x, dest_y, dest_x + width - 1, dest_y + height - 1);
      canvas.drawBitmap(bitmap, src, dest, null);
    }
  }

  /**
   * Copies from the overlay bitmap, stretching into the destination rectangle when the two sizes
   * differ.
   */
  public void drawScaledTile(int src_x, int src_y, int src_width, int src_height, int dest_x,
      int dest_y, int dest_width, int dest_height) {
    if (canvas != null && overlayBitmap != null) {
      Rect src = new Rect(src_x, src_y, src_x + src_width - 1, src_y + src_height - 1);
      Rect dest = new Rect(dest_x, dest_y, dest_x + dest_width - 1, dest_y + dest_height - 1);
      canvas.drawBitmap(overlayBitmap, src, dest, null);
    }
  }

  public void setCanvas(Canvas canvas) {
    this.canvas = canvas;
  }

  public void setListener(ChoiceListener l) {
    listener = l;
  }

  public void setScreen(BaseScreen w) {
    setScreen(w, true);
  }

  /**
   * Takes the renderer lock, then the canvas lock, so a canvas must already be set. The old screen
   * is hidden before the new one is installed and laid out to full size, and onShow runs last.
   */
  public void setScreen(BaseScreen w, boolean refreshUI) {
    synchronized (this) {
      synchronized (canvas) {
        w.markInvalidated();
        if (activeScreen != null)
          activeScreen.onHide();
        activeScreen = w;
        activeScreen.setListener(this);
        repaintRoot();
        // Clearing the press time hides any touch dot left from the previous screen.
        lastTouchTime = 0;
        if (refreshUI) {
          Feedback.getInstance().invalidateView();
        }
        w.onShow();
      }
    }
  }

  public void showMessage(String title, String content) {
    // showMessage and showWarning differ only in the first StartTrainingScreen argument, 1 or 2.
    setScreen(new StartTrainingScreen(1, null, title, content));
  }

  public void showMessage(String title1, String title2, String content) {
    setScreen(new StartTrainingScreen(1, title1, title2, content));
  }

  /**
   * Hides the active screen but leaves it installed; the listener receives that screen and decides
   * what follows, for example clearScreen or setScreen.
   */
  @Override
  public void onFlagChanged(String command, boolean decision) {
    synchronized (this) {
      if (activeScreen != null) {
        BaseScreen w = activeScreen;
        activeScreen.onHide();
        if (listener != null) {
          listener.onChoice(command, decision, w);
        }
      }
    }
  }

  public void setRootScreen(ChildContainer root) {
    rootScreen = root;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean keyReleased(char ksym, int kcode, boolean state) {
    if (!enabled)
      return false;
    if (activeScreen != null) {
      return activeScreen.onKeyUp(ksym, kcode, state);
    }
    else {
      return rootScreen.onKeyUp(ksym, kcode, state);
    }
  }

  public Paint getPaint() {
    return paint;
  }

  /**
   * Calls onTouchMove on the target, but does not update lastTouchTime.
   */
  public void handleDrag(int X, int Y) {
    // Moves the dot with the finger; the one-second window still counts from the last press.
    if (enabled) {
      if (activeScreen != null) {
        activeScreen.onTouchMove(X, Y);
      }
      else {
        rootScreen.onTouchMove(X, Y);
      }
      touchX = X;
      touchY = Y;
    }
  }

  public void drawBufferTile(int X, int Y, int width, int height) {
    if (canvas != null && overlayBitmap != null) {
      Rect src = new Rect(X, Y, X + width - 1, Y + height - 1);
      canvas.drawBitmap(overlayBitmap, src, src, null);
    }
  }

  public void drawBufferTileTo(int src_x, int src_y, int width, int height, int dest_x, int dest_y) {
    if (canvas != null && overlayBitmap != null) {
      Rect src = new Rect(src_x, src_y, src_x + width - 1, src_y + height - 1);
      Rect dest = new Rect(dest_x, dest_y, dest_x + width - 1, dest_y + height - 1);
      canvas.drawBitmap(overlayBitmap, src, dest, null);
    }
  }

  public void showWarning(String title1, String title2, String content) {
    setScreen(new StartTrainingScreen(2, title1, title2, content));
  }

  public boolean keyPressed(char ksym, int kcode, boolean state) {
    if (!enabled)
      return false;
    if (activeScreen != null) {
      return activeScreen.onKeyDown(ksym, kcode, state);
    }
    else {
      return rootScreen.onKeyDown(ksym, kcode, state);
    }
  }

  /**
   * Calls onTouchUp on the target and records nothing.
   */
  public void handleRelease(int X, int Y) {
    if (enabled) {
      if (activeScreen != null) {
        activeScreen.onTouchUp(X, Y);
      }
      else {
        rootScreen.onTouchUp(X, Y);
      }
    }
  }

  public boolean hasScreen() {
    return activeScreen != null;
  }

  public void clearScreen() {
    if (activeScreen != null)
      activeScreen.onHide();
    activeScreen = null;
    lastTouchTime = 0;
  }

  public BaseScreen getScreen() {
    return activeScreen;
  }

  public void repaintRoot() {
    if (activeScreen != null) {
      activeScreen.setBounds(0, 0, screenWidth, screenHeight);
    }
    else {
      rootScreen.setBounds(0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * The buffer bitmap is maxVisibleRows screens tall, for example 480 by 2400 pixels for a 480 by
   * 800 screen with 3 rows, while the overlay matches the screen. Each is rebuilt only when
   * smaller than requested, or, for the buffer, when the row count changed.
   */
  public void ensureBuffers(int width, int height) {
    if (bitmap != null) {
      if (bitmap.getWidth() < width || bitmap.getHeight() < height
          || bufferRows != ItemListPanel.maxVisibleRows) {
        bufferCanvas = null;
        bitmap = null;
        bufferRows = ItemListPanel.maxVisibleRows;
      }
    }
    if (overlayBitmap != null) {
      if (overlayBitmap.getWidth() < width || overlayBitmap.getHeight() < height) {
        overlayCanvas = null;
        overlayBitmap = null;
      }
    }
    try {
      if (bitmap == null) {
        bitmap = Bitmap.createBitmap(width, ItemListPanel.maxVisibleRows * height,
            Bitmap.Config.RGB_565);
        bufferCanvas = new Canvas(bitmap);
      }
      if (overlayBitmap == null) {
        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        overlayCanvas = new Canvas(overlayBitmap);
      }
    }
    catch (Exception | OutOfMemoryError ex) {
      StartTrainingScreen warn = new StartTrainingScreen(1, "quitApplication",
          "Out of memory",
          "Not enough free memory. / Nicht gen\u00FCgend freier Hauptspeicher.", false);
      ScreenRenderer.getInstance().setScreen(warn);
    }
  }

  /**
   * Runs on each frame: buffers are checked first, then the active screen or rootScreen draws
   * under the canvas lock, and finally the touch dot is added.
   */
  public void paint() {
    ensureBuffers(screenWidth, screenHeight);
    synchronized (canvas) {
      if (hasScreen()) {
        activeScreen.onEnter();
      }
      else {
        rootScreen.onEnter();
      }
      if (new Date().getTime() - lastTouchTime < 1000L) {
        canvas.drawCircle(touchX, touchY, 1.5f, dotPaint);
      }
    }
  }

  public Canvas getCanvas() {
    return canvas;
  }

  public Canvas getBufferCanvas() {
    return bufferCanvas;
  }

  public Canvas getOverlayCanvas() {
    return overlayCanvas;
  }

  /**
   * Copies the top of the tall buffer bitmap into the overlay bitmap.
   */
  public void blitToOverlay() {
    if (overlayCanvas != null && bitmap != null) {
      overlayCanvas.drawBitmap(bitmap, 0f, 0f, null);
    }
  }

  /**
   * Copies the overlay bitmap back into the top of the buffer bitmap.
   */
  public void blitOverlayToScreen() {
    if (overlayBitmap != null && bufferCanvas != null) {
      bufferCanvas.drawBitmap(overlayBitmap, 0f, 0f, null);
    }
  }
}
