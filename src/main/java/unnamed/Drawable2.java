package unnamed;

/**
 * Marks a screen that shows live data: while it is the active screen, the periodic refresh
 * repaints the view.
 */
public interface Drawable2 {
}
