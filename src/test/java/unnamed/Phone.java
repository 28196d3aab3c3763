package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import ui.PagedList;

/**
 * Test helper: CalendarMidlet as MicroEmulator's Headless starts it, driven through the phone's display.
 */
final class Phone {
	static CalendarMidlet midlet;

	/** Starts CalendarMidlet with an in-memory record store and waits for its first screen. */
	static CalendarMidlet start() throws Exception {
		Object before = MIDletBridge.getCurrentMIDlet();
		midlet = null;
		Headless.main( new String[] { "--usesystemclassloader", "--quiet", "unnamed.CalendarMidlet" } );
		for ( int i = 0; i < 500 && ( midlet == null || current() == null ); ++i ) {
			if ( MIDletBridge.getCurrentMIDlet() != before )
				midlet = (CalendarMidlet) MIDletBridge.getCurrentMIDlet();
			Thread.sleep( 10 );
		}
		return midlet;
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
	}

	static Displayable current() {
		return midlet == null ? null : midlet.display.getCurrent();
	}

	/** The calendar canvas that the MIDlet joins its screens to. */
	static CalendarCanvas canvas() throws Exception {
		Field app = CalendarMidlet.class.getDeclaredField( "app" );
		app.setAccessible( true );
		return (CalendarCanvas) app.get( midlet );
	}

	/** Waits until a screen of the given class is shown; the phone paints and calls serially on its own threads. */
	static Displayable await(Class screen) throws InterruptedException {
		for ( int i = 0; i < 500 && !screen.isInstance( current() ); ++i )
			Thread.sleep( 10 );
		if ( !screen.isInstance( current() ) ) throw new AssertionError( "shown: " + current() );
		return current();
	}

	/** The labels of the shown screen's commands, in the order they were added. */
	static String commands() {
		Vector commands = access().getCurrentUI().getCommandsUI();
		String labels = "";
		for ( int i = 0; i < commands.size(); ++i )
			labels += ( i > 0 ? " " : "" ) + ( (CommandUI) commands.elementAt( i ) ).getCommand().getLabel();
		return labels;
	}

	/** Runs the shown screen's command with the given label. */
	static void command(String label) {
		Vector commands = access().getCurrentUI().getCommandsUI();
		for ( int i = 0; i < commands.size(); ++i ) {
			Command c = ( (CommandUI) commands.elementAt( i ) ).getCommand();
			if ( c.getLabel().equals( label ) ) {
				access().commandAction( c, current() );
				return;
			}
		}
		throw new AssertionError( "no command " + label + " on " + current() );
	}

	/** Presses a key: a digit char, or a Canvas game action such as Canvas.LEFT. */
	static void key(int key) {
		if ( key < '0' ) key = ( (Canvas) current() ).getKeyCode( key );
		access().keyPressed( key );
	}

	/** The text of the items of a shown page, one line each. */
	static String text(PagedList page) throws Exception {
		Field text = ui.TextEntry.class.getDeclaredField( "text" );
		text.setAccessible( true );
		String lines = "";
		for ( int i = 0; i < page.count; ++i )
			lines += text.get( page.items[i] ) + "\n";
		return lines;
	}
}
