package unnamed;

import calvirex.ScrollText;
import calvirex.Tool;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// a box of text at the bottom of the screen: pages of lines (element 0 of a page is a header that is not
// shown); up and down scroll a long page, fire goes on to the next page and closes the box after the last
public final class Speech
{
	// the player facing an NPC and pressing fire sees its next line (45)
	public static boolean enabled = true;
	private final ScrollText box;
	String[][] pages;
	private int page;
	// the script waits until the player closes the box
	private boolean wait;
	private int rows = 3;
	private int top;

	public Speech(final ScrollText box) {
		this.box = box;
	}

	public void show(final String[][] pages, final boolean wait) {
		this.pages = pages;
		this.wait = wait;
		this.page = 0;
		this.layout();
	}

	// the player's status in a box of the given rows: stats, gold, equipment, items and his notes (75)
	public void open(final int rows) {
		final Npc player = (Npc) WorldState.npcs.elementAt(0);
		final StringBuffer text = new StringBuffer(player.name + " - C\u1ea5p " + player.level);
		for (int stat = 0; stat < player.stats.length; ++stat) {
			text.append('\n').append(player.statLine(stat));
		}
		text.append("\nV\u00e0ng: ").append(player.gold);
		for (int slot = 0; slot < player.slots.length; ++slot) {
			final int item = player.skills[player.slots[slot]];
			if (item > 0) {
				text.append("\nTrang b\u1ecb: ").append(ImageCache.getItem(item).name);
			}
		}
		for (Enumeration items = ImageCache.bag.keys(); items.hasMoreElements();) {
			final Integer item = (Integer) items.nextElement();
			text.append('\n').append(ImageCache.getItem(item.intValue()).name).append(" x").append(ImageCache.count(item.intValue()));
		}
		for (int i = 0; i < player.texts.size(); ++i) {
			text.append('\n').append(player.texts.elementAt(i));
		}
		this.rows = rows;
		this.show(new String[][] { { "88", text.toString() } }, false);
	}

	public void close() {
		this.pages = null;
	}

	public boolean isOpen() {
		return this.pages != null;
	}

	public boolean waiting() {
		return this.pages != null && this.wait;
	}

	private void layout() {
		final StringBuffer text = new StringBuffer();
		for (int i = 1; i < this.pages[this.page].length; ++i) {
			text.append(i > 1 ? "\n" : "").append(this.pages[this.page][i]);
		}
		final int height = this.rows * (Tool.font.getHeight() + 2);
		this.top = Tool.screenHeight - height - 4;
		this.box.setText(text.toString(), 4, this.top, Tool.screenWidth - 8, height, 4);
	}

	public void keyPressed(final int action) {
		if (action == Canvas.UP || action == Canvas.DOWN) {
			this.box.scroll(action == Canvas.UP);
		}
		else if (action == Canvas.FIRE) {
			if (++this.page < this.pages.length) {
				this.layout();
			}
			else {
				this.pages = null;
			}
		}
	}

	public void paint(final Graphics g) {
		if (this.pages != null) {
			g.setColor(0x000060);
			g.fillRect(0, this.top - 4, Tool.screenWidth, Tool.screenHeight - this.top + 4);
			g.setColor(0xffffff);
			g.setFont(Tool.font);
			this.box.paint(g);
		}
	}
}
