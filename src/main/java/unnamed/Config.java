package unnamed;

/**
 * Settings shared as statics across the game; GameEngine sets the view size once from the canvas.
 */
public final class Config
{
	// a tile's size in pixels
	public static int tileSize = 16;
	// the view's width and height in pixels
	public static int viewWidth;
	public static int viewHeight;
	// a game is under way: the world is updated
	public static boolean active = false;
}
