/*
 * Checks through GameTest's helpers that choosing the first title entry switches to the canvas and
 * runs a script that sets text and two npcs, and that arrow presses move the player until a
 * blocked tile halts it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void titleStartsANewGameThatRunsTheStartScript() throws Exception {
		engine.screens.show("UI_0");
		final List title = (List) engine.screens.get("UI_0");
		assertEquals(title, shows(title));
		assertEquals("Tr\u00f2 ch\u01a1i m\u1edbi", title.getString(0));
		choose(0);
		assertEquals(engine.canvas, shows(engine.canvas));
		tick(2);
		assertEquals("Xin ch\u00e0o! \u0110\u00e2y l\u00e0 l\u00e0ng M\u00e2y./M\u0169i t\u00ean \u0111\u1ec3 \u0111i, ph\u00edm gi\u1eefa \u0111\u1ec3 n\u00f3i chuy\u1ec7n.", text());
		assertEquals(2, WorldState.npcs.size());
		assertEquals(96, npc(1).getX());
		// the map, the player (red) and Lan (yellow) are painted
		assertEquals(0x2e8b2e, pixel(24, 24));
		// Each pixel is sampled 8 past a tile's corner, so the player at 48 is read at 56 and Lan
		// at 96 at 104.
		assertEquals(0xe02020, pixel(48 + 8, 48 + 8));
		assertEquals(0xe0e020, pixel(96 + 8, 48 + 8));
		play();
		assertNull(text());
		assertTrue(ScriptCommands.scriptEnabled);
	}

	@Test
	public void arrowKeysWalkTileByTileAndBlockedTilesStop() {
		final Npc player = npc(0);
		press(Canvas.RIGHT, 4);
		assertEquals(64, player.getX());
		// Up and left take far more presses than the distance walked, so both stopping at 16 shows
		// blocked tiles halting movement.
		press(Canvas.UP, 20);
		assertEquals(16, player.getY());
		press(Canvas.LEFT, 40);
		assertEquals(16, player.getX());
	}
}
