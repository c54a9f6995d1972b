/*
 * A data field that shows the GPS source's current latitude through UnitFormat and reports itself
 * as a coordinate field.
 */
package unnamed;

public class LatitudeItem extends DataField {

  public LatitudeItem() {
    super("latitude", 392);
  }

  @Override
  public int getFieldType() {
    return ChartConstants.COORDINATE;
  }

  @Override
  public String getValue() {
    return UnitFormat.formatCoordinate(AppContext.getInstance().getGpsSource().getLocation().latitude);
  }
}
