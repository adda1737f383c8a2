package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class Util
{
	private static final Random random = new Random();

	// splits the text into rows at rowSeparator and each row into fields at fieldSeparator
	public static String[][] split(final String text, final char rowSeparator, final char fieldSeparator) {
		final String[] rows = splitRow(text, rowSeparator);
		final String[][] table = new String[rows.length][];
		for (int i = 0; i < rows.length; ++i) {
			table[i] = splitRow(rows[i], fieldSeparator);
		}
		return table;
	}

	private static String[] splitRow(final String text, final char separator) {
		final Vector parts = new Vector();
		int start = 0;
		// Every separator ends a field, so n separators give n+1 fields and empty fields stay:
		// "a;;b" gives three.
		for (int end; (end = text.indexOf(separator, start)) != -1; start = end + 1) {
			parts.addElement(text.substring(start, end).trim());
		}
		parts.addElement(text.substring(start).trim());
		final String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	// a whole number from low to high, both included
	public static int random(final int low, final int high) {
		// There are high - low + 1 outcomes, so random(0, 15) is one of 16 values; low above high
		// throws.
		return low + random.nextInt(high - low + 1);
	}

	// the text of a UTF-8 resource, without its leading and trailing blanks
	public static String read(final String name) {
		try {
			final InputStream in = Util.class.getResourceAsStream(name);
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				bytes.write(b);
			}
			in.close();
			// trim drops a trailing newline, so split gets no empty last row.
			return new String(bytes.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			// A missing resource or a bad read gives an empty text.
			return "";
		}
	}
}
