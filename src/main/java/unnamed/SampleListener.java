/*
 * Callback interface whose single method, onSample, receives a Region2 value.
 */
package unnamed;

public abstract interface SampleListener
{
	public abstract void onSample(Region2 sample);
}
