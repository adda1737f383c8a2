/*
 * Keeps the world's shared state, mostly in static fields, and runs it a tick at a time. start
 * clears every list and flag, creates the player as element 0 of npcs, then either reads the saved
 * record or starts script 0; save and load write and read one record in the same field order.
 * update advances the fade, scripts, NPC moves in turn order, triggers, effects, animations and
 * the camera, using the direction that keyPressed stores and keyReleased clears. keyPressed hands
 * each key to the first taker among the dialog, the status menu, NPC choosing, talking and
 * walking. paint draws the world by layer, then the image, overlay, fade, status line, menu and
 * dialog.
 */
package unnamed;

import Engine.Midlet;

import calvirex.ScrollText;
import calvirex.Tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// the world ("UI_1"): the map, its NPCs, effects and animations, and the script that runs in it
public final class WorldState
{
	/**
	 * start adds the player first, and save, load, update, checkTriggers, talk, spawn and paint
	 * all take index 0 as the player.
	 */
	public static Vector npcs = new Vector();
	/**
	 * These NPCs are updated with no key and drawn after the sorted npcs; find, talk, the turn
	 * order and the layer sort never look at them.
	 */
	public static Vector visibleNpcs = new Vector();
	public static Vector effects = new Vector();
	/**
	 * Slot i plays while animating[i] is true; update drops the flag when nextFrame returns false
	 * but leaves the Animation in its slot.
	 */
	public static Animation[] animations = new Animation[8];
	public static boolean[] animating = new boolean[8];
	// flags[n] is set once trigger n has run its script; case 65 clears them, so the triggers fire again
	public static int[] flags = new int[32];
	// the overlay's colour: red, green, blue
	public static int[] overlayColor = new int[3];
	// chosen[0]: the id of the NPC that the player chose last (state 1), read by case 97
	public static int[] chosen = { -1 };
	// milliseconds between world updates
	public static int delay = 50;
	// the player's hp, mp and gold shown (95), the NPCs' names shown (96), the camera held still (102), the triggers off (103)
	public static boolean showStatus;
	public static boolean showNames;
	public static boolean cameraHeld;
	public static boolean triggersOff;
	public static ImageCache templates = new ImageCache();
	/**
	 * fadeLevel moves one step a tick toward fadeSteps (mode 1) or 0 (mode 0), and paint turns it
	 * into black with alpha min(255, fadeLevel * 255 / fadeSteps); with 4 steps, level 2 gives
	 * alpha 127.
	 */
	private static int fadeLevel;
	private static int fadeSteps = 1;
	private static int fadeMode;
	private final GameEngine engine;
	// the layer that new NPCs are drawn on; lower layers are drawn first
	public int layer;
	// the turn order: when set, only the NPC whose turn it is moves, one a tick
	public short[] order;
	public short[][] frames = new short[3][];
	// the ids of the NPCs that the player may choose from in state 1
	public short[] choices;
	public Image image;
	public boolean hidden;
	public boolean overlay;
	// 0: saving is not allowed
	public byte saveMode = 1;
	public String saveData = "save";
	public Speech menu = new Speech(new ScrollText((byte) 0));
	// 0 the player walks, 1 he chooses an NPC, 7 the status menu is open
	public int state;
	/**
	 * While the popup is shown, update returns at once, so the whole world stands still.
	 */
	public OptionsScreen popup;
	public ScriptCommands commands;
	/**
	 * The held direction: 0 down, 1 left, 2 up, 3 right, -1 none; it stays set until keyReleased,
	 * so a held key walks on every tick.
	 */
	private int key = -1;
	/**
	 * Counts every update and is not reset by start; only its value modulo order.length matters.
	 */
	private int turn;
	private int choice;
	/**
	 * The NPC whose script talk started; update clears its scripted flag and forgets it once no
	 * script runs.
	 */
	private Npc talker;

	public WorldState(final GameEngine engine) {
		this.engine = engine;
	}

	// a new game runs /script/0.txt; load continues the saved one
	public synchronized void start(final boolean load) {
		// Everything of a previous game is dropped first, since these collections are static and
		// outlive this call.
		npcs.removeAllElements();
		visibleNpcs.removeAllElements();
		effects.removeAllElements();
		for (int i = 0; i < animations.length; ++i) {
			animations[i] = null;
			animating[i] = false;
		}
		ImageCache.clear();
		// A fresh vars array of the same length, which load fills back in.
		ScriptBase.vars = new int[32];
		flags = new int[32];
		showStatus = showNames = cameraHeld = triggersOff = false;
		fadeLevel = fadeMode = 0;
		this.hidden = this.overlay = false;
		this.image = null;
		this.order = null;
		this.state = 0;
		this.saveMode = 1;
		Controls.setEnabled(true);
		ScriptCommands.scriptEnabled = ScriptCommands.scriptLocked = false;
		this.engine.map.reset();
		// The player starts at tile (3, 3); with 16-pixel tiles that is (48, 48).
		final Npc player = new Npc(this.engine, 0, "Minh", 3 * Config.tileSize, 3 * Config.tileSize, (short) 0, (short) 1, (short) 4, "hero", this.layer, null, null, true, -1, 0);
		npcs.addElement(player);
		// Selecting the player makes update's camera command follow him.
		Selector.select(player);
		// The commands are made before load, and load then sets scriptEnabled from the record.
		this.commands = new ScriptCommands();
		if (load) {
			this.load(this.saveData);
		}
		else {
			this.commands.start(0);
		}
		Config.active = true;
		this.engine.screens.show("UI_1");
	}

	public static void showDialog(final String[] lines) {
		Midlet.app.engine.dialog.show(new String[][] { lines }, true);
	}

	// mode 1 darkens the screen to black over the steps, 0 brings it back
	public static void fade(final int steps, final int mode) {
		fadeSteps = steps;
		fadeMode = mode;
		// Mode 1 starts clear and darkens up to fadeSteps; mode 0 starts fully dark at fadeSteps
		// and clears down to 0.
		fadeLevel = mode == 1 ? 0 : steps;
	}

	public void select(final int index) {
		this.choice = index;
		// choices holds NPC ids, so the index is turned into an id and then into the NPC with
		// find.
		Selector.select(find(this.choices[index]));
	}

	// 1: the player chooses one of the choices' NPCs with left and right, fire puts its id in chosen[0]
	public void setMode(final int mode) {
		// Without NPCs or a choice list the state stays as it is and chosen[0] is -1, so a script
		// that reads it sees that no NPC was chosen.
		if (mode == 1 && (!ScriptCommands.hasNpcs || this.choices == null)) {
			chosen[0] = -1;
			return;
		}
		this.state = mode;
		if (mode == 1) {
			// Choosing always begins at the first entry of choices.
			this.select(0);
		}
	}

	static Npc find(final int id) {
		// Only npcs is searched, not visibleNpcs; the first NPC with the id wins and null means
		// none.
		for (int i = 0; i < npcs.size(); ++i) {
			if (((Npc) npcs.elementAt(i)).id == id) {
				return (Npc) npcs.elementAt(i);
			}
		}
		return null;
	}

	// count sprites fly from the player at NPC target
	public void spawn(final int effectId, final int target, final int count) {
		final Npc player = (Npc) npcs.elementAt(0);
		for (int i = 0; i < count; ++i) {
			// Each sprite starts 4 px further right than the one before: with count 3 and the
			// player at x 48 they start at 48, 52 and 56.
			effects.addElement(new MovingSprite(find(target), this.engine.map, player.getX() + i * 4, player.getY(), effectId));
		}
	}

	public boolean hasSave() {
		final String[] stores = RecordStore.listRecordStores();
		// listRecordStores gives null when the MIDlet owns no store, hence the null check.
		for (int i = 0; stores != null && i < stores.length; ++i) {
			if (stores[i].equals(this.saveData)) {
				return true;
			}
		}
		return false;
	}

	// the map's tiles and triggers, the player's place, gold, level, stats and equipment, the items and the vars
	public void save(final String name) {
		// Any exception ends the save quietly; the caller is not told whether it worked.
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			final TileMap map = this.engine.map;
			// The tile arrays go out without their lengths, so load can only read them back into
			// arrays of the same sizes.
			out.write(map.groundTiles);
			out.write(map.objectTiles);
			out.write(map.blockTiles);
			// Each trigger is five shorts: its id, column, row, width and height in tiles, as
			// checkTriggers reads them.
			out.writeInt(map.triggers.size());
			for (int i = 0; i < map.triggers.size(); ++i) {
				for (int j = 0; j < 5; ++j) {
					out.writeShort(((short[]) map.triggers.elementAt(i))[j]);
				}
			}
			final Npc player = (Npc) npcs.elementAt(0);
			out.writeInt(player.getX());
			out.writeInt(player.getY());
			out.writeInt(player.direction);
			out.writeInt(player.gold);
			out.writeInt(player.level);
			// The row count of stats is not written; load reads player.stats.length rows of three
			// ints.
			for (int i = 0; i < player.stats.length; ++i) {
				for (int j = 0; j < 3; ++j) {
					out.writeInt(player.stats[i][j]);
				}
			}
			out.write(player.skills);
			out.write(player.slots);
			// The number of bag entries, then an item id and its count for each.
			out.writeInt(ImageCache.bag.size());
			for (Enumeration items = ImageCache.bag.keys(); items.hasMoreElements();) {
				final Integer item = (Integer) items.nextElement();
				out.writeInt(item.intValue());
				out.writeInt(ImageCache.count(item.intValue()));
			}
			for (int i = 0; i < ScriptBase.vars.length; ++i) {
				out.writeInt(ScriptBase.vars[i]);
			}
			out.writeBoolean(ScriptCommands.scriptEnabled);
			final byte[] data = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore(name, true);
			// A new store gets the data as its first record, which RMS numbers 1; later saves
			// overwrite record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			}
			else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private void load(final String name) {
		// An exception stops reading; values already read stay in place and the rest keep start's
		// defaults.
		try {
			final RecordStore store = RecordStore.openRecordStore(name, false);
			// The record is read into memory whole, so the store can be closed before parsing.
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			final TileMap map = this.engine.map;
			in.readFully(map.groundTiles);
			in.readFully(map.objectTiles);
			in.readFully(map.blockTiles);
			// Triggers from the record are appended to map.triggers after start's map.reset.
			for (int i = in.readInt(); i > 0; --i) {
				final short[] trigger = new short[5];
				for (int j = 0; j < 5; ++j) {
					trigger[j] = in.readShort();
				}
				map.triggers.addElement(trigger);
			}
			final Npc player = (Npc) npcs.elementAt(0);
			// Java evaluates arguments left to right, so x is read before y, as save wrote them.
			player.moveTo(in.readInt(), in.readInt());
			player.direction = in.readInt();
			player.gold = in.readInt();
			player.level = in.readInt();
			for (int i = 0; i < player.stats.length; ++i) {
				for (int j = 0; j < 3; ++j) {
					player.stats[i][j] = in.readInt();
				}
			}
			in.readFully(player.skills);
			in.readFully(player.slots);
			for (int i = in.readInt(); i > 0; --i) {
				ImageCache.addItem(in.readInt(), in.readInt(), false);
			}
			for (int i = 0; i < ScriptBase.vars.length; ++i) {
				ScriptBase.vars[i] = in.readInt();
			}
			ScriptCommands.scriptEnabled = in.readBoolean();
		} catch (Exception e) {
		}
	}

	// one tick of the world
	public synchronized void update() {
		if (this.popup != null && this.popup.isShown()) {
			return;
		}
		// The status menu state ends by itself on the first tick after the menu closes.
		if (this.state == 7 && !this.menu.isOpen()) {
			this.state = 0;
		}
		// After fade(4, 0) the level goes 4, 3, 2, 1, 0 on four ticks and then stays.
		if (fadeLevel != (fadeMode == 1 ? fadeSteps : 0)) {
			fadeLevel += fadeMode == 1 ? 1 : -1;
		}
		// Scripts advance only in state 0, so choosing an NPC or the open menu holds them.
		if (this.state == 0) {
			this.commands.tick(this.engine.dialog);
		}
		if (this.talker != null && !this.commands.isRunning()) {
			this.talker.scripted = false;
			this.talker = null;
		}
		// the player's keys are ignored while a dialog or the menu is up, and while a script runs after 93 locked it
		final int walk = this.engine.dialog.isOpen() || this.state != 0 || ScriptCommands.scriptLocked && this.commands.isRunning() ? -1 : this.key;
		for (int i = 0; i < npcs.size(); ++i) {
			final Npc npc = (Npc) npcs.elementAt(i);
			// With order {2, 5}, ticks 0, 1 and 2 update only NPC 2, NPC 5, then NPC 2 again; an
			// unlisted NPC, the player included, does not move.
			if (this.order == null || this.order.length == 0 || npc.id == this.order[this.turn % this.order.length]) {
				npc.update(walk);
			}
		}
		++this.turn;
		for (int i = 0; i < visibleNpcs.size(); ++i) {
			((Npc) visibleNpcs.elementAt(i)).update(-1);
		}
		// Triggers are checked after the moves, so the step taken this tick counts.
		this.checkTriggers();
		// Walking backwards keeps removeElementAt from skipping the element after a removed one.
		for (int i = effects.size() - 1; i >= 0; --i) {
			final MovingSprite effect = (MovingSprite) effects.elementAt(i);
			if (effect.isHit()) {
				effect.stop();
				effects.removeElementAt(i);
			}
		}
		for (int i = 0; i < animations.length; ++i) {
			if (animating[i] && !animations[i].nextFrame()) {
				animating[i] = false;
			}
		}
		if (!cameraHeld && Selector.selected != null) {
			// The command runs with the selected NPC's id on every tick, so the camera keeps
			// following it unless cameraHeld is set.
			this.commands.runCommand(38, new String[] { "38", String.valueOf(Selector.selected.id) });
		}
	}

	// a trigger runs its script once the player's centre lies in it, while scripts are enabled (90) and none runs
	private void checkTriggers() {
		final Npc player = (Npc) npcs.elementAt(0);
		// The player's centre picks the tile: with 16-px tiles, x 152 gives column (152 + 8) / 16
		// = 10.
		final int col = (player.getX() + Config.tileSize / 2) / Config.tileSize;
		final int row = (player.getY() + Config.tileSize / 2) / Config.tileSize;
		final Vector triggers = this.engine.map.triggers;
		// The condition is rechecked on each pass, so once a trigger starts its script the loop
		// ends and at most one trigger fires per tick.
		for (int i = 0; i < triggers.size() && !triggersOff && ScriptCommands.scriptEnabled && !this.commands.isRunning(); ++i) {
			final short[] t = (short[]) triggers.elementAt(i);
			// A trigger spans columns t[1] to t[1] + t[3] - 1 and rows t[2] to t[2] + t[4] - 1;
			// its id indexes flags, which has 32 entries.
			if (flags[t[0]] == 0 && col >= t[1] && col < t[1] + t[3] && row >= t[2] && row < t[2] + t[4]) {
				flags[t[0]] = 1;
				this.commands.start(t[0]);
			}
		}
	}

	public synchronized void keyPressed(final int action) {
		// The dialog and then the open menu take keys before the Controls check, so they still
		// answer while controls are off.
		if (this.engine.dialog.isOpen()) {
			this.engine.dialog.keyPressed(action);
		}
		else if (this.state == 7) {
			this.menu.keyPressed(action);
		}
		else if (!Controls.enabled) {
			return;
		}
		else if (this.state == 1) {
			if (action == Canvas.LEFT || action == Canvas.RIGHT) {
				// LEFT adds length - 1 to step back with wrap: with three choices, index 0 goes to
				// 2.
				this.select((this.choice + (action == Canvas.LEFT ? this.choices.length - 1 : 1)) % this.choices.length);
			}
			else if (action == Canvas.FIRE) {
				chosen[0] = this.choices[this.choice];
				this.state = 0;
				// The selection goes back to the player, so the camera follows him again.
				Selector.select((Npc) npcs.elementAt(0));
			}
		}
		else if (action == Canvas.FIRE) {
			this.talk();
		}
		else {
			// Any other key sets -1, which stops the player on the next tick.
			this.key = action == Canvas.DOWN ? 0 : action == Canvas.LEFT ? 1 : action == Canvas.UP ? 2 : action == Canvas.RIGHT ? 3 : -1;
		}
	}

	public void keyReleased() {
		this.key = -1;
	}

	// the NPC in front of the player runs its script once (while scripts are enabled), else says its next line
	private void talk() {
		final Npc player = (Npc) npcs.elementAt(0);
		// Directions use key's numbering, 0 down, 1 left, 2 up, 3 right; the remainder by 4 maps
		// larger values onto them.
		final int d = player.direction % 4;
		// The probe point is one tile ahead of the player's centre: at (48, 48) facing right with
		// 16-px tiles it is (72, 56).
		final int x = player.getX() + Config.tileSize / 2 + (d == 1 ? -Config.tileSize : d == 3 ? Config.tileSize : 0);
		final int y = player.getY() + Config.tileSize / 2 + (d == 2 ? -Config.tileSize : d == 0 ? Config.tileSize : 0);
		// Index 0, the player, is skipped; the first visible NPC whose rect holds the point is
		// handled, and talk returns even when neither branch applies.
		for (int i = 1; i < npcs.size(); ++i) {
			final Npc npc = (Npc) npcs.elementAt(i);
			final int[] r = npc.getRect(0);
			if (!npc.visible || !RectUtil.intersects(x, y, 1, 1, r[0], r[1], r[2], r[3])) {
				continue;
			}
			// done stays true, so later presses on this NPC fall through to its lines.
			if (npc.script >= 0 && !npc.done && ScriptCommands.scriptEnabled && !this.commands.isRunning()) {
				npc.done = npc.scripted = true;
				this.talker = npc;
				this.commands.start(npc.script);
			}
			else if (Speech.enabled && npc.textTable != null) {
				final String[] row = npc.textTable[npc.textIndex];
				final String[] page = new String[row.length + 1];
				// The row's lines follow a leading "45" entry, as the dialog's pages hold their
				// lines from index 1 on.
				page[0] = "45";
				System.arraycopy(row, 0, page, 1, row.length);
				this.engine.dialog.show(new String[][] { page }, false);
				// The index stops at the last row: with two rows, presses show rows 0, 1, 1, 1 and
				// so on.
				npc.textIndex = Math.min(npc.textIndex + 1, npc.textTable.length - 1);
			}
			return;
		}
	}

	public synchronized void paint(final Graphics g) {
		g.setClip(0, 0, Tool.screenWidth, Tool.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Tool.screenWidth, Tool.screenHeight);
		final TileMap map = this.engine.map;
		if (!this.hidden) {
			map.paint(g);
			final Npc[] sorted = new Npc[npcs.size()];
			npcs.copyInto(sorted);
			// Insertion sort by layer on a copy; an NPC moves only past strictly higher layers, so
			// equal layers keep their order in npcs.
			for (int i = 1; i < sorted.length; ++i) {
				for (int j = i; j > 0 && sorted[j - 1].layer > sorted[j].layer; --j) {
					final Npc npc = sorted[j];
					sorted[j] = sorted[j - 1];
					sorted[j - 1] = npc;
				}
			}
			for (int i = 0; i < sorted.length; ++i) {
				sorted[i].draw(g, map.viewX, map.viewY, showNames);
			}
			for (int i = 0; i < visibleNpcs.size(); ++i) {
				((Npc) visibleNpcs.elementAt(i)).draw(g, map.viewX, map.viewY, showNames);
			}
			for (int i = 0; i < effects.size(); ++i) {
				((MovingSprite) effects.elementAt(i)).draw(g);
			}
			for (int i = 0; i < animations.length; ++i) {
				if (animating[i]) {
					animations[i].draw(g, map.viewX, map.viewY);
				}
			}
			final Npc selected = Selector.selected;
			// The yellow marker above the selected NPC is never drawn for the player, id 0.
			if (selected != null && selected.id != 0) {
				g.setColor(0xffff00);
				Tool.drawArrow(g, selected.getX() + Config.tileSize / 2 - map.viewX, selected.getY() - map.viewY - 1, 4, 5, 2);
			}
		}
		// The image and everything after it are drawn even while hidden.
		if (this.image != null) {
			g.drawImage(this.image, Tool.screenWidth / 2, Tool.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (this.overlay) {
			g.setColor(overlayColor[0], overlayColor[1], overlayColor[2]);
			g.fillRect(0, 0, Tool.screenWidth, Tool.screenHeight);
		}
		if (fadeLevel > 0) {
			// One row of black pixels with alpha is built once and blended onto every screen line
			// with drawRGB.
			final int[] row = new int[Tool.screenWidth];
			for (int i = 0; i < row.length; ++i) {
				row[i] = Math.min(255, fadeLevel * 255 / fadeSteps) << 24;
			}
			for (int y = 0; y < Tool.screenHeight; ++y) {
				g.drawRGB(row, 0, row.length, 0, y, row.length, 1, true);
			}
		}
		if (showStatus) {
			final Npc player = (Npc) npcs.elementAt(0);
			g.setColor(0xffffff);
			g.setFont(Tool.font);
			g.drawString(player.statLine(0) + " " + player.statLine(1) + " V\u00e0ng: " + player.gold, 2, 2, Graphics.TOP | Graphics.LEFT);
		}
		// The menu and dialog come last, so the fade and overlay never cover them.
		this.menu.paint(g);
		this.engine.dialog.paint(g);
	}
}
