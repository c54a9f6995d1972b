/*
 * Declares fifteen constants, userScreen1 through userScreen15, with ordinals 0 to 14.
 */
package unnamed;

public enum UserScreen
{
	userScreen1,
	userScreen2,
	userScreen3,
	userScreen4,
	userScreen5,
	userScreen6,
	userScreen7,
	userScreen8,
	userScreen9,
	userScreen10,
	userScreen11,
	userScreen12,
	userScreen13,
	userScreen14,
	userScreen15;	
}
