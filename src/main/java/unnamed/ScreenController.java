/*
 * Forwards one canvas's painting, key, visibility and command events to whichever GameScreen is
 * current, so a single displayable can host many screens. setCurrent swaps screens, calling
 * onHidden on the old one before onShown on the new one, takes over the new screen's soft-key
 * commands and repaints when visible. Soft-key presses become command actions sent to the current
 * screen's listener. Other keys go to the screen's pressKey.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenController extends GameScreen implements CommandListener {

	public ScreenController() {
		super();

		setCommandListener( this );
	}

	public final void setCurrent( GameScreen screen ) {
		if ( screen != null && screen != this ) {
			// A paused screen pauses the controller and only copies its commands; otherwise the
			// controller resumes and passes them to setSoftKeys.
			if ( screen.paused ) {
				pauseScreen();

				leftCommand = screen.leftCommand;
				rightCommand = screen.rightCommand;
			} else {
				resumeScreen();
				setSoftKeys( screen.rightCommand, screen.leftCommand );
			}

			if ( current != null )
				current.onHidden();

			current = screen;

			current.onShown();

			if ( isShown() )
				repaint();
		}
	}

	public final void paint( Graphics g ) {
		if ( current != null ) {
			current.paint( g );
		}
	}

	public final void keyPressed( int key ) {
		if ( current != null ) {
			// execute the soft keys actions (left soft key)
			if ( key == -6 && leftCommand != null && !paused ) {
				commandAction( leftCommand, current );
				return;
			}
			
			// right soft key or clear key, only while the menu flag is set
			if ( ( ( key == -7 && MenuScreen.highlightFlag ) || ( key == -11 && MenuScreen.highlightFlag ) ) && rightCommand != null && !paused ) {
				commandAction( rightCommand, current );
				return;
			}

			// Keys not used as soft keys reach the screen here, and so does every key while
			// paused.
			current.pressKey( key );
		}
	}

	public final void keyReleased( int key ) {
		if ( current != null ) {
			current.releaseKey( key );
		}
	}

	public final void showNotify() {
		if ( current != null ) {
			current.onShown();
		}
	}

	public final void hideNotify() {
		if ( current != null ) {
			current.onHidden();
		}
	}
	
	/**
	 * The argument displayable is ignored: the current screen is passed instead. Nothing happens
	 * without a current screen or its listener.
	 */
	public final void commandAction( Command c, Displayable d ) {
		if ( current != null && current.commandListener != null ) {
			current.commandListener.commandAction( c, current );
		}
	}

	// the screen currently displayed
	public GameScreen current;

}
