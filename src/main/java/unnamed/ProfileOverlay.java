/*
 * Container whose children are placed by an assignable GridLayout; each setBounds reruns that
 * layout and keeps its result in computedValue.
 */
package unnamed;

public class ProfileOverlay extends ChildContainer
{
	@Override
	public void setBounds(int px, int _py, int pw, int ph)
	{
		super.setBounds(px, _py, pw, ph);

		if (profile != null)
		{
			computedValue = profile.layoutChildren(px, _py, pw, ph, children);
		}
	}

	protected int computedValue = 0;

	public void setProfile(GridLayout value)
	{
		profile = value;

		// Layout is rerun only once the container has nonzero size.
		if (width != 0 && height != 0)
			setBounds(x, y, width, height);
	}

	public void setProfileByName(String id)
	{
		GridLayout l = NamedRegistry.get(id);

		// An unknown id leaves the current layout in place.
		if (l != null)
			setProfile(l);
	}

	GridLayout profile;
}
