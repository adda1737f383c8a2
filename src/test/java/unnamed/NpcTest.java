package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NpcTest extends GameTest
{
	@Test
	public void addShowHideLockFreezeLayerPauseGroupAndRemove() {
		play(110);
		assertEquals(3, WorldState.npcs.size());
		assertEquals(3, ((Npc) WorldState.visibleNpcs.elementAt(0)).id);
		tick(8);
		// hidden all but the locked one; frozen npc 2 did not walk, paused Lan neither
		assertFalse(npc(1).visible);
		// 96 + 8 is the centre of the tile at x 96.
		assertEquals(0xc8a060, pixel(96 + 8, 48 + 8));
		assertEquals(96, npc(1).getX());
		assertEquals(48, npc(2).getY());
		// npc 2 on layer 3 stands on the player, and is drawn over him; on layer -1 under him
		assertEquals(0xe0e020, pixel(48 + 8, 48 + 8));
		play(111);
		assertEquals(0xe02020, pixel(48 + 8, 48 + 8));
		tick(4);
		// One tile is 16 px, walked in 4 ticks at 4 px a tick.
		assertEquals(64, npc(1).getY());
		assertEquals(1, npc(1).direction);
		assertEquals(2, WorldState.npcs.size());
	}

	@Test
	public void groupMemberWalksWithThePlayer() {
		play(117);
		press(Canvas.DOWN, 4);
		// The player and the group member both moved one tile, from 48 to 64.
		assertEquals(64, npc(0).getY());
		assertEquals(64, npc(1).getY());
	}

	@Test
	public void serialFollowsItsPathStillIgnoresTheKeys() {
		play(112);
		tick(7);
		assertEquals(128, npc(1).getX());
		// At 4 px a tick, 8 ticks take it back two tiles, from 128 to 96.
		tick(8);
		assertEquals(96, npc(1).getX());
		play(113);
		// placed at (96, 80), turned up, two steps of 4 px: y 72 kept in vars[0]; still: the keys do not move it
		assertEquals(72, ScriptBase.vars[0]);
		press(Canvas.RIGHT, 4);
		assertEquals(64, npc(0).getX());
		assertEquals(96, npc(1).getX());
		// back home, then a movement group: a square of 8 tiles that ends idle where it began; 61 steps the player a tile
		play(118);
		assertEquals(80, npc(0).getX());
		tick(10);
		play(114);
		// Eight tiles at 4 ticks each take 32 ticks, so the group is not done after 10 ticks but
		// is after 10 + 40.
		assertEquals(0, ScriptBase.vars[1]);
		tick(40);
		play(114);
		assertEquals(1, ScriptBase.vars[1]);
		assertEquals(96, npc(1).getX());
		assertEquals(48, npc(1).getY());
		assertEquals(-1, npc(1).groupId);
		assertEquals(2, ScriptBase.result);
	}

	@Test
	public void manualMovesWithTheKeysAutoWalksByItself() {
		play(119);
		press(Canvas.DOWN, 4);
		assertEquals(64, npc(1).getY());
		play(120);
		boolean moved = false;
		// Up to 300 ticks, since the auto walker picks its own moment to move.
		for (int i = 0; i < 300 && !moved; ++i) {
			tick(1);
			moved = npc(1).getX() != 96 || npc(1).getY() != 64;
		}
		assertTrue(moved);
	}

	@Test
	public void statsLevelRefillEquipmentValueSlotsAndTurnOrder() {
		play(115);
		final Npc player = npc(0);
		assertEquals(3, player.level);
		assertEquals(5, player.stats[0][2]);
		assertEquals(15, player.stats[1][2]);
		// strength 10 with the sword's 3; the tunic's 2 defense and 5 hp
		assertEquals(13, ScriptBase.vars[1]);
		assertEquals(35, player.getStat(0, false));
		assertEquals(8, ScriptBase.vars[2]);
		assertEquals(30, ScriptBase.result);
		assertEquals(3, player.slots[0]);
		// only Lan, whose turn it is, moves: the keys do not move the player
		press(Canvas.RIGHT, 4);
		assertEquals(48, player.getX());
	}

	@Test
	public void cameraCentresOnAnNpcClampedToTheMapAndMarksIt() {
		play(116);
		final TileMap map = engine.map;
		assertEquals(80, map.scrollX);
		assertEquals(80, map.scrollY);
		assertSame(npc(2), Selector.selected);
		tick(1);
		// Npc 2 stands at (224, 224) and the camera at 80, so its mark is 3 px above its top, at
		// the tile's centre.
		assertEquals(0xffff00, pixel(224 + 8 - 80, 224 - 80 - 3));
		assertEquals(80, map.viewX);
	}
}
