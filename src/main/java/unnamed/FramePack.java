package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// several PNG frames in one resource: a byte with the count, then each frame's length (int) and bytes
public final class FramePack
{
	public int frameCount;
	private byte[][] frames;

	public void load(final String name) {
		try {
			final DataInputStream in = new DataInputStream(FramePack.class.getResourceAsStream(name));
			this.frameCount = in.readUnsignedByte();
			this.frames = new byte[this.frameCount][];
			for (int i = 0; i < this.frameCount; ++i) {
				this.frames[i] = new byte[in.readInt()];
				in.readFully(this.frames[i]);
			}
			in.close();
		} catch (Exception e) {
			this.frameCount = 0;
		}
	}

	public Image getFrame(final int index) {
		try {
			return Image.createImage(this.frames[index], 0, this.frames[index].length);
		} catch (Exception e) {
			return null;
		}
	}
}
