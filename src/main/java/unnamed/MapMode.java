/*
 * Five named map modes with no fields or behaviour of their own.
 */
package unnamed;

public enum MapMode
{
	Full,
	Free,
	Follow,
	Focus,
	FocusOnUser;
}
