package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// frames cut from one image; a frame file has a line a frame: source x, y, width, height, then the
// frame's offset from the position, which is also where its box lies
public final class Animation
{
	public int x;
	public int y;
	// the frames that are played, in order (WorldState.frames); null plays all of them
	public short[] sequence;
	private Image image;
	private short[][] frames;
	private int frame;
	private int loop = 1;

	public Animation(final String frameFile, final String imageName) {
		final String[][] rows = Util.split(Util.read(frameFile), '\n', ',');
		this.frames = new short[rows.length][6];
		for (int i = 0; i < rows.length; ++i) {
			for (int j = 0; j < 6; ++j) {
				this.frames[i][j] = Short.parseShort(rows[i][j]);
			}
		}
		try {
			this.image = Image.createImage(imageName + ".png");
		} catch (IOException ex) {
		}
	}

	public void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public void move(final int dx, final int dy) {
		this.x += dx;
		this.y += dy;
	}

	public void draw(final Graphics g, final int viewX, final int viewY) {
		if (this.image != null) {
			final short[] f = this.frames[this.currentFrame()];
			TileMap.drawRegion(g, this.image, f[0], f[1], f[2], f[3], 0, this.x + f[4] - viewX, this.y + f[5] - viewY);
		}
	}

	// false when an animation that does not loop has shown its last frame
	public boolean nextFrame() {
		if (this.frame + 1 < (this.sequence != null ? this.sequence.length : this.frames.length)) {
			++this.frame;
			return true;
		}
		if (this.loop == 0) {
			return false;
		}
		this.frame = 0;
		return true;
	}

	public int currentFrame() {
		if (this.sequence != null) {
			return this.sequence[this.frame % this.sequence.length];
		}
		return this.frame % this.frames.length;
	}

	public int getBoxX(final int frame) {
		return this.frames[frame][4];
	}

	public int getBoxY(final int frame) {
		return this.frames[frame][5];
	}

	public int getBoxWidth(final int frame) {
		return this.frames[frame][2];
	}

	public int getBoxHeight(final int frame) {
		return this.frames[frame][3];
	}

	// 1 plays the frames again and again, 0 once
	public void setLoop(final int loop) {
		this.loop = loop;
		this.frame = 0;
	}

	public void dispose() {
		this.image = null;
	}
}
