package unnamed;

/**
 * A task that UpdaterThread runs roughly once a second.
 */
public interface UpdateTask {
	void refresh();
}
