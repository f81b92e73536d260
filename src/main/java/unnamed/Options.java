package unnamed;

/**
 * Options state kept by SaveStore.loadGame: whether a saved game can be resumed.
 */
public final class Options {

	public static boolean resumeAvailable;
}
