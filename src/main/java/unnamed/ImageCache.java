package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// images shared by name with their reference counts, the player's items, and the data tables
// /data/N.txt (a row a line: a name, then numbers; 1 the items, 2 the movement groups)
public final class ImageCache
{
	public static Hashtable images = new Hashtable();
	private static Hashtable references = new Hashtable();
	// the player's items: item id to count
	static Hashtable bag = new Hashtable();

	public void retain(final String name) {
		ImageCache.references.put(name, new Integer(refCount(name) + 1));
	}

	public static int refCount(final String name) {
		final Integer count = (Integer) ImageCache.references.get(name);
		return count == null ? 0 : count.intValue();
	}

	// adds change (-1 drops one reference) to the name's count, and forgets the name at 0
	public static void release(final int change, final String name) {
		final int count = refCount(name) + change;
		if (count > 0) {
			ImageCache.references.put(name, new Integer(count));
		}
		else {
			ImageCache.references.remove(name);
		}
	}

	public static void clear() {
		ImageCache.images.clear();
		ImageCache.references.clear();
		ImageCache.bag.clear();
	}

	public static int count(final int item) {
		final Integer count = (Integer) ImageCache.bag.get(new Integer(item));
		return count == null ? 0 : count.intValue();
	}

	// limit keeps the count within 0..99, as the gold is
	public static void addItem(final int item, final int amount, final boolean limit) {
		int count = count(item) + amount;
		if (limit) {
			count = Math.max(0, Math.min(99, count));
		}
		if (count == 0) {
			ImageCache.bag.remove(new Integer(item));
		}
		else {
			ImageCache.bag.put(new Integer(item), new Integer(count));
		}
	}

	private static String[] row(final int id, final int table) {
		return Util.split(Util.read("/data/" + table + ".txt"), '\n', ';')[id];
	}

	// the numbers of the row id of table
	public static short[] getInfo(final int id, final int table) {
		final String[] row = row(id, table);
		final short[] info = new short[row.length - 1];
		for (int i = 0; i < info.length; ++i) {
			info[i] = Short.parseShort(row[i + 1]);
		}
		return info;
	}

	public static ItemData getItem(final int item) {
		return new ItemData(row(item, 1)[0], getInfo(item, 1));
	}

	// a movement group: the directions it walks, a tile each
	public short[] getGroup(final int group) {
		return getInfo(group, 2);
	}

	// loads the frame pack /pack/N and holds it for the given number of users; returns its frame count
	public static int loadFrames(final int pack, final int users) {
		final String name = "/pack/" + pack;
		final FramePack frames = new FramePack();
		frames.load(name);
		final Image[] loaded = new Image[frames.frameCount];
		for (int i = 0; i < loaded.length; ++i) {
			loaded[i] = frames.getFrame(i);
		}
		ImageCache.images.put(name, loaded);
		ImageCache.release(users, name);
		return frames.frameCount;
	}
}
