/*
 * Drives CalendarMidlet through Phone: it starts the MIDlet on an empty record store, presses
 * digit and arrow keys and runs commands. It then checks screens, captions, page texts, the
 * predicted days behind the calendar and the pixels of a painted calendar. Most tests begin in
 * startWithCycle, which waits for the hint page, records a cycle from January 4, 2027 and waits
 * for the calendar again. Under Options, key 1 shows day details, 2 sets a cycle's first day, 3
 * edits the last cycle, 5 selects today, 6 selects a date and 7 picks a goal.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import app.calendar.DateUtils;
import cycle.calc.Cycle;
import ui.NumberedGrid;
import ui.PagedList;

/**
 * The jobs of JOBS.md, each through CalendarMidlet as MicroEmulator starts it.
 */
public class CalendarMidletTest {
	/** Starts the MIDlet with an empty record store and records a 28/14/5 cycle from Monday, January 4, 2027. */
	private static CalendarCanvas startWithCycle() throws Exception {
		Phone.start();
		// The hint page comes up over the calendar at start; commands are sent only once it shows.
		Phone.await( PagedList.class );
		Phone.recordCycle( 2027, 1, 4 );
		return (CalendarCanvas) Phone.await( CalendarCanvas.class );
	}

	/** The colour of a calendar cell's bottom-right pixel, away from its number, marks and selection frame. */
	private static int cellColour(CalendarCanvas c, Image screen, int days) {
		// Cells are numbered from the grid's first day, seven to a row, so offset i lands in
		// column i % 7 and row i / 7. For example, 9 days in means row 1, column 2. The pixel two
		// in from the cell's right and bottom edges is sampled.
		int i = days - c.grid.query.from;
		int x = c.gridX + ( i % 7 ) * ( c.cellWidth + c.cellGapX ) + c.cellWidth - 2;
		int y = c.gridY + ( i / 7 ) * ( c.cellHeight + c.cellGapY ) + c.cellHeight - 2;
		return pixels( screen, x, y, 1, 1 )[0];
	}

	private static int[] pixels(Image screen, int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		screen.getRGB( rgb, 0, w, x, y, w, h );
		for ( int i = 0; i < rgb.length; ++i )
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}

	private static boolean cellHas(CalendarCanvas c, Image screen, int days, int colour) {
		int i = days - c.grid.query.from;
		// Scans every pixel of the cell for an exact colour, for marks drawn anywhere inside it.
		int[] rgb = pixels( screen, c.gridX + ( i % 7 ) * ( c.cellWidth + c.cellGapX ),
				c.gridY + ( i / 7 ) * ( c.cellHeight + c.cellGapY ), c.cellWidth, c.cellHeight );
		for ( int k = 0; k < rgb.length; ++k )
			if ( rgb[k] == colour ) return true;
		return false;
	}

	@Test
	public void startShowsTheCalendarThenTheHint() throws Exception {
		Phone.start();
		PagedList hint = (PagedList) Phone.await( PagedList.class );
		CalendarCanvas calendar = Phone.canvas();
		// The calendar sets started once it has painted, before the hint page.
		assertTrue( "the calendar painted first", calendar.started );
		assertEquals( "Options", calendar.command.getLabel() );
		assertEquals( "Press \"3\" to set last menstrual cycle's parameters or open main menu.\n", Phone.text( hint ) );
		assertNotNull( hint.overlay );
		// The hint page draws the calendar's own logo as its overlay.
		assertSame( calendar.logo, hint.overlay );
		assertEquals( "Options Exit", Phone.commands() );
	}

	@Test
	public void calendarShowsTheCycleAndArrowsMoveAcrossMonths() throws Exception {
		CalendarCanvas c = startWithCycle();
		Image screen = Phone.paint();
		// January 4 is the first menstrual day and January 18 = 4 + 14 is the ovulation. January
		// 17 is fertile, January 25 is not, and January 2, before the cycle, is hatched.
		assertEquals( "first menstrual day", 0xFF4040, cellColour( c, screen, Phone.days( 2027, 1, 4 ) ) );
		assertEquals( "second menstrual day", 0xFF6060, cellColour( c, screen, Phone.days( 2027, 1, 5 ) ) );
		assertEquals( "fertile day", 0x60FF60, cellColour( c, screen, Phone.days( 2027, 1, 17 ) ) );
		assertEquals( "ovulation bar", 0x36da36, cellColour( c, screen, Phone.days( 2027, 1, 18 ) ) );
		assertEquals( "non-fertile day", 0xDFFFFF, cellColour( c, screen, Phone.days( 2027, 1, 25 ) ) );
		assertTrue( "conceive advice check", cellHas( c, screen, Phone.days( 2027, 1, 16 ), 0x008000 ) );
		assertTrue( "no data before the cycle: hatched", cellHas( c, screen, Phone.days( 2027, 1, 2 ), 0xbcd7db ) );
		// February 1 = January 4 + 28 starts the first calculated cycle, numbered 1.
		assertEquals( 1, Phone.day( c, Phone.days( 2027, 2, 1 ) ).cnumb );
		c.dayFont.drawString( Image.createImage( 40, 20 ).getGraphics(), "1A", 0, 0, -1 ); // no glyph: a space

		// Right then down moves from January 4 one day and one week, to January 12. Up and two
		// lefts then reach January 3.
		Phone.key( Canvas.RIGHT );
		Phone.key( Canvas.DOWN );
		assertEquals( Phone.days( 2027, 1, 12 ), c.grid.getSelectedDate() );
		Phone.key( Canvas.UP );
		Phone.key( Canvas.LEFT );
		Phone.key( Canvas.LEFT );
		assertEquals( Phone.days( 2027, 1, 3 ), c.grid.getSelectedDate() );

		Phone.selectDate( 2027, 1, 31 );
		// Moving right from January 31 opens February, whose Sunday-first grid begins on that same
		// Sunday.
		Phone.key( Canvas.RIGHT );
		assertEquals( "February's grid starts on Sunday, January 31", Phone.days( 2027, 1, 31 ), c.grid.query.from );
		// Four downs step 28 days from January 31 to February 28, which opens March's grid on that
		// Sunday. March 1 = January 4 + 56 lies in calculated cycle 2.
		Phone.key( Canvas.DOWN );
		Phone.key( Canvas.DOWN );
		Phone.key( Canvas.DOWN );
		Phone.key( Canvas.DOWN );
		assertEquals( "March's grid", Phone.days( 2027, 2, 28 ), c.grid.query.from );
		assertEquals( 2, Phone.day( c, Phone.days( 2027, 3, 1 ) ).cnumb );

		// With weeks starting on Monday, the grid moves its first day back to the Monday on or
		// before the month's first day.
		c.grid.firstDayOfWeek = Calendar.MONDAY;
		Phone.selectDate( 2027, 8, 1 );
		assertEquals( "August 1, 2027 is a Sunday: a Monday grid starts on July 26", Phone.days( 2027, 7, 26 ), c.grid.query.from );
	}

	@Test
	public void ninthCalculatedCycleIsNumberedAndPaints() throws Exception {
		CalendarCanvas c = startWithCycle();
		Phone.command( "Options" );
		// This key sequence leads to the option setting the count of calculated cycles to 9, which
		// the store then holds; three Backs return to the calendar.
		Phone.key( '9' );
		Phone.key( '1' );
		Phone.key( '1' );
		Phone.key( '9' );
		assertEquals( 9, c.store.cycleCount );
		Phone.command( "Back" );
		Phone.command( "Back" );
		Phone.command( "Back" );
		// January 4 + 9 x 28 days: Monday, September 13, 2027
		Phone.selectDate( 2027, 9, 13 );
		Image screen = Phone.paint();
		assertEquals( 9, Phone.day( c, Phone.days( 2027, 9, 13 ) ).cnumb );
		// The ninth calculated cycle is painted with the same first and second menstrual colours
		// as the recorded one.
		assertEquals( 0xFF4040, cellColour( c, screen, Phone.days( 2027, 9, 13 ) ) );
		assertEquals( "the cells after the 9th cycle's first day are painted too", 0xFF6060,
				cellColour( c, screen, Phone.days( 2027, 9, 14 ) ) );
	}

	@Test
	public void mainMenuIsTitledWithTheDateAndGreysHistoryAndProfiles() throws Exception {
		CalendarCanvas c = startWithCycle();
		Phone.command( "Options" );
		NumberedGrid menu = (NumberedGrid) Phone.current();
		assertEquals( "January 4, 2027", Phone.caption( menu ) );
		assertEquals( "Select Back", Phone.commands() );
		// The menu has nine items, and rows 3 and 7 (keys 4 and 8) are disabled. Pressing them, or
		// selecting one and running Select, leaves the menu shown.
		assertEquals( 9, menu.itemCount );
		assertFalse( menu.cells[3].isEnabled() );
		assertFalse( menu.cells[7].isEnabled() );
		Phone.key( '4' );
		Phone.key( '8' );
		assertSame( menu, Phone.current() );
		menu.selectIndex( 3 );
		Phone.command( "Select" );
		assertSame( menu, Phone.current() );
		Phone.command( "Back" );
		assertSame( c, Phone.current() );
	}

	private static String details(int year, int month, int day) throws Exception {
		Phone.selectDate( year, month, day );
		Phone.key( '1' );
		String text = Phone.text( (PagedList) Phone.current() );
		assertEquals( "Back", Phone.commands() );
		Phone.command( "Back" );
		return text;
	}

	@Test
	public void dayDetailsGiveAdviceStatusAndBirthday() throws Exception {
		startWithCycle();
		// January 5 is the second menstrual day, under the default goal 0.
		assertEquals( "Critical day. You are recommended to abstain from sexual intercourse.\n"
				+ "If you got pregnant on that day, your baby's approximate birthday would be on October 11, 2027, "
				+ "and the baby's Zodiac sign would be Libra.\n", details( 2027, 1, 5 ) );
		assertTrue( details( 2027, 1, 15 ).startsWith( "You have good chances to conceive a baby.\nFertile day.\n" ) );
		assertTrue( details( 2027, 1, 18 ).startsWith( "You have good chances to conceive a baby.\nOvulation and most fertile day.\n" ) );
		assertTrue( details( 2027, 1, 25 ).startsWith( "Non-fertile day. Your chances to conceive a baby are very low.\n" ) );
		// December 20, 2026 lies before the recorded cycle, so no prediction covers it.
		assertEquals( "Status unknown. Date beyond entered or calculated cycles.\n", details( 2026, 12, 20 ) );

		Phone.command( "Options" );
		// Key 7 opens the goal menu, and key 4 picks goal 3 there.
		Phone.key( '7' );
		Phone.key( '4' ); // avoid pregnancy: no birthday
		Phone.command( "Back" );
		assertEquals( "Warning! You are strongly advised to abstain from sexual intercourse in order to avoid unwanted pregnancy.\n"
				+ "Ovulation and most fertile day.\n", details( 2027, 1, 18 ) );
	}

	@Test
	public void setCycleFirstDayAsksToAddThenToMove() throws Exception {
		// No cycle is recorded yet; the hint page is awaited before any command.
		Phone.start();
		CalendarCanvas c = Phone.canvas();
		Phone.await( PagedList.class );
		Phone.selectDate( 2027, 1, 4 );
		Phone.command( "Options" );
		// With no cycle, key 2 asks to add one, and Cancel leaves the list empty. The menu stays
		// shown, so 2 again and Yes add the cycle.
		Phone.key( '2' );
		assertEquals( "Confirmation", Phone.caption( Phone.current() ) );
		assertEquals( "Add new menstrual cycle started at January 4, 2027?\n", Phone.text( (PagedList) Phone.current() ) );
		assertEquals( "Yes Cancel", Phone.commands() );
		Phone.command( "Cancel" );
		assertEquals( 0, c.grid.cycles.getCount() );
		Phone.key( '2' );
		Phone.command( "Yes" );
		assertEquals( 1, c.grid.cycles.getCount() );
		assertEquals( Phone.days( 2027, 1, 4 ), c.grid.cycles.cycles[0].start );
		assertEquals( 6, Phone.day( c, Phone.days( 2027, 1, 4 ) ).mf );

		Phone.command( "Back" );
		Phone.selectDate( 2027, 1, 9 );
		Phone.command( "Options" );
		// With a cycle recorded, key 2 on another date asks to move its first day instead.
		Phone.key( '2' );
		assertEquals( "Move the menstrual cycle's first day from January 4, 2027 to January 9, 2027?\n",
				Phone.text( (PagedList) Phone.current() ) );
		Phone.command( "Cancel" );
		assertEquals( Phone.days( 2027, 1, 4 ), c.grid.cycles.cycles[0].start );
		Phone.key( '2' );
		Phone.command( "Yes" );
		assertEquals( Phone.days( 2027, 1, 9 ), c.grid.cycles.cycles[0].start );
		assertEquals( 6, Phone.day( c, Phone.days( 2027, 1, 9 ) ).mf );
		// After the move, January 4 lies before the cycle, so it has no predicted day.
		assertNull( "no data before the moved cycle", Phone.day( c, Phone.days( 2027, 1, 4 ) ) );

		Object menu = Phone.current();
		// The selected date is already the cycle's first day, so key 2 shows no confirmation.
		Phone.key( '2' );
		assertSame( "no move to the first day it already has", menu, Phone.current() );
	}

	private static void expectInformation(String field, String value, String message) throws Exception {
		Form form = (Form) Phone.current();
		// Form item 0 is the date field, then length, luteal and menstrual at 1, 2 and 3.
		TextField text = (TextField) form.get( field.equals( "length" ) ? 1 : field.equals( "luteal" ) ? 2 : 3 );
		String before = text.getString();
		text.setString( value );
		Phone.command( "OK" );
		assertEquals( "Information", Phone.caption( Phone.current() ) );
		assertEquals( message + "\n", Phone.text( (PagedList) Phone.current() ) );
		assertEquals( "Cancel", Phone.commands() );
		Phone.command( "Cancel" );
		assertSame( form, Phone.current() );
		// Restores the previous value so the next check sees only its own bad field.
		text.setString( before );
	}

	@Test
	public void editLastCycleValidatesConfirmsAndSaves() throws Exception {
		CalendarCanvas c = startWithCycle();
		Phone.command( "Options" );
		Phone.key( '3' );
		Form form = (Form) Phone.current();
		assertEquals( "Last cycle", form.getTitle() );
		assertEquals( Phone.days( 2027, 1, 4 ), DateUtils.dateToDays( ( (DateField) form.get( 0 ) ).getDate() ) );
		// Each out-of-range or empty value shows an Information page naming the allowed range.
		// Cancel returns to the same form.
		expectInformation( "length", "99", "Menstrual cycle length value must be a number in range 14 - 40." );
		expectInformation( "luteal", "2", "Menstrual cycle luteal phase value must be a number in range 4 - 18." );
		expectInformation( "menstrual", "0", "Menstrual cycle menstrual days value must be a number in range 1 - 9." );
		expectInformation( "length", "", "Menstrual cycle length value must be a number in range 14 - 40." );

		( (DateField) form.get( 0 ) ).setDate( Phone.date( 2027, 1, 6 ) );
		( (TextField) form.get( 1 ) ).setString( "30" );
		( (TextField) form.get( 2 ) ).setString( "12" );
		( (TextField) form.get( 3 ) ).setString( "4" );
		// A new date in the form asks to move the first day before anything is saved.
		Phone.command( "OK" );
		assertEquals( "Move the menstrual cycle's first day from January 4, 2027 to January 6, 2027?\n",
				Phone.text( (PagedList) Phone.current() ) );
		Phone.command( "Yes" );
		Cycle saved = c.grid.cycles.cycles[0];
		assertEquals( Phone.days( 2027, 1, 6 ), saved.start );
		assertEquals( 30, saved.length );
		assertEquals( 12, saved.lut );
		assertEquals( 4, saved.mnd );
		assertEquals( Phone.days( 2027, 1, 6 ), c.grid.getSelectedDate() );
		// ovulation 12 days before the next start, February 5
		assertEquals( 6, Phone.day( c, Phone.days( 2027, 1, 24 ) ).fer );
	}

	@Test
	public void selectTodayAndSelectDate() throws Exception {
		CalendarCanvas c = startWithCycle();
		Phone.command( "Options" );
		Phone.key( '6' );
		( (DateField) ( (Form) Phone.current() ).get( 0 ) ).setDate( Phone.date( 2027, 5, 1 ) );
		// Cancel discards the chosen date, so January 4 stays selected.
		Phone.command( "Cancel" );
		assertEquals( Phone.days( 2027, 1, 4 ), c.grid.getSelectedDate() );
		Phone.key( '6' );
		( (DateField) ( (Form) Phone.current() ).get( 0 ) ).setDate( Phone.date( 2027, 5, 1 ) );
		// OK selects the date and returns to the main menu, which is titled with it.
		Phone.command( "OK" );
		assertEquals( Phone.days( 2027, 5, 1 ), c.grid.getSelectedDate() );
		assertEquals( "May 1, 2027", Phone.caption( Phone.current() ) );
		// Today's day number is taken from the system clock before key 5 selects today and returns
		// to the calendar.
		int today = DateUtils.dateToDays( new Date() );
		Phone.key( '5' );
		assertSame( c, Phone.current() );
		assertEquals( today, c.grid.getSelectedDate() );
	}

	@Test
	public void selectGoalChangesTheAdvice() throws Exception {
		CalendarCanvas c = startWithCycle();
		Phone.command( "Options" );
		Phone.key( '7' );
		NumberedGrid goals = (NumberedGrid) Phone.current();
		assertEquals( "Select goal", Phone.caption( goals ) );
		assertEquals( "selected", Phone.note( goals, 0 ) );
		// Under goal 0 January 14 has advice 4. Picking goal 3 with key 4 changes it to 1 and the
		// ovulation day January 18 to 2, then returns to the main menu, whose goal row notes the
		// choice.
		assertEquals( 4, Phone.day( c, Phone.days( 2027, 1, 14 ) ).adv );
		Phone.key( '4' );
		assertEquals( 3, c.store.goal );
		assertEquals( 1, Phone.day( c, Phone.days( 2027, 1, 14 ) ).adv );
		assertEquals( 2, Phone.day( c, Phone.days( 2027, 1, 18 ) ).adv );
		assertEquals( "Avoid pregnancy", Phone.note( (NumberedGrid) Phone.current(), 6 ) );
		Phone.key( '7' );
		assertEquals( "selected", Phone.note( (NumberedGrid) Phone.current(), 3 ) );
		// In the reopened goal menu key 5 picks goal 4, which clears the advice.
		Phone.key( '5' );
		assertEquals( 0, Phone.day( c, Phone.days( 2027, 1, 14 ) ).adv );
		assertEquals( 0, Phone.day( c, Phone.days( 2027, 1, 18 ) ).adv );
		Phone.command( "Back" );
		// With goal 4 the painted ovulation cell carries no pure red mark.
		assertFalse( cellHas( c, Phone.paint(), Phone.days( 2027, 1, 18 ), 0xFF0000 ) );
	}
}
