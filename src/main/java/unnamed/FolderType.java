/*
 * Names five folder kinds: global, user, training, temp and online.
 */
package unnamed;

public enum FolderType
{
	global,
	user,
	training, 
	temp,
	online
}
