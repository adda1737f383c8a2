/*
 * Checks wrapping by box width in pixels: six W's in a box three W's wide fill two lines, and
 * three W's in a box one W wide fill three.
 */
package calvirex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameTest;

public class ScrollTextTest extends GameTest
{
	@Test(timeout = 10000)
	public void aLineWiderThanTheBoxWrapsWhereTheBoxIsFull() {
		final int w = Tool.font.charWidth('W');
		final ScrollText box = new ScrollText();
		box.setText("WWWWWW", 0, 0, 3 * w, 100, 4);
		assertEquals(2, box.lineCount);
		// a box one character wide
		box.setText("WWW", 0, 0, w, 100, 4);
		assertEquals(3, box.lineCount);
	}
}
