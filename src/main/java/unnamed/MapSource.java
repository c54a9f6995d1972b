/*
 * Plain holder of one map source; StatsChart uses the default source's dirName as the fallback
 * tile type.
 */
package unnamed;

public class MapSource
{
	public String name;
	public String dirName;
	public String copyright;
	public int maxZoom;
	public int minZoom;
	public String urlPattern;
	
	public MapSource()
	{
	}
		
}
