/*
 * Orders SelectableItem objects alphabetically by the text of LabelCell items using
 * String.compareTo; any pair where either item is not a LabelCell compares as equal.
 */
package unnamed;

import java.util.Comparator;

public class ItemComparator implements Comparator {

	final LapSelectItem owner;

	public ItemComparator(LapSelectItem owner) {
		this.owner = owner;
	}

	public int compareItems(SelectableItem a, SelectableItem b) {
		if (a instanceof LabelCell && b instanceof LabelCell) {
			String strA = ((LabelCell) a).getText();
			String strB = ((LabelCell) b).getText();
			return strA.compareTo(strB);
		}
		return 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((SelectableItem) o1, (SelectableItem) o2);
	}

}
