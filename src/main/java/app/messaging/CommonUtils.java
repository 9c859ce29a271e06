package app.messaging;

/**
 * Both time interfaces read the system wall clock.
 */
public class CommonUtils implements storage.StoreTimeSource, time.TimeSource {
	public static CommonUtils instance;

	public static void requireNonNull(Object obj, String message) {
		if (obj == null) {
			throw new NullPointerException(message);
		}
	}

	/**
	 * Looks up successor value for 1..6 diff table.
	 * Returns 1 for default case.
	 *
	 * @param value input value
	 * @return successor value
	 */
	public static int lookupSuccessor(final int value) {
		// Gives value + 1 for 0 through 5, so 0 gives 1 and 5 gives 6; 6, negatives and larger
		// values give 1.
		for (final int nextValue : new int[]{1, 2, 3, 4, 5, 6}) {
			if (nextValue - 1 == value) {
				return nextValue;
			}
		}

		return 1;
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public void fail() {
		// Throwing null raises a NullPointerException.
		throw null;
	}
}
