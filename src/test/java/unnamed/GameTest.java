package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

// starts the real MIDlet once in MicroEmulator's headless device; each test begins a new game from the title
public abstract class GameTest
{
	protected static GameEngine engine;
	protected static WorldState world;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Midlet.app is static, so the emulator starts once and every later test class reuses the
		// running game.
		if (Midlet.app == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--quiet", "Engine.Midlet" });
		}
		engine = Midlet.app.engine;
		world = engine.world;
		// the tests tick the world themselves
		engine.stop();
		// A pause so the stopped loop is no longer ticking the world alongside the tests.
		Thread.sleep(200);
	}

	@Before
	public void newGame() {
		// Entry 0 starts a new game, and play() runs its start script to the end.
		choose(0);
		play();
	}

	// fire on the title's entry
	protected static void choose(final int entry) {
		engine.screens.show("UI_0");
		final List title = (List) engine.screens.get("UI_0");
		title.setSelectedIndex(entry, true);
		engine.commandAction(List.SELECT_COMMAND, title);
	}

	// starts /script/N.txt and plays it to its end
	protected static String play(final int script) {
		world.commands.start(script);
		return play();
	}

	// ticks until the running script ends, closing each dialog with fire; returns the dialogs' lines
	protected static String play() {
		final StringBuffer shown = new StringBuffer();
		// The 500-tick cap makes a script that never ends fail its test instead of hanging it. An
		// open dialog keeps the loop going after its script has ended.
		for (int i = 0; i < 500 && (world.commands.isRunning() || engine.dialog.isOpen()); ++i) {
			if (engine.dialog.isOpen()) {
				// Each dialog ends with '|', so two dialogs read "a|b|".
				shown.append(text()).append('|');
				world.keyPressed(Canvas.FIRE);
			}
			world.update();
		}
		return shown.toString();
	}

	// the lines of the dialog's page, or null
	protected static String text() {
		if (!engine.dialog.isOpen()) {
			return null;
		}
		final StringBuffer text = new StringBuffer();
		// Entry 0 of the page is left out, and the other lines are joined with '/'.
		for (int i = 1; i < engine.dialog.pages[0].length; ++i) {
			text.append(i > 1 ? "/" : "").append(engine.dialog.pages[0][i]);
		}
		return text.toString();
	}

	// what the display shows once the emulator's event thread has shown it (setCurrent is queued there)
	protected static Object shows(final Object expected) throws InterruptedException {
		// Waits at most 100 × 20 ms = 2 s, then returns whatever is current, so a failing assert
		// shows it.
		for (int i = 0; i < 100 && engine.display.getCurrent() != expected; ++i) {
			Thread.sleep(20);
		}
		return engine.display.getCurrent();
	}

	protected static void tick(final int ticks) {
		for (int i = 0; i < ticks; ++i) {
			world.update();
		}
	}

	protected static void press(final int action, final int ticks) {
		world.keyPressed(action);
		tick(ticks);
		// The key is held for the given ticks and then released. At 4 ticks this is one 16 px
		// tile.
		world.keyReleased();
	}

	protected static Npc npc(final int id) {
		return WorldState.find(id);
	}

	// the screen's pixels as the canvas paints them, a row after another
	protected static int[] screen() {
		// The image is painted anew on each call.
		final Image screen = Image.createImage(engine.canvas.getWidth(), engine.canvas.getHeight());
		world.paint(screen.getGraphics());
		final int[] rgb = new int[screen.getWidth() * screen.getHeight()];
		screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		return rgb;
	}

	protected static int pixel(final int x, final int y) {
		// Row after row with 16 px tiles: tile (5, 5)'s centre is 5 * 16 + 8 = 88. The mask drops
		// the alpha byte, so colours compare as 0xRRGGBB.
		return screen()[y * engine.canvas.getWidth() + x] & 0xffffff;
	}
}
