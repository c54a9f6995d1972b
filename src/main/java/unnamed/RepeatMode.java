/*
 * Repeat choices: once, every day, or every week.
 */
package unnamed;

public enum RepeatMode
{
	once,
	everyDay,
	everyWeek
}
