/*
 * Data field whose unit is the current altitude unit name; its value stays the empty default.
 */
package unnamed;

public class GenericDataField extends DataField
{
  public GenericDataField(String name, int titleResId)
  {
    super(name, titleResId);
  }

  @Override
  public String getUnit()
  {
    return UnitFormat.altitudeUnitName();
  }
}
