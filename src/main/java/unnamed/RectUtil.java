/*
 * Boxes that only share an edge, such as x1+w1 == x2, never intersect.
 */
package unnamed;

public final class RectUtil
{
	public static boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
