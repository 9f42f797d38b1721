/*
 * Maps between a cell index and a four-value phase for runs of 2 to 4 cells. Phase is (index + 4 -
 * run) mod 4, so run 3 gives phases 1, 2, 3 for cells 0 to 2 and 0 for end cell 3. index inverts
 * this, with end marking the end cell.
 */
package create.betterbelts.geometry;

public final class RampRunTopology {

	public static final int MIN_RUN = 2;
	public static final int MAX_RUN = 4;

	private RampRunTopology() {}

	public static boolean supported(int run) {
		return run >= MIN_RUN && run <= MAX_RUN;
	}

	public static int phase(int index, int run) {
		if (!supported(run) || index < 0 || index > run) throw new IllegalArgumentException("Unsupported run/index");
		return (index + 4 - run) % 4;
	}

	public static int index(int phase, int run, boolean end) {
		if (!supported(run) || phase < 0 || phase > 3) throw new IllegalArgumentException("Unsupported phase/run");
		int index = end ? run : phase - (4 - run);
		if (index < 0 || index >= run && !end) throw new IllegalArgumentException("Phase outside run");
		return index;
	}
}
