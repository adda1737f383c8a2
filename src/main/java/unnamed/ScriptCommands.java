/*
 * Runs numbered script commands against shared game state, using a string argument array whose
 * real arguments start at index 1. runCommand switches on the command id and either acts inline or
 * hands the array to a private helper. Commands read and write static state held elsewhere: the
 * WorldState npc, effect and animation tables, the engine's TileMap, the "UI_1" WorldState screen,
 * ScriptBase.vars and ScriptBase.result. Most npc commands find their target by a linear id search
 * over WorldState.npcs, and some treat element 0 or the npc with id 0 as the player. Command 35
 * alternates between two phases through the busy and ready flags, so calls to it must arrive in
 * sequence.
 */
package unnamed;

import Engine.Midlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds one engine reference plus per-instance dialog flags; the table and switch fields are
 * static, so every instance shares them.
 */
public final class ScriptCommands extends ScriptBase
{
	/**
	 * Taken from Midlet.app when the object is built, so Midlet.app and its engine must already
	 * exist at that point.
	 */
	private GameEngine engine;
	/**
	 * Maps an Integer table id to the String[][] built by command 44; setTextTable (command 45)
	 * hands these tables to npcs, and an id never stored gives them null.
	 */
	public static Hashtable stringTables;
	/**
	 * Set only in the first phase of command 35, while the engine dialog is open, and cleared
	 * again by its second phase.
	 */
	private boolean busy;
	/**
	 * Starts true, so the first command 35 skips the engine dialog and goes straight to
	 * WorldState.showDialog; after that the two phases alternate.
	 */
	private boolean ready;
	/**
	 * Cleared by commands 89 and 91 and set by command 90; nothing else in this class reads it.
	 */
	public static boolean scriptEnabled;
	/**
	 * Set by command 93; no code in this class clears it.
	 */
	public static boolean scriptLocked;
	/**
	 * Reset to true by every setChoices call and turned false only by the "-1" form of command 57.
	 */
	public static boolean hasNpcs;

	static {
		ScriptCommands.stringTables = new Hashtable();
		ScriptCommands.scriptEnabled = false;
		ScriptCommands.scriptLocked = false;
		ScriptCommands.hasNpcs = true;
	}

	public ScriptCommands() {
		this.engine = Midlet.app.engine;
		this.busy = false;
		this.ready = true;
	}

	/**
	 * Returns true from the cases that end in return and false from every case that breaks,
	 * including unknown ids. Integer parsing errors and failed npc lookups are not caught here and
	 * reach the caller.
	 */
	public final boolean runCommand(final int commandId, final String[] array) {
		switch (commandId) {
		case 35: {
			// Trace from the initial flags: call 1 has ready true, so it substitutes variables,
			// calls WorldState.showDialog and clears both flags. Call 2 then finds both false,
			// sets busy, enables controls and shows the raw array in the engine dialog. Call 3
			// sees busy and runs the substitution branch again.
			if (!this.busy && !this.ready) {
				this.busy = true;
				Controls.setEnabled(true);
				this.engine.dialog.show(new String[][] { array }, true);
				break;
			}
			// "`2[n]" entries are replaced by the value of script variable n
			for (int index = 1; index < array.length; ++index) {
				// Only the text between the first "[" and the first "]" is parsed, so each
				// argument can hold one reference, and the whole argument is replaced by the
				// variable's value.
				if (array[index].indexOf("`2") != -1) {
					final int open = array[index].indexOf("[");
					final int close = array[index].indexOf("]");
					final int varIndex = Integer.parseInt(array[index].substring(open + 1, close));
					array[index] = String.valueOf(ScriptBase.vars[varIndex]);
				}
			}
			WorldState.showDialog(array);
			this.busy = false;
			this.ready = false;
			break;
		}
		case 36: {
			// Arguments 1 to 11 are the npc's fields in order, with argument 9 read as a flag that
			// is true only when it equals 1. The npc is placed on the UI_1 screen's layer and
			// appended, so it joins the end of the id search order.
			WorldState.npcs.addElement(new Npc(this.engine, Integer.parseInt(array[1]), array[2], Integer.parseInt(array[3]), Integer.parseInt(array[4]), (short) Integer.parseInt(array[5]), (short) Integer.parseInt(array[6]), (short) Integer.parseInt(array[7]), array[8], ((WorldState) this.engine.screens.get("UI_1")).layer, null, null,
					Integer.parseInt(array[9]) == 1, Integer.parseInt(array[10]), Integer.parseInt(array[11])));
			return true;
		}
		case 37: {
			// Builds the npc at position 0,0 and passes -1 where command 36 passes argument 10.
			// The npc goes only into visibleNpcs, which is emptied first, so the list then holds
			// just this one.
			final Npc npc = new Npc(this.engine, Integer.parseInt(array[1]), array[2], 0, 0, (short) Integer.parseInt(array[3]), (short) Integer.parseInt(array[4]), (short) Integer.parseInt(array[5]), array[6], ((WorldState) this.engine.screens.get("UI_1")).layer, null, null,
					Integer.parseInt(array[7]) == 1, -1, Integer.parseInt(array[8]));
			WorldState.visibleNpcs.removeAllElements();
			WorldState.visibleNpcs.addElement(npc);
			return true;
		}
		case 38: {
			short x = 0;
			short y = 0;
			final Vector npcs = WorldState.npcs;
			for (int index = 0; index < npcs.size(); ++index) {
				final Npc npc;
				// Only the first npc with a matching id is selected and used for the camera; if
				// none matches, x and y stay 0 and the view scrolls to the top-left corner.
				if ((npc = (Npc) npcs.elementAt(index)).id == Integer.parseInt(array[1])) {
					x = npc.getX();
					y = npc.getY();
					Selector.select(npc);
					break;
				}
			}
			// Centres the view on the npc, limited below by 0 and above by map size minus view
			// size. Example with viewWidth 240 and map width 800: x 100 gives 100 - 120 < 0, so 0;
			// x 780 gives 660, limited to 560.
			final int scrollX = x - Config.viewWidth / 2 < 0 ? 0 : x - Config.viewWidth / 2;
			final int scrollY = y - Config.viewHeight / 2 < 0 ? 0 : y - Config.viewHeight / 2;
			final int clampedX = scrollX > this.engine.map.width - Config.viewWidth ? this.engine.map.width - Config.viewWidth : scrollX;
			final int clampedY = scrollY > this.engine.map.height - Config.viewHeight ? this.engine.map.height - Config.viewHeight : scrollY;
			final TileMap map = this.engine.map;
			map.scrollX = clampedX;
			map.scrollY = clampedY;
			// Marks the map for a full redraw at the new scroll position.
			map.dirty = true;
			return true;
		}
		case 39: {
			final Vector npcs = WorldState.npcs;
			final Vector effects = WorldState.effects;
			int index = 0;
			while (index < npcs.size()) {
				final Npc npc;
				// Only the first npc with the given id is removed; the while loop ends with break
				// once it is handled.
				if ((npc = (Npc) npcs.elementAt(index)).id != Integer.parseInt(array[1])) {
					++index;
					continue;
				}
				// Walks the effects backwards so that removing an element does not shift the ones
				// still to be checked.
				for (int effectIndex = effects.size() - 1; effectIndex >= 0; --effectIndex) {
					final MovingSprite effect = (MovingSprite) effects.elementAt(effectIndex);
					if (effect.target.id == npc.id) {
						effect.stop();
						effects.removeElement(effect);
					}
				}
				// The npc's effects are stopped and removed before the npc is disposed and dropped
				// from the list.
				npc.dispose();
				npcs.removeElement(npc);
				break;
			}
			return true;
		}
		case 40: {
			final int npcId = Integer.parseInt(array[1]);
			final Vector npcs = WorldState.npcs;
			Npc npc = null;
			for (int index = 0; index < npcs.size(); ++index) {
				if (((Npc) npcs.elementAt(index)).id == npcId) {
					npc = (Npc) npcs.elementAt(index);
					break;
				}
			}
			// Maps the mode name to a number; the fight_3, MAGICNPC1 and MAGICNPC2 modes also get
			// a new 50-entry path. A name not listed here leaves the mode as it was.
			if (array[2].equals("manual")) {
				npc.mode = 0;
			}
			else if (array[2].equals("fight_1")) {
				npc.mode = 1;
			}
			else if (array[2].equals("fight_2")) {
				npc.mode = 2;
			}
			else if (array[2].equals("fight_3")) {
				npc.mode = 3;
				npc.path = new int[50];
			}
			else if (array[2].equals("fight_4")) {
				npc.mode = 4;
			}
			else if (array[2].equals("auto")) {
				npc.mode = 6;
			}
			else if (array[2].equals("still")) {
				npc.mode = 5;
			}
			else if (array[2].equals("serial")) {
				npc.mode = 7;
			}
			else if (array[2].equals("MAGICNPC1")) {
				npc.mode = 8;
				npc.path = new int[50];
			}
			else if (array[2].equals("MAGICNPC2")) {
				npc.mode = 9;
				npc.path = new int[50];
			}
			return true;
		}
		case 41: {
			final int npcId = Integer.parseInt(array[1]);
			final int x = Integer.parseInt(array[2]);
			final int y = Integer.parseInt(array[3]);
			final int action = Integer.parseInt(array[4]);
			final Vector npcs = WorldState.npcs;
			Npc npc = null;
			for (int index = 0; index < npcs.size(); ++index) {
				if (((Npc) npcs.elementAt(index)).id == npcId) {
					npc = (Npc) npcs.elementAt(index);
					break;
				}
			}
			// The same action number drives both the action and the animation after the move.
			npc.moveTo(x, y);
			npc.setAction(action);
			npc.setAnimation(action);
			return true;
		}
		case 42: {
			Npc npc = null;
			final Vector npcs = WorldState.npcs;
			final int npcId = Integer.parseInt(array[1]);
			// A single argument of -1 hides every npc and one of 1 shows every npc. Any other
			// single id falls through to the lock form, which reads argument 2.
			if (array.length == 2) {
				if (npcId == -1) {
					for (int index = 0; index < npcs.size(); ++index) {
						((Npc) npcs.elementAt(index)).visible = false;
					}
					return true;
				}
				if (npcId == 1) {
					for (int index = 0; index < npcs.size(); ++index) {
						((Npc) npcs.elementAt(index)).visible = true;
					}
					return true;
				}
			}
			final int lockValue = Integer.parseInt(array[2]);
			for (int index = 0; index < npcs.size(); ++index) {
				if (((Npc) npcs.elementAt(index)).id == npcId) {
					npc = (Npc) npcs.elementAt(index);
					break;
				}
			}
			// Locking an npc also makes it visible; unlocking leaves its visibility unchanged.
			npc.locked = lockValue == 1;
			if (npc.locked) {
				npc.visible = true;
			}
			return true;
		}
		case 43: {
			final int npcId = Integer.parseInt(array[1]);
			final int frozenValue = Integer.parseInt(array[2]);
			final Vector npcs = WorldState.npcs;
			Npc npc = null;
			for (int index = 0; index < npcs.size(); ++index) {
				if (((Npc) npcs.elementAt(index)).id == npcId) {
					npc = (Npc) npcs.elementAt(index);
					break;
				}
			}
			npc.frozen = frozenValue == 1;
			return true;
		}
		case 44: {
			final int tableId = Integer.parseInt(array[1]);
			// The text is split on '/' and ',' into a string grid. Storing under an id already in
			// use replaces the earlier table.
			final String[][] table = Util.split(array[2], '/', ',');
			ScriptCommands.stringTables.put(new Integer(tableId), table);
			return true;
		}
		case 45: {
			// Unlike the neighbouring delegating cases, this one breaks, so runCommand returns
			// false after it.
			setTextTable(array);
			break;
		}
		case 46: {
			moveNpc(array);
			return true;
		}
		case 47: {
			setNpcSpeed(array);
			return true;
		}
		case 48: {
			stepNpc(array);
			return true;
		}
		case 49: {
			setNpcStat(array);
			return true;
		}
		case 50: {
			setNpcPath(array);
			return true;
		}
		case 51: {
			loadNpcStat(array);
			return true;
		}
		case 52: {
			final int layerIndex = Integer.parseInt(array[1]);
			final int col = Integer.parseInt(array[2]);
			final int row = Integer.parseInt(array[3]);
			final int tile = Integer.parseInt(array[4]);
			final TileMap map = this.engine.map;
			switch (layerIndex) {
			case 0:
				// Cells are stored row-major: with 20 columns, col 3 and row 2 give index 43.
				// Ground and object writes reset the cell's transform to 0, while the block layer
				// keeps no transform.
				map.groundTiles[row * map.columns + col] = (byte) tile;
				map.groundTransforms[row * map.columns + col] = 0;
				break;
			case 1:
				map.objectTiles[row * map.columns + col] = (byte) tile;
				map.objectTransforms[row * map.columns + col] = 0;
				break;
			case 2:
				map.blockTiles[row * map.columns + col] = (byte) tile;
				break;
			default:
				break;
			}
			// redraw the changed cell if it lies inside the visible area
			if (layerIndex != 2 && col >= map.viewCol && col <= map.viewCol + map.viewCols && row >= map.viewRow && row <= map.viewRow + map.viewRows) {
				int groundTile = map.groundTiles[row * map.columns + col];
				final int drawX = (col - map.viewCol) * Config.tileSize;
				final int drawY = (row - map.viewRow) * Config.tileSize;
				// The clip keeps both tile draws inside the changed cell.
				map.buffer.setClip(drawX, drawY, Config.tileSize, Config.tileSize);
				// A tile value of 0 means an empty cell and nothing is drawn for it.
				if (groundTile != 0) {
					if (groundTile < 0) {
						// Tile ids are stored as signed bytes, so values from 128 to 255 read back
						// negative; adding 256 restores them, for example -56 becomes 200.
						groundTile += 256;
					}
					// The tile id indexes the tileset row by row: with 16 tileset columns, tile
					// 200 sits at source row 12, column 8.
					final int srcRow = groundTile / map.tilesetColumns;
					final int srcCol = groundTile % map.tilesetColumns;
					TileMap.drawRegion(map.buffer, map.tileset, srcCol * Config.tileSize, srcRow * Config.tileSize, Config.tileSize, Config.tileSize, map.groundTransforms[row * map.columns + col], drawX, drawY);
				}
				int objectTile;
				// Drawn after the ground tile so the object appears on top of it.
				if ((objectTile = map.objectTiles[row * map.columns + col]) != 0) {
					if (objectTile < 0) {
						objectTile += 256;
					}
					final int srcRow = objectTile / map.tilesetColumns;
					final int srcCol = objectTile % map.tilesetColumns;
					TileMap.drawRegion(map.buffer, map.tileset, srcCol * Config.tileSize, srcRow * Config.tileSize, Config.tileSize, Config.tileSize, map.objectTransforms[row * map.columns + col], drawX, drawY);
				}
			}
			return true;
		}
		case 53: {
			// A trigger is five shorts taken from arguments 1 to 5 in order and appended to the
			// map's trigger list.
			final short[] trigger = { Short.parseShort(array[1]), Short.parseShort(array[2]), Short.parseShort(array[3]), Short.parseShort(array[4]), Short.parseShort(array[5]) };
			this.engine.map.triggers.addElement(trigger);
			return true;
		}
		case 54: {
			this.engine.map.clearTrigger(Integer.parseInt(array[1]));
			return true;
		}
		case 55: {
			final int playing = Integer.parseInt(array[1]);
			// Argument 1 equal to 1 means true; every other value means false.
			this.engine.setPlaying(playing == 1, -1);
			return true;
		}
		case 56: {
			setNpcLayer(array);
			return true;
		}
		case 57: {
			this.setChoices(array);
			return true;
		}
		case 58: {
			final int itemId = Integer.parseInt(array[1]);
			final int amount = Integer.parseInt(array[2]);
			final Npc player = (Npc) WorldState.npcs.elementAt(0);
			// Only when removing items that the cache counts as none held: field 10 of the item
			// info turns the player, unless it is 3 or 4, which are mapped to -1 and skipped.
			if (amount < 0 && ImageCache.count(itemId) <= 0) {
				short effectType;
				switch (effectType = ImageCache.getInfo(itemId, 1)[10]) {
				case 3:
				case 4:
					effectType = -1;
					break;
				default:
					break;
				}
				if (effectType != -1) {
					player.turn(effectType);
				}
			}
			// The adjustment runs in every case, after any turn.
			player.adjustItem(itemId, amount, true);
			return true;
		}
		case 59: {
			// With no argument the UI_1 image is only cleared; otherwise it is cleared first, so a
			// failed load leaves it null.
			if (array.length == 1) {
				((WorldState) this.engine.screens.get("UI_1")).image = null;
				break;
			}
			((WorldState) this.engine.screens.get("UI_1")).image = null;
			try {
				((WorldState) this.engine.screens.get("UI_1")).image = Image.createImage("/s" + array[1] + ".png");
			} catch (IOException ex) {
			}
			break;
		}
		case 60: {
			copyNpcStat(array);
			return true;
		}
		case 61: {
			stepNpcDirection();
			break;
		}
		case 62: {
			this.setFrameTable(array);
			return true;
		}
		case 63: {
			setSkillSlots(array);
			return true;
		}
		case 64: {
			setPlayerSlots(array);
			return true;
		}
		case 65: {
			resetFlagsAll(array);
			return true;
		}
		case 66: {
			final int effectId = Integer.parseInt(array[1]);
			final int target = Integer.parseInt(array[2]);
			// The count argument is optional and defaults to 1.
			final int count = array.length > 3 ? Integer.parseInt(array[3]) : 1;
			this.engine.world.spawn(effectId, target, count);
			return true;
		}
		case 67: {
			((WorldState) this.engine.screens.get("UI_1")).select(Integer.parseInt(array[1]));
			break;
		}
		case 68: {
			((WorldState) this.engine.screens.get("UI_1")).setMode(Integer.parseInt(array[1]));
			break;
		}
		case 69: {
			((WorldState) this.engine.screens.get("UI_1")).hidden = true;
			// Hiding the UI_1 screen also turns the controls off; command 76 undoes both.
			Controls.setEnabled(false);
			break;
		}
		case 70: {
			setNpcGroup(array);
			return true;
		}
		case 71: {
			setNpcFacing(array);
			break;
		}
		case 72: {
			this.setTurnOrder(array);
			return true;
		}
		case 73: {
			allNpcsIdle(array);
			return true;
		}
		case 74: {
			// With one argument the overlay is switched off and that argument is ignored.
			// Otherwise three values go into overlayColor and the overlay is switched on.
			if (array.length == 2) {
				((WorldState) this.engine.screens.get("UI_1")).overlay = false;
				break;
			}
			((WorldState) this.engine.screens.get("UI_1")).overlay = true;
			WorldState.overlayColor[0] = Integer.parseInt(array[1]);
			WorldState.overlayColor[1] = Integer.parseInt(array[2]);
			WorldState.overlayColor[2] = Integer.parseInt(array[3]);
			break;
		}
		case 75: {
			addNpcText(array);
			return true;
		}
		case 76: {
			((WorldState) this.engine.screens.get("UI_1")).hidden = false;
			Controls.setEnabled(true);
			break;
		}
		case 77: {
			((WorldState) this.engine.screens.get("UI_1")).saveMode = Byte.parseByte(array[1]);
			return true;
		}
		case 78: {
			applyNpcValue(array);
			return true;
		}
		case 79: {
			resetNpc(array);
			break;
		}
		case 80: {
			// The same return-to-UI_0 steps as menu action 3, but without releasing animations or
			// clearing the cache.
			this.engine.dialog.close();
			this.engine.screens.show("UI_0");
			this.engine.map.reset();
			break;
		}
		case 81: {
			ScriptBase.result = Util.random(Integer.parseInt(array[1]), Integer.parseInt(array[2]));
			return true;
		}
		case 82: {
			// The second argument is optional and defaults to 1.
			ScriptBase.result = ImageCache.loadFrames(Integer.parseInt(array[1]), (array.length > 2) ? Integer.parseInt(array[2]) : 1);
			return true;
		}
		case 83: {
			final int npcId;
			// An id of -1 clears the group of every npc in both visibleNpcs and npcs.
			if ((npcId = Integer.parseInt(array[1])) == -1) {
				final Vector visibleNpcs = WorldState.visibleNpcs;
				for (int index = 0; index < visibleNpcs.size(); ++index) {
					((Npc) visibleNpcs.elementAt(index)).groupId = -1;
				}
				final Vector npcs = WorldState.npcs;
				for (int index = 0; index < npcs.size(); ++index) {
					((Npc) npcs.elementAt(index)).groupId = -1;
				}
				return true;
			}
			final int groupId = Integer.parseInt(array[2]);
			int loop = 0;
			if (array.length == 4) {
				loop = Integer.parseInt(array[3]);
			}
			final Vector visibleNpcs = WorldState.visibleNpcs;
			Npc npc = null;
			// The id is looked up in visibleNpcs first, so an npc added by command 37 is found
			// there before WorldState.npcs is searched.
			for (int index = 0; index < visibleNpcs.size(); ++index) {
				if (((Npc) visibleNpcs.elementAt(index)).id == npcId) {
					npc = (Npc) visibleNpcs.elementAt(index);
					break;
				}
			}
			if (npc == null) {
				final Vector npcs = WorldState.npcs;
				for (int index = 0; index < npcs.size(); ++index) {
					if (((Npc) npcs.elementAt(index)).id == npcId) {
						npc = (Npc) npcs.elementAt(index);
						break;
					}
				}
			}
			npc.groupId = groupId;
			// Resetting the step makes the group start from its first entry; loop is true only
			// when a fourth argument equal to 1 is given.
			npc.groupStep = 0;
			npc.groupData = WorldState.templates.getGroup(groupId);
			npc.loop = loop == 1;
			break;
		}
		case 84: {
			int mode = 1;
			if (array.length > 1) {
				mode = Integer.parseInt(array[1]);
			}
			// The steps argument is read only when exactly two arguments are given; the defaults
			// are mode 1 and 8 steps.
			int steps = 8;
			if (array.length == 3) {
				steps = Integer.parseInt(array[2]);
			}
			WorldState.fade(steps, mode);
			break;
		}
		case 85: {
			int level = 1;
			if (array.length > 1) {
				level = Integer.parseInt(array[1]);
			}
			final Npc player = (Npc) WorldState.npcs.elementAt(0);
			player.setLevel(level);
			break;
		}
		case 86: {
			int first = -1;
			int second = -1;
			if (array.length > 1) {
				first = Integer.parseInt(array[1]);
			}
			if (array.length > 2) {
				second = Integer.parseInt(array[2]);
			}
			final Npc player = (Npc) WorldState.npcs.elementAt(0);
			// Handles stats 0 and 1 alike on column 2: an argument of 0 leaves the value alone, -1
			// or an omitted argument sets it to getStat(i, false), and any other number is stored
			// as given. With no arguments both are refilled.
			if (first != 0) {
				if (first == -1) {
					player.stats[0][2] = player.getStat(0, false);
				}
				else {
					player.stats[0][2] = first;
				}
			}
			if (second != 0) {
				if (second == -1) {
					player.stats[1][2] = player.getStat(1, false);
					break;
				}
				player.stats[1][2] = second;
			}
			break;
		}
		case 87: {
			WorldState.delay = Integer.parseInt(array[1]);
			break;
		}
		case 88: {
			this.handleMenuAction(array);
			break;
		}
		case 89: {
			ScriptBase.vars[0] = Integer.parseInt(array[1]);
			ScriptCommands.scriptEnabled = false;
			break;
		}
		case 90: {
			ScriptCommands.scriptEnabled = true;
			break;
		}
		case 91: {
			ScriptCommands.scriptEnabled = false;
			break;
		}
		case 92: {
			final Npc player = (Npc) WorldState.npcs.elementAt(0);
			// Gold is limited to 0..99 after adding: 95 plus 10 becomes 99, and 5 minus 8 becomes
			// 0.
			player.gold += Integer.parseInt(array[1]);
			if (player.gold > 99) {
				player.gold = 99;
				break;
			}
			if (player.gold < 0) {
				player.gold = 0;
			}
			break;
		}
		case 93: {
			ScriptCommands.scriptLocked = true;
			break;
		}
		case 94: {
			GameEngine.args = null;
			// The new array holds every element after index 0, so a command with no arguments
			// leaves an empty array.
			GameEngine.args = new String[array.length - 1];
			for (int index = 0; index < array.length - 1; ++index) {
				GameEngine.args[index] = array[index + 1];
			}
			break;
		}
		case 95: {
			WorldState.showStatus = (Integer.parseInt(array[1]) == 1);
			break;
		}
		case 96: {
			WorldState.showNames = (Integer.parseInt(array[1]) == 1);
			break;
		}
		case 97: {
			// Copies the first entry of WorldState.chosen into the shared result.
			ScriptBase.result = WorldState.chosen[0];
			break;
		}
		case 98: {
			final int npcId = Integer.parseInt(array[1]);
			Npc npc = null;
			for (int index = 0; index < WorldState.npcs.size(); ++index) {
				if (((Npc) WorldState.npcs.elementAt(index)).id == npcId) {
					npc = (Npc) WorldState.npcs.elementAt(index);
					break;
				}
			}
			ScriptBase.result = npc.getX();
			break;
		}
		case 99: {
			final int npcId = Integer.parseInt(array[1]);
			Npc npc = null;
			for (int index = 0; index < WorldState.npcs.size(); ++index) {
				if (((Npc) WorldState.npcs.elementAt(index)).id == npcId) {
					npc = (Npc) WorldState.npcs.elementAt(index);
					break;
				}
			}
			ScriptBase.result = npc.getY();
			break;
		}
		case 100: {
			final int npcId = Integer.parseInt(array[1]);
			Npc npc = null;
			for (int index = 0; index < WorldState.npcs.size(); ++index) {
				if (((Npc) WorldState.npcs.elementAt(index)).id == npcId) {
					npc = (Npc) WorldState.npcs.elementAt(index);
					break;
				}
			}
			ScriptBase.result = npc.direction;
			break;
		}
		case 101: {
			final int mode = Integer.parseInt(array[1]);
			final String name = array[2];
			final ImageCache cache = new ImageCache();
			// Any mode other than -1 loads; -1 releases. A name already cached under either key is
			// not loaded again and no reference is added.
			if (mode != -1) {
				if (!ImageCache.images.containsKey(name + ".png") && !ImageCache.images.containsKey(name)) {
					try {
						// A plain image is cached under the name plus ".png", while a frame pack
						// is cached under the bare name, and the release path checks both keys.
						final Image image = Image.createImage(name + ".png");
						ImageCache.images.put(name + ".png", image);
						cache.retain(name + ".png");
					} catch (IOException ex) {
						// no plain image: load the frames from a frame pack instead
						final FramePack pack = new FramePack();
						pack.load(name);
						final Image[] frames = new Image[pack.frameCount];
						for (int index = 0; index < pack.frameCount; ++index) {
							frames[index] = pack.getFrame(index);
							// The loop stops at the first frame that is null, so the remaining
							// array entries stay null.
							if (frames[index] == null) {
								break;
							}
						}
						ImageCache.images.put(name, frames);
						cache.retain(name);
					}
				}
				break;
			}
			if (ImageCache.images.containsKey(name)) {
				// A reference count of 1 means this is the last holder, so the entry is removed
				// from the image table before the release. Otherwise only the count is released.
				if (ImageCache.refCount(name) == 1) {
					ImageCache.images.remove(name);
					ImageCache.release(-1, name);
					break;
				}
				ImageCache.release(-1, name);
				break;
			}
			if (ImageCache.images.containsKey(name + ".png")) {
				if (ImageCache.refCount(name + ".png") == 1) {
					ImageCache.images.remove(name + ".png");
					ImageCache.release(-1, name + ".png");
					break;
				}
				ImageCache.release(-1, name + ".png");
			}
			break;
		}
		case 102: {
			WorldState.cameraHeld = (Integer.parseInt(array[1]) == 1);
			break;
		}
		case 103: {
			WorldState.triggersOff = (Integer.parseInt(array[1]) == 1);
			break;
		}
		case 104: {
			final int npcId = Integer.parseInt(array[1]);
			Npc npc = null;
			for (int index = 0; index < WorldState.npcs.size(); ++index) {
				if (((Npc) WorldState.npcs.elementAt(index)).id == npcId) {
					npc = (Npc) WorldState.npcs.elementAt(index);
					break;
				}
			}
			npc.setAction(Integer.parseInt(array[2]));
			break;
		}
		case 105: {
			int slot;
			// Slots are 1-based in scripts: -n frees slot n-1 (for example -1 frees index 0), 0
			// frees every slot, and n loads into index n-1.
			if ((slot = Integer.parseInt(array[1])) < 0) {
				++slot;
				if (WorldState.animations[-slot] != null) {
					WorldState.animations[-slot].dispose();
					WorldState.animations[-slot] = null;
					WorldState.animating[-slot] = false;
				}
				break;
			}
			if (slot == 0) {
				for (int index = 0; index < WorldState.animations.length; ++index) {
					if (WorldState.animations[index] != null) {
						WorldState.animations[index].dispose();
						WorldState.animations[index] = null;
						WorldState.animating[index] = false;
					}
				}
				break;
			}
			--slot;
			if (WorldState.animations[slot] != null) {
				WorldState.animations[slot].dispose();
				WorldState.animations[slot] = null;
			}
			// Loading replaces any animation already in the slot but does not set animating;
			// command 106 positions the animation and starts it.
			WorldState.animations[slot] = new Animation("/animation/" + array[2] + ".sp3", "/animation/" + GameEngine.getAnimName(array[2]));
			break;
		}
		case 106: {
			final int slot = Integer.parseInt(array[1]);
			final int x = Integer.parseInt(array[2]);
			final int y = Integer.parseInt(array[3]);
			final int loop = Integer.parseInt(array[4]);
			// The slot is 1-based, as in command 105, and must already hold an animation.
			WorldState.animations[slot - 1].setPosition(x, y);
			WorldState.animations[slot - 1].setLoop(loop);
			WorldState.animating[slot - 1] = true;
			break;
		}
		case 107: {
			for (int index = 1; index < array.length; ++index) {
				final int npcId = Integer.parseInt(array[index]);
				Npc npc = null;
				for (int npcIndex = 0; npcIndex < WorldState.npcs.size(); ++npcIndex) {
					if (((Npc) WorldState.npcs.elementAt(npcIndex)).id == npcId) {
						npc = (Npc) WorldState.npcs.elementAt(npcIndex);
						break;
					}
				}
				// Each argument is an npc id to unpause; command 108 pauses the listed ids the
				// same way.
				npc.paused = false;
			}
			break;
		}
		case 108: {
			for (int index = 1; index < array.length; ++index) {
				final int npcId = Integer.parseInt(array[index]);
				Npc npc = null;
				for (int npcIndex = 0; npcIndex < WorldState.npcs.size(); ++npcIndex) {
					if (((Npc) WorldState.npcs.elementAt(npcIndex)).id == npcId) {
						npc = (Npc) WorldState.npcs.elementAt(npcIndex);
						break;
					}
				}
				npc.paused = true;
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Returns the npc with the id in argument 1 to its home position. An argument 2 of 1 restarts
	 * the npc by clearing its pending pixels, marking it not idle and refilling stats 0 and 1 with
	 * getStat(i, false). Any other value only marks it idle.
	 */
	private static void resetNpc(final String[] array) {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int i = 0; i < npcs.size(); ++i) {
			if (((Npc) npcs.elementAt(i)).id == Integer.parseInt(array[1])) {
				npc = (Npc) npcs.elementAt(i);
				break;
			}
		}
		if (Integer.parseInt(array[2]) == 1) {
			npc.moveTo(npc.homeX, npc.homeY);
			npc.pixelsLeft = 0;
			npc.idle = false;
			npc.setStat(true, false, 0, npc.getStat(0, false));
			npc.setStat(true, false, 1, npc.getStat(1, false));
			return;
		}
		npc.idle = true;
	}

	/**
	 * Works on the npc with id 0. With no arguments it copies value into the result; operation 0
	 * sets value, operation 1 adds to it, and other operations change nothing.
	 */
	public static void applyNpcValue(final String[] array) {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int i = 0; i < npcs.size(); ++i) {
			if (((Npc) npcs.elementAt(i)).id == 0) {
				npc = (Npc) npcs.elementAt(i);
				break;
			}
		}
		if (array.length == 1) {
			ScriptBase.result = npc.value;
			return;
		}
		final int operation = Integer.parseInt(array[1]);
		final int amount = Integer.parseInt(array[2]);
		if (operation == 0) {
			npc.value = amount;
		}
		if (operation == 1) {
			npc.value += amount;
		}
	}

	/**
	 * Appends each argument as a new string to the texts of the npc with id 0, keeping the
	 * arguments' order.
	 */
	private static void addNpcText(final String[] array) {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int i = 0; i < npcs.size(); ++i) {
			if (((Npc) npcs.elementAt(i)).id == 0) {
				npc = (Npc) npcs.elementAt(i);
				break;
			}
		}
		for (int i = 1; i < array.length; ++i) {
			npc.texts.addElement(new String(array[i]));
		}
	}

	/**
	 * Sets the result to 1 when none of the checked npcs is busy and to 0 otherwise, stopping at
	 * the first npc that is not idle. With no ids given the result is 1.
	 */
	private static void allNpcsIdle(final String[] array) {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		boolean allIdle = true;
		for (int i = 1; i < array.length; ++i) {
			for (int index = 0; index < npcs.size(); ++index) {
				if (((Npc) npcs.elementAt(index)).id == Integer.parseInt(array[i])) {
					npc = (Npc) npcs.elementAt(index);
					break;
				}
			}
			if (npc != null && !npc.idle) {
				allIdle = false;
				break;
			}
		}
		if (allIdle) {
			ScriptBase.result = 1;
			return;
		}
		ScriptBase.result = 0;
	}

	/**
	 * The single argument -1 builds the UI_1 turn order from every npc in a fighting mode (1, 2,
	 * 3, 4, 8 or 9), in list order. The id buffer holds up to 50 ids. No arguments clears the
	 * order, and any other list is stored as given.
	 */
	private void setTurnOrder(final String[] array) {
		if (array.length == 2 && Integer.parseInt(array[1]) == -1) {
			// collect the ids of all fighting npcs
			final short[] ids = new short[50];
			int count = 0;
			for (int i = 0; i < WorldState.npcs.size(); ++i) {
				final Npc npc;
				if ((npc = (Npc) WorldState.npcs.elementAt(i)).mode == 1 || npc.mode == 2 || npc.mode == 3 || npc.mode == 4 || npc.mode == 8 || npc.mode == 9) {
					ids[count] = (short) npc.id;
					++count;
				}
			}
			((WorldState) this.engine.screens.get("UI_1")).order = null;
			((WorldState) this.engine.screens.get("UI_1")).order = new short[count];
			for (int i = 0; i < count; ++i) {
				((WorldState) this.engine.screens.get("UI_1")).order[i] = ids[i];
			}
			return;
		}
		if (array.length == 1) {
			((WorldState) this.engine.screens.get("UI_1")).order = null;
			return;
		}
		((WorldState) this.engine.screens.get("UI_1")).order = null;
		((WorldState) this.engine.screens.get("UI_1")).order = new short[array.length - 1];
		for (int index = 1; index < array.length; ++index) {
			((WorldState) this.engine.screens.get("UI_1")).order[index - 1] = Short.parseShort(array[index]);
		}
	}

	/**
	 * Sets the facing byte, then clears scripted and sets done for the npc named in argument 1.
	 */
	private static void setNpcFacing(final String[] array) {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int i = 0; i < npcs.size(); ++i) {
			if (((Npc) npcs.elementAt(i)).id == Integer.parseInt(array[1])) {
				npc = (Npc) npcs.elementAt(i);
				break;
			}
		}
		npc.facing = Byte.parseByte(array[2]);
		npc.scripted = false;
		npc.done = true;
	}

	/**
	 * Argument 1 is the group number and arguments 2 onward are npc ids; every npc whose id
	 * appears among them gets that group.
	 */
	private static void setNpcGroup(final String[] array) {
		final int group = Integer.parseInt(array[1]);
		final Vector npcs = WorldState.npcs;
		for (int i = 0; i < npcs.size(); ++i) {
			for (int j = 2; j < array.length; ++j) {
				if (((Npc) npcs.elementAt(i)).id == Integer.parseInt(array[j])) {
					((Npc) npcs.elementAt(i)).group = group;
					break;
				}
			}
		}
	}

	/**
	 * Each argument is passed to ImageCache.addItem with 2 and true before every entry of
	 * WorldState.flags is reset to 0.
	 */
	private static void resetFlagsAll(final String[] array) {
		for (int n = 1; n < array.length; ++n) {
			ImageCache.addItem(Integer.parseInt(array[n]), 2, true);
		}
		for (int i = 0; i < WorldState.flags.length; ++i) {
			WorldState.flags[i] = 0;
		}
	}

	/**
	 * Fills every slot of the npc with id 0 from arguments 1 onward, so at least as many arguments
	 * as slots are needed.
	 */
	private static void setPlayerSlots(final String[] array) {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int i = 0; i < npcs.size(); ++i) {
			if (((Npc) npcs.elementAt(i)).id == 0) {
				npc = (Npc) npcs.elementAt(i);
				break;
			}
		}
		for (int i = 0; i < npc.slots.length; ++i) {
			npc.slots[i] = Byte.parseByte(array[i + 1]);
		}
	}

	/**
	 * Argument 1 is the npc id and the rest are skill ids. A single skill goes into the first of
	 * the first four entries holding -1 or 0; if none is free, it falls through to the general
	 * path.
	 */
	private static void setSkillSlots(final String[] array) {
		final int npcId = Integer.parseInt(array[1]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		if (array.length == 3) {
			for (byte slot = 0; slot < 4; ++slot) {
				if (npc.skills[slot] == -1 || npc.skills[slot] == 0) {
					npc.skills[slot] = Byte.parseByte(array[2]);
					npc.slots[slot] = slot;
					return;
				}
			}
		}
		for (int i = 2; i < array.length; ++i) {
			if (Integer.parseInt(array[i]) != 0) {
				// The scan moves past entries holding -1 or a different id, so an id already
				// present ends the scan without a duplicate. The first 0 entry found takes the new
				// id.
				for (byte slot = 0; slot < npc.skills.length && (npc.skills[slot] == -1 || npc.skills[slot] != Integer.parseInt(array[i])); ++slot) {
					if (npc.skills[slot] == 0) {
						npc.skills[slot] = Byte.parseByte(array[i]);
						if (npc.skills[slot] > 0) {
							final ItemData item;
							// Only items of kind 0 pass their seven stat values to setStat, and a
							// slot is filled only for positive ids.
							if ((item = ImageCache.getItem(npc.skills[slot])).kind == 0) {
								npc.setStat(false, true, 2, item.strength);
								npc.setStat(false, true, 6, item.agility);
								npc.setStat(false, true, 3, item.defense);
								npc.setStat(false, true, 5, item.luck);
								npc.setStat(false, true, 4, item.magic);
								npc.setStat(false, true, 0, item.hp);
								npc.setStat(false, true, 1, item.mp);
							}
							npc.slots[slot] = slot;
						}
						break;
					}
				}
			}
			else {
				// An argument of 0 clears every skill entry.
				boolean cleared = false;
				int last = 0;
				for (int n = 0; n < npc.skills.length; ++n) {
					npc.skills[n] = 0;
					cleared = true;
					last = n;
				}
				if (cleared) {
					for (int n = last; n < npc.skills.length - 1 && npc.skills[n + 1] != 0; ++n) {
						npc.skills[n] = npc.skills[n + 1];
					}
				}
			}
		}
		// Prints each skill entry to standard output after any change.
		for (int j = 0; j < npc.skills.length; ++j) {
			System.out.println("m_Skill[" + j + "]=" + npc.skills[j]);
		}
	}

	/**
	 * Table numbers are 1-based: table n gets a new short array sized to the remaining arguments,
	 * stored at frames[n-1], and only tables 1 to 3 are filled.
	 */
	private void setFrameTable(final String[] array) {
		final int table = Integer.parseInt(array[1]);
		((WorldState) this.engine.screens.get("UI_1")).frames[table - 1] = null;
		((WorldState) this.engine.screens.get("UI_1")).frames[table - 1] = new short[array.length - 2];
		for (int i = 2; i < array.length; ++i) {
			switch (table) {
			case 1:
				((WorldState) this.engine.screens.get("UI_1")).frames[0][i - 2] = (short) Integer.parseInt(array[i]);
				break;
			case 2:
				((WorldState) this.engine.screens.get("UI_1")).frames[1][i - 2] = (short) Integer.parseInt(array[i]);
				break;
			case 3:
				((WorldState) this.engine.screens.get("UI_1")).frames[2][i - 2] = (short) Integer.parseInt(array[i]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Moves the npc with id 0 one tile along its direction. Directions 0/4 add a tile to y, 1/5
	 * subtract one from x, 2/6 subtract one from y, and 3/7 add one to x; any other direction does
	 * nothing.
	 */
	private static void stepNpcDirection() {
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == 0) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		switch (npc.direction) {
		case 0:
		case 4:
			npc.moveTo(npc.getX(), npc.getY() + Config.tileSize);
			return;
		case 1:
		case 5:
			npc.moveTo(npc.getX() - Config.tileSize, npc.getY());
			break;
		case 2:
		case 6:
			npc.moveTo(npc.getX(), npc.getY() - Config.tileSize);
			return;
		case 3:
		case 7:
			npc.moveTo(npc.getX() + Config.tileSize, npc.getY());
			return;
		default:
			break;
		}
	}

	/**
	 * Argument 2 picks the npc attribute and argument 3 the ScriptBase.vars index it is copied
	 * into.
	 */
	private static void copyNpcStat(final String[] array) {
		final int npcId = Integer.parseInt(array[1]);
		final int attribute = Integer.parseInt(array[2]);
		final int varIndex = Integer.parseInt(array[3]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		ScriptBase.vars[varIndex] = npc.getAttribute(attribute);
	}

	/**
	 * Always clears the UI_1 choices and resets hasNpcs first. No arguments leaves the choices
	 * null, -1 also clears hasNpcs, and any other list becomes the new choices.
	 */
	private void setChoices(final String[] array) {
		((WorldState) this.engine.screens.get("UI_1")).choices = null;
		hasNpcs = true;
		if (array.length != 1) {
			if (Integer.parseInt(array[1]) == -1) {
				hasNpcs = false;
				return;
			}
			final short[] choices = new short[array.length - 1];
			for (int i = 0; i < choices.length; ++i) {
				choices[i] = (short) Integer.parseInt(array[i + 1]);
			}
			((WorldState) this.engine.screens.get("UI_1")).choices = choices;
		}
	}

	private static void setNpcLayer(final String[] array) {
		final int npcId = Integer.parseInt(array[1]);
		final int layer = Integer.parseInt(array[2]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		npc.layer = layer;
	}

	/**
	 * Stats 0 and 1 are read with getStat(stat, true) and all others with getStat(stat, false);
	 * the value goes into the shared result.
	 */
	private static void loadNpcStat(final String[] array) {
		final int npcId = Integer.parseInt(array[1]);
		final int stat = Integer.parseInt(array[2]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		if (stat != 0 && stat != 1) {
			ScriptBase.result = npc.getStat(stat, false);
			return;
		}
		ScriptBase.result = npc.getStat(stat, true);
	}

	/**
	 * The path is first reset to -1 in every entry, so entries after the given points end the
	 * path. The tick and index reset make the npc start from the first point.
	 */
	private static void setNpcPath(final String[] array) {
		final int npcId = Integer.parseInt(array[1]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		for (int n = 0; n < npc.path.length; ++n) {
			npc.path[n] = -1;
		}
		for (int index = 2; index < array.length; ++index) {
			npc.path[index - 2] = Integer.parseInt(array[index]);
		}
		npc.pathTick = 0;
		npc.pathIndex = 0;
	}

	/**
	 * The arguments are npc id, two flags that are true only when equal to 1, the stat number and
	 * the value, passed in that order to setStat.
	 */
	private static void setNpcStat(final String[] array) {
		final boolean first = Integer.parseInt(array[2]) == 1;
		final boolean second = Integer.parseInt(array[3]) == 1;
		final int npcId = Integer.parseInt(array[1]);
		final int stat = Integer.parseInt(array[4]);
		final int value = Integer.parseInt(array[5]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		npc.setStat(first, second, stat, value);
	}

	/**
	 * Unlike the other npc helpers, the step count comes first and the npc id second; step is
	 * called that many times, and a count of 0 or less does nothing.
	 */
	private static void stepNpc(final String[] array) {
		final int steps = Integer.parseInt(array[1]);
		final int npcId = Integer.parseInt(array[2]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		for (int n = 0; n < steps; ++n) {
			npc.step();
		}
	}

	/**
	 * Argument 1 is the npc id and argument 2 the new speed.
	 */
	private static void setNpcSpeed(final String[] array) {
		final int speed = Integer.parseInt(array[2]);
		final int npcId = Integer.parseInt(array[1]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		npc.setSpeed(speed);
	}

	/**
	 * A positive distance walks that far; 0 or a negative value is a turn to its negation, so -3
	 * calls turn(3) and 0 calls turn(0).
	 */
	private static void moveNpc(final String[] array) {
		final int distance = Integer.parseInt(array[2]);
		final int npcId = Integer.parseInt(array[1]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int index = 0; index < npcs.size(); ++index) {
			if (((Npc) npcs.elementAt(index)).id == npcId) {
				npc = (Npc) npcs.elementAt(index);
				break;
			}
		}
		if (distance > 0) {
			npc.walk(distance);
			return;
		}
		npc.turn(-distance);
	}

	/**
	 * A single argument switches Speech off when it is -1 and on for any other value. Otherwise
	 * argument 1 names a stored table and each later id gets that table with its text index reset
	 * to 0.
	 */
	private static void setTextTable(final String[] array) {
		if (array.length == 2) {
			if (Integer.parseInt(array[1]) == -1) {
				Speech.enabled = false;
				return;
			}
			Speech.enabled = true;
			return;
		}
		final int tableId = Integer.parseInt(array[1]);
		final Vector npcs = WorldState.npcs;
		Npc npc = null;
		for (int i = 2; i < array.length; ++i) {
			for (int index = 0; index < npcs.size(); ++index) {
				if (((Npc) npcs.elementAt(index)).id == Integer.parseInt(array[i])) {
					npc = (Npc) npcs.elementAt(index);
					break;
				}
			}
			npc.textIndex = 0;
			npc.textTable = (String[][]) stringTables.get(new Integer(tableId));
		}
	}

	/**
	 * Argument 1 picks the action. 0 saves if the screen's saveMode allows it and reports the
	 * outcome in a dialog, 1 opens menu 8 and sets the screen state to 7, 2 replaces the popup
	 * with a new OptionsScreen, and 3 returns to UI_0.
	 */
	private void handleMenuAction(final String[] array) {
		final WorldState worldState = (WorldState) this.engine.screens.get("UI_1");
		switch (Integer.parseInt(array[1])) {
		case 0: {
			// A saveMode of 0 blocks saving; command 77 sets this value.
			if (worldState.saveMode == 0) {
				this.engine.dialog.show(new String[][] { { "`20", "Kh\u00f4ng th\u1ec3 l\u01b0u" } }, false);
				return;
			}
			worldState.save(worldState.saveData);
			this.engine.dialog.show(new String[][] { { "`20", "L\u01b0u th\u00e0nh c\u00f4ng!" } }, false);
			return;
		}
		case 1:
			worldState.menu.open(8);
			worldState.state = 7;
			return;
		case 2:
			worldState.popup = null;
			worldState.popup = new OptionsScreen(this.engine.display, this.engine.canvas, true);
			return;
		case 3:
			this.engine.dialog.close();
			this.engine.screens.show("UI_0");
			this.engine.map.reset();
			// Every animation slot is disposed and cleared before the image cache is emptied, so
			// nothing keeps using an animation after the return to UI_0.
			for (int i = 0; i < WorldState.animations.length; ++i) {
				if (WorldState.animations[i] != null) {
					WorldState.animations[i].dispose();
				}
				WorldState.animations[i] = null;
				WorldState.animating[i] = false;
			}
			Config.active = false;
			ImageCache.clear();
			break;
		default:
			break;
		}
	}
}
