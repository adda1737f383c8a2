/*
 * Builds the display, a single Controls canvas, the world, the title list and the soft-key menu,
 * then shows the title. commandAction routes input: the Menu soft key opens the menu, a title
 * choice starts the world, and a menu choice returns to the canvas and runs script command 88.
 * start and stop drive run through the shared thread field. Each pass of the loop updates and
 * repaints the world only while Config.active is set.
 */
package unnamed;

import calvirex.ScrollText;
import calvirex.Tool;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// the game: the screens, the map, the dialog, the music and the loop that updates the world
public final class GameEngine implements Runnable, CommandListener
{
	// values that a script hands on to the next lines as "@n" (94)
	public static String[] args = new String[0];
	public Display display;
	public Controls canvas;
	public Controls screens;
	public TileMap map = new TileMap();
	public Speech dialog = new Speech(new ScrollText());
	public WorldState world;
	public boolean playing;
	private int track;
	Player music;
	private Thread thread;
	private final List title = new List("Nh\u1eadp vai", List.IMPLICIT);
	// the soft key's menu: save, status, options, quit to the title (case 88)
	private final List menu = new List("Menu", List.IMPLICIT);
	private final Command menuCommand = new Command("Menu", Command.SCREEN, 1);
	private final Command backCommand = new Command("Tr\u1edf l\u1ea1i", Command.BACK, 1);

	public GameEngine(final MIDlet midlet) {
		this.display = Display.getDisplay(midlet);
		// canvas and screens are one Controls object, so names put here are what Npc.setAnimation
		// later looks up.
		this.canvas = this.screens = new Controls(this);
		// Speech.layout and TileMap.reset read these shared view sizes.
		Tool.screenWidth = Config.viewWidth = this.canvas.getWidth();
		Tool.screenHeight = Config.viewHeight = this.canvas.getHeight();
		this.world = new WorldState(this);
		this.screens.put("UI_0", this.title);
		this.screens.put("UI_1", this.world);
		this.title.setCommandListener(this);
		this.menu.append("L\u01b0u", null);
		this.menu.append("Nh\u00e2n v\u1eadt", null);
		this.menu.append("T\u00f9y ch\u1ecdn", null);
		this.menu.append("Tho\u00e1t", null);
		this.menu.addCommand(this.backCommand);
		this.menu.setCommandListener(this);
		this.canvas.addCommand(this.menuCommand);
		this.canvas.setCommandListener(this);
		this.screens.show("UI_0");
	}

	// the image that an animation's frames are cut from: its name up to the first '_'
	public static String getAnimName(final String name) {
		// For example, "hero_walk" gives "hero", and "hero" with no '_' stays "hero".
		final int end = name.indexOf('_');
		return end == -1 ? name : name.substring(0, end);
	}

	// background music /music/N.mid on or off; track -1 keeps the current one
	public void setPlaying(final boolean playing, final int track) {
		if (track >= 0) {
			this.track = track;
		}
		this.playing = playing;
		try {
			// The old player is closed first, so at most one is held, and turning music off only
			// closes it.
			if (this.music != null) {
				this.music.close();
				this.music = null;
			}
			if (playing) {
				this.music = Manager.createPlayer(GameEngine.class.getResourceAsStream("/music/" + this.track + ".mid"), "audio/midi");
				this.music.setLoopCount(-1);
				this.music.start();
			}
		} catch (Exception e) {
		}
	}

	public void commandAction(final Command command, final Displayable displayable) {
		if (command == this.menuCommand) {
			this.display.setCurrent(this.menu);
		}
		else if (displayable == this.title) {
			// Entry 1 is the continue entry, which Controls.show appends only when a save exists.
			this.world.start(this.title.getSelectedIndex() == 1);
		}
		else {
			this.display.setCurrent(this.canvas);
			// The selected index maps to the menu entries in order: 0 save, 1 status, 2 options, 3
			// quit.
			if (command == List.SELECT_COMMAND) {
				this.world.commands.runCommand(88, new String[] { "88", String.valueOf(this.menu.getSelectedIndex()) });
			}
		}
	}

	public void start() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	public void stop() {
		// run checks this field on each pass, so its loop ends after the current sleep, and an
		// older thread exits once start replaces the field.
		this.thread = null;
	}

	public void run() {
		while (this.thread == Thread.currentThread()) {
			if (Config.active) {
				this.world.update();
				this.canvas.repaint();
			}
			try {
				Thread.sleep(WorldState.delay);
			} catch (InterruptedException e) {
			}
		}
	}
}
