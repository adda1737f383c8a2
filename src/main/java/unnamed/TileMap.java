package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the map /map/0.txt: a line "columns;rows;tileset", then a line a row of ground tiles, of object tiles
// and of blocked tiles, one digit (0-9, a-z) a tile; tile 0 is empty, a blocked tile stops walking
public final class TileMap
{
	// the camera: where the view starts on the map, in pixels (viewX, viewY shown; scrollX, scrollY wanted)
	public int viewX;
	public int viewY;
	public int scrollX;
	public int scrollY;
	// the map's size in pixels
	public int width;
	public int height;
	public boolean dirty;
	public int columns;
	public int rows;
	public byte[] groundTiles;
	public byte[] groundTransforms;
	public byte[] objectTiles;
	public byte[] objectTransforms;
	public byte[] blockTiles;
	// the tiles in the back buffer, which holds the view and one tile more each way
	public int viewCol;
	public int viewRow;
	public int viewCols;
	public int viewRows;
	public Graphics buffer;
	private Image bufferImage;
	public Image tileset;
	public int tilesetColumns;
	// short[5]: script, column, row, width and height in tiles
	public Vector triggers = new Vector();

	public static void drawRegion(final Graphics g, final Image image, final int sx, final int sy, final int w, final int h, final int transform, final int dx, final int dy) {
		g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
	}

	// loads the map anew: its tiles as the file has them, no triggers, the camera at the top left
	public void reset() {
		// Rows split at newlines and fields at ';'; a tile line has one field, its tiles.
		final String[][] lines = Util.split(Util.read("/map/0.txt"), '\n', ';');
		this.columns = Integer.parseInt(lines[0][0]);
		this.rows = Integer.parseInt(lines[0][1]);
		this.width = this.columns * Config.tileSize;
		this.height = this.rows * Config.tileSize;
		try {
			this.tileset = Image.createImage(lines[0][2] + ".png");
		} catch (IOException ex) {
		}
		// Tile n sits at column n % tilesetColumns and row n / tilesetColumns of the tileset; a
		// 64-pixel-wide image has 4 columns.
		this.tilesetColumns = this.tileset.getWidth() / Config.tileSize;
		this.groundTiles = this.layer(lines, 1);
		this.objectTiles = this.layer(lines, 1 + this.rows);
		this.blockTiles = this.layer(lines, 1 + 2 * this.rows);
		// Transforms start at 0, untransformed; save does not store them.
		this.groundTransforms = new byte[this.groundTiles.length];
		this.objectTransforms = new byte[this.objectTiles.length];
		this.triggers.removeAllElements();
		this.viewCols = Config.viewWidth / Config.tileSize;
		this.viewRows = Config.viewHeight / Config.tileSize;
		// One tile more each way covers a view that starts mid-tile: 240x320 with 16-pixel tiles
		// gives 15x20 and a 256x336 buffer.
		this.bufferImage = Image.createImage((this.viewCols + 1) * Config.tileSize, (this.viewRows + 1) * Config.tileSize);
		this.buffer = this.bufferImage.getGraphics();
		this.scrollX = 0;
		this.scrollY = 0;
		// dirty makes the first paint fill the buffer.
		this.dirty = true;
	}

	private byte[] layer(final String[][] lines, final int first) {
		final byte[] tiles = new byte[this.columns * this.rows];
		for (int i = 0; i < tiles.length; ++i) {
			// Base 36: '0'-'9' give 0-9 and 'a'-'z' give 10-35; any other character gives -1.
			tiles[i] = (byte) Character.digit(lines[first + i / this.columns][0].charAt(i % this.columns), 36);
		}
		return tiles;
	}

	public void clearTrigger(final int script) {
		// Removing backwards so that no element is skipped.
		for (int i = this.triggers.size() - 1; i >= 0; --i) {
			if (((short[]) this.triggers.elementAt(i))[0] == script) {
				this.triggers.removeElementAt(i);
			}
		}
	}

	public boolean isBlocked(final int x, final int y) {
		// Off the map counts as blocked, so nothing walks off it.
		if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
			return true;
		}
		return this.blockTiles[y / Config.tileSize * this.columns + x / Config.tileSize] != 0;
	}

	// moves the view to the scroll position, redrawing the back buffer when its tiles change
	public void paint(final Graphics g) {
		this.viewX = this.scrollX;
		this.viewY = this.scrollY;
		final int col = this.viewX / Config.tileSize;
		final int row = this.viewY / Config.tileSize;
		// The buffer is redrawn only when its top-left tile changes or dirty is set; otherwise
		// only the offset moves.
		if (this.dirty || col != this.viewCol || row != this.viewRow) {
			this.viewCol = col;
			this.viewRow = row;
			this.dirty = false;
			this.buffer.setClip(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight());
			this.buffer.setColor(0);
			this.buffer.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight());
			for (int r = row; r <= row + this.viewRows && r < this.rows; ++r) {
				for (int c = col; c <= col + this.viewCols && c < this.columns; ++c) {
					this.drawTile(this.groundTiles, this.groundTransforms, c, r);
					this.drawTile(this.objectTiles, this.objectTransforms, c, r);
				}
			}
		}
		// Drawn back by the offset within the tile: viewX 37 with 16-pixel tiles gives col 2,
		// drawn at x -5.
		g.drawImage(this.bufferImage, col * Config.tileSize - this.viewX, row * Config.tileSize - this.viewY, Graphics.TOP | Graphics.LEFT);
	}

	private void drawTile(final byte[] tiles, final byte[] transforms, final int col, final int row) {
		// & 0xff reads bytes up to 255 as positive.
		final int tile = tiles[row * this.columns + col] & 0xff;
		if (tile != 0) {
			drawRegion(this.buffer, this.tileset, tile % this.tilesetColumns * Config.tileSize, tile / this.tilesetColumns * Config.tileSize, Config.tileSize, Config.tileSize, transforms[row * this.columns + col], (col - this.viewCol) * Config.tileSize, (row - this.viewRow) * Config.tileSize);
		}
	}
}
