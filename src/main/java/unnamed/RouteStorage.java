/*
 * Resolves a routes folder under the app data directory, creates it on construction when absent,
 * and lists the files in it that end in .gpx or .kml.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class RouteStorage {
  String routesPath;
  public static String routesDirName = "routes";

  public RouteStorage() {
    routesPath = AppContext.getInstance().getDataDir() + File.separatorChar + routesDirName;
    File f = new File(routesPath);
    if (!f.exists()) {
      f.mkdirs();
    }
  }

  public String getPath() {
    return routesPath;
  }

  /**
   * Return the names of all files that can be used as routes.
   * 
   * @return Vector of String
   */
  public Vector listRouteFiles() {
    File dir = new File(routesPath);
    Vector v = new Vector();
    String[] list = dir.list();
    for (String element : list) {
      String lc = element.toLowerCase();
      // The extension test is case-insensitive, but the sort uses String order, so uppercase names
      // come before lowercase ones.
      if (lc.endsWith(".gpx") || lc.endsWith(".kml")) {
        v.add(element);
      }
    }
    Collections.sort(v);
    return v;
  }

}
