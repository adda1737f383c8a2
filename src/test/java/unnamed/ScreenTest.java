/*
 * Plays scripts that switch world modes and checks them through state, pixels and the display:
 * choosing an NPC, frame tables, hiding, overlay, fade, camera hold and trigger switch, the
 * options screen's music toggle, and saving then continuing from the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.Test;

public class ScreenTest extends GameTest
{
	@Test
	public void thePlayerChoosesAnNpcWhoseIdSlot97Reads() {
		play(150);
		assertSame(npc(2), Selector.selected);
		play(151);
		assertEquals(1, world.state);
		assertSame(npc(1), Selector.selected);
		// The selection follows the key at once, because select hands the new NPC to Selector
		// without waiting for a tick.
		world.keyPressed(Canvas.RIGHT);
		assertSame(npc(2), Selector.selected);
		// Fire stores NPC 2's id in chosen[0] and returns to state 0, and script 152 then reads
		// it.
		world.keyPressed(Canvas.FIRE);
		play(152);
		assertEquals(2, ScriptBase.vars[4]);
		// 57;-1: no NPCs to choose, so 68;1 chooses none
		assertEquals(-1, WorldState.chosen[0]);
		assertEquals(0, world.state);
	}

	@Test
	public void frameTableHideShowOverlayFadeAndFlags() {
		// Lan plays only frame 1 of her sprite (the darker one)
		play(153);
		assertEquals(0xa0a010, pixel(96 + 8, 48 + 8));
		tick(1);
		assertEquals(0xa0a010, pixel(96 + 8, 48 + 8));
		// hidden: nothing of the world is drawn and the keys do not move the player
		play(154);
		assertEquals(0, pixel(96 + 8, 48 + 8));
		press(Canvas.RIGHT, 4);
		assertEquals(48, npc(0).getX());
		play(156);
		press(Canvas.RIGHT, 4);
		assertEquals(64, npc(0).getX());
		assertEquals(0xff0000, pixel(96 + 8, 48 + 8));
		play(158);
		tick(4);
		assertEquals(0, pixel(96 + 8, 48 + 8));
		// faded in; C holds the camera, D turns the well's trigger off
		play(159);
		tick(4);
		// 120 ticks of RIGHT walk the player to x 224 while the camera stays at scroll 0.
		press(Canvas.RIGHT, 120);
		assertEquals(224, npc(0).getX());
		assertEquals(0, engine.map.scrollX);
		assertNull(text());
		assertEquals(0xc8a060, pixel(8 + 16, 48 + 8));
	}

	@Test
	public void musicTurnsOnAndOffInTheOptions() throws Exception {
		play(157);
		assertFalse(engine.playing);
		final OptionsScreen options = world.popup;
		assertSame(options, shows(options));
		options.commandAction(List.SELECT_COMMAND, options);
		assertEquals(Player.STARTED, engine.music.getState());
		assertEquals("Nh\u1ea1c: b\u1eadt", options.getString(0));
		options.commandAction(List.SELECT_COMMAND, options);
		assertNull(engine.music);
		options.commandAction(new Command("", Command.BACK, 1), options);
		assertSame(engine.canvas, shows(engine.canvas));
	}

	@Test
	public void saveOnlyWhereAllowedMenuShowsStatusQuitAndContinue() throws Exception {
		// The first save is refused and the second succeeds, each closing its own dialog.
		assertEquals("Kh\u00f4ng th\u1ec3 l\u01b0u|L\u01b0u th\u00e0nh c\u00f4ng!|", play(160));
		assertEquals(7, world.state);
		assertTrue(world.menu.pages[0][1].indexOf("V\u00e0ng: 7\nKi\u1ebfm g\u1ed7 x2") != -1);
		// Fire closes the menu, and the next update sees it closed and sets state 7 back to 0.
		world.keyPressed(Canvas.FIRE);
		tick(1);
		assertEquals(0, world.state);
		play(161);
		assertFalse(Config.active);
		assertTrue(ImageCache.images.isEmpty());
		final List title = (List) engine.screens.get("UI_0");
		assertSame(title, shows(title));
		assertEquals("Ti\u1ebfp t\u1ee5c", title.getString(1));
		// Entry 1 continues: start(true) loads the record saved above, so position, gold, items,
		// vars, tiles and the script switch come back.
		choose(1);
		assertEquals(80, npc(0).getX());
		assertEquals(7, npc(0).gold);
		assertEquals(2, ImageCache.count(1));
		assertEquals(5, ScriptBase.vars[9]);
		assertEquals(3, engine.map.groundTiles[4 * 16 + 4]);
		assertTrue(ScriptCommands.scriptEnabled);
	}
}
