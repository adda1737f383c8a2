package Engine;

import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;

// the start: shows the title; the game's loop runs while the MIDlet is not paused
public class Midlet extends MIDlet
{
	public static Midlet app;
	public GameEngine engine;

	public Midlet() {
		Midlet.app = this;
	}

	protected void startApp() {
		if (this.engine == null) {
			this.engine = new GameEngine(this);
		}
		this.engine.start();
	}

	protected void pauseApp() {
		this.engine.stop();
	}

	protected void destroyApp(final boolean unconditional) {
		this.engine.stop();
	}
}
