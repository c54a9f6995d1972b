/*
 * List screen with one entry per key of the registry's default-value map, titled with its
 * translated label. Choosing an entry opens a SportSubMenu for this page and that title.
 */
package unnamed;

import java.util.HashMap;

public class ReturnToParentItem extends ItemListPanel
{
	String pageKey;
	String parentKey;
	String parentLabel;
	
	public ReturnToParentItem(String _pageKey)
	{
		super("returnToParent", Translations.getString(662),
				InfoButtonRegistry.getInstance().getActiveHandler(_pageKey).getName(), 
				Translations.getString(634),
				Translations.getString(88));
		pageKey = _pageKey;
		
		InfoButtonRegistry r = InfoButtonRegistry.getInstance();
		parentKey = r.getActiveHandler(pageKey).getName();
		parentLabel = r.getKeyName(parentKey);
		
		HashMap map = r.getDefaultValues();

		// Entries follow the HashMap's iteration order, and each value must be an Integer text id,
		// or the cast fails.
		for(Object o : map.keySet())
		{
			String dn = (String)o;
			int k = ((Integer)map.get(dn)).intValue();
			addItem(new LabelCell(dn, "trdl", Translations.getString(k)));
		}

		selectByName(parentLabel);
	}

	@Override
	public void onSample(Region2 sample)
	{
		if(sample instanceof LabelCell)
		{
			SportSubMenu mm = new SportSubMenu(pageKey, sample.getTitle());
			mm.setParent(parent);
			ScreenRenderer.getInstance().setScreen(mm);					
		}
		else super.onSample(sample);			
	}
}
