package unnamed;

public class SmoothingBufferField extends DataField
{
  public SmoothingBufferField()
  {
    super("freeMemory", 394);
  }

  @Override
  public String getUnit()
  {
    return "KB";
  }

  @Override
  public String getValue()
  {
    // Free memory of the VM, read on every call.
    return String.valueOf(Runtime.getRuntime().freeMemory() / 1024);
  }
}
