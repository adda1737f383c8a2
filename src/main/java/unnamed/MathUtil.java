package unnamed;

// fixed-point numbers with 8 fraction bits
public final class MathUtil
{
	private static final int FRACTION = 8;

	public static int toFixed(final int value) {
		return value << FRACTION;
	}

	public static int toInt(final int fixed) {
		return fixed >> FRACTION;
	}

	// the square root of a fixed-point number, as a fixed-point number
	public static int sqrt(final int fixed) {
		final long square = (long) fixed << FRACTION;
		long root = 0;
		for (long bit = 1L << 20; bit > 0; bit >>= 1) {
			if ((root + bit) * (root + bit) <= square) {
				root += bit;
			}
		}
		return (int) root;
	}
}
