package unnamed;

// runs a script /script/N.txt: one command a line, fields split by ';', field 0 the command's number.
// Blank lines and lines starting with '#' are passed over; a field "@n" stands for GameEngine.args[n] (94).
// Numbers below 35 are its own: 1;n vars[n] = result, 2;n result = vars[n], 3;v;line jumps to that line
// of the file when result is v, 4;line jumps, 5 ends. runCommand (35 and up) returns true to go on
// with the next line now, false to go on at the next tick.
public abstract class ScriptBase
{
	public static int[] vars = new int[32];
	public static int result;
	private String[][] lines;
	private int line;

	public abstract boolean runCommand(final int commandId, final String[] array);

	public void start(final int script) {
		this.lines = Util.split(Util.read("/script/" + script + ".txt"), '\n', ';');
		this.line = 0;
	}

	public boolean isRunning() {
		return this.lines != null;
	}

	// runs lines until one asks to wait; nothing runs while the dialog waits for the player
	public void tick(final Speech dialog) {
		while (this.lines != null && !dialog.waiting()) {
			if (this.line >= this.lines.length) {
				this.lines = null;
				return;
			}
			final String[] row = this.lines[this.line++];
			if (row[0].length() == 0 || row[0].charAt(0) == '#') {
				continue;
			}
			final String[] fields = new String[row.length];
			for (int i = 0; i < row.length; ++i) {
				fields[i] = row[i].startsWith("@") ? GameEngine.args[Integer.parseInt(row[i].substring(1))] : row[i];
			}
			final int command = Integer.parseInt(fields[0]);
			if (command == 1) {
				ScriptBase.vars[Integer.parseInt(fields[1])] = ScriptBase.result;
			}
			else if (command == 2) {
				ScriptBase.result = ScriptBase.vars[Integer.parseInt(fields[1])];
			}
			else if (command == 3 && ScriptBase.result == Integer.parseInt(fields[1])) {
				this.line = Integer.parseInt(fields[2]) - 1;
			}
			else if (command == 4) {
				this.line = Integer.parseInt(fields[1]) - 1;
			}
			else if (command == 5) {
				this.lines = null;
			}
			else if (command >= 35 && !this.runCommand(command, fields)) {
				return;
			}
		}
	}
}
