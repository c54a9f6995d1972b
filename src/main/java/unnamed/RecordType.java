/*
 * Kinds of recorded entry, such as positions, laps, pauses and training start and stop.
 */
package unnamed;

public enum RecordType {
	Undefined, Position,Stop, Lap,UNUSED,Active,Info,PauseStart,PauseStop,
	TrainingStart,TrainingStop,NoPosition
}
