/*
 * Callback that receives progress as a whole-number percentage.
 */
package unnamed;

public interface ProgressListener
{
	public void setProgress(int newPercent);
}
