/*
 * Keeps GridLayout objects in one static map shared by the whole program, keyed by each object's
 * getName().
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NamedRegistry {

	static final Map registry = new HashMap();
	
	public static GridLayout get(String name) {
		return registry.containsKey(name) ? (GridLayout)registry.get(name) : null;
	}
	
	public static void register(GridLayout obj) {
		// A second object with the same name replaces the first.
		registry.put(obj.getName(), obj);
	}
	
	public static String[] getNames() {
		String[] names = new String[registry.size()];
		Iterator it = registry.keySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			names[i] = (String)it.next();
			i++;
		}
		return names;
	}
}
