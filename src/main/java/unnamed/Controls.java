package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

// the game's canvas: it takes the keys and paints the world; it also holds the screens by name:
// "UI_0" the title (a List), "UI_1" the world
public final class Controls extends Canvas
{
	// false ignores the player's keys in the world (a dialog still takes them)
	static boolean enabled = true;
	private final GameEngine engine;
	/**
	 * Values are Displayables or, like the world, objects that this canvas paints.
	 */
	private final Hashtable screens = new Hashtable();

	public Controls(final GameEngine engine) {
		this.engine = engine;
	}

	public static void setEnabled(final boolean enabled) {
		Controls.enabled = enabled;
	}

	public Object get(final String name) {
		return this.screens.get(name);
	}

	public void put(final String name, final Object screen) {
		this.screens.put(name, screen);
	}

	public void show(final String name) {
		final Object screen = this.screens.get(name);
		if (screen instanceof List) {
			// the title: a new game, and continue where a save exists
			final List title = (List) screen;
			// Rebuilt on every show so that the second entry appears only while a save exists;
			// GameEngine reads index 1 as continue.
			title.deleteAll();
			title.append("Tr\u00f2 ch\u01a1i m\u1edbi", null);
			if (this.engine.world.hasSave()) {
				title.append("Ti\u1ebfp t\u1ee5c", null);
			}
		}
		// A name whose screen is not a Displayable (the world, or one never put) shows this
		// canvas.
		this.engine.display.setCurrent(screen instanceof Displayable ? (Displayable) screen : this);
	}

	protected void paint(final Graphics g) {
		this.engine.world.paint(g);
	}

	protected void keyPressed(final int keyCode) {
		// Key codes become game actions (UP, FIRE and so on), which is what the world compares
		// against.
		this.engine.world.keyPressed(this.getGameAction(keyCode));
	}

	protected void keyReleased(final int keyCode) {
		// Releasing any key stops the player's walk, whichever key it was.
		this.engine.world.keyReleased();
	}
}
