package unnamed;

public class SportInfo
{
	public String sportKey;
	public String displayName;
	public String iconName;
	public int colorIndex;
	public int sortIndex;
	public String summary;
	
	public SportInfo()
	{
	}
		
}
