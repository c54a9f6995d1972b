/*
 * Pairs a public array of KlListHolder, which starts as null, with the ItmMapStore given at
 * construction.
 */
package unnamed;

class SegmentHolder
{
	public KlListHolder[] segments;
	final ItmMapStore contextEnvir;

	SegmentHolder(ItmMapStore r)
	{
		contextEnvir = r;
	}
}
