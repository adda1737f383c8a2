/*
 * Plays numbered scripts on a fresh game and checks their effects through the shared world state
 * and the painted pixels: tiles, triggers, items and gold, flying effects, loaded images and a
 * one-shot animation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapItemTest extends GameTest
{
	@Test
	public void tileChangeShowsAtOnceTriggerFiresOnceAndTitleResetsTheMap() throws Exception {
		play(130);
		assertEquals(0x2050c0, pixel(5 * 16 + 8, 5 * 16 + 8));
		world.keyPressed(Canvas.DOWN);
		tick(4);
		world.keyReleased();
		assertEquals("B\u1eaby!|", play());
		// Stepping off and back onto the trigger shows no dialog, since its flag is already set.
		press(Canvas.UP, 4);
		press(Canvas.DOWN, 4);
		assertNull(text());
		// 65 clears the flags: the trigger fires again; 54 clears it
		assertEquals("B\u1eaby!|", play(133));
		play(131);
		assertEquals(1, engine.map.triggers.size());
		play(132);
		assertEquals(engine.screens.get("UI_0"), shows(engine.screens.get("UI_0")));
		assertEquals(1, engine.map.groundTiles[5 * 16 + 5]);
	}

	@Test
	public void itemsGivenTakenAndGoldKeptWithin0And99() {
		play(133);
		assertEquals(3, ImageCache.count(1));
		assertEquals(2, ImageCache.count(3));
		assertEquals(0, ImageCache.count(2));
		// taking the missing tunic turns the player the way its row says
		assertEquals(2, npc(0).direction);
		assertEquals(99, npc(0).gold);
		play(134);
		assertEquals(0, npc(0).gold);
	}

	@Test
	public void effectsFlyToTheirTargetAndGoWhenTheyHitOrItIsRemoved() {
		play(135);
		assertEquals(3, WorldState.effects.size());
		tick(1);
		assertEquals(0xffa000, pixel(62, 55));
		tick(20);
		// Twenty more ticks are enough for all three sprites to hit and be removed.
		assertTrue(WorldState.effects.isEmpty());
		play(135);
		play(136);
		assertTrue(WorldState.effects.isEmpty());
		assertNull(npc(1));
	}

	@Test
	public void imagesShowLoadFromPngOrFramePackCountAndUnload() {
		play(137);
		assertEquals(0xffffff, pixel(88, 88));
		play(138);
		assertNull(world.image);
		play(139);
		assertFalse(ImageCache.images.containsKey("/s1.png"));
		assertEquals(2, ((Image[]) ImageCache.images.get("/pack/1")).length);
		assertEquals(2, ScriptBase.result);
		assertEquals(2, ImageCache.refCount("/pack/1"));
	}

	@Test
	public void animationPlaysOnceAndIsDropped() {
		// Started without play so the ticks are counted by hand: the frame shows after two ticks
		// and the animation has ended after the third.
		world.commands.start(140);
		tick(2);
		assertEquals(0xffd000, pixel(48, 48));
		tick(1);
		assertFalse(WorldState.animating[0]);
		play(141);
		assertNull(WorldState.animations[0]);
	}
}
