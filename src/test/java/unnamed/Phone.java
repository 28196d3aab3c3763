package unnamed;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import app.calendar.DateUtils;
import cycle.calc.Day;
import ui.NumberedGrid;
import ui.PagedList;

/**
 * Test helper: CalendarMidlet as MicroEmulator's Headless starts it, driven through the phone's display.
 */
public final class Phone {
	static CalendarMidlet midlet;

	/** Starts CalendarMidlet with an in-memory record store and waits for its first screen. */
	public static CalendarMidlet start() throws Exception {
		// The current MIDlet is kept, so that attach waits for a new instance rather than one left
		// by an earlier start.
		Object before = MIDletBridge.getCurrentMIDlet();
		// Using the system class loader gives the MIDlet the same classes the tests use. Without
		// it the casts and instanceof checks against CalendarMidlet would fail.
		Headless.main( new String[] { "--usesystemclassloader", "--quiet", "unnamed.CalendarMidlet" } );
		return attach( before );
	}

	/** Starts the MIDlet again in the same phone, over the same record store. */
	static CalendarMidlet restart() throws Exception {
		// For a restart, the MIDlet running now is the one to skip.
		Object before = midlet;
		( (Common) MIDletBridge.getMicroEmulator() ).initMIDlet( true );
		return attach( before );
	}

	private static CalendarMidlet attach(Object before) throws Exception {
		midlet = null;
		// Polls for up to 500 x 10 ms for the new MIDlet and its first screen. On timeout it
		// returns what it found, possibly null, without throwing.
		for ( int i = 0; i < 500 && ( midlet == null || current() == null ); ++i ) {
			Object started = MIDletBridge.getCurrentMIDlet();
			if ( started != before && started instanceof CalendarMidlet ) midlet = (CalendarMidlet) started;
			Thread.sleep( 10 );
		}
		return midlet;
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess();
	}

	static Displayable current() {
		// Before a MIDlet is attached, nothing is shown.
		return midlet == null ? null : midlet.display.getCurrent();
	}

	/** The calendar canvas that the MIDlet joins its screens to. */
	static CalendarCanvas canvas() throws Exception {
		// The canvas is read from CalendarMidlet's private field app.
		Field app = CalendarMidlet.class.getDeclaredField( "app" );
		app.setAccessible( true );
		return (CalendarCanvas) app.get( midlet );
	}

	/**
	 * Waits until the display's event queue has run what is queued so far, three times over: a key is queued,
	 * and the screen that it shows is queued behind it.
	 */
	static void settle() throws InterruptedException {
		for ( int round = 0; round < 3; ++round ) {
			final boolean[] ran = { false };
			// The lock is taken before callSerially, so run() cannot notify before wait() starts.
			synchronized ( ran ) {
				midlet.display.callSerially( new Runnable() {
					public void run() {
						synchronized ( ran ) {
							ran[0] = true;
							ran.notifyAll();
						}
					}
				} );
				if ( !ran[0] ) ran.wait( 2000 ); // an exited MIDlet's queue runs no more
			}
		}
	}

	/** Waits until a screen of the given class is shown; the phone paints and calls serially on its own threads. */
	static Displayable await(Class screen) throws InterruptedException {
		// Polls for up to 5 s and then fails, naming the screen that is shown.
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
	static void command(String label) throws InterruptedException {
		Vector commands = access().getCurrentUI().getCommandsUI();
		for ( int i = 0; i < commands.size(); ++i ) {
			Command c = ( (CommandUI) commands.elementAt( i ) ).getCommand();
			// The first command with the label is run.
			if ( c.getLabel().equals( label ) ) {
				// The command goes straight to the display. settle() then lets the screen it shows
				// become current.
				access().commandAction( c, current() );
				settle();
				return;
			}
		}
		throw new AssertionError( "no command " + label + " on " + current() );
	}

	/** Presses a key: a digit char, or a Canvas game action such as Canvas.LEFT. */
	static void key(int key) throws InterruptedException {
		// Digit chars are key codes of '0' (48) and up. Canvas game actions are small numbers
		// below '0', so they are mapped through the shown canvas, which must then be a Canvas.
		if ( key < '0' ) key = ( (Canvas) current() ).getKeyCode( key );
		access().keyPressed( key );
		settle();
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

	/** A date at the phone's local midnight, as a date field holds it, month one-based. */
	public static Date date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the date falls at local midnight and not at the
		// current time of day.
		c.clear();
		// Calendar months are zero-based.
		c.set( year, month - 1, day );
		return c.getTime();
	}

	public static int days(int year, int month, int day) {
		return DateUtils.dateToDays( date( year, month, day ) );
	}

	/** From the calendar (or the hint): Options, 6 Select date, the date, OK, Back to the calendar. */
	static void selectDate(int year, int month, int day) throws Exception {
		command( "Options" );
		key( '6' );
		( (DateField) ( (Form) current() ).get( 0 ) ).setDate( date( year, month, day ) );
		// OK shows the main menu, and Back returns to the calendar.
		command( "OK" );
		command( "Back" );
	}

	/** From the calendar: select the day, Options, 2 Set menstrual cycle first day, Yes, Back to the calendar. */
	static void recordCycle(int year, int month, int day) throws Exception {
		selectDate( year, month, day );
		command( "Options" );
		key( '2' );
		command( "Yes" );
		command( "Back" );
	}

	/** Paints the shown calendar into an image of the phone's screen size; what paint throws fails the test. */
	static Image paint() {
		CalendarCanvas calendar = (CalendarCanvas) current();
		// paint runs on the test thread, outside the phone's paint cycle.
		Image image = Image.createImage( calendar.getWidth(), calendar.getHeight() );
		calendar.paint( image.getGraphics() );
		return image;
	}

	/** The caption of a shown menu or page. */
	static String caption(Displayable screen) throws Exception {
		Field title = ui.FramedView.class.getDeclaredField( "title" );
		title.setAccessible( true );
		return (String) title.get( screen );
	}

	/** The note (second line) of a menu row. */
	static String note(NumberedGrid menu, int row) throws Exception {
		Field subtitle = ui.GridCell.class.getDeclaredField( "subtitle" );
		subtitle.setAccessible( true );
		return (String) subtitle.get( menu.cells[row] );
	}

	/** The predicted day of the calendar's shown month. */
	static Day day(CalendarCanvas calendar, int days) {
		// The day must lie in the shown grid, since the index counts from the grid's first day.
		return calendar.grid.dayInfos[days - calendar.grid.query.from];
	}
}
