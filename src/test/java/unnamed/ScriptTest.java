package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScriptTest extends GameTest
{
	@Test
	public void scriptStoresTheResultJumpsOnItAndEnds() {
		// Lines within a dialog are joined with '/', and each dialog ends with '|'. The second
		// dialog shows the stored result 7.
		assertEquals("M\u1ed9t/hai/ba/b\u1ed1n/n\u0103m/s\u00e1u|7|", play(100));
		assertEquals(7, ScriptBase.vars[3]);
		assertEquals(7, ScriptBase.result);
	}

	@Test
	public void aLongDialogScrollsWithUpAndDownAndShowsItsBar() {
		world.commands.start(100);
		// Started without play() so the long dialog stays open. Two ticks bring it up.
		tick(2);
		final int[] top = screen();
		// the scroll bar's white edge beside the text
		assertEquals(0xffffff, pixel(163, 176 - 20));
		world.keyPressed(Canvas.DOWN);
		assertFalse(java.util.Arrays.equals(top, screen()));
		world.keyPressed(Canvas.UP);
		// Up after down gives back exactly the first page's pixels.
		assertArrayEquals(top, screen());
		world.keyPressed(Canvas.FIRE);
		assertNull(text());
	}

	@Test
	public void facingAnNpcFireShowsItsNextLineWhileSpeechIsOn() {
		press(Canvas.RIGHT, 8);
		world.keyPressed(Canvas.FIRE);
		assertEquals("Ch\u00e0o Minh!/H\u00f4m nay tr\u1eddi \u0111\u1eb9p qu\u00e1.", text());
		world.keyPressed(Canvas.FIRE);
		world.keyPressed(Canvas.FIRE);
		// Fire closes a line and fire again talks once more. Once the lines run out, the last one
		// repeats.
		assertEquals("L\u1ea1i l\u00e0 c\u1eadu \u00e0?", text());
		world.keyPressed(Canvas.FIRE);
		world.keyPressed(Canvas.FIRE);
		assertEquals("L\u1ea1i l\u00e0 c\u1eadu \u00e0?", text());
		world.keyPressed(Canvas.FIRE);
		// 45;-1 turns speech off, 75 adds a note that the status menu (88;1) shows
		play(102);
		assertTrue(world.menu.pages[0][1].endsWith("\nT\u00ecm ch\u00eca kh\u00f3a."));
		world.keyPressed(Canvas.FIRE);
		world.update();
		world.keyPressed(Canvas.FIRE);
		assertNull(text());
	}

	@Test
	public void argsExitValueSwitchesAndLock() {
		play(103);
		assertEquals(4, ScriptBase.vars[1]);
		assertEquals(9, ScriptBase.vars[0]);
		// scripts are off: the trigger at column 10 does not fire; 90 turns them on and it fires
		press(Canvas.RIGHT, 28);
		// 28 ticks are 7 tiles: 48 + 7 * 16 = 160.
		assertEquals(160, npc(0).getX());
		tick(2);
		assertNull(text());
		assertEquals("C\u00f3 m\u1ed9t c\u00e1i gi\u1ebfng c\u0169 \u1edf \u0111\u00e2y.|", play(104));
		// after 93 the keys do not move the player while a script runs
		world.commands.start(105);
		press(Canvas.LEFT, 4);
		// The player stays at 160 while script 105 runs and walks a tile once it has ended.
		assertEquals(160, npc(0).getX());
		play();
		press(Canvas.LEFT, 4);
		assertEquals(144, npc(0).getX());
	}
}
