package unnamed;

public enum DistanceUnit
{
	METERS,
	FEET
}
