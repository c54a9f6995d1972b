package unnamed;

import java.util.Vector;

/** Singleton list of training profiles. */
public class TrainingProfileRegistry extends Vector {

    static TrainingProfileRegistry instance;

    /** Gets the singleton. */
    public static TrainingProfileRegistry getInstance() {
        if (instance == null) {
            instance = new TrainingProfileRegistry();
        }
        return instance;
    }

    /** Returns true if a profile with the given key is found (compared by value). */
    @SuppressWarnings("unchecked")
    public boolean containsName(String key) {
        for (TrainingProfile profile : (Iterable<TrainingProfile>) this) {
            // An equal string from another source matches as well; callers need not pass the same
            // instance that getTrainingDir returns.
            if (key == null ? profile.getTrainingDir() == null : key.equals(profile.getTrainingDir())) {
                return true;
            }
        }
        return false;
    }

    /** Removes the first profile with the given key. */
    @SuppressWarnings("unchecked")
    public void removeByName(String key) {
        for (TrainingProfile profile : (Iterable<TrainingProfile>) this) {
            if (key == null ? profile.getTrainingDir() == null : key.equals(profile.getTrainingDir())) {
                // Breaking right after the removal keeps the for-each iterator from being used on
                // the modified list.
                remove(profile);
                break;
            }
        }
    }
}
