package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// a person on the map; npc 0 is the player. Coordinates are pixels: (x, y) is the top left of its tile-sized box.
// Directions: 0 down, 1 left, 2 up, 3 right (4 to 7 the same again)
public final class Npc
{
	// stats: 0 hp, 1 mp, 2 strength, 3 defense, 4 magic, 5 luck, 6 agility; what a level adds to each
	private static final int[] GROWTH = { 10, 5, 2, 2, 2, 1, 2 };
	private static final String[] STAT_NAMES = { "HP", "MP", "S\u1ee9c m\u1ea1nh", "Ph\u00f2ng th\u1ee7", "Ph\u00e9p", "May m\u1eafn", "Nhanh nh\u1eb9n" };
	public int id;
	public String name;
	private int x;
	private int y;
	private final GameEngine engine;
	private final Animation sprite;
	// 0 manual (the keys), 1..4 fight, 5 still, 6 auto, 7 serial (its path), 8 and 9 MAGICNPC
	public int mode;
	// directions, one tile each, -1 ends; pathTick counts the pixels walked on path[pathIndex]
	public int[] path;
	public int pathTick;
	public int pathIndex;
	public boolean visible;
	// a locked NPC stays drawn when case 42 hides all
	public boolean locked;
	// a frozen NPC does not move, a paused one neither moves nor animates
	public boolean frozen;
	public boolean paused;
	// an idle NPC rests: its mode does not move it (a movement group still does)
	public boolean idle;
	public int layer;
	public int direction;
	// the direction it turns to when it stops walking; -1 keeps the last one
	public byte facing = -1;
	// scripted: its talk script is running (it stands still); done: that script has run once
	public boolean scripted;
	public boolean done;
	// NPCs in the player's group (not 0) take each of his steps with him
	public int group;
	public int groupId = -1;
	public int groupStep;
	public short[] groupData;
	public boolean loop;
	public int homeX;
	public int homeY;
	// pixels still to walk
	public int pixelsLeft;
	public int value;
	public int gold;
	// [stat][0] base, [1] bonus, [2] current (hp, mp)
	public int[][] stats = new int[7][3];
	// equipped item ids, and slots[i] the skill shown in slot i
	public byte[] skills = new byte[4];
	public byte[] slots = { 0, 1, 2, 3 };
	public Vector texts = new Vector();
	public String[][] textTable;
	public int textIndex;
	// the script that talking to it runs, -1 none
	public int script;
	public int level;
	public int speed;
	// 0 stands still on its frame, else it animates
	private int action;

	/**
	 * Stats come from the level, then hp and mp are filled to their full values. A null path
	 * becomes 50 entries of -1, so mode 7 never moves.
	 */
	public Npc(final GameEngine engine, final int id, final String name, final int x, final int y, final short direction, final short level, final short speed, final String sprite, final int layer, final int[] path, final String[][] textTable,
			final boolean visible, final int script, final int mode) {
		this.engine = engine;
		this.id = id;
		this.name = name;
		this.sprite = new Animation("/npc/" + sprite + ".sp2", "/npc/" + sprite);
		this.moveTo(x, y);
		this.homeX = x;
		this.homeY = y;
		this.direction = direction;
		this.setLevel(level);
		this.stats[0][2] = this.getStat(0, false);
		this.stats[1][2] = this.getStat(1, false);
		this.speed = speed;
		this.layer = layer;
		this.path = path != null ? path : new int[50];
		if (path == null) {
			for (int i = 0; i < this.path.length; ++i) {
				this.path[i] = -1;
			}
		}
		this.textTable = textTable;
		this.visible = visible;
		this.script = script;
		this.mode = mode;
	}

	public short getX() {
		return (short) this.x;
	}

	public short getY() {
		return (short) this.y;
	}

	// its box grown by margin on each side: x, y, width, height
	public int[] getRect(final int margin) {
		// With tileSize 16, margin 0 gives x, y, 16, 16 and margin 2 gives x-2, y-2, 20, 20.
		return new int[] { this.x - margin, this.y - margin, Config.tileSize + 2 * margin, Config.tileSize + 2 * margin };
	}

	public void moveTo(final int x, final int y) {
		this.x = x;
		this.y = y;
		this.sprite.setPosition(x, y);
	}

	public void setAction(final int action) {
		this.action = action;
	}

	// actions 1 to 3 play the frame tables of case 62, others all frames
	public void setAnimation(final int action) {
		// Actions 1 to 3 use frames[0] to frames[2]; a null sequence plays every frame.
		this.sprite.sequence = action >= 1 && action <= 3 ? ((WorldState) this.engine.screens.get("UI_1")).frames[action - 1] : null;
	}

	public void turn(final int direction) {
		this.direction = direction;
	}

	// walks the given pixels in its direction, over the next ticks
	public void walk(final int pixels) {
		this.pixelsLeft = pixels;
	}

	// one step of its speed in its direction; false where a blocked tile stops it
	public boolean step() {
		return this.move(this.speed);
	}

	private boolean move(final int pixels) {
		// Direction mod 4, so 4 to 7 move like 0 to 3: direction 5 with 4 pixels gives dx -4, dy
		// 0.
		final int dx = this.direction % 4 == 1 ? -pixels : this.direction % 4 == 3 ? pixels : 0;
		final int dy = this.direction % 4 == 2 ? -pixels : this.direction % 4 == 0 ? pixels : 0;
		final int last = Config.tileSize - 1;
		final TileMap map = this.engine.map;
		// All four corners of the moved box must be free; last is the far edge, so at x 32 the box
		// covers 32 to 47. Off the map counts as blocked.
		if (map.isBlocked(this.x + dx, this.y + dy) || map.isBlocked(this.x + dx + last, this.y + dy) || map.isBlocked(this.x + dx, this.y + dy + last) || map.isBlocked(this.x + dx + last, this.y + dy + last)) {
			return false;
		}
		this.moveTo(this.x + dx, this.y + dy);
		// Only the player drags his group; members move by the same amount without checking their
		// own tiles. Index 0, the player, is skipped.
		if (this.id == 0 && this.group != 0) {
			for (int i = 1; i < WorldState.npcs.size(); ++i) {
				final Npc member = (Npc) WorldState.npcs.elementAt(i);
				if (member.group == this.group) {
					member.moveTo(member.x + dx, member.y + dy);
				}
			}
		}
		return true;
	}

	public void setSpeed(final int speed) {
		this.speed = speed;
	}

	public void setLevel(final int level) {
		this.level = level;
		for (int i = 0; i < GROWTH.length; ++i) {
			// Only the base changes; bonus and current stay. Level 3 gives an hp base of 30 and a
			// luck base of 3.
			this.stats[i][0] = GROWTH[i] * level;
		}
	}

	// current: the current hp or mp; else the stat's base with its bonus
	public int getStat(final int stat, final boolean current) {
		return current ? this.stats[stat][2] : this.stats[stat][0] + this.stats[stat][1];
	}

	// current sets the current value, bonus adds to the bonus, neither sets the base
	public void setStat(final boolean current, final boolean bonus, final int stat, final int value) {
		if (current) {
			this.stats[stat][2] = value;
		}
		else if (bonus) {
			// The bonus accumulates, and a negative value takes some back.
			this.stats[stat][1] += value;
		}
		else {
			this.stats[stat][0] = value;
		}
	}

	// a stat as the status shows it: hp and mp current, the others with their bonus
	public int getAttribute(final int attribute) {
		return this.getStat(attribute, attribute < 2);
	}

	public String statLine(final int stat) {
		// Hp 25 with base 30 and no bonus reads "HP: 25/30"; the other stats show only their
		// total.
		return STAT_NAMES[stat] + ": " + (stat < 2 ? this.stats[stat][2] + "/" : "") + this.getStat(stat, false);
	}

	public void adjustItem(final int item, final int amount, final boolean limit) {
		ImageCache.addItem(item, amount, limit);
	}

	// removed from the world: its image is let go
	public void dispose() {
		this.sprite.dispose();
	}

	// one tick: key is the direction that the player's keys ask for, or -1
	public void update(final int key) {
		// Paused skips both the frame and the movement; frozen or scripted NPCs still animate but
		// stand.
		if (this.paused) {
			return;
		}
		if (this.action != 0) {
			this.sprite.nextFrame();
		}
		if (this.frozen || this.scripted) {
			return;
		}
		// A movement group takes over at each tile boundary, even for an idle NPC. Each entry is a
		// direction walked for one tile; at the end it loops, or drops the group and idles.
		if (this.pixelsLeft == 0 && this.groupId >= 0 && this.groupData != null) {
			if (this.groupStep == this.groupData.length && this.loop) {
				this.groupStep = 0;
			}
			if (this.groupStep < this.groupData.length) {
				this.direction = this.groupData[this.groupStep++];
				this.pixelsLeft = Config.tileSize;
			}
			else {
				this.groupId = -1;
				this.idle = true;
			}
		}
		else if (this.pixelsLeft == 0 && !this.idle) {
			// A new tile starts only once the last one is walked, so the player moves in whole
			// tiles.
			if (this.mode == 0 && key >= 0) {
				this.direction = key;
				this.pixelsLeft = Config.tileSize;
			}
			else if (this.mode == 6 && Util.random(0, 15) == 0) {
				this.direction = Util.random(0, 3);
				this.pixelsLeft = Config.tileSize;
			}
			else if (this.mode == 7 && this.path[this.pathIndex] >= 0) {
				this.direction = this.path[this.pathIndex];
				this.move(this.speed);
				this.pathTick += this.speed;
				if (this.pathTick >= Config.tileSize) {
					this.pathTick = 0;
					this.pathIndex = this.pathIndex + 1 < this.path.length && this.path[this.pathIndex + 1] >= 0 ? this.pathIndex + 1 : 0;
				}
			}
		}
		if (this.pixelsLeft > 0) {
			// The last step is shortened to land on the tile: 16 pixels at speed 6 go 6, 6, 4.
			final int pixels = Math.min(this.speed, this.pixelsLeft);
			// A blocked step drops the rest of the walk.
			this.pixelsLeft = this.move(pixels) ? this.pixelsLeft - pixels : 0;
			if (this.pixelsLeft == 0 && this.facing >= 0) {
				this.direction = this.facing;
			}
		}
	}

	public void draw(final Graphics g, final int viewX, final int viewY, final boolean names) {
		if (this.visible || this.locked) {
			this.sprite.draw(g, viewX, viewY);
			if (names) {
				g.setColor(0xffffff);
				// The name is centred above the box.
				g.drawString(this.name, this.x + Config.tileSize / 2 - viewX, this.y - viewY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}
}
