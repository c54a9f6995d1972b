package unnamed;

public class DilutionField extends DataField
{
  public DilutionField()
  {
    super("dilution", 386);
  }

  /**
   * The accuracy radius of the last GPS fix with one decimal, "- " before the first fix.
   */
  @Override
  public String getValue()
  {
    GpsPoint sample = AppContext.getInstance().getGpsSource().getSample();
    return sample == null ? "- " : formatOneDecimal(sample.radius);
  }
}
