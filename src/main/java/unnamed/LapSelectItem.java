/*
 * A data field whose chart is a LapNavigator, created on the first request and reused afterwards.
 */
package unnamed;

public class LapSelectItem extends DataField {
  LapNavigator lapList;

  public LapSelectItem() {
    super("lapSelect", 585);
  }

  @Override
  public ChildContainer getChart() {
    if (lapList == null) {
      lapList = new LapNavigator();
    }
    return lapList;
  }
}
