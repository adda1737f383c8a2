/*
 * A one-entry implicit list that shows itself once built; selecting the entry flips the engine's
 * music flag and relabels entry 0, and the back command returns to the given canvas.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// the options: fire on the music entry turns the background music on or off; back returns to the canvas
public final class OptionsScreen extends List implements CommandListener
{
	private final Display display;
	private final Canvas back;

	public OptionsScreen(final Display display, final Canvas back, final boolean inGame) {
		super("T\u00f9y ch\u1ecdn", List.IMPLICIT);
		this.display = display;
		this.back = back;
		this.append(label(), null);
		// Only the command's label depends on inGame; both labels lead back to the same canvas.
		this.addCommand(new Command(inGame ? "Ti\u1ebfp t\u1ee5c" : "Tr\u1edf l\u1ea1i", Command.BACK, 1));
		this.setCommandListener(this);
		display.setCurrent(this);
	}

	private static String label() {
		return "Nh\u1ea1c: " + (Midlet.app.engine.playing ? "b\u1eadt" : "t\u1eaft");
	}

	public void commandAction(final Command command, final Displayable displayable) {
		if (command == List.SELECT_COMMAND) {
			// The label is read again after this call, so it shows the flag as the engine left it.
			Midlet.app.engine.setPlaying(!Midlet.app.engine.playing, -1);
			this.set(0, label(), null);
			return;
		}
		this.display.setCurrent(this.back);
	}
}
